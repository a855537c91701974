/*
 * Shows a grid menu and opens the screen chosen by position, but only while the session is valid;
 * otherwise it shows a login dialog and passes it this activity's handler. The handler dismisses
 * the loading dialog on any message, and for codes 10000 to 10002 it opens a result screen with
 * the stored data under the "ABCDONE" extra.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.InformationAdapter;
import com.zentadex.xmgjj.drawquery.DrawQueryActivity;
import com.zentadex.xmgjj.entity.BeOverdue;
import com.zentadex.xmgjj.entity.LoanAccount;
import com.zentadex.xmgjj.entity.LoanFlow;
import com.zentadex.xmgjj.loanproview.LoanMortgageActivity;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BankActivity extends Activity{
	
	private GridView menuGrid;
	private RelativeLayout exitLayout;

	private LoanAccount loanAccount = null;
	private List<LoanFlow> loanFlows = null;
	private ArrayList<BeOverdue> overdueCases = null;

	/**
	 * The loading dialog is dismissed for every message code, including codes with no case below.
	 * Case 10002 also saves the loan account number under "loanAcct" in preferences before it
	 * opens the account screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			DialogUtil.dismissLoadingDialog();
			switch (msg.what) {
			case 10000:
				Intent intent = new Intent(BankActivity.this,
						OverdueCaseInformationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ABCDONE", overdueCases);
				intent.putExtras(bundle);
				BankActivity.this.startActivity(intent);
				break;
			case 10001:
				Intent intent2 = new Intent(BankActivity.this,
						LoanScheduleInformationActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("ABCDONE", (Serializable) loanFlows);
				intent2.putExtras(bundle2);
				BankActivity.this.startActivity(intent2);
				break;
			case 10002:
				MyApplication.getPrefs().putString("loanAcct",
						loanAccount.getLoanAcct());
				Intent intent3 = new Intent(BankActivity.this,
						LoanAccountActivity.class);
				intent3.putExtra("ABCDONE", loanAccount);
				BankActivity.this.startActivity(intent3);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank);
		AppManager.getInstance().addActivity(BankActivity.this);
		menuGrid = (GridView) findViewById(R.id.bank_gd);
		exitLayout = (RelativeLayout)findViewById(R.id.bank_exit);
		
		// The exit area finishes this activity without starting another.
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BankActivity.this.finish();
			}
		});
		//设置适配器
		InformationAdapter adapter = new InformationAdapter(BankActivity.this);
		menuGrid.setAdapter(adapter);
		
		//设置Item的点击事件
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断Session是否失效
				if(!AppUtils.hasValidSession(BankActivity.this)){
					//弹出dialog对话框
					DialogUtil.showLoginRequiredDialog(BankActivity.this, handler);
					// Stops here so that no screen opens without a valid session.
					return;
				}else{
					// Positions 0 to 4 each open one screen; any other position does nothing.
					switch (position){
					case 0:
						Intent intent = new Intent(BankActivity.this,AccountInformationActivity.class);
						BankActivity.this.startActivity(intent);
						break;
					case 1:
						Intent intent1 = new Intent(BankActivity.this,AccountDetailChangeActivity.class);
						BankActivity.this.startActivity(intent1);
						break;
					case 2:
						Intent intent2 = new Intent(BankActivity.this,LoanInformationActivity.class);
						BankActivity.this.startActivity(intent2);
						break;
					case 3:
						Intent intent4 = new Intent(BankActivity.this,DrawQueryActivity.class);
						BankActivity.this.startActivity(intent4);
						break;
					case 4:
						Intent intent5 = new Intent(BankActivity.this,LoanMortgageActivity.class);
						BankActivity.this.startActivity(intent5);
						break;
					default:
					}
				}
			}
		});
	}
}
