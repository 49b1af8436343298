/*
 * Checks that the main screen's expandable list starts with four groups, 个人 first and 交流 last, and
 * that children carry the forum's ids: the fourth 个人 entry, 浏览历史, has child id 1006, and 动漫, the
 * first board of group 1, has id 6.
 */
package com.alvivel.stage1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alvivel.bean.ForumBean;

import org.junit.Test;

public class MainActivityTest extends HostTestBase {

    @Test
    public void startShowsGroupsWithTheirBoards() {
        MainActivity main = start(MainActivity.class, new Intent()).get();
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.activiti_main_elistview)).getExpandableListAdapter();
        assertEquals(4, adapter.getGroupCount());
        assertEquals("个人", adapter.getGroup(0));
        assertEquals("交流", adapter.getGroup(3));
        assertEquals(4, adapter.getChildrenCount(0));
        assertEquals("浏览历史", ((ForumBean) adapter.getChild(0, 3)).getForumName());
        assertEquals(1006, adapter.getChildId(0, 3));
        assertEquals("动漫", ((ForumBean) adapter.getChild(1, 0)).getForumName());
        assertEquals(6, adapter.getChildId(1, 0));
    }
}
