/*
 * A mutable record of one reply: its id, poster name and id, timestamp, thread id, content and
 * attachments keyed by string; getReplyTime formats the timestamp for display.
 */
package com.alvivel.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 回帖信息
 */
public class ReplyBean {
    private int replyID;
    private String replyposter;
    private int replyposterID;
    /**
     * Milliseconds since the epoch, because getReplyTime passes the value straight to new Date;
     * for example, 0 formats as 1970-01-01 00:00 when the default zone is UTC.
     */
    private long replyTimestamp;
    private int TID;
    private String replyContent;
    /**
     * Attachments keyed by string; the map stays null until setAttachBeans is called.
     */
    private HashMap<String, AttachBean> attachBeans;

    public int getReplyID() {
        return replyID;
    }

    public void setReplyID(int replyID) {
        this.replyID = replyID;
    }

    public String getReplyposter() {
        return replyposter;
    }

    public void setReplyposter(String replyposter) {
        this.replyposter = replyposter;
    }

    public int getReplyposterID() {
        return replyposterID;
    }

    public void setReplyposterID(int replyposterID) {
        this.replyposterID = replyposterID;
    }

    public long getReplyTimestamp() {
        return replyTimestamp;
    }

    public void setReplyTimestamp(long replyTimestamp) {
        this.replyTimestamp = replyTimestamp;
    }

    /**
     * 回帖时间，格式 yyyy-MM-dd HH:mm
     */
    public String getReplyTime() {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads;
        // the result follows the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(replyTimestamp));
    }

    public int getTID() {
        return TID;
    }

    public void setTID(int TID) {
        this.TID = TID;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public HashMap<String, AttachBean> getAttachBeans() {
        return attachBeans;
    }

    public void setAttachBeans(HashMap<String, AttachBean> attachBeans) {
        this.attachBeans = attachBeans;
    }
}
