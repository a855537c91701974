/*
 * Lets a logged-in member file a purchase-house withdrawal for this city. onCreate checks the
 * session and account status, may request linked-card info, then fills the form from shared
 * preferences and local lookups. The user picks a certificate type, which the radio group writes
 * into houseNoType, and self or spouse, which the spinner writes into relation. "Next" builds
 * houseNo and validates before revealing the review layout. Submit validates again, shows the
 * commitment dialog and, on accept, posts transaction 6002 on a worker thread; the reply returns
 * through messageHandler as what 1322 and is shown in an alert.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购房提取（本市）页面
 */
public class PurchaseHouseThisCityActivity extends Activity implements View.OnClickListener {

	/**
	 * Shown by showCommitment before a submit; its accept button is the only place submitRequest
	 * is called from.
	 */
	private CommitmentDialog commitmentDialog; // 承诺书对话框
	/**
	 * Progress dialog shown on accept and dismissed when the 1322 reply is handled, or in
	 * onDestroy if still showing.
	 */
	private PostDialog postDialog;

	// 房屋证件类型按钮
	private RadioButton typeBtn1;// 不动产权证
	private RadioButton typeBtn2;// 合同编号
	private RadioButton typeBtn3;// 国土房证
	/**
	 * Each layout's visibility is set together with its matching radio button in initViews, from
	 * the "type" extra.
	 */
	private LinearLayout ll1,ll2,ll3;// 三种房屋证件类型对应的输入布局
	/** 下一项布局 **/
	private LinearLayout nextLayout;
	/** 审批布局 **/
	private LinearLayout reviewLayout;
	/** idcard 配偶 布局 **/
	private LinearLayout idCardLayout;
	/** 返回布局 **/
	private LinearLayout backLayout;
	/** 用户SharePreferences工具类 **/
	private SharedPreferencesUtil prefs;
	/** 提取原因名称 **/
	private String drawReasonName;
	// 中心账户信息
	private TextView custAcctText;// 账号/卡号
	private TextView custNameText;// 户名
	private TextView acctDateText;// 开户日期
	private TextView acctStatusText;// 当前状态
	private TextView balanceText;// 当前余额
	private TextView drawReasonText;// 提取原因

	private SqlUtil sqlUtil;

	// 配偶信息
	private Spinner relationSpinner;// 与借款人关系
	private EditText spouseIdInput, spouseNameInput;// 配偶身份证号 姓名

	private TextView linkCardText;// 已绑定银行账号
	private TextView linkCardNameText;// 已绑定银行账户名
	private TextView bankNameText;// 已绑定银行名称
	private RadioGroup typeRadioGroup;
	private EditText districtInput;// 区
	private EditText estateNumberInput;// 地产证号
	private EditText contractNumInput;// 合同编号
	private EditText propertyNumInput;// 产权证号

	private NetworkClient httpClient = new NetworkClient();
	private RelativeLayout submitLayout;
	
	/**身份证号是否有效**/
	private TextView idCardErrorText;
	/**配偶姓名为空**/
	private TextView nameErrorText;

	/**
	 * Empty until a radio is checked, then "2" for typeBtn1, "0" for typeBtn2 and "1" for
	 * typeBtn3; validateInput and buildHouseNo branch on these values, and an empty value makes
	 * validation fail with a prompt to choose.
	 */
	private StringBuilder houseNoType = new StringBuilder("");// 房屋性质
	/**
	 * Built when the "next" layout is clicked, from the inputs of the checked type, and built
	 * again from the current inputs when the request is sent.
	 */
	private StringBuilder houseNo = new StringBuilder("");// 房屋性质的值
	/**
	 * Filled by initData; it must hold its entries before initViews builds the spinner adapter
	 * over it.
	 */
	private ArrayList<String> relationOptions = new ArrayList<String>();
	/**
	 * Kept as a StringBuilder so the anonymous listeners can change it in place; it becomes "1"
	 * only when the spinner shows 配偶, and the text watchers, validateInput and submitRequest all
	 * read it.
	 */
	private StringBuilder relation = new StringBuilder("0");// 与借款人的关系
															// ：0自己1配偶
	// 异步消息处理器
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 查询绑定银行卡信息返回
			case 13:
				// Linked-card reply: on result code "000" both link flags become "1" and the card
				// fields are stored and shown; any other code clears the stored card fields and
				// sets both flags to "0".
				String response6005 = msg.obj.toString();
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						PurchaseHouseThisCityActivity.this,
						PurchaseHouseThisCityActivity.this);
				if (JsonParser.getResCode(response6005).equals("000")) {
					prefs.put("is_link", "1");
					prefs.put("is_have_link", "1");
					String body = JsonUtil.extractBody(response6005);
					JSONObject json;
					try {
						json = new JSONObject(body);

						prefs.put("linkCard", json.optString("linkCard"));
						prefs.put("linkCardName", json.optString("linkCardName"));
						prefs.put("bankName", json.optString("bankName"));

						linkCardText.setText(json.optString("linkCard"));
						linkCardNameText
								.setText(json.optString("linkCardName"));
						bankNameText.setText(json.optString("bankName"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					prefs.put("linkCard", "");
					prefs.put("linkCardName", "");
					prefs.put("bankName", "");
					prefs.put("is_have_link", "0");
					prefs.put("is_link", "0");
				}
				break;
			case 1322:
				// Submit reply: the progress dialog goes first, then an alert with one acknowledge
				// button reports either the drawSerial from the body or the server's message.
				postDialog.dismiss();
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						PurchaseHouseThisCityActivity.this,
						PurchaseHouseThisCityActivity.this);

				android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
						PurchaseHouseThisCityActivity.this);
				dialog.setPositiveButton("我知道了",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				String responseb = msg.obj.toString();
				Log.e("data", responseb);
				if (JsonParser.getResCode(responseb).equals("000")) {
					String body = JsonUtil.extractBody(responseb);
					JSONObject json = null;
					// If the body fails to parse, the alert is still shown, with neither title nor
					// message set.
					try {
						json = new JSONObject(body);
						dialog.setTitle("提交成功");
						dialog.setMessage("流水号是:" + json.optString("drawSerial"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					dialog.setTitle("提交失败");
					dialog.setMessage("原因:"+JsonParser.getResMsg(responseb));
				}
				// Does not show the dialog on an activity that is already finishing.
				if(!PurchaseHouseThisCityActivity.this.isFinishing()){
					dialog.show();
				}
				

				break;
			case 143:
				Log.e("marriage", msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * onCreate compares this cached status with "9" and leaves the page on a match.
	 */
	private String getAcctStatus() {
		String acctStatus = prefs.get("acctStatus");
		return acctStatus;
	}

	/*
	 * 
	 * 初始化数据
	 */
	private void initServices() {
		// Must run before anything reads prefs or sqlUtil, which is why onCreate calls it ahead of
		// the session check.
		commitmentDialog = new CommitmentDialog(this);
		postDialog = new PostDialog(this);
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
	}

	/*
	 * 
	 * 跳转登录页
	 */
	private void goToLogin() {
		// 未登录跳转到登录页
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, 9120);
	}

	/*
	 * 整个页面布局控件的方法调用
	 */
	private void initViews() {

		typeBtn1 = (RadioButton) findViewById(R.id.draw_purchase_city_radio1);
		typeBtn2 = (RadioButton) findViewById(R.id.draw_purchase_city_radio2);
		typeBtn3 = (RadioButton) findViewById(R.id.draw_purchase_city_radio3);
		
		ll1 = (LinearLayout) findViewById(R.id.draw_purchase_city_linear1);
		ll2 = (LinearLayout) findViewById(R.id.draw_purchase_city_linear2);
		ll3 = (LinearLayout) findViewById(R.id.draw_purchase_city_linear3);
		
		// The "type" extra picks the certificate options: 商品房 leaves only the contract-number
		// option (radio2, ll2), and 二手房 leaves radio1/ll1 and radio3/ll3. Any other value, or no
		// extras, leaves all three visible.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String type = bundle.getString("type");
			Log.e("type", type);
			if (type.equals("商品房")) {
				typeBtn1.setVisibility(View.GONE);
				typeBtn2.setVisibility(View.VISIBLE);
				typeBtn3.setVisibility(View.GONE);
				
				ll1.setVisibility(View.GONE);
				ll2.setVisibility(View.VISIBLE);
				ll3.setVisibility(View.GONE);
				
			} else if (type.equals("二手房")) {
				typeBtn1.setVisibility(View.VISIBLE);
				typeBtn2.setVisibility(View.GONE);
				typeBtn3.setVisibility(View.VISIBLE);
				
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.GONE);
				ll3.setVisibility(View.VISIBLE);
			}
		}
		nameErrorText=(TextView) findViewById(R.id.draw_purchase_this_peiouu_eror);
		idCardErrorText=(TextView) findViewById(R.id.draw_purchase_this_city_is_idcard);
		custAcctText = (TextView) findViewById(R.id.draw_purchase_this_city_ed101);
		custNameText = (TextView) findViewById(R.id.draw_purchase_this_city_ed102);
		acctDateText = (TextView) findViewById(R.id.draw_purchase_this_city_ed103);
		acctStatusText = (TextView) findViewById(R.id.draw_purchase_this_city_ed104);
		balanceText = (TextView) findViewById(R.id.draw_purchase_this_city_ed105);
		drawReasonText = (TextView) findViewById(R.id.draw_purchase_this_city_ed106);

		// Account fields come from preferences; the name, date, status and balance are masked,
		// formatted or mapped from code to name before display.
		custAcctText.setText(prefs.get("custAcct"));
		custNameText.setText(AppUtils.maskName(prefs.get("custName")));
		acctDateText.setText(AppUtils.formatDateChinese(prefs.get("acctDate")));
		acctStatusText.setText(sqlUtil.queryName(prefs.get("acctStatus"), "ACCTSTATUS"));
		balanceText.setText(AppUtils.formatMoney(prefs.get("bal")));

		// drawReasonName is set by initData, which onCreate runs before this method.
		drawReasonText.setText(drawReasonName);// 设置提取原因文本框

		/**
		 * 下一项 审批布局的绑定监听事件
		 */
		nextLayout = (LinearLayout) findViewById(R.id.draw_purchase_this_next);
		reviewLayout = (LinearLayout) findViewById(R.id.draw_purchase_this_shenpi);

		nextLayout.setOnClickListener(this);
		reviewLayout.setOnClickListener(this);

		idCardLayout = (LinearLayout) findViewById(R.id.draw_purchase_this_city_idcard_linear);// idcard配偶布局
		spouseNameInput = (EditText) findViewById(R.id.draw_purchase_this_city_peiou_name);

		districtInput = (EditText) findViewById(R.id.draw_purchase_city_budong_ed1);
		estateNumberInput = (EditText) findViewById(R.id.draw_purchase_city_budong_ed2);
		contractNumInput = (EditText) findViewById(R.id.draw_purchase_city_contract_num);
		propertyNumInput = (EditText) findViewById(R.id.draw_purchase_city_chanquan_num);

		typeRadioGroup = (RadioGroup) findViewById(R.id.draw_purchase_city_radio_group);
		typeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.draw_purchase_city_radio1) {
							// Replacing the whole buffer keeps exactly one code in houseNoType;
							// switching radios overwrites rather than appends.
							houseNoType.replace(0, houseNoType.length(), "2");
						} else if (checkedId == R.id.draw_purchase_city_radio2) {
							houseNoType.replace(0, houseNoType.length(), "0");
						} else if (checkedId == R.id.draw_purchase_city_radio3) {
							houseNoType.replace(0, houseNoType.length(), "1");
						}
						Log.e("finalType", houseNoType.toString());

					}

				});
		// 与借款人关系绑定view
		spouseIdInput = (EditText) findViewById(R.id.draw_purchase_this_city_ed202);

		linkCardText = (TextView) findViewById(R.id.draw_purchase_this_city_ed301);
		linkCardNameText = (TextView) findViewById(R.id.draw_purchase_this_city_ed302);
		bankNameText = (TextView) findViewById(R.id.draw_purchase_this_city_ed303);

		relationSpinner = (Spinner) findViewById(R.id.draw_purchase_this_city_ed201);

		SpinnerTextAdapter adapter = new SpinnerTextAdapter(
				PurchaseHouseThisCityActivity.this, relationOptions);
		relationSpinner.setAdapter(adapter);
		relationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// 配偶 makes the ID field editable and empty and shows the spouse block. Any
						// other item locks the field with TYPE_NULL, hides the block and shows the
						// member's own masked ID, which is display only, since submitRequest sends
						// the unmasked certNo for relation "0".
						String item = relationOptions.get(pos);
						if (item.equals("配偶")) {
							relation.replace(0, relation.length(), "1");
							spouseIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
							// relation is already "1" when the text is cleared, so the ID watcher
							// checks the empty field at once.
							spouseIdInput.setText("");
							idCardLayout.setVisibility(View.VISIBLE);

						} else {
							relation.replace(0, relation.length(), "0");
							spouseIdInput
									.setInputType(InputType.TYPE_NULL);
							idCardLayout.setVisibility(View.GONE);
							spouseIdInput.setText(AppUtils
									.maskIdCard(prefs.get("certNo")));
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		spouseIdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checked only for relation "1", so the masked own ID filled in for 自己 never shows
				// the error label.
				if(relation.toString().equals("1")){
					if(!AppUtils.isValidIdCard(spouseIdInput.getText().toString())){
						idCardErrorText.setVisibility(View.VISIBLE);
					}else{
						idCardErrorText.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		spouseNameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(relation.toString().equals("1")){
					if(spouseNameInput.getText().toString().length()>0){
						nameErrorText.setVisibility(View.GONE);
					}else{
						nameErrorText.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// When not yet linked these fields start empty; case 13 fills them only if its reply
		// carries "000".
		if (AppUtils.isLinked(PurchaseHouseThisCityActivity.this)) {
			linkCardText.setText(AppUtils
					.maskAccountNumber(prefs.get("linkCard")));
			linkCardNameText.setText(AppUtils.maskName(prefs.get("linkCardName")));
			bankNameText.setText(prefs.get("bankName"));
		}

		/**
		 * 提交和返回的点击事件
		 */
		submitLayout = (RelativeLayout) findViewById(R.id.draw_purchase_this_city_rl400);
		submitLayout.setOnClickListener(this);

		backLayout = (LinearLayout) findViewById(R.id.draw_purchase_this_city_back_linear);
		backLayout.setOnClickListener(this);

	}

	/*
	 * 提交数据之前的提示确认框
	 */
	private void showCommitment() {
		commitmentDialog.show2();
		// The accept listener dismisses the commitment, shows progress and starts the request, in
		// that order.
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				postDialog.show();
				submitRequest();
			}
		});
	}

	/*
	 * 提交数据的方法
	 */
	private void submitRequest() {
		HashMap<String, String> headParams = new HashMap<String, String>();
		headParams.putAll(ApiParams.buildHeader());
		// The same transaction code is passed to httpClient.post and appears in the reply log.
		headParams.put("TrsCode", "6002");

		HashMap<String, String> params = ApiParams.buildCloseParams("0");

		// For 自己 the ID sent is the unmasked certNo from preferences, not the masked text in
		// spouseIdInput; for 配偶 it is whatever was typed.
		if (relation.toString().equals("0")) {
			params.put("cqIdNo", prefs.get("certNo"));// 本人证件号码
		} else {
			params.put("cqIdNo", spouseIdInput.getText().toString());// 配偶证件号码
		}

		params.put("custAcct", prefs.get("custAcct"));// 个人账号
		params.put("custName", prefs.get("custName"));// 职工姓名
		params.put("relation", relation.toString());// 与借款人关系
		// Built from the current inputs of the checked type, the same way as at the "next" click.
		buildHouseNo();
		params.put("houseNo", houseNo.toString());// 房屋证件号
		params.put("drawReason", "11");// 提取原因
		params.put("houseNoType", houseNoType.toString());// 房屋证件类型

		// Built on the main thread from the current field values and captured as final, so later
		// edits do not change what the worker thread sends.
		final String requestBody = JsonUtil.buildRequest(headParams, params);

		// Network I/O runs on a plain thread; whatever reply comes back is posted as what 1322,
		// where the progress dialog is dismissed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = httpClient.post(requestBody, "6002");
				Log.i("TAG", "6002--------->>>>" + response);
				Message msg = new Message();
				msg.what = 1322;
				msg.obj = response;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/*
	 * 代码初始化数据
	 */
	public void initData() {
		// 提取原因名称(购房)
		drawReasonName = sqlUtil.queryName("11", "ZQYY");

		// The spinner's positions index this list, and only the text 配偶 switches relation to "1".
		relationOptions.add("自己");
		relationOptions.add("配偶");

	}

	/*
	 * 输入的数据的有效性的校验
	 */
	public boolean validateInput() {
		Log.e("finalType", houseNoType.toString());
		// Spouse path: an invalid ID fails first and shows the error label; otherwise the checked
		// type's inputs must be non-empty. For example, a valid ID with houseNoType "0" and an
		// empty contract number shows 请检查输入! and returns false.
		if (relation.toString().equals("1")) // 判断与借款人的关系如果是配偶的时候
		{
			if (AppUtils.isValidIdCard(spouseIdInput.getText().toString())) {
				if (houseNoType.toString().equals("2")) {
					if (districtInput.getText().toString().length() < 1
							|| estateNumberInput.getText().toString().length() < 1) {
						Toast.makeText(PurchaseHouseThisCityActivity.this,
								"请检查输入!", Toast.LENGTH_SHORT).show();
						return false;
					}
				}else if(houseNoType.toString().equals("0")) {
					if(contractNumInput.getText().toString()
							.length() < 1) {
						Toast.makeText(PurchaseHouseThisCityActivity.this,
								"请检查输入!", Toast.LENGTH_SHORT).show();
						return false;
					}
				}else if(houseNoType.toString().equals("1")) {
					if(propertyNumInput.getText().toString()
							.length() < 1) {
						Toast.makeText(PurchaseHouseThisCityActivity.this,
								"请检查输入!", Toast.LENGTH_SHORT).show();
						return false;
					}
				} else if (houseNoType.toString().equals("")) {
					Toast.makeText(PurchaseHouseThisCityActivity.this,
							"请选择并输入对应的号码", Toast.LENGTH_SHORT).show();
					return false;
				} else {
					idCardErrorText.setVisibility(View.GONE);
				}
				return true;
			} else {
				idCardErrorText.setVisibility(View.VISIBLE);
				Toast.makeText(PurchaseHouseThisCityActivity.this, "请检查输入",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			// Self path runs the same per-type checks without any ID check.
			if (houseNoType.toString().equals("2")) {
				if (districtInput.getText().toString().length() < 1
						|| estateNumberInput.getText().toString().length() < 1) {
					Toast.makeText(PurchaseHouseThisCityActivity.this,
							"请检查输入!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}else if(houseNoType.toString().equals("0")) {
				if(contractNumInput.getText().toString()
						.length() < 1) {
					Toast.makeText(PurchaseHouseThisCityActivity.this,
							"请检查输入!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}else if(houseNoType.toString().equals("1")) {
				if(propertyNumInput.getText().toString()
						.length() < 1) {
					Toast.makeText(PurchaseHouseThisCityActivity.this,
							"请检查输入!", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else if (houseNoType.toString().equals("")) {
				Toast.makeText(PurchaseHouseThisCityActivity.this, "请选择并输入对应的号码",
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				// A type value that is neither empty nor one of the three codes fails without a
				// toast.
				return false;
			}
			return true;
		}
	}

	/**
	 * Writes houseNo from the inputs of the checked type. Example: district "思明" and number "123"
	 * give "闽(思明)厦门市不动产权第123号"; these two inputs are not trimmed.
	 */
	private void buildHouseNo() {
		// With no type checked, none of the branches runs and houseNo keeps its previous value.
		if (houseNoType.toString().equals("2")) {
			houseNo.replace(0, houseNo.length(), "闽("+districtInput.getText().toString()+")厦门市不动产权第"+estateNumberInput.getText().toString()+"号");
		}else if(houseNoType.toString().equals("0")) {
			houseNo.replace(0, houseNo.length(), contractNumInput.getText().toString().trim());
		}else if(houseNoType.toString().equals("1")) {
			houseNo.replace(0, houseNo.length(), "厦国土房证第"+propertyNumInput.getText().toString().trim()+"号");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_purchase_this_city_rl400:
			// The conditions short-circuit in order: without a network, validation never runs, and
			// a failed validation shows its toast before the bound-card check runs.
			if (NetworkUtil.isNetworkConnected(PurchaseHouseThisCityActivity.this)
					&& validateInput()
					&& AppUtils.checkLinkCardBound(PurchaseHouseThisCityActivity.this)) {
				showCommitment();
			}
			break;
		case R.id.draw_purchase_this_next:
			// houseNo is built and logged even when validation then fails; passing reveals the
			// review layout and hides "next".
			buildHouseNo();
			Log.e("finalHouseNo", houseNo.toString());
			if (validateInput()) {
				reviewLayout.setVisibility(View.VISIBLE);
				nextLayout.setVisibility(View.GONE);
			}
			break;
		// 返回
		case R.id.draw_purchase_this_city_back_linear:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_house_this_city);
		AppManager.getInstance().addActivity(this);

		initServices();

		// Without a valid session the page backs out and starts login; the early return skips
		// initData and initViews, leaving the view fields unset.
		if (!AppUtils.hasValidSession(this)) {
			onBackPressed();
			goToLogin();
			return;
		} else {
			// Status "9" leads to the closed-account toast and leaves before any views are bound.
			if (getAcctStatus().equals("9")) {
				Toast.makeText(PurchaseHouseThisCityActivity.this,
						"您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
				onBackPressed();
				return;
			}
		}
		// 查询绑定银行卡信息
		if (!AppUtils.isLinked(PurchaseHouseThisCityActivity.this)) {
			AppUtils.fetchLinkCardInfo(PurchaseHouseThisCityActivity.this,
					messageHandler);
		}
		// initData must come before initViews: the spinner adapter and the reason label read what
		// it fills.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a pending progress dialog so it is not left on the destroyed activity's
		// window.
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
		}
	}
}
