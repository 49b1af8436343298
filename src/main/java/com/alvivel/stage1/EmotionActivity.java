/*
 * Shows one set of emoticons in a grid and reports the chosen one by broadcast: onCreate loads the
 * list named by the launching intent's "key" extra into a GridViewAdapter, and tapping a cell
 * sends a "Broadcast_emotion" broadcast carrying that emoticon's phrase under "code".
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alvivel.adapter.GridViewAdapter;
import com.alvivel.bean.EmotionBean;
import com.alvivel.data.Emotion;

import java.util.List;

public class EmotionActivity extends Activity {
    private final String TAG = this.getClass().getName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emotion_gridview);
		
		Intent intent = getIntent();
		String key=intent.getStringExtra("key");
		// Without a key the grid gets no adapter and no click listener, so the screen stays empty.
		if(key!=null){	

			GridView gridview = findViewById(R.id.emotion_gv);
			Emotion emotion = new Emotion(getApplicationContext());
			List<EmotionBean> mListArray = emotion.getEmotionList(key);
			GridViewAdapter adapter = new GridViewAdapter(getApplicationContext());
			adapter.setList(mListArray);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(onItemClickListener);
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
             // Any failure while reading the tapped item is logged, and the tap is dropped without
             // a broadcast.
             try {
				 EmotionBean ib = (EmotionBean) parent.getItemAtPosition(position);
				 String singleCode = ib.getPhrase();
				 final Intent bcIntent = new Intent("Broadcast_emotion");
				 bcIntent.putExtra("code", singleCode);
				 sendBroadcast(bcIntent);
			 }catch (Exception e){
				Log.e(TAG,"单击事件异常");
				 e.printStackTrace();
			 }

		}
	};
}
