/*
 * On each broadcast, builds preference and download-dialog helpers from the receiving context. It
 * then forwards the event as empty message 1212121 to the Handler given to the constructor.
 */
package com.zentadex.xmgjj.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zentadex.xmgjj.utils.DownDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

/**
 *检查升级的广播接收.
 */
public class VersionUpdateBroad extends BroadcastReceiver {
	private SharedPreferencesUtil prefs;
	private Context context;
	private DownDialog downDialog;
	private NetworkClient requester = new NetworkClient();
	Handler handler;

	public VersionUpdateBroad(Handler handler) {
		this.handler = handler;
	}

	public VersionUpdateBroad() {
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.e("收到新版本广播","oooooo");
		this.context = context;
		prefs = new SharedPreferencesUtil(context);
		downDialog = new DownDialog(context);

		// With the no-argument constructor, handler is null, so handler.toString() throws. The
		// catch only prints the trace and no message is sent.
		try {
			Log.e("han", "" +handler.toString());
			handler.sendEmptyMessage(1212121);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
