/*
 * Shows four rent-payment entrustment actions in a ListView, and tapping a row opens the matching
 * activity. Each tap passes a newly generated upload key as an extra through ActivityLauncher.
 * Both the Back key and the exit layout open PersonalActivity.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.ExtractionAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ActivityLauncher;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.UpLoadUtils;

import java.util.ArrayList;

/**
 * 委托支付房租
 */
public class RentActivity extends Activity{
	private Context context;
	private ArrayList<String> itemNames;
	
	/**
	 * 初始化 Items 项目
	 */
	private void initItems(){
		// The list order must match the positions handled in onItemClick: 0 is sign, 1 is change,
		// 2 is termination and 3 is query.
		itemNames = new ArrayList<String>();
		itemNames.add("委托支付房租签约");
		itemNames.add("委托支付房租提取协议变更");
		itemNames.add("委托支付房租提取协议终止");
		itemNames.add("委托支付房租提取协议查询");
	}
	
	public String getUploadKey() {
		// The id is turned into a string by concatenating it with "", and a new one is generated
		// on every call.
		String userId = UpLoadUtils.generateUniqueId()+"";
		return userId;
	}
	
	@Override
	public void onBackPressed() {
		// Instead of closing the screen, this starts PersonalActivity. The exit layout calls this
		// method, so it behaves the same way.
		startActivity(new Intent(this, PersonalActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_extraction);
		AppManager.getInstance().addActivity(this);
		context = this;
		
		initItems();
		RelativeLayout exit = (RelativeLayout) findViewById(R.id.individual_extraction_exit);
		ListView listView = (ListView) findViewById(R.id.individual_extraction_lv);
		
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		listView.setAdapter(new ExtractionAdapter(this, itemNames));// 设置适配器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  // 设置事件监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// A new key is generated for each tap, so reopening a screen gets a different
					// key.
					ActivityLauncher.startActivityWithExtra(context, RentContractActivity.class, getUploadKey());
					break;
				case 1:
					ActivityLauncher.startActivityWithExtra(context, RentChangeActivity.class, getUploadKey());
					break;
				case 2:
					ActivityLauncher.startActivityWithExtra(context, RentStopActivity.class, getUploadKey());
					break;	
				case 3:
					ActivityLauncher.startActivityWithExtra(context, RentFindActivity.class, getUploadKey());
					break;
				default:
					break;
				}				
			}
		});
	}
}
