package com.alvivel.comm;

import android.app.NotificationManager;
import android.content.Context;

import com.alvivel.stage1.R;

public class NotificationUtil {
	private Context context;
	private Class<?> cls;

	public NotificationUtil(Context context, Class<?> cls) {
		this.context = context;
		this.cls = cls;

	}

	public void showNotification() {
		if (!GlobalApp.isNotification)
			return;
	}

	/**
	 * 清除Notification
	 */
	public void clearNotification() {
		// Any exception here is printed and swallowed.
		try {
			NotificationManager manger = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is the R.drawable.logo resource id, so a notification must be posted with
			// that same id to be cleared.
			manger.cancel(R.drawable.logo);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
