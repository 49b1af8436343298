/*
 * Loads one page of a forum thread as JSON, turns its posts into ReplyBean objects and renders
 * them as HTML for a web view. The constructor builds the request URL, runs parseData, and then
 * sets font and avatar sizes; ParseOK records whether parsing succeeded. getPostHtmlCode returns
 * the page shell with styles, script helpers and empty placeholder divs. getLastHtmlCode then
 * returns floor markup in batches, advancing intPos until LoadDone is set. While parsing, the
 * class also fills shared GlobalApp values that are still empty, and it fetches content for
 * blocked replies through a second app-mode request.
 */
package com.alvivel.data;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.alvivel.bean.AppPollInfoBean;
import com.alvivel.bean.AppPollOptionBean;
import com.alvivel.bean.AppPostItemBean;
import com.alvivel.bean.AppPostListBean;
import com.alvivel.bean.AppResponseBean;
import com.alvivel.bean.AttachBean;
import com.alvivel.bean.ReplyBean;
import com.alvivel.comm.AvatarHelper;
import com.alvivel.comm.Common;
import com.alvivel.comm.DecryptHTML;
import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;
import com.alvivel.stage1.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/*
    帖子数据提取类
 */
public class PostDAO {
    private final String TAG = this.getClass().getName();
    private String strWebCode = "";
    private String strTitle = "";
    /**
     * Number of reply pages, set in parseData; it stays 1 if parsing fails before the thread block
     * is read.
     */
    private int intPageCount = 1;
    /**
     * Poll of the thread, or null when the response carries no poll or the poll fails to parse; it
     * is rendered only above floor 0.
     */
    private AppPollInfoBean pollInfo;
    public int postID;
    public int postPageIndex;
    public int Fid;
    private String strBgColor = "";
    private int intTopicFontSize;           //帖子正文字体大小
    private int intFloorFontSize;
    /**
     * Index in rbList of the next reply that getLastHtmlCode will render; each rendered reply
     * advances it by one.
     */
    private int intPos = 0;                 //数据指针
    public boolean LoadDone = false;        //已渲染完成
    public boolean ParseOK = false;         //初步获取完成
    public List<ReplyBean> rbList = new ArrayList<ReplyBean>();             //回帖列表
    DecryptHTML dh = new DecryptHTML();
    private String imgPrefix;
    private float imgsize;
    private float imgleft;
    /**
     * Poll JSON after fid, pid and formhash have been added; buildPoll sends it Base64-encoded to
     * JSInterface.Vote.
     */
    private String pollContent = "";
    /**
     * Pids of replies whose message starts with the blocked-author notice; after the main loop
     * their content is completed from the app-mode response.
     */
    private List<Integer> hiddenPostList = new ArrayList<Integer>();

    public PostDAO(int aintID, int aintPage){
        postID = aintID;
        postPageIndex = aintPage;
        // With an id of zero or less no request is made, ParseOK stays false and the font and
        // avatar sizes stay 0.
        if (postID > 0){
            HttpHelper hh = new HttpHelper();
            // Host is picked by GlobalApp.HostnameIndex, followed by the post path, the page size
            // and the thread id; the page parameter is added only for pages above 1.
            String url = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1PostPath + ForumConfig.pageSize + "&tid=" + postID;           //生成访问地址
            if (postPageIndex > 1){
                url += "&page=" + postPageIndex;
            }

            ParseOK = parseData(hh.getWebCode(url,true));
            intTopicFontSize = GlobalApp.postFontSize;
            intFloorFontSize = GlobalApp.fromFontSize;
            // Avatar size is twice the floor font size, e.g. font 20 gives 40px and "small" (40 is
            // not above 48), while font 25 gives 50px and "middle", with the name text indented to
            // 60px.
            imgPrefix = (intFloorFontSize * 2 > 48)?"middle":"small";
            imgsize = intFloorFontSize * 2 ;
            imgleft = imgsize + 10;
        }
    }

    /*
    解析帖子数据
     */
    private boolean parseData(String aStr){
        // Any missing key, bad cast or bad number outside the inner try blocks returns false;
        // replies already added to rbList stay there.
        try {
            Gson gson = new Gson();
            Map<String, Object> data = gson.fromJson(aStr, new TypeToken<Map<String, Object>>() {
            }.getType());

            LinkedTreeMap body = (LinkedTreeMap) data.get("Variables");
            LinkedTreeMap allowperm = (LinkedTreeMap)body.get("allowperm");

            // The upload hash is taken only while the global value is still empty; a missing
            // allowperm block is ignored by the inner catch.
            if (GlobalApp.CurrentUploadHash.equals("")) {
                try {
                    GlobalApp.CurrentUploadHash = allowperm.get("uploadhash").toString();
                } catch (Exception localException1) {}
            }

            //获取当前登录用户
            if (GlobalApp.CurrentUid == 0){
                // Fills the global uid only while it is 0; a non-numeric member_uid throws and
                // fails the whole parse.
                GlobalApp.CurrentUid = Integer.parseInt(body.get("member_uid").toString());
            }

            //获取标题，回复数量，帖子所在版块
            LinkedTreeMap thread = (LinkedTreeMap) body.get("thread");
            Fid = Integer.parseInt(thread.get("fid").toString());
            // Replies plus the opening post, divided by pageSize and rounded up, e.g. with
            // pageSize 30: 59 replies give 60 posts and 2 pages, 60 replies give 61 posts and 3
            // pages.
            intPageCount = Integer.parseInt(thread.get("replies").toString()) + 1;
            if (intPageCount % ForumConfig.pageSize == 0){
                intPageCount = intPageCount / ForumConfig.pageSize;
            } else {
                intPageCount = (intPageCount / ForumConfig.pageSize) + 1;
            }
            strTitle = thread.get("subject").toString();

            try {
                // The raw poll map is written back to JSON and read again as a bean; when there is
                // no poll, Gson writes "null" and reads it back as null, so pollInfo stays null.
                pollContent = gson.toJson(body.get("special_poll"));
                // An empty remaintime string is turned into an empty array so it can be read into
                // the list-typed field that buildPoll checks with size().
                pollContent = pollContent.replaceAll("\"remaintime\":\"\"","\"remaintime\": []");
                pollInfo = gson.fromJson(pollContent,AppPollInfoBean.class);
                if (pollInfo != null){
                    pollInfo.setFid(Fid);
                    pollInfo.setPid(postID);
                    // The poll JSON is rebuilt from the bean so that the fid, pid and formhash set
                    // here travel with the vote payload.
                    pollInfo.setFormhash(body.get("formhash").toString());
                    pollContent = gson.toJson(pollInfo);
                }
            } catch (Exception e){
                Log.e(TAG,"pollinfo error.e" + e.toString());
            }
            // Each entry is a map; every field below has its own try block and fallback, except
            // the message, whose failure aborts the whole parse.
            ArrayList postlist = (ArrayList) body.get("postlist");
            for (int i = 0 ; i < postlist.size() ; i++){
                ReplyBean rpl = new ReplyBean();
                //提取PID
                try {
                    rpl.setReplyID(Integer.parseInt(((LinkedTreeMap) postlist.get(i)).get("pid").toString()));
                } catch (Exception e){
                    rpl.setReplyID(0);
                }
                //提取回帖人
                try {
                    rpl.setReplyposter(((LinkedTreeMap) postlist.get(i)).get("author").toString());
                } catch (Exception e ){
                    //提取回帖人为空则生成匿名名称
                    rpl.setReplyposter("匿名人士" + DigestUtils.md5Hex(String.valueOf(rpl.getReplyID())).substring(0,6));
                }

                //提取回帖人ID
                try {
                    rpl.setReplyposterID(Integer.parseInt(((LinkedTreeMap) postlist.get(i)).get("authorid").toString()));
                } catch (Exception e) {
                    rpl.setReplyposterID(0);
                }

                //提取时间戳
                try {
                    long aLong = Long.parseLong(((LinkedTreeMap) postlist.get(i)).get("dbdateline").toString());
                    // dbdateline is in seconds and is stored in milliseconds; e.g. 1000 becomes
                    // 1000000.
                    rpl.setReplyTimestamp(aLong * 1000);
                } catch (Exception e) {
                    rpl.setReplyTimestamp(0L);
                }

                //提取TID
                try {
                    rpl.setTID(Integer.parseInt(((LinkedTreeMap) postlist.get(i)).get("tid").toString()));
                } catch (Exception e) {
                    rpl.setTID(0);
                }

                //提取回帖内容
                try {
                    // The message is the only required field: without it the reply is not added
                    // and parseData returns false.
                    rpl.setReplyContent(((LinkedTreeMap) postlist.get(i)).get("message").toString());
                    //被屏蔽的回帖，稍后通过App模式补全内容
                    if (rpl.getReplyContent().startsWith("提示: <em>作者被禁止或删除 内容自动屏蔽")){
                        // The pid is kept so the real content can be appended after the app-mode
                        // request below.
                        hiddenPostList.add(rpl.getReplyID());
                    }
                } catch (Exception e) {
                    Log.e("异常","获取帖子内容数据异常" + e);
                    e.printStackTrace();
                    return false;
                }

                //解析附件列表
                try {
                    // Attachments are read only when both keys are present; each imagelist entry
                    // is a key into the attachments map, and attlist keeps that same key.
                    if (((LinkedTreeMap) postlist.get(i)).containsKey("attachments") && ((LinkedTreeMap) postlist.get(i)).containsKey("imagelist")){
                        LinkedTreeMap attachments =  (LinkedTreeMap) ((LinkedTreeMap) postlist.get(i)).get("attachments");
                        ArrayList imagelist = (ArrayList) ((LinkedTreeMap) postlist.get(i)).get("imagelist");
                        HashMap<String,AttachBean> attlist = new HashMap<String,AttachBean>();
                        LinkedTreeMap itemdata;
                        AttachBean ab;
                        for (int n = 0 ; n < imagelist.size();n++){
                            itemdata = (LinkedTreeMap) attachments.get(imagelist.get(n).toString());
                            ab = new AttachBean();
                            ab.setAid(Integer.parseInt(itemdata.get("aid").toString()));
                            ab.setPid(Integer.parseInt(itemdata.get("pid").toString()));
                            ab.setTid(Integer.parseInt(itemdata.get("tid").toString()));
                            ab.setUid(Integer.parseInt(itemdata.get("uid").toString()));
                            ab.setAttachment(itemdata.get("attachment").toString());
                            ab.setUrl(itemdata.get("url").toString());
                            ab.setIsLoad(0);
                            attlist.put(imagelist.get(n).toString(),ab);
                        }
                        // Set only after every image entry parsed; an error on any entry drops the
                        // whole map for this reply, and the reply is still added.
                        rpl.setAttachBeans(attlist);
                    }
                }catch (Exception e){
                    Log.d(TAG,"get attlist error.");
                }

                //添加入列表
                rbList.add(rpl);
            }

            // The app-mode request is sent only when there are blocked replies and a session id is
            // set.
            if (hiddenPostList.size() > 0 && !GlobalApp.Sid.equals("")){            //检测被屏蔽帖子列表
                // Asks for the same thread, page and page size as the main request, so the
                // returned pids can be matched with this page.
                String apiRsp = new HttpHelper().getAppContent(postID,postPageIndex,ForumConfig.pageSize, GlobalApp.Sid);
                if (apiRsp.isEmpty()) {
                    Log.d(TAG,"App模式获取帖子内容为空");
                } else {
                    gson = new Gson();
                    AppResponseBean responseBean;
                    try{
                        responseBean = gson.fromJson(apiRsp, AppResponseBean.class);
                        if (responseBean.isSuccess()) {
                            AppPostListBean appPostListBean = gson.fromJson(responseBean.getData(),
                                    AppPostListBean.class);
                            Log.d(TAG,"App模式获取帖子内容成功，帖子数量："+appPostListBean.getList().size());
                            // For each blocked pid, every app item with that pid appends its
                            // message to the matching reply after two line breaks, keeping the
                            // original notice in front.
                            for (Integer hidden : hiddenPostList){
                                for (AppPostItemBean apitem : appPostListBean.getList()){
                                    if (apitem.getPid() == hidden){
                                        for (ReplyBean real : rbList){
                                            if (real.getReplyID() == hidden){
                                                real.setReplyContent(real.getReplyContent() + "<br /><br />" + apitem.getMessage());
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {            //本次获取真实回帖列表失败的处理
                            Log.d(TAG,"App模式获取帖子内容失败，错误信息："+ apiRsp);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        Log.e(TAG,"App模式获取帖子内容失败，解析 JSON 响应失败或获取信息失败" + e.toString());
                    }
                }
            }       //帖子读取完成

            Log.d(TAG, "load done.");
            return true;

        } catch ( Exception e){
            Log.e("异常","获取帖子内容数据异常" + e);
            e.printStackTrace();

            return false;
        }

    }

    /**
     * Renders up to pageSize replies from intPos onward and sets LoadDone once the index passes
     * the end of rbList; e.g. with 25 replies and pageSize 30 one call renders replies 0 to 24 and
     * sets LoadDone, while with exactly 30 the first call renders all 30 and only the next call,
     * returning an empty string, sets it.
     */
    public String getLastHtmlCode(Context c){
        int viewq = intPos;
         StringBuilder b = new StringBuilder();
        for (int i = viewq;i < viewq + ForumConfig.pageSize;i++){
            if (i >= rbList.size()){
                LoadDone = true;
                break;
                 }
            ReplyBean item = rbList.get(i);
            intPos += 1;
            b.append("<div class=\"postfloor\" id=\"p_");
            b.append(item.getReplyID());
            b.append("\"><div id=\"tag_");
            b.append(item.getReplyID());
            b.append("\" style=\"height: 1px; \">&nbsp</div>");
            b.append("<div class=\"cont\">");
            // Draws a divider before every floor except the first of each pageSize block.
            if (i % ForumConfig.pageSize > 0){
                b.append("<div class=\"line\"></div>");
            }
            // Floor index across the whole thread, e.g. pageSize 30 on page 3 with i 4 gives 64,
            // shown as floor 65.
            int fid = i + (ForumConfig.pageSize*(postPageIndex-1));
            b.append("<div class=\"ldiv\"><div class=\"imgdiv\"><a href=\"javascript:void(0)\" onclick=\"Oclick('");
            b.append(fid);
            b.append("','");
            // The name sits in a single-quoted JS argument inside a double-quoted onclick
            // attribute, so it is escaped for JS first and then HTML-encoded.
            b.append(TextUtils.htmlEncode(jsString(item.getReplyposter())));
            b.append("','");
            b.append(item.getReplyTimestamp());
            b.append("','");
            b.append(item.getReplyID());
            b.append("')\" ><img class=\"avatar\" src=\"");
            b.append(AvatarHelper.getAvatarString(item.getReplyposterID(),imgPrefix));
            // onerror is cleared before the fallback avatar is set so that a failing fallback is
            // not retried.
            b.append("\" onerror=\"this.onerror=null;this.src='");
            b.append(AvatarHelper.getFaultAvatarString(imgPrefix));
            b.append("'\" /></a>");
            b.append("</div><div class=\"tdiv\">");
                   b.append(TextUtils.htmlEncode(item.getReplyposter()));
            b.append("&nbsp;第");
            b.append(fid + 1);
            b.append("楼 &nbsp;");
            b.append(item.getReplyTime());
            b.append("</div></div>");

                    // The id fid_N is what getCont reads when Oclick sends the floor content to
                    // JSInterface.Operating.
                    b.append("<div class=\"dcont\" id=\"fid_");
                    b.append(fid);

                    b.append("\" >");

            // fid is 0 only for the first reply on page 1, so the poll appears once per thread
            // above the opening post.
            if (fid == 0 && pollInfo != null){
                b.append(buildPoll(pollInfo));
                b.append("<br />");
            }
                    // The raw content goes to dh.DecryptWebCode together with this reply's
                    // attachment map, which is null when the reply has none.
                    b.append(dh.DecryptWebCode(item.getReplyContent(),item.getAttachBeans(),c));

                    // Empty container with id c plus the pid, a target that the page's loadCt
                    // function can fill by id.
                    b.append("<div id=\"c");
                            b.append(item.getReplyID());
                    b.append("\"></div></i>");

                    b.append("</b></del></div></div>");
                   b.append("</div>");

        }
        return b.toString();
    }

    /**
     * Backslashes are escaped first so that the backslashes added for quotes and line breaks are
     * not doubled; U+2028 and U+2029 are escaped because they also end a JS string literal. A null
     * name gives an empty string.
     */
    private static String jsString(String s){
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\n", "\\n")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    /**
     * For each option it shows the text and vote count, then a progress bar and the percent out of
     * 100, then a divider; option order follows the iteration order of getPolloptions().
     */
    private String buildPoll(AppPollInfoBean pib){
        StringBuilder pollTemplate = new StringBuilder();
        pollTemplate.append("<div class=\"polling\">");
        pollTemplate.append("<div class=\"ratingtitle\">投票结果，共有");
        pollTemplate.append(pib.getVoterscount());
        pollTemplate.append("人参与。");
        pollTemplate.append("</div>");

        pollTemplate.append("<table>");
        for (AppPollOptionBean item : pib.getPolloptions().values()){
            pollTemplate.append("<tr>");
            pollTemplate.append("<td width=\"80%\">");
            pollTemplate.append(item.getPolloption());
            pollTemplate.append("</td>");
            pollTemplate.append("<td ");
            pollTemplate.append(">");
            pollTemplate.append(item.getVotes());
            pollTemplate.append(" 票</td>");
            pollTemplate.append("</tr>");
            pollTemplate.append("<tr>");
                       pollTemplate.append("<td>");
            pollTemplate.append("<progress value=\"");
            pollTemplate.append(item.getPercent());
            pollTemplate.append("\" max=\"100\"></progress>");
            pollTemplate.append("</td>");
            pollTemplate.append("<td>");
            pollTemplate.append(item.getPercent());
            pollTemplate.append("%</td>");
            pollTemplate.append("</tr>");
            pollTemplate.append("<tr><td colspan=\"2\"><div class=\"line\">");
            pollTemplate.append("</div></td></tr>");
        }
        pollTemplate.append("</table>");

        pollTemplate.append("<div class=\"ratingtitle\">");
                             pollTemplate.append("投票选项");
        pollTemplate.append("</div>");

        String Pcont = "";
        //判断是否可以投票
        if (pib.getAllowvote().equals("1")){
            // Exactly four entries are read as days, hours, minutes and seconds; a null or
            // differently sized list is shown as a long-term poll.
            if (pib.getRemaintime() != null && pib.getRemaintime().size() == 4){
                pollTemplate.append("<p align=\"center\">");
                pollTemplate.append("有效期还有");
                pollTemplate.append(pib.getRemaintime().get(0));
                pollTemplate.append("天");
                pollTemplate.append(pib.getRemaintime().get(1));
                pollTemplate.append("小时");
                pollTemplate.append(pib.getRemaintime().get(2));
                pollTemplate.append("分");
                pollTemplate.append(pib.getRemaintime().get(3));
                pollTemplate.append("秒");
                pollTemplate.append("</p>");
            }else {
                pollTemplate.append("<p align=\"center\">");
                pollTemplate.append("这是一个长期投票");
                pollTemplate.append("</p>");
            }
            try {
                // The poll JSON is encoded as UTF-8 and then Base64 so it fits in the
                // single-quoted JS argument; on an encoding error the button is still written with
                // an empty argument.
                Pcont = Common.Byte2B64Str(pollContent.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG,"pollContent转换为B64失败");
            }
            pollTemplate.append("<p align=\"center\">");
            pollTemplate.append("<button align=\"center\" onclick=\"javascript:JSInterface.Vote('");
            pollTemplate.append(Pcont);
            pollTemplate.append("')\">我要投票</button>");
            pollTemplate.append("</p>");
        } else {
            pollTemplate.append("<p align=\"center\">");
            pollTemplate.append("投票已结束或您已参与过");
            pollTemplate.append("</p>");
        }

        pollTemplate.append("</div>");

        return pollTemplate.toString();
    }

    /*
    获取帖子的全部内容
     */
    public String getPostHtmlCode(Context c){
        // When parsing succeeded, it builds the page head from the global colours and the sizes
        // set in the constructor, plus an empty body for getLastHtmlCode to fill. Otherwise it
        // returns a plain failure text and sets LoadDone so no more floors are requested.
        StringBuilder sb = new StringBuilder();

        c.getString(R.string.str_default_color);


        if (ParseOK){
            //头部内容
            sb.append("<!DOCTYPE ><html ><head><meta charset=\"utf-8\"/><title></title>");
            sb.append("<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}");
            sb.append("body{background-color: ");
            sb.append(GlobalApp.strcolor_itembg);
            sb.append(";font-size: ");
            sb.append(intTopicFontSize);
            sb.append("px;color:");
            sb.append(GlobalApp.strcolor_font);
            sb.append(";}");
            sb.append("blockquote{ border: 1px dotted ");
            sb.append(GlobalApp.strcolor_quote);
            sb.append(" ;float:flex;");
            sb.append("width: 90%;margin: 10px ;}");

            sb.append("div .rating{border: 1px solid ");
            sb.append(GlobalApp.strcolor_quote);
            sb.append(" ; width:85%; margin:10px;}");

            sb.append(".polling{border: 1px solid ");
            sb.append(GlobalApp.strcolor_quote);
            sb.append(" ; width:95%; margin:10px;}");

            sb.append(" table{background-color: ");
            sb.append(GlobalApp.strcolor_itembg);
            sb.append(";font-size: ");
            sb.append(intTopicFontSize);
            sb.append("px;");
            sb.append("width:100%;");
            sb.append("color:");
            sb.append(GlobalApp.strcolor_font);
            sb.append(";}");

            sb.append(" div .ratingtitle{background-color: ");
            sb.append(GlobalApp.strcolor_listbg);
            sb.append(";}");

            sb.append(" div .line {height: 1px;background-color: ");
            sb.append(GlobalApp.strcolor_quote);
            sb.append(";margin: 10px 0 0 0;width: 100%;}");

            sb.append(" a:link,a:visited {color:");
            sb.append(GlobalApp.strcolor_link);      //未访问，已访问的颜色
            sb.append("; text-decoration:underline;}");
            sb.append("    a:hover,a:active {color:");
            sb.append(GlobalApp.strcolor_link);           //悬停、点击时的颜色
            sb.append(";");
            sb.append("  text-decoration:none;}");

            sb.append("div{word-wrap: break-word;word-break: break-all;}");

            sb.append("div .ldiv{float:flex;width:100%; padding: 5px 0px 5px 0px;font-size: ");
            sb.append(intFloorFontSize);

            sb.append("px;background-color: ");
            sb.append(GlobalApp.strcolor_listbg);

            sb.append(";}");
            sb.append("div .rdiv{padding: 5px 2px 5px 2px;}");
            sb.append("div .imgdiv{ margin-left:5px; float:left}");
            // Text beside the avatar is indented by imgleft and its line height equals the avatar
            // size, so one line of name text lines up with the avatar.
            sb.append("div .tdiv{ margin-left:");sb.append(imgleft);
            sb.append("px;line-height:");
            sb.append(imgsize);
            sb.append("px}");
            sb.append(".avatar{width:");sb.append(imgsize);sb.append("px;height:");sb.append(imgsize);sb.append("px;border-style:none}");
            sb.append("div .line{height:1px;background-color:gray;width:100%;float:flex}  div .cdiv{text-align: center;}");

            sb.append(".dcont{min-height:60px;width:100%; float:flex;padding: 0px 0px 0px 0px;margin:5px 5px 5px 5px;}  </style>");


            sb.append("<script language=\"javascript\">");
            // Oclick passes floor index, author, floor HTML, timestamp and pid to
            // JSInterface.Operating; loadCt replaces an element's HTML by id, and loadDone clears
            // the element with id pd.
            sb.append("function Oclick(fid,au,dt,pid){JSInterface.Operating(fid,au,getCont('fid_'+fid),dt,pid);} function getCont(fid){return  document.getElementById(fid).innerHTML;} function loadCt(cn, ct){document.getElementById(cn).innerHTML = ct;}function loadDone() {document.getElementById(\"pd\").innerHTML = \"\";}");
            // getDivH returns the id and rendered height of every postfloor div.
            sb.append("function getDivH() {const divs = document.querySelectorAll(\"div.postfloor\");const result = Array.from(divs).map(div => {return {id: div.id,height: div.offsetHeight};});return result;}");
            sb.append("</script>");

            sb.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0\" /></head><body>");


            // Five empty containers, p1 to p5, are the only body content of the shell.
            sb.append("<div><div id=\"p1\"></div><div id=\"p2\"></div><div id=\"p3\"></div><div id=\"p4\"></div><div id=\"p5\"></div></div>");

            sb.append("</body></html>");
        } else {
            sb.append("数据获取失败.");
            LoadDone = true;
        }


        return sb.toString();

    }

    /*
     获得回帖总页数
     */
    public int getReplyPages(){
        // Value computed in parseData from the reply count and the page size.
        return intPageCount;
    }

    /*
    获取主题名
     */
    public String getTopicTitle(){
        // The subject can carry HTML entities, so it is passed through Html.fromHtml to get plain
        // text.
        return Html.fromHtml(strTitle).toString();
    }
}
