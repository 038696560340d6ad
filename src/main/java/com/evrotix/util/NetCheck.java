/*
 * Checks whether a mobile or Wi-Fi connection is up and logs the result, using the context's text
 * as the tag. When a connection exists and a news indicator fragment instance is available, it
 * asks that fragment to update.
 */
package com.evrotix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evrotix.ui.fragment.news.NewsIndicatorFragment;

public class NetCheck {

	/**
	 * 检测网络
	 * @param context
	 */
	public static void checkNetWork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 设备可能没有移动或WiFi网络
		if ((mobNetInfo == null || !mobNetInfo.isConnected())
				&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
			// 未连接网络

			Log.i(context.toString(), "-->网络已断开");
			
		} else {

			Log.i(context.toString(), "-->网络已连接");
			// 加在数据
			if (NewsIndicatorFragment.getInstance() != null) {
				NewsIndicatorFragment.getInstance().update();
			}

		}

	}

}
