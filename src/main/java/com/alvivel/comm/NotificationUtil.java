/*
 * Shows and removes one notification that reopens a chosen activity while the app runs in the
 * background. The class passed to the constructor is the tap target. Both methods use
 * R.drawable.logo as the notification id, so clearNotification removes what showNotification
 * posted, and posting again replaces it.
 */
package com.alvivel.comm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alvivel.stage1.R;

public class NotificationUtil {
	private Context context;
	private Class<?> cls;

	public NotificationUtil(Context context, Class<?> cls) {
		this.context = context;
		this.cls = cls;

	}

	public void showNotification() {
		// When notifications are turned off in settings, nothing is shown.
		if (!GlobalApp.isNotification)
			return;
		try {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 点击通知回到离开时的页面
			Intent intent = new Intent(context, cls);
			// SINGLE_TOP reuses the target activity if it is already on top instead of stacking a
			// new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// FLAG_UPDATE_CURRENT refreshes any existing pending intent with request code 0. An
			// explicit mutability flag is required on newer Android versions.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			String appName = context.getString(R.string.app_name);
			Notification.Builder builder;
			// Android 8.0 and later require a channel. Creating one that already exists does
			// nothing, so repeated calls are harmless.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel("stage1", appName,
						NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(context, "stage1");
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setSmallIcon(R.drawable.logo).setContentTitle(appName)
					.setContentText("正在后台运行，点击返回").setContentIntent(pendingIntent);
			// 与 clearNotification 使用同一个 id
			manager.notify(R.drawable.logo, builder.build());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 清除Notification
	 */
	public void clearNotification() {
		try {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels by the same id used in notify. Any failure is only printed.
			manager.cancel(R.drawable.logo);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
