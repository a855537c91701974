package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.ToolsAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

import java.util.ArrayList;

/**
 * Screen that shows a fixed grid of four withdrawal menu labels and offers an exit button.
 */
public  class CorporationActivity extends Activity {
	
	private GridView gridView;
	private ArrayList<String> menuItems = null;
	
	private RelativeLayout exitLayout;
	
	/**
	 * Four drawables, the same count as the labels added in onCreate; the grid's adapter pairs them
	 * by index, so keep both the same length.
	 */
	private  int[] imageResIds = {R.drawable.mobile_bank_mobilepayfor,
			R.drawable.mobile_bank_transaction,
			R.drawable.mylove_bank_creditcard, R.drawable.mobile_bank_financing1};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporation);
		AppManager.getInstance().addActivity(this);
		
		gridView = (GridView) findViewById(R.id.comproation_gd);
		exitLayout = (RelativeLayout) findViewById(R.id.comproation_exit);
		
		// The list is rebuilt on every onCreate, so a recreated screen starts again with the same
		// four labels.
		menuItems  = new ArrayList<String>();
		menuItems.add("工维金提取");
		menuItems.add("划转业主委员会");
		menuItems.add("转移合并支取");
		menuItems.add("其他支取");
		gridView.setAdapter(new ToolsAdapter(this, menuItems, imageResIds));
		
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
