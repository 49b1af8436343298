/*
 * Thin posting wrappers: each call creates its own HttpHelper and returns its Boolean/String pair,
 * either replying to a thread or opening a new one.
 */
package com.alvivel.data;

import android.util.Pair;

import com.alvivel.comm.HttpHelper;

public class ReplyDAO {
    public Pair<Boolean,String> ReplyPost(int fid, int tid, String content, String title){
        HttpHelper httpHelper = new HttpHelper();

        return httpHelper.replyPost(fid, tid, content, "");
    }
    public Pair<Boolean,String> OnPost(int fid, String content, String subject, int isVote, int typeid){
        HttpHelper httpHelper = new HttpHelper();
        return httpHelper.OnPost(fid, content,subject,isVote,typeid);
    }

}
