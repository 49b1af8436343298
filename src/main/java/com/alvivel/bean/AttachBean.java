/*
 * A mutable attachment record that ties an attachment id to the ids of its post, thread and
 * uploader, with its stored file name, its URL and a load flag; every field has a plain getter and
 * setter.
 */
package com.alvivel.bean;

/**
 * 帖子附件
 */
public class AttachBean {
    private int aid;
    private int pid;
    private int tid;
    private int uid;
    private String attachment;
    private String url;
    /**
     * isLoad is an int, not a boolean, and setIsLoad stores any value without checking it.
     */
    private int isLoad;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIsLoad() {
        return isLoad;
    }

    public void setIsLoad(int isLoad) {
        this.isLoad = isLoad;
    }
}
