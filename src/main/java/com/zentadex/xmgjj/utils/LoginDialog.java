package com.zentadex.xmgjj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zentadex.xmgjj.view.LoginCheckActivity;

/**
 * 未登录/登录超时提示框: 点"确认"打开登录方式选择页 LoginCheckActivity, 点"取消"只关闭.
 * 同一个实例可以反复 show(); dismiss2() 在页面销毁时关闭它.
 */
public class LoginDialog {

	private AlertDialog dialog;

	public LoginDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您尚未登录,请先登录.");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent login = new Intent(context, LoginCheckActivity.class);
				if (!(context instanceof Activity)) {
					login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(login);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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

	/**
	 * 关闭提示框(未显示时什么也不做).
	 */
	public void dismiss2() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
