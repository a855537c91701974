/*
 * Gives LoadingDialog a fixed submitting message and adds showDialog, dismissDialog and
 * isDialogShowing as direct pass-throughs to the inherited methods.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;

/**
 * 提交数据时的等待框, 即带固定提示语的 LoadingDialog.
 * showDialog / dismissDialog / isDialogShowing 是 show / dismiss / isShowing 的别名.
 */
public class PostDialog extends LoadingDialog {

	public PostDialog(Context context) {
		super(context, "正在提交数据,请稍等...");
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		dismiss();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}
}
