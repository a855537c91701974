/*
 * A real-name certification screen. onCreate runs initData and then initViews; if the session is
 * valid, it shows a dialog and checks for a linked card with a 5003 request built from the stored
 * bankCode and custAcct. The reply records the link flags in preferences or, on failure, leaves
 * the screen. The user then asks for an SMS code (9008), which starts a 60-second countdown on the
 * code button, and submits the phone number and code (9020) only when is_have_link is "1". Each
 * request is built on the calling thread and sent on a new thread. The raw reply goes to
 * resultHandler tagged with a what value, and the handler dismisses dialogs and updates the UI and
 * preferences.
 */
package com.zentadex.xmgjj.userview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCertificateActivity extends Activity implements View.OnClickListener {
	/**
	 * These what values tell the three kinds of reply apart in resultHandler; each worker thread
	 * tags its message with one of them.
	 */
	private final int linkWhat = 12;
	private final int certWhat = 122;
	private final int identifyWhat = 1222;
	private LinearLayout certificateBackLayout;
	
	private EditTextWithDel phoneEdit;
	private EditTextWithDel codeEdit;
	
	private Button codeButton;
	private Button postButton;
	
	private NetworkClient httpClient = new NetworkClient();
	
	private SharedPreferencesUtil prefs; // sp文件
	private SqlUtil sqlUtil; // 数据库
	
	private LoadingDialog loadingDialog;
	private LoadingDialog certLoadingDialog;
	
	private IdentifyCodeTimer countDownTimer;
	
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and may touch views. msg.obj holds the raw response string.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String dataStr;
			
			switch (msg.what) {
			case linkWhat:// 查询绑定的联名卡
				// This dismisses the dialog that onCreate showed before starting the card check.
				loadingDialog.dismiss();
				dataStr = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), UserCertificateActivity.this, UserCertificateActivity.this);
				String dataStr2 = msg.obj.toString();
				
				Log.e("linkData", "5003>>>" + dataStr2);
				String returnCode2 = JsonParser.getResCode(dataStr2);
				// Only "000" counts as success. Any other code clears the stored card fields,
				// marks the card as not linked, shows the message and closes the screen through
				// onBackPressed.
				if (returnCode2.equals("000")) {
					
					// is_link is set on any successful reply, even when no card is bound;
					// is_have_link is what records whether one is.
					prefs.putString("is_link", "1");
					
					String body = JsonParser.extractBody(dataStr2);
					Log.e("bodyStr", body);
					try {
						JSONObject linkObj = new JSONObject(body);
						// A linkCard longer than two characters counts as bound, so "" or "12"
						// does not. optString returns "" when the key is missing.
						if (linkObj.optString("linkCard").length() > 2) {
							Toast.makeText(UserCertificateActivity.this,
									"已绑定联名卡,可以进行实名认证", 0).show();
							
							String mobile = linkObj.optString("linkMobile");
							phoneEdit.setText(mobile);
							// Whenever the phone field gains focus holding an invalid number, an
							// error is shown on it.
							phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if (hasFocus && !AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
										Log.e("istrue", AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())+"");
										phoneEdit.setError("请输入正确的手机号码");
									}
								}
							});
							
							prefs.putString("is_have_link", "1");// 已绑定联名卡
						} else {
							
							prefs.putString("is_have_link", "0");// 未绑定联名卡
						}
						// The card fields are saved whether or not a card is bound.
						prefs.putString("linkCard", linkObj.optString("linkCard"));
						prefs.putString("linkCardName",
								linkObj.optString("linkCardName"));
						prefs.putString("bankName", linkObj.optString("bankName"));
					} catch (JSONException e) {
						// If the body is not valid JSON, is_link stays "1" and is_have_link keeps
						// its earlier value.
						e.printStackTrace();
					}
					
				} else {
					prefs.putString("linkCard", "");
					prefs.putString("linkCardName", "");
					prefs.putString("bankName", "");
					prefs.putString("is_have_link", "0");// 未绑定联名卡
					
					Toast.makeText(UserCertificateActivity.this,
							JsonParser.getResMsg(dataStr2) + "无法进行实名认证",
							Toast.LENGTH_LONG).show();
					onBackPressed();
				}
				break;
			
			case certWhat:
				certLoadingDialog.dismiss();
				dataStr = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), UserCertificateActivity.this, UserCertificateActivity.this);
				Log.e("cerData", dataStr);
				String returnCode = JsonParser.getResCode(dataStr);
				// A null code is treated as failure, which stores is_certificate as "0".
				if (returnCode != null && returnCode.equals("000")) {
					prefs.putString("is_certificate", "1");// 实名认证成功
					Toast.makeText(UserCertificateActivity.this, "实名认证成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					prefs.putString("is_certificate", "0");// 实名认证失败
					Toast.makeText(UserCertificateActivity.this,
							JsonParser.getResMsg(dataStr) + "验证失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case identifyWhat: // 验证码
				dataStr = msg.obj.toString();
				String message2 = JsonParser.getResMsg(dataStr);
				// A dialog is built for every reply but shown only on failure; success only shows
				// a toast.
				SimpleMessageDialog messageDialog = new SimpleMessageDialog(
						UserCertificateActivity.this, message2);
				String returnCode3 = JsonParser.getResCode(dataStr);
				if (returnCode3 != null && returnCode3.equals("000")) {
					Toast.makeText(UserCertificateActivity.this,
							"验证码已成功发送,请注意查收", Toast.LENGTH_LONG).show();
				} else {
					messageDialog.show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 验证是否绑定联名卡
	 */
	private void requestLinkCard(final String bankCode, final String custAcct) {
		// The request string is built on the calling thread and captured as final so the worker
		// thread can use it.
		HashMap<String, String> header = ApiParams.buildHeader();
		header.put("TrsCode", "5003");
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("bankCode", bankCode);
		extra.put("custAcct", custAcct);
		
		final String request = JsonUtil.buildRequest(header, extra);
		
		// The network call runs off the main thread, and each call starts a new thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String data = httpClient.sendRequest(request, "5003");
				
				Log.e("login5003", data);
				Message msg = new Message();
				msg.obj = data;
				msg.what = linkWhat;
				resultHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void initData() {
		prefs = new SharedPreferencesUtil(this); // sp文件
		sqlUtil = new SqlUtil(this); // 数据库
		// Two separate dialogs let the card check and the submission each dismiss only their own.
		loadingDialog = new LoadingDialog(this, "正在验证是否绑定联名卡");
		certLoadingDialog = new LoadingDialog(this, "正在实名认证,请稍等");
	}
	
	private void initViews() {
		// The countdown lasts 60,000 ms and ticks every 1,000 ms; it drives the code button's
		// label.
		countDownTimer = new IdentifyCodeTimer(60*1000, 1000);// 验证码时间
		
		certificateBackLayout = (LinearLayout) findViewById(R.id.certificate_back_linear);
		certificateBackLayout.setOnClickListener(this);
		
		phoneEdit = (EditTextWithDel) findViewById(R.id.user_certificate_phone);
		codeEdit = (EditTextWithDel) findViewById(R.id.user_certificate_code);

		codeButton = (Button) findViewById(R.id.user_certificate_code_btn);
		
		// This covers text already in the field at startup; later edits go through the watcher.
		if (AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
			codeButton.setEnabled(true);//验证手机号码
			if (Build.VERSION.SDK_INT >= 16) {
				codeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_selector));
			}
		}
		postButton = (Button) findViewById(R.id.user_certificate_post_btn);

		codeButton.setOnClickListener(this);
		postButton.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { //验证手机号码
				// A valid number enables the button. Invalid text only sets an error, so a button
				// that was enabled stays enabled.
				if (AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
					codeButton.setEnabled(true);
					if (Build.VERSION.SDK_INT >= 16) {
						codeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_selector));
					}
				} else {
					phoneEdit.setError("请输入正确的手机号码");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	
	
	/**
	 * 提交实名认证
	 */
	private void submitCertificate() {
		HashMap<String, String> header = ApiParams.buildHeader();
		header.put("TrsCode", "9020");
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("tel", phoneEdit.getText().toString());
		extra.put("identifyCode", codeEdit.getText().toString());
		
		final String request = JsonUtil.buildRequest(header, extra);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String data = httpClient.sendRequest(request, "9020");
				Log.e("9020", data);
				Message msg = new Message();
				msg.obj = data;
				msg.what = certWhat;
				resultHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 验证输入内容
	 */
	private boolean validateInput() {
		boolean isValid = false;
		// The code must be longer than three characters, so "1234" passes and "123" fails. On
		// failure a toast is shown and false is returned.
		if (AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())
				&& codeEdit.getText().toString().length() > 3) {
			isValid = true;
		} else {
			Toast.makeText(this, "请检查输入", Toast.LENGTH_SHORT).show();
		}
		return isValid;
	}
	
	/**
	 * 请求发送验证码
	 */
	protected void requestIdentifyCode() {
		// The countdown starts before the request is sent and runs whatever the reply.
		countDownTimer.start();
		
		HashMap<String, String> header = ApiParams.buildHeader();
		header.put("TrsCode", "9008");
		HashMap<String, String> extra = new HashMap<String, String>();
		extra.put("certNo", prefs.getString("certNo"));
		extra.put("Phone", phoneEdit.getText().toString());
		// tradeType 9020 matches the TrsCode of the later submit request.
		extra.put("tradeType", "9020");
		
		final String request = JsonUtil.buildRequest(header, extra);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String data = httpClient.sendRequest(request, "9008");
				Log.e("data", "9008" + data);
				Message msg = new Message();
				msg.obj = data;
				msg.what = identifyWhat;
				resultHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_certificate_code_btn: //获取验证码
			requestIdentifyCode();
			break;
		case R.id.user_certificate_post_btn: //提交实名认证
			if (validateInput()) {
				// Submission needs the card check reply to have stored is_have_link as "1".
				if (prefs.getString("is_have_link").equals("1")) {
					certLoadingDialog.show();
					submitCertificate();
				} else {
					Toast.makeText(UserCertificateActivity.this, "请先绑定联名卡",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.certificate_back_linear:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_certificate);
		AppManager.getInstance().addActivity(this);
		
		// initData must run first: the log call, initViews and the card request all use prefs or
		// the dialogs it creates.
		initData();
		Log.e("iscert",prefs.getString("is_certificate"));
		initViews();
		
		// Without a valid session no card check runs, and is_have_link keeps whatever value was
		// stored earlier.
		if (AppUtils.hasValidSession(UserCertificateActivity.this)) {
			loadingDialog.show();
			requestLinkCard(prefs.getString("bankCode"), prefs.getString("custAcct"));
		}
	}
	
	// 验证码倒计时
	public class IdentifyCodeTimer extends CountDownTimer {
		
		/**
		 * onTick makes the button unclickable and shows the seconds left; onFinish restores the
		 * label, the clickability and the normal background.
		 */
		public IdentifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}
		
		@Override
		public void onFinish() {
			codeButton.setText("获取验证码");
			codeButton.setClickable(true);
			// The background is swapped only on API 16 and above, where View.setBackground exists.
			if (Build.VERSION.SDK_INT >= 16) {
				codeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_selector));
			}
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			// Integer division truncates, so 59,400 ms remaining shows as 59秒.
			codeButton.setText((millisUntilFinished / 1000) + "秒");
			if (Build.VERSION.SDK_INT >= 16) {
				codeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_no));
			}
		}
	}
}
