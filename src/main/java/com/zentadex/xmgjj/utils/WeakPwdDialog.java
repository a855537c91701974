/*
 * Shows the weak-password prompt by passing a fixed message, button labels and the password-change
 * screen to PromptDialog.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;

import com.zentadex.xmgjj.view.ModifyPasswordActivity;

/**
 * 弱密码提示框(与登录时的弱密码提示相同): "立即修改"打开修改密码页 ModifyPasswordActivity,
 * "稍后再说"只关闭.
 */
public class WeakPwdDialog extends PromptDialog {

	public WeakPwdDialog(Context context) {
		super(context, "您的密码太弱,部分业务无法办理,需修改才能操作", "立即修改", "稍后再说", ModifyPasswordActivity.class);
	}
}
