/*
 * Pager test screen that shows three pages inflated from the same layout and logs page changes and
 * the x position of touches on the pager. The adapter reads pageViews, so the list is filled in
 * onCreate before the adapter is set. Each page's view also serves as its key object.
 */
package com.alvivel.stage1;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class testActivity extends Activity {
	private final String TAG = getClass().getName();
	private GuidePageAdapter guidePageAdapter = new GuidePageAdapter();
	private List<View> pageViews;
	private ViewGroup main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pageViews = new ArrayList<View>();
		// Each page is a separate inflation of fragment_pager_list, so the three views are
		// distinct objects even though their content matches.
		for (int i = 0; i < 3; i++) {
			pageViews.add(getLayoutInflater().inflate(
					R.layout.fragment_pager_list, null));
		}
		// 当前活动的布局
		main = (ViewGroup) getLayoutInflater().inflate(R.layout.test, null);
		// 当前活动的布局中的控件
		ViewPager vp = main.findViewById(R.id.testpage);
		setContentView(main);
		vp.setAdapter(guidePageAdapter);
		vp.setOnPageChangeListener(new GuidePageChangeListener());
		vp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d("嗯哼", "ACTION_DOWN x=" + event.getX());
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("嗯哼", "ACTION_MOVE x=" + event.getX());
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning false leaves the event unconsumed, so the pager still handles the
				// swipe after it is logged.
				return false;
			}

		});
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Log.d("嗯哼", "翻页=" + arg0);
		}
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are matched by identity, which holds because instantiateItem returns the same
			// view it added.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the view for this position, which is the same object instantiateItem
			// returned for it.
			try {
				((ViewPager) container).removeView(pageViews.get(position));
			} catch (Exception e) {
				Log.e("异常", "destroyItem异常：" + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			try {
				if (pageViews.size() < position) {
					return null;
				}
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			} catch (Exception e) {
				Log.e("异常", "instantiateItem(View,int)异常:");
				e.printStackTrace();
			}
			return null;
		}
	}
}
