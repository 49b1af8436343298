/*
 * One rating record: user ID, user name, time, rate and reason, all as strings.
 */
package com.alvivel.bean;

/**
 * 评分信息
 */
public class RatingBean {
    /**
     * Fields are public and also have accessors; both reach the same storage, so a direct write is
     * what the getter returns.
     */
    public String Uid;
    public String UserName;
    public String RateTime;
    public String Rate;
    public String Reason;

    /**
     * Returns the rate as text, unparsed, so any number in it must be read by the caller.
     */
    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRateTime() {
        return RateTime;
    }

    public void setRateTime(String rateTime) {
        RateTime = rateTime;
    }

    public String getReason() {
        return Reason;
    }

    public void setReason(String reason) {
        Reason = reason;
    }
}
