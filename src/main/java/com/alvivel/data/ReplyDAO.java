package com.alvivel.data;

import android.util.Pair;

import com.alvivel.comm.HttpHelper;

public class ReplyDAO {
    public Pair<Boolean,String> ReplyPost(int tid, int rppid, String content, String posttime){
        HttpHelper httpHelper = new HttpHelper();

        return httpHelper.replayPost(tid, rppid, content, "");
    }
    public Pair<Boolean,String> OnPost(int fid, String subject, String postcontent, int posttime, int tid){
        HttpHelper httpHelper = new HttpHelper();
        return httpHelper.OnPost(fid, subject,postcontent,posttime,tid);
    }

}
