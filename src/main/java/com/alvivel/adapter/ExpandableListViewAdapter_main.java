/*
 * Feeds an ExpandableListView from a String array of group titles and a parallel list of ForumBean
 * lists, so index i selects both parent[i] and children.get(i). Group rows show the title and
 * child rows show each ForumBean's forum name, and both reuse the convertView passed in. When
 * GlobalApp.s1_style is above zero, text and group background colors come from GlobalApp color
 * resources. Most lookups catch any exception, log it and fall back to null, 0 or the child
 * position instead of throwing.
 */
package com.alvivel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alvivel.bean.ForumBean;
import com.alvivel.comm.GlobalApp;
import com.alvivel.stage1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛列表Adapter.
 */
public class ExpandableListViewAdapter_main extends BaseExpandableListAdapter{
	
	private final String TAG=getClass().getName();
	private String[] parent;
	/**
	 * Replaced by the constructor argument; if null is passed, each children lookup throws inside
	 * its try and takes its fallback value.
	 */
	private List<List<ForumBean>> children=new ArrayList<List<ForumBean>>();
	private Context context;
	private LayoutInflater inflater;
		
	public ExpandableListViewAdapter_main(Context context, 
			String[] parent,List<List<ForumBean>> child){
		
		this.parent=parent;
		this.children=child;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		try {
			return children.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			Log.e("异常","getChild异常");
			e.printStackTrace();
		}
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		int childID=childPosition ;
		try {
			// The child ID is the ForumBean's forumID parsed as an int, e.g. "12" gives 12; a
			// non-numeric forumID or a bad index leaves the child position as the ID.
			childID= Integer.parseInt(children.get(groupPosition).get(childPosition).getForumID()) ;
		} catch (Exception e) {
			Log.e("异常","getChildId异常");
			e.printStackTrace();
		}
		return childID;
	}

	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.custom_child_item1, null);
		}
		
		TextView textView=convertView.findViewById(R.id.custom_child_item1_text);
		textView.setText(((ForumBean)getChild(groupPosition, childPosition)).getForumName());
		
       // Colors are applied only when the style is non-zero; if the resource lookup throws, the
       // text keeps whatever color the layout or the reused view already had.
       if (GlobalApp.s1_style>0) {
			try {
				textView.setTextColor(context.getResources().getColor(GlobalApp.color_listtext));
			} catch (Exception e) {
				Log.e(TAG, "设置颜色异常");
			}
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		try {
			return children.get(groupPosition).size();
		} catch (Exception e) {
			Log.e("异常","getChildrenCount异常");
			e.printStackTrace();
		}
		return 0;
	}

	
	public Object getGroup(int groupPosition) {
		try {
			return parent[groupPosition];
		} catch (Exception e) {
			Log.e("异常","getGroup异常");
			e.printStackTrace();
		}
		return null;
	}

	public int getGroupCount() {
		try {
			// A null title array makes length throw, so the list shows zero groups.
			return parent.length;
		} catch (Exception e) {
			Log.e("异常","getGroupCount异常");
			e.printStackTrace();
		}
		return 0;
	}

	public long getGroupId(int groupPosition) {
		// Group IDs are just positions, while child IDs come from forum IDs.
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.custom_group_item1, null);
		}
		
		TextView textView=convertView.findViewById(R.id.custom_group_item1_text);
		// String.valueOf turns a null from getGroup into the text "null" rather than throwing.
		textView.setText(String.valueOf(getGroup(groupPosition)));

		if (GlobalApp.s1_style>0) {
			try {
				convertView.setBackgroundColor(context.getResources().getColor(GlobalApp.color_listbg));
				textView.setTextColor(context.getResources().getColor(GlobalApp.color_listtext));
			} catch (Exception e) {
				Log.e(TAG, "设置颜色异常");
			}
		}
		
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
