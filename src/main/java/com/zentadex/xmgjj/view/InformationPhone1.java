/*
 * Verifies a phone number by SMS code, then saves the bank card details received in the launching
 * Intent and looks up the linked card. Each server call builds a header map and a body map, turns
 * them into JSON with JsonUtil.buildRequest, and runs NetworkClient.request on a new thread. The
 * reply comes back through handler as a Message whose what value picks the branch. A "000" card
 * save (10001) chains into the link-card query (10002), and a "000" reply to that query stores the
 * returned fields in preferences, sets result 10003 and closes the screen.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:注册
 */
public class InformationPhone1 extends Activity {

	/**
	 * Started on each code request; it disables the get-code button and counts down the seconds
	 * until it finishes.
	 */
	private ResendTimer timer;
	public SharedPreferencesUtil prefs;
	private NetworkClient client;
	public EditText phoneEdit;
	public EditText codeEdit;
	public Button getCodeButton;
	public Button nextButton;
	public ProgressDialog progressDialog;
	public RelativeLayout exitLayout;

	public String phone;
	public String identityCode;
	/**
	 * Read from the launching Intent in initViews and sent unchanged in the 9031 request; each is
	 * null when its extra is absent.
	 */
	public String custName, bankCode, operType, cardNo;
	public Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_phone1);
		// Must run before the listeners below, since they use the views, prefs, client and timer
		// it creates.
		initViews();
		exitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = phoneEdit.getText().toString();
				// Exactly eleven digits and nothing else: "12345678901" passes, while "1234567890"
				// or "+12345678901" is rejected with a toast and no request is sent.
				Pattern pattern = Pattern.compile("^[\\d]{11}$");
				Matcher matcher = pattern.matcher(phone);
				if (!matcher.matches()) {
					ToastUtil.showLongToast(InformationPhone1.this,
							"请输入正确的电话号码！");
					return;
				}
				sendVerifyCode();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the 11-digit rule applies only to the code
				// request, so 9031 sends whatever the field holds at this moment.
				phone = phoneEdit.getText().toString();
				identityCode = codeEdit.getText().toString();
				if ("".equals(phone)) {
					ToastUtil.showLongToast(InformationPhone1.this,
							"电话号码不能为空！");
					return;
				}
				if ("".equals(identityCode)) {
					ToastUtil.showLongToast(InformationPhone1.this,
							"验证码不能为空！");
					return;
				}
				submitBankInfo();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	protected void sendVerifyCode() {
		// The countdown starts before the request is sent, so the button stays disabled for the
		// full 60 seconds whatever the server replies.
		timer.start();

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		// The certificate number stored in preferences fills both the TrsTell header and the
		// certNo body field.
		header.put("TrsTell", prefs.getString("certNo"));
		header.put("TrsCode", "9008");
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("certNo", prefs.getString("certNo"));
		bodyParams.put("Phone", phone);
		bodyParams.put("tradeType", "9002");// 固定值
		final String requestJson = JsonUtil.buildRequest(header, bodyParams);
		Log.e("注册json", "request 9008");
		// The network call runs off the main thread; its raw reply goes to handler with what =
		// 10000 so the result is shown on the main thread.
		new Thread(new Runnable() {
			public void run() {
				String data = client.request(requestJson, "9008");
				Log.e("注册验证码返回", data);
				Message message = new Message();
				message.what = 10000;
				message.obj = data;
				handler.sendMessage(message);
			}
		}).start();
	}

	private void submitBankInfo() {
		// Non-cancelable, so the user cannot leave or resubmit until the 10001 message dismisses
		// it.
		progressDialog.show();
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "9031");
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("custAcct", prefs.getString("custAcct"));
		bodyParams.put("certNo", prefs.getString("certNo"));// 证件号码
		bodyParams.put("custName", custName);
		bodyParams.put("bankCode", bankCode);
		bodyParams.put("cardNo", cardNo);
		bodyParams.put("phone", phone);
		bodyParams.put("identityCode", identityCode);
		bodyParams.put("operType", operType);
		final String requestJson = JsonUtil.buildRequest(header, bodyParams);
		new Thread(new Runnable() {
			public void run() {
				String data = client.request(requestJson, "9031");
				Message message = new Message();
				message.what = 10001;
				message.obj = data;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Built on the main thread together with the activity, so every message the worker threads
	 * post is handled there: 10000 for the code reply, 10001 for the card save and 10002 for the
	 * link-card query.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10000:
				String sendook = msg.obj.toString();
				// A result code of "000" gives a success toast; any other code shows the server's
				// message in a dialog instead.
				if (JsonParser.getResCode(sendook).equals("000"))
					Toast.makeText(InformationPhone1.this,
							(CharSequence) "验证码已成功发送,请注意查收", 1).show();
				if (!JsonParser.getResCode(sendook).equals("000"))
					new SimpleMessageDialog(InformationPhone1.this,
							JsonParser.getResMsg(sendook))
							.show();
				break;
			case 10001:// 保存银行卡信息
				// Dismissed before the code is checked, so the dialog closes whatever the outcome.
				progressDialog.dismiss();
				if (JsonParser.getResCode(msg.obj.toString()).equals("000")) {
					Toast.makeText(InformationPhone1.this,
							(CharSequence) "保存银行卡信息成功", 1).show();
					// 进行行级联名签约
					String bankCode = prefs.getString("bankCode");
					String custacct = prefs.getString("custAcct");

					prefs.putString("is_certificate", "1");
					// Reached only after a "000" save, with is_certificate already set to "1"; it
					// passes bankCode and custAcct read from preferences, not the Intent values,
					// and the local bankCode hides the field of the same name.
					bindCard(bankCode, custacct);
				}
				if (!JsonParser.getResCode(msg.obj.toString()).equals("000"))
					new SimpleMessageDialog(InformationPhone1.this,
							JsonParser.getResMsg(msg.obj
									.toString())).show();
				break;
			case 10002:
				String msg2jsp = msg.obj.toString();
				Log.e("login获取联名卡", "5003>>>" + msg2jsp);
				if (JsonParser.getResCode(msg2jsp).equals("000")) {
					prefs.putString("is_link", "1");
					String bodyStr = JsonParser.extractBody(msg2jsp);
					Log.e("bodyStr", bodyStr);
					JSONObject body;
					try {
						body = new JSONObject(bodyStr);
						// optString yields "" for a missing key, so is_have_link becomes "1" only
						// when linkCard has three or more characters: "123" gives "1", while "" or
						// "12" gives "0".
						if (body.optString("linkCard").length() > 2) {
							prefs.putString("is_have_link", "1");
						} else {
							prefs.putString("is_have_link", "0");
						}
						prefs.putString("linkCard", body.optString("linkCard"));
						prefs.putString("linkCardName", body.optString("linkCardName"));// 信户名
						prefs.putString("bankName", body.optString("bankName"));// 行名
						prefs.putString("custAcct", body.optString("custAcct"));
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// Reached even when the body fails to parse, which leaves is_link at "1" and
					// the other link fields as they were; result code 10003 goes back to the
					// activity that started this one.
					setResult(10003);
					InformationPhone1.this.finish();
				} else {
					// On any reply other than "000", the cached link state is cleared and the
					// screen stays open.
					prefs.putString("is_link", "0");
					prefs.putString("linkCard", "");
					prefs.putString("linkCardName", "");// 信户名
					prefs.putString("bankName", "");
					prefs.putString("is_have_link", "0");
					Log.e("loginFail5003", JsonParser.getResMsg(msg2jsp));
					ToastUtil.showLongToast(InformationPhone1.this,
							JsonParser.getResMsg(msg2jsp));
				}
				break;
			}
		}
	};

	/**
	 * Sends the 5003 request with the given bank code and customer account; its reply arrives in
	 * handler as message 10002.
	 */
	private void bindCard(String bankCode, String custacct) {
		// 获得银行账户信息
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5003");
		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("bankCode", bankCode);
		bodyParams.put("custAcct", custacct);
		final String requestJson = JsonUtil.buildRequest(header, bodyParams);
		Log.e("binding_json", "request 5003");
		new Thread(new Runnable() {
			public void run() {
				String data = client.request(requestJson, "5003");
				Log.e("binding_data", data);
				Message message = new Message();
				message.what = 10002;
				message.obj = data;
				handler.sendMessage(message);

			}
		}).start();
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("保存信息中....");
		progressDialog.setCancelable(false);
		client = new NetworkClient();
		prefs = new SharedPreferencesUtil(this);
		// Runs for 60 seconds and ticks once a second.
		timer = new ResendTimer(60000, 1000);

		intent = getIntent();
		bankCode = intent.getStringExtra("bankCode");
		cardNo = intent.getStringExtra("cardNo");
		custName = intent.getStringExtra("custName");
		operType = intent.getStringExtra("operType");
		exitLayout = (RelativeLayout) findViewById(R.id.unit_exit);
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		codeEdit = (EditText) findViewById(R.id.edit_num);
		getCodeButton = (Button) findViewById(R.id.btn_get);
		nextButton = (Button) findViewById(R.id.btn_next);
	}

	/**
	 * Countdown bound to this activity's getCodeButton, which is clickable only outside a
	 * countdown.
	 */
	public class ResendTimer extends CountDownTimer {
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			// Whole seconds left, rounded down: 59800 ms shows "59秒".
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// Restores the label and clickability once the countdown ends.
			getCodeButton.setText("获取验证码");
			getCodeButton.setClickable(true);
		}
	}
}
