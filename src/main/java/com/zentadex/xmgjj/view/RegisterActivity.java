/*
 * Runs the account registration screen. initViews binds the form, and onCreate wires listeners
 * that check the fields and start two worker threads through NetworkClient: one requests an SMS
 * verification code and one submits the registration. Both threads post their result to
 * messageHandler, which handles it on the main thread by showing a toast or dialog. The
 * registration thread stores the parsed ReturnHead in the shared response field before posting, so
 * the failure branch can read its message. On success, the ID number and confirmed password go
 * back to the caller through setResult, and the screen closes.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity{
	/**
	 * 网络请求客户端
	 */
	private NetworkClient httpClient = new NetworkClient();
	/**
	 * 验证码倒计时
	 */
	private CodeCountDownTimer countDownTimer;
	/**
	 * 公积金账号
	 */
	private EditText accountInput;
	/**
	 * 个人姓名
	 */
	private EditText nameInput;
	/**
	 * 身份证件号码
	 */
	private EditText idNumberInput;
	/**
	 * 密码输入框
	 */
	private EditText passwordInput;
	/**
	 * 确认密码输入
	 */
	private EditText confirmPasswordInput;
	/**
	 * 安全问题
	 */
	private EditText questionInput;
	/**
	 * 答案输入框
	 */
	private EditText answerInput;
	/**
	 * 邮箱输入
	 */
	private EditText emailInput;
	/**
	 * 手机号码输入框
	 */
	private EditText phoneInput;
	/**
	 * 验证码输入框
	 */
	private EditText codeInput;
	/**
	 * 密码错误提示
	 */
	private TextView passwordError;
	/**
	 * 确认密码错误提示
	 */
	private TextView confirmError;
	/**
	 * 注册按钮
	 */
	private Button registerButton;
	/**
	 * 返回按钮
	 */
	private RelativeLayout exitLayout;
	/**
	 * 获取验证码按钮
	 */
	private Button sendCodeButton;
	
	/**
	 * Written by the registration worker thread just before it posts 10000 or 10086; only the
	 * 10086 branch of messageHandler reads it.
	 */
	private ReturnHead response;

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		// 60 seconds with a tick each second. It must exist before sendVerifyCode runs, because
		// that method starts it unconditionally.
		countDownTimer = new CodeCountDownTimer(60*1000, 1000);
		
		accountInput = (EditText) findViewById(R.id.register_ed1);
		nameInput = (EditText) findViewById(R.id.register_ed2);
		idNumberInput = (EditText) findViewById(R.id.register_ed3);
		passwordInput = (EditText) findViewById(R.id.register_ed4);
		confirmPasswordInput = (EditText) findViewById(R.id.register_ed5);
		questionInput = (EditText) findViewById(R.id.register_ed6);
		answerInput = (EditText) findViewById(R.id.register_ed7);
		emailInput = (EditText) findViewById(R.id.register_ed8);
		phoneInput = (EditText) findViewById(R.id.register_ed9);
		codeInput = (EditText) findViewById(R.id.register_ed10);
		
		passwordError = (TextView) findViewById(R.id.register_tx4);
		confirmError = (TextView) findViewById(R.id.register_tx5);
		
		exitLayout = (RelativeLayout) findViewById(R.id.register_exit);
		sendCodeButton = (Button) findViewById(R.id.register_btn99);
		registerButton = (Button) findViewById(R.id.register_btn);
	}
	
	/**
	 * 用户注册交易
	 */
	protected void submitRegister(){
		// The shared header fields are copied in first, so the TrsCode and TrsTell puts below
		// replace any same-named defaults.
		final HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "9002");
		head.put("TrsTell", idNumberInput.getText().toString());
		
		final HashMap<String, String> body = new HashMap<String, String>();
		body.put("acctType", "1");
		body.put("custAcct", accountInput.getText().toString());
		body.put("custName", nameInput.getText().toString());
		body.put("certType", "A");
		body.put("certNo", idNumberInput.getText().toString());
		// The confirm field is sent as the password. The register click handler calls this method
		// only after the two fields are equal, so both give the same value.
		body.put("password", confirmPasswordInput.getText().toString());
		body.put("pquestion", questionInput.getText().toString());
		body.put("panswer", answerInput.getText().toString());
		body.put("email", emailInput.getText().toString());
		body.put("phone", phoneInput.getText().toString());
		body.put("identifyCode", codeInput.getText().toString());
		final String json = JsonUtil.buildRequest(head, body);
		// The request runs off the main thread, and its outcome reaches the UI only through
		// messageHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json2 = httpClient.request(json, "9002");
					// response must be assigned before the message is sent, because handleMessage
					// for 10086 dereferences it.
					response = ResponseParser.parseReturnHead(json2);
					if ("000".equals(response.getResCode())) {
						messageHandler.sendEmptyMessage(10000);
					}else{
						messageHandler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 注册短信验证码
	 */
	protected void sendVerifyCode(){
		// The countdown starts before the request is built. It runs for the full 60 seconds
		// whether or not the code is actually sent.
		countDownTimer.start();    // 开始倒计时
		final HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		String id = idNumberInput.getText().toString();
		head.put("TrsTell", id);
		head.put("TrsCode", "9008");
		final HashMap<String, String> body = new HashMap<String, String>();
		body.put("certNo", id);
		body.put("Phone", phoneInput.getText().toString());
		// tradeType carries the same TrsCode that submitRegister uses, tying the SMS code to that
		// request.
		body.put("tradeType", "9002");
		final String json = JsonUtil.buildRequest(head, body);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json2 = httpClient.request(json, "9008");
				// what 101 carries the raw response string in obj; the handler extracts the result
				// code and message from it.
				Message msg = new Message();
				msg.what = 101;
				msg.obj = json2;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		AppManager.getInstance().addActivity(this);
		initViews();
		
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here. The 11-digit format is enforced by the text
				// watcher, which disables this button.
				if (TextUtils.isEmpty(phoneInput.getText().toString())) {
					ToastUtil.showShortToast(RegisterActivity.this, "请输入电话号码");
					phoneInput.setError("请输入电话号码");
				}else {
					sendVerifyCode();
				}
			}
		});
		
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String pwd = passwordInput.getText().toString();
					// Checked when the field loses focus. For example, "abc12" (5 characters)
					// shows the error, while "abc123" hides it. Any value with no ASCII letter, or
					// outside 6 to 16 characters, is rejected.
					if (pwd.matches("^(?![^a-zA-Z]+$)(?!D+$).{6,16}$")) {
						passwordError.setVisibility(View.GONE);
					}else {
						passwordError.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String pwd = passwordInput.getText().toString();
					String pwd2 = confirmPasswordInput.getText().toString();
					// Compared only when the confirm field loses focus, so editing the first
					// password afterwards is caught again at submit time.
					if (pwd.equals(pwd2)) {
						confirmError.setVisibility(View.GONE);
					}else {
						confirmError.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked top to bottom. Only the first empty one gets an error, and
				// nothing further is checked on that click.
				if ("".equals(accountInput.getText().toString())) {
					accountInput.setError("请输入公积金账号");
				}else if ("".equals(nameInput.getText().toString())) {
					nameInput.setError("请输入个人姓名");
				}else if ("".equals(idNumberInput.getText().toString())) {
					idNumberInput.setError("请输入身份证号");
				}else if ("".equals(passwordInput.getText().toString())) {
					passwordInput.setError("请输入密码");
				}else if ("".equals(confirmPasswordInput.getText().toString())) {
					confirmPasswordInput.setError("请输入确认密码");
				}else if ("".equals(questionInput.getText().toString())) {
					questionInput.setError("请输入安全问题");
				}else if ("".equals(answerInput.getText().toString())) {
					answerInput.setError("请输入答案");
				}else if ("".equals(emailInput.getText().toString())) {
					emailInput.setError("请输入邮箱地址");
				}else if ("".equals(phoneInput.getText().toString())) {
					phoneInput.setError("请输入手机号码");
				}else if ("".equals(codeInput.getText().toString())) {
					codeInput.setError("请输入验证码");
				}else {
					String pwd = passwordInput.getText().toString();
					String pwd2 = confirmPasswordInput.getText().toString();
					// The same rule as the focus listener is re-applied here, because focus
					// changes may never have fired before the click.
					if (pwd.matches("^(?![^a-zA-Z]+$)(?!D+$).{6,16}$")) {
						passwordError.setVisibility(View.GONE);
						if (pwd.equals(pwd2)) {
							confirmError.setVisibility(View.GONE);
							submitRegister();
						}else {
							confirmError.setVisibility(View.VISIBLE);
						}
					}else {
						passwordError.setVisibility(View.VISIBLE);
					}
				}		
			}
		});
		
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. For example, 10 digits fails and disables the send
				// button, while exactly 11 digits enables it.
				String phone = phoneInput.getText().toString();
				// 验证手机号码
				Pattern p = Pattern.compile("^[\\d]{11}$");
				Matcher m = p.matcher(phone);
				if(!m.matches()){
					phoneInput.setError("请输入正确的电话号码");
					sendCodeButton.setEnabled(false);
					// 版本比较高的才能用到这个api
					if (Build.VERSION.SDK_INT >= 16) {
						sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_no));
					} 
				}else{
					sendCodeButton.setEnabled(true);
					// 版本比较高的才能用到这个api
					if (Build.VERSION.SDK_INT >= 16) {
						sendCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back));
					}
				}
			}
		});
		
		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
	}
	
	/**
	 * 自定义的倒计时类
	 */
	public class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {	// 计时完毕时触发
			// Restores the label and clickability that onTick changed.
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){	// 计时过程显示
			sendCodeButton.setClickable(false);
			// Integer division truncates; for example, 59999 ms left shows "59秒".
			sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so messages posted from worker
	 * threads are handled on the main thread.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Called for every message type before dispatch.
			DialogUtil.dismissWaitDialog();
			switch (msg.what) {
			case 101:
				String res = msg.obj.toString();
				// "000" is the success code, as in submitRegister. Any other code shows the
				// server's message in a dialog instead of a toast.
				if (JsonParser.getResCode(res).equals("000")){
					Toast.makeText(RegisterActivity.this, "验证码已成功发送,请注意查收", Toast.LENGTH_LONG).show();
				}
				if (!JsonParser.getResCode(res).equals("000")){
					new SimpleMessageDialog(RegisterActivity.this, JsonParser.getResMsg(res)).show();
				}
				break;
			case 10086:
				ToastUtil.showShortToast(RegisterActivity.this, response.getResMsg());
				break;
			case 10000:
				ToastUtil.showShortToast(RegisterActivity.this, "注册成功!");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The caller receives the ID number and password under these keys.
				bundle.putString("registName", idNumberInput.getText().toString());
				bundle.putString("regiestPwd", confirmPasswordInput.getText().toString());
				intent.putExtras(bundle);
				RegisterActivity.this.setResult(RESULT_OK, intent);
				RegisterActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
