package com.zentadex.xmgjj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zentadex.xmgjj.userview.UserCertificateActivity;

/**
 * 未实名认证提示框: "去认证"打开实名认证页 UserCertificateActivity, "取消"只关闭.
 */
public class CertificateDialog {

	private AlertDialog dialog;

	public CertificateDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您尚未实名认证,请先进行实名认证");
		builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context, UserCertificateActivity.class);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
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
}
