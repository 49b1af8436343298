/*
 * Watches horizontal flings on a paged screen and closes that screen when the user flings past its
 * first or last page twice within two seconds. One constructor binds it to a posts list activity
 * and the other to a content activity. The index each constructor sets picks whose currindex and
 * pageViews onFling reads and whose finish exit calls. isExit carries the first fling's state
 * between calls, and a delayed handler message clears it.
 */
package com.alvivel.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvivel.stage1.ContentActivity;
import com.alvivel.stage1.PostsListActivity;

/**
 * 捕捉手指滑动手势的处理类
 *
 */
public class GestureListenerEntity extends GestureDetector.SimpleOnGestureListener {
	private final String TAG = this.getClass().getName();// 日志输出标志
	/**
	 * 1 means the PA constructor was used and 2 the CA one; onFling and exit switch on it and
	 * ignore any other value.
	 */
	private int index;
	/**
	 * Set by the first qualifying fling at a page edge. A second fling finishes the activity only
	 * while this is still true.
	 */
	private boolean isExit;
	private Context context;
	private PostsListActivity PA;
	private ContentActivity CA;

	// 延迟消息到达后重置退出状态
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs 2000 ms after the first edge fling, so a second fling after that only shows the
			// toast again.
			isExit = false;
		}
	};

	public GestureListenerEntity(PostsListActivity PA, Context context) {

		this.PA = PA;
		this.context = context;
		this.index = 1;
	}

	public GestureListenerEntity(ContentActivity CA, Context context) {
		this.CA = CA;
		this.context = context;
		this.index = 2;
	}

	/**
	 * 移屏处理函数
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// e1：第1个ACTION_DOWN MotionEvent
		// e2：最后一个ACTION_MOVE MotionEvent
		// velocityX：X轴上的移动速度，像素/秒
		// velocityY：Y轴上的移动速度，像素/秒
		// 触发移动事件需要保证以下三个条件：
		// X轴上的移动距离大于130
		// Math.abs(velocityX) > 200：X轴上的移动速度大于最小速度
		// |Y轴位移 / X轴位移| < 0.6：滑动方向接近水平
		try {
			// A leftward fling only acts on the last page. Example: x goes from 400 to 200 and y
			// from 300 to 250, so the distance is 200 > 130 and the ratio is 50/200 = 0.25 < 0.6,
			// and it qualifies if |velocityX| > 200.
			if (e1.getX() - e2.getX() > 130 && Math.abs(velocityX) > 200
					&& Math.abs((e1.getY() - e2.getY())
					/ (e1.getX() - e2.getX())) < 0.6) {
				switch (index) {
					case 1:
						if (PA.currindex == PA.pageViews.size() - 1) {
							exit();
						}
						break;
					case 2:
						if (CA.currindex == CA.pageViews.size() - 1) {
							exit();
						}
						break;
				}

			} else if (e2.getX() - e1.getX() > 130 && Math.abs(velocityX) > 200
					&& Math.abs((e1.getY() - e2.getY())
					/ (e1.getX() - e2.getX())) < 0.6) {
				// A rightward fling only acts on the first page, index 0.
				switch (index) {
					case 1:
						if (PA.currindex == 0) {
							exit();
						}
						break;
					case 2:
						if (CA.currindex == 0) {
							exit();
						}
						break;
				}

			}
		} catch (Exception e) {
			// Any exception, such as a null event or an activity that was never set, is only
			// logged, and the fling falls through to the return below.
			Log.d(TAG, "检测滑动手势失败");
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}

		// Always returns the superclass result whether or not exit ran, so a handled fling is not
		// reported as consumed.
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * 连续滑动两次就退出
	 */
	public void exit() {
		// The first call shows a toast and starts the 2-second window. A call while the window is
		// open clears GlobalApp.isOnStop and finishes the bound activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(context, "再滑动一次返回", Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			GlobalApp.isOnStop = false;
			switch (index) {
				case 1:
					PA.finish();
					break;
				case 2:
					CA.finish();
					break;
			}
		}

	}

}
