package com.alvivel.comm;

public class RecodeHelper {

    //Url转换
    public static StringBuilder UrlEncoderHtml(String str) {

        // This returns a StringBuilder, not a String. '#', '%', '?' and '\'' are percent-encoded;
        // every other character is kept. A null str throws NullPointerException.
        StringBuilder sb = new StringBuilder(str.length());

        char[] chars = str.toCharArray();
        for (char c : chars) {
            switch (c) {
                case '#':
                    sb.append("%23");
                    break;
                case '%':
                    sb.append("%25");
                    break;
                case '?':
                    sb.append("%3F");
                    break;
                case '\'':
                    sb.append("%27");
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
