/*
 * Pairs an emoticon's picture path with the phrase inserted for it; Emotion fills one of these for
 * each matching line of its asset file.
 */
package com.alvivel.bean;

/**
 * 表情：图片在 assets 中的路径和插入的代码
 */
public class EmotionBean {
    private String picUrl;
    private String phrase;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }
}
