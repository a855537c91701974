/*
 * Runs the withdrawal request for a holder leaving the city, after a server identity check.
 * Without a valid session, onCreate leaves and opens login. Otherwise it may start a linked-card
 * query, then sends request 5004 on a worker thread. The main-thread handler dispatches replies by
 * message code: 234 for identity, 13 for the linked card, 1362 for the submission. Only when
 * checkFlag is "0" and the account status is not "9" are views bound and the hotline tap enabled.
 * That tap leads through a confirm dialog and the commitment dialog to request 6001, and
 * preferences carry account and card data between steps.
 */
package com.zentadex.xmgjj.view;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.XiaoHuDialogTip;
import com.zentadex.xmgjj.utils.LoginDialog;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.NetworkUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveXmActivity extends Activity implements View.OnClickListener {
	private LinearLayout backLayout;
	private TextView hotlineView;
	private CommitmentDialog commitmentDialog;
	private XiaoHuDialogTip leaveDialog;
	private PostDialog postDialog;
	private ProgressDialog progressDialog;
	private LoginDialog loginDialog; // 使用登陆过期对话框
	/**
	 * Static, so the last checkFlag written survives across instances of this screen.
	 */
	private static final StringBuilder checkFlagHolder = new StringBuilder("1");

	private SharedPreferencesUtil prefs;
	private SqlUtil dbUtil;
	private TextView custAcctView; // 个人账号
	private TextView custNameView; // 姓名
	private TextView acctDateView; // 开户日期
	private TextView acctStatusView; // 账户状态
	private TextView balanceView; // 公积金余额
	private TextView reasonView; // 提取原因
	private TextView linkCardView; // 关联银行卡号
	private TextView linkCardNameView; // 关联银行卡户名
	private TextView bankNameView; // 开户银行
	
	/**
	 * Mutated in place by loadAcctInfo and handed to setText as a CharSequence, so the reference
	 * itself never changes.
	 */
	private StringBuilder acctStatusText = new StringBuilder("");
	private String reasonText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_xm);
		AppManager.getInstance().addActivity(this);
		initDialogs();

		// Backing out first finishes this screen, then the login screen is started on top.
		if (!AppUtils.hasValidSession(this)) {
			onBackPressed();
			goToLogin();
		} else {
		// The card query runs alongside 5004, so either reply may reach the handler first.
		if (!AppUtils.isLinked(this)) {
			AppUtils.fetchLinkCardInfo(this, handler);
		}
		verifyIdentity();
		}
	}

	/**
	 * 身份验证 TrsCode 5004
	 */
	private void verifyIdentity() {
		// Not cancelable; it is dismissed only by the 234 reply or by onBackPressed.
		progressDialog.show();
		String idCard = prefs.getString("certNo");
		Log.e("idCard", idCard);
		HashMap<String, String> header = ApiParams.buildHeader();
		header.put("TrsCode", "5004");
		header.put("TrsSerial", "");
		HashMap<String, String> bodyParams = new HashMap<>();
		bodyParams.put("certNo", idCard);
		final String json = JsonUtil.buildRequest(header, bodyParams);
		Log.e("json", "request 5004");
		// The network call blocks, so it runs off the UI thread and posts its raw result as code
		// 234 for main-thread handling.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new NetworkClient().request(json, "5004");
				Message m = new Message();
				m.what = 234;
				m.obj = result;
				handler.sendMessage(m);
			}
		}).start();
	}

	private void checkAccountStatus() {
		// Status "9" is treated as a closed account: toast and leave without binding any views.
		if (!getAcctStatus().equals("9")) {
			loadAcctInfo();
			bindViews();
		} else {
			Toast.makeText(this, "您的账户已销户,无法办理此业务", Toast.LENGTH_SHORT)
					.show();
			onBackPressed();
		}
	}



	/**
	 * 获取账户状态
	 */
	private String getAcctStatus() {
		return prefs.getString("acctStatus");
	}

	private void loadAcctInfo() {
		// Code "34" under ZQYY is the same code sent as drawReason in submitLeave, so the shown
		// reason matches the submitted one.
		reasonText = dbUtil.getDictValue("34", "ZQYY");
		acctStatusText.replace(0, acctStatusText.length(), dbUtil.getDictValue(
				prefs.getString("acctStatus"), "ACCTSTATUS"));
	}

	private void bindViews() {
		custAcctView = (TextView) findViewById(R.id.leave_xm_ed1);
		custNameView = (TextView) findViewById(R.id.leave_xm_ed2);
		acctDateView = (TextView) findViewById(R.id.leave_xm_ed3);
		acctStatusView = (TextView) findViewById(R.id.leave_xm_ed4);
		balanceView = (TextView) findViewById(R.id.leave_xm_ed5);
		reasonView = (TextView) findViewById(R.id.leave_xm_ed6);
		linkCardView = (TextView) findViewById(R.id.leave_xm_loan_ed31);
		linkCardNameView = (TextView) findViewById(R.id.leave_xm_loan_ed32);
		bankNameView = (TextView) findViewById(R.id.leave_xm_loan_ed33);
		hotlineView = (TextView) findViewById(R.id.leave_xm_tv400);
		
		custAcctView.setText(prefs.getString("custAcct"));
		custNameView.setText(AppUtils.maskName(prefs.getString("custName")));
		acctDateView.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
		acctStatusView.setText(acctStatusText);
		balanceView.setText(AppUtils.formatMoney(prefs.getString("bal")));
		reasonView.setText(reasonText);
		
		// Card fields are filled from cache only when linked; otherwise they stay as laid out
		// unless a later 13 reply fills them.
		if (AppUtils.isLinked(this)) {
			linkCardView.setText(AppUtils.maskAccountNumber(prefs
					.getString("linkCard")));
			linkCardNameView.setText(AppUtils.maskName(prefs.getString("linkCardName")));
			bankNameView.setText(prefs.getString("bankName"));
		}

		// The submit flow is reachable only through this listener, so it exists only after
		// identity and status checks pass.
		hotlineView.setOnClickListener(this);
		
		backLayout = (LinearLayout) findViewById(R.id.leave_xm_back_linear);
		backLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leave_xm_back_linear:
			onBackPressed();
			break;
		case R.id.leave_xm_tv400:
			// With no network or no bound card, the tap does nothing further here.
			if (NetworkUtil.isNetworkAvailable(this)
					&& AppUtils.checkLinkCardBound(this)) {
				leaveDialog.showWithConfirm(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 用户需要同意承诺书
						showCommitment();
					}
				});
			}

			break;
		default:
			break;
		}

	}

	private void showCommitment() {
		commitmentDialog.show2();
		// Accepting closes the commitment, shows the post dialog (dismissed by the 1362 reply) and
		// sends 6001.
		commitmentDialog.setAcceptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				postDialog.show();
				submitLeave();
			}
		});
	}

	/**
	 * TrsCode 6001
	 */
	private void submitLeave() {
		// The shared header is copied into a fresh map before TrsCode is set on it.
		HashMap<String, String> headers = new HashMap<>();
		headers.putAll(ApiParams.buildHeader());
		headers.put("TrsCode", "6001");
		// closeFlag "1" and drawReason "34" are added on top of the body from
		// buildCloseParams("1").
		HashMap<String, String> body = ApiParams.buildCloseParams("1");
		body.put("drawReason", "34"); // 34 表示离开本市
		body.put("closeFlag", "1");
		final String json = JsonUtil.buildRequest(headers, body);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = new NetworkClient().request(json, "6001");
				Message m = new Message();
				m.what = 1362;
				m.obj = result;
				handler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Created without a Looper, so it binds to the thread building the activity, the main thread,
	 * and all replies touch views safely here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 234: { // 5004 通过身份验证
				progressDialog.dismiss();
				String cityData = msg.obj.toString();
				
				// Every reply is passed to the login-timeout check before its result code is read.
				AppUtils.handleLoginTimeout(msg.obj.toString(), LeaveXmActivity.this, LeaveXmActivity.this);
				Log.e("cityData", cityData);
				Log.e("", JsonParser.getResMsg(cityData));
				// Only result code "000" counts as success; any other code shows the server
				// message and leaves.
				if (JsonParser.getResCode(cityData).equals("000")) {
					String bd = JsonParser.extractBody(cityData);
					JSONObject json;
					try {
						json = new JSONObject(bd);
						String flag = json.optString("checkFlag");
						checkFlagHolder.replace(0, checkFlagHolder.length(), flag);
						// optString gives "" when checkFlag is absent, so a missing flag takes the
						// refusal branch like any non-"0" value; a parse error only prints the
						// trace and leaves the screen without bound views.
						if (flag.equals("0")) {
							checkAccountStatus();
						} else {
							Toast.makeText(LeaveXmActivity.this, "您的户口在本市,不能进行此操作", Toast.LENGTH_SHORT).show();
							onBackPressed();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(LeaveXmActivity.this,JsonParser.getResMsg(cityData), Toast.LENGTH_SHORT)
							.show();
					onBackPressed();
				}

				break;
			}
			case 13: { // 查询关联银行卡
				String data = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), LeaveXmActivity.this, LeaveXmActivity.this);
				String code = JsonParser.getResCode(data);
				if (code.equals("000")) {
					// Success marks both link flags "1" and caches the card so bindViews can read
					// it if it runs later.
					prefs.putString("is_link", "1");
					prefs.putString("is_have_link", "1");
					String bd13 = JsonUtil.extractBody(data);
					try {
						JSONObject json = new JSONObject(bd13);
						prefs.putString("linkCard", json.optString("linkCard"));
						prefs.putString("linkCardName", json.optString("linkCardName"));
						prefs.putString("bankName", json.optString("bankName"));
						// 先于5004应答到达时控件尚未绑定, 由bindViews从缓存显示
						if (linkCardView != null) {
							linkCardView.setText(json.optString("linkCard"));
							linkCardNameView.setText(json.optString("linkCardName"));
							bankNameView.setText(json.optString("bankName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Failure clears the cached card and resets both flags to "0", so isLinked and
					// later screens see no card.
					prefs.putString("linkCard", "");
					prefs.putString("linkCardName", "");
					prefs.putString("bankName", "");
					prefs.putString("is_have_link", "0");
					prefs.putString("is_link", "0");
				}
				break;
			}
			case 1362: { // 6001提取申请 TrsCode 6001
				postDialog.dismiss();
				AppUtils.handleLoginTimeout(msg.obj.toString(), LeaveXmActivity.this, LeaveXmActivity.this);
				// The button leaves the screen whichever outcome is shown, and it is set before
				// the outcome is known.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						LeaveXmActivity.this);
				builder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								LeaveXmActivity.this.onBackPressed();
							}
						});

				String result = msg.obj.toString();
				// Success shows the drawSerial from the body; on a body parse error the dialog
				// shows only the button, with no title or message.
				if (JsonParser.getResCode(result).equals(
						"000")) {
					String body = JsonUtil.extractBody(result);
					JSONObject json;
					try {
						json = new JSONObject(body);
						builder.setTitle("提交成功");
						builder.setMessage("流水号是:" + json.optString("drawSerial"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					builder.setTitle("提交失败");
					builder.setMessage("原因:"
							+ JsonParser.getResMsg(result));
				}

				// A dialog cannot be shown on an activity that is already finishing, for example
				// after the user backed out while 6001 was in flight.
				if (!isFinishing()) {
					builder.show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Must run first in onCreate, since the session path, verifyIdentity and the handler all use
	 * these dialogs and helpers.
	 */
	private void initDialogs() {
		leaveDialog = new XiaoHuDialogTip(this);
		loginDialog = new LoginDialog(this); // 用于登录超时提示
		commitmentDialog = new CommitmentDialog(this);
		postDialog = new PostDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在校验身份信息,请稍等");
		progressDialog.setCancelable(false);
		
		prefs = new SharedPreferencesUtil(this);
		dbUtil = new SqlUtil(this);
	}



	@Override
	public void onBackPressed() {
		// Dismisses the spinner so it is not left over a closing screen, and makes it cancelable
		// again.
		progressDialog.dismiss();
		progressDialog.setCancelable(true);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are dismissed here so none stays attached to the destroyed window.
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (loginDialog != null) {
			loginDialog.dismiss2();
		}

	}

	private void goToLogin() {
		startActivity(new Intent(this, LoginActivity.class));

	}

	

}
