/*
 * Shows a static layout, registers the activity with AppManager, and finishes when its exit layout
 * is tapped.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

public class ExtractActivity extends Activity{

	private RelativeLayout exitLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extract);
		// The activity is registered with AppManager before its views are wired up.
		AppManager.getInstance().addActivity(this);
		
		exitLayout = (RelativeLayout) findViewById(R.id.extract_exit);
		
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
