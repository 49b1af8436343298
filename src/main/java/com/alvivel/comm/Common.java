/*
 * Static helpers that turn an object into single-line Base64 text through Java serialization and
 * back, and that expire every cookie a CookieManager returns for a URL. Obj2Byte followed by
 * Byte2B64Str encodes an object, and B64Str2Byte followed by Byte2Obj decodes it. Serialization
 * errors are only printed: an empty array or null comes back instead of an exception.
 */
package com.alvivel.comm;

import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Common {

    //对象序列化为字节
    public static byte[] Obj2Byte(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // Closing the object stream flushes its buffered bytes into bos; without the close,
            // toByteArray could return a truncated stream.
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // The empty array returned on failure cannot be read by Byte2Obj, which then returns
            // null.
            return new byte[0];
        }
    }

    //字节反序列化为对象
    public static Object Byte2Obj(byte[] bytes) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //Base64 编码，不换行
    public static String Byte2B64Str(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] B64Str2Byte(String str) {
        // DEFAULT decoding reads the single-line output that Byte2B64Str writes with NO_WRAP.
        return Base64.decode(str, Base64.DEFAULT);
    }

    //使指定地址的全部 Cookie 过期
    public static void clearCookieByUrl(String url, CookieManager cookieManager, CookieSyncManager cookieSyncManager) {
        String cookies = cookieManager.getCookie(url);
        if (cookies != null) {
            // getCookie gives pairs such as "a=1; b=2"; splitting on ";" and then on "=" keeps
            // each name, and trim removes the space after each semicolon.
            for (String cookie : cookies.split(";")) {
                String name = cookie.split("=")[0].trim();
                // Setting each name again with an empty value and an expiry date in 1970 makes the
                // manager drop that cookie.
                cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
        // sync runs even when getCookie returned null.
        cookieSyncManager.sync();
    }
}
