/*
 * Reads facts about the installed package from the Context given at construction. Failures fall
 * back to fixed values instead of throwing.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 应用自身信息: 版本名(用于版本更新比较)和应用在外部存储上的目录名。
 */
public class MyAppUtils {

	private Context context;

	public MyAppUtils(Context context) {
		this.context = context;
	}

	/**
	 * 当前安装的版本名, 如 1.0.0。调用处去掉点后按整数比较, 取不到时返回 "0"。
	 */
	public String getVersionName() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing or empty version name is treated like a lookup failure, so callers
			// comparing versions always get a parsable string.
			if (info.versionName != null && info.versionName.length() > 0) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("MyAppUtils", "versionName not available");
		// "0" compares lower than any real version, so a failed lookup makes any server version
		// look newer.
		return "0";
	}

	/**
	 * 应用在外部存储上的目录名(取包名)
	 */
	public String getAppDirName() {
		return context.getPackageName();
	}
}
