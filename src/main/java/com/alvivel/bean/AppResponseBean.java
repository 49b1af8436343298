/*
 * A success flag sits beside an untyped Gson JsonElement payload, so one class serves replies
 * whose data differs in shape.
 */
package com.alvivel.bean;

import com.google.gson.JsonElement;

/**
 * App 接口的应答，data 按接口再解析
 */
public class AppResponseBean {
    private boolean success;
    private JsonElement data;

    public boolean isSuccess() {
        return success;
    }

    public JsonElement getData() {
        return data;
    }
}
