/*
 * Builds the topic list for a forum page as maps holding title, reply count and id, taken from
 * ForumDAO. For forum ids below 1000 it loads one full page and splits it into two halves of 50;
 * the full page is kept in static fields so the other half is served without a new request. Ids
 * from 1000 to 1999 load the requested page directly, and larger ids leave the list null. Results
 * are read through getList.
 */
package com.alvivel.data;

import android.util.Log;

import com.alvivel.bean.TopicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*

   帖子列表获取器

 */
public class PostListBLL {
    /**
     * Cache shared by all instances: AllData holds the last full page, LastFullID and LastFID
     * identify it, and LoadDone tells whether it finished loading.
     */
    private static List<Map<String,Object>> AllData = new ArrayList<>();
    private static int LastFullID = -1;
    private static int LastFID = -1;
    private static boolean LoadDone = false;

    private final String TAG = this.getClass().getName();
    private List<Map<String,Object>> list;

    public PostListBLL(int aintFid, int aintPageIndex, String aStrFilter, boolean aBILoadImg){

        if (aintFid < 1000){
            // One list load at a time: the cache below is shared by every instance.
            synchronized (PostListBLL.class) {
                /*
                一次获取的整页拆分为两页，每页50条
                相同整页的第二页直接从缓存数据中读取
                 */

                int fullpage = (aintPageIndex / 2) + 1;
                // Two list pages map onto one full page, e.g. index 0 gives full page 1, half 0;
                // index 1 gives full page 1, half 1; index 2 gives full page 2, half 0.
                int half = aintPageIndex % 2;
                // A cache hit needs the same full page and forum; a true aBILoadImg always
                // reloads.
                if (fullpage == LastFullID && LastFID == aintFid && !aBILoadImg){
                    while (true){
                        if (LoadDone) break;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            Log.e(TAG,"延时异常!");
                            e.printStackTrace();
                        }
                    }
                    list = new ArrayList<Map<String,Object>>();
                    if (AllData.size() > 0) {
                        // Copies items half*50 up to half*50+49 that exist, e.g. half 1 of a
                        // 70-item page gives items 50 to 69.
                        for (int i = half * 50; i < (half + 1) * 50; i++){
                            if (i < AllData.size()){
                                list.add(AllData.get(i));
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    // The key is recorded and LoadDone cleared before the request, so a later call
                    // for the same page waits until the load finishes.
                    LoadDone = false;
                    LastFullID = fullpage;
                    LastFID = aintFid;
                    try {
                        AllData = new ArrayList<>();
                        ForumDAO fd = new ForumDAO(aintFid, aStrFilter, fullpage);
                        List<TopicBean> pl = fd.getPostList();
                        for (int i = 0; i < pl.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("title", pl.get(i).getTopicContent());
                            map.put("replycount", pl.get(i).getReplySum());
                            map.put("id", pl.get(i).getTopicID());
                            AllData.add(map);
                        }

                        list = new ArrayList<Map<String, Object>>();
                        if (AllData.size() > 0) {
                            for (int i = half * 50; i < (half + 1) * 50 && i < AllData.size(); i++) {
                                list.add(AllData.get(i));
                            }
                        }
                        LoadDone = true;
                    } catch (Exception e){
                        Log.d(TAG,"生成错误");
                        e.printStackTrace();
                        // A failed load is not cached: the next request for this page loads it again.
                        LastFullID = -1;
                    }

                }
            }
        }
        else if (aintFid < 2000){
            // Pages of these forums are not split or cached; the requested page index goes to
            // ForumDAO as it is.
            try {
                list = new ArrayList<Map<String, Object>>();
                ForumDAO fd = new ForumDAO(aintFid,aStrFilter,aintPageIndex);
                List<TopicBean> pl = fd.getPostList();

                for (int i = 0; i < pl.size();i++){
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("title", pl.get(i).getTopicContent());
                    map.put("replycount", pl.get(i).getReplySum());
                    map.put("id", pl.get(i).getTopicID());
                    list.add(map);
                }
                LoadDone = true;
            } catch (Exception e){
                Log.d(TAG,"生成错误");
                e.printStackTrace();
            }
        }
    }


    /*
    获取主题列表
     */
    public List<Map<String,Object>> getList(){
        // Null when the forum id is 2000 or more, or when a full-page load fails before the half
        // is copied.
        return list;
    }
}
