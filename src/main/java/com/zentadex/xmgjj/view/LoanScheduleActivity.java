package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

/**
 * 贷款计划相关控制类
 */
public class LoanScheduleActivity extends Activity {
	private TextView scheduleButton;
    
    /**
     * 初始化视图
     */
	private void initViews()
	{
		// This must run after setContentView, or findViewById returns null.
		scheduleButton = (TextView)findViewById(R.id.loan_schedule_tv6);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_schedule);
		AppManager.getInstance().addActivity(LoanScheduleActivity.this);
		initViews();
		// The listener is attached after initViews so that scheduleButton is already set. The next
		// screen gets this screen's extras (the loan flow list under "ABCDONE").
		scheduleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoanScheduleActivity.this,LoanScheduleInformationActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		});
		
	}
}
