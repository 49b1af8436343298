/*
 * Wraps each network exchange with the forum site in blocking HttpClient 5 calls. Each call builds
 * its own pooled client, sends one GET or form POST, and closes the client in a finally block.
 * Session state lives in the static cookie store cks: methods that need a login attach it, and
 * replying, posting, favouriting and editing refuse to run when it is null. Replying, posting and
 * favouriting first call getWebCode on the form-hash endpoint to read member_uid and formhash,
 * then submit a form carrying that formhash; editing, rating and voting take their formhash from
 * the caller. Results come back as raw response text, an empty string, "success", or a Pair of
 * success flag and user-facing message, with exceptions caught inside each method.
 */
package com.alvivel.comm;

import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.alvivel.bean.EditInfoBean;

import java.io.File;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hc.client5.http.HttpRequestRetryStrategy;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.cookie.CookieStore;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.protocol.RedirectStrategy;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpRequest;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.io.Closer;
import org.apache.hc.core5.util.TimeValue;

/**
 * Instances carry only a User-Agent string and a log tag. The cookie store, credentials and login
 * flag are static, so every HttpHelper shares them.
 */
public class HttpHelper {
    public HttpHelper(){
    }

    /**
     * Shared session cookie store, where null means no session. With null, getWebCode, LoginApp,
     * getAppContent and getHeaderUrl send requests without stored cookies, and the write
     * operations return their not-logged-in result or an empty string.
     */
    public static CookieStore cks = null;
    /**
     * One retry strategy instance is handed to every client this class builds, so changing it
     * changes retry behaviour for all requests here.
     */
    private static final HttpRequestRetryStrategy RETRY_STRATEGY = new CappedRetryStrategy(1, TimeValue.ofSeconds(1));
    /**
     * Used both to URL-encode outgoing form bodies and to decode every response body as text.
     */
    public static final String CHARSET = "utf-8";
    public static String strUser = "";
    public static String strPwd = "";
    public static boolean isLogin = false;
    private final String TAG = getClass().getName();
    /**
     * Sent as the User-Agent header on every request this class makes.
     */
    private String strAgent = "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)";
    public int PostAttach(File pFile) {
            return 0;
    }

    /**
     * 获取网页内容，响应码不是200时返回空字符串
     * @param url--请求地址
     * @param PNeedCookie--是否携带已保存的Cookie
     */
    public String getWebCode(String url, Boolean PNeedCookie) {
        // Starts as the empty string so failure paths return "" rather than null; only a 200
        // response with no entity leaves null as the result.
        String responseContent = "";
        // Timestamp for the elapsed time in the error log: a call that fails 2500 ms after this
        // line logs elapsed=2500ms.
        long startedAt = System.currentTimeMillis();
        CloseableHttpClient httpClient = null;
        try {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            // Stored cookies are attached only when a store exists and the caller asks for them. A
            // null PNeedCookie with a non-null store fails on unboxing, lands in the catch and
            // returns an empty string.
            if (cks != null && PNeedCookie) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                httpClient = HttpClients.custom().setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            }

            // Every request sends the home page of the host selected by GlobalApp.HostnameIndex as
            // Referer, so changing that index changes the Referer too.
            HttpGet httpget = new HttpGet(url);
            httpget.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpget.setHeader("User-Agent", strAgent);
            httpget.setHeader("Accept-Encoding", "gzip");
            CloseableHttpResponse response = httpClient.execute(httpget);
            int iResponseCode = response.getCode();
            final HttpEntity responseEntity = response.getEntity();
            // The body is read before the status check, so a non-200 response is still read in
            // full and then replaced by an empty string.
            responseContent = responseEntity == null ? null : EntityUtils.toString(responseEntity, CHARSET);
            if (iResponseCode != 200) {
                responseContent = "";
            }
        } catch (Exception ex) {
            // 记录网络异常及耗时
            Log.e("网络错误", "getWebCode error url=" + url
                    + " elapsed=" + (System.currentTimeMillis() - startedAt) + "ms"
                    + " ex=" + ex.getClass().getName() + ": " + ex.getMessage(), ex);
            responseContent = "";
        } finally {
            // Each call builds its own connection manager and client and closes the client here on
            // every path, including after an exception.
            Closer.closeQuietly(httpClient);
        }
        return responseContent;
    }

    /**
     * login app
     */
    public String LoginApp(String strUser, String strPwd) {
        CloseableHttpClient httpClient = null;
        try {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            // When cks exists it is the client's default store, so cookies set by the login
            // response are stored in the shared session. When it is null, cookies from this
            // response stay with a client that is closed in finally and never reach cks.
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                httpClient = HttpClients.custom().setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            }

            // The parameters shadow the static strUser and strPwd fields, so those fields are
            // neither read nor updated here; the values go out only as the username and password
            // form fields.
            List<BasicNameValuePair> formParams = new ArrayList<>();
            // 添加用户名和密码
            formParams.add(new BasicNameValuePair("username", strUser));
            formParams.add(new BasicNameValuePair("password", strPwd));
            // Login posts to the configured app login URL as a whole, not to a path on the host
            // chosen by HostnameIndex.
            HttpPost httpost = new HttpPost(ForumConfig.Stage1APPLoginUrl);
            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpost.setHeader("Accept", "*/*");
            // Form fields are URL-encoded as UTF-8, matching the charset declared in the
            // Content-Type header above.
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();
            // The raw body goes back for the caller to interpret. A non-200 status and an
            // exception both yield an empty string.
            if (iResponseCode == 200) {
                // 用响应实体的内容作为返回值
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                return str;
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    /**
     * Fetches one page of a thread from the app endpoint by form POST and returns the raw body, or
     * an empty string on a non-200 status or any exception. For tid 100, pageno 2 and pagenum 20
     * the form is tid=100&pageNo=2&pageSize=20&sid=<sid>. The cookie store is attached when
     * present but is not required.
     */
    public String getAppContent(int tid, int pageno,int pagenum,String sid) {
        CloseableHttpClient httpClient = null;
        try {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                httpClient = HttpClients.custom().setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            }

            List<BasicNameValuePair> formParams = new ArrayList<>();
            formParams.add(new BasicNameValuePair("tid", String.valueOf(tid)));
            formParams.add(new BasicNameValuePair("pageNo", String.valueOf(pageno)));
            formParams.add(new BasicNameValuePair("pageSize", String.valueOf(pagenum)));
            formParams.add(new BasicNameValuePair("sid", sid));
            HttpPost httpost = new HttpPost(ForumConfig.Stage1APPPostUrl);
            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpost.setHeader("Accept", "*/*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();
            if (iResponseCode == 200) {
                // 用响应实体的内容作为返回值
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                return str;
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    /**
     * reply post
     */
    public Pair<Boolean, String> replyPost(int fid, int tid, String strContent, String strTitle) {
        Pair<Boolean, String> returnPair;
        CloseableHttpClient httpClient = null;
        try {
            // If this fetch fails, strWebCode is empty, Gson yields no map, and the lookups below
            // throw. The catch then reports a network error rather than a login error.
            String strWebCode = getWebCode(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1ViewFormHashPath,
                    true);
            Gson gson = new Gson();
            Map<String, Object> userInfoMap = gson.fromJson(strWebCode, new TypeToken<Map<String, Object>>() {
            }.getType());
            // The cast relies on Gson decoding nested JSON objects as LinkedTreeMap when the
            // target type is Map<String, Object>. A missing Variables, member_uid or formhash key
            // throws and ends in the network-error result.
            LinkedTreeMap<String, Object> Variables = (LinkedTreeMap<String, Object>) userInfoMap.get("Variables");
            // member_uid is parsed from its string form, so only an integer-looking value such as
            // 0 or 1234 passes; anything else throws into the catch.
            int iUid = Integer.parseInt(Variables.get("member_uid").toString());
            String strFhash = Variables.get("formhash").toString();

            // A uid of 0 counts as not logged in and ends the call before any client is built.
            if (iUid == 0) {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后发帖回帖。");
                return returnPair;
            }

            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            // The reply also needs the shared cookie store. Without it the same not-logged-in
            // message is returned and httpClient stays null for the finally block.
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后发帖回帖。");
                return returnPair;
            }

            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            // The formhash is the value read from Variables just above, so each reply carries a
            // freshly fetched one.
            formParams.add(new BasicNameValuePair("formhash", strFhash));
            formParams.add(new BasicNameValuePair("allownoticeauthor", ""));
            // GlobalApp.tail is appended to every reply, so the message sent is strContent
            // followed by that tail.
            formParams.add(new BasicNameValuePair("message", strContent + GlobalApp.tail));
            formParams.add(new BasicNameValuePair("mobiletype", "0"));

            // The tid is appended with &, which joins a query string only if the configured reply
            // path already carries one; for tid 42 the URL ends in &tid=42.
            HttpPost httpost = new HttpPost(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]+
                    ForumConfig.Stage1ReplyActPath + "&tid=" + tid);
            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpost.setHeader("Accept", "text/html, application/xhtml+xml, */*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();

            if (iResponseCode == 200) {
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                // A 200 body is parsed as JSON and its Message object decides the outcome. A
                // messageval of post_reply_succeed means success; any other value returns the
                // server's messagestr as the failure text, and a missing Message throws into the
                // catch.
                Map<String, Object> returnMap = gson.fromJson(str, new TypeToken<Map<String, Object>>() {
                }.getType());
                LinkedTreeMap<String, Object> Message = (LinkedTreeMap<String, Object>) returnMap.get("Message");
                String messageval = Message.get("messageval").toString();
                String messagestr = Message.get("messagestr").toString();
                if (messageval.equals("post_reply_succeed")) {
                    returnPair = new Pair<Boolean, String>(true, "回复主题成功，重新刷新帖子可见。");
                } else {
                    returnPair = new Pair<Boolean, String>(false, messagestr);
                }
                return returnPair;
            } else {
                // Non-200 statuses are reported with their code; for example, 502 gives
                // 服务端返回错误代码：502.
                returnPair = new Pair<Boolean, String>(false, "服务端返回错误代码：" + String.valueOf(iResponseCode));
                return returnPair;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            returnPair = new Pair<Boolean, String>(false, "回复主题失败，网络错误。");
            return returnPair;
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    public Pair<Boolean, String> OnAddFav(int tid) {
        Pair<Boolean, String> returnPair;
        CloseableHttpClient httpClient = null;
        try {
            // The toplist fetch plays the same role as in replyPost: it provides the uid for the
            // login check and the formhash for the form.
            String strWebCode = getWebCode(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1ViewFormHashPath, true);

            Gson gson = new Gson();
            Map<String, Object> userInfoMap = gson.fromJson(strWebCode, new TypeToken<Map<String, Object>>() {
            }.getType());
            LinkedTreeMap<String, Object> Variables = (LinkedTreeMap<String, Object>) userInfoMap.get("Variables");
            int iUid = Integer.parseInt(Variables.get("member_uid").toString());
            String strFhash = Variables.get("formhash").toString();

            // Same uid rule as replyPost, but this path returns the favourite-specific
            // not-logged-in message.
            if (iUid == 0) {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后收藏。");
                return returnPair;
            }

            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后收藏。");
                return returnPair;
            }

            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            formParams.add(new BasicNameValuePair("favoritesubmit", "true"));
            formParams.add(new BasicNameValuePair("formhash", strFhash));
            // The thread page for the tid is sent both as the referer form field and as the
            // Referer header. For tid 42 both are the selected host path followed by
            // /thread-42-1-1.html.
            formParams.add(new BasicNameValuePair("referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]+"/thread-" + tid + "-1-1.html"));
            formParams.add(new BasicNameValuePair("handlekey", "k_favorite"));
            formParams.add(new BasicNameValuePair("description", ""));

            // The favourite target is named by &id= appended to the configured operation path; for
            // tid 42 the URL ends in &id=42.
            HttpPost httpost = new HttpPost(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1AddFavPostOp + "&id=" + tid);
            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]+ "/thread-" + tid + "-1-1.html");
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpost.setHeader("Accept", "text/html, application/xhtml+xml, */*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();

            if (iResponseCode == 200) {
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                // Success is judged by a plain search of the HTML body for the quoted success
                // text, including its quotes and trailing space. Any other 200 body is reported as
                // failure, with a message suggesting the thread may already be saved.
                Pattern pt =Pattern.compile("'信息收藏成功 '");
                Matcher mc = pt.matcher(str);
                boolean result = mc.find();
                if (result){
                    returnPair = new Pair<Boolean, String>(true, "帖子收藏成功。");
                } else {
                    returnPair = new Pair<Boolean, String>(false, "帖子收藏失败,可能已经收藏这个帖子。");
                }
                return returnPair;
            } else {
                returnPair = new Pair<Boolean, String>(false, "服务端返回错误代码：" + String.valueOf(iResponseCode));
                return returnPair;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            returnPair = new Pair<Boolean, String>(false, "帖子收藏失败，网络错误。");
            return returnPair;
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    /**
     * Editing fetches no formhash and checks no uid. The formhash and posttime come from
     * regInfoBean, which the caller must have filled, and a null regInfoBean throws into the
     * catch.
     */
    public Pair<Boolean, String> OnEdit(int fid, int tid, int pid, String strTitle, String strContent, int typeid, EditInfoBean regInfoBean) {
        Pair<Boolean, String> returnPair;
        CloseableHttpClient httpClient = null;
        try {
            DecryptHTML obj = new DecryptHTML();

            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            // The only login check here is the presence of the shared cookie store.
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后发帖回帖。");
                return returnPair;
            }

            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            // fid, tid and pid identify the post being edited and are sent as decimal strings.
            // subject, message and typeid carry the new contents.
            formParams.add(new BasicNameValuePair("fid", String.valueOf(fid)));
            formParams.add(new BasicNameValuePair("tid", String.valueOf(tid)));
            formParams.add(new BasicNameValuePair("pid", String.valueOf(pid)));
            formParams.add(new BasicNameValuePair("subject", strTitle));
            formParams.add(new BasicNameValuePair("formhash", regInfoBean.getFormhash()));
            formParams.add(new BasicNameValuePair("allownoticeauthor", "1"));
            formParams.add(new BasicNameValuePair("posttime", regInfoBean.getPosttime()));
            formParams.add(new BasicNameValuePair("delattachop", "0"));
            formParams.add(new BasicNameValuePair("wysiwyg", "1"));
            formParams.add(new BasicNameValuePair("page", "1"));
            formParams.add(new BasicNameValuePair("usesig", "1"));
            // RemoveTail is applied to the content before GlobalApp.tail is appended, the same
            // tail that OnPost and replyPost add.
            formParams.add(new BasicNameValuePair("message", obj.RemoveTail(strContent) + GlobalApp.tail));
            formParams.add(new BasicNameValuePair("mobiletype", "0"));
            // typeid is sent only when positive, so 0 or a negative value leaves the type field
            // out of the form.
            if (typeid > 0) {
                formParams.add(new BasicNameValuePair("typeid", Integer.toString(typeid)));
            }

            HttpPost httpost = new HttpPost(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1EditPostPath);
            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpost.setHeader("Accept", "text/html, application/xhtml+xml, */*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();

            if (iResponseCode == 200) {
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                // Success is detected by the body containing the literal edit-success text. Every
                // other 200 body yields the generic edit-failure message, because no server
                // message is extracted here.
                if (str.contains("帖子编辑成功")) {
                    returnPair = new Pair<Boolean, String>(true, "编辑帖子成功，重新刷新帖子可见。");
                } else {
                    returnPair = new Pair<Boolean, String>(false, "编辑帖子失败。");
                }
                return returnPair;
            } else {
                returnPair = new Pair<Boolean, String>(false, "服务端返回错误代码：" + String.valueOf(iResponseCode));
                return returnPair;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            returnPair = new Pair<Boolean, String>(false, "发帖失败，网络错误。");
            return returnPair;
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    public void SendError(String strTag, String strFunc, String strMsg, String strDevID) {
    }


    /**
     * Follows the replyPost sequence for a new thread. It checks login through the fetched uid and
     * the cookie store, takes formhash from the fetched JSON, and decides the result from the
     * response's Message object.
     */
    public Pair<Boolean, String> OnPost(int fid, String strContent, String strTitle, int isVote,int typeid) {
        Pair<Boolean, String> returnPair;
        CloseableHttpClient httpClient = null;
        try {
            // The same toplist fetch as in replyPost supplies the uid and formhash for the new
            // thread.
            String strWebCode = getWebCode(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1ViewFormHashPath,
                    true);
            Gson gson = new Gson();
            Map<String, Object> userInfoMap = gson.fromJson(strWebCode, new TypeToken<Map<String, Object>>() {
            }.getType());
            LinkedTreeMap<String, Object> Variables = (LinkedTreeMap<String, Object>) userInfoMap.get("Variables");
            int iUid = Integer.parseInt(Variables.get("member_uid").toString());
            String strFhash = Variables.get("formhash").toString();

            if (iUid == 0) {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后发帖回帖。");
                return returnPair;
            }

            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                returnPair = new Pair<Boolean, String>(false, "您尚未登录，请登陆后发帖回帖。");
                return returnPair;
            }

            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
            formParams.add(new BasicNameValuePair("subject", strTitle));
            formParams.add(new BasicNameValuePair("formhash", strFhash));
            formParams.add(new BasicNameValuePair("allownoticeauthor", "1"));
            formParams.add(new BasicNameValuePair("message", strContent + GlobalApp.tail));
            formParams.add(new BasicNameValuePair("mobiletype", "0"));
            // As in OnEdit, typeid is included only when positive.
            if(typeid > 0) {
                formParams.add(new BasicNameValuePair("typeid", Integer.toString(typeid)));
            }
            // fid is appended with &, so it becomes a query parameter only when the configured
            // post path already has a query; for fid 5 the URL ends in &fid=5.
            HttpPost httpost = new HttpPost(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]
                    + ForumConfig.Stage1PostActPath + "&fid=" + fid);

            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpost.setHeader("Accept", "text/html, application/xhtml+xml, */*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();

            if (iResponseCode == 200) {
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                Map<String, Object> returnMap = gson.fromJson(str, new TypeToken<Map<String, Object>>() {
                }.getType());
                // The response is decoded as in replyPost, so a body without a Message object
                // throws and is reported as a posting network failure.
                LinkedTreeMap<String, Object> Message = (LinkedTreeMap<String, Object>) returnMap.get("Message");
                String messageval = Message.get("messageval").toString();
                String messagestr = Message.get("messagestr").toString();
                // Same rule as replyPost, except the success key for a new thread is
                // post_newthread_succeed.
                if (messageval.equals("post_newthread_succeed")) {
                    returnPair = new Pair<Boolean, String>(true, "发布主题成功，重新刷新板块可见。");
                } else {
                    returnPair = new Pair<Boolean, String>(false, messagestr);
                }
                return returnPair;
            } else {
                returnPair = new Pair<Boolean, String>(false, "服务端返回错误代码：" + String.valueOf(iResponseCode));
                return returnPair;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            returnPair = new Pair<Boolean, String>(false, "发帖失败，网络错误。");
            return returnPair;
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    /**
     * Rates one post with a single score and reason and returns the raw response body. A missing
     * cookie store, a non-200 status or any exception gives an empty string.
     */
    public String ratePost(Integer tid, String pid, Integer score, String reason, String formhash) {
        CloseableHttpClient httpClient = null;
        try {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager).setRetryStrategy(RETRY_STRATEGY)
                        .build();
            } else {
                return "";
            }

            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();

            formParams.add(new BasicNameValuePair("formhash", formhash));
            // tid and score are boxed Integers; a null for either throws on toString and ends in
            // the catch with an empty result.
            formParams.add(new BasicNameValuePair("tid", tid.toString()));
            formParams.add(new BasicNameValuePair("pid", pid));
            // The referer field points at the thread view page; for tid 7 it is the host path
            // followed by /forum.php?mod=viewthread&tid=7.
            formParams.add(new BasicNameValuePair("referer",
                    ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + "/forum.php?mod=viewthread&tid=" + tid));
            formParams.add(new BasicNameValuePair("handlekey", "rate"));
            // Only one score field, score1, is sent, so each call carries one score.
            formParams.add(new BasicNameValuePair("score1", score.toString()));
            formParams.add(new BasicNameValuePair("reason", reason));
            HttpPost httpost = new HttpPost(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]
                    + ForumConfig.Stage1RatePostPath);

            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpost.setHeader("Accept", "*/*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();

            if (iResponseCode == 200) {
                // 用响应实体的内容作为返回值
                String str = EntityUtils.toString(response.getEntity(), CHARSET);
                return str;
            } else {
                return "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    /**
     * Submits poll choices and returns "success" on a 200 status, or an empty string otherwise.
     * The body is never read, so success means only that the status was 200.
     */
    public String votePost(Integer fid, Integer tid, String formhash, List<Integer> items) {
        CloseableHttpClient httpClient = null;
        try {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            if (cks != null) {
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                return "";
            }

            List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();

            formParams.add(new BasicNameValuePair("formhash", formhash));
            // Each choice becomes a repeated pollanswers[] field: items [2, 5] encode as
            // pollanswers%5B%5D=2&pollanswers%5B%5D=5. An empty list sends only the formhash,
            // while a null list or a null element throws and returns an empty string.
            for (int item: items) {
                formParams.add(new BasicNameValuePair("pollanswers[]", String.valueOf(item)));
            }
            // fid and tid are appended with &; for fid 5 and tid 42 the URL ends in &fid=5&tid=42.
            HttpPost httpost = new HttpPost(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex]
                    + ForumConfig.Stage1VotePostPath + "&fid="
                    + fid + "&tid=" + tid);

            httpost.setHeader("User-Agent", strAgent);
            httpost.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            httpost.setHeader("Accept", "*/*");
            httpost.setEntity(new UrlEncodedFormEntity(formParams, Charset.forName(CHARSET)));

            CloseableHttpResponse response = httpClient.execute(httpost);
            int iResponseCode = response.getCode();

            return iResponseCode == 200 ? "success" : "";

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }

    /**
     * Sends a GET without following redirects and returns the first Location header of the
     * response, which is how the target of a redirecting URL is read.
     */
    public String getHeaderUrl(String url) {
        CloseableHttpClient httpClient = null;
        try {
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
            connectionManager.setMaxTotal(100);
            if (cks != null) {
                // 不跟随重定向，以便读取Location头
                httpClient = HttpClients.custom().setDefaultCookieStore(cks)
                        .setConnectionManager(connectionManager)
                        .setRedirectStrategy(new RedirectStrategy() {
                            // isRedirected always returns false, so getLocationURI is never
                            // consulted and the client never follows a redirect. This matches
                            // disableRedirectHandling in the no-cookie branch.
                            @Override
                            public URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException {
                                return null;
                            }
                            @Override
                            public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException {
                                return false;
                            }
                        })
                        .setRetryStrategy(RETRY_STRATEGY).build();
            } else {
                // Without cookies, the builder's disableRedirectHandling gives the same
                // non-following behaviour.
                httpClient = HttpClients.custom().setConnectionManager(connectionManager)
                        .disableRedirectHandling().setRetryStrategy(RETRY_STRATEGY).build();
            }

            HttpGet httpget = new HttpGet(url);
            httpget.setHeader("Referer", ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1HomePath);
            httpget.setHeader("User-Agent", strAgent);
            httpget.setHeader("Accept-Encoding", "gzip");
            CloseableHttpResponse response = httpClient.execute(httpget);
            // A response with no Location header, such as a plain 200, makes getFirstHeader return
            // null. The getValue call then throws, and the method logs and returns an empty
            // string.
            return response.getFirstHeader("Location").getValue();
        } catch (Exception ex) {
            Log.e("网络错误", "getHeaderUrl error");
            ex.printStackTrace();
            return "";
        } finally {
            Closer.closeQuietly(httpClient);
        }
    }
}
