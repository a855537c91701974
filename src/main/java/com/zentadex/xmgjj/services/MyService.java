/*
 * A started service that, once a certNo preference exists, sends one server request per minute
 * from a Timer thread and logs the reply. onStartCommand creates the preferences helper and
 * schedules the task at most once. Each run builds a request with TrsCode 9010 and the stored
 * certNo as receiveId, then posts a message with what = 1 to a handler whose handleMessage has an
 * empty body. onDestroy cancels the timer.
 */
package com.zentadex.xmgjj.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
	private NetworkClient httpClient = new NetworkClient();
	/**
	 * The timer runs as a daemon thread, so it does not keep the process alive. Once cancelled it
	 * cannot be scheduled again.
	 */
	private Timer timer = new Timer(true);
	/**
	 * A TimerTask can be scheduled only once, and scheduling it a second time throws
	 * IllegalStateException. This flag stops repeated start commands from trying.
	 */
	private boolean scheduled = false;
	private SharedPreferencesUtil prefs;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	// 定时任务
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			String url = null;
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("TrsCode", "9010");
			// putAll runs after buildHeader, so the TrsCode 9010 entry replaces any TrsCode the
			// common header already holds.
			HashMap<String, String> head = ApiParams.buildHeader();
			head.putAll(header);
			HashMap<String, String> extra = new HashMap<String, String>();
			// certNo is read on every run, so a changed value is sent on the next cycle.
			extra.put("receiveId", prefs.getString("certNo"));
			url = JsonUtil.buildRequest(head, extra);
			String data = httpClient.sendRequest(url,"9010");
			Log.i("TAG", data);
			// The handler was created with the service instance, so the message is delivered to
			// the thread that created the service.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("TestTag", "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("TestTag", "onDestroy");
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("TestTag", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created before the timer is scheduled, because the task reads certNo from it.
		prefs = new SharedPreferencesUtil(this);
		Log.i("TestTag", "onStartCommand");
		// The check only happens when a start command arrives. If certNo is missing, polling does
		// not begin until a later start command finds it set.
		if (!scheduled && prefs.getString("certNo") != null) {
			scheduled = true;
			// A delay of 0 runs the task at once, then every 60,000 ms.
			timer.schedule(task, 0, 1 * 60 * 1000); // 每1分钟执行一次
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
