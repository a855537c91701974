/*
 * Keeps a process-wide list of weak references to registered activities and finishes all of them
 * on exitApp. The singleton and the list are guarded by the instance lock. exitApp snapshots and
 * empties the list under that lock, then finishes the activities outside it.
 */
package com.zentadex.xmgjj.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理: 各界面创建时登记, 退出应用时统一关闭。
 * 只持有弱引用, 已销毁的界面不会被留住。
 */
public class AppManager {

	private static AppManager instance;
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 登记界面
	 */
	public synchronized void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有登记的界面
	 */
	public static void exitApp() {
		AppManager manager = getInstance();
		List<WeakReference<Activity>> copy;
		synchronized (manager) {
			copy = new ArrayList<WeakReference<Activity>>(manager.activities);
			manager.activities.clear();
		}
		for (WeakReference<Activity> ref : copy) {
			Activity activity = ref.get();
			// References already cleared by the garbage collector yield null and are skipped, as
			// are activities already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
