/*
 * Request parameters in boxed public fields, so unset values stay null.
 */
package com.alvivel.bean;

/**
 * 请求bean
 */
public class ForumReqBean {
    public Integer FID;
    public Integer Position;
    public Boolean isRefresh;
    public String Content;
}
