/*
 * Shows a loan flow list as a ListView and closes on a tap of the exit area. getLoanFlow reads the
 * LoanFlow list from the launching intent's "ABCDONE" extra. The adapter is then built from that
 * list, so the extra must be present and hold a list before the view is filled.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.LoanFlowAdapter;
import com.zentadex.xmgjj.entity.LoanFlow;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

import java.util.List;

public class LoanScheduleInformationActivity extends Activity{
	
	private RelativeLayout exitLayout;
	private List<LoanFlow> lfList = null;
	private ListView lv;
	/**
	 * 从上个界面读取贷款流水
	 */
	@SuppressWarnings("unchecked")
	private void getLoanFlow()
	{
		// The extra is cast without a check, so it must be a serialized List of LoanFlow.
		lfList = (List<LoanFlow>) this.getIntent().getExtras().getSerializable("ABCDONE");
	}
	
	private void initViews()
	{
		exitLayout = (RelativeLayout)findViewById(R.id.loan_schedule_information_exit);
		lv = (ListView)findViewById(R.id.loan_schedule_information_listview);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_schedule_information);
		AppManager.getInstance().addActivity(LoanScheduleInformationActivity.this);
		// Reads the list before the adapter is built below.
		getLoanFlow();
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LoanScheduleInformationActivity.this.finish();
			}
		});
		// Logging the size reads lfList, so a missing extra fails here, before the adapter is set.
		Log.i("TAG", "lfList--->"+lfList.size());
		LoanFlowAdapter adapter = new LoanFlowAdapter(lfList,this);
		lv.setAdapter(adapter);
	}
}
