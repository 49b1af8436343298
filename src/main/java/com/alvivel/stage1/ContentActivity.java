/*
 * Shows one forum topic as a swipeable set of pages, each a WebView filled by ContentAsync in
 * steps through ContentBLL. The first step loads the page HTML, and later steps push escaped
 * chunks into it as loadCt scripts. The page count comes either from the "count" extra at start or
 * from the first load's PageCount, and a five-number strip and a jump dialog follow the shown
 * index. A quick-reply box with emotion tabs, a floating menu and a JavaScript bridge let the
 * reader reply, rate, vote, add favorites and open pictures or linked topics, with network calls
 * run off the main thread and results shown on it. The reading position is saved as a
 * HistoryTopicBean through GlobalApp, and onCreate reads it back when no page or tag is given.
 * GlobalApp.isOnStop decides whether onStop posts a notification.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvivel.bean.AppPollInfoBean;
import com.alvivel.bean.AppPollOptionBean;
import com.alvivel.bean.Edit_ReplyBean;
import com.alvivel.bean.HistoryTopicBean;
import com.alvivel.bean.ReplyBean;
import com.alvivel.comm.Common;
import com.alvivel.comm.ForumConfig;
import com.alvivel.comm.GestureListenerEntity;
import com.alvivel.comm.GlobalApp;
import com.alvivel.comm.HttpHelper;
import com.alvivel.comm.NotificationUtil;
import com.alvivel.comm.SettingUtil;
import com.alvivel.data.ContentBLL;
import com.alvivel.data.RatingDao;
import com.alvivel.data.ReplyDAO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends TabActivity so getTabHost() supplies the emotion tab host inside the reply box; the
 * inner classes below read and write this activity's fields directly.
 */
public class ContentActivity extends TabActivity {
    private final String TAG = this.getClass().getName();
    /**
     * Topic title from the "name" extra, or from the first load's "Title" when pages were not
     * sized at start; it is also saved into history beans and passed to reply screens.
     */
    private String Title;
    /**
     * Read from the "pid" extra and passed on as "tid" to reply, rating and favorite calls; every
     * ContentAsync job for this screen uses it.
     */
    private int PID;
    /**
     * From the "fid" extra; onCreate makes all page views up front only when it is below 1000, and
     * the first load overwrites it when pages were not sized at start.
     */
    private int FID;
    private InputMethodManager mInputMethodManager;
    private TabHost mTabHost;
    private RelativeLayout replyview;
    private ViewPager viewPager;
    private LinearLayout lineview;
    private LinearLayout LLfloat_menu;
    private ImageButton imageButton_openMenu;
    private EditText editText_reply;
    private GestureDetector gestureDetector;
    /**
     * Which block of five page numbers the strip shows: page index 12 gives group 2, so numbers 11
     * to 15.
     */
    private int currgroup;
    /**
     * Compared with pageViews.size() in SetPageIndex to decide whether the strip labels are
     * rebuilt.
     */
    private int currMaxPageCount;

    /**
     * Labels for the jump dialog, one per page, indexed like pageViews.
     */
    private String[] jumppage;
    /**
     * Zero-based index of the page on screen, kept in step by onPageSelected, the strip and the
     * jumps; it is saved in history and compared with a load's page index before scrolling to
     * GotoTag.
     */
    public int currindex = 0;
    private NotificationUtil notificationUtil;
    /**
     * The last ContentAsync started by the adapter.
     */
    private ContentAsync job;
    /**
     * Lets only one ContentAsync load at a time: it is set under the activity lock in
     * doInBackground and cleared at the end of onPostExecute, so a task started while another is
     * in flight waits on its background thread.
     */
    private volatile boolean isbusy = false;
    private ViewGroup main;
    /**
     * True once pageViews holds one view per page; onCreate sets it when the reply count is known,
     * otherwise the first load that reports PageCount does.
     */
    private boolean isInitPage = false;

    /**
     * Where to land: isGotoLast opens the last page, GotoPage is a zero-based page, and GotoTag is
     * a reply id whose 'tag_' element is scrolled into view once that page has loaded.
     */
    private boolean isGotoLast = false;
    private int GotoPage = 0;
    private String GotoTag = "";

    /**
     * Input for one ContentAsync step: intStep 0 starts a new ContentBLL for page intPos, while a
     * later step carries the same contentbll and its step count forward; blRefresh is copied
     * through unchanged.
     */
    private class beanJob {
        int intPID;
        ContentBLL contentbll;
        int intPos;
        boolean blRefresh;
        int intStep;
    }

    private GestureListenerEntity gestureListenerEntity;
    /**
     * One inflated activity_contentview per page; the adapter serves these views, and entries are
     * only ever added to the list, never removed.
     */
    public List<View> pageViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup shows a toast and calls finish().
        try {
            // 显示等待框
            showDialog(0);
            super.onCreate(savedInstanceState);
            PID = getIntent().getIntExtra("pid", 0);
            FID = getIntent().getIntExtra("fid", 0);
            // 服务器端回复数
            int count = getIntent().getIntExtra("count", 0);
            // The extra holds replies only, so one is added for the opening post; a "count" of -1,
            // as ViewTopic sends, becomes 0, and pages are then sized after the first load.
            count += 1;

            // The "page" extra is one-based and is turned zero-based below, so 3 becomes 2 while 0
            // stays 0.
            GotoPage = getIntent().getIntExtra("page", 0);
            GotoTag = getIntent().getStringExtra("gototag");
            // 计算的页码从0开始
            if (GotoPage > 0) {
                GotoPage -= 1;
            }
            // 如果既没有新回复条目的 Tag，也没有页码参数，尝试从历史加载断点
            if ((GotoTag == null || GotoTag.equals("")) && GotoPage == 0) {
                // History is read only when neither a tag nor a page came in; its saved page is
                // already zero-based because it stores currindex, and its saved pid becomes the
                // tag.
                HistoryTopicBean historyBean = GlobalApp.HistoryTopicMap.get(PID);
                if (historyBean != null) {
                    Log.d(TAG, "从历史记录中获取 Page=" + historyBean.getPage() + " Tag=" + historyBean.getPid());
                    GotoPage = historyBean.getPage();
                    GotoTag = historyBean.getPid().toString();
                }
            }

            Log.d(TAG, "PID=" + PID + " FID=" + FID + " count=" + count + " GotoPage=" + GotoPage + " GotoTag=" + GotoTag);
            isGotoLast = getIntent().getBooleanExtra("isgotolast", false);
            // 设置视图
            LayoutInflater inflater = getLayoutInflater();
            main = (ViewGroup) inflater.inflate(R.layout.activity_content, null);
            viewPager = main.findViewById(R.id.content_guidePages);

            pageViews = new ArrayList<View>();

            // 计算页数，每页40条
            if (count > 0 && FID < 1000) {
                // The count is known up front, so every page view and jump label is made now; with
                // pageSize 40, a count of 80 gives 2 pages and 81 gives 3.
                isInitPage = true;
                int pageCount;
                if (count % ForumConfig.pageSize == 0)
                    pageCount = count / ForumConfig.pageSize;
                else
                    pageCount = (count / ForumConfig.pageSize) + 1;

                // 添加所有页的View
                jumppage = new String[pageCount];
                for (int i = 0; i < pageCount; i++) {
                    pageViews.add(inflater.inflate(R.layout.activity_contentview, null));
                    jumppage[i] = "第" + (i + 1) + "页";
                }
            } else {
                // Topic size unknown: a single page view is made here, and onPostExecute adds the
                // rest once the first load returns PageCount.
                jumppage = new String[1];
                pageViews.add(inflater.inflate(R.layout.activity_contentview, null));
                jumppage[0] = "第" + 1 + "页";
            }

            setContentView(main);
            lineview = findViewById(R.id.content_Layout_linear_pspc);
            // 设置标题

            try {
                Title = getIntent().getStringExtra("name");
                setTitle(Title);
            } catch (Exception e) {
                setTitle("STAGE1");
            }

            PagerAdapter mPagerAdapter = new MyPageAdapter();

            // The pager asks the adapter for pages, and each instantiateItem call starts its own
            // ContentAsync.
            viewPager.setAdapter(mPagerAdapter);

            // 设置为最后一页
            if (isGotoLast) {
                // With isGotoLast set, this lands on the last view that exists now; onPostExecute
                // repeats the jump once an unsized topic has all its pages.
                currindex = pageViews.size() - 1;
                viewPager.setCurrentItem(pageViews.size() - 1);
                SetPageIndex(pageViews.size() - 1);
            }
            // 跳转到指定页
            else if (isInitPage) {
                // Applied here only when pages were sized in onCreate; otherwise onPostExecute
                // applies GotoPage after the first load.
                currindex = GotoPage;
                SetPageIndex(GotoPage);
                viewPager.setCurrentItem(GotoPage);
            }

            // 页面滑动监听器
            viewPager.setOnPageChangeListener(new pageChangeListener());
            mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // 初始化回复框
            ReplySetup();
            // 初始化表情框
            TabHostSetup();
            // Registered here and unregistered in onDestroy; it feeds emotion codes into the reply
            // box.
            registerBroadcastReceiver();

            // 设置浮动菜单
            LLfloat_menu = findViewById(R.id.float_menucontent_Linearlayout);
            LLfloat_menu.setVisibility(View.GONE);
            imageButton_openMenu = findViewById(R.id.float_menu_iBtn);
            // 刷新按钮事件
            ImageButton float_refresh_iBtn = findViewById(R.id.float_refresh_iBtn);
            // 回复按钮事件
            ImageButton float_reply_iBtn = findViewById(R.id.float_reply_iBtn);
            // 跳转按钮事件
            ImageButton float_jumpto_iBtn = findViewById(R.id.float_jumpto_iBtn);
            // 用户按钮
            ImageButton float_addusers_iBtn = findViewById(R.id.float_addusers_iBtn);
            // 设置按钮
            ImageButton float_settings_iBtn = findViewById(R.id.float_settings_iBtn);
            // 收藏按钮
            ImageButton float_favorite_iBtn = findViewById(R.id.float_favorite_iBtn);

            // The jump button gets its listener only in ContentAsync.onPostExecute, after a load
            // has filled jumppage.
            imageButton_openMenu.setOnClickListener(OpenFloatMenuClickListener);
            float_refresh_iBtn.setOnClickListener(FloatMenu_refreshClickListener);
            float_reply_iBtn.setOnClickListener(FloatMenu_replyClickListener);
            float_addusers_iBtn.setOnClickListener(floatMenu_adduserClickListener);
            float_settings_iBtn.setOnClickListener(floatMenu_settingClickListener);
            float_favorite_iBtn.setOnClickListener(floatMenu_favClickListener);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.getApplicationContext(), "未能读取数据", Toast.LENGTH_SHORT).show();
            finish();
        }

        try {
            // 清除通知
            notificationUtil = new NotificationUtil(this, this.getClass());
            // Kept in its own try, so a notification failure is only logged and does not close the
            // screen.
            notificationUtil.clearNotification();
        } catch (Exception e) {
            Log.e(TAG, "清除通知栏异常");
            e.printStackTrace();
        }

        // Gestures on the pager and on every page's WebView go to this detector;
        // GestureListenerEntity decides what they do.
        this.gestureListenerEntity = new GestureListenerEntity(this, this);
        this.gestureDetector = new GestureDetector(this, this.gestureListenerEntity);

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the touch is consumed; returning false
                // leaves the swipe to the pager.
                return gestureDetector.onTouchEvent(event);
            }
        });

        // 用户登录
        login();
    }

    // 浮动菜单按钮
    View.OnClickListener OpenFloatMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatMenu();
        }
    };

    // 1.刷新按钮
    View.OnClickListener FloatMenu_refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Each floating menu button first calls openFloatMenu, which toggles the menu and so
            // closes it after a pick.
            openFloatMenu();
            // 显示等待框
            showDialog(0);

            // A step-0 job reloads the shown page from scratch, and onPostExecute removes the wait
            // dialog when content arrives.
            int currpos = viewPager.getCurrentItem();
            // 加载内容
            beanJob job = new beanJob();
            job.intPID = PID;
            job.intPos = currpos;
            job.intStep = 0;
            job.blRefresh = false;
            new ContentAsync().execute(job);
        }
    };
    // 2.回复按钮
    View.OnClickListener FloatMenu_replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatMenu();
            // 切换回复框和表情框显示
            setReplySwitchDisplay();
        }
    };
    // 3.跳转按钮
    View.OnClickListener FloatMenu_jumptoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatMenu();
            AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
            // The current item preselects its label, and SingleChoiceClick handles the choice.
            builder.setSingleChoiceItems(jumppage, viewPager.getCurrentItem(), new SingleChoiceClick()).show();
        }
    };
    // 4.添加用户
    View.OnClickListener floatMenu_adduserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatMenu();
            Intent intent = new Intent().setClass(ContentActivity.this, LoginActivity.class);
            startActivity(intent);
            // Clearing isOnStop when opening another screen makes the next onStop skip the
            // notification and only reset the flag.
            GlobalApp.isOnStop = false;
        }
    };

    // 5.收藏
    View.OnClickListener floatMenu_favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatMenu();
            // FavPostAsync posts the topic id off the main thread and shows the returned message.
            new FavPostAsync().execute(PID);
        }
    };

    // 6.设置
    View.OnClickListener floatMenu_settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFloatMenu();
            Intent intent = new Intent().setClass(ContentActivity.this, SettingActivity.class);
            startActivity(intent);
            GlobalApp.isOnStop = false;
        }
    };

    /**
     * Asks the application to set up CurrentUser only when none is held.
     */
    private void login() {

        if (GlobalApp.CurrentUser == null) {
            GlobalApp application = (GlobalApp) getApplication();
            application.initCurrentUser();
        }
    }

    /**
     * Toggles the floating menu and swaps the arrow icon to match its new state.
     */
    private void openFloatMenu() {
        if (LLfloat_menu.getVisibility() == View.GONE) {
            LLfloat_menu.setVisibility(View.VISIBLE);
            imageButton_openMenu.setImageResource(R.drawable.dark_right);
        } else {
            LLfloat_menu.setVisibility(View.GONE);
            imageButton_openMenu.setImageResource(R.drawable.dark_left);
        }
    }

    @Override
    protected void onStop() {
        // 显示通知
        try {
            // Actions here that open another screen or go back set isOnStop to false, so this stop
            // only resets it to true; any other stop posts a notification.
            if (GlobalApp.isOnStop)
                notificationUtil.showNotification();
            else
                GlobalApp.isOnStop = true;
        } catch (Exception e) {
            Log.e(TAG, "onStop 启动通知栏异常");
            e.printStackTrace();
        }
        super.onStop();
    }

    protected void onStart() {
        try {
            // Coming back to the screen removes any notification that onStop posted.
            notificationUtil.clearNotification();
        } catch (Exception e) {
            Log.e(TAG, "onStart 清除通知栏异常");
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Serves the views held in pageViews; the pager adds and removes them as it scrolls, and every
     * instantiateItem call starts a fresh load of that page.
     */
    class MyPageAdapter extends PagerAdapter {

        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The default answer is POSITION_UNCHANGED, so notifyDataSetChanged keeps existing
            // pages where they are and only picks up the larger count.
            return super.getItemPosition(object);
        }


        public boolean isViewFromObject(View arg0, Object arg1) {
            // Items are the page views themselves, so identity is the match.
            return arg0 == arg1;
        }


        public void destroyItem(View arg0, int arg1, Object arg2) {

            // Only detaches the view from the pager; it stays in pageViews and is reused when the
            // page comes back.
            try {
                ((ViewPager) arg0).removeView(pageViews.get(arg1));
            } catch (Exception e) {
                Log.e("异常", "destroyItem异常：" + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * 绑定数据
         * return整个页面
         */

        public Object instantiateItem(View arg0, int arg1) {
            try {
                // Returns null for a position beyond the list; any exception further down is
                // logged and null is returned as well.
                if (pageViews.size() < arg1)
                    return null;
                // Each instantiation reloads the page from step 0, so a page the pager destroyed
                // and then brings back is fetched again.
                beanJob job = new beanJob();
                job.intPID = PID;
                job.intPos = arg1;
                job.intStep = 0;
                job.blRefresh = false;
                ContentAsync async = new ContentAsync();
                ContentActivity.this.job = async;
                async.execute(job);

                WebView wv = pageViews.get(arg1).findViewById(R.id.contentview_webview);
                wv.setBackgroundColor(ContentActivity.this.getResources().getColor(R.color.default_loadbgcolor));
                // The WebView receives touches before the pager, so it forwards them to the same
                // gesture detector.
                wv.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                ((ViewPager) arg0).addView(pageViews.get(arg1));
                return pageViews.get(arg1);
            } catch (Exception e) {
                Log.e("异常", "instantiateItem(View,int)异常:");
                e.printStackTrace();
            }
            return null;
        }
    }

    class pageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }


        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }


        public void onPageSelected(int arg0) {
            // 更改页号颜色，根据参数就行了
            SetPageIndex(arg0);
            // Keeping currindex current ties history saves and tag jumps to the page now shown.
            currindex = arg0;

            Log.d(TAG,"设置当前页"+String.valueOf(arg0));
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcastReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);// 注销广播
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with the reply box open saves the draft and hides the box instead of leaving
            // the screen; in that case the event is not passed to super.
            if (replyview.getVisibility() == View.VISIBLE) {

                // 将编辑框内容更新到全局变量
                try {
                    // The draft must be copied before setReplyNotDisplay runs, because that call
                    // empties the edit text.
                    Edit_ReplyBean replybean = new Edit_ReplyBean();
                    replybean.PID = PID;
                    replybean.FID = FID;
                    replybean.Content = editText_reply.getText().toString();
                    GlobalApp.edit_ReplyBean = replybean;
                } catch (Exception e) {
                    Log.e(TAG, "保存编辑状态异常");
                }

                setReplyNotDisplay();
                GlobalApp.isOnStop = false;
                return false;
            }
            GlobalApp.isOnStop = false;
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the reply panel, starts it hidden and wires the advanced, emotion and send buttons; it
     * must run before any code that shows, hides or reads the reply box.
     */
    private void ReplySetup() {

        replyview = findViewById(R.id.content_Layout_linear_reply);
        replyview.setVisibility(View.GONE);
        // 获取回复框内容
        editText_reply = replyview.findViewById(R.id.activity_edit_replytxt);
        editText_reply.setBackgroundColor(getResources().getColor(GlobalApp.color_edit_bg));
        ImageButton imgebtn_advanced = replyview
                .findViewById(R.id.activity_edit_iBtnadvanced);
        // 表情图标
        ImageButton imgebtn_emotion = replyview.findViewById(R.id.activity_edit_iBtnFace);

        ImageButton imgebtn_sendreply = findViewById(R.id.activity_edit_iBtnsubmit);

        imgebtn_advanced.setOnClickListener(AdvancedClickListener);
        imgebtn_emotion.setOnClickListener(emotionClickListener);
        imgebtn_sendreply.setOnClickListener(sendClickListener);
    }

    // 设置回复图片表情
    private void TabHostSetup() {
        // Each tab hosts EmotionActivity with a "key" extra naming its set; the tabs live in
        // TabActivity's tab host, whose visibility setEmotionSwitchDisplay toggles.
        mTabHost = this.getTabHost();

        // TabHost 标签2017
        Intent data_face2017 = new Intent();
        data_face2017.putExtra("key", "face2017");
        data_face2017.setClass(this, EmotionActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("face2017").setIndicator("麻将")
                .setContent(data_face2017));

        Intent data_animal2017 = new Intent();
        data_animal2017.putExtra("key", "animal2017");
        data_animal2017.setClass(this, EmotionActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("animal2017")
                .setIndicator("动物").setContent(data_animal2017));

        Intent bundam2017 = new Intent();
        bundam2017.putExtra("key", "bundam2017");
        bundam2017.setClass(this, EmotionActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("bundam2017")
                .setIndicator("高达").setContent(bundam2017));

        Intent carton2017 = new Intent();
        carton2017.putExtra("key", "carton2017");
        carton2017.setClass(this, EmotionActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("carton2017")
                .setIndicator("动漫").setContent(carton2017));

        Intent device2017 = new Intent();
        device2017.putExtra("key", "device2017");
        device2017.setClass(this, EmotionActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("device2017")
                .setIndicator("硬件").setContent(device2017));

        Intent goose2017 = new Intent();
        goose2017.putExtra("key", "goose2017");
        goose2017.setClass(this, EmotionActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("goose2017")
                .setIndicator("白鹅").setContent(goose2017));

        // 更改文本大小颜色
        TabWidget tabWidget = mTabHost.getTabWidget();
        // Gives each tab a fixed height and light 14sp titles with no padding; the widget's
        // background and padding are set again on every pass, to the same values.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.setBackgroundColor(Color.BLACK);
            tabWidget.setPadding(0, 0, 0, 0);
            tabWidget.getChildAt(i).getLayoutParams().height = 110;
            TextView tv = tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.rgb(240, 240, 240));
            tv.setPadding(0, 0, 0, 0);
            tv.setTextSize(14);
        }
    }

    // 高级回复
    View.OnClickListener AdvancedClickListener = new View.OnClickListener() {
        // Hands the current reply text to NewTopicActivity with "oid" 4 and this topic's ids, then
        // toggles the quick-reply box; the box is open when this button is reached, so it closes
        // and its text is cleared.
        public void onClick(View v) {
            try {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("fid", FID);
                bundle.putInt("tid", PID);
                bundle.putInt("oid", 4);
                bundle.putString("content", editText_reply.getText().toString());
                bundle.putString("name", "高级回复");
                intent.putExtras(bundle);
                intent.setClass(ContentActivity.this, NewTopicActivity.class);
                startActivity(intent);
                GlobalApp.isOnStop = false;
                // 切换回复框和表情框显示
                setReplySwitchDisplay();
            } catch (Exception e) {
                Log.e(TAG, "切换高级回复异常");
                e.printStackTrace();
            }
        }
    };


    // 显示表情框
    View.OnClickListener emotionClickListener = new View.OnClickListener() {
        public void onClick(View v) {


            try {
                // Switches between the emotion tabs and the soft keyboard.
                setEmotionSwitchDisplay();
            } catch (Exception e) {
                Log.e(TAG, "取消快捷回复异常");
                e.printStackTrace();
            }
        }
    };

    // 回复框事件
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Stops here with a hint, before any dialog, when there is no edit text or it holds
            // fewer than two characters.
            if (editText_reply == null
                    || editText_reply.getText().length() < 2) {
                // 填写回复正文
                Toast.makeText(getApplicationContext(), "回帖内容长度要求大于2字节", Toast.LENGTH_SHORT).show();
                return;
            }
            // 确认回复
            AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
            builder.setMessage("确认回复？");
            builder.setPositiveButton("确认", sureOnClickListener);
            builder.setNegativeButton("取消", cancelOnClickListener);
            builder.show();
        }
    };

    /**
     * Sends the reply in the background and keeps it as the global draft; AsyncSubmit clears the
     * draft only on success, so a failed reply comes back when the box is reopened.
     */
    DialogInterface.OnClickListener sureOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            try {
                // 保存编辑状态
                Edit_ReplyBean bean = new Edit_ReplyBean();
                bean.PID = PID;
                bean.FID = FID;
                bean.Content = editText_reply.getText().toString();
                // 提交数据
                new AsyncSubmit().execute(bean);
                // 更新当前等待状态
                GlobalApp.edit_ReplyBean = bean;
                Toast.makeText(getApplicationContext(), "正在回复，请稍等...", Toast.LENGTH_SHORT).show();
                // 自动隐藏回复按钮
                setReplyNotDisplay();
            } catch (Exception e) {
                Log.e(TAG, "回复异常");
                e.printStackTrace();
            }
        }
    };

    DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {

        }
    };

    /**
     * Handles "Broadcast_emotion" intents by inserting their "code" extra at the reply cursor.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Broadcast_emotion")) {
                String code = intent.getExtras().getString("code");
                insertCode(code);
            }
        }
    };

    // 注册广播

    public void registerBroadcastReceiver() {
        // A registration failure is only logged, and emotion codes then do not reach the box.
        try {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("Broadcast_emotion");
            // 注册广播
            registerReceiver(mBroadcastReceiver, myIntentFilter);
        } catch (Exception e) {
            Log.e(TAG, "registerBroadcastReceiver()异常");
            e.printStackTrace();
        }
    }

    /**
     * Pairs a loaded page's WebView with its replies so that ratings can be written into it.
     */
    private class RatingListJobBean {
        WebView webView;
        List<ReplyBean> replyBeans;
    }

    /**
     * Fetches each reply's rating text off the main thread, then puts it into the page by calling
     * loadCt with "c" plus the reply id as the target.
     */
    class RatingListAsync extends AsyncTask<RatingListJobBean, Integer, Map<String, String>> {

        private RatingDao ratingDao = new RatingDao();
        WebView webView;

        @Override
        protected Map<String, String> doInBackground(RatingListJobBean... jobBeans) {

            Map<String, String> resultmap = new HashMap<String, String>();
            RatingListJobBean bean = jobBeans[0];
            webView = bean.webView;
            try {
                // Waits half a second before fetching; an interrupt is logged and the fetch goes
                // ahead.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // One request per reply, keyed by reply id, so a later reply with the same id replaces
            // the earlier result.
            for (ReplyBean replyBean : bean.replyBeans) {
                String result = ratingDao.getPostRating(Integer.toString(replyBean.getTID()), Integer.toString(replyBean.getReplyID()));
                resultmap.put(Integer.toString(replyBean.getReplyID()), result);
            }

            return resultmap;
        }

        @Override
        protected void onPostExecute(Map<String, String> map) {
            for (String key : map.keySet()) {
                String result = map.get(key);
                // 转义后放入 JS 字符串
                String encodestr = result.replace("\\", "\\\\").replaceAll("\"", "\\\\\"");
                webView.loadUrl("javascript:" + "loadCt(\"c" + key + "\",\"" + encodestr + "\");");
            }
            super.onPostExecute(map);
        }
    }

    /**
     * Adds the topic to favorites through HttpHelper in the background and shows the returned
     * message whether or not it succeeded.
     */
    class FavPostAsync extends AsyncTask<Integer, Integer, Pair<Boolean, String>> {

        int intTid;

        @Override
        protected Pair<Boolean, String> doInBackground(Integer... params) {

            intTid = params[0];
            return FavPost(intTid);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            if (result.first) {
                Toast.makeText(getApplicationContext(),
                        result.second, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(),
                        result.second, Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

        private Pair<Boolean, String> FavPost(int Tid) {
            return new HttpHelper().OnAddFav(Tid);
        }
    }

    /**
     * Posts the reply through ReplyDAO off the main thread; the result pair carries a success flag
     * and a message to show.
     */
    class AsyncSubmit extends AsyncTask<Edit_ReplyBean, Integer, Pair<Boolean, String>> {

        @Override
        protected Pair<Boolean, String> doInBackground(Edit_ReplyBean... params) {
            return new ReplyDAO().ReplyPost(params[0].FID, params[0].PID,
                    params[0].Content, null);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            if (result.first) {
                // A successful reply drops the saved draft; on failure the draft stays for the
                // next time the box opens.
                GlobalApp.edit_ReplyBean = null;
                Toast.makeText(getApplicationContext(), result.second, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), result.second, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Inserts the code at the reply box's selection start; any failure is logged along with the
     * code.
     */
    private void insertCode(String code) {
        try {
            // 获取回复框数据
            EditText aEditText2 = replyview
                    .findViewById(R.id.activity_edit_replytxt);
            int currentPosition = aEditText2.getSelectionStart();
            aEditText2.getText().insert(
                    currentPosition, code);
        } catch (Exception e) {
            Log.e(TAG, "insertCode异常 code=" + code);
            e.printStackTrace();
        }
    }

    /**
     * Opens the reply box filled with the global draft when one exists, and otherwise closes the
     * box through setReplyNotDisplay.
     */
    private void setReplySwitchDisplay() {
        if (replyview.getVisibility() == View.GONE) {
            replyview.setVisibility(View.VISIBLE);
            try {
                if (GlobalApp.edit_ReplyBean != null) {
                    editText_reply.setText(GlobalApp.edit_ReplyBean.Content);
                }
            } catch (Exception e) {
                Log.e(TAG, "读取编辑状态异常");
            }
        } else {
            setReplyNotDisplay();
        }
    }

    /**
     * Hides the box and the emotion tabs, clears the text and dismisses the keyboard, so callers
     * that want to keep the draft must copy it first.
     */
    private void setReplyNotDisplay() {
        replyview.setVisibility(View.GONE);
        editText_reply.setText("");
        mTabHost.setVisibility(View.GONE);
        mInputMethodManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
    }

    /**
     * Loads one page in steps: step 0 builds a ContentBLL, each step reads the next chunk until
     * getDAO() is true, and each finished step starts the next on the thread pool with the same
     * ContentBLL. Only the first step loads HTML into the WebView; later steps add content through
     * loadCt scripts.
     */
    class ContentAsync extends AsyncTask<beanJob, Integer, Map<String, Object>> {

        ContentBLL contentBLL;
        int pid;
        int position;
        private String strResult;
        boolean refresh = false;
        int intStep;

        @Override
        protected Map<String, Object> doInBackground(beanJob... params) {
            // The wait and the claim are one step, so two tasks can't both pass.
            synchronized (ContentActivity.this) {
                // Checks every 100 ms until the task now loading clears isbusy at the end of its
                // onPostExecute.
                while (ContentActivity.this.isbusy) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                ContentActivity.this.isbusy = true;
            }

            beanJob viewjob = params[0];
            pid = viewjob.intPID;
            position = viewjob.intPos;
            refresh = viewjob.blRefresh;
            contentBLL = viewjob.contentbll;
            intStep = viewjob.intStep;
            // Step 0 means a fresh load; later steps reuse the ContentBLL carried in the job.
            if (intStep == 0) {
                contentBLL = new ContentBLL(pid, position, ContentActivity.this);
            }

            // intStep now counts this step from 1, and onPostExecute treats 1 as a page's first
            // load.
            intStep++;
            // While getDAO() is false there is more content, so the next chunk is read and escaped
            // for a JavaScript string literal, backslashes first, as RatingListAsync does.
            if (contentBLL.getDAO() == false) {
                strResult = contentBLL.getDAONextString(ContentActivity.this);
                // 转义后放入 JS 字符串
                strResult = strResult.replace("\\", "\\\\");
                strResult = strResult.replaceAll("\"", "\\\\\"");
            }
            // onPostExecute reads PageCount and Content from this map, plus Title and FID on a
            // first load; a null map skips all screen updates.
            return contentBLL.getData();
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {

            if (result != null) {
                try {

                    // Read first so the views can be grown before the WebView for this position is
                    // looked up.
                    final int PageCount = Integer.parseInt(result.get("PageCount").toString());
                    // Pages were not sized in onCreate, so this first result sets the title, FID,
                    // labels and the other page views, then lands on the last page or on GotoPage.
                    if (isInitPage == false) {
                        Title = result.get("Title").toString();
                        setTitle(Title);
                        FID = Integer.parseInt(result.get("FID").toString());

                        jumppage = new String[PageCount];
                        jumppage[0] = "第1页";

                        // 添加其余页的View
                        for (int i = 1; i < PageCount; i++) {
                            pageViews.add(getLayoutInflater().inflate(R.layout.activity_contentview, null));
                            // Called after each added view so the pager's count stays in step with
                            // pageViews.
                            viewPager.getAdapter().notifyDataSetChanged();
                            jumppage[i] = "第" + (i + 1) + "页";
                        }
                        // 如果从最后一页模式打开，启动最后一页
                        if (isGotoLast) {
                            currindex = PageCount - 1;
                            SetPageIndex(PageCount - 1);
                            viewPager.setCurrentItem(PageCount - 1);
                        } else {
                            currindex = GotoPage;
                            SetPageIndex(GotoPage);
                            viewPager.setCurrentItem(GotoPage);
                        }
                        isInitPage = true;
                    }

                    // The jump button is wired only now, once jumppage is filled.
                    ImageButton float_jumpto_iBtn = findViewById(R.id.float_jumpto_iBtn);
                    float_jumpto_iBtn.setOnClickListener(FloatMenu_jumptoClickListener);


                    String content = result.get("Content").toString();


                    // A topic that has grown since its count was passed gets more views and
                    // labels, and copyOf keeps the old labels; for example, 2 views with PageCount
                    // 3 adds one view labelled as page 3.
                    if (pageViews.size() < PageCount) {
                        jumppage = Arrays.copyOf(jumppage, PageCount);
                        for (int i = pageViews.size(); i < PageCount; i++) {
                            pageViews.add(getLayoutInflater().inflate(R.layout.activity_contentview, null));
                            viewPager.getAdapter().notifyDataSetChanged();
                            jumppage[i] = "第" + (i + 1) + "页";
                        }
                    }
                    final WebView wv = pageViews.get(position).findViewById(R.id.contentview_webview);

                    // A new client is kept only on the first step; later steps use the one stored
                    // in the WebView's tag instead.
                    webClient myWebViewClient = new webClient();

                    // intStep 1 is a page's first step: the WebView is set up, the HTML is loaded
                    // and the first chunk is queued to run when the page finishes loading.
                    if (intStep == 1) {

                        // 设置 jsinterface
                        wv.getSettings().setJavaScriptEnabled(true);

                        SettingUtil settingUtil = new SettingUtil(ContentActivity.this);
                        // On Wi-Fi the normal cache rules apply; otherwise cached content is used
                        // even when expired, with the network as fallback.
                        if (settingUtil.wifiStatus()) {
                            wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        } else {
                            wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                        }

                        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

                        // setOnScrollChangeListener 添加防抖（Debounce）机制
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // A one-element array lets the listener replace the pending runnable
                            // from inside the lambda.
                            final Runnable[] debounceRunnable = {null};
                            final Handler debounceHandler = new Handler(Looper.getMainLooper());

                            // Each scroll event cancels the pending save and posts a new one, so
                            // the reading position is saved only after 300 ms without scrolling.
                            wv.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                                // 移除上一个未执行的任务
                                if (debounceRunnable[0] != null) {
                                    debounceHandler.removeCallbacks(debounceRunnable[0]);
                                }
                                // 创建新任务，300ms后执行
                                debounceRunnable[0] = () -> {
                                    // Scrollable range in pixels: scaled content height minus view
                                    // height, which is the largest scrollY.
                                    int webViewHeight = (int) (wv.getContentHeight() * wv.getScale()) - wv.getHeight();
                                    // getDivH() in the page returns a JSON array of floors, each
                                    // with an "id" whose "p_" prefix is stripped to give the reply
                                    // id, and a "height".
                                    wv.evaluateJavascript("getDivH();", value -> {
                                        if (value != null && !value.equals("null")) {
                                            try {
                                                JSONArray jsonArray = new JSONArray(value);
                                                int floorsHeight = 0;
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject json = jsonArray.getJSONObject(i);
                                                    String key = json.getString("id");
                                                    key = key.replace("p_", "");
                                                    int valueHeight = json.getInt("height");
                                                    floorsHeight += valueHeight;
                                                }
                                                // Maps the scroll fraction onto the summed floor
                                                // heights: floors of 800 and 400 (1200 in all) with
                                                // scrollY 500 of a 1500 range give 400, which lies
                                                // in the first floor. A zero range throws
                                                // ArithmeticException, which is caught below, and
                                                // nothing is saved.
                                                int positionPixels = floorsHeight * scrollY / webViewHeight;
                                                String keyResult = null;
                                                int totalHeight = 0;
                                                // Finds the floor whose running height range, from
                                                // total up to total plus its height, holds that
                                                // point.
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject json = jsonArray.getJSONObject(i);
                                                    String key = json.getString("id");
                                                    key = key.replace("p_", "");
                                                    int valueHeight = json.getInt("height");
                                                    if (positionPixels >= totalHeight && positionPixels < totalHeight + valueHeight) {
                                                        keyResult = key;
                                                        break;
                                                    }
                                                    totalHeight += valueHeight;
                                                }
                                                // Saves the topic, zero-based page, floor and title
                                                // as the current history and passes it to the
                                                // application through HistoryTopicRun; when no floor
                                                // matches, nothing is saved.
                                                if (keyResult != null) {
                                                    HistoryTopicBean bean = new HistoryTopicBean();
                                                    bean.setFid(FID);
                                                    bean.setTid(PID);
                                                    bean.setPage(currindex);
                                                    bean.setPid(Integer.parseInt(keyResult));
                                                    bean.setTitle(Title);
                                                    GlobalApp.CurrentHistoryTopic = bean;
                                                    GlobalApp application = (GlobalApp) getApplication();
                                                    application.HistoryTopicRun();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                };
                                // 延迟执行，避免频繁回调
                                debounceHandler.postDelayed(debounceRunnable[0], 300);
                            });
                        }

                        // Exposes JsInterface to the page's scripts as "JSInterface".
                        wv.addJavascriptInterface(new JsInterface(), "JSInterface");
                        // 设置 utf-8 编码
                        wv.getSettings().setDefaultTextEncodingName("UTF-8");
                        // The base URL is the host picked by HostnameIndex, so relative links and
                        // resources in the HTML resolve against it.
                        wv.loadDataWithBaseURL(ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex], content, "text/html", "UTF-8", null);

                        // 页面自适应 css 设置
                        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // 启用localStorage 和 sessionStorage
                        wv.getSettings().setDomStorageEnabled(true);
                        // The first chunk's script is queued in the client and runs in
                        // onPageFinished.
                        myWebViewClient.jsVal.add("javascript:loadCt(\"p" + intStep + "\",\"" + strResult + "\");");
                        myWebViewClient.contentbll = contentBLL;
                        // The tag keeps this client so that later steps can add their scripts to
                        // the same list.
                        wv.setTag(myWebViewClient);
                        wv.setWebViewClient(myWebViewClient);
                        // Relabels the page-number strip now that the page count may have changed.
                        UpdateMaxPageIndex();
                    } else {
                        // Later chunks go to the client the page has; it runs them if the page is
                        // still loading, and they run now for a page already loaded.
                        myWebViewClient = (webClient) wv.getTag();
                        myWebViewClient.jsVal.add("javascript:loadCt(\"p" + intStep + "\",\"" + strResult + "\");");
                        wv.evaluateJavascript(myWebViewClient.jsVal.get(myWebViewClient.jsVal.size() - 1), null);
                    }

                    // Content is left, so the next step starts now on the thread pool; it waits in
                    // doInBackground until isbusy is cleared at the end of this method.
                    if (contentBLL.getDAO() == false) {
                        beanJob viewjob = new beanJob();
                        viewjob.intPID = pid;
                        viewjob.intPos = position;
                        viewjob.contentbll = contentBLL;
                        viewjob.blRefresh = refresh;
                        viewjob.intStep = intStep;
                        ContentAsync job = new ContentAsync();
                        job.executeOnExecutor(ContentAsync.THREAD_POOL_EXECUTOR, viewjob);
                    } else {

                        // Last step of a load: when a tag is wanted and this load is the page on
                        // screen (its one-based index minus one equals currindex), the page
                        // scrolls to element tag_ plus GotoTag; for example, page index 3 matches
                        // currindex 2.
                        if (GotoTag != null && !GotoTag.equals("")
                                && (contentBLL.getPageIndex() - 1 == currindex)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                try {
                                    wv.evaluateJavascript("javascript:document.getElementById('tag_"
                                            + GotoTag + "').scrollIntoView();", value -> Log.d(TAG,
                                            "On PostExecute event Jump Tag."));
                                } catch (Exception e) {
                                }

                            } else {
                                wv.loadUrl("javascript:document.getElementById('tag_"
                                        + GotoTag + "').scrollIntoView();");
                            }
                        }

                        // 加载评分列表
                        RatingListJobBean jobBean = new RatingListJobBean();
                        jobBean.webView = wv;
                        jobBean.replyBeans = contentBLL.getReplyBeans();
                        RatingListAsync ratingListAsync = new RatingListAsync();
                        ratingListAsync.executeOnExecutor(RatingListAsync.THREAD_POOL_EXECUTOR,
                                jobBean);
                    }

                    // Removed after every step, including steps that start another one.
                    removeDialog(0);

                } catch (Exception e) {
                    // A missing key or a bad number lands here; the wait dialog is removed and a
                    // toast is shown.
                    Log.d(TAG,"onPostExecute 异常"+result.containsKey("PageCount"));
                    e.printStackTrace();
                    removeDialog(0);
                    Toast.makeText(getApplicationContext(), "未能读取数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.d(TAG,"onPostExecute 结果为null");
                super.onPostExecute(result);
            }
            // Cleared on every path, a null result included, so the next waiting task can go
            // ahead.
            ContentActivity.this.isbusy = false;
        }
    }

    /**
     * Per-page client that holds the scripts queued for its page and the ContentBLL that loaded
     * it; it is stored in the WebView's tag.
     */
    class webClient extends WebViewClient {
        /**
         * Scripts that add content chunks, in step order; all of them run when the page finishes
         * loading.
         */
        public List<String> jsVal = new ArrayList<String>();
        /**
         * Must be set before the page finishes loading, because onPageFinished reads getDAO() and
         * getPageIndex() from it.
         */
        public ContentBLL contentbll;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // SSL 证书处理
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link the page follows leaves the WebView: it goes to the system as
            // ACTION_VIEW, and returning true stops the WebView from loading it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            GlobalApp.isOnStop = false;
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 执行待插入内容的脚本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (String code : jsVal) {
                    view.evaluateJavascript(code, null);
                }
            } else {
                for (String code : jsVal) {
                    view.loadUrl(code);
                }
            }
            // The position is saved only once all chunks are loaded: the topic, current page and
            // title, with GotoTag as the floor or 0 when there is none.
            if (contentbll.getDAO()) {
                // 如果含有GotoTag，定位到回复
                HistoryTopicBean bean = new HistoryTopicBean();
                bean.setFid(FID);
                bean.setTid(PID);
                bean.setPage(currindex);
                bean.setTitle(Title);

                if (GotoTag != null && !GotoTag.equals("")) {
                    // GotoTag is parsed as the reply id, so it must hold digits.
                    bean.setPid(Integer.parseInt(GotoTag));

                    // Scrolls only when this client's page is the one shown.
                    if (contentbll.getPageIndex() - 1 == currindex) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            try {
                                view.evaluateJavascript("javascript:document.getElementById('tag_"
                                        + GotoTag + "').scrollIntoView();", value -> Log.d(TAG,
                                        "On pageFinish event Jump Tag."));
                            } catch (Exception e) {
                            }

                        } else {
                            view.loadUrl("javascript:document.getElementById('tag_"
                                    + GotoTag + "').scrollIntoView();");
                        }
                    }
                } else {
                    bean.setPid(0);
                }

                GlobalApp.CurrentHistoryTopic = bean;
                GlobalApp application = (GlobalApp) getApplication();
                application.HistoryTopicRun();
            }
        }
    }

    /**
     * Toggles the emotion tabs; showing them hides the keyboard, and hiding them asks for the
     * keyboard back.
     */
    private void setEmotionSwitchDisplay() {
        if (mTabHost.getVisibility() == View.GONE) {
            mTabHost.setVisibility(View.VISIBLE);
            mInputMethodManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(),0);
        } else{
            mTabHost.setVisibility(View.GONE);
            mInputMethodManager.showSoftInput(mTabHost, 0);
        }
    }

    /**
     * Methods the page calls through "JSInterface"; the WebView runs them on its own background
     * thread, not on the main thread.
     */
    class JsInterface {
        @JavascriptInterface
        public void Vote(String varjson) {
            try {
                // The poll arrives as Base64 text of UTF-8 JSON, which is decoded and then parsed
                // into AppPollInfoBean.
                byte[] bytes = Common.B64Str2Byte(varjson);
                String json = new String(bytes, "utf-8");

                Gson gson = new Gson();
                AppPollInfoBean appPollInfoBean = gson.fromJson(json, AppPollInfoBean.class);
                // These three arrays share one index per option: label, checked state and option
                // id.
                final String[] joption = new String[appPollInfoBean.getPolloptions().size()];
                // 已选列表
                final Boolean[] checkedItems = new Boolean[appPollInfoBean.getPolloptions().size()];
                final String[] id = new String[appPollInfoBean.getPolloptions().size()];
                final int maxChoices = Integer.parseInt(appPollInfoBean.getMaxchoices());
                // 对话框组件
                LinearLayout linearLayout = new LinearLayout(ContentActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout pollOptionLayout = new LinearLayout(ContentActivity.this);
                pollOptionLayout.setOrientation(LinearLayout.VERTICAL);
                int index = 0;
                for (AppPollOptionBean optionBean : appPollInfoBean.getPolloptions().values()) {
                    // 选项显示
                    joption[index] = optionBean.getPolloption();
                    // 选项id补充
                    id[index] = optionBean.getPolloptionid();
                    checkedItems[index] = false;
                    CheckBox checkBox = new CheckBox(ContentActivity.this);
                    checkBox.setText(optionBean.getPolloption());
                    // The view id also serves as the option's index into checkedItems.
                    checkBox.setId(index);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // A check is kept only while fewer than maxChoices options are already
                            // checked; with maxChoices 2 and two checked, a third is unchecked
                            // again and a toast is shown.
                            if (isChecked) {
                                // 更新选择数量
                                // 最多选择判断
                                int count = 0;
                                for (int i = 0; i < checkedItems.length; i++) {
                                    if (checkedItems[i]) {
                                        count += 1;
                                    }
                                }
                                if (count < maxChoices) {
                                    checkedItems[checkBox.getId()] = true;
                                } else {
                                    // Unchecking calls this listener again with false, which
                                    // leaves that entry false.
                                    buttonView.setChecked(false);
                                    Toast.makeText(ContentActivity.this, "最多选择" + appPollInfoBean.getMaxchoices() + "项", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                checkedItems[checkBox.getId()] = false;
                            }
                        }
                    });
                    pollOptionLayout.addView(checkBox);
                    index++;
                }
                ScrollView scrollView = new ScrollView(ContentActivity.this);
                scrollView.addView(pollOptionLayout);
                linearLayout.addView(scrollView);
                // 创建一个AlertDialog，并设置投票界面
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ContentActivity.this);
                alertDialog.setTitle("请选择投票选项，最多选择" + appPollInfoBean.getMaxchoices() + "项");
                alertDialog.setView(linearLayout);
                alertDialog.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 检测空数据
                        List<Integer> choices = new ArrayList<>();
                        // Collects the ids of the checked options; picking none only shows a
                        // toast, and the dialog closes either way.
                        for (int i = 0; i < id.length; i++) {
                            if (checkedItems[i]) {
                                choices.add(Integer.parseInt(id[i]));
                            }
                        }
                        if (choices.size() == 0) {
                            Toast.makeText(ContentActivity.this, "请选择投票选项", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 调用votePost方法进行投票
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new VoteTask(ContentActivity.this, appPollInfoBean, choices));
                    }
                });
                alertDialog.setNegativeButton("取消", null);
                // 弹出投票界面
                alertDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "投票异常");
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void ViewTopic(String tid, String pid, String page) {
            // Opens another topic in a new ContentActivity: count -1 and fid 0 make it size its
            // pages after the first load, the page text falls back to 0 when it fails to parse,
            // and pid becomes the tag to scroll to.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("pid", Integer.parseInt(tid));
            bundle.putInt("count", -1);
            bundle.putInt("fid", 0);
            bundle.putBoolean("isgotolast", false);
            int pageInt = 0;
            try {
                pageInt = Integer.parseInt(page);
            } catch (Exception e) {

            }
            Log.d(TAG, "ViewTopic: " + tid + " " + pid + " " + page);

            bundle.putInt("page", pageInt);
            bundle.putString("gototag", pid);
            intent.putExtras(bundle);
            intent.setClass(ContentActivity.this,
                    ContentActivity.class);
            startActivity(intent);
            GlobalApp.isOnStop = false;
        }

        @JavascriptInterface
        public void ViewTopicWithUrl(String tid, String pid, String url) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("pid", Integer.parseInt(tid));
            bundle.putInt("count", -1);
            bundle.putInt("fid", 0);
            bundle.putBoolean("isgotolast", false);

            // 获取重定向后的URL
            int pageInt = 0;
            // Resolves the link's redirect target through getHeaderUrl and takes the number of the
            // "page=" that comes just before "#pid", so ...&page=3#pid42 gives 3; any failure
            // keeps page 0.
            try {
                HttpHelper httpHelper = new HttpHelper();
                String tagUrl = httpHelper.getHeaderUrl(url);
                Log.d(TAG, "ViewTopicWithUrl: " + tagUrl);
                Pattern pattern = Pattern.compile("page=(\\d+)(?=#pid)");
                Matcher matcher = pattern.matcher(tagUrl);

                if (matcher.find()) {  // 找到匹配
                    pageInt = Integer.parseInt(matcher.group(1));  // 捕获组1是数字部分
                }
            } catch (Exception e) {
                pageInt = 0;
            }
            Log.d(TAG, "ViewTopicWithUrl: " + tid + " " + pid + " " + pageInt);

            bundle.putInt("page", pageInt);
            bundle.putString("gototag", pid);
            intent.putExtras(bundle);
            intent.setClass(ContentActivity.this, ContentActivity.class);
            startActivity(intent);
            GlobalApp.isOnStop = false;
        }

        // 图片浏览
        @JavascriptInterface
        public void ViewPic(String Url) {
            // 选择浏览
            if (GlobalApp.image_browser) {
                // With image_browser set the picture goes to an outside viewer; otherwise
                // PictureViewActivity shows it.
                Uri uri = Uri.parse(Url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                GlobalApp.isOnStop = false;
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("url", Url);
                intent.putExtras(bundle);
                intent.setClass(ContentActivity.this, PictureViewActivity.class);
                startActivity(intent);
                GlobalApp.isOnStop = false;
            }
        }

        @JavascriptInterface
        public void Operating(String currWebFloor, String currWebAuthor,
                              String currFloorContent, String posttime, String pid) {
            // 时间变换
            String strposttime = "";
            // posttime is in epoch milliseconds and is shown as yyyy-MM-dd HH:mm in the device's
            // time zone.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date(Long.parseLong(posttime));
            strposttime = simpleDate.format(date);

            Integer opType = 0;
            String[] listitems;
            // Compares the floor's author with GlobalApp.CurrentUser; a match adds the edit item
            // and sets opType to 1.
            if (currWebAuthor.equals(GlobalApp.CurrentUser)) {
                opType = 1;
                listitems = new String[]{"评分", "回复", "引用", "编辑"};
            } else {
                listitems = new String[]{"评分", "回复", "引用"};
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
            // The index of the picked item becomes which in OperatOnClickListener: 0 rates, and
            // the others open NewTopicActivity.
            builder.setItems(listitems, new OperatOnClickListener(currWebFloor, currWebAuthor, currFloorContent, strposttime, pid, opType))
                    .show();
        }
    }

    /**
     * Carries one floor's details from the page's Operating call to the action chosen from its
     * menu.
     */
    class OperatOnClickListener implements DialogInterface.OnClickListener {

        private String floor;
        private String author;
        private String content;
        private String strdt;
        private String pid;
        private Integer opType;

        public OperatOnClickListener(String floor,
                                     String author,
                                     String content,
                                     String strdt,
                                     String pid,
                                     Integer opType) {
            this.floor = floor;
            this.author = author;
            this.content = content;
            this.strdt = strdt;
            this.pid = pid;
            this.opType = opType;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Item 0 rates the floor; every other item is passed on as "oid" together with the
            // floor's details.
            if (which == 0){
                // 评分逻辑
                String url = ForumConfig.Stage1HostPath[GlobalApp.HostnameIndex] + ForumConfig.Stage1RatePrePostPath +
                        "&tid=" + PID +
                        "&pid=" + pid;
                HttpHelper httpHelper = new HttpHelper();
                // The form is fetched off the main thread; what it allows is shown back on it.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                    String resultstr = httpHelper.getWebCode(url,true);
                    runOnUiThread(() -> {
                        // 如果能评分
                        String pattern_security = "<td>(-?\\d+)\\s+?~\\s+?(\\d+)</td><td>(\\d+?)</td>";
                        // 创建 Pattern 对象
                        Pattern p_security = Pattern.compile(pattern_security);
                        // 创建 Matcher 对象
                        Matcher m_security = p_security.matcher(resultstr);
                        // The form row of <td>min ~ max</td><td>left</td> gives the allowed range
                        // and the remaining count, so <td>-5 ~ 5</td><td>20</td> gives -5, 5 and
                        // 20; without that row, rating is refused with a toast.
                        if (m_security.find())
                        {
                            int v1 = Integer.parseInt(m_security.group(1));
                            int v2 = Integer.parseInt(m_security.group(2));
                            int last = Integer.parseInt(m_security.group(3));
                            String pattern_formhash = "name=\"formhash\" value=\"(\\w+)\" />";
                            Pattern p_formhash = Pattern.compile(pattern_formhash);
                            Matcher m_formhash = p_formhash.matcher(resultstr);
                            // formhash stays empty when the form lacks it and is sent that way.
                            String s_formhash= "";
                            if(m_formhash.find())
                            {
                                s_formhash = m_formhash.group(1);
                            }
                            Log.d(TAG,"评分范围："+v1+"~"+v2+" 总分："+last+" formhash:"+s_formhash);
                            showRatingDialog(v1, v2, last,s_formhash);
                        }
                        else
                        {
                            Log.e(TAG,"评分结果解析失败");
                            Toast.makeText(ContentActivity.this, "无法进行评分", Toast.LENGTH_SHORT).show();
                        }
                    });
                });

            }
            else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("fid", FID);
                bundle.putInt("tid", PID);
                // which is 1, 2 or 3 for reply, quote or edit, the order of listitems.
                bundle.putInt("oid", which);
                bundle.putInt("pid", Integer.parseInt(pid));
                // The floor string is sent one higher, so "4" becomes "5".
                bundle.putString("floor", String.valueOf(Integer.parseInt(floor) + 1));
                bundle.putString("author", author);
                bundle.putString("title", Title);
                bundle.putString("content", content);
                bundle.putString("dt", strdt);
                intent.putExtras(bundle);
                intent.setClass(ContentActivity.this,
                        NewTopicActivity.class);
                startActivity(intent);
                GlobalApp.isOnStop = false;
            }

        }

        /**
         * 显示评分对话框
         *
         * @param v1 最小评分值
         * @param v2 最大评分值
         * @param last 剩余评分次数
         */
        private void showRatingDialog(Integer v1, Integer v2, Integer last,String formhash) {
            // 创建评分输入框
            LinearLayout layout = new LinearLayout(ContentActivity.this);
            // Builds the dialog: a reason field, a minus/score/plus row and the remaining count;
            // the score starts at 0 and the buttons keep it between v1 and v2.
            layout.setOrientation(LinearLayout.VERTICAL);

            // 添加评分功能
            LinearLayout horizontalLayout = new LinearLayout(ContentActivity.this);
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            horizontalLayout.setGravity(Gravity.CENTER);

            // 理由输入框
            EditText suggestionInput = new EditText(ContentActivity.this);
            suggestionInput.setText("欢乐多");
            suggestionInput.setSingleLine(true);

            // 添加字数限制为15个字
            InputFilter[] filters = new InputFilter[1];
            // Caps the reason at ForumConfig.ratingReasonLength characters.
            filters[0] = new InputFilter.LengthFilter(ForumConfig.ratingReasonLength);

            suggestionInput.setFilters(filters);


            // 评分显示框
            TextView textView = new TextView(ContentActivity.this);
            textView.setText("0");  // 默认评分为0
            textView.setTextSize(20);  // 设置字体大小
            textView.setPadding(30, 20, 30, 20);  // 设置内边距

            // 添加加号按钮
            Button plusButton = new Button(ContentActivity.this);
            plusButton.setText("   +   ");
            plusButton.setPadding(30, 20, 30, 20); // 设置按钮的内边距

            // 添加减号按钮
            Button minusButton = new Button(ContentActivity.this);
            minusButton.setText("   -   ");
            minusButton.setPadding(30, 20, 30, 20); // 设置按钮的内边距

            TextView lasttextView = new TextView(ContentActivity.this);
            lasttextView.setText("当前剩余操作数："+last);
            lasttextView.setTextSize(20);
            lasttextView.setPadding(30, 20, 30, 20);

            horizontalLayout.addView(minusButton);
            // 将组件添加到布局中
            horizontalLayout.addView(textView);
            horizontalLayout.addView(plusButton);

            // 将理由输入框添加到主布局中
            layout.addView(suggestionInput);
            // 将horizontalLayout添加到主布局中
            layout.addView(horizontalLayout);
            // 将last添加到主布局中
            layout.addView(lasttextView);

            // 设置减号按钮点击事件
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取当前评分值
                    String scoreString = textView.getText().toString();
                    // Steps down only while above v1: with v1 at -2 the score goes 0, -1, -2 and
                    // then stays.
                    int score = Integer.parseInt(scoreString);

                    // 更新评分值
                    if (score > v1) {
                        score--;

                        // 更新评分显示
                        textView.setText(String.valueOf(score));
                    }
                }
            });

            // 设置加号按钮点击事件
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 获取当前评分值
                    String scoreString = textView.getText().toString();
                    // Steps up only while below v2.
                    int score = Integer.parseInt(scoreString);

                    // 更新评分值
                    if (score < v2) {
                        score++;

                        // 更新评分显示
                        textView.setText(String.valueOf(score));
                    }
                }
            });


            // 创建评分对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(ContentActivity.this);
            builder.setTitle("评分");
            builder.setView(layout);
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 获取对话框输入值
                    String suggestion = suggestionInput.getText().toString();
                    String scoreString = textView.getText().toString();

                    int score = Integer.parseInt(scoreString);
                    // A zero score or an empty reason only shows a toast, and the dialog closes
                    // either way.
                    if (score==0 || suggestion.equals("")) {
                        Toast.makeText(ContentActivity.this, "评分不能为0，需填写评分理由", Toast.LENGTH_SHORT).show();

                    } else {
                        // 提交评分和建议
                        HttpHelper httpHelper = new HttpHelper();
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                            // Posted off the main thread; success is judged by whether the
                            // response text holds the thanks phrase checked below.
                            String advanceResult = httpHelper.ratePost(PID,pid,score,suggestion,formhash);
                            runOnUiThread(() -> {
                                if(advanceResult.contains("感谢您的参与"))
                                    Toast.makeText(ContentActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(ContentActivity.this, "评分失败", Toast.LENGTH_SHORT).show();
                            });
                        });

                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * Posts the chosen option ids for the poll off the main thread; context must be an Activity,
     * because the result toast goes through runOnUiThread.
     */
    class VoteTask implements Runnable {
        private Context context;
        private AppPollInfoBean appPollInfoBean;
        private List<Integer> sids;

        public VoteTask(Context context, AppPollInfoBean appPollInfoBean, List<Integer> sids) {
            this.context = context;
            this.appPollInfoBean = appPollInfoBean;
            this.sids = sids;
        }

        @Override
        public void run() {
            String result = new HttpHelper().votePost(appPollInfoBean.getFid(), appPollInfoBean.getPid(), appPollInfoBean.getFormhash(), sids);

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact text "success" counts as a successful vote.
                    if (result.equals("success")) {
                        Toast.makeText(context, "投票成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "投票失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Jump dialog choice: picking the page already shown only closes the dialog, while another
     * page is selected and the wait dialog is shown for the next load's onPostExecute to remove.
     */
    class SingleChoiceClick implements DialogInterface.OnClickListener {
        @SuppressWarnings("deprecation")
        public void onClick(DialogInterface dialog, int which) {
            try {
                dialog.dismiss();
                if (currindex != which) {
                    viewPager.setCurrentItem(which);
                    showDialog(0);
                }
            } catch (Exception e) {
                Log.e(TAG, "跳页异常");
                e.printStackTrace();
            }
        }
    }

    // 显示等待
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the cancelable loading dialog that showDialog(0) and removeDialog(0) use across
        // this screen; any other id gets no dialog.
        switch (id) {
            case 0:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(GlobalApp.getLoadingString());
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            default:
                return null;
        }
    }

    /**
     * Every item, handled or not, still returns super's result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 1.首页菜单选项
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_jumpto:// 跳页
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setSingleChoiceItems(jumppage, viewPager.getCurrentItem(), new SingleChoiceClick()).show();
                break;
            // The same step-0 reload of the shown page as the floating refresh button.
            case R.id.menu_refresh:// 刷新
                showDialog(0);
                int currvpos = viewPager.getCurrentItem();
                // 加载内容
                beanJob job = new beanJob();
                job.intPID = PID;
                job.intPos = currvpos;
                job.intStep = 0;
                job.blRefresh = false;
                new ContentAsync().execute(job);
                break;
            case R.id.menu_edit:// 编辑回复
                setReplySwitchDisplay();
                break;
            case R.id.menu_search:// 搜索
                break;
            case R.id.menu_favorite:// 增加收藏
                new FavPostAsync().execute(PID);
                break;
            default:
                // An unknown id shows a toast and is logged.
                Toast.makeText(this, "没有选项", Toast.LENGTH_SHORT).show();
                Log.e("E", "菜单选项：" + item.getItemId() + "不存在");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_content, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Highlights the strip number for a zero-based page: currgroup becomes index/5, the labels are
     * rebuilt when the page count differs from currMaxPageCount, and the label equal to index+1 is
     * coloured.
     */
    private void SetPageIndex(int intPageIndex) {// 取点数字要减一
        currgroup = intPageIndex / 5;
        if (currMaxPageCount != pageViews.size()) {
            // 设置最大值和监听器
            UpdateMaxPageIndex();
        }

        // Reads the first five children of lineview, which must be TextViews; a blank label ends
        // the loop because the labels after it are blank too.
        for (int i = 0; i < 5; i++) {
            TextView dataText = (TextView) lineview.getChildAt(i);
            String str = dataText.getText().toString();

            if (str == null || str.equals("")) {
                break;
            } else {
                int pageIndex = Integer.parseInt(str);
                if (pageIndex == intPageIndex + 1) {
                    // 设置成别的颜色
                    dataText.setTextColor(Color.parseColor("#00FFFF"));
                } else {
                    dataText.setTextColor(Color.parseColor("#949494"));
                }
            }
        }
    }

    /**
     * Jumps to the number on the tapped label; a blank label fails to parse and is only logged.
     */
    View.OnClickListener pageIndexOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //智能跳页
            TextView textView = (TextView) v;
            try {
                int position = Integer.parseInt(textView.getText().toString()) - 1;

                if (position < 0) return;

                currindex = position;
                viewPager.setCurrentItem(position);

            } catch (Exception e) {
                Log.e(TAG, "跳页异常：position=" + textView.getText().toString());
            }
        }
    };

    /**
     * Labels each child of lineview with currgroup*5+i+1, and blanks past the last page: 12 pages
     * in group 2 give 11, 12 and three blanks. Every label also gets the jump listener.
     */
    private void UpdateMaxPageIndex() {
        // 遍历每个点数字
        for (int i = 0; i < lineview.getChildCount(); i++) {
            TextView datatext = (TextView) lineview.getChildAt(i);
            datatext.setOnClickListener(pageIndexOnClickListener);
            if (currgroup * 5 + i + 1 > pageViews.size()) {
                datatext.setText("");
            } else {
                datatext.setText("" + (currgroup * 5 + i + 1));
            }
        }
    }
}
