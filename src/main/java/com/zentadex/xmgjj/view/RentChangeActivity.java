/*
 * Loads the account's current rent signing record, lets the user edit rent, marital status, spouse
 * and mobile, and submits the change. onCreate checks account status and the link flag, then
 * initViews and loadRentInfo run request 6026 on a worker thread. messageHandler case 336 fills
 * rentInfo, rentRequired and the form. The submit button runs validateInput and confirmCommitment,
 * then submitChange sends request 6015, whose reply arrives as case 337. submitChange reads the
 * strings validateInput stores, so it must run after a passing validation.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.entity.RentFind;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AmountInputHelper;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener; onClick tells the back row and the submit button apart by view
 * id.
 */
public class RentChangeActivity extends Activity implements View.OnClickListener{

	private EditText rentAmountEdit;// 月租金
	private EditText spouseNameEdit;// 配偶姓名
	private EditText spouseIdEdit;// 配偶证件号

	private EditText mobileEdit;// 预留手机号码
	private Spinner maritalSpinner;// 婚姻状况

	private ProgressDialog progressDialog;

	/**
	 * These four hold trimmed input captured by validateInput. The rent string keeps its commas
	 * until submitChange strips them.
	 */
	private String rentAmount;
	private String spouseName;
	private String spouseId;
	private String mobile;

	/**
	 * Assigned in initComponents. Every method that reads prefs or sqlUtil depends on onCreate
	 * having called it first.
	 */
	private SharedPreferencesUtil prefs = null;
	private NetworkClient httpClient = new NetworkClient();

	/**
	 * Replaced in initViews by the names stored under type SMK_HYZK. The spinner, and the lookup
	 * of the loaded record's status, both work on positions in this list.
	 */
	private List<String> maritalOptions = new ArrayList<String>();

	private SqlUtil sqlUtil;

	private TextView houseTypeView;// 房屋类型

	private TextView signSerialView;// 协议号
	private TextView signStatusView;// 协议状态
	private TextView signDateView;// 签约日期

	/**
	 * Stays null until a 6026 reply with code 000 is parsed. onClick refuses to submit while it is
	 * null.
	 */
	private RentFind rentInfo;

	private LinearLayout spouseLayout;
	private RelativeLayout spouseRelativeLayout;

	/**
	 * Set false only when the loaded house type is the plain commodity-house name. Then an empty
	 * rent field passes validation and the record's own mthAmt is sent. It also gates keyboard
	 * hiding in onClick.
	 */
	private boolean rentRequired=true;//月租金必填
	
	
	private CommitmentDialog commitmentDialog;
	
	
	/**
	 * Shows or hides the three spouse rows together, so they never get out of step.
	 */
	private void setSpouseVisibility(int visibility) {
		findViewById(R.id.draw_pay_house_money_ll47).setVisibility(visibility);
		findViewById(R.id.draw_pay_house_money_rl48).setVisibility(visibility);
		findViewById(R.id.draw_pay_house_money_ll48).setVisibility(visibility);
	}
	
	private String getAcctStatus(){
		return prefs.getString("acctStatus");
	}

	private boolean isLinked() {
		// True only when the stored is_link value is exactly "1".
		return prefs.getString("is_link").equals("1");
	}

	/**
	 * Must run before anything touches prefs, sqlUtil or the dialogs. onCreate calls it even on
	 * the paths that leave the screen, because getAcctStatus needs prefs.
	 */
	private void initComponents() {
		commitmentDialog=new CommitmentDialog(RentChangeActivity.this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
	}

	private void initViews() {
		spouseLayout = (LinearLayout) findViewById(R.id.draw_pay_house_money_ll45);
		spouseRelativeLayout = (RelativeLayout) findViewById(R.id.draw_pay_house_money_rl45);
		// The list is loaded before the adapter is built below, so the adapter gets the table
		// names rather than the empty list set in the field initializer.
		maritalOptions = sqlUtil.queryNamesByType("SMK_HYZK");

		findViewById(R.id.draw_pay_house_money_back_linear)
				.setOnClickListener(this);

		((TextView) findViewById(R.id.draw_pay_house_money_ed1)).setText(prefs
				.getString("custAcct"));
		((TextView) findViewById(R.id.draw_pay_house_money_ed2)).setText(AppUtils.maskName(
				prefs.getString("custName")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed3))
				.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed4)).setText(sqlUtil
				.queryNameByCode(prefs.getString("acctStatus"), "ACCTSTATUS"));
		((TextView) findViewById(R.id.draw_pay_house_money_ed41)).setText(AppUtils.maskAccountNumber(
				prefs.getString("linkCard")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed42)).setText(AppUtils.
				maskName(prefs.getString("linkCardName")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed43))
				.setText(prefs.getString("bankName"));

		houseTypeView = (TextView) findViewById(R.id.draw_big_repair_loan_ed1);// 房屋类型

		rentAmountEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed45);// 月租金
		
		maritalSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed2);

		spouseNameEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed47);
		spouseIdEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed48);

		mobileEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed49);
		findViewById(R.id.draw_pay_house_money_tv500)
				.setOnClickListener(this);

		signSerialView = (TextView) findViewById(R.id.draw_pay_house_money_ed88);
		signStatusView = (TextView) findViewById(R.id.draw_pay_house_money_ed89);
		signDateView = (TextView) findViewById(R.id.draw_pay_house_money_ed90);

		rentAmountEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Reformats only when the helper accepts the input and the comma-free text differs
			// from AmountInputHelper.rawAmount. The setText below fires this watcher again, and
			// that comparison is the only check here that can stop the second pass.
			public void afterTextChanged(Editable s) {
				// 输入框非空且内容有改变
				if (AmountInputHelper.validateInput(rentAmountEdit)
						&& !AmountInputHelper.rawAmount
								.equals(rentAmountEdit.getText().toString()
										.trim().replaceAll(",", ""))) {
					// 显示带格式的金额
					rentAmountEdit.setText(AmountInputHelper
							.formatAmount(
									rentAmountEdit.getText().toString().trim()
											.replaceAll(",", ""),
									rentAmountEdit));
					// 光标移动到文本末尾
					rentAmountEdit.setSelection(AmountInputHelper
							.formatAmount(
									rentAmountEdit.getText().toString().trim()
											.replaceAll(",", ""),
									rentAmountEdit).length());

				}

			}
		});

		SpinnerTextAdapter maritalSpinnerAdapter = new SpinnerTextAdapter(
				this, maritalOptions);
		maritalSpinner.setAdapter(maritalSpinnerAdapter);

		maritalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing the married entry shows the spouse rows, and any other entry hides
				// them. Hiding leaves the spouse text in its fields.
				if ("已婚".equals(maritalSpinner.getSelectedItem())) {
					setSpouseVisibility(View.VISIBLE);

				} else {
					setSpouseVisibility(View.GONE);

				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Refreshes the four strings, then checks in this order: rent (only when rentRequired), spouse
	 * name, id and id format (only when married), and finally the mobile number. The first failure
	 * shows a toast and returns false. Example: married, name given, id empty gives the "id empty"
	 * toast and false, and the mobile number is never checked.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		rentAmount=rentAmountEdit.getText().toString().trim();
		spouseName = spouseNameEdit.getText().toString().trim();
		spouseId = spouseIdEdit.getText().toString().trim();
		mobile = mobileEdit.getText().toString().trim();
		if (TextUtils.isEmpty(rentAmount)&&rentRequired) {
			Toast.makeText(RentChangeActivity.this, "月租金不可为空，请确认输入！",
					Toast.LENGTH_SHORT).show();
		} else {
			if ("已婚".equals(maritalSpinner.getSelectedItem())) {
				if (TextUtils.isEmpty(spouseName)) {
					Toast.makeText(RentChangeActivity.this,
							"配偶姓名不可为空，请确认输入！", Toast.LENGTH_SHORT).show();
					return isValid;
				} else if (TextUtils.isEmpty(spouseId)) {
					Toast.makeText(RentChangeActivity.this,
							"配偶身份证号不能为空，请确认输入！", Toast.LENGTH_SHORT).show();
					return isValid;
				} else if (!AppUtils.isValidIdCard(spouseId)) {
					Toast.makeText(RentChangeActivity.this, "配偶身份证号格式错误！",
							Toast.LENGTH_SHORT).show();
					return isValid;
				}
			}

			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(RentChangeActivity.this, "手机号不能为空！",
						Toast.LENGTH_SHORT).show();
			} else if (!AppUtils.isValidPhoneNumber(mobile)) {
				Toast.makeText(RentChangeActivity.this, "手机号格式错误！",
						Toast.LENGTH_SHORT).show();
			} else {
				isValid = true;
			}

		}
		return isValid;

	}
	
	/**
	 * The progress dialog is shown here and dismissed in handler case 337 once the 6015 reply
	 * arrives.
	 */
	private void confirmCommitment(){
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			public void onClick(View v) {
				commitmentDialog.dismiss();
				progressDialog.show();
				submitChange();
			}
		});
	}
	
	private void submitChange() {
		// The bank code is looked up from the stored bank name in the BANKCODE table. It is sent
		// both as the header's trsBank and as the body's traninBankCode.
		String bankCode = sqlUtil.queryCodeByName(prefs.getString("bankName"),
				"BANKCODE");
		HashMap<String, String> json_header = new HashMap<String, String>();
		json_header.putAll(ApiParams.buildHeader());
		json_header.put("TrsCode", "6015");
		json_header.put("trsBank", bankCode);
		json_header.put("trsSerial", "");
		json_header.put("TrsChildCode", "");
		HashMap<String, String> json_body = new HashMap<String, String>();
		// The serial and status come from the 6026 record, so this needs a non-null rentInfo;
		// onClick guarantees that.
		json_body.put("signSerial", rentInfo.getSignSerial());
		json_body.put("signStatus", rentInfo.getSignSatus());
		
		json_body.put("custAcct", prefs.getString("custAcct"));
		json_body.put("custName", prefs.getString("custName"));
		json_body.put("custIdNo", prefs.getString("certNo"));
		json_body.put("acctKind", "1");
		json_body.put("acctStatus", getAcctStatus());
		
		json_body.put("houseType", sqlUtil.queryCodeByName(houseTypeView.getText()
				.toString().trim(), "HOUSETYPE"));
		// Example: a record mthAmt of "1,500.00" is sent as "1500.00", and an empty one becomes
		// "0.00". Whatever was typed in the rent field is ignored on this path.
		if(!rentRequired){
			String fixedRentAmount=rentInfo.getMthAmt().replace(",", "");
			if(TextUtils.isEmpty(fixedRentAmount)){
				json_body.put("mthAmt", "0.00");
			}else{
				json_body.put("mthAmt",fixedRentAmount );
			}
		}else{
			// Example: a typed "2,000.00" becomes "2000.00".
			json_body.put("mthAmt", rentAmount.replace(",", ""));	
		}
		
		json_body.put("marrayStatus", sqlUtil.queryCodeByName(
				(String) maritalSpinner.getSelectedItem(), "SMK_HYZK"));
		// Spouse name and id are sent only for the married status. Otherwise both keys are left
		// out of the body entirely.
		if ("已婚".equals(maritalSpinner.getSelectedItem())) {
			json_body.put("mateName", spouseName);
			json_body.put("mateIdNo", spouseId);
		}
		json_body.put("mobile", mobile);
		json_body.put("traninAcct", prefs.getString("linkCard"));
		json_body.put("traninAcctName", prefs.getString("linkCardName"));
		json_body.put("traninBank", prefs.getString("bankName"));
		json_body.put("traninBankCode", bankCode);
		json_body.put("bankCode", prefs.getString("bankCode"));
		json_body.put("certType", "A");
		final String submit_json = JsonUtil.buildRequest(json_header, json_body);
		Log.e("json", "request 6015");
		// The network call runs off the main thread. messageHandler was created on the main
		// thread, so the result is handled there, where the views can be touched.
		new Thread(new Runnable() {
			public void run() {
				String result = httpClient.sendRequest(submit_json, "6015");

				Log.e("json", result);
				Message msg = new Message();
				msg.what = 337;
				msg.obj = result;
				messageHandler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Handles two message codes: 336 carries the 6026 query reply and 337 carries the 6015 submit
	 * reply. Both carry the raw response string in obj.
	 */
	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 6026 查询签约信息
			case 336:
				// 收到查询结果后取消等待对话框
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				final AlertDialog.Builder rent_dialog = new AlertDialog.Builder(RentChangeActivity.this);
				rent_dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});
				String result_6026 = msg.obj.toString();
				String retCode_6026 = JsonParser.getResCode(result_6026);
				// 优先验证服务器的连接情况
				if (TextUtils.isEmpty(result_6026)
						|| TextUtils.isEmpty(JsonParser.getResMsg(result_6026))) {
					Toast.makeText(RentChangeActivity.this, "服务器连接失败!",
							Toast.LENGTH_LONG).show();
				} else {
					// 解析服务器返回的结果
					int index = -1;
					// Maps reply codes to branches: 000 gives 0 (record found), 024 gives 1 (no
					// record) and 014 gives 2 (session timed out). Any other code leaves -1 and
					// falls to default, which shows the server's message.
					switch (retCode_6026) {
					case "000":
						index = 0;
						break;
					case "014":
						index = 2;
						break;
					case "024":
						index = 1;
						break;
					}
					switch (index) {
					case 0:
						String body_6026 = JsonUtil.extractBody(result_6026);
						rentInfo = JSONArray.parseObject(body_6026,
								RentFind.class);
						// Sign status "2" shows a dialog whose confirm button leaves the screen,
						// and the form is not filled.
						if ("2".equals(rentInfo.getSignSatus())) {
							rent_dialog.setTitle("提交成功");
							rent_dialog.setMessage("您的协议已终止，无法办理该业务！");
							rent_dialog.show();
						}else{
							signSerialView.setText(rentInfo.getSignSerial());
							if ("1".equals(rentInfo.getSignSatus())) {
								signStatusView.setText("正常签约");
							} else {
								signStatusView.setText("签约终止");
							}
							signDateView
									.setText(AppUtils.formatDateChinese(rentInfo.getSignDate()));
							houseTypeView.setText(sqlUtil.queryNameByCode(rentInfo.getHouseType(), "HOUSETYPE"));
							// The commodity-house name makes rent optional and hides the rows in
							// spouseLayout and spouseRelativeLayout. Any other type makes rent
							// required again.
							if(houseTypeView.getText().toString().trim().equals("普通商品房")){
								spouseLayout.setVisibility(View.GONE);
								spouseRelativeLayout.setVisibility(View.GONE);
								rentRequired=false;
							}else{
								rentRequired=true;
							}
							rentAmountEdit.setText(AppUtils.formatMoney(rentInfo.getMthAmt()));
							
							// Finds the spinner position whose name matches the name looked up
							// from the record's marital code. If nothing matches, the selection is
							// left unchanged.
							for (int j = 0; j < maritalOptions.size(); j++) {
								if (sqlUtil.queryNameByCode(
										rentInfo.getMarrayStatus(), "SMK_HYZK")
										.equals(maritalOptions.get(j))) {
									maritalSpinner.setSelection(j, true);
									break;
								}
							}
							// Fills the spouse fields only when the selection is the married
							// entry; otherwise it hides the spouse rows directly.
							if (("已婚").equals(maritalSpinner.getSelectedItem())) {
								spouseNameEdit.setText(rentInfo.getMateName());
								spouseIdEdit.setText(rentInfo.getMateIdNo());
							} else {
								setSpouseVisibility(View.GONE);
							}
							mobileEdit.setText(rentInfo.getMobile());					
						}
						break;
					case 1:
						// 未查询到任何信息
						rent_dialog.setTitle("提交成功");
						rent_dialog.setMessage("未查询到账户有效签约信息！");
						rent_dialog.show();
						break;
					case 2:
						Toast.makeText(RentChangeActivity.this,
								"操作超时,请重新登录!", Toast.LENGTH_LONG).show();
						startActivity(new Intent(RentChangeActivity.this,
								LoginActivity.class));
						RentChangeActivity.this.finish();
						break;
					default:
						rent_dialog.setTitle("提交失败");
						rent_dialog.setMessage("原因:"
								+ JsonParser.getResMsg(result_6026));
						rent_dialog.show();
					}

				}
				break;
			// 6015 变更提交结果
			case 337:
				// Dismissed unconditionally. Unlike case 336, this branch has no empty-response
				// check, so an empty reply falls to default and shows whatever message the parser
				// returns.
				progressDialog.dismiss();
				final AlertDialog.Builder rentChange_dialog = new AlertDialog.Builder(
						RentChangeActivity.this);
				rentChange_dialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});
				String result6015 = msg.obj.toString();
				String retCode6015 = JsonParser.getResCode(msg.obj.toString());
				int index6015 = -1;
				// 000 gives success and 014 gives a session timeout that returns to login. Every
				// other code shows the server's message.
				switch (retCode6015) {
				case "000":
					index6015 = 0;
					break;
				case "014":
					index6015 = 1;
					break;
				}
				switch (index6015) {
				case 0:
					rentChange_dialog.setTitle("提交成功");
					rentChange_dialog.setMessage("变更成功！");
					rentChange_dialog.show();
					break;
				case 1:
					Toast.makeText(RentChangeActivity.this,
							"操作超时,请重新登录!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(RentChangeActivity.this,
							LoginActivity.class));
					RentChangeActivity.this.finish();
					break;
				default:
					rentChange_dialog.setTitle("提交失败");
					rentChange_dialog.setMessage("原因:"
							+ JsonParser.getResMsg(result6015));
					rentChange_dialog.show();
				}
				break;
			}
		};
	};

	/**
	 * The progress dialog shown here is dismissed when case 336 handles the reply.
	 */
	private void loadRentInfo(){
		progressDialog.show();
		queryRentInfo();
	}
	
	private void queryRentInfo() {

		HashMap<String, String> json_header = new HashMap<String, String>();
		json_header.putAll(ApiParams.buildHeader());
		json_header.put("TrsCode", "6026");
		HashMap<String, String> json_body = new HashMap<String, String>();
		// The query body carries only the account number from prefs.
		json_body.put("custAcct", prefs.getString("custAcct"));
		final String query_json = JsonUtil.buildRequest(json_header, json_body);
		Log.e("json", "request 6026");
		new Thread(new Runnable() {
			public void run() {
				String result = httpClient.sendRequest(query_json, "6026");
				Log.e("json", result);
				Message msg = new Message();
				msg.what = 336;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	public void onClick(View v) {
		View focusView = getCurrentFocus();
		// The keyboard is hidden only while rent is required and a view has focus.
		if(rentRequired && focusView != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					focusView.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		switch (v.getId()) {
		case R.id.draw_pay_house_money_back_linear:
			onBackPressed();
			break;
		case R.id.draw_pay_house_money_tv500:
			// Submitting needs a loaded record first, then a passing validateInput. Only then is
			// the commitment dialog shown.
			if (rentInfo == null) {
				Toast.makeText(RentChangeActivity.this, "未查询到账户有效签约信息！",
						Toast.LENGTH_SHORT).show();
			} else if (validateInput()) {
				confirmCommitment();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come before initComponents and initViews, which look up views by
		// id.
		setContentView(R.layout.activity_rent_change);
		AppManager.getInstance().addActivity(this);
		initComponents();

		// Status "9" and a missing link each show a toast and leave the screen. Views and
		// listeners are only set up on the remaining path, which also starts the 6026 query.
		if (!getAcctStatus().equals("9")) {// 账户状态非销户
			if (!isLinked()) {
				Toast.makeText(RentChangeActivity.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
				RentChangeActivity.this.onBackPressed();
				
			} else {
				initViews();
				loadRentInfo();
				
			}
		} else {
			Toast.makeText(RentChangeActivity.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			RentChangeActivity.this.onBackPressed();
		}

	}

}
