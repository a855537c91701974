/*
 * Runs a form for signing a rental contract against an account whose details sit in shared
 * preferences. onCreate builds helpers, loads the two spinner lists from the code tables and opens
 * the form only when the account is not in status "9" and a linked card is present. The submit
 * button runs validateInput, which copies the field text into fields, then a commitment dialog,
 * then submitContract. submitContract builds a transaction 6014 request and sends it on a worker
 * thread. The reply comes back as message 336 to the handler, which shows the result.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.AmountInputHelper;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RentContractActivity extends Activity implements View.OnClickListener {

	private EditText spouseNameEdit, mobileEdit, spouseIdEdit, monthlyRentEdit;

	private Spinner houseTypeSpinner, marriageSpinner;
	private LinearLayout monthlyRentLayout;
	private RelativeLayout monthlyRentRelativeLayout;

	private ProgressDialog progressDialog;
	private CommitmentDialog commitmentDialog;

	private NetworkClient httpRequestUtil = new NetworkClient();
	private SharedPreferencesUtil prefsUtil = null;

	private SqlUtil sqlUtil;
	/**
	 * Both lists are replaced in loadSpinnerData, which runs before initViews hands them to the
	 * adapters.
	 */
	private List<String> houseTypes = new ArrayList<String>(),
			marriageStatuses = new ArrayList<String>();
	/**
	 * True unless the selected house type is "普通商品房". It makes monthly rent mandatory in
	 * validateInput and chooses the mthAmt value in submitContract.
	 */
	private boolean rentRequired = false;
	/**
	 * Filled by validateInput and read by submitContract, so a submit must validate first.
	 */
	private String spouseName, spouseId, mobile, monthlyRent;
	/**
	 * Counts onItemSelected calls on the house type spinner. The value 2 marks the call that
	 * strips the placeholder.
	 */
	private int selectionCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_contract);
		AppManager.getInstance().addActivity(this);
		initComponents();
		loadSpinnerData();
		// initComponents must run first because getAcctStatus and isLinkCardBound read through
		// prefsUtil, and loadSpinnerData needs sqlUtil.
		if (getAcctStatus().equals("9")) {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT)
					.show();
			onBackPressed();
		} else {
			// initViews runs only when both checks pass; otherwise the activity backs out with a
			// toast.
			if (!isLinkCardBound()) {
				Toast.makeText(RentContractActivity.this, "获取联名卡失败,请稍后重试",
						0).show();
				onBackPressed();
			} else {
				initViews();
			}
		}
	}

	/**
	 * The "is_link" preference must be exactly "1" to count as bound.
	 */
	private boolean isLinkCardBound() {
		return prefsUtil.getValue("is_link").equals("1");
	}

	private void initComponents() {
		commitmentDialog = new CommitmentDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefsUtil = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
	}

	/**
	 * Fills the read-only account and linked-card fields from preferences, masking the name and
	 * card number, then wires the input widgets.
	 */
	private void initViews() {
		monthlyRentLayout = (LinearLayout) findViewById(R.id.draw_pay_house_money_ll45);
		monthlyRentRelativeLayout = (RelativeLayout) findViewById(R.id.draw_pay_house_money_rl45);
		((LinearLayout) findViewById(R.id.draw_pay_house_money_back_linear)).setOnClickListener(this);
		((TextView) findViewById(R.id.draw_pay_house_money_ed1)).setText(prefsUtil
				.getValue("custAcct"));
		((TextView) findViewById(R.id.draw_pay_house_money_ed2)).setText(AppUtils
				.maskName(prefsUtil.getValue("custName")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed3)).setText(AppUtils.formatDateChinese(prefsUtil.getValue("acctDate")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed4)).setText(sqlUtil
				.getNameByCode(prefsUtil.getValue("acctStatus"), "ACCTSTATUS"));
		((TextView) findViewById(R.id.draw_pay_house_money_ed41)).setText(AppUtils
				.maskAccountNumber(prefsUtil.getValue("linkCard")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed42)).setText(AppUtils
				.maskName(prefsUtil.getValue("linkCardName")));
		((TextView) findViewById(R.id.draw_pay_house_money_ed43)).setText(prefsUtil
				.getValue("bankName"));

		houseTypeSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed1);
		monthlyRentEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed45);
		marriageSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed2);
		spouseNameEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed47);
		spouseIdEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed48);
		mobileEdit = (EditText) findViewById(R.id.draw_pay_house_money_ed49);
		findViewById(R.id.draw_pay_house_money_tv500).setOnClickListener(
				RentContractActivity.this);

		monthlyRentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// setText below fires afterTextChanged again. That second pass reformats only
				// while the comma-stripped text still differs from AmountInputHelper.rawAmount.
				if (AmountInputHelper.validateInput(monthlyRentEdit)
						&& !AmountInputHelper.rawAmount.equals(monthlyRentEdit
								.getText().toString().trim()
								.replaceAll(",", ""))) {
					monthlyRentEdit.setText(AmountInputHelper.formatAmount(
							monthlyRentEdit.getText().toString().trim()
									.replaceAll(",", ""), monthlyRentEdit));
					// Moves the cursor to the end of the text. The length comes from formatting
					// the freshly set text a second time.
					monthlyRentEdit
							.setSelection(AmountInputHelper
									.formatAmount(
											monthlyRentEdit.getText()
													.toString().trim()
													.replaceAll(",", ""),
											monthlyRentEdit).length());
				}
			}

		});

		final SpinnerTextAdapter houseTypeAdapter = new SpinnerTextAdapter(
				RentContractActivity.this, houseTypes);
		houseTypeSpinner.setAdapter(houseTypeAdapter);

		final SpinnerTextAdapter marriageAdapter = new SpinnerTextAdapter(
				RentContractActivity.this, marriageStatuses);
		marriageSpinner.setAdapter(marriageAdapter);

		monthlyRentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// While the placeholder is still selected the rent box gives up focus, so no rent
				// can be typed before a house type is chosen.
				if (hasFocus) {
					if ("请选择租房类型".equals(houseTypeSpinner.getSelectedItem())) {
						Toast.makeText(RentContractActivity.this, "先选择租房种类！",
								0).show();
						monthlyRentEdit.clearFocus();
					} else {
						// Type code "1" only triggers a hint to enter rent net of the rent
						// subsidy; the input itself is not changed.
						if ("1".equals(sqlUtil.getCodeByName((String) houseTypeSpinner
								.getSelectedItem(), "HOUSETYPE"))) {
							Toast.makeText(RentContractActivity.this, "月租金需扣除租金补助部分后的实际房租支出金额", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		houseTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Any other item, the placeholder included, makes rent required and shows
						// the rent rows.
						if ("普通商品房".equals(houseTypeSpinner.getSelectedItem())) {
							monthlyRentLayout.setVisibility(View.GONE);
							monthlyRentRelativeLayout.setVisibility(View.GONE);
							rentRequired = false;
						} else {
							rentRequired = true;
							monthlyRentLayout.setVisibility(View.VISIBLE);
							monthlyRentRelativeLayout
									.setVisibility(View.VISIBLE);
						}

						// On the first user selection, drop the placeholder entry and keep the chosen item selected
						if (selectionCount == 2) {
							// For example, the list is [placeholder, A, B] and the user picks B at
							// position 2. After remove(0) the list is [A, B], and the loop below
							// finds B at index 1 and reselects it so the spinner still shows B.
							String houseTypeFilter = (String) houseTypeSpinner
									.getSelectedItem();
							houseTypes.remove(0);
							houseTypeAdapter.notifyDataSetChanged();

							for (int i = 0; i < houseTypes.size(); i++) {
								if (houseTypeFilter.equals(houseTypes.get(i))) {
									houseTypeSpinner.setSelection(i);
									break;
								}
							}
						}
						// The counter keeps rising, so later selections, including the one set
						// just above, never remove another entry.
						selectionCount++;
						monthlyRentEdit.clearFocus();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Choosing "已婚" shows the spouse name, ID and related rows; any other status hides them.
		marriageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if ("已婚".equals(marriageSpinner.getSelectedItem())) {
					setRentLayoutVisibility(View.VISIBLE);
				} else {
					setRentLayoutVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there. That lets
	 * the worker thread in submitContract hand results back for dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 336:

				// The progress dialog opened in confirmCommitment is closed before any outcome is
				// shown.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
						RentContractActivity.this);
				// The confirm button is shared by the success and failure dialogs and always
				// leaves the screen after dismissing.
				alertBuilder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});

				String result = msg.obj.toString();

				// An empty reply, or a reply with no response message, is treated as a connection
				// failure and no dialog is shown.
				if (TextUtils.isEmpty(result)
						|| TextUtils.isEmpty(JsonParser.getResMsg(result))) {
					Toast.makeText(RentContractActivity.this, "服务器连接失败!",
							1).show();

				} else {

					String code = JsonParser.getResCode(result);
					switch (code) {

					// Success reads signSerial from the reply body and shows it as the agreement
					// number.
					case "000":
						String serialNumber;
						try {
							serialNumber = new JSONObject(
									JsonUtil.extractBody(result))
									.getString("signSerial");
							alertBuilder.setTitle("提交成功");
							alertBuilder.setMessage(" 签约成功！协议编号：" + serialNumber);
							alertBuilder.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					// Code "014" means the session timed out; the user goes to LoginActivity and
					// this screen finishes.
					case "014":
						Toast.makeText(RentContractActivity.this, "操作超时,请重新登录!",
								1).show();
						startActivity(new Intent(RentContractActivity.this,
								LoginActivity.class));
						finish();
						break;

					// Any other code shows the server's response message as the reason.
					default:
						alertBuilder.setTitle("提交失败");
						alertBuilder.setMessage("原因:"
								+ JsonParser.getResMsg(result));
						alertBuilder.show();
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private String getAcctStatus() {
		return prefsUtil.getValue("acctStatus");
	}

	/**
	 * Toggles the three spouse-related rows together.
	 */
	private void setRentLayoutVisibility(int visibility) {
		findViewById(R.id.draw_pay_house_money_ll47).setVisibility(visibility);
		findViewById(R.id.draw_pay_house_money_rl48).setVisibility(visibility);
		findViewById(R.id.draw_pay_house_money_ll48).setVisibility(visibility);
	}

	/**
	 * Returns true only when every check passes; each failure shows one toast and returns false at
	 * the first problem. For example, a married user with a blank spouse ID is stopped there and
	 * the mobile number is never checked.
	 */
	private boolean validateInput() {

		monthlyRent = monthlyRentEdit.getText().toString().trim();
		spouseName = spouseNameEdit.getText().toString().trim();
		spouseId = spouseIdEdit.getText().toString().trim();
		mobile = mobileEdit.getText().toString().trim();

		// Empty rent is rejected only when rentRequired; for "普通商品房" the rent field is ignored.
		if (TextUtils.isEmpty(monthlyRent) && rentRequired) {
			Toast.makeText(RentContractActivity.this, "月租金不可为空，请确认输入！", 0)
					.show();
		} else {
			// Spouse name and ID, including the ID format, are checked only for a married status.
			if ("已婚".equals(marriageSpinner.getSelectedItem())) {
				if (TextUtils.isEmpty(spouseName)) {
					Toast.makeText(RentContractActivity.this, "配偶姓名不可为空，请确认输入！",
							0).show();
					return false;
				} else if (TextUtils.isEmpty(spouseId)) {
					Toast.makeText(RentContractActivity.this,
							"配偶身份证号不能为空，请确认输入！", 0).show();
					return false;
				} else if (!AppUtils.isValidIdCard(spouseId)) {
					Toast.makeText(RentContractActivity.this, "配偶身份证号格式错误！",
							0).show();
					return false;
				}
			}
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(RentContractActivity.this, "手机号不能为空！", 0)
						.show();
			} else if (!AppUtils.isValidPhoneNumber(mobile)) {
				Toast.makeText(RentContractActivity.this, "手机号格式错误！", 0).show();
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * The listener is set on every show. Only accepting the commitment starts the progress dialog
	 * and the request.
	 */
	private void confirmCommitment() {
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				progressDialog.show();
				submitContract();
			}
		});
	}

	/**
	 * The bank name is mapped to a code through the "BANKCODE" table and sent both as trsBank in
	 * the header and as traninBankCode in the body.
	 */
	private void submitContract() {
		String linkCardBankCode = sqlUtil.getCodeByName(prefsUtil.getValue("bankName"),
				"BANKCODE");
		String bankCode = prefsUtil.getValue("bankCode");
		final HashMap<String, String> headerMap = new HashMap<>();
		headerMap.putAll(ApiParams.buildHeader());
		// Transaction code 6014 must match the code passed to sendRequest below.
		headerMap.put("TrsCode", "6014");
		headerMap.put("trsSerial", "");

		headerMap.put("TrsChildCode", "");
		headerMap.put("trsBank", linkCardBankCode);

		final HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("custAcct", prefsUtil.getValue("custAcct"));
		bodyMap.put("custName", prefsUtil.getValue("custName"));
		bodyMap.put("custIdNo", prefsUtil.getValue("certNo"));
		bodyMap.put("acctKind", "1");
		bodyMap.put("acctStatus", getAcctStatus());
		bodyMap.put("houseType",
				sqlUtil.getCodeByName((String) houseTypeSpinner.getSelectedItem(),
						"HOUSETYPE"));
		// Without required rent, mthAmt is sent as "0.00". Otherwise display commas are stripped,
		// so "1,500.00" becomes "1500.00".
		if (!rentRequired) {
			bodyMap.put("mthAmt", "0.00");
		} else {
			bodyMap.put("mthAmt", monthlyRent.replace(",", ""));
		}

		// Spinner texts are turned back into codes through the same tables that filled them,
		// "HOUSETYPE" and "SMK_HYZK".
		bodyMap.put("marrayStatus",
				sqlUtil.getCodeByName((String) marriageSpinner.getSelectedItem(),
						"SMK_HYZK"));
		// Spouse fields are added to the body only for a married status; otherwise the keys are
		// absent.
		if ("已婚".equals(marriageSpinner.getSelectedItem())) {
			bodyMap.put("mateName", spouseName);
			bodyMap.put("mateIdNo", spouseId);
		}
		bodyMap.put("mobile", mobile);
		bodyMap.put("traninAcct", prefsUtil.getValue("linkCard"));
		bodyMap.put("traninAcctName", prefsUtil.getValue("linkCardName"));
		bodyMap.put("traninBank", prefsUtil.getValue("bankName"));
		bodyMap.put("traninBankCode", linkCardBankCode);
		bodyMap.put("bankCode", bankCode);
		bodyMap.put("certType", "A");

		final String requestJson = JsonUtil.buildRequest(headerMap, bodyMap);

		// The network call runs off the UI thread, and its raw reply string goes to the handler as
		// message 336.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = httpRequestUtil.sendRequest(requestJson, "6014");
				Message msg = new Message();
				msg.what = 336;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		// The keyboard is hidden before any click is handled, so it does not cover the dialogs
		// that follow.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		switch (v.getId()) {
		case R.id.draw_pay_house_money_tv500:
			if (validateInput())
				confirmCommitment();
			break;

		case R.id.draw_pay_house_money_back_linear:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * The house type list gets the placeholder at index 0, which the spinner listener later
	 * removes.
	 */
	private void loadSpinnerData() {
		houseTypes = sqlUtil.getNameList("HOUSETYPE");
		houseTypes.add(0, "请选择租房类型");
		marriageStatuses = sqlUtil.getNameList("SMK_HYZK");
		// "未婚" is taken out of the table list so that the insert below puts it first, which makes
		// it the spinner's initial item.
		for (int i = 0; i < marriageStatuses.size(); i++) {
			if ("未婚".equals(marriageStatuses.get(i))) {
				marriageStatuses.remove(i);
			}
		}
		marriageStatuses.add(0, "未婚");
	}
}
