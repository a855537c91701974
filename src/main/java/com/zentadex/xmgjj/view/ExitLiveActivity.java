/*
 * Lets a user submit a withdrawal claim with reason code 33, backed by uploaded proof material.
 * onCreate sets up helpers and looks up dictionary names. It leaves early when the stored account
 * status is "9" or the linked-card flag is not "1"; otherwise it fills the views from stored
 * preferences. Materials are edited in RyRyActivity, which returns a uniqueNo and an image list.
 * Submitting needs that uniqueNo, passes through a commitment dialog, sends trade 6022 on a
 * background thread and shows the outcome in an alert. materialUniqueNo and materialImages are the
 * state shared by onClick, onActivityResult and submitDraw.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 出境定居
 */
public class ExitLiveActivity extends Activity implements View.OnClickListener {

	private TextView uploadText;
	/**
	 * Filled by loadDictionaryValues before fillViews shows it.
	 */
	private String acctStatusName;

	private SharedPreferencesUtil prefs;
	private NetworkClient httpClient = new NetworkClient();
	private CommitmentDialog commitmentDialog;
	private ProgressDialog progressDialog;
	private SqlUtil sqlUtil;
	/**
	 * Null until RyRyActivity returns result 1, and set back to null when the materials change or
	 * are restarted; validateMaterials blocks submission while it is empty.
	 */
	private String materialUniqueNo;
	/**
	 * Replaced by the list RyRyActivity returns, or rebuilt with one fresh entry when the upload
	 * label is clicked before a successful upload.
	 */
	private ArrayList<Limage> materialImages = new ArrayList<Limage>();
	private String zqyyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit_live);
		AppManager.getInstance().addActivity(this);

		// set fields
		initHelpers();

		// Must run after initHelpers, because it uses sqlUtil and prefs.
		loadDictionaryValues();

		// account state
		String acctStatus = getAccountStatus();
		// Status "9" ends the screen before any view is filled; the toast says the account has
		// been closed.
		if (acctStatus.equals("9")) {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}

		// Only an "is_link" value of "1" lets the screen continue to fillViews.
		if (!isLinked()) {
			Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}

		// set views
		fillViews();
	}

	/**
	 * 是否绑定联名卡
	 */
	private boolean isLinked() {
		String is_link = prefs.getValue("is_link");

		return is_link.equals("1");
	}

	/**
	 * 账户状态
	 */
	private String getAccountStatus() {
		String is_link = prefs.getValue("acctStatus");

		return is_link;
	}

	private void initHelpers() {
		commitmentDialog = new CommitmentDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
	}

	private void fillViews() {
		TextView ed1, ed2, ed3, ed4, ed5, ed6;

		ed1 = (TextView) findViewById(R.id.draw_exit_live_ed1);
		ed2 = (TextView) findViewById(R.id.draw_exit_live_ed2);
		ed3 = (TextView) findViewById(R.id.draw_exit_live_ed3);
		ed4 = (TextView) findViewById(R.id.draw_exit_live_ed4);
		ed5 = (TextView) findViewById(R.id.draw_exit_live_ed5);
		ed6 = (TextView) findViewById(R.id.draw_exit_live_ed6);

		ed1.setText(prefs.getValue("custAcct"));
		ed2.setText(AppUtils.maskName(prefs.getValue("custName")));
		ed3.setText(AppUtils.formatDateChinese(prefs.getValue("acctDate")));
		ed4.setText(acctStatusName);
		ed5.setText(AppUtils.formatMoney(prefs.getValue("bal")));
		// zqyyName is the dictionary name for code "33", the same code submitDraw sends as
		// drawReason.
		ed6.setText(zqyyName);

		TextView ed41, ed42, ed43;

		ed41 = (TextView) findViewById(R.id.draw_exit_live_loan_ed41);
		ed42 = (TextView) findViewById(R.id.draw_exit_live_loan_ed42);
		ed43 = (TextView) findViewById(R.id.draw_exit_live_loan_ed43);

		uploadText = (TextView) findViewById(R.id.draw_exit_live_loan_ed44);

		uploadText.setOnClickListener(this);

		ed41.setText(AppUtils.maskAccountNumber(prefs.getValue("linkCard")));
		ed42.setText(AppUtils.maskName(prefs.getValue("linkCardName")));
		ed43.setText(prefs.getValue("bankName"));

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.draw_exit_live_back_linear);
		RelativeLayout rl500 = (RelativeLayout) findViewById(R.id.draw_exit_live_rl500);

		backLayout.setOnClickListener(this);
		rl500.setOnClickListener(this);
	}

	private boolean validateMaterials() {
		if (TextUtils.isEmpty(materialUniqueNo)) {
			Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void showCommitmentDialog() {
		// The accept listener is the only path to submitDraw: it closes this dialog, shows the
		// spinner and sends the request.
		commitmentDialog.show2();

		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				progressDialog.show();
				submitDraw();
			}
		});
	}

	private void submitDraw() {
		HashMap<String, String> trans = new HashMap<String, String>();
		trans.putAll(ApiParams.buildHeader());
		trans.put("trsSerial", "");
		trans.put("TrsCode", "6022");
		trans.put("TrsChildCode", "");

		// The body starts from buildCloseParams("1"), and the reason and material number are added
		// to it.
		HashMap<String, String> body = ApiParams.buildCloseParams("1");

		body.put("drawReason", "33");
		// Links the submission to the uploaded materials; validateMaterials has already required
		// this value to be non-empty.
		body.put("uniqueNo", materialUniqueNo);

		final String json = JsonUtil.buildRequest(trans, body);
		Log.e("json", "request 6022");
		// Runs off the main thread; the reply reaches the handler with what 3336.
		new java.lang.Thread(new Runnable() {
			@Override
			public void run() {
				String response = httpClient.send(json, "6022");
				Log.i("TAG", "6022--------->>>>" + response);
				Message msg = new Message();
				msg.what = 3336;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the spinner clears on every outcome, including early returns.
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			String response = msg.obj.toString();
			String returnString = JsonUtil.extractHead(response);
			JSONObject json;

			try {
				json = new JSONObject(returnString);
			} catch (JSONException e) {
				Toast.makeText(ExitLiveActivity.this, "网络故障!", Toast.LENGTH_LONG)
						.show();
				return;
			}

			// After the head has parsed, a reply that is empty or has an empty ResMsg stops here
			// with a server-connection toast.
			if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty(JsonParser.getResMsg(response))) {
				
			} else {
				Toast.makeText(ExitLiveActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
				return;
			}

			String resCode = json.optString("ResCode");

			// Checked before the switch, so this code sends the user to LoginActivity and finishes
			// this screen.
			if ("014".equals(resCode)) {
				Toast.makeText(ExitLiveActivity.this, "操作超时,请重新登录!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(ExitLiveActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}

			switch (msg.what) {
			case 3336:
				AlertDialog.Builder dialog = new AlertDialog.Builder(ExitLiveActivity.this);
				dialog.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								onBackPressed();
							}
						});

				// "000" shows the success text; any other code shows ResMsg as the reason. Either
				// button dismisses and goes back.
				if (resCode.equals("000")) {
					dialog.setTitle("提交成功");
					dialog.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");
				} else {
					dialog.setTitle("提交失败");
					dialog.setMessage("原因:" + json.optString("ResMsg"));
				}
				// Skips showing the alert when the activity is already finishing.
				if (!ExitLiveActivity.this.isFinishing())
					dialog.show();
				break;
			}
		};
	};

	public void loadDictionaryValues() {

		// Code "33" matches the drawReason sent in submitDraw.
		zqyyName = sqlUtil.queryNameByCode("33", "ZQYY");
		acctStatusName = sqlUtil.queryNameByCode(
				prefs.getValue("acctStatus"), "ACCTSTATUS");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is RyRyActivity. Result 1 stores the returned uniqueNo and images, and a null
		// list becomes an empty one so later clear and add calls work.
		if (requestCode == 1) {
			if (resultCode == 1) {
				uploadText.setText("已成功上传材料");
				materialUniqueNo = data.getStringExtra("uniqueNo");

				materialImages = (ArrayList<Limage>) data
						.getSerializableExtra("cailiao");

				if (materialImages == null) {
					materialImages = new ArrayList<Limage>();
				}
			}

			// Result 3 clears uniqueNo, so submission stays blocked until the materials are
			// uploaded again; the image list is kept.
			if (resultCode == 3) {
				Toast.makeText(this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
				uploadText.setText("点击提交材料");
				materialUniqueNo = null;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_exit_live_back_linear:
			onBackPressed();
			break;
		case R.id.draw_exit_live_loan_ed44:

			// Until the label shows the upload-success text, the list is reset to one entry of
			// type "54" and uniqueNo is cleared; after a successful upload, the current list and
			// uniqueNo are passed on unchanged.
			if (!"已成功上传材料".equals(uploadText.getText().toString().trim()) && materialImages != null) {
				materialImages.clear();
				// The current time in milliseconds, as a string, identifies the new entry.
				String uuid = "" + System.currentTimeMillis();
				Limage obj = new Limage("出境定居证明", "54",
						new ArrayList<>(), uuid, null);
				materialImages.add(obj);
				materialUniqueNo = null;
			}
			Intent intnet = new Intent(ExitLiveActivity.this, RyRyActivity.class);
			intnet.putExtra("data", materialImages);
			intnet.putExtra("uniqueNo", materialUniqueNo);
			startActivityForResult(intnet, 1);
			break;

		case R.id.draw_exit_live_rl500:
			if (validateMaterials()) {
				showCommitmentDialog();
			}
			break;

		default:
			break;
		}
	}
}
