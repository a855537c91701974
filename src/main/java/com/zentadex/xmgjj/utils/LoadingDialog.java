/*
 * Wraps one spinner ProgressDialog, built in the constructor with a fixed message; show, dismiss
 * and isShowing all act on that same instance.
 */
package com.zentadex.xmgjj.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
	private ProgressDialog dialog;
	private Context context;
	private String message;
	
	public LoadingDialog(Context context,String message){
		this.context = context;
		this.message = message;
		initDialog();
	}
	
	private void initDialog(){
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		// Not cancelable, so the back key won't close it; only dismiss does.
		dialog.setCancelable(false);
	}
	
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}
}
