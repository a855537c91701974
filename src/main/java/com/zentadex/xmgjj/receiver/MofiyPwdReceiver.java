/*
 * Broadcast receiver whose onReceive handler takes no action for any intent it is delivered.
 */
package com.zentadex.xmgjj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MofiyPwdReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
