/*
 * Presents a house-building withdrawal form and submits it. onCreate runs init to build the fixed
 * spinner lists and look up display names through sqlUtil, then calls initView only when the
 * stored account status is not "9" and the user is linked. The spinner listeners write relation,
 * place and planning-area codes into shared StringBuilder fields, which submitData later reads.
 * The upload click sends a Limage list, built from the current spinner values, to RyRyActivity;
 * onActivityResult keeps the returned uniqueNo and records those spinner values so validateData
 * can refuse a submit after they change. A valid submit opens the commitment dialog, whose accept
 * button posts the request on a worker thread and hands the reply to responseHandler.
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
 * 建房提取
 */
public class BuildHousesActivity extends Activity implements View.OnClickListener {
	/**
	 * Spinner progress dialog; the commitment accept handler shows it and responseHandler
	 * dismisses it first thing, whatever the reply.
	 */
	private ProgressDialog dialog;
	private SharedPreferencesUtil spUtil;
	private NetworkClient networkUtil = new NetworkClient();
	private SqlUtil sqlUtil;
	private EditText cqIdNoEd, cqNameEd;
	private Spinner custRelation, houseBuilder, cityArea;
	private List<String> houseBuilderTemp = new ArrayList<String>();
	/**
	 * Mutated in place by the houseBuilder listener: "0" when 省内 is selected, "1" otherwise.
	 * submitData sends it as housePlace.
	 */
	private StringBuilder housePlaceCode = new StringBuilder("0");
	private List<String> cityAreaTemp = new ArrayList<String>();
	/**
	 * Mutated in place by the cityArea listener: "0" for 规划区内, "1" otherwise. submitData sends it
	 * as houseCityArea.
	 */
	private StringBuilder cityAreaCode = new StringBuilder("0");
	public List<String> yesNoList = new ArrayList<String>();
	private ArrayList<String> custRelationTemp = new ArrayList<String>();
	private List<String> houseTypeTemp = new ArrayList<String>();

	/**
	 * Starts as "1". The relation listener sets "0" for 自己 and "1" otherwise, and submitData uses
	 * "0" to take the owner's ID and name from preferences instead of the edit boxes.
	 */
	private StringBuilder custRelationCode = new StringBuilder("1");
	private StringBuilder houseTypeCode = new StringBuilder("");
	
	private List<String> workTemp = new ArrayList<String>();
	private TextErrorTip houseWarrantNoEd, planLicenceNoEd;
	private TextErrorTip houseAddressEd;

	private EditText buildTotalPriceEd;
	private TextView apprPassTimeEd; // 批准时间
	private TextView custBalDateEd, custBalEd, drawReasonEd, custAcctStatusEd;
	private String drawReasonName;
	
	private TextView bankAcctEd, bankAcctNameEd, linkBankEd;
	private String acctStatusName;

	private DatePickerDialogMy2 datePicker;
	private RelativeLayout commitBtn;
	private CommitmentDialog commitmentDialog; // 承诺书
	/**
	 * Material list handed to the upload screen. It is replaced by the list that screen returns,
	 * and rebuilt from the spinner choices when the upload label is clicked under changed
	 * conditions.
	 */
	private ArrayList<Limage> images = new ArrayList<Limage>();
	/**
	 * Set from a successful upload result; cleared when the materials are rebuilt or the upload
	 * screen returns code 3. validateData requires it to be non-empty, and submitData sends it.
	 */
	private String uniqueNo;
	private TextView uploadCLTv;

	/**
	 * The *before fields hold the spinner texts recorded at the last successful upload. The plain
	 * fields are refreshed at the start of every onClick, and validateData compares the two sets.
	 */
	private String relationbefore;
	private String drawCustProbefore;
	private String drawCitybefore;
	private String drawCity;
	private String drawCustPro;
	private String relation;
	
	/*
	 * 响应处理器
	 */
	private Handler responseHandler = new Handler(){
		// Dismisses the progress dialog, then parses the head part of the reply; a head that is
		// not valid JSON ends with a network-failure toast. With a non-empty reply and ResMsg,
		// ResCode "014" sends the user to LoginActivity and finishes this screen. Otherwise
		// message 12362, the one submitData posts, opens a result dialog.
		public void handleMessage(android.os.Message msg) {
			if (dialog.isShowing()) dialog.dismiss();
			String resJson = msg.obj.toString();
			JSONObject resJsonObject;
			String resHead = JsonUtil.extractHead(resJson);
			try {
				resJsonObject = new JSONObject(resHead);
			} catch (JSONException e) {
				Toast.makeText(BuildHousesActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Both the raw reply and its ResMsg must be non-empty; anything else counts as a
			// failed server connection.
			if ((!TextUtils.isEmpty(resJson)) && (!TextUtils.isEmpty(JsonParser.getResMsg(resJson)))) {
				// ---------- 检测是否超时 ---------- //
				String isOvertimeStr = resJsonObject.optString("ResCode");
				if ("014".equals(isOvertimeStr)) {
					Toast.makeText(BuildHousesActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(BuildHousesActivity.this, LoginActivity.class));
					finish();
					return;
				}

				switch (msg.what) {

				case 12362:
					AlertDialog.Builder ab = new AlertDialog.Builder(BuildHousesActivity.this);
					// Either outcome leaves the form, because the button dismisses the dialog and
					// then goes back.
					ab.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onBackPressed();
						}
					});
				
					// Only ResCode "000" counts as success; any other code shows the server's
					// ResMsg as the reason.
					if (isOvertimeStr.equals("000")) {
						ab.setTitle("提交成功");
						ab.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");
					} else {
						ab.setTitle("提交失败");
						ab.setMessage("原因:" + resJsonObject.optString("ResMsg"));
					}
					// The reply arrives asynchronously, so the dialog is skipped if the activity
					// is already finishing and has no window left to show it in.
					if (!isFinishing()) {
						ab.show();
					}
					break;

				}
			} else {
				Toast.makeText(BuildHousesActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
			}
		}
	};


	/**
	 * 获取客户状态
	 */
	private String getAcctStatus() {
		// Read from preferences; onCreate refuses the form when this equals "9".
		String acctStatus = spUtil.getString("acctStatus");
		return acctStatus;
	}

	/**
	 * 判断用户是否已经联名签约
	 */
	private boolean isLinked() {
		// True only when the stored is_link value is exactly "1".
		String isLinked = spUtil.getString("is_link");
		boolean a = isLinked.equals("1");
		return a;
	}

	private void init() {
		// Must run before initView, which reads spUtil, sqlUtil, datePicker and the lists built
		// here.
		commitmentDialog = new CommitmentDialog(BuildHousesActivity.this);

		// 网络进程
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在处理,请稍后");

		// 日期对话框
		datePicker = new DatePickerDialogMy2(this);

		/* 数据传递 */
		spUtil = new SharedPreferencesUtil(this);

		// 数据库查询工具类实例化
		sqlUtil = new SqlUtil(BuildHousesActivity.this);

		/* 获取数据字典数据列表 */
		// 建造类型
		houseTypeTemp.add(0, "建造");
		// workTemp is the only entry of the housePriceType spinner, which gets no selection
		// listener.
		workTemp.add("建造");
		// 与产权人关系 ------- 自己，配偶
		custRelationTemp.add("自己");
		custRelationTemp.add("配偶");
		// 提取事由
		drawReasonName= sqlUtil.queryNameByCode("12", "ZQYY");
		
		//是，否
		yesNoList.add("是");
		yesNoList.add("否");

		houseBuilderTemp.add("省内");
		houseBuilderTemp.add("省外");

		cityAreaTemp.add("规划区内");
		cityAreaTemp.add("规划区外");
		// acctStatus
		acctStatusName = sqlUtil.queryNameByCode(spUtil.getString("acctStatus"), "ACCTSTATUS");

	}

	/**
	 * 参数设置初始化
	 */
	private void initView() {
		// The top block is read-only account data taken from preferences, with the name masked for
		// display.
		bankAcctEd = (TextView) findViewById(R.id.draw_build_house_ed1); // 客户账号
		bankAcctEd.setText(spUtil.getString("custAcct"));
		bankAcctNameEd = (TextView) findViewById(R.id.draw_build_house_ed2); // 客户姓名
		bankAcctNameEd.setText(AppUtils.maskName(spUtil.getString("custName")));
		custBalDateEd = (TextView) findViewById(R.id.draw_build_house_ed3); // 账户日期
		custBalDateEd.setText(AppUtils.formatDateChinese(spUtil.getString("acctDate")));
		custAcctStatusEd = (TextView) findViewById(R.id.draw_build_house_ed4); // 账户状态
		custAcctStatusEd.setText(acctStatusName);

		custBalEd = (TextView) findViewById(R.id.draw_build_house_ed5); // 公积金账户当前金额
		custBalEd.setText(AppUtils.formatMoney(spUtil.getString("bal")));

		// 提取事由
		drawReasonEd = (TextView) findViewById(R.id.draw_build_house_ed6);
		drawReasonEd.setText(drawReasonName);

		custRelation = (Spinner) findViewById(R.id.draw_build_house_loan_ed1); // 与产权人关系
		cqIdNoEd = (EditText) findViewById(R.id.draw_build_house_loan_ed2); // 5.产权人身份证号
		cqNameEd = (EditText) findViewById(R.id.draw_build_house_loan_ed3); // 6.产权人姓名
		houseBuilder = (Spinner) findViewById(R.id.draw_build_house_loan_ed4); // 7.房屋所在地点
		cityArea = (Spinner) findViewById(R.id.draw_build_house_loan_ed5); // 城市规划区

		// These two fields are pointed at the linked-card views; the earlier account views keep
		// the text already set on them.
		bankAcctEd = (TextView) findViewById(R.id.draw_build_house_loan_ed41); // 联名卡号
		bankAcctNameEd = (TextView) findViewById(R.id.draw_build_house_loan_ed42); // 联名卡户名
		linkBankEd = (TextView) findViewById(R.id.draw_build_house_loan_ed43); // 联名卡开户行

		// onCreate calls initView only for linked users, so this branch runs whenever the form is
		// shown.
		if (isLinked()) {
			bankAcctEd.setText(AppUtils.maskAccountNumber(spUtil.getString("linkCard")));
			bankAcctNameEd.setText(AppUtils.maskName(spUtil.getString("linkCardName")));
			linkBankEd.setText(spUtil.getString("bankName"));
		}

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.draw_build_house_back_linear);
		uploadCLTv = (TextView) findViewById(R.id.draw_build_house_loan_ed44);
		commitBtn = (RelativeLayout) findViewById(R.id.draw_build_house_rl500);
		backBtn.setOnClickListener(this);
		uploadCLTv.setOnClickListener(this);
		commitBtn.setOnClickListener(this);

		houseWarrantNoEd = (TextErrorTip) findViewById(R.id.draw_build_house_loan_ed31); // 8.房屋权证号
		planLicenceNoEd = (TextErrorTip) findViewById(R.id.draw_build_house_loan_ed32); // 9.规划许可证号
		Spinner houseType = (Spinner) findViewById(R.id.draw_build_house_loan_ed33); // 10.建造类型
		houseAddressEd = (TextErrorTip) findViewById(R.id.draw_build_house_loan_ed34); // 11.房屋地址

		Spinner housePriceType = (Spinner) findViewById(R.id.draw_build_house_loan_ed35);

		buildTotalPriceEd = (EditText) findViewById(R.id.draw_build_house_loan_ed36); // 12
		// 工程预算金额
		buildTotalPriceEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When validateInput accepts the text, it is stripped of commas and compared with
				// AmountInputHelper.rawAmount. If they differ, the box gets the formatted amount
				// and the cursor moves to its end. setText fires this watcher again.
				if (AmountInputHelper.validateInput(buildTotalPriceEd)) {
					if (!AmountInputHelper.rawAmount.equals(buildTotalPriceEd.getText().toString().trim().replaceAll(",", ""))) {
						buildTotalPriceEd.setText(AmountInputHelper.formatAmount(buildTotalPriceEd.getText().toString().trim().replaceAll(",", ""), buildTotalPriceEd));
						buildTotalPriceEd.setSelection(AmountInputHelper.formatAmount(buildTotalPriceEd.getText().toString().trim().replaceAll(",", ""), buildTotalPriceEd).length());
					}
				}

			}
		});
		apprPassTimeEd = (TextView) findViewById(R.id.draw_build_house_loan_ed37); // 13.批准时间

		apprPassTimeEd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker writes the chosen date into this TextView as text; submitData later
				// removes the 年, 月 and 日 characters from it.
				datePicker.showInto(apprPassTimeEd);
			}
		});

		SpinnerTextAdapter houseTypeAdapter = new SpinnerTextAdapter(this, houseTypeTemp);
		houseType.setAdapter(houseTypeAdapter);
		houseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the selected Chinese label to its BUILDTYPE dictionary code.
				houseTypeCode.replace(0, houseTypeCode.length(), sqlUtil.queryCodeByName(houseTypeTemp.get(position), "BUILDTYPE"));
				Log.e("finalHouseType", houseTypeCode.toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		SpinnerTextAdapter workPlaceAdapter = new SpinnerTextAdapter(this, workTemp);
		housePriceType.setAdapter(workPlaceAdapter);

		final SpinnerTextAdapter relationAdapter = new SpinnerTextAdapter(this, custRelationTemp);
		custRelation.setAdapter(relationAdapter);
		custRelation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For 自己 the owner fields are made non-editable and show the masked ID and name.
				// These masked values are never sent: with code "0", submitData reads the unmasked
				// values from preferences.
				if (custRelationTemp.get(position).equals("自己")) {
					
						cqIdNoEd.setInputType(InputType.TYPE_NULL);
						cqNameEd.setInputType(InputType.TYPE_NULL);
					
						cqIdNoEd.setText(AppUtils.maskIdCard(spUtil.getString("certNo")));
						cqNameEd.setText(AppUtils.maskName(spUtil.getString("custName")));
					
					custRelationCode.replace(0, custRelationCode.length(), "0");
				} else {
					// For 配偶 the fields are cleared and made editable, so the user must type the
					// spouse's details, which validateData then checks.
					cqIdNoEd.setInputType(InputType.TYPE_CLASS_TEXT);
					cqNameEd.setInputType(InputType.TYPE_CLASS_TEXT);
					cqIdNoEd.setText("");
					cqNameEd.setText("");
					custRelationCode.replace(0, custRelationCode.length(), "1");
				}

				Log.e("relationCode", custRelationCode.toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final SpinnerTextAdapter houseBuilderAdapter = new SpinnerTextAdapter(this, houseBuilderTemp);
		houseBuilder.setAdapter(houseBuilderAdapter);
		houseBuilder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any selection other than 省内 yields "1".
				if (houseBuilderTemp.get(position).equals("省内")) {
					housePlaceCode.replace(0, housePlaceCode.length(), "0");
				} else {
					housePlaceCode.replace(0, housePlaceCode.length(), "1");
				}
				Log.e("houseBuilder", housePlaceCode.toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final SpinnerTextAdapter cityAreaAdapter = new SpinnerTextAdapter(this, cityAreaTemp);
		cityArea.setAdapter(cityAreaAdapter);
		cityArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any selection other than 规划区内 yields "1".
				if (cityAreaTemp.get(position).equals("规划区内")) {
					cityAreaCode.replace(0, cityAreaCode.length(), "0");
				} else {
					cityAreaCode.replace(0, cityAreaCode.length(), "1");
				}

				Log.e("cityAreaBuilder", cityAreaCode.toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * 参数验证
	 */
	private boolean validateData() {
		// Stops at the first failed check, shows its toast and returns false. Spouse ID and name
		// are checked only when 配偶 is selected, and the ID must pass isValidIdCard. Then it
		// requires a warrant or planning number, an amount, an approval time and a uniqueNo, and
		// finally that the spinners still match the upload snapshot.
		boolean flag = false;
		String certNo = cqIdNoEd.getText().toString().trim();
		String certName = cqNameEd.getText().toString().trim();
		String warrantNo = houseWarrantNoEd.getTextStr();
		String planNo = planLicenceNoEd.getTextStr();
		String salePrice = buildTotalPriceEd.getText().toString().trim();
		String approvalTime = apprPassTimeEd.getText().toString().trim();

		if ("配偶".equals(custRelation.getSelectedItem())) // 选择的是配偶
		{
			// ---------- 产权人身份证号 ---------- //
			if (TextUtils.isEmpty(certNo)) {
				Toast.makeText(BuildHousesActivity.this, "产权人身份证号不能为空!", Toast.LENGTH_LONG).show();
				return flag;
			}

			if (!AppUtils.isValidIdCard(certNo)) {
				Toast.makeText(BuildHousesActivity.this, "产权人身份证号格式错误，请重新输入!", Toast.LENGTH_LONG).show();
				return flag;
			}

			// ---------- 产权人姓名 ---------- //
			if (TextUtils.isEmpty(certName)) {
				Toast.makeText(BuildHousesActivity.this, "产权人姓名不能为空!", Toast.LENGTH_LONG).show();
				return flag;
			}
		}
		
		// ---------- 控制房屋权证号和规划许可号 中至少输入一个---------- //
		if ((TextUtils.isEmpty(warrantNo)) && (TextUtils.isEmpty(planNo))) {
			Toast.makeText(BuildHousesActivity.this, "控制房屋权证号、规划许可号 两个必须输入一个!", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(salePrice)) {
			Toast.makeText(BuildHousesActivity.this, "工程金额不能为空!", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(approvalTime)) {
			Toast.makeText(BuildHousesActivity.this, "请选择批准时间！", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(uniqueNo)) {
			Toast.makeText(BuildHousesActivity.this, "请选择提交材料", Toast.LENGTH_LONG).show();

		} 
		else if (drawCitybefore.equals(drawCity)&&drawCustProbefore.equals(drawCustPro)&&relationbefore.equals(relation)) {
			flag = true;
			uploadCLTv.setText("已成功上传材料");
		} 
		
		else {
			uploadCLTv.setText("请选择提交材料");
			Toast.makeText(BuildHousesActivity.this, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG).show();
		}

		return flag;

	}

	/**
	 * 提示框
	 */
	private void showDialog() {
		// Submission starts only from the accept button. It dismisses the commitment dialog, shows
		// progress, then sends.
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				dialog.show();
				submitData();
			}
		});
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		/* 制作请求头 */
		HashMap<String, String> headMap = new HashMap<String, String>();
		// The common header from ApiParams is extended with transaction code 6017 and an empty
		// sub-code.
		headMap.putAll(ApiParams.buildHeader());
		headMap.put("TrsCode", "6017"); // TrsCode 交易码
		headMap.put("TrsChildCode", ""); // TrsChildCode 子交易码

		/* 制作客户信息 */
		HashMap<String, String> bodyMap = ApiParams.buildCloseParams("0");
		// 提取事由
		bodyMap.put("drawReason", "12");
		// ---------- 与产权人关系 ：0自己 1配偶---------- //
		bodyMap.put("relation", custRelationCode.toString());
		// ---------- 产权人身份证号/姓名 ---------- //
		if (custRelationCode.toString().equals("0")) {
			// Relation "0" sends the unmasked certNo and custName from preferences rather than the
			// masked text shown in the boxes.
			bodyMap.put("cqIdNo", spUtil.getString("certNo"));
			bodyMap.put("cqName", spUtil.getString("custName"));

		} else {
			bodyMap.put("cqIdNo", cqIdNoEd.getText().toString()); // 关联身份证号
			bodyMap.put("cqName", this.cqNameEd.getText().toString()); // 关联姓名
		}

		// ---------- 房屋所在地点 ：0省内 1省外---------- //
		bodyMap.put("housePlace", housePlaceCode.toString());
		// ---------- 城市规划区 ：0规划区内、1 规划区外---------- //
		bodyMap.put("houseCityArea", cityAreaCode.toString());
		// ---------- 房屋权证号---------- //
		bodyMap.put("houseWarrantNo", houseWarrantNoEd.getTextStr());
		// ---------- 规划许可证号---------- //
		bodyMap.put("planLicenceNo", planLicenceNoEd.getTextStr());
		// ---------- 房屋地址---------- //
		bodyMap.put("houseAddr", houseAddressEd.getTextStr());
		// ---------- 房屋类型---------- //
		bodyMap.put("houseType", "0");
		// ---------- 建造类型---------- //
		bodyMap.put("buildType", "1");
		// ---------- 项目总造价 ---------- //
		bodyMap.put("buildTotalPrice", buildTotalPriceEd.getText().toString().trim().replace(",", ""));
		// ---------- 批准时间 ---------- //
		bodyMap.put("apprPassTime", 
				apprPassTimeEd.getText().toString().trim().replace("年", "").replace("月", "").replace("日", ""));
		// ---------- 唯一流水号 ---------- //
		bodyMap.put("uniqueNo", uniqueNo);

		final String requestJson = JsonUtil.buildRequest(headMap, bodyMap);
		Log.e("json", "request 6017");

		// 子线程请求网络
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = networkUtil.request(requestJson, "6017"); // 第二个参数是TrsCode
				Message msg = new Message();
				msg.what = 12362;
				msg.obj = res;
				responseHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the upload click. Result 1 stores uniqueNo and the returned
		// list, falling back to an empty list, and records the three spinner texts as the upload
		// snapshot.
		if (requestCode == 1) {
			if (resultCode == 1) {
				uploadCLTv.setText("已成功上传材料");
				uniqueNo = data.getStringExtra("uniqueNo");

				images = (ArrayList<Limage>) data.getSerializableExtra("cailiao");

				if (images == null) {
					images = new ArrayList<Limage>();
				}
				
				drawCitybefore= (String) cityArea.getSelectedItem();
				drawCustProbefore= (String) houseBuilder.getSelectedItem();
				relationbefore = (String) custRelation.getSelectedItem();

				
			}
			// Result 3 resets the label and clears uniqueNo, so validateData blocks the submit
			// until materials are uploaded again.
			if (resultCode == 3) // 从提取材料页面回退，将上传状况初始化
			{
				Toast.makeText(BuildHousesActivity.this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
				uploadCLTv.setText("点击提交材料");
				uniqueNo = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The current spinner texts are refreshed on every click, because both the material-list
		// rebuild and validateData compare against them.
		drawCity= (String) cityArea.getSelectedItem();
		drawCustPro= (String) houseBuilder.getSelectedItem();
		relation = (String) custRelation.getSelectedItem();
		
		switch (v.getId()) {
		case R.id.draw_build_house_back_linear:
			onBackPressed();
			break;
		case R.id.draw_build_house_loan_ed44: // 上传材料
			// 判断条件改变时清空
			if (!"已成功上传材料".equals(uploadCLTv.getText().toString().trim()) || !relation.equals(relationbefore)) {
				if (images != null) {
					images.clear();

					// One timestamp string is shared by every item in this rebuild.
					Long tsLong = System.currentTimeMillis();
					String ts = tsLong.toString();

					// Each planning-area case adds three items, and item 34 appears in both. With
					// the four 省外 items and the single 配偶 item, the list holds between three and
					// eight entries.
					if ("规划区内".equals(drawCity)) {

						images.add(new Limage("建设用地规划许可证或国有土地使用证", "32", new ArrayList<>(), ts, null));
						images.add(new Limage("建设工程规划许可证", "33", new ArrayList<>(), ts, null));
						images.add(new Limage("工程预（决）算书", "34", new ArrayList<>(), ts, null));
					} else {

						images.add(new Limage("《建设用地批准书》或《集体土地建设用地使用证》", "35", new ArrayList<>(), ts, null));
						images.add(new Limage("《村镇个人住宅建设许可证》", "38", new ArrayList<>(), ts, null));
						images.add(new Limage("工程预（决）算书", "34", new ArrayList<>(), ts, null));
					}

					// 判断省内外
					if ("省外".equals(drawCustPro)) {
						// The out-of-province items are the only ones built with "1" as the last
						// argument; all the others pass null.
						images.add(new Limage("户籍证明", "15", new ArrayList<>(), ts, "1"));
						images.add(new Limage("住房公积金缴交证明", "16", new ArrayList<>(), ts, "1"));
						images.add(new Limage("社保缴交证明", "17", new ArrayList<>(), ts, "1"));
						images.add(new Limage("工资薪酬税单", "18", new ArrayList<>(), ts, "1"));
					}

					if ("配偶".equals(relation)) {
						images.add(new Limage("夫妻关系证明 ", "19", new ArrayList<>(), ts, null));
					}

					uniqueNo = null;
				}
			}
			// Sends the list and uniqueNo (null after a rebuild) under request code 1, which
			// onActivityResult checks.
			Intent upi = new Intent(BuildHousesActivity.this, RyRyActivity.class);
			upi.putExtra("data", images);
			upi.putExtra("uniqueNo", uniqueNo);
			startActivityForResult(upi, 1);
			break;

		case R.id.draw_build_house_rl500: // 提交触发
			// The commitment dialog appears only after every check in validateData passes.
			if (validateData()) {
				showDialog();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_houses);
		// Registers this screen with AppManager before any early exit below.
		AppManager.getInstance().addActivity(this);
		init();

		// For a closed ("9") or unlinked account, the screen shows a toast and goes back without
		// calling initView, so no views or listeners are ever wired.
		if (getAcctStatus().equals("9")) {
			Toast.makeText(BuildHousesActivity.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else if (!isLinked()) {
			Toast.makeText(BuildHousesActivity.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			initView();
		}
	}

}
