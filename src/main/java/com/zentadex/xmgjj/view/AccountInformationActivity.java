/*
 * Fetches the account record for the customer account held in SharedPreferences and fills a
 * read-only detail screen with it. requestAccountInfo builds the request from the common header
 * plus stored values and sends it on a new thread. Results come back to the handler as message
 * codes: 9 carries the raw reply and is posted first, then 10000 when the result code is "000", or
 * 10086 otherwise. The worker thread writes returnHead and accountList, and the handler reads them
 * afterwards. onCreate starts the request before initViews, which works because the handler can
 * process messages only after onCreate returns.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.entity.AccountInformation;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.TextFormatter;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 帐户信息界面，展示用户账户信息
 */
public class AccountInformationActivity extends Activity implements View.OnClickListener {

	private LinearLayout linear;
	private SharedPreferencesUtil prefs;
	private TextView accountNoView,custNameView,idNoView,openDateView, statusView,balanceView,acctDateView,compNameView,bankNameView,
	openBankNameView,avgAmtView;
	private ArrayList<AccountInformation> accountList = null;
	private ReturnHead returnHead;
	private NetworkClient requestHelper = new NetworkClient();
	
	/**
	 * Created with the activity on the main thread, so it runs on the main looper and may touch
	 * views. Each message first dismisses the loading dialog that requestAccountInfo opened.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			DialogUtil.dismissLoadingDialog();

			switch (msg.what) {
			// Only the first record is shown; an empty list shows none.
			case 10000:
				if (accountList.isEmpty()) {
					break;
				}
				// 获取字典项码值 字典项为账户状态
				String status = MyApplication.getDictManager().getNameByCode("" + accountList.get(0).getAcctStatus(),
						"ACCTSTATUS");
				// Concatenating with "" turns a null field into the text "null" instead of
				// throwing.
				accountNoView.setText("" + accountList.get(0).getCustAcct());
				
				custNameView.setText(AppUtils.maskName(""+accountList.get(0).getCustName()));
				idNoView.setText(AppUtils.maskIdCard(""+accountList.get(0).getIdNo()));
				
				// A parse failure is only logged, and the view keeps its layout text.
				try {
					
					openDateView.setText(DateUtils.parseDateToChinese(""+accountList.get(0).getOpenDate()));// 开户日期
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				statusView.setText(status);// 账户状态
				
				balanceView.setText(TextFormatter.formatMoney("" + accountList.get(0).getBal()));
				 
				try {
					acctDateView.setText(DateUtils.parseDateToChinese(""+accountList.get(0).getAcctDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Persisted in preferences under lastUseDate rather than shown on this screen.
				prefs.putString("lastUseDate", accountList.get(0).getLastUseDate());
				compNameView.setText("" + accountList.get(0).getCompName());
				bankNameView.setText("" + accountList.get(0).getBankName());
				openBankNameView.setText("" + accountList.get(0).getOpenBankName());
				avgAmtView.setText(TextFormatter.formatMoney("" + accountList.get(0).getLastYearAvgAmt()));

				break;
			case 9:
				// Receives every raw reply, successful ones included, before the success or
				// failure message arrives.
				AppUtils.handleLoginTimeout(msg.obj.toString(), AccountInformationActivity.this,
						AccountInformationActivity.this);
				break;
			case 10086:
				// Shows the server's message, then leaves the screen.
				ToastUtil.showShortToast(AccountInformationActivity.this, returnHead.getResMsg());
				onBackPressed();
				break;
			default:
				break;
			}
		};
	};
 
	/**
	 * 请求网络,获取个人账户信息
	 */
	private void requestAccountInfo() {
		DialogUtil.showLoadingDialog(AccountInformationActivity.this);
		// 请求报文头Map
		HashMap<String, String> headerMap = new HashMap<String, String>();
		HashMap<String, String> commonMap = ApiParams.buildHeader();
		headerMap.putAll(commonMap);// 设置请求报文头
		// 当前的TrsTell是证件号
		headerMap.put("TrsTell", prefs.getString("certNo"));
		// The same transaction code is passed to sendRequest as well.
		headerMap.put("TrsCode","5001");

		Log.i("TAG", headerMap.toString());

		// 请求报文体Map
		HashMap<String, String> bodyMap = new HashMap<String, String>();

		bodyMap.put("custAcct", prefs.getString("custAcct"));
		// Requests the first page of up to ten records, of which only the first is displayed.
		bodyMap.put("page", "1");
		bodyMap.put("rows", "10");

		final String request = JsonUtil.buildRequest(headerMap,
				bodyMap);/* 创建请求报文 */

		Thread myThread = new Thread(new Runnable() {

			public void run() {

				try {
					// 发送请求并获取服务器返回的数据
					String result = requestHelper.sendRequest(request,"5001");

					Message msg = new Message();
					msg.what = 9;
					msg.obj = result;
					// Posted before parsing, so the login-timeout check sees the reply even if
					// parsing later throws.
					handler.sendMessage(msg);
					Log.i("TAG", "5001---------->>>>" + result);

					// 解析获取到的数据 responseHead
					returnHead = ResponseParser.parseReturnHead(result);

					if (returnHead.getResCode().equals("000")) {

						accountList = new ArrayList<AccountInformation>();
						accountList = ResponseParser.parseAccountInfoList(result);

						handler.sendEmptyMessage(10000);

					} else {

						handler.sendEmptyMessage(10086);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		myThread.start();
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		accountNoView = ((TextView) findViewById(R.id.account_information__ed1));// 账户编号
		custNameView=((TextView) findViewById(R.id.account_information__ed2));
		idNoView=((TextView) findViewById(R.id.account_information__ed3));
		openDateView=((TextView) findViewById(R.id.account_information__ed4));
		statusView = (TextView) findViewById(R.id.account_information__ed5);// 账户状态
		balanceView =(TextView) findViewById(R.id.account_information__ed6);// 账户余额
		acctDateView = ((TextView) findViewById(R.id.account_information__ed7));
		compNameView = ((TextView) findViewById(R.id.account_information__ed8));
		bankNameView =(TextView) findViewById(R.id.account_information__ed9);
		openBankNameView = ((TextView) findViewById(R.id.account_information__ed10));
		avgAmtView = ((TextView) findViewById(R.id.account_information__ed11));
		
		linear = (LinearLayout) findViewById(R.id.jiaodcun_back_linear);
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.account_information__relativeLayout1:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_information);
		// 加入答应activity的集合
		AppManager.getInstance().addActivity(this);
		prefs = new SharedPreferencesUtil(this);
		requestAccountInfo();
		initViews();
	}

	

}
