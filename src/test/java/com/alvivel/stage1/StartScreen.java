/*
 * Prints MainActivity's first screen as text: its title, then every board group with each board's
 * name and child id indented below it, then any dialog that shows. Output is only printed; nothing
 * is asserted.
 */
package com.alvivel.stage1;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alvivel.bean.ForumBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: launches MainActivity (with GlobalApp from the manifest) under Robolectric against
 * the stand-in forum and prints what its first screen shows. Not part of the test suite.
 */
public class StartScreen extends HostTestBase {

    @Test
    public void printFirstScreen() {
        MainActivity main = start(MainActivity.class, new Intent()).get();
        StringBuilder out = new StringBuilder("\n==== ").append(main.getTitle()).append(" ====\n");
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.activiti_main_elistview)).getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(adapter.getGroup(g)).append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append("    ").append(((ForumBean) adapter.getChild(g, c)).getForumName())
                        .append(" (").append(adapter.getChildId(g, c)).append(")\n");
            }
        }
        // The dialog can appear after start, so the loop polls for up to 5000 ms. If none appears,
        // the dump simply has no dialog line.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            waitFor(() -> true);
        }
        // instanceof is false for null as well, so a missing dialog or a non-AlertDialog adds
        // nothing.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
            out.append("[dialog] ").append(dialog.getTitle()).append(": ").append(dialog.getMessage()).append('\n');
        }
        System.out.println(out);
    }
}
