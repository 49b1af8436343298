package com.alvivel.comm;

public class RecodeHelper {

    //Url转换
    public static StringBuilder UrlEncoderHtml(String str) {

        // This returns a StringBuilder, not a String. Each case appends the character it matched,
        // so the content equals the input. A null str throws NullPointerException.
        StringBuilder sb = new StringBuilder(str.length());

        char[] chars = str.toCharArray();
        for (char c : chars) {
            switch (c) {
                case '#':
                    sb.append("#");
                    break;
                case '%':
                    sb.append("%");
                    break;
                case '?':
                    sb.append("?");
                    break;
                case '\'':
                    sb.append("'");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb;

    }

    //原样返回，不做转义
    public static String EncodingHtml(String HTML) {
        // The same reference is returned, including null.
        return HTML;

    }

}
