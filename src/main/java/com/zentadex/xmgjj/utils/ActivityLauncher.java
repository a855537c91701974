/*
 * Starts an activity of the given class from the given context, passing one string under the extra
 * key FILE_TEMP_UNICODE.
 */
package com.zentadex.xmgjj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

	public static void startActivityWithExtra(Context context, Class<? extends Activity> cls, String json) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("FILE_TEMP_UNICODE", json);
		context.startActivity(intent);
	}
	
}
