/*
 * Shows a confirmation screen for a retirement withdrawal filed on the user's behalf, fills it
 * from account data cached in preferences, and submits the request. onCreate checks the session
 * and the stored account status. It then starts a link card lookup if needed, sends a 5011 status
 * check on a background thread and fills the views. Each network reply comes back as a Message to
 * the single Handler, keyed by what: 13 for link card info, 45 for the status check, 11362 for the
 * submission result. Submission runs only after the hotlineLayout click passes the network, link
 * and bound checks, the tip dialog is confirmed and the commitment dialog is accepted.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.XiaoHuDialogTip;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代提退休确认
 */
public class RetireActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by both background request threads; each post call blocks until the reply string is
	 * returned.
	 */
	private NetworkClient requester;
	private TextView acctNoView,nameView,openDateView,statusView,balanceView,reasonView,yesView;
	/**
	 * Display text for reason code "41" from the ZQYY table, the same code sent as drawReason on
	 * submission.
	 */
	private String drawReasonText;
	private SqlUtil sqlUtil;
	private SharedPreferencesUtil preferences;
	private LinearLayout backLayout;
	private RelativeLayout hotlineLayout;
	private TextView linkCardView,linkCardNameView,bankNameView;
	private PostDialog postDialog;
	private CommitmentDialog commitmentDialog;
	private XiaoHuDialogTip tipDialog;
	//程序入口
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retire);
		AppManager.getInstance().addActivity(this);

		tipDialog=new XiaoHuDialogTip(RetireActivity.this);
		
		initHelpers();

		// Without a valid session the screen backs out and the login screen opens; no views,
		// lookups or requests are set up.
		if(AppUtils.hasValidSession(RetireActivity.this)){
			// A stored status of "9" gets the closed-account toast and leaves before initViews, so
			// no view or request is created.
			if(getAcctStatus().equals("9")){
				Toast.makeText(RetireActivity.this, "您的账户已销户,无法办理此业务", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}else{
				// Link card info is fetched only when not already linked; its reply arrives as
				// message 13 and fills both preferences and the link card views.
				if(!AppUtils.isLinked(RetireActivity.this)) AppUtils.fetchLinkCardInfo(RetireActivity.this, handler);
				
				requestAccountInfo();
				loadDrawReason();
				// Runs after loadDrawReason so reasonView receives the looked-up text rather than
				// null.
				initViews();
			}
		}else{
			onBackPressed();
			openLogin();
		}
	}

	private void openLogin() {
		startActivity(new Intent(this, LoginActivity.class));
	}

	private void initViews() {
		acctNoView=(TextView)findViewById(R.id.retire_ed1);
		nameView=(TextView)findViewById(R.id.retire_ed2);
		openDateView=(TextView)findViewById(R.id.retire_ed3);
		statusView=(TextView)findViewById(R.id.retire_ed4);
		balanceView=(TextView)findViewById(R.id.retire_ed5);
		reasonView=(TextView)findViewById(R.id.retire_ed6);
		yesView=(TextView)findViewById(R.id.retire_ed7);

		// Every shown field comes from cached preferences; the 5011 reply is used only to check
		// retirement status, never to fill these views.
		acctNoView.setText(preferences.getString("custAcct"));
		nameView.setText(AppUtils.maskName(preferences.getString("custName")));
		openDateView.setText(AppUtils.formatDateChinese(preferences.getString("acctDate")));
		statusView.setText(sqlUtil.queryNameByCode(preferences.getString("acctStatus"), "ACCTSTATUS"));
		balanceView.setText(AppUtils.formatMoney(preferences.getString("bal")));
		reasonView.setText(drawReasonText);
		yesView.setText("是");
		
		linkCardView=(TextView)findViewById(R.id.retire_loan_ed31);
		linkCardNameView=(TextView)findViewById(R.id.retire_loan_ed32);
		bankNameView=(TextView)findViewById(R.id.retire_loan_ed33);
		
		// Filled here only when already linked; otherwise these stay empty until message 13
		// succeeds.
		if(AppUtils.isLinked(RetireActivity.this)){
			linkCardView.setText(AppUtils.maskAccountNumber(preferences.getString("linkCard")));
			linkCardNameView.setText(AppUtils.maskName(preferences.getString("linkCardName")));
			bankNameView.setText(preferences.getString("bankName"));
		}

		backLayout=(LinearLayout)findViewById(R.id.draw_retire_back_linear);
		hotlineLayout=(RelativeLayout)findViewById(R.id.retire_rl400);
		
		backLayout.setOnClickListener(this);
		hotlineLayout.setOnClickListener(this);
	}

	/**
	 * 初始化工具
	 */
	private void initHelpers() {
		requester = new NetworkClient();
		postDialog = new PostDialog(this);
		commitmentDialog=new CommitmentDialog(this);
		preferences = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(RetireActivity.this);
	}

	private String getAcctStatus() {
		return preferences.getString("acctStatus");
	}

	private void loadDrawReason() {
		drawReasonText = new SqlUtil(RetireActivity.this).queryNameByCode("41", "ZQYY");
	}

	/**
	 * The accept listener is attached after show2. Accepting closes this dialog, shows the
	 * progress dialog and starts the submission; case 11362 later dismisses that progress dialog.
	 */
	private void showCommitment(){
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				postDialog.show();
				submitRetire();
			}
		});
	}
	
	/**
	 * 查询个人基本信息
	 */
	private void requestAccountInfo() {
		// The header comes from ApiParams with transaction code 5011; the body carries the ID
		// number and name from preferences.
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "5011");
		HashMap<String, String> body=new HashMap<String, String>();
		body.put("custIdNo", preferences.getString("certNo"));
		body.put("custName", preferences.getString("custName"));
		final String request = JsonUtil.buildRequest(head, body);

		// The post blocks, so it runs off the main thread; the raw reply goes to the handler as
		// message 45 for any UI work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String response = requester.post(request, "5011");
				Message msg = new Message();
				msg.what = 45;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 代提退休提取申请
	 */
	protected void submitRetire() {
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "6008");
		// The body starts from buildCloseParams("1"), and drawReason is set to the same "41" code
		// behind the displayed reason.
		HashMap<String, String> body = ApiParams.buildCloseParams("1");
		body.put("drawReason", "41");
		final String request = JsonUtil.buildRequest(head, body);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String response = requester.post(request, "6008");
				Log.i("TAG", "6008--------->>>>"+response);
				Message msg = new Message();
				msg.what = 11362;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_retire_back_linear:
			onBackPressed();
			break;
		case R.id.retire_rl400:
			// With no network the click does nothing and shows no message.
			if (NetworkUtil.isNetworkAvailable(this)) {
				if(AppUtils.isLinked(RetireActivity.this)){
					// When checkLinkCardBound returns false, nothing further happens here.
					if(AppUtils.checkLinkCardBound(this)){
						tipDialog.showWithConfirm(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showCommitment();
							}
						});
					}
				}else{
					Toast.makeText(this, "获取联名卡信息失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13://获取联名卡信息
				// handleLoginTimeout receives each reply before its result code is read.
				AppUtils.handleLoginTimeout(msg.obj.toString(), RetireActivity.this, RetireActivity.this);
				final String response = msg.obj.toString();
				// On "000" both link flags become "1" and the card, holder name and bank are
				// stored and shown; any other code blanks them and sets both flags to "0".
				if(JsonParser.getResCode(response).equals("000")){
					preferences.putString("is_link", "1");
					preferences.putString("is_have_link", "1");
					final String body=JsonUtil.extractBody(response);
					try {
						JSONObject json=new JSONObject(body);
						preferences.putString("linkCard", json.optString("linkCard"));
						preferences.putString("linkCardName", json.optString("linkCardName"));
						preferences.putString("bankName", json.optString("bankName"));
						// Values are shown as returned, without the masking that initViews
						// applies.
						linkCardView.setText(json.optString("linkCard"));
						linkCardNameView.setText(json.optString("linkCardName"));
						bankNameView.setText(json.optString("bankName"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					preferences.putString("linkCard", "");
					preferences.putString("linkCardName", "");
					preferences.putString("bankName", "");
					preferences.putString("is_have_link", "0");
					preferences.putString("is_link", "0");
				}
				break;
			case 45://检测状态
				final String response2 = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(), RetireActivity.this, RetireActivity.this);
				String head;
				try {
					head = JsonUtil.extractHead(response2);
					JSONObject json=new JSONObject(head);
					// The result code is read from the head. On "000", a checkFlag other than "1"
					// only warns with a toast; it does not block submission.
					if(json.optString("ResCode").equals("000")){
						String body=JsonUtil.extractBody(response2);
						JSONObject json2=new JSONObject(body);
						if(!json2.optString("checkFlag").equals("1")){
							Toast.makeText(RetireActivity.this, "系统检测到您并非退休状态", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(RetireActivity.this, "检测失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 11362:
				postDialog.dismiss();
				AppUtils.handleLoginTimeout(msg.obj.toString(), RetireActivity.this, RetireActivity.this);
				// The single button closes the dialog and backs out of the screen after both
				// success and failure.
				AlertDialog.Builder builder = new AlertDialog.Builder(RetireActivity.this);
				builder.setPositiveButton("我知道了",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});
				final String response22 = msg.obj.toString();
				// On "000" the dialog reports success with drawSerial; otherwise it reports
				// failure with the server message. If the body fails to parse, the dialog has no
				// title or message.
				if(JsonParser.getResCode(response22).equals("000")){
					String tmpBody=JsonParser.extractBody(response22);
					JSONObject json;
					try {
						json = new JSONObject(tmpBody);
						builder.setTitle("提交成功");
						builder.setMessage("流水号是:"+json.optString("drawSerial"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					builder.setTitle("提交失败");
					builder.setMessage(JsonParser.getResMsg(response22));
				}
				// Skips showing when finishing, because a dialog cannot attach to a finishing
				// activity's window.
				if(!RetireActivity.this.isFinishing()){
					builder.show();
				}
				break;
			default:
				break;
			}
		}
	};
}
