/*
 * One topic row in a forum listing: an int ID plus content, type, starter, reply count and
 * last-reply text as strings, each reached through a plain getter and setter.
 */
package com.alvivel.bean;

/**
 * 论坛板块列表topic bean
 */
public class TopicBean {
    /**
     * Primitive int, so an unset bean reports 0 here, while the string fields report null.
     */
    private int topicID;
    private String topicContent;
    private String topicType;
    private String topicStarter;
    /**
     * The reply count is stored as text and must be parsed before it is compared or summed.
     */
    private String replySum;
    /**
     * Whatever the caller stored as the last-reply text is returned unchanged, with no parsing or
     * formatting.
     */
    private String lastReply;

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getTopicStarter() {
        return topicStarter;
    }

    public void setTopicStarter(String topicStarter) {
        this.topicStarter = topicStarter;
    }

    public String getReplySum() {
        return replySum;
    }

    public void setReplySum(String replySum) {
        this.replySum = replySum;
    }

    public String getLastReply() {
        return lastReply;
    }

    public void setLastReply(String lastReply) {
        this.lastReply = lastReply;
    }

    public int getTopicID() {
        return topicID;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

}
