/*
 * Holds one reply from the app API, its post id and message text, and exposes them read-only.
 */
package com.alvivel.bean;

/**
 * App 接口的一条回帖
 */
public class AppPostItemBean {
    private int pid;
    private String message;

    public int getPid() {
        return pid;
    }

    public String getMessage() {
        return message;
    }
}
