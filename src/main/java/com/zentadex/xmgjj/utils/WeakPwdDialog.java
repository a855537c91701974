package com.zentadex.xmgjj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zentadex.xmgjj.view.ModifyPasswordActivity;

/**
 * 弱密码提示框(与登录时的弱密码提示相同): "立即修改"打开修改密码页 ModifyPasswordActivity,
 * "稍后再说"只关闭.
 */
public class WeakPwdDialog {

	private AlertDialog dialog;

	public WeakPwdDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您的密码太弱,部分业务无法办理,需修改才能操作");
		builder.setPositiveButton("立即修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, ModifyPasswordActivity.class);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
	}

	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
