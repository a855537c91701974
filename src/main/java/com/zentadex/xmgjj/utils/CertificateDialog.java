/*
 * Prompts an uncertified user by passing PromptDialog the message, a confirm and a cancel label,
 * and UserCertificateActivity as the target.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;

import com.zentadex.xmgjj.userview.UserCertificateActivity;

/**
 * 未实名认证提示框: "去认证"打开实名认证页 UserCertificateActivity, "取消"只关闭.
 */
public class CertificateDialog extends PromptDialog {

	public CertificateDialog(Context context) {
		super(context, "您尚未实名认证,请先进行实名认证", "去认证", "取消", UserCertificateActivity.class);
	}
}
