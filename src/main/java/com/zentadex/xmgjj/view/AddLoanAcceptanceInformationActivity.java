/*
 * Looks up the current user's loan acceptance record as transaction 7019 when the screen opens,
 * and shows it. onCreate creates the helpers and the loading dialog, binds the views, shows the
 * dialog and starts the query on a worker thread. The worker posts the raw reply as message 2. The
 * handler dismisses the dialog, runs the login-timeout check, then fills the detail views on
 * "000", hides them on other codes and shows a network toast on "099". Tapping the add layout
 * opens LoanRegularHouseActivity; tapping the back layout acts as Back.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.LoanRegularInfo;
import com.zentadex.xmgjj.loanregularview.LoanRegularHouseActivity;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 贷款受理信息
 */
public class AddLoanAcceptanceInformationActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in initHelpers on each onCreate.
	 */
	private SharedPreferencesUtil prefs;
	private SqlUtil sqlUtil;
	private NetworkClient client = new NetworkClient();
	/**
	 * Parsed from the reply body on a "000" result; it stays null until then.
	 */
	private LoanRegularInfo loanRegularInfo;
	
	private TextView loanCodeText;
	private TextView bankNameText;
	private TextView custNameText;
	private TextView certNoText;
	private TextView gjjAmtText;
	private TextView gjjRepayText;
	private TextView gjjPeriodText;
	private TextView bankAmtText;
	private TextView bankRepayText;
	private TextView bankPeriodText;
	private TextView loanStatusText;
	private TextView loanStatusNameText;
	
	/**
	 * showLayout holds the loan details and is made visible only on success; addLayout is made
	 * visible on every 7019 reply.
	 */
	private RelativeLayout showLayout, addLayout;	
	private Button updateButton;					//修改
	private Button regularButton;
	private Button postButton;
	
	private LinearLayout backLayout;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_loan_acceptance_information);
		AppManager.getInstance().addActivity(this);
		
		initHelpers();
		
		bindViews();
		
		// The dialog is dismissed in handler case 2 whatever the result.
		loadingDialog.show();
		queryLoanInfo();
	}

	private void initHelpers() {
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
		loadingDialog = new LoadingDialog(this,"正在查询,请稍等");
	}

	private void bindViews() {
		loanCodeText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed1);
		bankNameText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed2);
		custNameText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed3);
		certNoText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed4);
		gjjAmtText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed5);
		gjjRepayText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed6);
		gjjPeriodText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed7);
		bankAmtText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed8);
		bankRepayText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed9);
		bankPeriodText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed10);
		loanStatusText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed11);
		loanStatusNameText = (TextView) findViewById(R.id.add_loan_acceptance_information_ed12);
		
		showLayout = (RelativeLayout) findViewById(R.id.add_loan_acceptance_information_show);
		addLayout = (RelativeLayout) findViewById(R.id.add_loan_acceptance_information_add);
		updateButton = (Button) findViewById(R.id.add_loan_acceptance_information_update_btn);
		regularButton = (Button) findViewById(R.id.add_loan_acceptance_information_regular_btn);
		postButton = (Button) findViewById(R.id.add_loan_acceptance_information_post_btn);
		
		backLayout = (LinearLayout) findViewById(R.id.add_loan_accept_back_linear);
		
		updateButton.setOnClickListener(this);
		regularButton.setOnClickListener(this);
		postButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
	}
	
	/**
	 * Sends the certNo and custName stored in the app-wide prefs; the reply is posted to the
	 * handler as message 2.
	 */
	protected void queryLoanInfo() {
		HashMap<String, String> headerMap = new HashMap<>();
		headerMap.putAll(ApiParams.buildHeader());
		headerMap.put("TrsCode", "7019");
		
		HashMap<String,String> bodyMap = new HashMap<>();
		bodyMap.put("certNo", MyApplication.getPrefs().get("certNo"));
		bodyMap.put("custName", MyApplication.getPrefs().get("custName"));
		
		final String requestBody = JsonUtil.buildRequest(headerMap, bodyMap);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = client.request(requestBody, "7019");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main looper, since it is created as a field while the activity is built.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 2:
			{
				loadingDialog.dismiss();
				// Shown before the result code is examined, so the add entry is available on every
				// outcome.
				addLayout.setVisibility(View.VISIBLE);
				String result = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), AddLoanAcceptanceInformationActivity.this, AddLoanAcceptanceInformationActivity.this);
				Log.e("7019data", result);
				// The null check comes before equals, so a reply without a code falls through to
				// the else-if.
				if(JsonParser.getResCode(result)!=null&&JsonParser.getResCode(result).equals("000"))
				{
					showLayout.setVisibility(View.VISIBLE);
					String bodyString = JsonParser.extractBody(result);
					try {
						JSONObject jsonObject = new JSONObject(bodyString);
						loanRegularInfo = JsonParser.parseLoanRegularInfo(jsonObject);
						if(jsonObject!=null)
						{
							loanCodeText.setText(jsonObject.optString("loanCode"));
							bankNameText.setText(jsonObject.optString("bankName"));
							custNameText.setText(jsonObject.optString("custName"));
							certNoText.setText(jsonObject.optString("certNo"));
							gjjAmtText.setText(jsonObject.optString("gjjAmt"));
							gjjRepayText.setText(jsonObject.optString("gjjRepay"));
							// The period is shown with a year suffix, so "20" is shown as "20年".
							gjjPeriodText.setText(jsonObject.optString("gjjPeriod")+"年");
							bankAmtText.setText(jsonObject.optString("bankAmt"));
							bankRepayText.setText(jsonObject.optString("bankRepay"));
							bankPeriodText.setText(jsonObject.optString("bankPeriod")+"年");
							loanStatusText.setText(jsonObject.optString("loanStatus"));
							loanStatusNameText.setText(jsonObject.optString("loanStatusName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(!"099".equals(JsonParser.getResCode(result)))
				{
					showLayout.setVisibility(View.GONE);
					addLayout.setVisibility(View.VISIBLE);
				}else
				{
					Toast.makeText(AddLoanAcceptanceInformationActivity.this, 
							"网络连接中断或连接服务器失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
				break;
				
			// Runs only the login-timeout check and logs the raw reply.
			case 5:
			{
				String result = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), 
						AddLoanAcceptanceInformationActivity.this, AddLoanAcceptanceInformationActivity.this);
				Log.e("5005data", result);
			}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Acts only on the back layout, which triggers onBackPressed, and on the add layout, which
	 * opens LoanRegularHouseActivity.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_loan_accept_back_linear:
			onBackPressed();
			break;
		case R.id.add_loan_acceptance_information_add:
			startActivity(new Intent(this, LoanRegularHouseActivity.class));
			break;
			
		default:
			break;
		}
	}
}
