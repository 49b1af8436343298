/*
 * Public-field holder for a reply: forum ID, post ID and content text.
 */
package com.alvivel.bean;

/**
 * 回复提交信息bean
 */
public class Edit_ReplyBean {

    public int FID;

    public int PID;

    public String Content;
}
