/*
 * Displays a static layout and registers itself with AppManager; the back view only calls
 * onBackPressed, so it acts like the system back key.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

public class JszcActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jszc);
		AppManager.getInstance().addActivity(this);
		findViewById(R.id.person_center_back_linear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
