/*
 * Loads stored settings into public static fields when the process starts, and the rest of the app
 * reads them from there: the current user and cookies, font sizes, favorite forums, color style,
 * image, tail and notification options, and the host index. The setters write one value to
 * SharedPreferences with commit, then update the matching static field, so memory and storage
 * agree. Reading history is a map kept in insertion order and saved as JSON. A main-thread job
 * started by HistoryTopicRun saves it and stops itself once no new trigger has come for 30
 * seconds.
 */
package com.alvivel.comm;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvivel.bean.Edit_ReplyBean;
import com.alvivel.bean.Edit_TopicBean;
import com.alvivel.bean.HistoryTopicBean;
import com.alvivel.stage1.R;
import com.alvivel.update.UpdateInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.hc.client5.http.cookie.BasicCookieStore;

public class GlobalApp extends Application {

    public static final boolean DEBUG_LOG = false;

    public static User Users;
    public static String CurrentUser;

    public static int CurrentUid;
    /**
     * Copied from the current profile by initCurrentUser and loaded into HttpHelper.cks. It is
     * null when no user is stored.
     */
    public static SerializableCookie[] currentCookie;

    /**
     * Read from the "Style" key. Values 1 and 2 select the other palettes; 0 and any other value
     * fall to the default branch of initStyle.
     */
    public static int s1_style;
    public static int DivHeightPix;
    /**
     * These hold R.color resource ids, not resolved color values, so callers still have to resolve
     * them.
     */
    public static int color_DivColor, color_listbg, color_itembg, color_itembg2, color_edit_bg, color_listtext, color_defaultbg;

    /**
     * Unlike the color_ fields, these hold the strings already read from resources.
     */
    public static String strcolor_itembg, strcolor_listbg, strcolor_font, strcolor_quote, strcolor_link;

    // 字号设置
    public static int topicFontSize;
    /**
     * Defaults set in initFontConfig are 15 for topics and posts and 14 for the from field.
     */
    public static int postFontSize;
    public static int fromFontSize;

    /**
     * Read from the "hostname" key of "user_info", default 0.
     */
    public static int HostnameIndex;
    public static int ActivityOri;

    public static String Sid = "";
    public static String IgnoreVersion = "";
    public static String ServerVersion = "";

    public static int SysDPI = 120;

    /**
     * Favorite forum ids kept as strings. Each comparison parses them with Integer.parseInt, so a
     * non-numeric entry throws NumberFormatException.
     */
    public static List<String> ForumList = new ArrayList<String>();

    public static UpdateInfo updateInfo = new UpdateInfo();

    public static boolean isUpdate = false;

    public static List<String> styleList = new ArrayList<String>();

    public static Boolean isOnStop = true;

    // 全局服务器状态变量
    public static boolean ServerStatus = false;
    public static boolean ifSendError = false;

    /**
     * getLoadingString returns one of these at random.
     */
    public static String[] LoadingStrings = {"加载中，请稍候...", "狂喜乱舞", "头顶青天", "拖延症", "爱得深沉"};

    private static Random rd = new Random();

    private static Context context;

    public static boolean isTail;

    //发布的tail
    public static String tail;

    /*----------------个人设置涉及到的参数放到这里-----------------*/
    public static boolean image_wifi;

    public static boolean image_3g;

    public static boolean image_browser;

    public static boolean isNotification;

    public static boolean isReply_newmessage;

    public static boolean isRemoteAvatar;

    public static String currentVersion;
    public static String ListBreak = "@STAGE1@";

    public static String CurrentUploadHash = "";

    public static HistoryTopicBean CurrentHistoryTopic;

    /**
     * Bound to the main looper, so the history job and its map updates run on the UI thread one
     * after another.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable HistoryJob;
    /**
     * Time of the most recent HistoryTopicRun. The job stops once 30 seconds have passed since
     * this.
     */
    private static long lastTriggerTime = 0;
    private static boolean isRunningHistoryJob = false;

    /**
     * LinkedHashMap keeps insertion order, so the first entry is the oldest. LoadHistoryTopic
     * replaces this instance at startup.
     */
    public static Map<Integer, HistoryTopicBean> HistoryTopicMap = new LinkedHashMap<>();

    public static Edit_TopicBean edit_TopicBean;
    public static Edit_ReplyBean edit_ReplyBean;

    @Override
    public void onCreate() {
        // The list is static and could outlive one onCreate, so it is filled only when empty to
        // avoid duplicate names.
        if (styleList.size() == 0) {
            styleList.add("STAGE1 默认风格");
            styleList.add("STAGE1 午后红茶");
            styleList.add("STAGE1 夜间模式");
        }

        // initUserList must come first because initCurrentUser reads GlobalApp.Users.
        initUserList();
        initCurrentUser();
        initFontConfig();
        initForum();
        initStyle();
        initImageAndTail();
        initHostName();

        // 加载历史话题记录
        LoadHistoryTopic();

        // The instance setters below read this static context, so they only work after onCreate
        // has reached this point. The init methods use this instance's own getSharedPreferences
        // instead.
        GlobalApp.context = getApplicationContext();
        try {
            currentVersion = GlobalApp.getVersionName(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after currentVersion is set because the tail embeds the version.
        GlobalApp.getTail();
        super.onCreate();
    }

    public static Context getContext() {
        return context;
    }

    //获取当前版本号
    public static String getVersionName(Context context) {
        // Returns "" when the package name has no version or the lookup throws; the exception is
        // swallowed.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getLoadingString() {
        // nextInt(length) gives an index from 0 to length - 1, so every entry can be picked.
        return LoadingStrings[rd.nextInt(LoadingStrings.length)];
    }

    public static void getTail() {
        // Builds the signature added to posts: two blank lines, then a url tag whose query is the
        // version. With isTail on, the link text is the maker, model and Android release;
        // otherwise it is a fixed app name. Call it again after isTail or currentVersion changes.
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n\r\n");
        sb.append("----发送自 [url=http://app.example/?");
        sb.append(currentVersion);
        sb.append("]");
        if (isTail) {
            sb.append(Build.MANUFACTURER);
            sb.append(" ");
            sb.append(Build.MODEL);
            sb.append(",Android ");
            sb.append(Build.VERSION.RELEASE);
        } else {
            sb.append("STAGE1 App for Android.");
        }
        sb.append("[/url]");
        tail = sb.toString();

    }


    private void initHostName() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        HostnameIndex = preferences.getInt("hostname", 0);
    }

    private void initOri() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Default orientation value is 1 when "activityori" is absent.
        ActivityOri = preferences.getInt("activityori", 1);
    }

    private void initImageAndTail() {

        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults apply only when a key was never saved: images load on Wi-Fi and not on mobile
        // data, the tail and notifications are on, and remote avatars are off.
        image_wifi = preferences.getBoolean("image_wifi", true);
        image_3g = preferences.getBoolean("image_3g", false);
        image_browser = preferences.getBoolean("image_browser", true);
        isTail = preferences.getBoolean("isTail", true);
        isNotification = preferences.getBoolean("isNotification", true);
        isReply_newmessage = preferences.getBoolean("isReply_newmessage", true);
        isRemoteAvatar = preferences.getBoolean("isRemoteAvatar", false);

        Sid = preferences.getString("sid", "");
        IgnoreVersion = preferences.getString("ignoreVersion", "");

    }

    public void initStyle() {
        SharedPreferences preferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        s1_style = preferences.getInt("Style", 0);
        switch (s1_style) {
            // Placed first, but it still catches 0 and every value other than 1 and 2. Only style
            // 2 sets a nonzero divider height of 2.
            default:
                //默认风格
                DivHeightPix = 0;
                color_DivColor = R.color.default_itemdiv_color;
                color_listbg = R.color.default_listbg_color;
                color_itembg = R.color.default_itembg_color;
                color_itembg2 = R.color.default_itembg2_color;

                strcolor_listbg = this.getResources().getString(R.string.def_listbg_color);
                strcolor_itembg = this.getResources().getString(R.string.def_itembg_color);

                color_listtext = R.color.default_txtcolor;
                color_defaultbg = R.color.default_bgcolor;

                strcolor_font = this.getResources().getString(R.string.def_font_color);
                strcolor_quote = this.getResources().getString(R.string.def_quote_color);
                strcolor_link = this.getResources().getString(R.string.def_link_color);
                break;
            case 1:
                DivHeightPix = 0;
                color_DivColor = R.color.s1_itemdiv_color;
                color_itembg = R.color.s1_itembg_color;
                color_itembg2 = R.color.s1_itembg2_color;

                color_defaultbg = R.color.s1_default_bgcolor;

                color_listbg = R.color.s1_listbg_color;
                color_listtext = R.color.s1_listtext_color;

                strcolor_listbg = this.getResources().getString(R.string.s1_listbg_color);
                strcolor_itembg = this.getResources().getString(R.string.s1_itembg_color);

                strcolor_font = this.getResources().getString(R.string.s1_font_color);
                strcolor_quote = this.getResources().getString(R.string.s1_quote_color);
                strcolor_link = this.getResources().getString(R.string.s1_link_color);

                break;
            case 2:
                DivHeightPix = 2;

                color_DivColor = R.color.s2_itemdiv_color;
                color_itembg = R.color.s2_itembg_color;
                color_itembg2 = R.color.s2_itembg2_color;
                color_defaultbg = R.color.s2_default_bgcolor;

                color_listbg = R.color.s2_listbg_color;
                color_listtext = R.color.s2_listtext_color;

                strcolor_listbg = this.getResources().getString(R.string.s2_listbg_color);
                strcolor_itembg = this.getResources().getString(R.string.s2_itembg_color);
                strcolor_font = this.getResources().getString(R.string.s2_font_color);
                strcolor_quote = this.getResources().getString(R.string.s2_quote_color);
                strcolor_link = this.getResources().getString(R.string.s2_link_color);

                break;
        }
        // The edit background is the same resource for all three styles.
        color_edit_bg = R.color.default_edit_bgcolor;
    }


    public void setTopicFontSize(int fontSize) {
        // Like the other setters, this writes with commit, which blocks until the value is on
        // disk, then updates the static copy.
        SharedPreferences preferences = context.getSharedPreferences("font_Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("topicFont", fontSize).commit();

        GlobalApp.topicFontSize = fontSize;
    }

    public void setPostFontSize(int fontSize) {
        SharedPreferences preferences = context.getSharedPreferences("font_Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("postFont", fontSize).commit();

        GlobalApp.postFontSize = fontSize;
    }

    public void setFromFontSize(int fontSize) {
        SharedPreferences preferences = context.getSharedPreferences("font_Config", Context.MODE_PRIVATE);
        preferences.edit().putInt("fromFont", fontSize).commit();

        GlobalApp.fromFontSize = fontSize;
    }

    public void setSid(String sid) {
        SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        preferences.edit().putString("sid", sid).commit();
        GlobalApp.Sid = sid;
    }

    public void setIgnoreVersion(String version) {
        SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        preferences.edit().putString("ignoreVersion", version).commit();
        GlobalApp.IgnoreVersion = version;
    }

    public boolean setCurrentUser(String username) {
        // The name goes to the "userinfo" file, not "user_info". initCurrentUser then reloads the
        // cookies, and an empty name turns the app into a guest. It always returns true.
        GlobalApp.CurrentUser = username;
        SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        preferences.edit().putString("CurrentUser", username).commit();
        initCurrentUser();
        return true;
    }

    private void initFontConfig() {
        SharedPreferences preferences = getSharedPreferences("font_Config", Context.MODE_PRIVATE);
        topicFontSize = preferences.getInt("topicFont", 15);
        postFontSize = preferences.getInt("postFont", 15);
        fromFontSize = preferences.getInt("fromFont", 14);
    }

    private void initUserList() {
        // Uses the base context because the static context is not yet set at this point in
        // onCreate.
        Users = new User(getBaseContext());
    }

    /**
     * An empty stored name makes the app a guest: CurrentUser, currentCookie and HttpHelper.cks
     * become null.
     * Otherwise the cookie store is replaced with a new one holding only this profile's cookies.
     */
    public void initCurrentUser() {
        SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String currentUser = preferences.getString("CurrentUser", "");
        if (!currentUser.equals("")) {
            GlobalApp.CurrentUser = currentUser;
            // getProfile returns a blank profile with userid 0 when the name is not in the stored
            // list.
            GlobalApp.currentCookie = GlobalApp.Users.getProfile(currentUser).getLoginCookie();
            // A new store is built so cookies from the previous user do not remain in it.
            HttpHelper.cks = new BasicCookieStore();
            for (int i = 0; i < GlobalApp.currentCookie.length; i++) {
                HttpHelper.cks.addCookie(GlobalApp.currentCookie[i].getCookie());
            }
        } else {
            GlobalApp.CurrentUser = null;
            GlobalApp.currentCookie = null;
            HttpHelper.cks = null;
        }
    }

    /**
     * Toggles a favorite. If fid is already listed, it is removed and false is returned. Otherwise
     * it is appended and true is returned. Example: list ["2","5"] with fid 7 stores "2,5,7"; with
     * fid 5 it calls RemoveForum.
     */
    public boolean FavoriteForum(int fid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < GlobalApp.ForumList.size(); i++) {
            if (fid == Integer.parseInt(GlobalApp.ForumList.get(i))) {
                RemoveForum(fid);
                return false;
            } else {
                sb.append(GlobalApp.ForumList.get(i));
                sb.append(",");
            }
        }
        // fid goes last, so the stored string needs no trailing comma trimmed.
        sb.append(fid);
        SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        preferences.edit().putString("Favorite_Forum", sb.toString()).commit();
        // initForum appends the stored ids to the list it already holds, and its duplicate pass
        // brings it back to one copy of each.
        initForum();
        return true;
    }

    public boolean RemoveForum(int fid) {
        for (int i = 0; i < GlobalApp.ForumList.size(); i++) {
            if (fid == Integer.parseInt(GlobalApp.ForumList.get(i))) {
                GlobalApp.ForumList.remove(i);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < GlobalApp.ForumList.size(); i++) {
            sb.append(GlobalApp.ForumList.get(i));
            sb.append(",");
        }
        // Drops the trailing comma. An empty list stores "", which initForum reads as no
        // favorites.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        SharedPreferences preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        preferences.edit().putString("Favorite_Forum", sb.toString()).commit();
        initForum();
        return true;
    }

    private void initForum() {
        SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        String forums = preferences.getString("Favorite_Forum", "");
        if (!forums.equals("")) {
            // Appends without clearing ForumList, so ids already in memory are duplicated until
            // the loop below removes them.
            for (String fid : forums.split(",")) {
                GlobalApp.ForumList.add(fid);
            }
        }
        // 去除重复的版块
        for (int i = 0; i < GlobalApp.ForumList.size(); i++) {
            for (int j = i + 1; j < GlobalApp.ForumList.size(); j++) {
                if (Integer.parseInt(GlobalApp.ForumList.get(i)) == Integer.parseInt(GlobalApp.ForumList.get(j))) {
                    GlobalApp.ForumList.remove(j);
                    // Steps j back because remove shifts the next element into slot j. Example:
                    // ["2","5","2"] becomes ["2","5"].
                    j--;
                }
            }
        }
    }

    private void LoadHistoryTopic() {
        SharedPreferences preferences = getSharedPreferences("topic", Context.MODE_PRIVATE);
        String historyJson = preferences.getString("historyTopic", "");
        Gson gson = new Gson();
        try {
            // An empty string makes Gson return null, which the check below turns into an empty
            // map.
            HistoryTopicMap = gson.fromJson(historyJson, new TypeToken<Map<Integer, HistoryTopicBean>>() {}.getType());
            if (HistoryTopicMap == null) {
                HistoryTopicMap = new LinkedHashMap<>();
            }
        } catch (Exception e) {
            HistoryTopicMap = new LinkedHashMap<>();
            Log.e("ContentValues", "LoadHistoryTopic: ", e);
        }

    }

    public void HistoryTopicRun() {
        // Each call moves the 30-second deadline forward. A new job starts only when none is
        // running, so there is never more than one.
        lastTriggerTime = System.currentTimeMillis();
        if (!isRunningHistoryJob) {
            HistoryJobRun();
        }
    }

    private void HistoryJobRun() {
        isRunningHistoryJob = true;
        lastTriggerTime = System.currentTimeMillis();

        // The job re-posts itself every 5 seconds and saves history each time. Example: triggered
        // once at t=0, it saves at 0, 5, …, 25 s, and at 30 s the difference is no longer under
        // 30000 ms, so it stops and clears the running flag.
        HistoryJob = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTriggerTime < 30 * 1000) {
                    handler.postDelayed(this, 5 * 1000);
                    HistoryTopicUpdate();
                } else {
                    // 超过30秒未更新，停止执行
                    isRunningHistoryJob = false;

                }
            }
        };

        // 启动定时任务
        handler.post(HistoryJob);
    }

    /**
     * Merges CurrentHistoryTopic into the map and saves the whole map, but only when something
     * changed. A null CurrentHistoryTopic throws, and the catch below only logs it.
     */
    public void HistoryTopicUpdate() {
        try {
            HistoryTopicBean lastHistoryTopicBean = HistoryTopicMap.get(CurrentHistoryTopic.getTid());
            if (lastHistoryTopicBean == null) {
                // 新的tid，添加到map中
                HistoryTopicMap.put(CurrentHistoryTopic.getTid(), CurrentHistoryTopic);

                // 如果map中的记录超过100条，删除最旧的记录
                if (HistoryTopicMap.size() > ForumConfig.MaxHistoryTopicCount) {
                    // The first entry is the oldest, so the map stays at 100 entries.
                    Iterator<Map.Entry<Integer, HistoryTopicBean>> iterator = HistoryTopicMap.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<Integer, HistoryTopicBean> eldest = iterator.next();
                        HistoryTopicMap.remove(eldest.getKey());
                    }
                }
            } else {
                // 存在tid，检查page和pid是否更改
                if (lastHistoryTopicBean.getPage() != CurrentHistoryTopic.getPage()
                        || lastHistoryTopicBean.getPid() != CurrentHistoryTopic.getPid()) {
                    // page和pid有更改，更新map中的数据
                    HistoryTopicMap.remove(CurrentHistoryTopic.getTid());
                    // Put on an existing key keeps the old position in a LinkedHashMap, so the
                    // entry is removed first; putting it back moves it to the end as the newest.
                    HistoryTopicMap.put(CurrentHistoryTopic.getTid(), CurrentHistoryTopic);
                } else {
                    // Same page and pid means nothing changed, so the write is skipped.
                    return;
                }
            }
            // 将更新后的历史话题记录保存到SharedPreferences中
            Gson gson = new Gson();
            // The whole map is serialized and overwrites the previous JSON each time.
            String historyJson = gson.toJson(HistoryTopicMap);

            SharedPreferences preferences = context.getSharedPreferences("topic", Context.MODE_PRIVATE);
            preferences.edit().putString("historyTopic", historyJson).commit();
        } catch (Exception e) {
            Log.e("ContentValues", "HistoryTopicUpdate: ", e);
        }
    }

}
