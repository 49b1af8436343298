/*
 * Rewrites forum HTML for the app's web view and scrapes values from forum pages. DecryptWebCode
 * is the main path: it flattens the markup, turns thread and post links into JSInterface.ViewTopic
 * or ViewTopicWithUrl calls, maps smileys to bundled assets, and gives attachments and images a
 * JSInterface.ViewPic handler. Most rewriters share one shape (find, appendReplacement per match,
 * appendTail) and return the input unchanged when nothing matches. attToImageUrl marks the
 * AttachBeans it places, so buildAttachString, called right after it, appends only the rest. The
 * other public methods are standalone scrapers for rating rows, edit forms, quote previews and an
 * XML root's CDATA.
 */
package com.alvivel.comm;

import android.content.Context;
import android.text.Html;

import com.alvivel.bean.AttachBean;
import com.alvivel.bean.EditInfoBean;
import com.alvivel.bean.RatingBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DecryptHTML {
    /**
     * When true, as it starts, DecryptWebCode's last step strips every font and span tag, so their
     * colors and inline styles are lost while the enclosed text stays.
     */
    boolean isRemoveFontColor = true;

    /**
     * Tags are cut by a non-greedy regex before Html.fromHtml decodes entities, then text over 50
     * characters is cut to its first 50 plus six dots, so 60 characters become 56.
     */
    public String quoteContent(String string) {
        string = this.webReplace(string, "<.*?>", ""); // remove html tags
        String tempStr = Html.fromHtml(string).toString();
        if (tempStr.length() > 50) {
            tempStr = tempStr.substring(0, 50) + "......";
        }
        return tempStr;
    }

    /**
     * Returns an empty list unless the page holds the marker phrase; otherwise each matching table
     * row becomes a RatingBean with groups 1 to 5 as rate, uid, user name, rate time and reason.
     */
    public List<RatingBean> GetRatingList(String rawString) {
        List<RatingBean> list = new ArrayList<RatingBean>();
        if (!rawString.contains("查看全部评分"))
            return list;
        // Cells must be separated by literal CRLF pairs, so rows broken by bare newlines yield no
        // bean; greedy group 1 still stays on one line because dot excludes line breaks here.
        final String regEx = "<tr>\r\n<td>战斗力 (.*) 鹅</td>\r\n<td><a href=\"space-uid-(\\d+)\\.html\">(.*?)</a></td>\r\n<td>(.*?)</td>\r\n<td>(.*?)</td>\r\n</tr>";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(rawString);
        while (matcher.find()){
            RatingBean bean = new RatingBean();
            bean.setRate(matcher.group(1));
            bean.setUid(matcher.group(2));
            bean.setUserName(matcher.group(3));
            bean.setRateTime(matcher.group(4));
            bean.setReason(matcher.group(5));
            list.add(bean);
        }
        return list;
    }

    /**
     * Returns the CDATA content of a root element, or "" when none is found; a parse error is
     * printed and the value found so far is returned, and a later root element overwrites an
     * earlier one.
     */
    public String GetXMLRoot(String rawString) {
        String returnStr = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(rawString));
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String xmlTagName = xpp.getName();
                    if (xmlTagName.equals("root")) {
                        // the content of <root> is read from its CDATA section
                        int tagType = xpp.nextToken();

                        // nextToken is needed because next() reports CDATA as plain TEXT; the loop
                        // skips whitespace and other tokens until a CDATA section or the document
                        // end.
                        while (tagType != XmlPullParser.CDSECT && tagType != XmlPullParser.END_DOCUMENT) {
                            tagType = xpp.nextToken();
                        }
                        if (tagType == XmlPullParser.CDSECT) {
                            returnStr = xpp.getText();
                        }
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * With hostPath H, action="member.php?x" becomes action="H/member.php?x"; hostPath goes into
     * replaceAll's replacement, so a $ or backslash in it is read as a group reference or escape.
     */
    public String LocalPathToFullWebPath(String src, String hostPath) {
        String str = this.webReplace(src, "action=\"member", "action=\"" + hostPath + "/member");
        return str;
    }

    /**
     * Each match becomes an anchor calling JSInterface.ViewTopic(group 3, '', '') with group 7 as
     * link text, so the pattern must capture the topic id in group 3 and the text in group 7;
     * quoteReplacement keeps $ and backslashes from the page literal.
     */
    public String WebToLocalHref(String src, String regEX) {
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"javascript:void(0)\" onclick=JSInterface.ViewTopic('"
                    + m.group(3) + "','','') />" + m.group(7) + "</a>"));
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"javascript:void(0)\" onclick=JSInterface.ViewTopic('"
                        + m.group(3) + "','','') />" + m.group(7) + "</a>"));
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;

    }

    /**
     * The three ViewTopic arguments come from topicGroup, pageGroup and postIDGroup in that order
     * and the link text from valueGroup; an index of 0 or beyond the pattern's groups gives an
     * empty value through matcherOutput.
     */
    public String WebToLocalHrefV3(String src, String regEX, int topicGroup, int pageGroup, int postIDGroup,
                                int valueGroup) {
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"javascript:void(0)\" onclick=JSInterface.ViewTopic('"
                    + this.matcherOutput(m, topicGroup) + "','" + this.matcherOutput(m, pageGroup) + "','"
                    + this.matcherOutput(m, postIDGroup) + "') />"
                    + this.matcherOutput(m, valueGroup) + "</a>"));
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"javascript:void(0)\" onclick=JSInterface.ViewTopic('"
                        + this.matcherOutput(m, topicGroup) + "','" + this.matcherOutput(m, pageGroup) + "','"
                        + this.matcherOutput(m, postIDGroup) + "') />"
                        + this.matcherOutput(m, valueGroup) + "</a>"));
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;

    }

    /**
     * Identical to WebToLocalHrefV3 except that the anchor calls JSInterface.ViewTopicWithUrl.
     */
    public String WebToLocalHrefV2(String src, String regEX, int topicGroup, int pageGroup, int postIDGroup,
                                int valueGroup) {
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"javascript:void(0)\" onclick=JSInterface.ViewTopicWithUrl('"
                    + this.matcherOutput(m, topicGroup) + "','" + this.matcherOutput(m, pageGroup) + "','"
                    + this.matcherOutput(m, postIDGroup) + "') />" + this.matcherOutput(m, valueGroup) + "</a>"));
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"javascript:void(0)\" onclick=JSInterface.ViewTopicWithUrl('"
                        + this.matcherOutput(m, topicGroup) + "','" + this.matcherOutput(m, pageGroup) + "','"
                        + this.matcherOutput(m, postIDGroup) + "') />" + this.matcherOutput(m, valueGroup) + "</a>"));
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;

    }

    /**
     * Guards the index so callers can pass 0 for an empty argument instead of getting group 0, the
     * whole match, or an IndexOutOfBoundsException.
     */
    private String matcherOutput(Matcher m, int groupIndex) {
        if (groupIndex > 0 && groupIndex <= m.groupCount()) {
            return m.group(groupIndex);
        } else {
            return "";
        }
    }

    /**
     * Deletes each app signature of the form ----<marker text>[url=...]...[/url], together with
     * the two CRLF pairs right before it when present.
     */
    public String RemoveTail(String src) {

        return this.webReplace(src,
                "(\\r\\n\\r\\n)?----发送自 \\[url=http://app\\.example/.*?\\[/url\\]", "");
    }

    /**
     * Each field is searched over the whole page, so their order there does not matter. Returns
     * null when the message textarea, formhash, posttime or subject is missing; only the selected
     * typeid is optional and becomes "".
     */
    public EditInfoBean GetEditInfo(String src) {
        EditInfoBean bean = new EditInfoBean();
        String regEx1 = "<textarea name=\"message\" id=\"e_textarea\".*?>(.*?)</textarea>";
        Pattern p1 = Pattern.compile(regEx1, Pattern.DOTALL);
        Matcher m1 = p1.matcher(src);
        if (m1.find()) {
            bean.setMessage(m1.group(1));

            String regEx2 = "<input type=\"hidden\" name=\"formhash\" id=\"formhash\" value=\"(.*?)\" />";
            Pattern p2 = Pattern.compile(regEx2, Pattern.DOTALL);
            Matcher m2 = p2.matcher(src);
            if (m2.find()) {
                bean.setFormhash(m2.group(1));
            } else
                return null;

            String regEx3 = "<input type=\"hidden\" name=\"posttime\" id=\"posttime\" value=\"(\\d+?)\" />";
            Pattern p3 = Pattern.compile(regEx3, Pattern.DOTALL);
            Matcher m3 = p3.matcher(src);
            if (m3.find()) {
                bean.setPosttime(m3.group(1));
            } else
                return null;

            String regEx4 = "<select name=\"typeid\".*?<option value=\"(\\d+?)\" selected=\"selected\">.*?</select>";
            Pattern p4 = Pattern.compile(regEx4, Pattern.DOTALL);
            Matcher m4 = p4.matcher(src);
            if (m4.find()) {
                bean.setTypeid(m4.group(1));
            } else {
                bean.setTypeid("");
            }

            String regEx5 = "<input type=\"text\" name=\"subject\" id=\"subject\" class=\"px\" value=\"(.*?)\"";
            Pattern p5 = Pattern.compile(regEx5, Pattern.DOTALL);
            Matcher m5 = p5.matcher(src);
            if (m5.find()) {
                bean.setSubject(m5.group(1));
            } else
                return null;

        } else
            return null;
        return bean;
    }

    /**
     * Keeps groups 1 and 3 of each match and drops the rest; with DecryptWebCode's quote pattern
     * this removes the redirect anchor tags around a quote's source but keeps the header and the
     * text.
     */
    public String webQuoteMod(String src, String regEX) {
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(3)));
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + m.group(3)));
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;
    }

    /**
     * attachList may be null, in which case attachment tags stay as they are; context is only used
     * to read SettingUtil.isLoadPic.
     */
    public String DecryptWebCode(String src, HashMap<String, AttachBean> attachList, Context context) {

        // Line breaks go first, so the later patterns, none of which use DOTALL, can match markup
        // that spanned several source lines.
        src = src.replaceAll("\r", "");
        src = src.replaceAll("\n", "");
        src = this.webQuoteMod(src, "(<blockquote><p>引用:</p>)(<a href=\".*?/forum\\.php\\?mod=redirect&.*?>)(.*?)(</a>)");
        // The page's own quoted handlers are emptied; the handlers added below are written
        // unquoted, so this pattern never matches them.
        src = this.webReplace(src, "onclick=\"(.*?)\"", "onclick=\"\"");
        src = this.webReplace(src, "<div.*?>", "");
        src = this.webReplace(src, "</div>", "");
        src = this.webReplace(src, "<p.*?>", "");
        // Opening p tags are dropped but closing ones become breaks, so paragraph separation
        // survives.
        src = this.webReplace(src, "</p>", "<br />");
        // A run of ten or more U+2014 dashes becomes one horizontal rule.
        src = this.webReplace(src, "[\u2014]{10,}", "<hr>");
        // Older thread address forms, over http and https, fit WebToLocalHref's fixed layout:
        // topic id in group 3, link text in group 7.
        src = this.WebToLocalHref(src,
                "<a href=\"http://(bbs\\.saraba1st\\.com|220\\.196\\.42\\.167|220\\.196\\.42\\.172)(/2b/read-htm-tid-)(\\d*)(.*?\\.html\")(.*?)(>)(.*?)(</a>)");
        src = this.WebToLocalHref(src,
                "<a href=\"http://(bbs\\.saraba1st\\.com|220\\.196\\.42\\.167|220\\.196\\.42\\.172)(/2b/read\\.php\\?tid=)(\\d*)(.*?\")(.*?)(>)(.*?)(</a>)");
        src = this.WebToLocalHref(src,
                "<a href=\"https://(bbs\\.saraba1st\\.com|220\\.196\\.42\\.167|220\\.196\\.42\\.172)(/2b/read-htm-tid-)(\\d*)(.*?\\.html\")(.*?)(>)(.*?)(</a>)");
        src = this.WebToLocalHref(src,
                "<a href=\"https://(bbs\\.saraba1st\\.com|220\\.196\\.42\\.167|220\\.196\\.42\\.172)(/2b/read\\.php\\?tid=)(\\d*)(.*?\")(.*?)(>)(.*?)(</a>)");
        // For thread-T-N.html, T (group 3) is the first ViewTopic argument, N (group 4) the third,
        // and the second is empty since pageGroup is 0.
        src = this.WebToLocalHrefV3(src,
                "<a href=\"https?://(bbs\\.saraba1st\\.com)(/2b/thread-)(\\d*)-?(\\d*)(.*?\\.html\")(.*?)(>)(.*?)(</a>)",
                3, 0, 4, 8);
        // viewthread links pass tid (group 3), the optional digits after #pid (group 6) and page
        // (group 4) as the three arguments.
        src = this.WebToLocalHrefV3(src,
                "<a href=\"https?://(bbs\\.saraba1st\\.com)(/2b/forum\\.php\\?mod=viewthread&.*?tid=)(\\d*)&.*?page=(\\d*).*?(#pid(\\d+))?\"(.*?>)(.*?)(</a>)",
                3, 6, 4, 8);
        src = this.WebToLocalHrefV3(src,
                "<a href=\"https?://(stage1st\\.com)(/2b/thread-)(\\d*)-?(\\d*)(.*?\\.html\")(.*?)(>)(.*?)(</a>)",
                3, 0, 4, 8);
        src = this.WebToLocalHrefV3(src,
                "<a href=\"https?://(stage1st\\.com)(/2b/forum\\.php\\?mod=viewthread&.*?tid=)(\\d*)&.*?page=(\\d*).*?(#pid(\\d+))?\"(.*?>)(.*?)(</a>)",
                3, 6, 4, 8);
        // findpost redirects may list ptid before or after pid, so each host has two patterns with
        // the indexes swapped (3,4 versus 4,3); group 1, the full address, is the third argument
        // and group 5 the text.
        src = this.WebToLocalHrefV2(
                src,
                "<a href=\"(https?://(bbs\\.saraba1st\\.com)/2b/forum\\.php\\?mod=redirect&.*?goto=findpost&.*?ptid=(\\d*?)&.*?pid=(\\d*?))\".*?>(.*?)</a>",
                3, 4, 1, 5);
        src = this.WebToLocalHrefV2(
                src,
                "<a href=\"(https?://(bbs\\.saraba1st\\.com)/2b/forum\\.php\\?mod=redirect&.*?goto=findpost&.*?pid=(\\d*?)&.*?ptid=(\\d*?))\".*?>(.*?)</a>",
                4, 3, 1, 5);
        src = this.WebToLocalHrefV2(
                src,
                "<a href=\"(https?://(stage1st\\.com)/2b/forum\\.php\\?mod=redirect&.*?goto=findpost&.*?ptid=(\\d*?)&.*?pid=(\\d*?))\".*?>(.*?)</a>",
                3, 4, 1, 5);
        src = this.WebToLocalHrefV2(
                src,
                "<a href=\"(https?://(stage1st\\.com)/2b/forum\\.php\\?mod=redirect&.*?goto=findpost&.*?pid=(\\d*?)&.*?ptid=(\\d*?))\".*?>(.*?)</a>",
                4, 3, 1, 5);
        // This viewthread form expects the ampersand encoded as &amp; in the markup.
        src = this
                .WebToLocalHref(
                        src,
                        "<a href=\"https://(bbs\\.stage1\\.cc)(/forum\\.php\\?mod=viewthread&amp;tid=)(\\d*)(.*?\")(.*?)(>)(.*?)(</a>)");
        src = this
                .WebToLocalHref(src,
                        "<a href=\"https://(bbs\\.stage1\\.cc)(/thread-)(\\d*)(.*?\\.html\")(.*?)(>)(.*?)(</a>)");


        src = this
                .webToFace(
                        src,
                        "<img src=\"(http|https)://static\\..*?\\.com/image/smiley/(.*?).(jpg|png|gif)\" smilieid=\"\\d+\" border=\"0\" alt=\"\" />");

        // Attachments run before webToImage: their tags start with <img class="done" and the
        // appended leftovers carry onclick rather than alt, so neither image pattern rewrites them
        // again.
        src = this.attToImageUrl(src,
                "\\[attach\\](\\d+)\\[/attach\\]", attachList,
                context);
        // Keeps src in group 2 and the border attribute in group 3 but drops the alt attribute,
        // which the ViewPic handler takes the place of.
        src = this.webToImage(src,
                "(<img src=\")(.*?)(\" border=\"0\" )(alt=\".*?\" />)",
                context);
        // Same for images with width and height; those attributes are dropped because the rebuilt
        // tag starts with a bare src.
        src = this
                .webToImage(src,
                        "(<img width=\"\\d+?\" height=\"\\d+?\" src=\")(.*?)(\" border=\"0\" )(alt=\".*?\" />)",
                        context);
        if (this.isRemoveFontColor) {
            src = this.webReplace(src, "<font .*?>", "");
            src = this.webReplace(src, "</font>", "");
            src = this.webReplace(src, "<span .*?>", "");
            src = this.webReplace(src, "</span>", "");
        }

        return src;
    }

    /**
     * The find only short-cuts the no-match case; replaceAll reads replace as replacement syntax,
     * so $ and backslashes in it act as group references and escapes.
     */
    private String webReplace(String src, String regEX, String replace) {

        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        if (m.find()) {

            src = m.replaceAll(replace);

        }
        return src;
    }

    /**
     * Each match becomes a bundled smiley image; every other attribute of the original tag,
     * including smilieid, is dropped.
     */
    private String webToFace(String src, String regEX) {
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, "<img  src=\"file:///android_asset/images/post/smile/"
                    + m.group(2) + "." + m.group(3) + "\" />");
            while (m.find()) {
                m.appendReplacement(sb,
                        "<img  src=\"file:///android_asset/images/post/smile/"
                                + m.group(2) + "." + m.group(3) + "\" />");
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;

    }

    private String webToPlayer(String src) {

        String regEX = "<div id=\"player_.*?\"><span class=\"bt2\" style=\"margin-left:0;\"><span><button onclick=\"player\\('player_.*?','(http://(.*?))','.*?','.*?','.*?'\\);\" type=\"button\">点击播放.*?</button></span></span></div>";
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();
        if (m.find()) {
            m.appendReplacement(sb, "<a href=\"" + m.group(1)
                    + "\" ><img src=\"file:///android_asset/images/res/flash.png\" /></a>");
            while (m.find()) {
                m.appendReplacement(sb, "<a href=\"" + m.group(1)
                        + "\" ><img src=\"android_asset/images/res/flash.png\" /></a>");
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;

    }

    /**
     * Leaves src untouched when attachList is null. Each [attach]N[/attach] whose N is a key
     * becomes an image; unknown ids get no appendReplacement, so the next one or appendTail copies
     * them as text: with keys {7}, [attach]7[/attach][attach]9[/attach] yields an image then
     * [attach]9[/attach].
     */
    private String attToImageUrl(String src, String regEX,
                                 HashMap<String, AttachBean> attachList, Context context) {
        if (attachList != null) {
            Pattern p = Pattern.compile(regEX);
            Matcher m = p.matcher(src);
            StringBuffer sb = new StringBuffer();
            SettingUtil su = new SettingUtil(context);
            while (m.find()) {
                StringBuilder stringBuilder = new StringBuilder();
                String attStr = m.group(1).toString();

                if (attachList.containsKey(attStr)) {
                    AttachBean bean = attachList.get(attStr);
                    // Must happen before buildAttachString runs below, which skips loaded beans.
                    bean.setIsLoad(1);
                    String imgUrl = bean.getUrl() + bean.getAttachment();
                    stringBuilder.append("<img class=\"done\" src=\"");
                    // The shown src is the placeholder when pictures are off, but ViewPic always
                    // receives the real address.
                    if (su.isLoadPic()) {
                        stringBuilder.append(imgUrl);
                    } else {
                        stringBuilder
                                .append("file:///android_asset/images/res/tupian.jpg");
                    }
                    stringBuilder.append("\" border=\"0\" onclick=JSInterface.ViewPic('"
                            + jsArg(imgUrl) + "')");

                    stringBuilder.append(" />");

                    m.appendReplacement(sb, Matcher.quoteReplacement(stringBuilder.toString()));
                }
            }
            m.appendTail(sb);
            src = sb.toString();
            // Attachments not placed inline are appended after the body, also on pages without any
            // [attach] tag.
            src = src.concat(buildAttachString(attachList, su.isLoadPic()));
        }
        return src;

    }

    /**
     * Emits tags only for beans still at isLoad 0, in HashMap iteration order, which is
     * unspecified; a null or empty map, or all beans loaded, gives "".
     */
    private String buildAttachString(HashMap<String, AttachBean> attachList,
                                     boolean isSetting) {
        if (attachList != null && attachList.size() > 0) {

            StringBuilder stringBuilder = new StringBuilder();
            Set<Map.Entry<String, AttachBean>> entrySet = attachList.entrySet();
            Iterator<Map.Entry<String, AttachBean>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, AttachBean> entry = iter.next();
                AttachBean bean = entry.getValue();
                String imgUrl = bean.getUrl() + bean.getAttachment();
                if (bean.getIsLoad() == 0) {

                    stringBuilder.append("<img src=\"");
                    if (isSetting) {
                        stringBuilder.append(imgUrl);
                    } else {
                        stringBuilder
                                .append("file:///android_asset/images/res/tupian.jpg");
                    }
                    stringBuilder
                            .append("\" border=\"0\" onclick=JSInterface.ViewPic('"
                                    + jsArg(imgUrl) + "')");

                    stringBuilder.append(" />");

                }
            }
            return stringBuilder.toString();
        }
        return "";
    }

    /**
     * Rebuilds each match as an img tag whose src is group 2 or the placeholder, read from
     * isLoadPic per match, followed by group 3 and a ViewPic handler.
     */
    private String webToImage(String src, String regEX, Context context) {
        Pattern p = Pattern.compile(regEX);
        Matcher m = p.matcher(src);
        StringBuffer sb = new StringBuffer();

        StringBuilder stringBuilder = new StringBuilder("<img src=\"");
        SettingUtil su = new SettingUtil(context);
        if (m.find()) {
            if (su.isLoadPic()) {
                stringBuilder.append(m.group(2));

            } else {
                stringBuilder
                        .append("file:///android_asset/images/res/tupian.jpg");
            }
            stringBuilder.append(m.group(3)).append(
                    "onclick=JSInterface.ViewPic('" + jsArg(m.group(2)) + "')");
            stringBuilder.append(" />");
            m.appendReplacement(sb, Matcher.quoteReplacement(stringBuilder.toString()));
            while (m.find()) {
                stringBuilder = new StringBuilder("<img src=\"");
                if (su.isLoadPic()) {
                    stringBuilder.append(m.group(2));
                } else {
                    stringBuilder
                            .append("file:///android_asset/images/res/tupian.jpg");
                }
                stringBuilder.append(m.group(3)).append(
                        "onclick=JSInterface.ViewPic('" + jsArg(m.group(2)) + "')");
                stringBuilder.append(" />");
                m.appendReplacement(sb, Matcher.quoteReplacement(stringBuilder.toString()));
            }
            m.appendTail(sb);
            src = sb.toString();
        }
        return src;

    }

    /**
     * An address as the page reads it (entities decoded), for a '...' argument in an unquoted
     * onclick: every character but plain URL ones becomes a JS unicode escape, so no quote, entity
     * or space in it can end the string or the attribute.
     */
    private static String jsArg(String address) {
        StringBuilder b = new StringBuilder();
        for (char c : Html.fromHtml(address).toString().toCharArray()) {
            if ((c < 128 && Character.isLetterOrDigit(c)) || "/:._-%~+#,@?=".indexOf(c) >= 0) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        return b.toString();
    }

}
