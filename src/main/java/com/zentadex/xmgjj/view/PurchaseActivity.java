/*
 * Shows the user's account details and collects the data for a withdrawal request, then sends it
 * as transaction 6002. loadLocalData reads names for the account status, withdrawal reason and
 * relation choices from a local code table. initViews then fills text views from preferences and
 * those values and builds the relation spinner. Clicking submit builds the request and sends it on
 * a worker thread, which posts the raw response for a login-timeout check and then a success or
 * failure message showing the server's text.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.MyApplication;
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
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PurchaseActivity extends Activity {

	private TextView accountText,nameText,openDateText,statusText,balanceText,zqyyText,extraText,
	linkCardText,linkCardNameText,bankNameText,submitText;
	private EditText cqIdNoEdit,houseNoEdit;
	private Spinner relationSpinner;
	private SharedPreferencesUtil sharedPrefs;
	private NetworkClient requestClient = new NetworkClient();
	private ReturnHead returnHead;
	
	private List<String> relationOptions = new ArrayList<String>();
	/**
	 * Filled by loadLocalData with display names looked up from codes and shown by initViews.
	 */
	private String statusValue,zqyyValue;

	/**
	 * 10000 and 10086 both show returnHead's message, which the worker thread sets before posting
	 * either code.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;

			switch (what) {
			// Posted with the raw 6002 response before parsing, so the timeout check runs even if
			// parsing later fails.
			case 9999:
				//超时，重新登录
				AppUtils.handleLoginTimeout(msg.obj.toString(), PurchaseActivity.this,PurchaseActivity.this);
				break;
			case 10000:
				ToastUtil.showShortToast(PurchaseActivity.this, returnHead.getResMsg());
				break;
			case 10086:
				ToastUtil.showShortToast(PurchaseActivity.this, returnHead.getResMsg());
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		
		accountText = (TextView) findViewById(R.id.purchase_ed1);
		accountText.setText(sharedPrefs.getString("custAcct"));
		nameText = (TextView) findViewById(R.id.purchase_ed2);
		nameText.setText(sharedPrefs.getString("custName"));
		openDateText = (TextView) findViewById(R.id.purchase_ed3);
		openDateText.setText(sharedPrefs.getString("openDate"));
		statusText = (TextView) findViewById(R.id.purchase_ed4);
		statusText.setText(statusValue);
		balanceText = (TextView) findViewById(R.id.purchase_ed5);
		balanceText.setText(sharedPrefs.getString("bal"));
		zqyyText = (TextView) findViewById(R.id.purchase_ed6);
		zqyyText.setText(zqyyValue);
		extraText = (TextView) findViewById(R.id.purchase_ed7);
		linkCardText = (TextView) findViewById(R.id.purchase_loan_ed31);
		linkCardNameText = (TextView) findViewById(R.id.purchase_loan_ed32);
		bankNameText = (TextView) findViewById(R.id.purchase_loan_ed33);
		submitText = (TextView) findViewById(R.id.purchase_tv400);

		linkCardText.setText(sharedPrefs.getString("linkCard"));
		linkCardNameText.setText(sharedPrefs.getString("linkCardName"));
		bankNameText.setText(sharedPrefs.getString("bankName"));
		
		cqIdNoEdit = (EditText) findViewById(R.id.purchase_loan_ed2);
		houseNoEdit = (EditText) findViewById(R.id.purchase_loan_ed3);
		relationSpinner = (Spinner) findViewById(R.id.purchase_loan_ed1);
		// The adapter wraps relationOptions, which must already hold the names added in
		// loadLocalData.
		ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, relationOptions);
		relationSpinner.setAdapter(relationAdapter);
		
	}
	
	private void loadLocalData() {
		SqlUtil sqlUtil = new SqlUtil(this);
		// Reason code "11" is the same value submitLoanRequest sends as drawReason.
		zqyyValue = sqlUtil.queryNameByCode("11", "ZQYY");
		statusValue = sqlUtil.queryNameByCode(sharedPrefs.getString("acctStatus"), "ACCTSTATUS");
		// The spinner offers relation codes "0" and "1", stored as their names in that order.
		String first = sqlUtil.queryNameByCode("0", "RELATIVE");
		String second = sqlUtil.queryNameByCode("1", "RELATIVE");
		
		relationOptions.add(first);
		relationOptions.add(second);
	}
	
	protected void submitLoanRequest() {

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.putAll(ApiParams.buildHeader());
		headParams.put("TrsTell", sharedPrefs.getString("certNo"));
		headParams.put("TrsCode", "6002");
		// The selected name is mapped back to its code in the same "RELATIVE" table used to build
		// the list.
		String relation = MyApplication.getSqlUtil().queryCodeByName(relationSpinner.getSelectedItem().toString(), "RELATIVE");

		Map<String, String> bodyParams = new HashMap<String, String>();
		// The closing parameters are merged first, so the puts below replace any keys with the
		// same name.
		bodyParams.putAll(ApiParams.buildCloseParams(""));
		bodyParams.put("drawReason", "11");
		bodyParams.put("cqIdNo", cqIdNoEdit.getText().toString());
		bodyParams.put("houseNo", houseNoEdit.getText().toString());
		bodyParams.put("relation", relation);
		final String requestBody = JsonUtil.buildRequest(headParams,bodyParams);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String data = requestClient.send(requestBody, "6002");
					Message msg = new Message();
					msg.what = 9999;
					msg.obj = data;
					handler.sendMessage(msg);
					
					// A JSONException here means neither 10000 nor 10086 is posted.
					returnHead = ResponseParser.parseReturnHead(data);

					Log.i("TAG", "data--->" + data);
					if ("000".equals(returnHead
							.getResCode())) {
						handler.sendEmptyMessage(10000);
					} else {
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
		setContentView(R.layout.activity_purchase);
		AppManager.getInstance().addActivity(this);
		sharedPrefs = new SharedPreferencesUtil(this);
		
		// Must run before initViews, which reads statusValue, zqyyValue and relationOptions.
		loadLocalData();
		initViews();
		
		submitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				submitLoanRequest();
			}
		});
	}

}
