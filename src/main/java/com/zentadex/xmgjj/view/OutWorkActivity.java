/*
 * Lets a logged-in user submit a withdrawal request with reason code 17, showing account details
 * read from stored preferences. On opening, the account is checked: no valid session leads to the
 * login screen, and status "9" (closed account) leaves immediately. Otherwise the link-card data
 * may be fetched, dictionary texts looked up and the views filled. Submitting requires network and
 * a bound link card. It then passes through a tip dialog and a commitment dialog before request
 * 6011 is sent on a worker thread. The handler turns the reply into a result dialog whose button
 * leaves the screen.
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
import com.zentadex.xmgjj.utils.UpLoadUtils;
import com.zentadex.xmgjj.utils.XiaoHuDialogTip;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OutWorkActivity extends Activity implements View.OnClickListener{

	/**
	 * Generated once per screen instance, so each opening of the screen sends its own uniqueNo.
	 */
	private final String requestNo = "" + UpLoadUtils.generateUniqueId();

	private TextView acctNumberText;
	private TextView custNameText;
	private TextView acctDateText;
	private TextView acctStatusText;
	private TextView balanceText;
	private TextView workTypeText;
	private TextView linkCardText;
	private TextView linkCardNameText;
	private TextView bankNameText;

	private RelativeLayout submitLayout;
	private LinearLayout backLayout;
	private String workType;
	private String acctStatusDesc;

	private NetworkClient httpClient;
	private CommitmentDialog commitmentDialog;
	private PostDialog postDialog;
	private ProgressDialog progressDialog;
	private SqlUtil sqlUtil;
	private SharedPreferencesUtil prefs = null;
	private XiaoHuDialogTip tipDialog;

	/**
	 * Handler on the main thread. what 13 handles link-card data, and what 23434 handles the 6011
	 * submission reply.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 13:
					String d13 = msg.obj.toString();
					AppUtils.handleLoginTimeout(msg.obj.toString(), OutWorkActivity.this, OutWorkActivity.this);

					// On success the link flags are set to "1" and the card number, holder name
					// and bank are stored and displayed. Otherwise all three are cleared and both
					// flags set to "0".
					if (JsonParser.getResCode(d13).equals("000")) {

						prefs.putString("is_link", "1");
						prefs.putString("is_have_link", "1");
						String bodyStr = JsonUtil.extractBody(d13);
						Log.e("bodyStr",bodyStr);
						JSONObject bodyObj = null;


						try {
							bodyObj = new JSONObject(bodyStr);
							Log.e("bodyObj",bodyObj.toString());
							prefs.putString("linkCard", bodyObj.optString("linkCard"));
							prefs.putString("linkCardName", bodyObj.optString("linkCardName"));
							prefs.putString("bankName", bodyObj.optString("bankName"));


							linkCardText.setText(bodyObj.optString("linkCard"));
							linkCardNameText.setText(bodyObj.optString("linkCardName"));
							bankNameText.setText(bodyObj.optString("bankName"));



						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						prefs.putString("linkCard", "");
						prefs.putString("linkCardName", "");
						prefs.putString("bankName", "");
						prefs.putString("is_have_link", "0");
						prefs.putString("is_link", "0");
					}
					break;

				case 23434:
					// The wait dialog shown before `submitDraw` is closed before the reply is
					// inspected.
					postDialog.dismiss();
					AppUtils.handleLoginTimeout(msg.obj.toString(), OutWorkActivity.this, OutWorkActivity.this);
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OutWorkActivity.this);
					// Whatever the outcome, confirming the result dialog also leaves the screen.
					alertBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onBackPressed();
						}
					});


					String result = msg.obj.toString();
					String headStr = JsonUtil.extractHead(result);
					String bodyStr = JsonUtil.extractBody(result);


					// The raw reply is checked for the network-failure text before any JSON
					// parsing, so that case is reported without needing a head or body.
					if(result.contains("网络连接中断或连接服务器失败,请稍后重试")){
						alertBuilder.setTitle("提交失败");
						alertBuilder.setMessage("原因:网络连接中断或连接服务器失败,请稍后重试");

						// Skips the dialog when the screen is already finishing, since a dialog
						// cannot be shown for a finishing activity.
						if (!OutWorkActivity.this.isFinishing()) {
							alertBuilder.show();
						}
					}else{

						try {
							JSONObject headObj = new JSONObject(headStr);
							JSONObject bodyObj = new JSONObject(bodyStr);
							if (headObj.optString("ResCode").equals("000")) {
								alertBuilder.setTitle("提交成功");
								alertBuilder.setMessage("流水号是:" + bodyObj.optString("drawSerial"));
							} else {
								alertBuilder.setTitle("提交失败");
								alertBuilder.setMessage("原因:" + headObj.optString("ResMsg"));
							}
							if (!OutWorkActivity.this.isFinishing()) {
								alertBuilder.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					break;

				default:
					break;
			}

		}

	};

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Reads the stored account status. The value "9" blocks this screen in `onCreate`.
	 */
	private String getAcctStatus() {
		return prefs.getString("acctStatus");
	}


	private void initHelpers() {
		httpClient = new NetworkClient();
		commitmentDialog = new CommitmentDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在校验身份信息,请稍等");
		progressDialog.setCancelable(false);
		postDialog = new PostDialog(this);
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);

	}


	/**
	 * Depends on `workType` and `acctStatusDesc`, so `loadDictionaries` must run first. The stored
	 * card number and name are masked, but only when the account is already linked.
	 */
	private void initViews() {

		acctNumberText = (TextView) findViewById(R.id.out_work_ed101);
		custNameText = (TextView) findViewById(R.id.out_work_ed102);
		acctDateText = (TextView) findViewById(R.id.out_work_ed103);
		acctStatusText = (TextView) findViewById(R.id.out_work_ed104);
		balanceText = (TextView) findViewById(R.id.out_work_ed105);
		workTypeText = (TextView) findViewById(R.id.out_work_ed106);

		acctNumberText.setText(prefs.getString("custAcct"));
		custNameText.setText(AppUtils.maskName(prefs.getString("custName")));
		acctDateText.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
		acctStatusText.setText(acctStatusDesc);
		balanceText.setText(AppUtils.formatMoney(prefs.getString("bal")));
		workTypeText.setText(workType);

		submitLayout = (RelativeLayout) findViewById(R.id.out_work_rl400);
		submitLayout.setOnClickListener(this);

		backLayout = (LinearLayout) findViewById(R.id.out_work_back_linear);
		backLayout.setOnClickListener(this);

		linkCardText = (TextView) findViewById(R.id.out_work_ed301);
		linkCardNameText = (TextView) findViewById(R.id.out_work_ed302);
		bankNameText = (TextView) findViewById(R.id.out_work_ed303);

		if(AppUtils.isLinked(this)){
			linkCardText.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
			linkCardNameText.setText(AppUtils.maskName(prefs.getString("linkCardName")));
			bankNameText.setText(prefs.getString("bankName"));
		}

	}


	/**
	 * Code "17" matches the `drawReason` sent in `submitDraw`, so the reason shown is the one
	 * submitted.
	 */
	private void loadDictionaries() {
		workType = sqlUtil.getDictName("17","ZQYY");
		acctStatusDesc = sqlUtil.getDictName(prefs.getString("acctStatus"),"ACCTSTATUS");
	}

	private void showCommitmentDialog() {
		commitmentDialog.show2();
		// The listener is set each time the dialog opens. Accepting closes it, shows the wait
		// dialog and sends the request.
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				postDialog.show();
				submitDraw();
			}
		});
	}

	protected void submitDraw() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "6011");

		HashMap<String, String> params = ApiParams.buildCloseParams("1");
		params.put("drawReason", "17");
		// `requestNo` is fixed per screen instance, so repeated submits from the same screen carry
		// the same `uniqueNo`.
		params.put("uniqueNo", requestNo);


		final String json = JsonUtil.buildRequest(header, params);
		Log.e("json", "request 6011");
		new Thread(new Runnable() {
			public void run() {


				// The post blocks, so it runs off the main thread and its result returns as what
				// 23434.
				String result = httpClient.post(json,"6011");
				Log.e("data", result);
				Message msg = new Message();
				msg.obj = result;
				msg.what = 23434;
				handler.sendMessage(msg);

			}
		}).start();

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.out_work_back_linear:
				onBackPressed();
				break;
			case R.id.out_work_rl400:
				// The sequence is: network available, link card bound, tip dialog confirmed, then
				// the commitment dialog. Failing either check leaves the tap with no action here.
				if (NetworkUtil.isNetworkAvailable(OutWorkActivity.this)) {
					if (AppUtils.checkLinkCardBound(OutWorkActivity.this)) {
						tipDialog.showWithConfirm(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showCommitmentDialog();
							}
						});
					}
				}
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_work);
		AppManager.getInstance().addActivity(this);

		// `tipDialog` and the helpers are created before anything else, because `prefs` is read
		// right after and `tipDialog` is used by `onClick`.
		tipDialog = new XiaoHuDialogTip(this);
		initHelpers();

		Log.e("status",prefs.getString("acctStatus"));

		if(!AppUtils.hasValidSession(this)){
			onBackPressed();
			startLoginActivity();
		}else{
			// A closed account ("9") shows a toast and leaves without loading dictionaries or
			// views.
			if(getAcctStatus().equals("9")){
				Toast.makeText(OutWorkActivity.this, "您的账户已销户,无法办理此业务", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}else{
				// Link-card data is fetched only when none is marked as linked, and the handler is
				// passed along with the request.
				if (!AppUtils.isLinked(this)) {
					AppUtils.fetchLinkCardInfo(this,handler);
				}
				loadDictionaries();
				initViews();
			}
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a still-showing wait dialog so it does not outlive the activity.
		if(postDialog!=null){
			if(postDialog.isShowing()){
				postDialog.dismiss();
			}
		}

	}


}
