package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvivel.comm.GlobalApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShellTest extends HostTestBase {

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void leavingShowsTheNotificationAndComingBackClearsIt() {
        ActivityController<MainActivity> main = start(MainActivity.class, new Intent());
        main.pause().stop();
        Notification shown = shadowOf(notifications()).getNotification(R.drawable.logo);
        assertEquals("STAGE1", shadowOf(shown).getContentTitle());
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        main.start();
        assertNull(shadowOf(notifications()).getNotification(R.drawable.logo));

        main.get().findViewById(R.id.float_menu_iBtn).performClick();
        main.get().findViewById(R.id.float_setting_iBtn).performClick();
        main.pause().stop();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void notificationOffPostsNone() {
        GlobalApp.isNotification = false;
        start(MainActivity.class, new Intent()).pause().stop();
        assertEquals(0, shadowOf(notifications()).size());
    }

    static ShadowAlertDialog updateDialog() {
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) waitFor(() -> true);
        return ShadowDialog.getLatestDialog() == null ? null : shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewerServerVersionAsksToUpdate() {
        MainActivity main = start(MainActivity.class, new Intent()).get();
        ShadowAlertDialog dialog = updateDialog();
        assertEquals("发现新版本", dialog.getTitle());
        assertEquals("1.5", GlobalApp.ServerVersion);
        AlertDialog real = (AlertDialog) ShadowDialog.getLatestDialog();
        real.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://forum-home.example/", browser.getDataString());

        ShadowDialog.reset();
        start(MainActivity.class, new Intent());
        updateDialog();
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        cancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !cancel.isShowing());

        ShadowDialog.reset();
        start(MainActivity.class, new Intent());
        updateDialog();
        AlertDialog ignore = (AlertDialog) ShadowDialog.getLatestDialog();
        ignore.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> "1.5".equals(GlobalApp.IgnoreVersion));
    }

    @Test
    public void anIgnoredSameOrOlderVersionShowsNoDialog() {
        for (String[] versions : new String[][] {{"1.4", "1.5"}, {"1.5", ""}, {"2.0", ""}}) {
            GlobalApp.currentVersion = versions[0];
            GlobalApp.IgnoreVersion = versions[1];
            ShadowDialog.reset();
            start(MainActivity.class, new Intent());
            waitFor(() -> "1.5".equals(GlobalApp.ServerVersion));
            assertNull(updateDialog());
            GlobalApp.ServerVersion = "";
        }
    }

    @Test
    public void linksOpenTheirPageAndFloorAndPicturesTheirViewer() throws Exception {
        ContentActivity activity = openThread(thread(106, 1, 50));
        String floors = shown(activity);
        String redirect = "https://stage1st.com/2b/forum.php?mod=redirect&goto=findpost&ptid=105&pid=5052";
        assertTrue(floors, floors.contains("JSInterface.ViewTopic('105','','2')")
                && floors.contains("JSInterface.ViewTopicWithUrl('105','5052','" + redirect + "')"));
        assertTrue(floors, floors.contains("歌单第二页 $2</a>") && floors.contains("第42楼 $</a>")
                && floors.contains("JSInterface.ViewTopic('105','','') />旧址 $</a>")
                && floors.contains("JSInterface.ViewPic('https://stage1st.com/2b/it\\\\u0027s.png')"));
        call(js(activity), "ViewTopicWithUrl", "105", "5052", redirect);
        Intent floor = shadowOf(activity).getNextStartedActivity();
        assertEquals(105, floor.getIntExtra("pid", 0));
        assertEquals(2, floor.getIntExtra("page", 0));
        assertEquals("5052", floor.getStringExtra("gototag"));
        ContentActivity opened = openThread(floor);
        assertEquals(1, opened.currindex);
        assertTrue(shown(opened).contains("第42楼"));
        login("bob", "bob-pass");
        call(js(activity), "ViewTopicWithUrl", "105", "5052", redirect);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("page", 0));
        call(js(activity), "ViewTopic", "105", "", "2");
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("page", 0));

        String picture = "https://stage1st.com/2b/data/attachment/forum/202612/shot.png";
        call(js(activity), "ViewPic", picture);
        assertEquals(picture, shadowOf(activity).getNextStartedActivity().getDataString());
        GlobalApp.image_browser = false;
        call(js(activity), "ViewPic", picture);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        PictureViewActivity pictures = start(PictureViewActivity.class, viewer).get();
        assertEquals(picture, shadowOf((android.webkit.WebView) pictures.findViewById(R.id.picture_webview)).getLastLoadedUrl());
    }

    static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void backOnceWarnsAndTwoSwipesPastTheEndsClose() {
        MainActivity main = start(MainActivity.class, new Intent()).get();
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

        PostsListActivity list = start(PostsListActivity.class, ReadingTest.board(75, "生活")).get();
        View pager = list.findViewById(R.id.postslistguidePages);
        swipe(pager, 100, 500);
        assertEquals("再滑动一次返回", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        swipe(pager, 100, 500);
        assertTrue(list.isFinishing());

        ContentActivity thread = openThread(thread(104, 0, 51));
        ShadowToast.reset();
        swipe(thread.findViewById(R.id.content_guidePages), 500, 100);
        assertEquals("再滑动一次返回", ShadowToast.getTextOfLatestToast());
        swipe(thread.findViewById(R.id.content_guidePages), 500, 100);
        assertTrue(thread.isFinishing());
    }
}
