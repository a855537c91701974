/*
 * Sets up a non-cancelable horizontal progress dialog with a 0-100 range, so callers pass the
 * download percentage straight to setProgress.
 */
package com.zentadex.xmgjj.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 新版本下载进度框: 水平进度条, 0-100, 下载期间不能取消.
 * 调用方通过 setProgress / setMessage 更新进度, 下载完成后 dismiss.
 */
public class DownDialog extends ProgressDialog {

	public DownDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setTitle("正在下载");
		setMessage("0%");
		setMax(100);
		setCancelable(false);
	}
}
