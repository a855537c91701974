/*
 * Lets the user try repayment figures for a fund loan and a commercial loan. Choosing a term in
 * years starts a rate request, and the rate that comes back is shown and kept in the rate field.
 * Submitting posts the amounts, term, repayment type and that stored rate. A successful trial
 * parses a LoanDetails list and passes it to RepaymentTrialActivity. Both requests run on worker
 * threads and report to the handler by message code: 999 and 9999 hand the raw response to the
 * login-timeout check, and 10000, 10001 and 10086 carry the results.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanDetails;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款还款试算相关控制类
 */
public class LoanRepaymentActivity extends Activity {
	private EditText amountEdit, busiAmountEdit, busiRateEdit;
	private TextView rateText, submitButton;
	private Spinner periodSpinner, repayTypeSpinner;
	private ArrayList<String> repayTypes, periodOptions;
	/**
	 * Set only by the spinner listeners and the rate reply. Before any of these run, the trial
	 * request sends null for them.
	 */
	private String repayType, period, rate;
	private NetworkClient networkClient = new NetworkClient();
	private ReturnHead returnHead;
	private ArrayList<LoanDetails> loanDetails;
    SharedPreferencesUtil prefs;
	/**
	 * 999 comes from the rate request and 9999 from the trial request, and both route the raw
	 * response to the same timeout check.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 999:
				AppUtils.handleLoginTimeout(
						msg.obj.toString(), LoanRepaymentActivity.this, LoanRepaymentActivity.this);
				break;
			case 9999:
				AppUtils.handleLoginTimeout(
						msg.obj.toString(), LoanRepaymentActivity.this, LoanRepaymentActivity.this);
				break;
			case 10000:
				rateText.setText(rate);
				break;
			case 10001:
				Intent intent = new Intent(
						LoanRepaymentActivity.this, RepaymentTrialActivity.class);
				// The parsed list goes to the next screen under the key "ABCDONE".
				intent.putExtra("ABCDONE", loanDetails);
				startActivity(intent);
				break;
			case 10086:
				ToastUtil.showShortToast(LoanRepaymentActivity.this, returnHead.getResMsg());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 初始化还款类别数据数组和还款年数据数组
	 */
	private void initData() {
		// The repayment-type names come from local storage under type "REPAYTYPE", and their order
		// fixes which position maps to which code below.
		SqlUtil sqlUtil=new SqlUtil(this);
		repayTypes=sqlUtil.queryNamesByType("REPAYTYPE");
		periodOptions = new ArrayList<String>();
		// Holds "1" to "30", so position p stands for p + 1 years.
		for (int i = 1; i < 31; i++) {
			periodOptions.add(String.valueOf(i));
		}
	}

	/**
	 * 初始化视图并设置还款类别、还款年数选择列表的适配器
	 */
	private void initViews() {
		amountEdit = (EditText) findViewById(R.id.loan_repayment_ed1);
		rateText = (TextView) findViewById(R.id.loan_repayment_ed4);
		busiAmountEdit = (EditText) findViewById(R.id.loan_repayment_ed5);
		busiRateEdit = (EditText) findViewById(R.id.loan_repayment_ed6);
		submitButton = (TextView) findViewById(R.id.loan_repayment_tv200);
		periodSpinner = (Spinner) findViewById(R.id.loan_repayment_ed2);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, periodOptions);
		periodSpinner.setAdapter(adapter);
		repayTypeSpinner = (Spinner) findViewById(R.id.loan_repayment_ed3);
		ArrayAdapter<String> repayTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, repayTypes);
		repayTypeSpinner.setAdapter(repayTypeAdapter);
	}

	/**
	 * 请求还款试算
	 */
	protected void requestRepaymentTrial() {
		// 包头
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "7004");
		// 包体
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("gjjAmt", amountEdit.getText().toString());
		body.put("loanPeriod", period);
		body.put("gjjRepay", repayType);
		// rate is the last value returned by the rate request, so changing the term updates it for
		// later trials.
		body.put("gjjRate", rate);
		body.put("busiAmt", busiAmountEdit.getText().toString());
		body.put("busiRate", busiRateEdit.getText().toString());
		final String push = JsonUtil.buildRequest(head, body);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = networkClient.send(push, "7004");
					Message msg = new Message();
					// Every trial response is sent to the timeout check before its result code is
					// tested.
					msg.what = 9999;
					msg.obj = data;
					handler.sendMessage(msg);
					
					returnHead = ResponseParser.parseReturnHead(data);
					if ("000".equals(returnHead.getResCode())) {
						// Assigned before 10001 is sent, so the handler passes the fresh list on.
						loanDetails = ResponseParser.parseLoanDetailList(data);
						handler.sendEmptyMessage(10001);
					}else{
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 请求利率
	 */
	protected void requestInterestRate() {
		// 包头
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "7018");
		// 包体
		HashMap<String, String> body = new HashMap<String, String>();
		// Only the term is sent, and the reply gives the fund monthly rate gjjMrate.
		body.put("gjjPeriod", period);
		final String push = JsonUtil.buildRequest(head, body);

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String data = networkClient.send(push, "7018");
					Message msg = new Message();
					msg.what = 999;
					msg.obj = data;
					handler.sendMessage(msg);
					Log.i("TAG", "data--->>"+data);
					
					returnHead = ResponseParser.parseReturnHead(data);
					if ("000".equals(returnHead.getResCode())) {
						// The body is parsed with org.json, and getString throws JSONException if
						// gjjMrate is absent, which lands in the catch below.
						String d = ResponseParser.extractBody(data);
						JSONObject json = new JSONObject(d);
						rate = json.getString("gjjMrate");
						handler.sendEmptyMessage(10000);
					}else{
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_repayment);
		AppManager.getInstance().addActivity(LoanRepaymentActivity.this);
		prefs=new SharedPreferencesUtil(LoanRepaymentActivity.this);
		initData();
		initViews();

		periodSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Position 0 gives "1", matching the value shown in the list.
						period = String.valueOf(arg2 + 1);
						requestInterestRate();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// With no selection, the term falls back to one year and the rate is still
						// requested.
						period = String.valueOf(1);
						requestInterestRate();
					}
				});
		repayTypeSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The first repayment type maps to "1002" and any other to "1001".
						if (arg2 == 0) {
							repayType = "1002";
						} else {
							repayType = "1001";
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRepaymentTrial();
			}
		});
	}
}
