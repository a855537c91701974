/*
 * Lets a logged-in user change their password. The submit click checks the three fields locally,
 * then calls modifyPassword, which builds a trade 9005 request from stored session values and
 * posts it on a background thread. The worker reports back only through handler messages; these
 * run on the UI thread and always dismiss the wait dialog first. On success the stored session id
 * is blanked, ACTION_CHANGE_PWD is broadcast and the screen closes. returnHead is shared state:
 * the worker writes it and the 10086 branch reads it. The focus listeners show the format and
 * mismatch tips before submit.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;

public class ModifyPasswordActivity extends Activity {

	// Password must contain at least one letter and one digit, 6 to 16 characters long
	private static final String PASSWORD_PATTERN = "^(?![^a-zA-Z]+$)(?!\\D+$).{6,16}$";

	private RelativeLayout exitLayout;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private Button submitButton;
	private TextView pwdFormatTip;
	private TextView pwdMismatchTip;
	/**
	 * Written by the worker thread in modifyPassword and read by the 10086 branch; it is assigned
	 * before that message is sent, so the handler sees the parsed head.
	 */
	private ReturnHead returnHead;
	private NetworkClient httpUtil = new NetworkClient();
	/**
	 * Built on the UI thread, so it runs there. 1234 means NetworkClient returned "" (no reply),
	 * 9999 carries the raw response, 10000 is success and 10086 shows the server's message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including 1234 and 9999, closes the wait dialog shown in
			// modifyPassword, so a failed request does not leave it on screen.
			DialogUtil.dismissWaitDialog();
			switch (msg.what) {
			case 1234:
				Toast.makeText(ModifyPasswordActivity.this,
						"\u7f51\u7edc\u8fde\u63a5\u4e2d\u65ad\u6216\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_SHORT).show();
				break;
			case 9999:
				AppUtils.checkResponse(msg.obj.toString(), ModifyPasswordActivity.this, ModifyPasswordActivity.this);
				break;
			case 10000:
				Toast.makeText(ModifyPasswordActivity.this,
						"\u4fee\u6539\u6210\u529f,\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT).show();
				// Clear the session so the user has to log in again
				new SharedPreferencesUtil(ModifyPasswordActivity.this).putString("sessionId", "");
				// Any receiver registered for this action is told only after the session id has
				// been blanked.
				sendBroadcast(new Intent("ACTION_CHANGE_PWD"));
				finish();
				break;
			case 10086:
				new SimpleMessageDialog(ModifyPasswordActivity.this, returnHead.getResMsg()).show();
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		oldPwdEdit = (EditText) findViewById(R.id.modify_password_ed1);
		newPwdEdit = (EditText) findViewById(R.id.modify_password_ed2);
		confirmPwdEdit = (EditText) findViewById(R.id.modify_password_ed3);
		pwdFormatTip = (TextView) findViewById(R.id.modify_password_tx21);
		pwdMismatchTip = (TextView) findViewById(R.id.modify_password_tx31);
		submitButton = (Button) findViewById(R.id.modify_password_btn);
		exitLayout = (RelativeLayout) findViewById(R.id.modify_password_exit);
	}

	/**
	 * Must run on the UI thread, since it shows a dialog and reads the EditTexts; all values are
	 * read before the thread starts, so the worker only touches the prebuilt request string.
	 */
	protected void modifyPassword() {
		DialogUtil.showWaitDialog(this, "\u6b63\u5728\u4fee\u6539");
		HashMap<String, String> head = new HashMap<>();
		// The common header goes in first, so the 9005-specific keys put after it replace any
		// entries with the same name.
		head.putAll(ApiParams.buildHeader());
		SharedPreferencesUtil util = new SharedPreferencesUtil(this);
		head.put("TrsCode", "9005");
		head.put("TrsTell", util.getString("certNo"));
		head.put("SessionId", util.getString("sessionId"));
		HashMap<String, String> body = new HashMap<>();
		body.put("custAcct", util.getString("custAcct"));
		body.put("certNo", util.getString("certNo"));
		body.put("oldPwd", oldPwdEdit.getText().toString());
		body.put("newPwd", newPwdEdit.getText().toString());
		// The confirmation is sent as newPwd1 alongside newPwd.
		body.put("newPwd1", confirmPwdEdit.getText().toString());
		final String request = JsonUtil.buildRequest(head, body);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String response = httpUtil.post(request, "9005");
					Message msg = new Message();
					// The raw reply is posted as 9999 before the empty check, so checkResponse
					// sees every reply, including "". It is queued ahead of the 1234, 10000 or
					// 10086 message that follows.
					msg.what = 9999;
					msg.obj = response;
					handler.sendMessage(msg);
					Log.e("9005", response);
					// NetworkClient reports failure by returning "" rather than throwing.
					if (TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(1234);
					} else {
						returnHead = ResponseParser.parseReturnHead(response);
						// Only resCode "000" counts as success; any other code, or null, goes to
						// 10086 and the server's message.
						if ("000".equals(returnHead.getResCode())) {
							handler.sendEmptyMessage(10000);
						} else {
							handler.sendEmptyMessage(10086);
						}
					}
				} catch (JSONException ex) {
					// A parse failure sends no 10000 or 10086 message; the 9999 message already
					// posted still dismisses the wait dialog.
					ex.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.modify_password);
		AppManager.getInstance().addActivity(this);
		initViews();
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Fields are checked in the order old, new, confirm, and only the first empty one
				// gets an error. With all three blank, the user sees one error at a time.
				if ("".equals(oldPwdEdit.getText().toString())) {
					oldPwdEdit.setError("\u5f53\u524d\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				} else if ("".equals(newPwdEdit.getText().toString())) {
					newPwdEdit.setError("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				} else if ("".equals(confirmPwdEdit.getText().toString())) {
					confirmPwdEdit.setError("\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				} else {
					String newPwd = newPwdEdit.getText().toString();
					String confirmPwd = confirmPwdEdit.getText().toString();
					// Format is checked before match. For example, "abcdef" fails the digit
					// lookahead and shows only the format tip. "abc123" with confirmation "abc124"
					// passes the format check and shows the mismatch tip.
					if (newPwd.matches(PASSWORD_PATTERN)) {
						pwdFormatTip.setVisibility(View.GONE);
						if (newPwd.equals(confirmPwd)) {
							pwdMismatchTip.setVisibility(View.GONE);
							modifyPassword();
						} else {
							pwdMismatchTip.setVisibility(View.VISIBLE);
						}
					} else {
						pwdFormatTip.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// These checks run only when the field loses focus and give early feedback; the
				// submit click repeats them, so the focus listeners never send or block a request.
				if (!hasFocus) {
					if (newPwdEdit.getText().toString().matches(PASSWORD_PATTERN)) {
						pwdFormatTip.setVisibility(View.GONE);
					} else {
						pwdFormatTip.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					if (newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())) {
						pwdMismatchTip.setVisibility(View.GONE);
					} else {
						pwdMismatchTip.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
