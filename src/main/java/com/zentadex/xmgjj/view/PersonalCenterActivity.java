/*
 * Lets a logged-in user view their account and ID number and change their email and mobile phone,
 * with an SMS check whenever the phone number differs from the saved one. Entering a valid new
 * phone number enables the get-code button and shows the code row. Clicking it runs sendPhoneCode
 * (transaction 9003) on a worker thread; if that succeeds, the handler starts a 60-second lockout
 * and calls sendIdentifyCode (9008). Submitting runs submitChanges (9006). Worker threads report
 * back through Handler messages, sharing the parsed response head in returnHead.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.TextFormatter;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * App内个人信息修改界面
 *
 */
public class PersonalCenterActivity extends Activity {

	/**
	 * Created in initViews and started only by the 10001 message, so the get-code button is locked
	 * only after the server accepts the 9003 request.
	 */
	private SendCodeTimer sendCodeTimer;
	private TextView accountText,certNoText;
	private EditText emailEdit,phoneEdit,codeEdit;
	private Button submitButton,getCodeButton;
	private RelativeLayout exitLayout,codeLayout;
	/**
	 * Set in onCreate; the submit listener compares the typed phone with the "phone" value held
	 * here.
	 */
	private SharedPreferencesUtil sharedPrefs;

	private NetworkClient requestClient = new NetworkClient();
	/**
	 * Written on worker threads before the 10000, 10001 or 10086 message is posted, so the handler
	 * reads the head of the response that produced that message.
	 */
	ReturnHead returnHead=null;

	/**
	 * Every message first dismisses the wait dialog, so the 199 message that arrives first after
	 * submitChanges closes it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			DialogUtil.dismissWaitDialog();
			int what = msg.what;
			Bundle b = msg.getData();

			switch (what) {
			// Messages 99 and 199 carry the raw 9003 and 9006 responses so AppUtils can handle a
			// login timeout; they are posted before the response is parsed.
			case 99:
				AppUtils.handleLoginTimeout(msg.obj.toString(), PersonalCenterActivity.this,PersonalCenterActivity.this);
				break;
			case 199:
				AppUtils.handleLoginTimeout(msg.obj.toString(), PersonalCenterActivity.this,PersonalCenterActivity.this);
				break;
			case 1000:
				if (b != null) {
					String success = b.getString("OK");
					ToastUtil.showShortToast(PersonalCenterActivity.this,
							success);
				}
				break;
			// Carries the raw 9008 response: result code "000" gives a success toast, and any
			// other code shows the server message in a dialog.
			case 1299:
				String s = msg.obj.toString();
				SimpleMessageDialog smd = new SimpleMessageDialog(
						PersonalCenterActivity.this, JsonParser.getResMsg(s));
				if (JsonParser.getResCode(s) != null
						&& JsonParser.getResCode(s).equals("000")) {
					Toast.makeText(PersonalCenterActivity.this, "验证码已成功发送,请注意查收",
							Toast.LENGTH_LONG).show();
				} else {
					smd.show();
				}
				break;


			case 10000:
				ToastUtil.showShortToast(PersonalCenterActivity.this,
						returnHead.getResMsg());
				// Saving the submitted values makes the new phone the one that later submit checks
				// compare against, so the code is no longer required for it.
				SharedPreferencesUtil sharedPrefs =new SharedPreferencesUtil(PersonalCenterActivity.this);
				sharedPrefs.putString("email", emailEdit.getText().toString());
				sharedPrefs.putString("phone", phoneEdit.getText().toString());
				break;
			case 10001:
				// The 9003 call succeeded, so the button is locked for 60 seconds before the
				// actual SMS code is requested.
				sendCodeTimer.start();
				sendIdentifyCode(PersonalCenterActivity.this, phoneEdit.getText().toString());
				break;
			case 10086:
				ToastUtil.showShortToast(PersonalCenterActivity.this,
						returnHead.getResMsg());
				break;
			}
		}
	};


	private void initViews() {
		
		// 60000 ms total with 1000 ms ticks gives one label update per second.
		sendCodeTimer = new SendCodeTimer(60000, 1000);//设置点击获取验证码后60秒不可点击
		accountText = (TextView) findViewById(R.id.personal_center_ed1);
		// Account and ID number are shown as hints, not text, and only the ID number is masked.
		accountText.setHint(MyApplication.getPrefs().getString("custAcct"));
		certNoText = (TextView) findViewById(R.id.personal_center_ed2);
		certNoText.setHint(TextFormatter.maskIdCard(MyApplication.getPrefs().getString("certNo")));
		emailEdit = (EditText) findViewById(R.id.personal_center_ed3);
		emailEdit.setText(MyApplication.getPrefs().getString("email"));
		phoneEdit = (EditText) findViewById(R.id.personal_center_ed4);
		phoneEdit.setText(MyApplication.getPrefs().getString("phone"));
		codeEdit = (EditText) findViewById(R.id.personal_center_ed5);
		submitButton = (Button) findViewById(R.id.personal_center_btn);
		getCodeButton = (Button) findViewById(R.id.personal_center_btncode);
		exitLayout = (RelativeLayout) findViewById(R.id.personal_center_exit);

		codeLayout = (RelativeLayout)findViewById(R.id.personal_center_rl6);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				/*
				 * 当输入的手机号与本地保存的一致的时候，验证码可以不用输入，反之则验证码不能为空
				 */
				if (phoneEdit.getText().toString().equals(sharedPrefs.getString("phone"))) {
				
					// Phone unchanged: only the email is checked (at least 2 characters), and the
					// code may be left empty.
					if (emailEdit.getText().toString().length()<2) {
						emailEdit.setError("请输入电子邮箱");
					}else {
						   
						submitChanges();
					}
				}else {

					// Phone changed: email, phone and code are checked in that order, and only the
					// first field shorter than 2 characters gets an error.
					if (emailEdit.getText().toString().length() <2){

						emailEdit.setError("请输入电子邮箱");

					}else if (phoneEdit.getText().toString().length() <2){

						phoneEdit.setError("请输入手机号码");

					}else if (codeEdit.getText().toString().length() <2){
						codeEdit.setError("请输入手机验证码");

					}else if (emailEdit.getText().toString().length() >0
							&&phoneEdit.getText().toString().length() >0
							&&codeEdit.getText().toString().length() >0){

						submitChanges();
					}


				}
			}
		});
		
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				Log.i("TAG", "hasFocus--->" + hasFocus);
				// Validation runs only when focus leaves the field, so typing does not hide the
				// code row.
				if (hasFocus == false) {
					String mobiles =phoneEdit.getText().toString();
					// Exactly 11 digits are required, so "1380013800" (10 digits) fails, as does
					// any input containing a space or a "+".
					Pattern p = Pattern.compile("^[\\d]{11}$");  
					Matcher m = p.matcher(mobiles);
					if(!m.matches())
					{
						phoneEdit.setError("请输入正确的电话号码");
						getCodeButton.setEnabled(false);
						// View.setBackground exists from API 16 on, so older devices keep the
						// current background.
						if(Build.VERSION.SDK_INT >= 16){
							getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_no));
						}
						codeLayout.setVisibility(View.GONE);
					}else if (!MyApplication.getPrefs().getString("phone")
				   .equals(mobiles)){
						// A valid number equal to the saved one matches neither branch and leaves
						// the button and code row as they are.
						getCodeButton.setEnabled(true);
						if(Build.VERSION.SDK_INT >= 16){
							getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back));
						}
						codeLayout.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});

		/**
		 * 手机号的输入即时检测
		 */
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Unlike focus loss, an invalid number here only sets the error, so a button
				// enabled earlier stays enabled until focus leaves the field.
				String mobiles =phoneEdit.getText().toString();
				Pattern p = Pattern.compile("^[\\d]{11}$");
				Matcher m = p.matcher(mobiles);

				if(!m.matches())
				{
					phoneEdit.setError("请输入正确的电话号码");

				}else if (!MyApplication.getPrefs().getString("phone")
						.equals(mobiles)){
					getCodeButton.setEnabled(true);
					if(Build.VERSION.SDK_INT >= 16){
						getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back));
					}
					codeLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// The button starts disabled, and only the two phone listeners enable it, after an
		// 11-digit number different from the saved one is entered.
		getCodeButton.setEnabled(false);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送验证码
				String mobiles =phoneEdit.getText().toString();
				// Only an empty field is rejected here, because the number's format was already
				// checked before the button could be enabled.
				if (mobiles.equals("")) {
					phoneEdit.setError("请输入手机号码");
				}else {
					sendPhoneCode();
				}

			}
		});
		
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}


	protected void sendPhoneCode() {

		// Transaction 9003 with type "2" is sent before any code request, and its result decides
		// whether 9008 is called at all.
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.putAll(ApiParams.buildHeader());
		headParams.put("TrsCode", "9003");
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("type", "2");
		bodyParams.put("phone", phoneEdit.getText().toString());
		final String requestBody = JsonUtil.buildRequest(headParams,
				bodyParams);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data;
				try {
					data = requestClient.send(requestBody, "9003");

					// The raw response goes to the timeout check before parsing, so message 99 is
					// posted even if parsing then fails.
					Message msg = new Message();
					msg.what = 99;
					msg.obj = data;
					handler.sendMessage(msg);
					Log.e("TAG", "9003------>>>>" + data);
					// On a JSONException neither 10001 nor 10086 is posted, so the timer does not
					// start and no result toast appears.
					returnHead = ResponseParser.parseReturnHead(data);
					if ("000".equals(returnHead
							.getResCode())) {
						handler.sendEmptyMessage(10001);
					} else {
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 *	发送手机验证码
	 * @param context
	 * @param phone
	 */
	public void sendIdentifyCode(final Context context,final String phone) {
		// Runs on the main thread from the 10001 case and sends the certificate number from
		// preferences both as TrsTell and in the body.
		Toast.makeText(context, "正在获取验证码,请稍等", Toast.LENGTH_LONG).show();

		SharedPreferencesUtil sharedPrefs = new SharedPreferencesUtil(context);
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.putAll(ApiParams.buildHeader());
		headParams.put("TrsTell", sharedPrefs.getString("certNo"));
		headParams.put("TrsCode", "9008");
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("certNo", sharedPrefs.getString("certNo"));
		bodyParams.put("Phone", phone);
		// tradeType matches the TrsCode that submitChanges uses, so the requested code goes with
		// the 9006 change request.
		bodyParams.put("tradeType", "9006");
		final String requestBody = JsonUtil
				.buildRequest(headParams, bodyParams);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses a fresh NetworkClient and leaves all interpretation of the response to the
				// 1299 handler case.
				String s = new NetworkClient().send(requestBody,
						"9008");
				Log.e("验证码", "s---->>>" + s);
				Message message = new Message();
				message.what = 1299;
				message.obj = s;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	protected void submitChanges() {

		// The dialog stays up until the first handler message, the 199 posted after the network
		// call returns.
		DialogUtil.showWaitDialog(PersonalCenterActivity.this, "正在修改");
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.putAll(ApiParams.buildHeader());
		headParams.put("TrsTell", MyApplication.getPrefs().getString("certNo"));
		headParams.put("TrsCode", "9006");
		Map<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("custAcct", MyApplication.getPrefs().getString("custAcct"));
		bodyParams.put("certNo", MyApplication.getPrefs().getString("certNo"));
		bodyParams.put("email", emailEdit.getText().toString());
		bodyParams.put("phone", phoneEdit.getText().toString());
		// Sent even when empty, which happens when the phone number is unchanged.
		bodyParams.put("identifyCode", codeEdit.getText().toString());
		final String requestBody = JsonUtil.buildRequest(headParams,bodyParams);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String data = requestClient.send(requestBody, "9006");
					Message msg = new Message();
					msg.what = 199;
					msg.obj = data;
					handler.sendMessage(msg);
					returnHead = ResponseParser.parseReturnHead(data);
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
		setContentView(R.layout.personal_center);
		AppManager.getInstance().addActivity(this);
		// Must be set before initViews, because the submit listener reads it.
		sharedPrefs = new SharedPreferencesUtil(this);

		
		initViews();
	}



	/**
	 * Locks the get-code button during the countdown and restores it when time runs out; it is an
	 * inner class so it can reach the activity's button and resources.
	 */
	public class SendCodeTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            总时间
		 * @param countDownInterval
		 *            间隔时间
		 */
		public SendCodeTimer(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}


		/**
		 * Re-enables clicking and restores the label and active background, so the user can
		 * request another code.
		 */
		@Override
		public void onFinish() {
			getCodeButton.setText("获取验证码");
			if(Build.VERSION.SDK_INT >= 16){
				getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back));
			}
			getCodeButton.setClickable(true);
		}

		/**
		 * With about 59999 ms left, integer division shows "59秒后重发"; clickability is reset on
		 * every tick.
		 */
		@Override
		public void onTick(long millisUntilFinished) {

			getCodeButton.setClickable(false);
			if(Build.VERSION.SDK_INT >= 16){
				getCodeButton.setBackground(getResources().getDrawable(R.drawable.btn_back_no));
			}
			getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
