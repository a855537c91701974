/*
 * A login screen that sends the entered certificate number and password as transaction 9001 and
 * then chains follow-up requests before closing. Each request is built on the main thread and sent
 * on a new worker thread through the shared httpClient. The raw reply comes back to the single
 * handler with a code: 222 for 9001, 12 for 5003, 29 for 5001 and 2 for 9010. A successful 9001
 * reply stores account fields in prefs, broadcasts ACTION_LOGIN_OK and starts 5003 and 9010. The
 * 5003 reply always leads to 5001, and that step ends the activity with result 3. onCreate must
 * run initHelpers before findViews, because findViews reads prefs.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * One client serves all four background requests; each request runs on its own short-lived
	 * thread.
	 */
	private NetworkClient httpClient = new NetworkClient();
	private EditText certNoInput, passwordInput;
	private Button loginButton, retrievePasswordButton, registerButton;
	private SharedPreferencesUtil prefs;
	private ProgressDialog progressDialog;
	/**
	 * This is a constant, which lets it serve as a case label in the handler; it tags replies to
	 * transaction 5003.
	 */
	private final int loginCode = 12;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String response = "";
			switch (msg.what) {
			case loginCode:
				response = msg.obj.toString();
				Log.e("login获取联名卡", "5003>>>" + response);
				// 5003绑定银行卡
				if ("000".equals(JsonParser.getResCode(response))) {
					prefs.putString("is_link", "1");
					String bodyStr = JsonParser.extractBody(response);
					Log.e("bodyStr", bodyStr);
					try {
						JSONObject object = new JSONObject(bodyStr);
						// optString returns "" for a missing key, so an absent or short linkCard
						// (two characters or fewer) stores is_have_link "0".
						if (object.optString("linkCard").length() > 2) {
							prefs.putString("is_have_link", "1");
						} else {
							prefs.putString("is_have_link", "0");
						}
						prefs.putString("linkCard", object.optString("linkCard"));
						prefs.putString("linkCardName",
								object.optString("linkCardName"));
						prefs.putString("bankName", object.optString("bankName"));
						prefs.putString("custAcct", object.optString("custAcct"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 绑定银行卡失败
					prefs.putString("is_link", "0");
					prefs.putString("linkCard", "");
					prefs.putString("linkCardName", "");
					prefs.putString("bankName", "");
					prefs.putString("is_have_link", "0");
					Log.e("loginFail5003", JsonParser.getResMsg(response));
					progressDialog.dismiss();
				}
				// Both branches continue to 5001. That request reads the custAcct that the 9001
				// reply stored, so the login flow still reaches finish when the 5003 lookup fails.
				requestPersonalInfo();
				break;
			// 请求个人信息
			case 29:
				// This is the 5001 personal-info reply.
				response = msg.obj.toString();
				String bodystr = JsonParser.extractBody(response);
				// 判断是否获取个人信息是否成功
				if (JsonParser.getResCode(response).equals("000")) {
					try {
						JSONObject object = new JSONObject(bodystr);
						JSONArray jsonArray = object.optJSONArray("custAcctInf");
						// Only the first account entry's acctDate is stored. A missing or empty
						// array leaves any earlier acctDate in prefs unchanged.
						if (jsonArray != null && jsonArray.optJSONObject(0) != null) {
							String acctDate = jsonArray.optJSONObject(0).optString("acctDate");
							Log.e("acctDate", acctDate);
							prefs.putString("acctDate", acctDate);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
				}
				// Whatever the 5001 result code, the login is reported as successful. The caller
				// receives result code 3, and the activity closes.
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT)
						.show();
				LoginActivity.this.setResult(3);
				LoginActivity.this.finish();
				break;
			// This is the 9010 message reply. It is handled independently of the 5003/5001 chain
			// and may arrive before or after it.
			case 2:
				UserMessage msgLogin = null;
				response = msg.obj.toString();
				Log.e("newData", response);
				try {
					if ((JsonParser.getResCode(response) != null && JsonParser
							.getResCode(response).equals("000"))) {
						String mobileTel = JsonParser.extractBody(response);
						JSONObject jsonObject = new JSONObject(mobileTel);
						JSONArray infoArray = jsonObject.optJSONArray("info");
						// A missing info array is treated as empty, so msgLogin stays null.
						if (infoArray == null) infoArray = new JSONArray();
						if (infoArray.length() > 0) {
							JSONObject object;
							int length = infoArray.length();
							// Each entry is parsed, but each pass overwrites msgLogin, so only the
							// last entry reaches the broadcast.
							for (int i = 0; i < length; i++) {
								object = infoArray.optJSONObject(i);
								msgLogin = JsonParser.parseUserMessage(object,
										"1");
							}
						}
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
					}
					// The broadcast is sent even when the result code fails. In that case msgLogin
					// is null.
					Intent LoginNewsIntent = new Intent("ACTION_LOGIN_MOST_NEWS");
					Bundle sendBund = new Bundle();
					sendBund.putParcelable("msgLogin", msgLogin);
					LoginNewsIntent.putExtras(sendBund);
					LoginActivity.this.sendBroadcast(LoginNewsIntent);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// This is the 9001 login reply, and the entry point of the whole chain.
			case 222:
				// Login Result
				response = msg.obj.toString();
				if ("000".equals(JsonParser.getResCode(response))) {
					// 登陆成功！
					String bodyStr = JsonParser.extractBody(response);
					try {
						JSONObject object = new JSONObject(bodyStr);
						// Every field is written unconditionally. Keys missing from the reply
						// overwrite older stored values with "".
						prefs.putString("acctStatus", object.optString("acctStatus"));
						prefs.putString("bal", object.optString("bal"));
						prefs.putString("bankCode", object.optString("bankCode"));
						prefs.putString("centerCode", object.optString("centerCode"));
						prefs.putString("certNo", object.optString("certNo"));
						prefs.putString("compAcct", object.optString("compAcct"));
						prefs.putString("compName", object.optString("compName"));
						prefs.putString("custAcct", object.optString("custAcct"));
						prefs.putString("custName", object.optString("custName"));
						prefs.putString("lastYearAvgAmt",
								object.optString("lastYearAvgAmt"));
						prefs.putString("monthPayAmt", object.optString("monthPayAmt"));
						prefs.putString("openDate", object.optString("openDate"));
						prefs.putString("phone", object.optString("phone"));
						prefs.putString("sessionId", object.optString("sessionId"));
						prefs.putString("email", object.optString("email"));
						// 是否为安全证书登录
						prefs.putString("is_certificate", object.optString("smFlag"));
						// 是否为强弱密码 ，
						prefs.putString("IS_WEAK_PWD", object.optString("weakpw"));
						prefs.putString("USER_LEVEL", object.optString("userLevel"));
						Log.e("TAG", object.optString("userLevel"));

						// A weakpw value of "0" builds the weak-password prompt. Its positive
						// button opens ModifyPasswordActivity, and its negative button dismisses
						// the dialog.
						if (object.optString("weakpw").equals("0")) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									LoginActivity.this);
							dialog.setMessage("您的密码太弱,部分业务无法办理,需修改才能操作");
							dialog.setPositiveButton("立即修改",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent intent = new Intent(
													LoginActivity.this,
													ModifyPasswordActivity.class);
											startActivity(intent);
										}
									});
							dialog.setNegativeButton("稍后再说",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
						}

						// After this broadcast, 5003 and 9010 start on separate threads. Their
						// replies can reach the handler in either order.
						Intent intent = new Intent("ACTION_LOGIN_OK");
						sendBroadcast(intent);
						// 发送请求联名卡
						requestLinkCard(object.optString("bankCode"),
								object.optString("custAcct"));
						requestMessages(object.optString("certNo"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Login Failed
					progressDialog.dismiss();
					Toast.makeText(LoginActivity.this,
							JsonParser.getResMsg(response), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

	/**
	 * The request uses the common header from ApiParams plus TrsCode 5003. The body carries the
	 * bank code and customer account from the login reply.
	 */
	private void requestLinkCard(String bankCode, String custAcct) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5003");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("bankCode", bankCode);
		body.put("custAcct", custAcct);
		final String jsonString = JsonUtil.buildRequest(header, body);
		// Network I/O runs off the main thread. The reply is posted back to the handler rather
		// than handled here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonResult = httpClient.request(jsonString, "5003");
				Log.e("login5003", jsonResult);
				Message msg = new Message();
				msg.what = loginCode;
				msg.obj = jsonResult;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void bindListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The certificate number is checked first, so only one error shows at a time. The
				// check uses untrimmed text, so a value of only spaces passes here, and
				// submitLogin then trims it to "".
				if ("".equals(certNoInput.getText().toString()))
					certNoInput.setError("证件号码不能为空");
				else if ("".equals(passwordInput.getText().toString()))
					passwordInput.setError("密码不能为空");
				else {
					submitLogin();
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// Request code 1 is what onActivityResult matches to pre-fill the fields after
				// registration.
				startActivityForResult(intent, 1);
			}
		});

		retrievePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RetrievePasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The progress dialog cannot be cancelled, so it stays up until one of the handler paths
	 * dismisses it.
	 */
	private void initHelpers() {
		prefs = new SharedPreferencesUtil(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("登录中....");
		progressDialog.setCancelable(false);
	}

	private void findViews() {
		// The field is pre-filled with the certificate number that the last successful login saved
		// in prefs.
		String certNo = prefs.getString("certNo");
		certNoInput = (EditText) findViewById(R.id.login_ed1);
		certNoInput.setText(certNo);
		passwordInput = (EditText) findViewById(R.id.login_ed2);
		loginButton = (Button) findViewById(R.id.login_btn);
		retrievePasswordButton = (Button) findViewById(R.id.login_btn1);
		registerButton = (Button) findViewById(R.id.login_btn2);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.login_back_linear);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	/**
	 * This request needs the custAcct stored from the 9001 reply.
	 */
	private void requestPersonalInfo() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5001");
		HashMap<String, String> body = new HashMap<String, String>();
		String custAcct = prefs.getString("custAcct");
		Log.e("custAcct", custAcct);
		// A custAcct of three characters or fewer skips 5001 and finishes at once, as the 5001
		// handler would. For example, "" from a reply without custAcct has length 0 and takes the
		// else branch.
		if (custAcct.length() > 3) {
			body.put("custAcct", custAcct);
			body.put("page", "1");
			// The request asks for the first page with up to 20 rows.
			body.put("rows", "20");
			final String jsonString = JsonUtil.buildRequest(header, body);

			new Thread(new Runnable() {
				@Override
				public void run() {
					String jsonResult = httpClient.request(jsonString, "5001");
					Message msg = new Message();
					msg.what = 29;
					msg.obj = jsonResult;
					handler.sendMessage(msg);
					Log.e("login5001个人信息", jsonResult);
				}
			}).start();
		} else {
			progressDialog.dismiss();
			Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT)
					.show();
			LoginActivity.this.setResult(3);
			LoginActivity.this.finish();
		}
	};

	/**
	 * The trimmed certificate number is sent both as the TrsTell header and as certNo in the body.
	 * The password is sent untrimmed.
	 */
	protected void submitLogin() {
		// The dialog is shown before the thread starts, so a second tap cannot reach the hidden
		// button while this request is pending.
		progressDialog.show();
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsTell", certNoInput.getText().toString().trim());
		header.put("TrsCode", "9001");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("certNo", certNoInput.getText().toString().trim());
		body.put("password", passwordInput.getText().toString());
		final String jsonString = JsonUtil.buildRequest(header, body);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonReuslt = httpClient.request(jsonString, "9001");

				Message msg = new Message();
				msg.what = 222;
				msg.obj = jsonReuslt;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The request asks for a single message, with page 1 and rows 1, addressed to the given
	 * certificate number. Its reply is posted with code 2.
	 */
	public void requestMessages(String idCardNo) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("trsSerial", "");
		header.put("TrsCode", "9010");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("receiveId", idCardNo);
		body.put("page", "1");
		body.put("rows", "1");
		final String jsonString = JsonUtil.buildRequest(header, body);
		Log.i("TAG", "request 9010");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonResult = httpClient.request(jsonString, "9010");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = jsonResult;
				handler.sendMessage(msg);
			}
		}).start();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fields are filled only for a successful result from RegisterActivity that carries
		// data. Each field is set only when its extra is present.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Bundle bun = data.getExtras();
			String registName = bun.getString("registName");
			String regiestPwd = bun.getString("regiestPwd");
			Log.e("name", registName);
			if (registName != null) {
				certNoInput.setText(registName);
			}
			if (regiestPwd != null) {
				passwordInput.setText(regiestPwd);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lognin);
		// Registering with AppManager happens before the views are set up.
		AppManager.getInstance().addActivity(this);
		initHelpers();
		findViews();
		bindListeners();
	}
}
