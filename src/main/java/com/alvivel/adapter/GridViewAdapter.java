/*
 * Shows a grid of emotion images, each read from an asset path held by an EmotionBean. setList
 * must be called before the grid builds any row: it stores the list and is the only place the
 * inflater is obtained, so a new row inflated before it would fail. Rows are reused through a
 * GridHolder kept in the view's tag, which caches the ImageView so lookups run once per inflated
 * row.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvivel.bean.EmotionBean;
import com.alvivel.stage1.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private final String TAG = getClass().getName();
    private Context _context;
    private LayoutInflater _mInflater;
    private List<EmotionBean> _emotionList;

    public GridViewAdapter(Context context) {
        _context = context;
    }

    public void setList(List<EmotionBean> emotionList) {
        _emotionList = emotionList;
        _mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells until setList supplies data.
        return _emotionList == null ? 0 : _emotionList.size();
    }

    public Object getItem(int position) {
        return _emotionList == null ? null : _emotionList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;

        if (convertView == null) {
            convertView = _mInflater.inflate(R.layout.gridview_emotion_item, null);

            holder = new GridHolder();
            holder.appImage = convertView.findViewById(R.id.emotion_iv);
            holder.appImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The 120 height is set once, when the row is first inflated; reused rows keep it
            // through their layout params.
            holder.appImage.getLayoutParams().height = 120;

            // The tag carries the holder so reused rows skip findViewById and the scale and height
            // setup.
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        EmotionBean emotion = _emotionList.get(position);

        // A null entry leaves the cell untouched, so a reused view keeps showing the image from
        // its previous position.
        if (emotion != null) {
            // 将UI和数据绑定
            // picUrl is a path inside the app's assets. The image is read and decoded again on
            // every getView call, and its stream closed. If decodeStream returns null, the cell's
            // image is cleared.
            try (InputStream istr = _context.getAssets().open(emotion.getPicUrl())) {
                Bitmap mBitmap = BitmapFactory.decodeStream(istr);
                holder.appImage.setImageBitmap(mBitmap);
            } catch (IOException e) {
                Log.e(TAG, "读取图片异常");
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Holds the single ImageView found for a row; being a non-static inner class, each instance is
     * tied to its adapter.
     */
    private class GridHolder {
        ImageView appImage;
    }

}
