/*
 * Shows a grid of loan tools and opens the matching screen for each tapped position, while back
 * and the exit button both start MainActivity. Titles and icon ids are handed together to
 * ToolsAdapter, which pairs them by position. A second handler maps message codes 10000 to 10002
 * to detail screens, passing the loaded entity under the extra key "ABCDONE", and maps 10086 to a
 * toast of the returned message.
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

import com.zentadex.xmgjj.adapter.ToolsAdapter;
import com.zentadex.xmgjj.entity.BeOverdue;
import com.zentadex.xmgjj.entity.LoanAccount;
import com.zentadex.xmgjj.entity.LoanFlow;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.loanproview.LoanMortgageActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;

public class UnitActivity extends Activity {
	private NetworkClient networkClient = new NetworkClient();
	/**
	 * Icon resources in grid order; entry i goes with title i in str.
	 */
	private int[] flag = new int[] { R.mipmap.dknlpg, R.mipmap.dkhkss,
			R.mipmap.dksl, R.mipmap.dkjd, R.mipmap.dsrtx, 0, 0 };

	private ReturnHead returnHead;
	SharedPreferencesUtil prefs;
	/**
	 * Results read by resultHandler; each must be set before its message arrives, since each case
	 * dereferences its result.
	 */
	private ArrayList<BeOverdue> returnHeads = null;
	private LoanFlow loanFlows = null;
	private LoanAccount loanAccounts = null;
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		AppManager.getInstance().addActivity(this);
		prefs = new SharedPreferencesUtil(this);
		GridView gd = (GridView) findViewById(R.id.unit_gd);

		RelativeLayout unit_exit = (RelativeLayout) findViewById(R.id.unit_exit);

		// 功能
		ArrayList<String> str = new ArrayList<String>();
		str.add("贷款能力评估");
		str.add("贷款还款试算");
		str.add("贷款受理");
		str.add("贷款进度");
		str.add("低收入贴息");
		str.add("ddd");

		// 退出事件
		unit_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UnitActivity.this.onBackPressed();
			}
		});

		// 填充gridview控件
		gd.setAdapter(new ToolsAdapter(UnitActivity.this, str, flag));

		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0 to 4 open the five loan screens; any other position, such as 5, does
				// nothing.
				switch (arg2) {
				case 0:
					Intent inte = new Intent(UnitActivity.this,
							LoanLimitActivity.class);
					startActivity(inte);
					break;

				case 1:
					Intent intw = new Intent(UnitActivity.this,
							CalculateActivity.class);
					startActivity(intw);
					break;
				case 2:
					Intent intd = new Intent(UnitActivity.this,
							LoanAcceptance.class);
					startActivity(intd);
					break;
				case 3:
					Intent intsix = new Intent(UnitActivity.this,
							LoanMortgageActivity.class);
					startActivity(intsix);
					break;
				case 4:
					Intent intLoan = new Intent(UnitActivity.this,
							LoanActiivty.class);
					startActivity(intLoan);
					break;

				default:
					break;
				}

			}
		});
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				Intent intent = new Intent(UnitActivity.this,
						OverdueCaseInformationActivity.class);
				// Only the first overdue record is passed on.
				intent.putExtra("ABCDONE", returnHeads.get(0));
				startActivity(intent);
				break;
			case 10001:
				Intent intent1 = new Intent(UnitActivity.this,
						LoanScheduleInformationActivity.class);
				intent1.putExtra("ABCDONE", loanFlows);
				startActivity(intent1);
				break;
			case 10002:
				// The loan account number is saved to prefs before the account screen opens.
				prefs.putString("loanAcct", loanAccounts.getLoanAcct());
				Intent intent2 = new Intent(UnitActivity.this,
						LoanAccountActivity.class);
				intent2.putExtra("ABCDONE", loanAccounts);
				startActivity(intent2);
				break;
			case 10086:
				ToastUtil.showShortToast(UnitActivity.this,
						returnHead.getResMsg());
				break;
			default:
				break;
			}
		}
	};

}
