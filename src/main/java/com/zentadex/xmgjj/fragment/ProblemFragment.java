/*
 * Runs password recovery by security question in two network steps. Each edit of the ID field that
 * leaves a valid 15- or 18-character ID sends request 9013 on a worker thread, and the handler
 * (message 4) fills the question view from the reply. The submit button requires a non-empty ID,
 * question and answer, then sends request 9004 with the stored account, the question and the
 * answer. The handler then reports the result as message 10000. Both replies first pass through
 * AppUtils.handleLoginTimeout, and a successful reset also clears the stored session id.
 */
package com.zentadex.xmgjj.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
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

@SuppressLint("ValidFragment")
public class ProblemFragment extends Fragment implements View.OnClickListener {
	private EditText certNoEdit;
	private TextView questionText;
	private EditText answerEdit;
	private TextView tipText;
	private Button submitButton;
	
	/**
	 * queryDialog covers the question lookup and resetDialog covers the reset; each is dismissed
	 * only when its own handler case runs.
	 */
	private ProgressDialog queryDialog,resetDialog;
	
	private NetworkClient httpClient = new NetworkClient();
	private SharedPreferencesUtil prefs;
	private View rootView;
	public Context context;

	public ProblemFragment() {
	}

	// 这个的类的构造方法
	@SuppressLint("ValidFragment")
	public ProblemFragment(Context paramContext) {
		context = paramContext;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView =inflater.inflate(R.layout.fragment_problem,null);

		// The context must be resolved before prefs and the progress dialogs in initViews are
		// created from it.
		if (context == null) {
			context = getActivity();
		}
		prefs = new SharedPreferencesUtil(context);
		initViews();
		certNoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			// p1 accepts 15 digits: a nonzero digit, seven digits, a month part, a day part and
			// three digits (1+7+2+2+3). p2 accepts 18 characters: a nonzero digit, five digits, a
			// four-digit year starting 1 to 9, month, day, three digits, then a digit or uppercase
			// X (1+5+4+2+2+3+1). A lowercase x fails both patterns.
			@Override
			public void afterTextChanged(Editable s) {
            	//正则表达式: 15位和18位身份证号码
            			Pattern p1= Pattern.compile("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");
            			Pattern p2= Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$");
            		    String id = certNoEdit.getText().toString();  
            		    Matcher m1 = p1.matcher(id);
            		    Matcher m2 = p2.matcher(id);
				// This runs after every edit, so any edit that leaves a matching ID sends another
				// 9013 query; a partial ID only sets the error.
				if (m1.matches()||m2.matches()) {//匹配成功执行
					queryQuestion();
				}else {
					certNoEdit.setError("请输入正确的身份证号码");
				}
				
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are checked in order, and only the first empty one gets an error.
				if ("".equals(certNoEdit.getText().toString())) {
					certNoEdit.setError("请输入证件号码");
				} else if ("".equals(questionText.getText().toString())) {
					questionText.setError("请输入安全问题");
				} else if ("".equals(answerEdit.getText().toString())) {
					answerEdit.setError("请输入答案");
				} else {
					// The reset dialog is shown before the worker thread starts, and it stays up
					// until the handler's 10000 case dismisses it.
					resetDialog.show();
					Log.e("diani", "s");
					resetPassword();
				}
			}
		});
		
		return  rootView;
	}

	private void initViews() {
		certNoEdit = (EditText)rootView.findViewById(R.id.login_problem_ed1);
		questionText = (TextView) rootView.findViewById(R.id.login_problem_ed2);
		answerEdit = (EditText)rootView.findViewById(R.id.login_problem_ed3);
		tipText = (TextView) rootView.findViewById(R.id.login_problem_tv3);
		submitButton = (Button) rootView.findViewById(R.id.login_problem_btn);
		
		queryDialog=new ProgressDialog(context);
		queryDialog.setMessage("正在查找问题");
		queryDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The query dialog cannot be cancelled, so it stays on screen until the 9013 reply reaches
		// the handler.
		queryDialog.setCancelable(false);
	
		resetDialog=new ProgressDialog(context);
		resetDialog.setMessage("正在重置密码");
		resetDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}
	
	/**
	 * Left empty: the submit button uses its own anonymous listener, set up in onCreateView.
	 */
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * Message 4 carries the 9013 reply and message 10000 carries the 9004 reply; in both, msg.obj
	 * is the raw response string.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
				queryDialog.dismiss();
				String result = msg.obj.toString();
				// The timeout handling runs before the result code is read, for replies that
				// succeed and for replies that fail.
				AppUtils.handleLoginTimeout(msg.obj.toString(), context, getActivity());
				Log.e("da", result);
				// getResCode is checked for null before comparing, so a reply without a code falls
				// through to the failure toast.
				if (JsonParser.getResCode(result) != null
						&& JsonParser.getResCode(result).equals("000")) {
					String body = JsonParser.extractBody(result);
					try {
						JSONObject jsonObject = new JSONObject(body);
						// optString gives an empty string when the key is absent; on a
						// JSONException the previous question text stays in place.
						String question = jsonObject.optString("pquestion");
						questionText.setText(question);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(context,JsonParser.getResMsg(result) + "\n找回问题失败");
				}
				break;
			case 10000:
				resetDialog.dismiss();
				String result1 = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), context, getActivity());
				Log.e("pwd", result1);
				if (JsonParser.getResCode(result1) != null
						&& JsonParser.getResCode(result1).equals("000")) {
					new SimpleMessageDialog(context,
							"找回密码成功,新的密码已经发到您的手机上,请及时登录修改!").show();
					// After a successful reset, the stored sessionId is overwritten with an empty
					// string.
					new SharedPreferencesUtil(context).putString("sessionId", "");
				} else {
					new SimpleMessageDialog(context,
							JsonParser.getResMsg(result1) + "\n找回密码失败").show();
				}
				break;
			}
		}
	};

	protected void queryQuestion() {
		queryDialog.show();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.putAll(ApiParams.buildHeader());
		headers.put("TrsCode", "9013");

		HashMap<String, String> bodys = new HashMap<String, String>();
		bodys.put("certNo", certNoEdit.getText().toString());
		final String requestBody = JsonUtil.buildRequest(headers, bodys);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String string = httpClient.request(requestBody, "9013");
				Message msg = new Message();
				msg.what = 4;
				msg.obj = string;
				handler.sendMessage(msg);
			}
		}).start();

	}

	protected void resetPassword() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.putAll(ApiParams.buildHeader());
		headers.put("TrsCode", "9004");
		headers.put("TrsTell", certNoEdit.getText().toString());

		HashMap<String, String> bodys = new HashMap<String, String>();
		// The account comes from shared preferences rather than from any field on this screen.
		bodys.put("custAcct", prefs.getString("custAcct"));
		bodys.put("certNo", certNoEdit.getText().toString());
		// Type "1" marks this as the question-and-answer variant of request 9004; PhoneFragment
		// sends "2".
		bodys.put("type", "1");
		bodys.put("pquestion", questionText.getText().toString());
		bodys.put("panswer", answerEdit.getText().toString());
		final String requestBody = JsonUtil.buildRequest(headers, bodys);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String string = httpClient.request(requestBody, "9004");
				Log.e("9004", string);
				Message msg = new Message();
				msg.what = 10000;
				msg.obj = string;
				handler.sendMessage(msg);
			}
		}).start();

	}


}
