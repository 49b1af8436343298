/*
 * A mutable holder for what the edit page yields: message body, form hash, post time, type id and
 * subject, all as strings with plain accessors.
 */
package com.alvivel.bean;

/**
 * 编辑帖子时从编辑页取得的信息
 */
public class EditInfoBean {
    private String message;
    /**
     * The form hash is kept as a string exactly as read; nothing here checks or formats it.
     */
    private String formhash;
    private String posttime;
    /**
     * typeid is a String, not an int, so an absent or non-numeric value can be stored as it is.
     */
    private String typeid;
    private String subject;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFormhash() {
        return formhash;
    }

    public void setFormhash(String formhash) {
        this.formhash = formhash;
    }

    public String getPosttime() {
        return posttime;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
