/*
 * Keeps the saved login profiles as one XML string under "users" in the "userlist" preferences.
 * Each User element has a name attribute and a body holding the serialized ProfileBean as Base64.
 * Every change reads the full list through getProfileList, edits it and rewrites it with
 * RenewUserList. getProfile scans the XML for a single name. Parse errors are swallowed, so
 * readers get a partial or empty result instead of an exception.
 */
package com.alvivel.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvivel.bean.ProfileBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class User {
    Context context;

    public User(Context context) {
        this.context = context;
    }

    /**
     * Replaces any profiles with the same username, then appends the new one, so a re-saved user
     * moves to the end. It always returns true.
     */
    public Boolean addProfile(ProfileBean profile) {
        List<ProfileBean> userlist = getProfileList();
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).getUsername().equals(profile.getUsername())) {
                userlist.remove(i);
                i--;
            }
        }
        userlist.add(profile);
        RenewUserList(userlist);
        return true;
    }

    /**
     * Removes every profile with a matching username and rewrites the list even if none matched.
     * It always returns true.
     */
    public Boolean delProfile(ProfileBean profile) {
        List<ProfileBean> userlist = getProfileList();
        for (int i = 0; i < userlist.size(); i++) {
            if (userlist.get(i).getUsername().equals(profile.getUsername())) {
                userlist.remove(i);
                i--;
            }
        }
        RenewUserList(userlist);
        return true;
    }

    public ProfileBean getProfile(String usr) {
        ProfileBean returnprofile = new ProfileBean();
        // Userid 0 marks the blank profile returned when the name is not found or the XML fails to
        // parse.
        returnprofile.setUserid(0);
        String users = getUserList();
        String result = "";
        if (users.length() > 0) {
            try {
                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(new StringReader(users));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // 找到name属性与用户名相同的User标签
                            if (parser.getName().equals("User")) {
                                // Assumes the name is the first attribute, which is how
                                // RenewUserList writes it. If several elements match, the last one
                                // wins.
                                if (parser.getAttributeValue(0).equals(usr)) {
                                    // nextText moves the parser to the end tag, so the following
                                    // next() continues with the next element.
                                    result = parser.nextText();
                                }
                            }
                    }
                    eventType = parser.next();
                }
            } catch (Exception ex) {
            }
        }
        // Decoding happens outside the try, so a corrupt Base64 or serialized body is not caught
        // here.
        if (result.length() > 0)
            returnprofile = (ProfileBean) Common.Byte2Obj(Common.B64Str2Byte(result));
        return returnprofile;
    }

    /*
     * 写入用户列表
     */
    private Boolean RenewUserList(List<ProfileBean> userlist) {
        StringBuilder users = new StringBuilder();
        // An empty list stores "" with no Users wrapper, which getProfile then treats as no users.
        if (userlist.size() > 0) {
            users.append("<Users>");
            for (ProfileBean profile : userlist) {
                // 转义用户名，避免破坏xml结构
                String name = String.valueOf(profile.getUsername()).replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
                // The parser unescapes the attribute on read, so getProfile compares against the
                // raw username.
                users.append("<User name=\"" + name + "\">"
                        + Common.Byte2B64Str(Common.Obj2Byte(profile))
                        + "</User>");
            }
            users.append("</Users>");
        }
        SharedPreferences preferences = context.getSharedPreferences("userlist", Context.MODE_PRIVATE);
        preferences.edit().putString("users", users.toString()).commit();
        return true;
    }

    /*
     * 读取用户列表
     */
    public List<ProfileBean> getProfileList() {
        // Profiles come back in stored order. Any exception stops parsing and returns those
        // decoded before it.
        List<ProfileBean> userlist = new ArrayList<ProfileBean>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            String listString = getUserList();
            parser.setInput(new StringReader(listString));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 每个User标签的内容即一个用户资料
                        if (parser.getName().equals("User")) {
                            // The value is read but not used, and a User element with no
                            // attributes throws here.
                            parser.getAttributeValue(0);
                            userlist.add((ProfileBean) Common.Byte2Obj(Common
                                    .B64Str2Byte(parser.nextText())));
                        }
                }
                eventType = parser.next();
            }
        } catch (Exception ex) {
        }
        return userlist;
    }

    /*
     * 返回保存的用户列表xml
     */
    private String getUserList() {
        SharedPreferences mySharedPreferences = context
                .getSharedPreferences("userlist",
                        Context.MODE_PRIVATE);
        // "" when nothing has been saved yet.
        String userlist = mySharedPreferences.getString("users", "");
        return userlist;
    }

}
