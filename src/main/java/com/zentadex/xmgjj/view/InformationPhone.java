/*
 * Final step of the sign-up sequence: collects a phone number and an SMS verification code. "Get
 * code" sends trade 9008, and Next sends trade 9030 with the stored custAcct and certNo, the
 * password, confirmation, question and answer from the intent, the phone number and the code. Each
 * request runs on its own thread and posts its raw response to the handler, tagged 10000 for the
 * code request or 10001 for the submission. On a "000" response to 9030, the activity sets result
 * 10003 and finishes, which the earlier screens pass back up. Any other response code shows the
 * server message in a dialog.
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
import java.util.regex.Pattern;

public class InformationPhone extends Activity {
	
	public Intent intent;
	
	public EditText phoneEdit;
	public EditText codeEdit;
	public Button   getCodeButton;
	public Button   nextButton;
	public RelativeLayout exitLayout;
	public ProgressDialog progressDialog;
	
	// 获取的数据
	public String password;
	public String confirmPassword;
	public String question;
	public String answer;
	public String phone;
	public String verifyCode;
	
	public SharedPreferencesUtil prefsUtil;

	/**
	 * Disables the get-code button and shows seconds remaining while it runs.
	 */
	private CodeCountDownTimer countDownTimer;	// 倒计时

	private NetworkClient requester;
	
	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		progressDialog.setMessage("保存信息中....");
		progressDialog.setCancelable(false);
		requester = new NetworkClient();
		
		prefsUtil = new SharedPreferencesUtil(this);
		// 60000 ms total with 1000 ms ticks, giving about sixty seconds of countdown.
		countDownTimer = new CodeCountDownTimer(60000, 1000);
		intent = getIntent();
		// These four extras come from the launching intent and stay null if it lacked them; null
		// values then go into the 9030 body as they are.
		password = intent.getStringExtra("pwd");
		confirmPassword = intent.getStringExtra("pwd1");
		question = intent.getStringExtra("pquestion");
		answer = intent.getStringExtra("panswer");
		
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		codeEdit = (EditText) findViewById(R.id.edit_num);
		getCodeButton = (Button) findViewById(R.id.btn_get);
		nextButton = (Button) findViewById(R.id.btn_next);
		exitLayout = (RelativeLayout) findViewById(R.id.unit_exit);
	}
	
    /**
     * 发送获取验证码请求
     */
    protected void sendVerifyCode() {
    	// Started before the request is sent and whatever the response, so a failed send still
    	// locks the button for the full minute.
    	countDownTimer.start();
    	
        // 2.1、------拼Head部分
        HashMap<String, String> headHash = new HashMap<String, String>();
        headHash.putAll(ApiParams.buildHeader());
        // Put after putAll, so this TrsTell value replaces any entry buildHeader supplied under
        // the same key; TrsCode below works the same way.
        headHash.put("TrsTell", prefsUtil.getString("certNo"));
        headHash.put("TrsCode", "9008");

        // 2.2、------拼body部分
        HashMap<String, String> bodyHash = new HashMap<String, String>();
        bodyHash.put("certNo", prefsUtil.getString("certNo"));
        bodyHash.put("Phone", phone);
        bodyHash.put("tradeType", "9002");

        // 2.3、 ------拼json
        final String requestBody = JsonUtil.buildRequest(headHash, bodyHash);
        Log.e("注册json", "request 9008");

        // The request runs off the main thread because Android forbids network I/O on it; the
        // result goes back through the handler to reach the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xbcqRequest = requester.sendRequest(requestBody, "9008");
                Log.e("注册验证码返回", xbcqRequest);

                // ========以下UI处理
                Message xbcqMsg = new Message();
                // 10000 routes this response to the verification-code branch of handleMessage.
                xbcqMsg.what = 10000;
                xbcqMsg.obj = xbcqRequest;
                handler.sendMessage(xbcqMsg);
            }
        }).start();
    }

    /**
     * Created as a field initializer during construction on the main thread, so it is bound to the
     * main looper and handleMessage runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 发送获取验证请求
                case 10000:
                    // "000" means success; any other code shows getResMsg's text in a dialog
                    // instead of the toast.
                    if (JsonParser.getResCode(msg.obj.toString()).equals("000")) {          // 如果返回成功
                        Toast.makeText(InformationPhone.this, "验证码已成功发送,请注意查收", Toast.LENGTH_LONG).show();
                    }
                    if (!JsonParser.getResCode(msg.obj.toString()).equals("000")) {         // 如果返回失败
                        SimpleMessageDialog dialog = new SimpleMessageDialog(InformationPhone.this, JsonParser.getResMsg(msg.obj.toString()));
                        dialog.show();
                    }
                    break;
                case 10001:
                	// Dismissed before the code is checked, so the spinner closes on both success
                	// and failure.
                	progressDialog.dismiss();
                    if (JsonParser.getResCode(msg.obj.toString()).equals("000")){           	// 如果返回成功
                    	Toast.makeText(InformationPhone.this, "保存信息成功", Toast.LENGTH_LONG).show();
                    	// 10003 is the value earlier screens watch in onActivityResult to close
                    	// the whole sequence.
                    	setResult(10003);
                    	finish();
                    }
                    if (!JsonParser.getResCode(msg.obj.toString()).equals("000")){           	// 如果返回失败
                    	SimpleMessageDialog dialog = new SimpleMessageDialog(InformationPhone.this, JsonParser.getResMsg(msg.obj.toString()));
                        dialog.show();
                    }
                    break;
            }
        }
    };
    
    private void submitInfo() {
    	// The dialog was made non-cancelable, so the user is blocked until the handler dismisses
    	// it on the 10001 response.
    	progressDialog.show();
        final HashMap<String, String> headHash = new HashMap<String, String>();
        headHash.putAll(ApiParams.buildHeader());
        // Unlike the 9008 request, no TrsTell is added to this header.
        headHash.put("TrsCode", "9030");

        HashMap<String, String> bodyHash = new HashMap<String, String>();
        bodyHash.put("custAcct", prefsUtil.getString("custAcct"));
        bodyHash.put("certNo", prefsUtil.getString("certNo"));
        bodyHash.put("pwd", password);
        bodyHash.put("pwd1", confirmPassword);
        bodyHash.put("phone", phone);
        bodyHash.put("identityCode", verifyCode);
        bodyHash.put("pquestion", question);
        bodyHash.put("panswer", answer);

        final String requestBody = JsonUtil.buildRequest(headHash, bodyHash);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String xbcqRequest = requester.sendRequest(requestBody, "9030");
                // ========以下UI处理
                Message xbcqMsg = new Message();
                xbcqMsg.what = 10001;
                xbcqMsg.obj = xbcqRequest;
                handler.sendMessage(xbcqMsg);
            }
        }).start();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_phone);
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
				// Exactly eleven digits, for example "12345678901" passes and "1234567890" fails;
				// no request is sent unless it matches.
				boolean PhoneNum = Pattern.compile("^[\\d]{11}$").matcher(phone).matches();	// 正则验证手机号
				if (PhoneNum == false) {
					ToastUtil.showLongToast(InformationPhone.this, "请输入正确的电话号码！");
				} else {
					sendVerifyCode();
				}
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-read at submit time, so a number edited after the code was sent is the one
				// submitted; here it is only checked for being non-empty, not for the eleven-digit
				// format.
				phone = phoneEdit.getText().toString();
				verifyCode = codeEdit.getText().toString();
				
				if ("".equals(phone)) {
					ToastUtil.showLongToast(InformationPhone.this, "电话号码不能为空！");
				} else if ("".equals(verifyCode)) {
					ToastUtil.showLongToast(InformationPhone.this, "验证码不能为空！");
				} else {
					submitInfo();
				}
			}
		});
	}
	
	/**
	 * Inner class so the callbacks can reach this activity's getCodeButton.
	 */
	public class CodeCountDownTimer extends CountDownTimer {
	    public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    @Override
	    public void onFinish() {
	        // Restores the original label and lets the user request another code.
	        getCodeButton.setText("获取验证码");
	        getCodeButton.setClickable(true);
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	        // Integer division gives whole seconds, e.g. 59500 ms left shows "59秒".
	        getCodeButton.setClickable(false);
	        getCodeButton.setText(millisUntilFinished / 1000 + "秒");
	    }
	}

}
