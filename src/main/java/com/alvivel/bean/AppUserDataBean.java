/*
 * Carries the username and sid from an app API login reply, read through getters only.
 */
package com.alvivel.bean;

/**
 * App 接口登录应答中的用户信息
 */
public class AppUserDataBean {
    private String username;
    private String sid;

    public String getUsername() {
        return username;
    }

    public String getSid() {
        return sid;
    }
}
