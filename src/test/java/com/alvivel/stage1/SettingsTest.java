/*
 * Checks that the settings screen writes each choice both to static GlobalApp fields and to shared
 * preferences, and that the rest of the app picks them up. Checkbox flags are flipped and then
 * reloaded through the application's onCreate. Style, server and font choices are then traced into
 * a board's list rows and a thread page's HTML.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvivel.comm.GlobalApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

public class SettingsTest extends HostTestBase {

    @Test
    public void checkBoxesSetTheirFlagsAndComeBackAfterARestart() {
        SettingActivity settings = start(SettingActivity.class, new Intent()).get();
        // boxes, keys and flags are parallel arrays. Index i of each must name the same setting,
        // or the loop compares the wrong flag and key.
        int[] boxes = {R.id.cbx_avatar, R.id.cbx_image_wifi, R.id.cbx_image_3g, R.id.cbx_isTail,
                R.id.cbx_image_browser, R.id.cbx_Notification, R.id.cbx_ReplyMessage};
        String[] keys = {"isRemoteAvatar", "image_wifi", "image_3g", "isTail", "image_browser", "isNotification", "isReply_newmessage"};
        BooleanSupplier[] flags = {() -> GlobalApp.isRemoteAvatar, () -> GlobalApp.image_wifi, () -> GlobalApp.image_3g,
                () -> GlobalApp.isTail, () -> GlobalApp.image_browser, () -> GlobalApp.isNotification, () -> GlobalApp.isReply_newmessage};
        boolean[] before = new boolean[boxes.length];
        SharedPreferences prefs = settings.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.findViewById(boxes[i]);
            before[i] = box.isChecked();
            assertEquals(before[i], flags[i].getAsBoolean());
            // One click flips both the GlobalApp flag and the "user_info" preference. The
            // preference read defaults to the old value, so a missing key fails.
            box.performClick();
            assertEquals(!before[i], flags[i].getAsBoolean());
            assertEquals(!before[i], prefs.getBoolean(keys[i], before[i]));
        }
        // The reply tail holds the device model when isTail is on and the fixed app line when it
        // is off. Clicking twice checks the other state and puts isTail back where the loop left
        // it.
        assertTrue(GlobalApp.tail.contains(GlobalApp.isTail ? Build.MODEL : "STAGE1 App for Android."));
        ((CheckBox) settings.findViewById(R.id.cbx_isTail)).performClick();
        assertTrue(GlobalApp.tail.contains(GlobalApp.isTail ? Build.MODEL : "STAGE1 App for Android."));
        ((CheckBox) settings.findViewById(R.id.cbx_isTail)).performClick();

        // Rerunning onCreate must read every flag back inverted, which shows the values come from
        // the saved preferences.
        RuntimeEnvironment.getApplication().onCreate();
        for (int i = 0; i < boxes.length; i++) assertEquals(!before[i], flags[i].getAsBoolean());
    }

    @Test
    public void styleServerAndFontSizesReachTheListsAndThePostPage() {
        SettingActivity settings = start(SettingActivity.class, new Intent()).get();
        Spinner style = settings.findViewById(R.id.spinner_style);
        assertEquals(3, style.getAdapter().getCount());
        // Style index 2 is checked through s1_style and the dark item background it sets.
        style.setSelection(2);
        waitFor(() -> GlobalApp.s1_style == 2);
        assertEquals("#121212", GlobalApp.strcolor_itembg);
        Spinner server = settings.findViewById(R.id.spinner_hostname);
        assertEquals("https://stage1st.com/2b", server.getAdapter().getItem(0));
        assertEquals(0, GlobalApp.HostnameIndex);

        SeekBar topic = settings.findViewById(R.id.seekBar1);
        // onStopTrackingTouch only fires from a touch, so each listener is called directly. The
        // stored sizes are progress plus 10: 10 gives topic size 20, 12 gives post size 22, and 3
        // gives the 13px size in the page.
        topic.setProgress(10);
        settings.topicOnChange.onStopTrackingTouch(topic);
        SeekBar post = settings.findViewById(R.id.seekBar2);
        post.setProgress(12);
        settings.postOnChange.onStopTrackingTouch(post);
        SeekBar from = settings.findViewById(R.id.seekBar3);
        from.setProgress(3);
        settings.fromOnChange.onStopTrackingTouch(from);
        assertEquals(20, GlobalApp.topicFontSize);
        assertEquals(22, settings.getSharedPreferences("font_Config", Context.MODE_PRIVATE).getInt("postFont", 0));

        PostsListActivity list = start(PostsListActivity.class, ReadingTest.board(77, "体育娱乐")).get();
        ReadingTest.titles(list, 0);
        ListView rows = ReadingTest.list(list, 0);
        TextView title = rows.getAdapter().getView(0, null, rows).findViewById(R.id.cust_list_item_2_txtTitle);
        // getTextSize returns pixels; dividing by scaledDensity gives back the 20 sp set above.
        assertEquals(20f, title.getTextSize() / title.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertEquals(settings.getResources().getColor(R.color.s2_listtext_color), title.getCurrentTextColor());

        // The thread page's shell is the last loadDataWithBaseURL data of page 0. It must carry
        // the dark background, the 22px post size and the 13px size from the third seekbar.
        String pageShell = org.robolectric.Shadows.shadowOf(page(openThread(thread(104, 0, 51)), 0)).getLastLoadDataWithBaseURL().data;
        assertTrue(pageShell, pageShell.contains("body{background-color: #121212;font-size: 22px;color:#E0E0E0;}"));
        assertTrue(pageShell.contains("font-size: 13px"));
    }
}
