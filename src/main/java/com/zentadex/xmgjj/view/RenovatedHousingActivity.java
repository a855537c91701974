/*
 * Collects and submits a housing fund withdrawal request for rebuilding a house, sent as
 * transaction 6018 with draw reason code 14. onCreate builds helpers and option lists, then stops
 * when the stored account status is "9" or no link card is bound; otherwise it binds views whose
 * spinner listeners write code strings into StringBuilder fields. Tapping the material status text
 * builds a checklist from the current selections and opens RyRyActivity for a result.
 * onActivityResult keeps the returned uniqueNo and snapshots the selections. The confirm row runs
 * validateForm, then the commitment dialog, then submitRequest, whose worker thread posts the
 * response to resultHandler on the UI thread.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.ribbon.DatePickerDialogMy2;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the back row, the material status text and the confirm row, while the
 * spinners, date field and amount field use anonymous listeners.
 */
public class RenovatedHousingActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Display labels looked up from the local dictionary in initItems, so they must be set before
	 * initViews puts them into text views.
	 */
	private String acctStatusDesc;
	private String drawReasonDesc;
	private SharedPreferencesUtil sharedPrefs;
	private SqlUtil dbUtil;
	private DatePickerDialogMy2 datePicker;
	private CommitmentDialog commitmentDialog;
	private ProgressDialog progressDialog;
	private Spinner relationSpinner;
	private EditText certNoInput;
	private EditText ownerNameInput;
	private Spinner provinceSpinner;
	private Spinner cityAreaSpinner;
	private Spinner unsafeBuildSpinner;
	private TextErrorTip houseWarrantTip;
	private TextErrorTip planLicenceTip;
	private TextErrorTip houseAddrTip;
	private EditText buildPriceInput;
	private TextView apprPassTimeView;
	private TextView materialStatusView;

	/**
	 * Its sendRequest is only called from the worker thread started in submitRequest.
	 */
	private NetworkClient httpUtil = new NetworkClient();

	// 填充spinner
	private List<String> provinceItems = new ArrayList<String>();
	/**
	 * Codes that the spinner listeners overwrite in place with replace(0, length, ...) and that
	 * submitRequest reads with toString; the initial text stands until the first selection
	 * callback, which a Spinner fires for its initial item once laid out.
	 */
	private StringBuilder provinceCode = new StringBuilder("0");
	private List<String> cityAreaItems = new ArrayList<String>();
	private StringBuilder cityAreaCode = new StringBuilder("0");
	private List<String> unsafeBuildItems = new ArrayList<String>();
	private StringBuilder unsafeBuildCode = new StringBuilder("0");
	private List<String> relationItems = new ArrayList<String>();
	/**
	 * Self and spouse only; its first two entries match relationItems in the same order, so a
	 * position picked from either list names the same label when the relation listener indexes
	 * relationItems.
	 */
	private List<String> relationSelfSpouseItems = new ArrayList<String>();
	/**
	 * Starts at "1", which would mean spouse, until the relation listener first runs and maps the
	 * selection to a code from 0 to 3.
	 */
	private StringBuilder relationCode = new StringBuilder("1");
	private List<String> landTypeItems = new ArrayList<String>();
	private List<String> buildTypeItems = new ArrayList<String>();
	/**
	 * Dictionary code of the selected build type, filled by the build-type listener through
	 * SqlUtil.queryCodeByName.
	 */
	private StringBuilder finalHouseType = new StringBuilder("");

	// 保存spinner选择值
	/**
	 * 用于比对材料提交后是否有改动
	 */
	String cityArea;
	/**
	 * Current spinner labels, read at the start of every onClick so that validateForm and the
	 * checklist builder see the selections as they were at tap time.
	 */
	String province;
	String relation;
	String unsafeBuild;
	/**
	 * Labels snapshotted in onActivityResult when RyRyActivity reports success; they stay null
	 * until then, and validateForm reaches them only after uniqueNo, set in that same branch, has
	 * passed its emptiness check.
	 */
	String savedCityArea;
	String savedProvince;
	String savedRelation;
	String savedUnsafeBuild;

	// 保存提交的材料
	private ArrayList<Limage> materialImages = new ArrayList<Limage>();
	/**
	 * Upload identifier returned by RyRyActivity; it is cleared on result code 3 or whenever the
	 * checklist is rebuilt, so an empty value means materials must be uploaded again before
	 * validateForm passes.
	 */
	private String uniqueNo;

	/**
	 * 查询账户状态
	 */
	private String getAcctStatus() {
		// Read in onCreate, where the value "9" makes the activity leave before any view is bound.
		return sharedPrefs.getString("acctStatus");
	}

	/**
	 * 查询联名卡状态，未开通联名卡用户不能进行本业务
	 */
	private boolean isLinkCardBound() {
		// Returns true only when the stored "is_link" value is "1"; otherwise it shows its own
		// toast, so the failing branch in onCreate shows a second toast after this one.
		boolean flag = false;
		String isLink = sharedPrefs.getString("is_link");
		if (!isLink.equals("1")) {
			Toast.makeText(this, "读取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 初始化辅助类
	 */
	private void initHelpers() {
		// Must run before initItems, which reads sharedPrefs and dbUtil.
		datePicker = new DatePickerDialogMy2(this);
		commitmentDialog = new CommitmentDialog(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		sharedPrefs = new SharedPreferencesUtil(this);
		dbUtil = new SqlUtil(this);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The summary fields come straight from stored preferences, with name, date and balance
		// formatted for display.
		TextView custAcctView = (TextView) findViewById(R.id.draw_rebuild_house_ed1);
		TextView custNameView = (TextView) findViewById(R.id.draw_rebuild_house_ed2);
		TextView acctDateView = (TextView) findViewById(R.id.draw_rebuild_house_ed3);
		TextView acctStatusView = (TextView) findViewById(R.id.draw_rebuild_house_ed4);
		TextView balanceView = (TextView) findViewById(R.id.draw_rebuild_house_ed5);
		TextView drawReasonView = (TextView) findViewById(R.id.draw_rebuild_house_ed6);
		custAcctView.setText(sharedPrefs.getString("custAcct"));// 账号
		custNameView.setText(AppUtils.maskName(sharedPrefs
				.getString("custName")));// 姓名
		acctDateView.setText(AppUtils.formatDateChinese(sharedPrefs
				.getString("acctDate")));// 开户日期
		acctStatusView.setText(acctStatusDesc);
		balanceView.setText(AppUtils
				.formatMoney(sharedPrefs.getString("bal")));// 账户余额
		drawReasonView.setText(drawReasonDesc);

		relationSpinner = (Spinner) findViewById(R.id.draw_rebuild_house_loan_ed1);
		certNoInput = (EditText) findViewById(R.id.draw_rebuild_house_loan_ed2);
		ownerNameInput = (EditText) findViewById(R.id.draw_rebuild_house_loan_ed3);
		provinceSpinner = (Spinner) findViewById(R.id.draw_rebuild_house_loan_ed4);
		cityAreaSpinner = (Spinner) findViewById(R.id.draw_rebuild_house_loan_ed5);
		unsafeBuildSpinner = (Spinner) findViewById(R.id.draw_rebuild_house_loan_ed6);
		final SpinnerTextAdapter adapter = new SpinnerTextAdapter(this,
				relationItems);
		relationSpinner.setAdapter(adapter);
		relationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Maps the chosen label to the relation code: self gives 0, spouse 1,
						// owner's child 2, owner's parent 3.
						if (relationItems.get(arg2).equals("自己")) {
							relationCode.replace(0, relationCode.length(), "0");
						} else if (relationItems.get(arg2).equals("配偶")) {
							relationCode.replace(0, relationCode.length(), "1");
						} else if (relationItems.get(arg2).equals("产权人子女")) {
							relationCode.replace(0, relationCode.length(), "2");
						} else if (relationItems.get(arg2).equals("产权人父母")) {
							relationCode.replace(0, relationCode.length(), "3");
						}
						// For self, the identity fields become non-editable and show masked stored
						// values, which is why submitRequest sends the unmasked stored values
						// instead of this text when the code is 0. Any other relation clears both
						// fields for typing.
						if (relationItems.get(arg2).equals("自己")) {
							certNoInput.setInputType(InputType.TYPE_NULL);
							ownerNameInput.setInputType(InputType.TYPE_NULL);
							certNoInput.setText(AppUtils
									.maskIdCard(sharedPrefs.getString("certNo")));
							ownerNameInput
									.setText(AppUtils.maskName(sharedPrefs
											.getString("custName")));
						} else {
							certNoInput.setInputType(InputType.TYPE_CLASS_TEXT);
							ownerNameInput
									.setInputType(InputType.TYPE_CLASS_TEXT);
							certNoInput.setText("");
							ownerNameInput.setText("");
						}
						Log.e("relationCode", relationCode.toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		SpinnerTextAdapter 省Adapter = new SpinnerTextAdapter(this,
				provinceItems);
		provinceSpinner.setAdapter(省Adapter);
		provinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Only the in-province label gives "0"; the other item gives "1".
						if (provinceItems.get(arg2).equals("省内")) {
							provinceCode.replace(0, provinceCode.length(), "0");
						} else
							provinceCode.replace(0, provinceCode.length(), "1");
						Log.e("houseBuilder", provinceCode.toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		SpinnerTextAdapter 市Adapter = new SpinnerTextAdapter(this,
				cityAreaItems);
		cityAreaSpinner.setAdapter(市Adapter);
		cityAreaSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Only the inside-planning-area label gives "0"; the other item gives "1".
						if (cityAreaItems.get(arg2).equals("规划区内")) {
							cityAreaCode.replace(0, cityAreaCode.length(), "0");
						} else
							cityAreaCode.replace(0, cityAreaCode.length(), "1");
						Log.e("cityAreaBuilder", cityAreaCode.toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		SpinnerTextAdapter adapter2 = new SpinnerTextAdapter(this,
				unsafeBuildItems);
		unsafeBuildSpinner.setAdapter(adapter2);
		unsafeBuildSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> view, View arg1,
							int position, long arg3) {
						// Choosing yes restores all four relations. Choosing no narrows the list
						// to self and spouse and warns if child or parent is currently coded,
						// because that code stays in relationCode until the user picks again.
						if (unsafeBuildItems.get(position).equals("是")) {
							unsafeBuildCode.replace(0, unsafeBuildCode.length(),
									"1");
							adapter.updateItems(relationItems);
						} else {
							adapter.updateItems(relationSelfSpouseItems);
							if (relationCode.toString().equals("2")
									|| relationCode.toString().equals("3")) {
								Toast.makeText(
										RenovatedHousingActivity.this,
										"与产权人关系只能选自己或配偶,请重选",
										Toast.LENGTH_LONG).show();
							}
							unsafeBuildCode.replace(0, unsafeBuildCode.length(),
									"0");

						}
						Log.e("isWSeiBuilder", unsafeBuildCode.toString());
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		houseWarrantTip = (TextErrorTip) findViewById(R.id.draw_rebuild_house_loan_ed31);
		planLicenceTip = (TextErrorTip) findViewById(R.id.draw_rebuild_house_loan_ed32);
		Spinner buildTypeSpinner = (Spinner) findViewById(R.id.draw_rebuild_house_loan_ed33);
		houseAddrTip = (TextErrorTip) findViewById(R.id.draw_rebuild_house_loan_ed34);
		Spinner landTypeSpinner = (Spinner) findViewById(R.id.draw_rebuild_house_loan_ed35);
		buildPriceInput = (EditText) findViewById(R.id.draw_rebuild_house_loan_ed36);
		buildPriceInput.addTextChangedListener(new TextWatcher() {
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
				// Reformats only when validation passes and the comma-free text differs from
				// AmountInputHelper.rawAmount. setText fires this watcher again, so the re-entry
				// goes through the same comparison. The cursor is then put at the end of the
				// formatted text, whose length comes from formatting a second time.
				if (AmountInputHelper.validateInput(buildPriceInput)) {
					if (!AmountInputHelper.rawAmount
							.equals(buildPriceInput.getText().toString().trim()
									.replaceAll(",", ""))) {
						buildPriceInput.setText(AmountInputHelper
								.formatAmount(buildPriceInput.getText()
										.toString().trim()
										.replaceAll(",", ""), buildPriceInput));
						buildPriceInput.setSelection(AmountInputHelper
								.formatAmount(
										buildPriceInput.getText().toString()
												.trim().replaceAll(",", ""),
										buildPriceInput).length());
					}
				}

			}
		});
		apprPassTimeView = (TextView) findViewById(R.id.draw_rebuild_house_loan_ed37);
		apprPassTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker writes the chosen date into this view; validateForm requires it to be
				// non-empty, and submitRequest strips the year, month and day characters from it.
				datePicker.showInto(apprPassTimeView);
			}
		});

		final SpinnerTextAdapter buildAdapter = new SpinnerTextAdapter(this,
				buildTypeItems);
		buildTypeSpinner.setAdapter(buildAdapter);
		buildTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Looks up the dictionary code of the chosen name under BUILDTYPE; buildTypeItems
				// holds only the buildTypeName() entry, so this resolves that one name.
				finalHouseType.replace(
						0,
						finalHouseType.length(),
						dbUtil.queryCodeByName(buildTypeItems.get(arg2),
								"BUILDTYPE"));
				Log.e("finalHouseType", finalHouseType.toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		final SpinnerTextAdapter landAdapter = new SpinnerTextAdapter(this,
				landTypeItems);
		// The land type spinner has no listener, so its selection is never sent.
		landTypeSpinner.setAdapter(landAdapter);

		// 联名卡情况
		TextView linkCardAcctNoView = (TextView) findViewById(R.id.draw_rebuild_house_loan_ed41);
		TextView linkCardNameView = (TextView) findViewById(R.id.draw_rebuild_house_loan_ed42);
		TextView linkCardBankView = (TextView) findViewById(R.id.draw_rebuild_house_loan_ed43);

		// Called a second time here; onCreate only reaches initViews after it returned true, so on
		// that path the link card fields are filled.
		if (isLinkCardBound()) {
			linkCardAcctNoView.setText(AppUtils.maskAccountNumber(sharedPrefs
					.getString("linkCard")));
			linkCardNameView.setText(AppUtils.maskName(sharedPrefs
					.getString("linkCardName")));
			linkCardBankView.setText(sharedPrefs.getString("bankName"));
		}

		materialStatusView = (TextView) findViewById(R.id.draw_rebuild_house_loan_ed44);
		LinearLayout back = (LinearLayout) findViewById(R.id.draw_rebuild_house_back_linear);
		RelativeLayout confirm = (RelativeLayout) findViewById(R.id.draw_rebuild_house_rl500);
		materialStatusView.setOnClickListener(this);
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
	}

	/**
	 * 建房类型(BUILDTYPE 字典名称)
	 */
	protected String buildTypeName() {
		// Protected, so a subclass can return a different name; initItems uses it as the only
		// build type entry and the only land type entry.
		return "翻建";
	}

	/**
	 * 初始化各种选项数据
	 */
	private void initItems() {
		buildTypeItems.add(0, buildTypeName());
		landTypeItems.add(buildTypeName());
		relationItems.add("自己");

		relationItems.add("配偶");
		relationItems.add("产权人子女");
		relationItems.add("产权人父母");

		relationSelfSpouseItems.add("自己");
		relationSelfSpouseItems.add("配偶");

		// Code "14" is the same draw reason that submitRequest sends.
		drawReasonDesc = dbUtil.queryNameByCode("14", "ZQYY");
		unsafeBuildItems.add("否");
		unsafeBuildItems.add("是");

		provinceItems.add("省内");
		provinceItems.add("省外");

		cityAreaItems.add("规划区内");
		cityAreaItems.add("规划区外");
		acctStatusDesc = dbUtil.queryNameByCode(sharedPrefs.getString("acctStatus"),
				"ACCTSTATUS");
	}

	/**
	 * 验证用户输入
	 */
	private boolean validateForm() {
		// The checks run in order and stop at the first failure with a toast: owner identity when
		// the relation is not self, then warrant or licence number (at least one), price, approval
		// date, uploaded materials, and finally whether the four material-related selections still
		// equal the snapshot taken at upload.
		String certNo = certNoInput.getText().toString().trim();
		String custName = ownerNameInput.getText().toString().trim();
		String houseWarrant = houseWarrantTip.getTextStr();
		String planLicence = planLicenceTip.getTextStr();
		String buildPrice = buildPriceInput.getText().toString().trim();
		String apprPassTime = apprPassTimeView.getText().toString().trim();
		if (!"自己".equals(relationSpinner.getSelectedItem())) {
			if (TextUtils.isEmpty(certNo)) {
				Toast.makeText(this, "产权人身份证号不能为空!", Toast.LENGTH_LONG).show();
				return false;
			} else if (!AppUtils.isValidIdCard(certNo)) {
				Toast.makeText(this, "产权人身份证号格式错误，请重新输入!",
						Toast.LENGTH_LONG).show();
				return false;
			}
			if (TextUtils.isEmpty(custName)) {
				Toast.makeText(this, "产权人姓名不能为空!", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		if (TextUtils.isEmpty(houseWarrant) && TextUtils.isEmpty(planLicence)) {
			Toast.makeText(this, "控制房屋权证号、规划许可号 两个必须输入一个!",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (TextUtils.isEmpty(buildPrice)) {
			Toast.makeText(this, "工程金额不能为空!", Toast.LENGTH_LONG).show();
			return false;
		}
		if (TextUtils.isEmpty(apprPassTime)) {
			Toast.makeText(this, "请选择批准时间！", Toast.LENGTH_LONG).show();
			return false;
		}
		if (TextUtils.isEmpty(uniqueNo)) {
			Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
			return false;
		}
		// The saved fields are non-null here because uniqueNo was set in the same branch. Example:
		// the upload was done with in-province, then the user switched to out-of-province;
		// province differs, the status text reverts, and the user must restore the choice or
		// upload again.
		if (savedCityArea.equals(cityArea) && savedProvince.equals(province)
				&& savedRelation.equals(relation)
				&& savedUnsafeBuild.equals(unsafeBuild)) {
			materialStatusView.setText("已成功上传材料");
			return true;
		} else {
			materialStatusView.setText("请选择提交材料");
			Toast.makeText(this, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG)
					.show();
			return false;
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so the no-argument Handler is
	 * bound to the UI looper and the worker thread's result is handled there.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Dismissed first so that none of the early returns below leaves the progress dialog
			// on screen.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The head part of the response is parsed first; a parse failure reports a network
			// fault before the check for an empty response or empty result message.
			String response = msg.obj.toString();
			String jsonStr = JsonUtil.extractHead(response);
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				Toast.makeText(RenovatedHousingActivity.this, "网络故障!",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(response)
					|| TextUtils.isEmpty(JsonParser.getResMsg(response))) {
				Toast.makeText(RenovatedHousingActivity.this,
						"服务器连接失败!", Toast.LENGTH_LONG).show();
				return;
			}
			String actionId = json.optString("ResCode");
			// 超时处理
			if ("014".equals(actionId)) {
				Toast.makeText(RenovatedHousingActivity.this,
						"操作超时,请重新登录!", Toast.LENGTH_LONG).show();
				startActivity(new Intent(RenovatedHousingActivity.this,
						LoginActivity.class));
				finish();
				return;
			} else {
				switch (msg.what) {

				case 1252:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RenovatedHousingActivity.this);
					builder.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									onBackPressed();
								}
							});
					// Only code 000 counts as success; any other code shows the server's ResMsg.
					// Either way the button dismisses the dialog and leaves the screen.
					if (actionId.equals("000")) {
						builder.setTitle("提交成功");
						builder.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");
					} else {
						builder.setTitle("提交失败");
						builder.setMessage("原因:" + json.optString("ResMsg"));
					}
					// Showing a dialog on a finishing activity would fail because its window is
					// going away.
					if (!RenovatedHousingActivity.this.isFinishing()) {
						builder.show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 弹出承诺书对话框
	 */
	private void showCommitmentDialog() {
		// The accept listener is attached after show2(); only accepting leads to the progress
		// dialog and the network request.
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				progressDialog.show();
				submitRequest();
			}
		});
	}

	/**
	 * 提交请求数据包
	 */
	private void submitRequest() {
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		// TrsCode 6018 selects the transaction, and the same code is passed to sendRequest.
		header.put("TrsCode", "6018");
		header.put("TrsChildCode", "");
		HashMap<String, String> params = ApiParams.buildCloseParams("0");
		params.put("drawReason", "14");
		params.put("relation", relationCode.toString());
		// For self, the fields hold masked text, so the stored unmasked certificate number and
		// name are sent instead.
		if (relationCode.toString().equals("0")) {
			params.put("cqIdNo", sharedPrefs.getString("certNo"));
			params.put("cqName", sharedPrefs.getString("custName"));
		} else {
			params.put("cqIdNo", certNoInput.getText().toString());
			params.put("cqName", ownerNameInput.getText().toString());
		}
		// 省内或省外
		params.put("housePlace", provinceCode.toString());
		// 规划区内或规划区外
		params.put("houseCityArea", cityAreaCode.toString());
		// 是否需要排危
		params.put("isUnsafeBuild", unsafeBuildCode.toString());
		// 控制房屋权证号
		params.put("houseWarrantNo", houseWarrantTip.getTextStr());
		// 规划许可号
		params.put("planLicenceNo", planLicenceTip.getTextStr());
		// 住房类型
		params.put("houseType", "0");
		// 房屋地址
		params.put("houseAddr", houseAddrTip.getTextStr());
		// buildType is the dictionary code. buildTotalPrice has its commas removed, so "12,345.67"
		// becomes "12345.67". apprPassTime drops the year, month and day characters, so
		// "YYYY年MM月DD日" becomes "YYYYMMDD".
		params.put("buildType", finalHouseType.toString());
		// 工程总金额
		params.put("buildTotalPrice",
				buildPriceInput.getText().toString().trim().replace(",", ""));
		// 批准时间
		params.put("apprPassTime",
				apprPassTimeView.getText().toString().trim().replace("年", "")
						.replace("月", "").replace("日", ""));
		// Links the request to the uploaded materials; validateForm has already required it to be
		// non-empty.
		params.put("uniqueNo", uniqueNo);
		final String json = JsonUtil.buildRequest(header, params);
		Log.e("json", "request 6018");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; what 1252 is the only case that resultHandler turns into
				// a result dialog.
				String response = httpUtil.sendRequest(json, "6018");
				Message msg = new Message();
				msg.what = 1252;
				msg.obj = response;
				resultHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is RyRyActivity. Result 1 stores the upload and snapshots the four selections
		// that shaped the checklist; result 3 drops the upload, so validateForm fails until
		// materials are sent again.
		if (requestCode == 1) {
			if (resultCode == 1) {
				uniqueNo = data.getStringExtra("uniqueNo");
				materialStatusView.setText("已成功上传材料");
				materialImages = (ArrayList<Limage>) data
						.getSerializableExtra("cailiao");
				// A missing list becomes empty so that onClick can still clear and refill it.
				if (materialImages == null) {
					materialImages = new ArrayList<Limage>();
				}
				savedCityArea = (String) cityAreaSpinner.getSelectedItem();
				savedProvince = (String) provinceSpinner.getSelectedItem();
				savedRelation = (String) relationSpinner.getSelectedItem();
				savedUnsafeBuild = (String) unsafeBuildSpinner
						.getSelectedItem();
			}
			if (resultCode == 3) {
				Toast.makeText(this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
				materialStatusView.setText("点击提交材料");
				uniqueNo = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Captured before the switch so that the checklist builder and validateForm both use the
		// selections at this tap.
		cityArea = (String) cityAreaSpinner.getSelectedItem();
		province = (String) provinceSpinner.getSelectedItem();
		relation = (String) relationSpinner.getSelectedItem();
		unsafeBuild = (String) unsafeBuildSpinner.getSelectedItem();
		switch (v.getId()) {
		case R.id.draw_rebuild_house_back_linear:
			onBackPressed();
			break;
		case R.id.draw_rebuild_house_loan_ed44:
			// The status text doubles as the upload flag: the checklist is rebuilt when it does
			// not read "已成功上传材料" or the relation has changed since the upload. Otherwise the
			// same list and uniqueNo go back to RyRyActivity so the existing upload can be edited.
			if ((!"已成功上传材料".equals(materialStatusView.getText().toString()
					.trim()) || !relation.equals(savedRelation)) && materialImages != null) {
				materialImages.clear();
				// All items of one rebuild share this timestamp. Example: spouse, out of province,
				// outside the planning area and not unsafe gives three location items, four
				// out-of-province items flagged "1" and the marriage proof, eight items in all.
				String timeStamp = System.currentTimeMillis() + "";
				/**
				 * 根据选择的条件补充材料
				 */
				if ("规划区内".equals(cityArea)) {// 房屋所在地为规划区内
					materialImages.add(new Limage("建设用地规划许可证或国有土地使用证",
							"32", new ArrayList<>(), timeStamp, null));
					materialImages.add(new Limage("建设工程规划许可证", "33",
							new ArrayList<>(), timeStamp, null));
					materialImages.add(new Limage("工程预（决）算书", "34",
							new ArrayList<>(), timeStamp, null));
				} else {// 房屋所在地为规划区外
					materialImages.add(new Limage(
							"《建设用地批准书》或《集体土地建设用地使用证》", "35",
							new ArrayList<>(), timeStamp, null));
					materialImages.add(new Limage("《村镇个人住宅建设许可证》", "38",
							new ArrayList<>(), timeStamp, null));
					materialImages.add(new Limage("工程预（决）算书", "34",
							new ArrayList<>(), timeStamp, null));
				}
				if ("省外".equals(province)) {// 房屋所在地为省外
					materialImages.add(new Limage("户籍证明", "15",
							new ArrayList<>(), timeStamp, "1"));
					materialImages.add(new Limage("住房公积金缴交证明", "16",
							new ArrayList<>(), timeStamp, "1"));
					materialImages.add(new Limage("社保缴交证明", "17",
							new ArrayList<>(), timeStamp, "1"));
					materialImages.add(new Limage("工资薪酬税单", "18",
							new ArrayList<>(), timeStamp, "1"));
				}
				if ("是".equals(unsafeBuild) && ("产权人父母".equals(relation)
						|| "产权人子女".equals(relation))) {// 需排危,本人不是业主
					materialImages.add(new Limage("房屋安全鉴定证明", "39",
							new ArrayList<>(), timeStamp, null));
					materialImages
							.add(new Limage("区民政部门为翻建人出具的低收入家庭认定证明",
									"40", new ArrayList<>(), timeStamp,
									null));
					materialImages
							.add(new Limage("提取人与翻建人是父母或子女关系的证明原件",
									"41", new ArrayList<>(), timeStamp,
									null));
				}
				if ("配偶".equals(relation)) {// 提取人是业主的配偶
					materialImages.add(new Limage("夫妻关系证明 ", "19",
							new ArrayList<>(), timeStamp, null));
				}
				// Clearing uniqueNo means the earlier upload no longer counts, so validateForm
				// fails until RyRyActivity returns a new one.
				uniqueNo = null;
			}
			Intent intent = new Intent(RenovatedHousingActivity.this,
					RyRyActivity.class);
			// The list is passed together with uniqueNo, which is null after a rebuild and keeps
			// the earlier value otherwise.
			intent.putExtra("data", materialImages);
			intent.putExtra("uniqueNo", uniqueNo);
			startActivityForResult(intent, 1);
			break;
		case R.id.draw_rebuild_house_rl500:
			if (validateForm()) {
				showCommitmentDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renovated_houses);
		AppManager.getInstance().addActivity(this);
		initHelpers();
		initItems();
		// A closed account (status "9") or a missing link card shows a toast and leaves. Views and
		// their listeners are bound only when both checks pass.
		if (getAcctStatus().equals("9")) {
			Toast.makeText(RenovatedHousingActivity.this, "您的账户已销户，无法办理该业务",
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else if (!isLinkCardBound()) {
			Toast.makeText(RenovatedHousingActivity.this, "获取联名卡失败,请稍后重试",
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			initViews();
		}
	}
}
