/*
 * Wraps an AlertDialog built from the wifi_item layout, which has three choice rows. showDialog
 * always shows the dialog. When the network is available and MyApplication.initialized is set, it
 * also binds each row to raise its own MyApplication flag (isSyncing, isLoggedIn or isUpdating),
 * clear initialized and dismiss.
 */
package com.zentadex.xmgjj.ribbon;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.NetworkUtil;

public class WifiDialog {
	private AlertDialog dialog;
	/**
	 * Assigned once in initViews, before the dialog has been shown; showing and dismissing do not
	 * update it.
	 */
	public boolean showing=false;
	private LinearLayout isAlwaysLayout;
	private LinearLayout isThisTimeLayout;
	private LinearLayout isRefuseLayout;
	private Context context;
	public WifiDialog(Context context){
		this.context=context;
		this.dialog=new AlertDialog.Builder(context).create();
		initViews();
	}

	private void initViews(){
		// Inflated with a null parent. The three rows are looked up once here and reused by every
		// showDialog call.
		View inflate = LayoutInflater.from(context).inflate(R.layout.wifi_item,null);
		dialog.setView(inflate);
		isAlwaysLayout = (LinearLayout) inflate.findViewById(R.id.isAlwaysLinear);
		isThisTimeLayout = (LinearLayout) inflate.findViewById(R.id.isThisTimeLinear);
		isRefuseLayout = (LinearLayout) inflate.findViewById(R.id.isRefuseLinear);
		showing=dialog.isShowing();
	}
	public void showDialog() {
		dialog.show();
		
		// Handlers are bound only when the network is available and MyApplication.initialized is
		// true. Every choice clears initialized, so later calls skip this binding.
		if (NetworkUtil.isNetworkAvailable(context)&& MyApplication.initialized) {
			
			isAlwaysLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					MyApplication.isSyncing = true;
					MyApplication.initialized = false;
					dialog.dismiss();
				}
			});
			isThisTimeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyApplication.isLoggedIn = true;
					MyApplication.initialized = false;
					dialog.dismiss();
				}
			});
			isRefuseLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyApplication.isUpdating = true;
					MyApplication.initialized = false;
					dialog.dismiss();
				}
			});
		} 

	}

}
