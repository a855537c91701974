/*
 * Builds one two-button AlertDialog in the constructor and keeps it, so subclasses only supply the
 * message, button labels and target screen. The positive button dismisses the dialog and starts
 * the target screen; the negative button only dismisses it. show() and dismiss2() check isShowing
 * first, so repeated calls are harmless.
 */
package com.zentadex.xmgjj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * 提示框: 确认按钮打开指定页面, 取消按钮只关闭. LoginDialog, WeakPwdDialog, CertificateDialog 共用.
 * 同一个实例可以反复 show().
 */
public class PromptDialog {

	private AlertDialog dialog;

	protected PromptDialog(final Context context, String message, String positive, String negative,
			final Class<?> screen) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, screen);
				// Starting an activity from a context that is not an Activity, such as the
				// application context, requires FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Created once here and reused by every show(), so the message and buttons cannot change
		// later.
		dialog = builder.create();
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭提示框(未显示时什么也不做).
	 */
	public void dismiss2() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
