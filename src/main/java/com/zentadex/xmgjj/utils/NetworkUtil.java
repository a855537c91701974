/*
 * Answers connectivity questions from the active network reported by ConnectivityManager. A null
 * context, a missing service or no active network all count as no network, so every check returns
 * false instead of throwing.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断, 通过 ConnectivityManager 读取当前活动网络。
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 是否已连接网络(任意类型)
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkConnected(context);
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Stricter than isNetworkConnected: the network must also report itself available.
		return info != null && info.isAvailable() && info.isConnected();
	}

	/**
	 * 当前是否为WIFI连接
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Mobile data or any other non-WiFi type gives false even while connected.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
