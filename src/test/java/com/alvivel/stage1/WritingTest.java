/*
 * Covers posting: quick replies, new threads, floor replies, quotes, edits and thread favourites,
 * each read back from the thread or board after a refresh. confirm and submit press through the
 * confirmation dialog. floorMenu opens a floor's menu through the page's JavaScript bridge, and
 * pidOfFloor pulls a floor's pid from the shown HTML. Most tests log in first, and drafts kept in
 * GlobalApp survive leaving an editor with back.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.alvivel.comm.GlobalApp;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class WritingTest extends HostTestBase {

    /**
     * Waits for a showing AlertDialog, presses its positive button, then waits once more on an
     * always-true condition.
     */
    static void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /**
     * Meant only for input that passes validation. The editor must be finishing after the
     * confirmation, so a rejected post fails the assertion.
     */
    static void submit(NewTopicActivity activity) {
        activity.findViewById(R.id.activity_edit_BtnSubmit).performClick();
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickReplyWithAnEmoticonIsInTheThreadAfterARefresh() throws Exception {
        // A one-character reply is refused with the length toast before any dialog appears.
        login("bob", "bob-pass");
        ContentActivity activity = openThread(thread(103, 1, 75));
        View box = activity.findViewById(R.id.content_Layout_linear_reply);
        activity.findViewById(R.id.float_reply_iBtn).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        EditText text = activity.findViewById(R.id.activity_edit_replytxt);
        text.setText("好");
        activity.findViewById(R.id.activity_edit_iBtnsubmit).performClick();
        assertEquals("回帖内容长度要求大于2字节", ShadowToast.getTextOfLatestToast());

        text.setText("手机不错");
        // The face button toggles the emoticon tabs. The test records the state after one click
        // and checks that a second click reverses it.
        activity.findViewById(R.id.activity_edit_iBtnFace).performClick();
        TabHost tabs = activity.getTabHost();
        int shown = tabs.getVisibility();
        activity.findViewById(R.id.activity_edit_iBtnFace).performClick();
        assertEquals(shown == View.GONE ? View.VISIBLE : View.GONE, tabs.getVisibility());
        // The goose2017 tab's content is an intent for EmotionActivity, and the five other tabs
        // must exist too.
        TabHost.TabSpec goose = ((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag("goose2017");
        Intent emotions = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(goose)).getContentAsIntent();
        for (String key : new String[] {"face2017", "animal2017", "bundam2017", "carton2017", "device2017"}) {
            assertNotNull(((ShadowTabHost) Shadow.extract(tabs)).getSpecByTag(key));
        }
        EmotionActivity panel = start(EmotionActivity.class, emotions).get();
        GridView grid = panel.findViewById(R.id.emotion_gv);
        // The panel shows 3 emoticons, and clicking position 1 inserts code 002, so the codes are
        // one-based.
        assertEquals(3, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getView(1, null, grid));
        grid.performItemClick(null, 1, 1);
        waitFor(() -> text.getText().toString().contains("[s:goose2017/002]"));

        // After confirming, the success toast shows and the reply box hides. The new floor appears
        // only after the refresh, with the emoticon turned into an android_asset image path.
        activity.findViewById(R.id.activity_edit_iBtnsubmit).performClick();
        confirm();
        waitForToast("回复主题成功，重新刷新帖子可见。");
        assertEquals(View.GONE, box.getVisibility());
        refresh(activity);
        String floors = shown(activity);
        assertTrue(floors, floors.contains("手机不错") && floors.contains("file:///android_asset/images/post/smile/goose2017/002.png"));
    }

    @Test
    public void backKeepsTheReplyDraftAndAGuestIsRefused() {
        ContentActivity activity = openThread(thread(104, 0, 51));
        activity.findViewById(R.id.float_reply_iBtn).performClick();
        EditText text = activity.findViewById(R.id.activity_edit_replytxt);
        text.setText("写了一半");
        // Back hides the reply box and keeps the text in GlobalApp.edit_ReplyBean.Content;
        // reopening the box puts it back in the field.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.findViewById(R.id.content_Layout_linear_reply).getVisibility());
        assertEquals("写了一半", GlobalApp.edit_ReplyBean.Content);
        activity.findViewById(R.id.float_reply_iBtn).performClick();
        assertEquals("写了一半", text.getText().toString());
        // As a guest, the submit still reaches the confirmation dialog and is only then refused
        // with the not-logged-in toast.
        activity.findViewById(R.id.activity_edit_iBtnsubmit).performClick();
        confirm();
        waitForToast("您尚未登录，请登陆后发帖回帖。");
    }

    @Test
    public void newThreadWithTypeAndBBCodeShowsAfterTheBoardIsRefreshed() throws Exception {
        login("alice", "alice-pass");
        PostsListActivity board = start(PostsListActivity.class, ReadingTest.board(48, "影视")).get();
        ReadingTest.titles(board, 0);
        board.findViewById(R.id.float_edit_iBtn).performClick();
        Intent intent = shadowOf(board).getNextStartedActivity();
        NewTopicActivity editor = start(NewTopicActivity.class, intent).get();
        assertEquals("影视-发帖", editor.getTitle());
        EditText title = editor.findViewById(R.id.activity_edit_Title);
        EditText content = editor.findViewById(R.id.activity_edit_Content);
        // Validation checks the title first: an empty title is refused, and then a one-character
        // body.
        editor.findViewById(R.id.activity_edit_BtnSubmit).performClick();
        assertEquals("标题长度要求大于1字节", ShadowToast.getTextOfLatestToast());
        title.setText("新片推荐");
        content.setText("看");
        editor.findViewById(R.id.activity_edit_BtnSubmit).performClick();
        assertEquals("内容长度要求大于2字节", ShadowToast.getTextOfLatestToast());

        int[] buttons = {R.id.activity_edit_BtnUrl, R.id.activity_edit_BtnImg, R.id.activity_edit_BtnBlack,
                R.id.activity_edit_BtnQuote, R.id.activity_edit_BtnDel, R.id.activity_edit_BtnUnder};
        String[] codes = {"[url][/url]", "[img][/img]", "[b][/b]", "[quote][/quote]", "[s][/s]", "[u][/u]"};
        // Each button inserts a tag pair at the cursor and leaves the cursor between the tags. For
        // "[url][/url]" after the one-character body, indexOf("[/") is 5, so the cursor lands at 1
        // + 5 = 6.
        for (int i = 0; i < buttons.length; i++) {
            content.setText("看");
            content.setSelection(1);
            editor.findViewById(buttons[i]).performClick();
            assertEquals("看" + codes[i], content.getText().toString());
            assertEquals(1 + codes[i].indexOf("[/"), content.getSelectionStart());
        }
        // The face emoticon goes in at cursor 2, before the existing bold tag, as code 001 for
        // item 0.
        content.setText("这部[b]很好看[/b]");
        content.setSelection(2);
        Intent faces = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(((ShadowTabHost) Shadow.extract(editor.getTabHost()))
                .getSpecByTag("face2017"))).getContentAsIntent();
        ((GridView) start(EmotionActivity.class, faces).get().findViewById(R.id.emotion_gv)).performItemClick(null, 0, 0);
        waitFor(() -> content.getText().toString().equals("这部[s:face2017/001][b]很好看[/b]"));
        // The type spinner offers 5 entries, and entry 1 is chosen before submitting.
        Spinner types = editor.findViewById(R.id.activity_edit_SpinnerCategory);
        assertEquals(5, types.getAdapter().getCount());
        types.setSelection(1);
        submit(editor);
        waitForToast("发布主题成功，重新刷新板块可见。");

        // The new thread shows on the board only after its refresh button is pressed, so the wait
        // polls page 0's titles.
        board.findViewById(R.id.float_refresh_iBtn).performClick();
        waitFor(() -> ReadingTest.titles(board, 0).contains("新片推荐"));
    }

    @Test
    public void backKeepsTheNewThreadDraft() {
        // The editor is launched with an int "fid". Back saves both fields, and a new editor
        // started with the same intent restores them.
        Intent intent = new Intent().putExtra("fid", 75).putExtra("name", "生活");
        NewTopicActivity editor = start(NewTopicActivity.class, intent).get();
        ((EditText) editor.findViewById(R.id.activity_edit_Title)).setText("草稿标题");
        ((EditText) editor.findViewById(R.id.activity_edit_Content)).setText("草稿内容");
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        NewTopicActivity again = start(NewTopicActivity.class, intent).get();
        assertEquals("草稿标题", ((EditText) again.findViewById(R.id.activity_edit_Title)).getText().toString());
        assertEquals("草稿内容", ((EditText) again.findViewById(R.id.activity_edit_Content)).getText().toString());
    }

    /** The floor menu of floor (0-based) as the page's avatar link calls it; returns the dialog's items. */
    static ShadowAlertDialog floorMenu(ContentActivity activity, int floor, String author, String pid) throws Exception {
        // Calls the page's Operating bridge method with the 0-based floor index as a string, the
        // author, a content string, a fixed time value and the pid. The menu dialog it opens is
        // returned.
        call(js(activity), "Operating", String.valueOf(floor), author, "楼层内容", "1765000000000", pid);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
    }

    static String pidOfFloor(ContentActivity activity, int floor) {
        // Finds the page's Oclick call for that 0-based floor and returns its fourth argument, the
        // digits of the pid. The assertion fails if that floor is not in the HTML.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Oclick\\('" + floor + "','[^']*','\\d+','(\\d+)'").matcher(shown(activity));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void replyQuoteAndAdvancedReplyFromTheThread() throws Exception {
        login("alice", "alice-pass");
        ContentActivity activity = openThread(thread(103, 1, 75));
        String pid = pidOfFloor(activity, 0);
        // On another user's floor the menu has three items. Item 1 opens a reply editor whose
        // title shows the floor one-based.
        ShadowAlertDialog menu = floorMenu(activity, 0, "bob", pid);
        assertEquals(3, menu.getItems().length);
        menu.clickOnItem(1);
        Intent reply = shadowOf(activity).getNextStartedActivity();
        NewTopicActivity editor = start(NewTopicActivity.class, reply).get();
        assertEquals("回复 1楼(bob)", editor.getTitle());
        ((EditText) editor.findViewById(R.id.activity_edit_Content)).setText("楼层回复内容");
        submit(editor);
        waitForToast("回复主题成功，重新刷新帖子可见。");

        // Item 2 opens a quote editor. Its body starts with a quote block naming floor 1 and its
        // author, holds the floor text, and ends with an @mention and CRLF; isReply_newmessage
        // must be true.
        floorMenu(activity, 0, "bob", pid).clickOnItem(2);
        NewTopicActivity quote = start(NewTopicActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        assertTrue(GlobalApp.isReply_newmessage);
        String quoted = ((EditText) quote.findViewById(R.id.activity_edit_Content)).getText().toString();
        assertTrue(quoted, quoted.startsWith("[quote]引用第1楼bob于") && quoted.contains("楼层内容") && quoted.endsWith("@bob\r\n"));
        submit(quote);
        waitForToast("回复主题成功，重新刷新帖子可见。");

        activity.findViewById(R.id.float_reply_iBtn).performClick();
        ((EditText) activity.findViewById(R.id.activity_edit_replytxt)).setText("高级回复的内容");
        // The advanced button carries the quick-reply text into a full editor titled for advanced
        // replies.
        activity.findViewById(R.id.activity_edit_iBtnadvanced).performClick();
        NewTopicActivity advanced = start(NewTopicActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        assertEquals("高级回复", advanced.getTitle());
        submit(advanced);
        waitForToast("回复主题成功，重新刷新帖子可见。");

        // All three replies appear in the thread only after the refresh.
        refresh(activity);
        String floors = shown(activity);
        assertTrue(floors, floors.contains("楼层回复内容") && floors.contains("引用第1楼bob") && floors.contains("高级回复的内容"));
    }

    @Test
    public void editOwnPostKeepsOneTail() throws Exception {
        login("alice", "alice-pass");
        ContentActivity activity = openThread(thread(106, -1, 0));
        // Only the author's own floor gets a fourth menu item, the edit entry at index 3.
        assertEquals(3, floorMenu(activity, 0, "bob", pidOfFloor(activity, 0)).getItems().length);
        ShadowDialog.reset();
        // Launching the editor directly for another user's post finishes it at once, without any
        // dialog.
        NewTopicActivity notOwn = start(NewTopicActivity.class, new Intent().putExtra("fid", 50).putExtra("tid", 106)
                .putExtra("pid", Integer.parseInt(pidOfFloor(activity, 1))).putExtra("oid", 3).putExtra("author", "bob")).get();
        assertTrue(notOwn.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        for (String text : new String[] {"第一次编辑", "第二次编辑"}) {
            ShadowDialog.reset();
            ShadowAlertDialog menu = floorMenu(activity, 0, "alice", pidOfFloor(activity, 0));
            assertEquals("编辑", menu.getItems()[3]);
            menu.clickOnItem(3);
            NewTopicActivity editor = start(NewTopicActivity.class, shadowOf(activity).getNextStartedActivity()).get();
            EditText content = editor.findViewById(R.id.activity_edit_Content);
            waitFor(() -> content.getText().length() > 0);
            assertEquals("读书笔记", ((EditText) editor.findViewById(R.id.activity_edit_Title)).getText().toString());
            // The regex replaces only the text before the first CR, LF or hyphen, so the "----"
            // tail line stays in place on both edits.
            content.setText(content.getText().toString().replaceFirst("^[^\r\n-]*", text));
            submit(editor);
            waitForToast("编辑帖子成功，重新刷新帖子可见。");
        }
        refresh(activity);
        String floors = shown(activity);
        assertTrue(floors, floors.contains("第二次编辑") && !floors.contains("第一次编辑"));
        // Splitting on the tail marker gives one more part than there are markers. Exactly 2 parts
        // means one tail, so editing did not add a second.
        assertEquals(floors, 1, floors.split("----发送自").length - 1);
        assertTrue(floors, floors.contains("第二次编辑<br /><br />----发送自"));
    }

    @Test
    public void favouriteThreadOnceThenRefusedAndListed() throws Exception {
        login("alice", "alice-pass");
        ContentActivity activity = openThread(thread(102, 0, 6));
        // The first favourite succeeds, the second gets the failure toast, and the thread is
        // listed on board 1001.
        activity.findViewById(R.id.float_favorite_iBtn).performClick();
        waitForToast("帖子收藏成功。");
        activity.findViewById(R.id.float_favorite_iBtn).performClick();
        waitForToast("帖子收藏失败,可能已经收藏这个帖子。");
        assertTrue(ReadingTest.titles(start(PostsListActivity.class, ReadingTest.board(1001, "收藏的帖子")).get(), 0)
                .contains("投票：最喜欢的角色"));
    }
}
