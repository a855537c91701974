/*
 * Shows a member's account, joint-card and beneficiary details for drawing a subsistence
 * allowance, then sends trade 6005 with the chosen beneficiary and the account-closing flag.
 * onCreate creates the helpers and looks up dictionary text first. It fills the views only when
 * the account status is not "9" and the is_link preference is "1"; otherwise it shows a toast and
 * backs out. Tapping submit validates the beneficiary fields and shows the commitment dialog,
 * whose accept button shows the progress dialog and sends the request from a worker thread. The
 * reply comes back to the handler as message 136, which dismisses the progress dialog and either
 * shows the result or, on code "014", sends the user to login.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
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

/**
 * 提取低保金
 */
public class SubsistenceAllowancesActivity extends Activity implements
		View.OnClickListener {

	private SqlUtil dbHelper;
	private ProgressDialog progressDialog;

	/**
	 * Holds the label of the currently selected relation; each selection replaces its whole
	 * content, so earlier choices never accumulate.
	 */
	private StringBuilder builder = new StringBuilder("");
	/**
	 * Relation options added by loadDictionaries; an index in this list matches a position in the
	 * relation spinner, so onItemSelected reads the label by position.
	 */
	private ArrayList<String> relationData = new ArrayList<String>();

	private TextIdCard relationIdCard;
	private TextErrorTip relationName;
	private Spinner relation, closeAsset;

	private SharedPreferencesUtil sPreferencesUtil = null;
	private NetworkClient networkClient = new NetworkClient();

	private CommitmentDialog dialog;

	/**
	 * Display names looked up in the local dictionary by loadDictionaries and shown read-only by
	 * fillViews.
	 */
	private String drawReasonText, acctStatusText;
	/**
	 * Account-closing flag passed to buildCloseParams on submit; it stays "0" unless the user
	 * confirms "是" in the close spinner.
	 */
	private String isClose = "0";

	/**
	 * Runs on the main thread with the worker thread's reply; msg.obj carries the raw response
	 * string from sendRequest.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			int what = msg.what;
			String json = msg.obj.toString();
			// The header part of the reply must parse as JSON; if it does not, a network-error
			// toast is shown and nothing else happens.
			String head = JsonUtil.extractHead(json);
			JSONObject jsObJsonObject;
			try {
				jsObJsonObject = new JSONObject(head);
			} catch (JSONException e) {
				Toast.makeText(SubsistenceAllowancesActivity.this,
						"网络故障!", Toast.LENGTH_LONG).show();
				return;
			}
			// A reply with no result message counts as a connection failure, even when its header
			// parsed.
			if (TextUtils.isEmpty(json)
					|| TextUtils.isEmpty(JsonParser.getResMsg(json))) {
				Toast.makeText(SubsistenceAllowancesActivity.this,
						"服务器连接失败!", Toast.LENGTH_LONG).show();
			} else {
				String ResCode = jsObJsonObject.optString("ResCode");
				// Code "014" means the session timed out, so the user is sent to LoginActivity and
				// this screen is finished.
				if ("014".equals(ResCode)) {
					Toast.makeText(SubsistenceAllowancesActivity.this,
							"操作超时,请重新登录!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(
							SubsistenceAllowancesActivity.this,
							LoginActivity.class));
					finish();
				} else {
					switch (what) {
					// 136 is the what value that submitRequest sets on the 6005 reply.
					case 136:
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SubsistenceAllowancesActivity.this);
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Either outcome ends the form, because confirming the
										// dialog leaves this screen.
										onBackPressed();
									}
								});
						// Only "000" counts as success; any other code shows a failure with the
						// server's ResMsg appended.
						if (ResCode.equals("000")) {
							builder.setTitle("提交成功");
							builder.setMessage(jsObJsonObject.optString("ResMsg"));
						} else {
							builder.setTitle("提交失败");
							builder.setMessage("交易失败,原因:"
									+ jsObJsonObject.optString("ResMsg"));
						}
						// Skips the dialog when the activity is already finishing, since the reply
						// can arrive after the user has left.
						if (!isFinishing()) {
							builder.show();
						}
						break;

					}
				}
			}
		}

	};

	/**
	 * 是否已经联名卡
	 */
	private boolean isLinked() {
		// The account counts as linked to a joint card only when the stored is_link value is
		// exactly "1".
		return sPreferencesUtil.getString("is_link").equals("1");
	}

	/**
	 * Must run before loadDictionaries and fillViews, which use the preferences helper and the
	 * database helper created here.
	 */
	private void initComponents() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");

		sPreferencesUtil = new SharedPreferencesUtil(this);
		dialog = new CommitmentDialog(this);

		dbHelper = new SqlUtil(this);
	}

	/**
	 * 缓存页面数据
	 */
	private void loadDictionaries() {

		relationData.add("自己");
		relationData.add("配偶");
		// Reason code 16 is looked up in the ZQYY dictionary; submitRequest sends the same code as
		// drawReason.
		drawReasonText = dbHelper.getDictName("16", "ZQYY");
		acctStatusText = dbHelper.getDictName(sPreferencesUtil.getString("acctStatus"),
				"ACCTSTATUS");

	}

	private String getAcctStatus() {
		return sPreferencesUtil.getString("acctStatus");
	}

	private void fillViews() {

		// 填充账户基本信息
		((TextView) findViewById(R.id.draw_add_elevator_ed1))
				.setText(sPreferencesUtil.getString("custAcct")); // 账号
		((TextView) findViewById(R.id.draw_add_elevator_ed2))
				.setText(AppUtils.maskName(sPreferencesUtil.getString("custName"))); // 姓名
		((TextView) findViewById(R.id.draw_add_elevator_ed3))
				.setText(AppUtils.formatDateChinese(sPreferencesUtil
						.getString("acctDate"))); // 开户时间
		((TextView) findViewById(R.id.draw_add_elevator_ed4))
				.setText(acctStatusText); // 账户状态
		((TextView) findViewById(R.id.draw_add_elevator_ed5))
				.setText(AppUtils.formatMoney(sPreferencesUtil.getString("bal"))); // 余额
		((TextView) findViewById(R.id.draw_add_elevator_ed6))
				.setText(drawReasonText); // 申请原因

		relationIdCard = (TextIdCard) findViewById(R.id.draw_add_elevator_loan_ed2);
		relationName = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed3);

		// Starts in the "自己" state, with ID validation off and error tips hidden, until the
		// relation spinner picks someone else.
		relationIdCard.setValidateEnabled(false);
		relationName.setErrorVisible(false);

		// 返回 提交按钮
		LinearLayout back = (LinearLayout) findViewById(R.id.draw_add_back_linear);
		RelativeLayout submit = (RelativeLayout) findViewById(R.id.draw_add_elevator_rl400);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		// 注销账户
		closeAsset = (Spinner) findViewById(R.id.draw_add_elevator_ed7);
		ArrayList<String> closeOptions = new ArrayList<String>();
		closeOptions.add("否");
		closeOptions.add("是");
		SpinnerTextAdapter ad_a = new SpinnerTextAdapter(this, closeOptions);
		closeAsset.setAdapter(ad_a);
		// Choosing "是" asks for confirmation. Confirm sets isClose to "1", which buildCloseParams
		// receives on submit; choosing "否" sets it back to "0".
		closeAsset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Fires for every selection, including the reset to position 0 done by the cancel
				// button, which lands in the else branch and keeps isClose at "0".
				if ("是".equals(closeAsset.getSelectedItem())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SubsistenceAllowancesActivity.this);
					builder.setTitle("提示").setMessage("该账户将销户，销户后账户无法恢复，请确认！");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isClose = "1";
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									closeAsset.setSelection(0);
									isClose = "0";
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					isClose = "0";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		relation = (Spinner) findViewById(R.id.draw_add_elevator_loan_ed1);
		SpinnerTextAdapter ad = new SpinnerTextAdapter(this, relationData);
		relation.setAdapter(ad);
		relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Replaces the whole builder with the picked label; for example, position 1 gives
				// "配偶".
				SubsistenceAllowancesActivity.this.builder.replace(0,
						SubsistenceAllowancesActivity.this.builder.length(),
						SubsistenceAllowancesActivity.this.relationData
								.get(arg2));
				String finalRelationNameNew = SubsistenceAllowancesActivity.this.builder
						.toString();

				// For self, the fields show the masked ID and name from prefs and lose focus and
				// validation; for anyone else they are cleared, and validation and error tips are
				// switched on.
				if (finalRelationNameNew.toString().equals("自己")) {
					relationIdCard.setFocus(false);
					relationName.setFocus(false);
					relationIdCard.setValidateEnabled(false);
					relationName.setErrorVisible(false);
					relationIdCard.setText(AppUtils.maskIdCard(sPreferencesUtil.getString("certNo")));
					relationName.setText(AppUtils.maskName(sPreferencesUtil.getString("custName")));
				} else {
					relationIdCard.setFocus(true);
					relationName.setFocus(true);
					relationIdCard.setText("");
					relationName.setText("");
					relationIdCard.setValidateEnabled(true);
					relationName.setErrorVisible(true);
				}

				Log.e("finalRelationName",
						SubsistenceAllowancesActivity.this.relationData
								.get(arg2));
				Log.e("finalRelationNameNew", finalRelationNameNew);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		/** 填充联名卡信息-卡号 **/
		TextView idAcct = (TextView) findViewById(R.id.draw_add_elevator_loan_ed31);
		/** 填充联名卡信息-客户名称 **/
		TextView idName = (TextView) findViewById(R.id.draw_add_elevator_loan_ed32);
		/** 填充联名卡信息-银行名称 **/
		TextView bankName = (TextView) findViewById(R.id.draw_add_elevator_loan_ed33);

		// The joint-card number and name are masked before display, while the bank name is shown
		// as stored.
		idAcct.setText(AppUtils.maskAccountNumber(sPreferencesUtil
				.getString("linkCard")));
		idName.setText(AppUtils.maskName(sPreferencesUtil
				.getString("linkCardName")));
		bankName.setText(sPreferencesUtil.getString("bankName"));

	}

	/**
	 * 校验输入
	 */
	private boolean validateInput() {
		// Checks run in order and stop at the first failure with a toast. For self the fields hold
		// masked prefs values, so the emptiness checks pass whenever prefs hold data.
		if (TextUtils.isEmpty(relationIdCard.getTextStr())) {
			Toast.makeText(this, "请输入低保职工身份证号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(relationName.getTextStr())) {
			Toast.makeText(this, "请输入低保职工姓名", Toast.LENGTH_SHORT).show();
			return false;
		}
		// An invalid ID alone does not block submit; the field's focusListener flag must also be
		// true.
		if (!relationIdCard.isValid() && relationIdCard.focusListener) {
			Toast.makeText(this, "低保职工身份证号格式错误,请重新输入", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The request goes out only when the user accepts the commitment dialog; accepting dismisses
	 * it and shows the progress dialog, which the handler dismisses later.
	 */
	private void showCommitment() {
		dialog.show2();
		dialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				progressDialog.show();
				submitRequest();
			}
		});
	}

	protected void submitRequest() {
		// Common header fields from ApiParams plus trade code 6005, with trsSerial and
		// TrsChildCode sent empty.
		final HashMap<String, String> baseBody = new HashMap<String, String>();
		baseBody.putAll(ApiParams.buildHeader());// 组装公共头部信息
		baseBody.put("trsSerial", "");
		baseBody.put("TrsCode", "6005");
		baseBody.put("TrsChildCode", "");

		// 组装报文体信息
		HashMap<String, String> _body = ApiParams.buildCloseParams(isClose);
		_body.put("drawReason", "16");
		// The selected relation label is turned back into its RELATIVE dictionary code.
		_body.put("relation",
				dbHelper.getDictCode((String) relation.getSelectedItem(), "RELATIVE"));
		// For self the ID and name come from prefs; the fields only show masked values.
		if ("自己".equals(relation.getSelectedItem())) {
			_body.put("dbIdNo", sPreferencesUtil.getString("certNo"));
			_body.put("dbName", sPreferencesUtil.getString("custName"));
		} else {
			_body.put("dbIdNo", relationIdCard.getTextStr());
			_body.put("dbName", relationName.getTextStr());
		}
		// The current time in milliseconds, as a decimal string, serves as the unique serial
		// number.
		_body.put("uniqueNo", System.currentTimeMillis() + ""); // 流水号
		final String requestJson = JsonUtil.buildRequest(baseBody, _body);
		Log.e("json", "request 6005");
		// The network call runs off the main thread, and its reply goes to handler with what 136
		// so that the UI work happens on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = networkClient.sendRequest(requestJson, "6005");
				Message msg = new Message();
				msg.what = 136;
				msg.obj = json;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		// On any click, hides the soft keyboard first if some view has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		switch (v.getId()) {
		case R.id.draw_add_back_linear:
			onBackPressed();
			break;
		case R.id.draw_add_elevator_rl400:
			// Submit opens the commitment dialog only after validateInput passes.
			if (validateInput()) {
				showCommitment();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subsistence_allowances);
		AppManager.getInstance().addActivity(this);

		// initComponents must come before loadDictionaries, which reads the prefs and database
		// helpers it creates.
		initComponents();
		loadDictionaries();

		// Status "9" and a missing joint card each show a toast and leave at once; fillViews is
		// skipped, so no listeners are attached.
		if (!getAcctStatus().equals("9")) { // 9注销状态
			if (isLinked()) {
				fillViews();
			} else {
				Toast.makeText(SubsistenceAllowancesActivity.this,
						"获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		} else {
			Toast.makeText(SubsistenceAllowancesActivity.this,
					"您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}
}
