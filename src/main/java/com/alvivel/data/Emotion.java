/*
 * Loads the emoticons of one group from the emotion.txt asset. Each line is split on whitespace
 * into group, phrase and picture path, and the lines of the requested group become EmotionBeans in
 * file order. The file is read again on every call.
 */
package com.alvivel.data;

import android.content.Context;
import android.util.Log;

import com.alvivel.bean.EmotionBean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 表情数据，读取 assets/emotion.txt（每行：分组 代码 图片路径）
 */
public class Emotion {
    private final String TAG = getClass().getName();
    private Context context;

    public Emotion(Context context) {
        this.context = context;
    }

    public List<EmotionBean> getEmotionList(String key) {
        List<EmotionBean> list = new ArrayList<EmotionBean>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("emotion.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Trimming first keeps leading spaces from producing an empty first token, and a
                // run of spaces or tabs counts as a single separator.
                String[] item = line.trim().split("\\s+");
                // Lines without exactly three fields, such as blank lines, are skipped; for
                // example, "face :) img/1.png" with key "face" gives phrase ":)" and path
                // "img/1.png".
                if (item.length == 3 && item[0].equals(key)) {
                    EmotionBean bean = new EmotionBean();
                    bean.setPhrase(item[1]);
                    bean.setPicUrl(item[2]);
                    list.add(bean);
                }
            }
            reader.close();
        } catch (Exception e) {
            Log.e(TAG, "读取表情数据异常");
            e.printStackTrace();
        }
        // A read failure is only logged, so the caller gets the entries collected before it, or an
        // empty list, but never null.
        return list;
    }
}
