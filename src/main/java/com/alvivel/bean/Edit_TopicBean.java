/*
 * Public-field holder for a topic post: IDs, type and icon choices, title, content and an
 * EditInfoBean.
 */
package com.alvivel.bean;

/**
 * 发表帖子信息bean
 */
public class Edit_TopicBean {

    /**
     * 板块ID
     */
    public int FID;

    /**
     * Unset int IDs default to 0, not null.
     */
    public int OID;

    public int PID;

    public int TID;

    /**
     * 主题分类
     */
    public int TypeId;

    /**
     * 标签
     */
    public int IconId;

    /**
     * 帖子标题
     */
    public String Title;

    /**
     * 帖子内容
     */
    public String Content;

    /**
     * 编辑模板保存信息
     */
    public EditInfoBean editInfoBean;
}
