/*
 * Builds and shows a new confirmation alert on every showWithConfirm call. Only the context is
 * kept between calls, so nothing from an earlier dialog is reused.
 */
package com.zentadex.xmgjj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 销户提示框: 销户类提取提交前提醒用户账户将被销户,
 * 点"确认"后调用调用方传入的监听(进入承诺书), 点"取消"只关闭.
 */
public class XiaoHuDialogTip {

	private Context context;

	public XiaoHuDialogTip(Context context) {
		this.context = context;
	}

	public void showWithConfirm(final DialogInterface.OnClickListener confirmListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("办理此业务后该账户将销户，销户后账户无法恢复，请确认！");
		// Not cancelable, so the back key and outside taps cannot close it; the user must choose
		// one of the two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the listener runs, so the listener can open a new
				// screen without this dialog on top. A null listener makes confirm act like
				// cancel.
				dialog.dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(dialog, which);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
