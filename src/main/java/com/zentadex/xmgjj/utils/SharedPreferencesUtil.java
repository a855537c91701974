/*
 * Wraps one private preferences file, so values written through any instance are seen by all
 * others. Reads default to an empty string, which callers cannot tell apart from a stored empty
 * value.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储: 应用的全部设置(会话、登录用户信息、版本、上传计数等)存放在同一个
 * SharedPreferences 文件中, 任何实例读写的都是同一份数据。
 * 读取时键不存在返回 "" (调用处用 equals("") / TextUtils.isEmpty 判断)。
 * get/getValue 与 getString, put/putValue/save/saveValue 与 putString 是同一操作的别名。
 */
public class SharedPreferencesUtil {

	/** 唯一的存储文件名 */
	private static final String PREFS_NAME = "xmgjj_prefs";

	private final SharedPreferences preferences;

	public SharedPreferencesUtil(Context context) {
		// The application context keeps the preferences from holding an Activity; the passed
		// context is used only when it has no application context.
		Context appContext = context.getApplicationContext();
		preferences = (appContext != null ? appContext : context)
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 读取字符串, 不存在时返回 ""
	 */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public String get(String key) {
		return getString(key);
	}

	public String getValue(String key) {
		return getString(key);
	}

	/**
	 * 保存字符串
	 */
	public void putString(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a following
		// getString already sees the new value.
		preferences.edit().putString(key, value).apply();
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void putValue(String key, String value) {
		putString(key, value);
	}

	public void save(String key, String value) {
		putString(key, value);
	}

	public void saveValue(String key, String value) {
		putString(key, value);
	}
}
