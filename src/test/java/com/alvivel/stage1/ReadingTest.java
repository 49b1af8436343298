/*
 * Drives the board list, thread page, history, search and favourite screens under Robolectric and
 * checks what each one shows or starts. board builds the launch intent, list finds the ListView on
 * one pager page, and titles waits for that page's adapter before reading each row's "title"; most
 * list checks go through these three. Several tests change static GlobalApp state such as
 * HistoryTopicMap, ForumList or the login Sid. They then call the application's onCreate to see
 * what is read back.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.alvivel.bean.ForumBean;
import com.alvivel.comm.GlobalApp;
import com.alvivel.task.PostListTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadingTest extends HostTestBase {

    /**
     * The "id" extra is read back elsewhere with getLongExtra, so it must stay a long. "name"
     * becomes the activity title.
     */
    static Intent board(long id, String name) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        return intent;
    }

    /**
     * page indexes activity.pageViews, so it must name a page the activity has already built. The
     * ListView is looked up by the framework's android.R.id.list id inside that page view.
     */
    static ListView list(PostsListActivity activity, int page) {
        return activity.pageViews.get(page).findViewById(android.R.id.list);
    }

    static List<String> titles(PostsListActivity activity, int page) {
        // Rows arrive after the activity starts, so this waits until the page's ListView has an
        // adapter. Reading the count before then would dereference a null adapter.
        waitFor(() -> list(activity, page).getAdapter() != null);
        List<String> titles = new ArrayList<>();
        ListView list = list(activity, page);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Map keyed by column name. Calling toString on "title" means a
            // row without that key fails with a NullPointerException instead of being skipped.
            titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString());
        }
        return titles;
    }

    @Test
    public void threadListSplitsAFullPageIntoTwoAndOpensThreads() {
        // Board 77 fills its pages: the first page holds 50 rows, and its first title is numbered
        // 120.
        PostsListActivity activity = start(PostsListActivity.class, board(77, "体育娱乐")).get();
        assertEquals("体育娱乐", activity.getTitle());
        List<String> first = titles(activity, 0);
        assertEquals(50, first.size());
        assertEquals("闲聊 120", first.get(0));
        // Child 2 of the page-label row belongs to pager index 2 and reads "3", so the labels are
        // one-based.
        TextView label = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.Layout_linear_pspc)).getChildAt(2);
        assertEquals("3", label.getText().toString());
        label.performClick();
        // The click changes the page asynchronously, so the test waits for currindex to reach 2
        // before reading that page.
        waitFor(() -> activity.currindex == 2);
        // First titles step down by 50 per page (120, 70, 20), so the third page holds only the
        // last 20 rows.
        assertEquals("闲聊 20", titles(activity, 2).get(0));
        assertEquals(20, titles(activity, 2).size());
        assertEquals("闲聊 70", titles(activity, 1).get(0));

        ListView list = list(activity, 0);
        // Clicking row 0 opens ContentActivity with the row title as "name" and "isgotolast"
        // false. The default of true makes a missing extra fail the check.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("闲聊 120", opened.getStringExtra("name"));
        assertFalse(opened.getBooleanExtra("isgotolast", true));
        // The row's more button comes from the adapter's own getView and opens the same thread
        // with "isgotolast" true. Here the default of false catches a missing extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cust_list_item_2_iBtnMore).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isgotolast", false));
    }

    @Test
    public void aFailedListRequestGivesAnEmptyPage() {
        // Board 1003's request fails, yet page 0 still receives an adapter, which titles waits
        // for, with zero rows.
        PostsListActivity activity = start(PostsListActivity.class, board(1003, "人才市场")).get();
        assertTrue(titles(activity, 0).isEmpty());
    }

    @Test
    public void threadShowsFloorsPollAndRatingsToAGuest() {
        // As a guest, the shown HTML must carry floors 1 and 4 and the poll question. Smileys must
        // be rewritten to android_asset image paths, a banned-author notice must replace the
        // masked post's text, and each image must be wrapped in a JSInterface.ViewPic call.
        ContentActivity activity = openThread(thread(101, 3, 6));
        String floors = shown(activity);
        assertTrue(floors, floors.contains("第1楼") && floors.contains("第4楼") && floors.contains("大家都在追哪部？"));
        assertTrue(floors.contains("file:///android_asset/images/post/smile/face2017/001.png"));
        assertTrue(floors.contains("作者被禁止或删除") && !floors.contains("被屏蔽作者的原文"));
        assertTrue(floors.contains("JSInterface.ViewPic('https://stage1st.com/2b/data/attachment/forum/202612/shot.png')"));
        // Ratings reach the page later as a javascript:loadCt URL. RecordingWebView.loaded keeps
        // every such URL, so the test waits for one carrying the rating text and then checks a
        // rater with a +2 score.
        waitFor(() -> RecordingWebView.loaded.stream().anyMatch(u -> u.startsWith("javascript:loadCt(\"c") && u.contains("画面党")));
        assertTrue(RecordingWebView.loaded.stream().anyMatch(u -> u.contains("alice") && u.contains("+2")));

        // Thread 102 shows a guest the poll results and a note that voting is closed or already
        // used, not the voting form.
        String poll = shown(openThread(thread(102, 0, 6)));
        assertTrue(poll, poll.contains("投票结果，共有") && poll.contains("角色乙") && poll.contains("投票已结束或您已参与过"));
    }

    @Test
    public void aMaskedPostIsCompletedWithASavedSid() throws Exception {
        // With a logged-in Sid, the same threads show the masked author's original text and the
        // voting form with the poll's long-running note.
        login("bob", "bob-pass");
        assertFalse(GlobalApp.Sid.isEmpty());
        String floors = shown(openThread(thread(101, 3, 6)));
        assertTrue(floors, floors.contains("被屏蔽作者的原文"));
        String poll = shown(openThread(thread(102, 0, 6)));
        assertTrue(poll, poll.contains("我要投票") && poll.contains("这是一个长期投票"));
    }

    @Test
    public void pagesOfFortyWithLabelsAndTheLastPage() {
        // Opening with "isgotolast" true lands on the last page. With 45 floors at 40 per page
        // there are two pages, so currindex is 1 and the shown page runs from floor 41 to 45
        // without floor 40.
        Intent intent = thread(105, 44, 24);
        intent.putExtra("isgotolast", true);
        ContentActivity activity = openThread(intent);
        assertEquals(2, activity.pageViews.size());
        assertEquals(1, activity.currindex);
        String floors = shown(activity);
        assertTrue(floors, floors.contains("第41楼") && floors.contains("第45楼") && !floors.contains("第40楼"));
        android.view.ViewGroup labels = activity.findViewById(R.id.content_Layout_linear_pspc);
        // Label 1 reads "2" for the second page, and label 2 is blank because only two pages
        // exist.
        assertEquals("2", ((TextView) labels.getChildAt(1)).getText().toString());
        assertEquals("", ((TextView) labels.getChildAt(2)).getText().toString());
        // The test opens the floating menu before pressing jump. The dialog lists pages one-based,
        // so item 0 names page 1, and clicking it moves both currindex and the ViewPager to 0.
        activity.findViewById(R.id.float_menu_iBtn).performClick();
        activity.findViewById(R.id.float_jumpto_iBtn).performClick();
        ShadowAlertDialog jump = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("第1页", jump.getItems()[0]);
        jump.clickOnItem(0);
        waitFor(() -> activity.currindex == 0);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.content_guidePages)).getCurrentItem());

        // Opened with 1 where the first case passed 44, the thread still ends up with two pages
        // and two jump items. So the page count follows the loaded thread rather than the intent.
        ContentActivity stale = openThread(thread(105, 1, 24));
        assertEquals(2, stale.pageViews.size());
        stale.findViewById(R.id.float_jumpto_iBtn).performClick();
        assertEquals(2, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
        // A full page of 40 floors comes in two steps; the second reaches the loaded page too.
        RecordingWebView page = org.robolectric.shadow.api.Shadow.extract(page(stale, 0));
        // The shadow of page(stale, 0) is a RecordingWebView, whose per-view scripts list holds
        // every evaluateJavascript string. The wait can therefore see an earlier loadCt call even
        // after later ones.
        waitFor(() -> page.scripts.stream().anyMatch(s -> s.startsWith("javascript:loadCt(\"p2\"")));
    }

    @Test
    public void aThreadWithoutRepliesOpenedWithoutACountShowsItsPage() {
        // A count of -1 with zero as the third argument still yields one page, the thread's own
        // title and the no-replies notice.
        ContentActivity activity = openThread(thread(104, -1, 0));
        assertEquals(1, activity.pageViews.size());
        assertEquals("新手机到手", activity.getTitle());
        assertTrue(shown(activity).contains("还没有人回复"));
    }

    @Test
    public void readingHistoryIsRecordedReopenedAndListed() {
        // Opening a thread records it in the static HistoryTopicMap, keyed by thread id; the test
        // waits for the entry to appear.
        openThread(thread(103, 1, 75));
        waitFor(() -> GlobalApp.HistoryTopicMap.containsKey(103));
        // After the map is cleared, rerunning the application's onCreate must rebuild the entry,
        // title included.
        GlobalApp.HistoryTopicMap.clear();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("t103", GlobalApp.HistoryTopicMap.get(103).getTitle());
        GlobalApp.HistoryTopicMap.get(103).setPage(1);
        // Board 1006 lists the reading history. The entry's page is set to 1 for this listing and
        // set back to 0 afterwards.
        PostsListActivity history = start(PostsListActivity.class, board(1006, "浏览历史")).get();
        assertEquals("t103", titles(history, 0).get(0));
        GlobalApp.HistoryTopicMap.get(103).setPage(0);
    }

    @Test
    public void personalListsAndSearch() throws Exception {
        // Board 1004 lists for a guest. Board 1002 needs the login first and must then include all
        // three threads named.
        assertTrue(titles(start(PostsListActivity.class, board(1004, "悬赏大厅")).get(), 0).contains("悬赏：求推荐路由器"));
        login("bob", "bob-pass");
        assertTrue(titles(start(PostsListActivity.class, board(1002, "我参与的")).get(), 0)
                .containsAll(List.of("每日一曲", "悬赏：求推荐路由器", "本季新番讨论")));

        PostsListActivity activity = start(PostsListActivity.class, board(75, "生活")).get();
        // Pressing search with an empty box shows the empty-content toast and starts no activity.
        activity.findViewById(R.id.float_search_iBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Opening search from the options menu must leave the floating menu's visibility
        // unchanged. ShadowDialog is reset first so that getLatestDialog returns the new dialog.
        int floatMenu = activity.findViewById(R.id.float_menucontent_Linearlayout).getVisibility();
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_search);
        assertEquals(floatMenu, activity.findViewById(R.id.float_menucontent_Linearlayout).getVisibility());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("路由器");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        // Search results come back as board id 1005, whose listing holds just the one matching
        // title.
        assertEquals(1005L, search.getLongExtra("id", 0));
        assertEquals(List.of("悬赏：求推荐路由器"), titles(start(PostsListActivity.class, search).get(), 0));
    }

    @Test
    public void favouriteBoardTogglesAndShowsInGroupZeroAfterARestart() {
        // Favouriting stores the board id as the string "101" in GlobalApp.ForumList. The float
        // button and the menu item toggle the same state, and the fifth toggle leaves the board
        // favourited for the restart below.
        PostsListActivity activity = start(PostsListActivity.class, board(101, "宠物")).get();
        activity.findViewById(R.id.float_favorite_iBtn).performClick();
        assertEquals("已收藏，重启程序生效", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("101"), GlobalApp.ForumList);
        activity.findViewById(R.id.float_favorite_iBtn).performClick();
        assertEquals("已删除收藏，重启程序生效", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalApp.ForumList.isEmpty());
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertEquals("已收藏，重启程序生效", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        assertEquals("已删除收藏，重启程序生效", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.float_favorite_iBtn).performClick();

        // After ForumList is cleared and onCreate rerun, the favourite comes back as group 0's
        // fifth board, index 4.
        GlobalApp.ForumList.clear();
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity main = start(MainActivity.class, new Intent()).get();
        ExpandableListView boards = main.findViewById(R.id.activiti_main_elistview);
        assertEquals(5, boards.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("宠物", ((ForumBean) boards.getExpandableListAdapter().getChild(0, 4)).getForumName());
        // The group is expanded first, because only children of an expanded group have a flat list
        // position to click.
        boards.expandGroup(0);
        boards.performItemClick(null, boards.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 4)), 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101L, opened.getLongExtra("id", 0));
        assertEquals("宠物", opened.getStringExtra("name"));
    }

    @Test
    public void postListTaskHandsTheCallerTwoPagesOfTwenty() {
        List<List<Map<String, Object>>> result = new ArrayList<>();
        MainActivity main = start(MainActivity.class, new Intent()).get();
        List<Object> empty = new ArrayList<>();
        // Board 4 yields two empty pages rather than none.
        new PostListTask(main, empty::add).execute(4);
        waitFor(() -> !empty.isEmpty());
        assertEquals(List.of(List.of(), List.of()), empty.get(0));
        new PostListTask(main, result::addAll).execute(77);
        waitFor(() -> !result.isEmpty());
        assertEquals(2, result.size());
        assertEquals(20, result.get(0).size());
        assertEquals(20, result.get(1).size());
        // Pages hold 20 rows, so the second page starts 20 titles lower: 120, then 100.
        assertEquals("闲聊 120", result.get(0).get(0).get("title"));
        assertEquals("闲聊 100", result.get(1).get(0).get("title"));
    }

    @Test
    public void testScreenSwipesBetweenItsThreePages() {
        // The test screen's ViewPager has three pages, and setCurrentItem moves to the last page
        // and back to the first.
        testActivity activity = start(testActivity.class, new Intent()).get();
        ViewPager pager = activity.findViewById(R.id.testpage);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }
}
