/*
 * Robolectric tests of rating a floor and voting in a poll on thread pages served by the forum
 * host. rateDialog opens a floor's menu and picks its first item, and voteDialog takes the
 * JSInterface.Vote argument from the page's script and calls it. Both hand back the dialog's form
 * views, so a test can press buttons or fill fields, confirm, and then check the toast and the
 * reloaded page. Guests and authors of their own floor must be refused.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RatingVoteTest extends HostTestBase {

    static AlertDialog latest() {
        // The cast throws if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the 评分 dialog of a floor through its floor menu. */
    static ViewGroup rateDialog(ContentActivity activity, int floor, String author) throws Exception {
        // Dialogs and toasts are reset first, so the wait below can tell a new dialog or toast
        // from one left over by an earlier step.
        ShadowDialog.reset();
        ShadowToast.reset();
        WritingTest.floorMenu(activity, floor, author, WritingTest.pidOfFloor(activity, floor));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf((AlertDialog) menu).clickOnItem(0);
        // The wait ends when either a dialog replaces the menu or a toast appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != menu || ShadowToast.getTextOfLatestToast() != null);
        // Returns null when no dialog replaced the menu or the dialog has no OK button, as when
        // rating is refused with a toast.
        return ShadowDialog.getLatestDialog() == null || latest().getButton(AlertDialog.BUTTON_POSITIVE) == null
                ? null : (ViewGroup) shadowOf(latest()).getView();
    }

    @Test
    public void rateWithinTheRangeThenTheRatingShowsUnderTheFloor() throws Exception {
        login("alice", "alice-pass");
        ContentActivity activity = openThread(thread(101, 3, 6));
        ViewGroup form = rateDialog(activity, 3, "bob");
        EditText reason = (EditText) form.getChildAt(0);
        ViewGroup row = (ViewGroup) form.getChildAt(1);
        TextView score = (TextView) row.getChildAt(1);
        // alice rates bob's floor 3 and has 8 operations left.
        assertEquals("当前剩余操作数：8", ((TextView) form.getChildAt(2)).getText().toString());
        // The row is minus, score, plus; six presses of plus from 0 stop at 4, and nine presses of
        // minus from 4 stop at -2, so the score stays between -2 and 4.
        for (int i = 0; i < 6; i++) row.getChildAt(2).performClick();
        assertEquals("4", score.getText().toString());
        for (int i = 0; i < 9; i++) row.getChildAt(0).performClick();
        assertEquals("-2", score.getText().toString());
        // The 18-character reason is cut to 15 characters.
        reason.setText("一二三四五六七八九十一二三四五六七八");
        assertEquals(15, reason.getText().length());
        // Two presses of plus bring -2 up to 0, and a score of 0 must be refused even though a
        // reason is filled in.
        row.getChildAt(2).performClick();
        row.getChildAt(2).performClick();
        WritingTest.confirm();
        assertEquals("评分不能为0，需填写评分理由", ShadowToast.getTextOfLatestToast());

        form = rateDialog(activity, 3, "bob");
        // In a new dialog, three presses of plus give +3, which must then show under the reloaded
        // floor along with the reason.
        for (int i = 0; i < 3; i++) ((ViewGroup) form.getChildAt(1)).getChildAt(2).performClick();
        ((EditText) form.getChildAt(0)).setText("截图清楚");
        WritingTest.confirm();
        waitForToast("评分成功");
        refresh(activity);
        // The wait passes once some recorded load holds both the reason and +3.
        waitFor(() -> RecordingWebView.loaded.stream().anyMatch(u -> u.contains("截图清楚") && u.contains("+3")));
    }

    @Test
    public void ownPostsAndGuestsCannotRate() throws Exception {
        // A guest, and then bob on his own floor 1, must each get the 无法进行评分 toast instead of a
        // form.
        ContentActivity guest = openThread(thread(101, 3, 6));
        rateDialog(guest, 1, "bob");
        assertEquals("无法进行评分", ShadowToast.getTextOfLatestToast());
        login("bob", "bob-pass");
        ContentActivity own = openThread(thread(101, 3, 6));
        ShadowToast.reset();
        rateDialog(own, 1, "bob");
        assertEquals("无法进行评分", ShadowToast.getTextOfLatestToast());
    }

    static LinearLayout voteDialog(ContentActivity activity) throws Exception {
        // The vote id comes from the first JSInterface.Vote('…') call in the page's script and is
        // passed straight to the interface.
        Matcher m = Pattern.compile("JSInterface\\.Vote\\('([^']+)'\\)").matcher(shown(activity));
        assertTrue(m.find());
        ShadowDialog.reset();
        call(js(activity), "Vote", m.group(1));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The options sit in a LinearLayout inside the ScrollView that is the first child of the
        // dialog's view.
        return (LinearLayout) ((ScrollView) ((ViewGroup) shadowOf(latest()).getView()).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void voteWithinMaxChoicesThenThePollShowsTheCounts() throws Exception {
        login("alice", "alice-pass");
        ContentActivity activity = openThread(thread(102, 0, 6));
        LinearLayout options = voteDialog(activity);
        // Thread 102's poll offers three options.
        assertEquals(3, options.getChildCount());
        WritingTest.confirm();
        // Confirming with nothing checked must be refused.
        assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());

        options = voteDialog(activity);
        // Checking a third option is undone, because at most two may be chosen, and a toast says
        // so.
        for (int i = 0; i < 3; i++) ((CheckBox) options.getChildAt(i)).setChecked(true);
        assertFalse(((CheckBox) options.getChildAt(2)).isChecked());
        assertEquals("最多选择2项", ShadowToast.getTextOfLatestToast());
        WritingTest.confirm();
        waitForToast("投票成功");
        refresh(activity);
        String poll = shown(activity);
        // After voting for the first two options, each shows 1 票, and the poll must say that
        // voting is over or already done.
        assertTrue(poll, poll.contains("角色甲</td><td >1 票") && poll.contains("角色乙</td><td >1 票")
                && poll.contains("投票已结束或您已参与过"));
    }
}
