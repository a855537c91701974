/*
 * Creates the alert once in the constructor and reuses it, so the same message can be shown many
 * times. show() skips the call while the dialog is already visible, and the only button just
 * dismisses it.
 */
package com.zentadex.xmgjj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 简单提示框: 标题"提示", 一条消息和一个"确定"按钮, 点击后关闭.
 * 同一个实例可以反复 show().
 */
public class SimpleMessageDialog {

	private AlertDialog dialog;

	public SimpleMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
	}

	public void show() {
		// 已经显示时不再重复弹出
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
