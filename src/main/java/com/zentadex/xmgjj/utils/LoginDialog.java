/*
 * Shows the not-logged-in prompt by passing a fixed message, button labels and the login-choice
 * screen to PromptDialog.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;

import com.zentadex.xmgjj.view.LoginCheckActivity;

/**
 * 未登录/登录超时提示框: 点"确认"打开登录方式选择页 LoginCheckActivity, 点"取消"只关闭.
 * 同一个实例可以反复 show(); dismiss2() 在页面销毁时关闭它.
 */
public class LoginDialog extends PromptDialog {

	public LoginDialog(Context context) {
		super(context, "您尚未登录,请先登录.", "确认", "取消", LoginCheckActivity.class);
	}
}
