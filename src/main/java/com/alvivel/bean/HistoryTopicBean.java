/*
 * One browsing-history entry: thread, forum and page numbers, an optional post id and the thread
 * title, with plain accessors.
 */
package com.alvivel.bean;

/**
 * 浏览历史记录
 */
public class HistoryTopicBean {
    private int tid;
    private int fid;
    private int page;
    /**
     * pid is a boxed Integer, unlike the other ids, so it can be null when no post is recorded;
     * getPid then returns null, and unboxing that result throws.
     */
    private Integer pid;
    private String title;

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
