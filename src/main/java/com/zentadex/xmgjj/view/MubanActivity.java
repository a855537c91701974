package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

/**
 * Shows the lognin layout and registers with AppManager. initViews binds nothing.
 */
public class MubanActivity extends Activity {

	private void initViews() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lognin);
		AppManager.getInstance().addActivity(this);
		initViews();
	}
}
