/*
 * Answers network questions for a Context. isLoadPic combines the current Wi-Fi state with the
 * image_wifi and image_3g settings in GlobalApp to decide whether pictures load.
 */
package com.alvivel.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SettingUtil {private Context context;

	public SettingUtil(Context context) {
		this.context = context;
	}

	/**
	 * 检测wifi是否可用
	 */
	public boolean wifiStatus() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi NetworkInfo counts as not connected.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}

	};

	/**
	 * 图片加载设置
	 */
	public boolean isLoadPic() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Any state other than connected Wi-Fi, including no network at all, follows the
		// mobile-data setting image_3g.
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
			if (GlobalApp.image_wifi) {
				return true;
			} else {
				return false;
			}

		} else {
			if (GlobalApp.image_3g) {
				return true;
			} else {
				return false;
			}

		}

	}
}
