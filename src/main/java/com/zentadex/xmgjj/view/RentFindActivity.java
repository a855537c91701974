/*
 * Shows the signed rental contract details for the account held in shared preferences. onCreate
 * runs initHelpers, then checks the stored account status and link flag, and only if both pass
 * calls initViews and then showLoadingAndRequest. sendRequest runs transaction 6026 on a worker
 * thread and posts the raw reply to the handler as message 0x150. The handler runs on the main
 * thread, dismisses the progress dialog and either fills the contract, house and marriage fields
 * or reacts to the result code with a dialog, a toast or a jump to LoginActivity.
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

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.entity.RentFind;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 租房提取信息查询信息类
 */
public class RentFindActivity extends Activity implements View.OnClickListener {

	/**
	 * Stays null until initHelpers runs, so getAcctStatus and isLinked work only after it, which
	 * is why onCreate calls initHelpers first.
	 */
	private SharedPreferencesUtil sharedPreferencesUtil = null;
	private SqlUtil sqlUtil;
	/**
	 * Used only from the worker thread started in sendRequest.
	 */
	private NetworkClient networkUtil = new NetworkClient();
	private ProgressDialog progressDialog;

	// 房屋类型
	private TextView houseTypeText;
	// 月缴额
	private TextView mthAmtText;
	// 婚姻状况
	private TextView marriageStatusText;
	// 配偶姓名
	private TextView mateNameText;
	// 配偶证件号码
	private TextView mateIdNoText;
	// 手机号码
	private TextView mobileText;
	/**
	 * This pair is hidden when the looked-up house type name is 普通商品房.
	 */
	private LinearLayout houseLinearLayout;
	private RelativeLayout houseRelativeLayout;

	// 合同编号
	private TextView signSerialText;
	// 合同状态（1：正常签约）
	private TextView signStatusText;
	// 合同开立日
	private TextView signDateText;

	/**
	 * onCreate compares the result with "9" to reject closed accounts.
	 */
	private String getAcctStatus() {
		return sharedPreferencesUtil.getString("acctStatus");
	}

	/**
	 * 设置配偶信息相关行的可见性
	 * 
	 * @param status
	 *            View.VISIBLE / View.GONE
	 */
	private void setHouseMoneyVisibility(int status) {
		// Hides or shows the three rows together; the handler hides them whenever the marriage
		// status name is not 已婚.
		findViewById(R.id.draw_pay_house_money_ll47).setVisibility(status);
		findViewById(R.id.draw_pay_house_money_rl48).setVisibility(status);
		findViewById(R.id.draw_pay_house_money_ll48).setVisibility(status);
	}

	/**
	 * 判断是否已办理卡联名
	 * 
	 * @return true/false
	 */
	private boolean isLinked() {
		// Only the exact string "1" counts as linked; any other stored value sends the user back
		// from onCreate.
		return sharedPreferencesUtil.getString("is_link").equals("1");
	}

	private void initHelpers() {
		// The dialog is built here, shown in showLoadingAndRequest and dismissed by the handler
		// when the reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		sharedPreferencesUtil = new SharedPreferencesUtil(RentFindActivity.this);
		sqlUtil = new SqlUtil(RentFindActivity.this);
	}

	/**
	 * Fills the account header straight from preferences: the account status code is turned into a
	 * display name through sqlUtil's ACCTSTATUS lookup, and name and card number are masked. It
	 * also caches the result views that the handler writes into, so it must run before any 0x150
	 * message arrives, which onCreate ensures by calling it before the request.
	 */
	private void initViews() {
		houseLinearLayout = (LinearLayout) findViewById(R.id.draw_pay_house_money_ll45);
		houseRelativeLayout = (RelativeLayout) findViewById(R.id.draw_pay_house_money_rl45);
		((TextView) findViewById(R.id.draw_pay_house_money_ed1))
				.setText(sharedPreferencesUtil.getString("custAcct"));

		((TextView) findViewById(R.id.draw_pay_house_money_ed2))
				.setText(AppUtils.maskName(sharedPreferencesUtil
						.getString("custName")));

		((TextView) findViewById(R.id.draw_pay_house_money_ed3))
				.setText(AppUtils.formatDateChinese(sharedPreferencesUtil.getString("acctDate")));

		((TextView) findViewById(R.id.draw_pay_house_money_ed4)).setText(sqlUtil
				.queryNameByCode(sharedPreferencesUtil.getString("acctStatus"),
						"ACCTSTATUS"));

		// 联名卡绑卡信息
		((TextView) findViewById(R.id.draw_pay_house_money_ed41))
				.setText(AppUtils.maskAccountNumber(sharedPreferencesUtil
						.getString("linkCard")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed42))
				.setText(AppUtils.maskName(sharedPreferencesUtil
						.getString("linkCardName")));
		// 开户银行
		((TextView) findViewById(R.id.draw_pay_house_money_ed43))
				.setText(sharedPreferencesUtil.getString("bankName"));

		houseTypeText = (TextView) findViewById(R.id.draw_big_repair_loan_ed1);
		mthAmtText = (TextView) findViewById(R.id.draw_pay_house_money_ed45);
		marriageStatusText = (TextView) findViewById(R.id.draw_big_repair_loan_ed2);
		mateNameText = (TextView) findViewById(R.id.draw_pay_house_money_ed47);
		mateIdNoText = (TextView) findViewById(R.id.draw_pay_house_money_ed48);
		mobileText = (TextView) findViewById(R.id.draw_pay_house_money_ed49);

		// The back area and tv500 both lead to onBackPressed through onClick.
		findViewById(R.id.draw_pay_house_money_back_linear).setOnClickListener(
				RentFindActivity.this);
		findViewById(R.id.draw_pay_house_money_tv500).setOnClickListener(
				RentFindActivity.this);

		signSerialText = (TextView) findViewById(R.id.draw_pay_house_money_ed88);
		signStatusText = (TextView) findViewById(R.id.draw_pay_house_money_ed89);
		signDateText = (TextView) findViewById(R.id.draw_pay_house_money_ed90);
	}

	private void showLoadingAndRequest() {
		// Shown before the request starts so that the handler's dismiss always has a visible
		// dialog to close.
		progressDialog.show();
		sendRequest();
	}
	/**
	 * 发送请求
	 * */
	private void sendRequest() {
		Map<String, String> header = new HashMap<String, String>();
		// The shared header goes in first, so putting TrsCode afterwards makes 6026 win over any
		// TrsCode that buildHeader might supply.
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "6026");
		Map<String, String> body = new HashMap<String, String>();
		body.put("custAcct", sharedPreferencesUtil.getString("custAcct"));
		final String requestBody = JsonUtil.buildRequest(header, body);
		Log.e("json", "request 6026");
		// The network call runs off the main thread; its result goes through the handler because
		// views may only be touched on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String resultStr = networkUtil.request(requestBody, "6026");
				Log.e("json", resultStr);
				Message requestMessage = new Message();
				requestMessage.what = 0x150;
				requestMessage.obj = resultStr;
				handler.sendMessage(requestMessage);
			}
		}).start();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs on
	 * the main looper; only what 0x150 does anything.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x150:
				progressDialog.dismiss();
				// The builder is made for every reply but shown only for code 024 and unknown
				// codes; its confirm button closes the dialog and leaves the screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RentFindActivity.this);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});

				String msgStr = msg.obj.toString();
				// An empty reply and a reply with an empty message are both treated as a
				// connection failure; only a toast is shown and the screen stays open with blank
				// fields.
				if (TextUtils.isEmpty(msgStr)
						|| TextUtils.isEmpty((JsonParser.getResMsg(msgStr)))) {
					Toast.makeText(RentFindActivity.this, "服务器连接失败!",
							Toast.LENGTH_LONG).show();
				} else {
					switch (JsonParser.getResCode(msgStr)) {
					case "000": {// 账户提取信息查询
						String resultBody = JsonUtil.extractBody(msgStr);
						RentFind rentFind = JSONArray.parseObject(resultBody,
								RentFind.class);
						signSerialText.setText(rentFind.getSignSerial());
						// Only "1" shows 正常签约; any other value, null included, shows 签约终止.
						if ("1".equals(rentFind.getSignSatus())) {
							signStatusText.setText("正常签约");
						} else {
							signStatusText.setText("签约终止");
						}
						signDateText.setText(AppUtils.formatDateChinese(rentFind.getSignDate()));
						houseTypeText.setText(sqlUtil.queryNameByCode(
								rentFind.getHouseType(), "HOUSETYPE"));
						// The check uses the display name from the HOUSETYPE lookup rather than
						// the raw code, so it depends on the table's text.
						if (houseTypeText.getText().toString().trim()
								.equals("普通商品房")) {
							houseLinearLayout.setVisibility(View.GONE);
							houseRelativeLayout.setVisibility(View.GONE);
						}
						mthAmtText.setText(AppUtils.formatMoney(rentFind.getMthAmt()));
						marriageStatusText.setText(sqlUtil.queryNameByCode(
								rentFind.getMarrayStatus(), "SMK_HYZK"));
						// Mate name and ID are filled only when the SMK_HYZK lookup gives 已婚;
						// otherwise their rows are hidden.
						if ("已婚".equals(marriageStatusText.getText().toString()
								.trim())) {
							mateNameText.setText(rentFind.getMateName());
							mateIdNoText.setText(rentFind.getMateIdNo());
						} else {
							setHouseMoneyVisibility(View.GONE);
						}
						mobileText.setText(rentFind.getMobile());

					}
						break;
					case "024":// 查无有效合同
						builder.setTitle("提交成功");
						builder.setMessage("未查询到账户有效签约信息！");
						// Skips the dialog if the activity is already finishing, since showing one
						// then would fail on a closing window.
						if (!isFinishing()) {
							builder.show();
						}
						break;
					case "014":// 超时
						Toast.makeText(RentFindActivity.this, "操作超时,请重新登录!",
								Toast.LENGTH_LONG).show();
						// Code 014 ends this screen and opens LoginActivity.
						startActivity(new Intent(RentFindActivity.this,
								LoginActivity.class));
						finish();
						break;

					default:
						builder.setTitle("提交失败");
						// For unknown codes the server's own message is shown as the reason.
						builder.setMessage("原因:" + JsonParser.getResMsg(msgStr));
						if (!isFinishing()) {
							builder.show();
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_pay_house_money_back_linear:
			onBackPressed();
			break;
		case R.id.draw_pay_house_money_tv500:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_find);
		AppManager.getInstance().addActivity(this);

		initHelpers();

		// Both rejection paths show a toast and go back without calling initViews or sending the
		// request.
		if (!getAcctStatus().equals("9")) {// 9为已销户
			if (isLinked()) {
				initViews();
				showLoadingAndRequest();
			} else {
				Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT)
						.show();
				onBackPressed();
			}

		} else {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT)
					.show();
			onBackPressed();
		}
	}
}
