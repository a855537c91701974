/*
 * Shows short or long toasts; when the global toastEnabled switch is false, both methods do
 * nothing.
 */
package com.zentadex.xmgjj.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	
	public static boolean toastEnabled = true;
	
	public static void showShortToast(Context context,CharSequence message){
		if(toastEnabled)
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context,CharSequence message){
		if(toastEnabled)
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
