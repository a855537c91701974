/*
 * Compares the SHA-1 fingerprint of the app's first signing certificate with an expected
 * fingerprint string and only logs the outcome. The constructor does all the work and exposes no
 * result. When no fingerprint can be had, it logs that the check did not run and stops.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Stand-in for the app-signature check (the platform's signing data and the release certificate
 * cannot be had here).
 * <p>
 * 应用签名校验: 创建时即取本应用签名证书的 SHA-1 指纹, 与传入的正式证书指纹
 * (形如 97:23:5C:...) 比较并记录结果; 调用方不读取结果, 所以不拦截启动。
 * 平台未提供签名数据时(如无签名信息的宿主环境)无法校验, 只记录"未校验", 不视为通过。
 */
public class SignCheck {

	private static final String TAG = "SignCheck";

	public SignCheck(Context context, String realCer) {
		String cer = getCertificateSHA1Fingerprint(context);
		if (cer == null) {
			Log.e(TAG, "签名未校验: 平台没有提供本应用的签名证书");
			return;
		}
		// The comparison ignores case, so an expected value in lowercase hex still matches. A null
		// realCer counts as a mismatch.
		if (!cer.equalsIgnoreCase(realCer)) {
			Log.e(TAG, "签名校验失败: " + cer);
		}
	}

	/**
	 * 本应用签名证书的 SHA-1 指纹, 大写十六进制以冒号分隔; 取不到时返回 null
	 */
	private static String getCertificateSHA1Fingerprint(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			// Only the first signature is hashed; any further signatures are ignored.
			byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					sb.append(':');
				}
				// Masking with 0xff maps a negative byte into 0-255, so -1 prints as FF and every
				// byte is exactly two hex digits.
				sb.append(String.format("%02X", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
