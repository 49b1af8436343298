/*
 * Copies an HttpClient Cookie's name, value, domain, path, expiry and secure flag into final
 * fields so the cookie can be Java-serialized with a profile, and rebuilds a BasicClientCookie
 * from them when asked. No other cookie attributes are copied.
 */
package com.alvivel.comm;

import java.io.Serializable;
import java.util.Date;

import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;

/**
 * 可序列化的 HttpClient Cookie，随帐号一起保存
 */
public class SerializableCookie implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String domain;
    private final String path;
    private final Date expiryDate;
    private final boolean secure;

    public SerializableCookie(Cookie cookie) {
        name = cookie.getName();
        value = cookie.getValue();
        domain = cookie.getDomain();
        path = cookie.getPath();
        expiryDate = cookie.getExpiryDate();
        secure = cookie.isSecure();
    }

    /**
     * Each call builds a new BasicClientCookie, so callers can change the result without altering
     * this copy; a null expiry gives a session cookie.
     */
    public Cookie getCookie() {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        cookie.setExpiryDate(expiryDate);
        cookie.setSecure(secure);
        return cookie;
    }
}
