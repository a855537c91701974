/*
 * Collects gjj and bank loan details for the loan saved under the "loanCode" preference and posts
 * them to the server as transaction 7013. onCreate reads the groupLoanFlag preference, loads the
 * spinner choices from local dictionary tables, binds the views, and wires the submit button to
 * submitLoanInfo. The request runs on a worker thread, which stores the parsed reply in the shared
 * response field and then posts message codes to the handler so that feedback is shown on the UI
 * thread.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class AddLoanInformationActivity extends Activity {

	private EditText gjjAmountInput;
	private EditText gjjPeriodInput;
	private Spinner gjjRepaySpinner;
	private Spinner gjjRateSpinner;
	private EditText gjjRateChangeInput;
	private EditText gjjMrateInput;
	private EditText gjjMamountInput;

	private EditText bankAmountInput;
	private EditText bankPeriodInput;
	private Spinner bankRepaySpinner;
	private Spinner bankRateSpinner;
	private EditText bankRateChangeInput;
	private EditText bankRateInput;
	private EditText bankMamountInput;

	private EditText fixedRatePeriodInput;
	private EditText fixedRateRangeInput;
	private EditText totalAmountInput;
	private EditText mamountInput;
	private EditText incomeInput;
	private EditText proportionInput;
	private TextView submitButton;
	private RelativeLayout gjjLayout;
	private RelativeLayout bankLayout;
	private RelativeLayout introLayout;

	private ArrayList<String> gjjRepayTypes;
	private ArrayList<String> gjjRateTypes;
	private ArrayList<String> bankRepayTypes;
	private ArrayList<String> bankRateTypes;
	private ArrayList<String> yesNoOptions;

	private String groupLoanFlag;

	/**
	 * Written by the worker thread in submitLoanInfo and read by the handler; it is assigned
	 * before 10000 or 10086 is sent, so those cases see the reply that triggered them.
	 */
	private ReturnHead response;
	private NetworkClient client = new NetworkClient();
	/**
	 * Runs on the thread that created the activity, so toasts and the timeout check happen on the
	 * UI thread while the network call stays off it. 9999 carries the raw reply string for the
	 * login-timeout check; 10000 and 10086 both toast the server message, for success and failure
	 * respectively.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						AddLoanInformationActivity.this, AddLoanInformationActivity.this);
				break;

			case 10000:
				ToastUtil.showShortToast(AddLoanInformationActivity.this, response.getResMsg());
				break;
			case 10086:
				ToastUtil.showShortToast(AddLoanInformationActivity.this, response.getResMsg());
				break;
			}
		}
	};

	/** 初始化数据 */
	private void loadDictionaries() {
		// The gjj and bank spinners get separately queried lists; submitLoanInfo later uses the
		// same dictionary types to turn the selected names back into codes.
		gjjRepayTypes = MyApplication.getSqlUtil()
				.queryNamesByType("REPAYTYPE");
		gjjRateTypes = MyApplication.getSqlUtil().queryNamesByType(
				"BANKRATETYPE");
		bankRepayTypes = MyApplication.getSqlUtil()
				.queryNamesByType("REPAYTYPE");
		bankRateTypes = MyApplication.getSqlUtil().queryNamesByType(
				"BANKRATETYPE");
		yesNoOptions = MyApplication.getSqlUtil().queryNamesByType("YESNO");
	}

	/** 初始化界面 */
	private void initViews() {
		gjjAmountInput = (EditText) findViewById(R.id.add_loan_information_ed1);
		gjjPeriodInput = (EditText) findViewById(R.id.add_loan_information_ed2);
		gjjRepaySpinner = (Spinner) findViewById(R.id.add_loan_information_ed3);
		// Adapters are built from the lists loaded by loadDictionaries, so that method has to run
		// before this one.
		ArrayAdapter<String> repayAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, gjjRepayTypes);
		gjjRepaySpinner.setAdapter(repayAdapter);

		gjjRateSpinner = (Spinner) findViewById(R.id.add_loan_information_ed4);
		ArrayAdapter<String> repayAdapter1 = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, gjjRateTypes);
		gjjRateSpinner.setAdapter(repayAdapter1);

		gjjRateChangeInput = (EditText) findViewById(R.id.add_loan_information_ed5);
		gjjMrateInput = (EditText) findViewById(R.id.add_loan_information_ed6);
		gjjMamountInput = (EditText) findViewById(R.id.add_loan_information_ed7);
		bankAmountInput = (EditText) findViewById(R.id.add_loan_information_ed8);
		bankPeriodInput = (EditText) findViewById(R.id.add_loan_information_ed9);
		bankRepaySpinner = (Spinner) findViewById(R.id.add_loan_information_ed10);
		ArrayAdapter<String> repayAdapter2 = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, bankRepayTypes);
		bankRepaySpinner.setAdapter(repayAdapter2);

		bankRateSpinner = (Spinner) findViewById(R.id.add_loan_information_ed11);
		ArrayAdapter<String> repayAdapter3 = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, bankRateTypes);
		bankRateSpinner.setAdapter(repayAdapter3);

		bankRateChangeInput = (EditText) findViewById(R.id.add_loan_information_ed12);
		bankRateInput = (EditText) findViewById(R.id.add_loan_information_ed13);
		bankMamountInput = (EditText) findViewById(R.id.add_loan_information_ed14);

		fixedRatePeriodInput = (EditText) findViewById(R.id.add_loan_information_ed15);
		fixedRateRangeInput = (EditText) findViewById(R.id.add_loan_information_ed16);
		totalAmountInput = (EditText) findViewById(R.id.add_loan_information_ed17);
		mamountInput = (EditText) findViewById(R.id.add_loan_information_ed18);
		incomeInput = (EditText) findViewById(R.id.add_loan_information_ed19);
		proportionInput = (EditText) findViewById(R.id.add_loan_information_ed20);

		gjjLayout = (RelativeLayout) findViewById(R.id.add_loan_information_rl2);
		bankLayout = (RelativeLayout) findViewById(R.id.add_loan_information_rl22);
		introLayout = (RelativeLayout) findViewById(R.id.add_loan_information_rl222);
		
		// Only "0" and "1" change visibility; any other value, including a missing preference,
		// leaves the bank section as the layout declares it.
		if ("0".equals(groupLoanFlag)) {
			bankLayout.setVisibility(View.GONE);
		}
		if ("1".equals(groupLoanFlag)) {
			bankLayout.setVisibility(View.VISIBLE);
		}
		submitButton = (TextView) findViewById(R.id.add_loan_information_btn);
	}

	/**
	 * Builds the request from the current form state and sends it asynchronously; no field is
	 * validated, so empty inputs go out as empty strings.
	 */
	protected void submitLoanInfo() {
		// Spinners hold display names, so each selection is mapped back to its code with the same
		// dictionary type that filled it, REPAYTYPE or BANKRATETYPE.
		String gjjRepay = MyApplication.getSqlUtil().queryCodeByName(
				gjjRepaySpinner.getSelectedItem().toString(), "REPAYTYPE");
		String gjjRateType = MyApplication.getSqlUtil().queryCodeByName(
				gjjRateSpinner.getSelectedItem().toString(), "BANKRATETYPE");
		String bankRepay = MyApplication.getSqlUtil().queryCodeByName(
				bankRepaySpinner.getSelectedItem().toString(), "REPAYTYPE");
		String bankRateType = MyApplication.getSqlUtil().queryCodeByName(
				bankRateSpinner.getSelectedItem().toString(), "BANKRATETYPE");

		HashMap<String, String> header = new HashMap<>();
		// Common header fields go in first, so the TrsCode put next replaces any value they carry
		// under that key.
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "7013");

		HashMap<String, String> body = new HashMap<>();
		body.put("loanCode", MyApplication.getPrefs().getString("loanCode"));
		body.put("gjjAmt", gjjAmountInput.getText().toString());
		body.put("gjjPeriod", gjjPeriodInput.getText().toString());
		body.put("gjjRepay", gjjRepay);
		body.put("gjjRateType", gjjRateType);
		body.put("gjjRateChange", gjjRateChangeInput.getText().toString());
		body.put("gjjMrate", gjjMrateInput.getText().toString());
		body.put("gjjMamount", gjjMamountInput.getText().toString());
		body.put("bankAmt", bankAmountInput.getText().toString());
		body.put("bankPeriod", bankPeriodInput.getText().toString());
		body.put("bankRepay", bankRepay);
		body.put("bankRateType", bankRateType);
		body.put("bankRateChange", bankRateChangeInput.getText().toString());
		body.put("bankRate", bankRateInput.getText().toString());
		body.put("bankMamount", bankMamountInput.getText().toString());
		body.put("fixedRatePeriod", fixedRatePeriodInput.getText().toString());
		body.put("fixedRateRange", fixedRateRangeInput.getText().toString());
		body.put("totalAmt", totalAmountInput.getText().toString());
		body.put("mamount", mamountInput.getText().toString());
		body.put("income", incomeInput.getText().toString());
		body.put("proportion", proportionInput.getText().toString());

		// Serialized on the calling thread, so the worker only has to send the finished string.
		final String Json = JsonUtil.buildRequest(header, body);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Uses the same transaction code as the header's TrsCode.
					String responseJson = client.sendRequest(Json, "7013");

					// Every reply is handed to the login-timeout check as a raw string before it
					// is parsed.
					Message msg = new Message();
					msg.what = 9999;
					msg.obj = responseJson;
					handler.sendMessage(msg);

					response = ResponseParser.parseReturnHead(responseJson);

					// "000" counts as success; every other code goes to 10086, which also shows
					// the server's message.
					if ("000".equals(response.getResCode())) {
						handler.sendEmptyMessage(10000);
					} else {
						handler.sendEmptyMessage(10086);
					}

				} catch (JSONException e) {
					// A reply that fails to parse is only logged; no message is posted after 9999,
					// so no result toast appears.
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_loan_information);
		AppManager.getInstance().addActivity(AddLoanInformationActivity.this);
		// Read before initViews, which uses it to decide whether the bank section is shown.
		groupLoanFlag = MyApplication.getPrefs().getString("groupLoanFlag");

		loadDictionaries();
		initViews();

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLoanInfo();
			}
		});
	}
}
