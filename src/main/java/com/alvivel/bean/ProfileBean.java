/*
 * A saved account that can be Java-serialized: username, user id and login cookies, which are held
 * as SerializableCookie so the whole profile survives serialization.
 */
package com.alvivel.bean;

import com.alvivel.comm.SerializableCookie;

import java.io.Serializable;

/**
 * 已保存的登录帐号，User 以 Java 序列化 + Base64 存储
 */
public class ProfileBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String username;
    private int userid;
    /**
     * Starts as an empty array, not null, so a new profile has no cookies; setLoginCookie can
     * still store null.
     */
    private SerializableCookie[] loginCookie = new SerializableCookie[0];

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public SerializableCookie[] getLoginCookie() {
        return loginCookie;
    }

    public void setLoginCookie(SerializableCookie[] loginCookie) {
        this.loginCookie = loginCookie;
    }

    /**
     * Returns the bare username, so wherever a profile is shown as text only the name appears, or
     * null if no name was set.
     */
    @Override
    public String toString() {
        return username;
    }
}
