/*
 * Edits an existing application by loading its stored details from the server, letting the user
 * change the form, family members and ticked document list, and sending the update back. onCreate
 * checks two preference flags, then requests the application detail; a successful detail reply
 * fills the form, records the documents already on file and only then requests the full document
 * list shown in the checkbox list. Every request runs its blocking network call on a new thread
 * and posts the raw reply to messageHandler, whose msg.what says which request it answers. The
 * save button sends the whole form; only a reply carrying a txApplyCode sets materialsSaved, which
 * the second button requires before it sends the first-review request.
 */
package com.zentadex.xmgjj.neishen;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 低收入贴息受理修改页面
 */
public class LowIncomeUpdateSigle extends Activity implements
		View.OnClickListener {

	/**
	 * Snapshot of the form, filled by onClick from the views before any branch runs; validateInput
	 * and submitApply read only these fields, never the views.
	 */
	private String custIdNo;
	private String custName;
	private String custAcct;
	private String familyNum;
	private String workUnit;
	private String housePhone;
	private String buildAddr;
	private String region;
	private String street;
	private String village;
	private String loanDate;

	private TextView drawReasonText;
	private TextView relationText;
	private TextView houseTypeText;
	private TextView houseContractText;
	private TextView traninBankText;
	private TextView custIdNoText;
	private TextView custNameText;
	private TextView custAcctText;

	/**
	 * The inputs are used by what the code loads into them: houseGuarNoInput takes getTelphone and
	 * is read back as mobilePhone, acctStatusInput takes getCompName and becomes workUnit, and so
	 * on, as the handler and onClick pair them.
	 */
	private EditTextWithDel houseGuarNoInput;//手机号码
	private EditTextWithDel acctStatusInput;//工作单位
	private EditTextWithDel balanceInput;//家庭成员数
	private EditTextWithDel closeFlagInput;//购房地址

	
	private EditTextWithDel cqIdNoInput;//年收入
	private EditTextWithDel cqNameInput;//家庭电话

	private EditTextWithDel traninAcctInput;//街道
	private EditTextWithDel traninAcctNameInput;//居委会
	private Spinner czIdNoSpinner;//低收入证明来源
	private Spinner czNameSpinner;//区域

	private ProgressDialog progressDialog;

	private SharedPreferencesUtil prefsUtil;

	private SqlUtil sqlUtil;

	/**
	 * Names of the REGIONTYPE dictionary with the placeholder "请选择" put first, so real names sit
	 * at index 1 and up; both spinners use this list, so a spinner index i always means
	 * regionTypes.get(i).
	 */
	private List<String> regionTypes;
	private String lastYear;
	private String loanBankCode;
	private String loanAcct;
	private String annualIncome;
	private String mobilePhone;
	private String civilAffairsName;
	private String remark;

	private TextView docListTip;
	private TextView otherTip;
	private EditTextWithDel otherInput;
	private Mylistview docListView;
	private LowIncomeAdapter loanDocAdapter;

	private NetworkClient networkClient = new NetworkClient();

	private ArrayList<FamilyMember> familyMembers = new ArrayList<FamilyMember>();

	/**
	 * Starts false and turns true only when a save reply has ResCode "000" and a body containing
	 * txApplyCode; nothing in the shown code sets it back to false.
	 */
	private boolean materialsSaved = false;

	/**
	 * Read from the "info" extra in initData; its txApplyCode is used only for the detail request.
	 */
	private IncomeWh.ApplyInf applyInfo;

	/**
	 * Replaced wholesale by the document-list reply; the adapter reads this field on every call,
	 * so it must be assigned before the adapter is attached.
	 */
	private List<CaiLiao.LoanAcceptDocBean> loanAcceptDocs = new ArrayList<CaiLiao.LoanAcceptDocBean>();
	/**
	 * Document codes that will be submitted: seeded from the detail reply, then changed by the row
	 * checkboxes.
	 */
	private List<String> selectedDocCodes = new ArrayList<String>();
	private List<String> checkedDocCodes = new ArrayList<String>();


	/**
	 * First taken from the detail reply and overwritten by a successful save reply; both the save
	 * and the first-review requests send it.
	 */
	private String txApplyCode;

	/**
	 * Created during construction on the main thread, so handleMessage runs there; worker threads
	 * post replies here instead of touching views themselves.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			

			// Dismissed before anything else, so a reply of any kind, including an unparseable
			// one, clears the spinner.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			JSONObject jobj;

			// The raw reply string: its head gives ResCode and ResMsg, and each case below
			// extracts the body again when it needs data.
			String readTimeOut = msg.obj.toString();
			String response = JsonUtil.extractHead(readTimeOut);

			// When the head is not valid JSON, only a toast is shown and no dialog or state change
			// follows.
			try {
				jobj = new JSONObject(response);
			} catch (JSONException e) {
				Toast.makeText(LowIncomeUpdateSigle.this, "网络故障!",
						Toast.LENGTH_LONG).show();
				return;
			}

			// A reply counts as answered only when both the raw text and its ResMsg are non-empty;
			// otherwise a connection-failure toast is shown.
			if (!TextUtils.isEmpty(readTimeOut)
					&& !TextUtils.isEmpty(JsonParser.getResMsg(readTimeOut))) {

				String resCode = jobj.optString("ResCode");

				// ResCode "014" is handled the same way for every request: open LoginActivity and
				// close this page.
				if ("014".equals(resCode)) {
					Toast.makeText(LowIncomeUpdateSigle.this,"操作超时,请重新登录!",Toast.LENGTH_LONG).show();
					Intent intent=new Intent(LowIncomeUpdateSigle.this,LoginActivity.class);
					startActivity(intent);
					finish();

				} else {
					// One builder serves every case; its button both closes the dialog and calls
					// onBackPressed, so any dialog shown from here, success or failure, leaves the
					// page.
					AlertDialog.Builder builder = new AlertDialog.Builder(LowIncomeUpdateSigle.this);
					builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onBackPressed();
						}
					});
					// The what codes are set by the request methods: 12362 detail, 12364 save,
					// 12365 first review, 12366 document list. Any other value is ignored.
					switch (msg.what) {
						case 12362: {

							switch (resCode) {
								case "000": {
									IncomeInfo result = JSONArray
											.parseObject(
													JsonUtil.extractBody(readTimeOut),
													IncomeInfo.class);
									// The family list from the server replaces the current one and
									// is what the family page receives later.
									familyMembers = (ArrayList<FamilyMember>) result.getFamilyMember();
									custIdNoText.setText(result.getCustIdNo());
								custNameText.setText(result.getCustName());
								custAcctText.setText(result.getCustAcct());
								acctStatusInput.setText(result.getCompName());//工作单位
								balanceInput.setText(result.getFamilyNum());//家庭成员数
								drawReasonText.setText(result.getLastYear());
								closeFlagInput.setText(result.getBuildAddr());
								relationText.setText(result.getLoanBankCodeName());
								houseTypeText.setText(result.getLoanAcct());
								// submitApply later removes 年, 月 and 日 from this displayed text
								// before sending it as loanDate.
								houseContractText.setText(AppUtils.formatDateChinese(result.getLoanDate()));
								cqIdNoInput.setText(AppUtils.formatMoney(result.getFamilyYearIncome()));//年收入
								cqNameInput.setText(result.getHousePhone());//家庭电话
								houseGuarNoInput.setText(result.getTelphone());//手机号码
								traninAcctInput.setText(result.getStreet());//街道
								traninAcctNameInput.setText(result.getVillage());//居委会
								// Set without checking the family list size; onActivityResult
								// picks between the two labels by size.
								traninBankText.setText("查看已添加家庭成员信息");


								// Finds the index whose name equals the name stored for the code.
								// Example: with regionTypes ["请选择","A","B"] and the code naming
								// "B", i is 2 and that row is selected. With no match the spinner
								// stays on the placeholder, which validateInput rejects.
								for (int i = 0; i < regionTypes.size(); i++) {
									if (sqlUtil.queryNameByCode(result.getCivilAffairsCode(),"REGIONTYPE").equals(regionTypes.get(i))) {
										czIdNoSpinner.setSelection(i, true);
										break;
									}
								}

								// Same lookup for the region, also in the REGIONTYPE dictionary.
								for (int i = 0; i < regionTypes.size(); i++) {
									if (sqlUtil.queryNameByCode(result.getRegion(),"REGIONTYPE").equals(regionTypes.get(i))) {
										czNameSpinner.setSelection(i, true);
										break;
									}
								}
									txApplyCode=result.getTxApplyCode();
									// These are the documents already on file. They set the initial
									// ticks and are submitted again unless unticked; "05" is the one
									// whose text lives in remark.
									for (int i=0;i<result.getSelectDoc().size();i++){
										String docCode=result.getSelectDoc().get(i).getDocCode();

										if ("05".equals(docCode)) {

											// This local shadows the remark field; the text
											// reaches the save request only because onClick reads
											// otherInput back into the field.
											String remark=result.getRemark();
											otherInput.setText(remark);
										}
										checkedDocCodes.add(docCode);
										selectedDocCodes.add(docCode);
									}

									// Requested only after the ticks are recorded, so the first
									// time the list binds, selectedDocCodes already holds the
									// codes on file.
									requestDocList();


								}
								break;
								default: {
									builder.setTitle("提交失败");
									builder.setMessage("原因:" + jobj.optString("ResMsg"));
									builder.show();
								}
								break;
							}

						}
						break;

						case 12364: {
							switch (resCode) {
								case "000": {

									try {
										// The flag depends on a plain text search of the body; a
										// "000" reply without txApplyCode leaves materialsSaved
										// false, and a "000" reply shows no dialog, so the user
										// stays on the page.
										JSONObject object=new JSONObject(JsonUtil.extractBody(readTimeOut));
										if (object.toString().contains("txApplyCode")){
											txApplyCode=object.getString("txApplyCode");
											materialsSaved = true;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								break;
								default: {
									builder.setTitle("提交失败");
									builder.setMessage("原因:" + jobj.optString("ResMsg"));
									builder.show();
								}
								break;
							}
						}
						break;
						case 12365: {
							switch (resCode) {
								case "000": {
									// Confirming this dialog leaves the page through the shared
									// button.
									builder.setTitle("提交成功");
									builder.setMessage("初审提交成功！");
									builder.show();
								}
								break;
								default: {
									String resMsg = jobj.optString("ResMsg");
									builder.setTitle("提交失败");
									builder.setMessage("原因:" + resMsg);
									builder.show();
								}
								break;
							}
						}
						break;
						case 12366: {
							switch (resCode) {
								case "000": {
									// A null parse result leaves the list hidden and unattached.
									CaiLiao result = JSONArray.parseObject(JsonUtil.extractBody(readTimeOut), CaiLiao.class);
									if(result!=null) {
										docListTip.setVisibility(View.VISIBLE);
										loanAcceptDocs = result.getLoanAcceptDoc();
										// Attaching the adapter here, after loanAcceptDocs is
										// assigned, makes the list read the new documents; before
										// this reply the list has no adapter.
										docListView.setAdapter(loanDocAdapter);
									}
								}
								break;
								default: {
									// The tip above the list is hidden whenever the document list
									// cannot be loaded.
									docListTip.setVisibility(View.GONE);
									String resMsg = jobj.optString("ResMsg");
									builder.setTitle("提交失败");
									builder.setMessage("原因:" + resMsg);
									builder.show();
								}
								break;
							}
						}
						break;

					}
				}
			} else {
				Toast.makeText(LowIncomeUpdateSigle.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * onCreate refuses the page when this value is "9".
	 */
	private String getAcctStatus() {
		return prefsUtil.getValue("acctStatus");
	}

	/**
	 * True only for the exact value "1".
	 */
	private boolean isLinked() {
		return prefsUtil.getValue("is_link").equals("1");
	}

	/**
	 * Must run first in onCreate: the preference checks need prefsUtil, initData needs sqlUtil,
	 * and every request shows progressDialog.
	 */
	private void initHelpers() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefsUtil = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);

	}

	/**
	 * Must run before initViews, which builds both spinner adapters from regionTypes.
	 */
	private void initData() {
		applyInfo = (IncomeWh.ApplyInf)this.getIntent().getSerializableExtra("info");

		regionTypes = sqlUtil.queryNamesByType("REGIONTYPE");
		// The placeholder is what validateInput detects with contains("请选择").
		regionTypes.add(0, "请选择");
	}

	private void initViews() {

		TextView title = (TextView) findViewById(R.id.draw_low_income_tv);
		title.setText("低收入贴息受理修改");

		custIdNoText = (TextView) findViewById(R.id.draw_low_income_custAcct);
		custNameText = (TextView) findViewById(R.id.draw_low_income_custName);
		custAcctText = (TextView) findViewById(R.id.draw_low_income_acctDate);
		acctStatusInput = (EditTextWithDel) findViewById(R.id.draw_low_income_acctStatus);
		balanceInput = (EditTextWithDel) findViewById(R.id.draw_low_income_bal);
		drawReasonText = (TextView) findViewById(R.id.draw_low_income_drawReason);
		closeFlagInput = (EditTextWithDel) findViewById(R.id.draw_low_income_closeFlag);

		relationText = (TextView) findViewById(R.id.draw_low_income_relation);
		houseTypeText = (TextView) findViewById(R.id.draw_low_income_houseType);

		cqIdNoInput = (EditTextWithDel) findViewById(R.id.draw_low_income_cqIdNo);
		cqNameInput = (EditTextWithDel) findViewById(R.id.draw_low_income_cqName);
		houseGuarNoInput = (EditTextWithDel) findViewById(R.id.draw_low_income_houseGuarNo);
		czIdNoSpinner = (Spinner) findViewById(R.id.draw_low_income_czIdNo);
		czNameSpinner = (Spinner) findViewById(R.id.draw_low_income_czName);
		traninAcctInput = (EditTextWithDel) findViewById(R.id.draw_low_income_traninAcct);
		traninAcctNameInput = (EditTextWithDel) findViewById(R.id.draw_low_income_traninAcctName);
		TextView btn = (TextView) findViewById(R.id.draw_low_income_btn);
		TextView tx500 = (TextView) findViewById(R.id.draw_low_income_tv500);

		SpinnerTextAdapter adapter1 = new SpinnerTextAdapter(this, regionTypes);
		czIdNoSpinner.setAdapter(adapter1);

		SpinnerTextAdapter adapter2 = new SpinnerTextAdapter(this, regionTypes);
		czNameSpinner.setAdapter(adapter2);

		traninBankText = (TextView) findViewById(R.id.draw_low_income_traninBank);
		houseContractText = (TextView) findViewById(R.id.draw_low_income_houseContractNo);

		btn.setOnClickListener(this);
		tx500.setOnClickListener(this);
		traninBankText.setOnClickListener(this);

		findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);

		otherInput=(EditTextWithDel)findViewById(R.id.draw_low_income_other);
		otherTip=(TextView) findViewById(R.id.draw_low_income_tx102);
		docListTip = (TextView) findViewById(R.id.draw_low_income_tx101);
		docListView = (Mylistview) findViewById(R.id.cailiao);
		// Created here but attached only when the document-list reply succeeds.
		loanDocAdapter = new LowIncomeAdapter(LowIncomeUpdateSigle.this);
	}

	/**
	 * Needs applyInfo from initData; sends TrsCode "1059" with the application code and posts the
	 * reply as 12362.
	 */
	private void requestApplyDetail() {

		progressDialog.show();

		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "1059");
		head.put("TrsChildCode", "");

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("txApplyCode", applyInfo.getTxApplyCode());

		final String request = JsonUtil.buildRequest(head, body);
		Log.e("json", "request 1059");

		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = networkClient.execute(request, "1059");
				Message msg = new Message();
				msg.what = 12362;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * An inner class, so it reads the activity's loanAcceptDocs and selectedDocCodes directly; the
	 * row count follows whichever list is currently assigned.
	 */
	class LowIncomeAdapter extends BaseAdapter {

		private Context context;

		LowIncomeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			return loanAcceptDocs.size();
		}

		@Override
		public Object getItem(int position) {
			return loanAcceptDocs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			DocViewHolder holder;
			// A new row is inflated only when no recycled view is offered; recycled rows keep
			// their holder in the tag.
			if (convertView == null) {
				holder = new DocViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_add_income, null);
				holder.docNameText = (TextView) convertView.findViewById(com.jph.takephoto.R.id.text);
				holder.docCheckBox = (CheckBox) convertView.findViewById(com.jph.takephoto.R.id.checkbox);

				convertView.setTag(holder);
			} else {
				holder = (DocViewHolder) convertView.getTag();
			}

			// A code in selectedDocCodes ticks the box here; that list, which is submitted, starts
			// with the checkedDocCodes and changes through the listener below. A reused row's
			// listener is taken off first, so the tick does not fire it.
			holder.docCheckBox.setOnCheckedChangeListener(null);
			// Cleared first because a recycled row may still show the tick of the position it last
			// displayed.
			holder.docCheckBox.setChecked(false);
			for (int i=0;i<selectedDocCodes.size();i++) {
				if(loanAcceptDocs.get(position).getDocCode().equals(selectedDocCodes.get(i))) {
					holder.docCheckBox.setChecked(true);
				}
			}

			holder.docNameText.setText(loanAcceptDocs.get(position).getDocName());

			// The listener captures this row's position. Ticking appends the code; unticking
			// removes only its first occurrence. Example: ticking "03" adds "03", and unticking it
			// removes that one entry.
			holder.docCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						selectedDocCodes.add(loanAcceptDocs.get(position).getDocCode());

						// Ticking or unticking "05" shows or hides the other-material input and
						// its label; the ticks set above before the listener is attached do not
						// change that visibility.
						if ("05".equals(loanAcceptDocs.get(position).getDocCode())){
							otherInput.setVisibility(View.VISIBLE);
							otherTip.setVisibility(View.VISIBLE);
						}
					} else {
						for (int i = 0; i < selectedDocCodes.size(); i++) {
							if (loanAcceptDocs.get(position).getDocCode().equals(selectedDocCodes.get(i))) {
								selectedDocCodes.remove(i);
								break;
							}
						}
						if ("05".equals(loanAcceptDocs.get(position).getDocCode())){
							otherInput.setVisibility(View.GONE);
							otherTip.setVisibility(View.GONE);
						}
					}
				}
			});

			return convertView;
		}

		class DocViewHolder {
			TextView docNameText;
			CheckBox docCheckBox;
		}

	}

	/**
	 * Asks for the DOCLOANTX dictionary with TrsCode "2612"; the reply arrives as 12366.
	 */
	private void requestDocList() {
		progressDialog.show();

		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "2612");
		head.put("TrsChildCode", "");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dictTypeCd", "DOCLOANTX");

		final String request = JsonUtil.buildRequest(head, params);
		Log.e("json", "request 2612");

		new Thread(new Runnable() {

			@Override
			public void run() {

				String result = networkClient.execute(request,
						"2612");

				Message msg = new Message();
				msg.what = 12366;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Reads the snapshot fields, so it must follow onClick's reads. Checks run in a fixed order
	 * and the first failure shows one toast and returns false.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(workUnit)) {
			Toast.makeText(this, "请输入工作单位！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(familyNum)) {
			Toast.makeText(this, "请输入家庭成员数！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(buildAddr)) {
			Toast.makeText(this, "请输入购房地址！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(annualIncome)) {
			Toast.makeText(this, "请输入申请人年收入！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(housePhone)) {
			Toast.makeText(this, "请输入家庭电话！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mobilePhone)) {
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
		} else if (civilAffairsName.contains("请选择")) {
			Toast.makeText(this, "请选择低收入证明来源！", Toast.LENGTH_SHORT).show();
		} else if (region.contains("请选择")) {
			Toast.makeText(this, "请选择购房时户籍所属区域！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(street)) {
			Toast.makeText(this, "请输入购房时户籍所属街道！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(village)) {
			Toast.makeText(this, "请输入购房时户籍所属居委会！", Toast.LENGTH_SHORT).show();

		} else if (AppUtils.isValidPhoneNumber(mobilePhone)) {

			// When "05" is among the selected codes, an empty remark blocks the save.
			for (int i=0;i<selectedDocCodes.size();i++) {
				if ("05".equals(selectedDocCodes.get(i))){
					if(TextUtils.isEmpty(remark)){
						Toast.makeText(this, "请输入其他资料！", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}

			return true;
		} else {
			Toast.makeText(this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	/**
	 * Sends TrsCode "1063"; the reply arrives as 12365.
	 */
	private void submitMaterials() {

		progressDialog.show();

		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "1063");
		head.put("TrsChildCode", "");

		HashMap<String, String> params = new HashMap<String, String>();
		//这里txApplyCode 来自本页面接口返回的数据，而非从上级页面传入
		params.put("txApplyCode", txApplyCode);


		final String request = JsonUtil.buildRequest(head, params);
		Log.e("json", "request 1063");

		new Thread(new Runnable() {

			@Override
			public void run() {

				String result = networkClient.execute(request,
						"1063");

				Message msg = new Message();
				msg.what = 12365;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends the snapshot as TrsCode "1062". Names shown on screen are turned back into codes
	 * through sqlUtil: the civil-affairs source and the region in REGIONTYPE, the bank in
	 * BANKCODE. The reply arrives as 12364.
	 */
	private void submitApply() {

		progressDialog.show();

		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "1062");
		head.put("TrsChildCode", "");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("txApplyCode", txApplyCode);
		params.put("custIdNo", custIdNo);
		params.put("familyNum", familyNum);
		params.put("custName", custName);
		params.put("familyYearIncome", annualIncome);
		params.put("compName", workUnit);
		params.put("custAcct", custAcct);
		params.put("housePhone", housePhone);
		params.put("telphone", mobilePhone);
		params.put("civilAffairsCode", sqlUtil.queryCodeByName(civilAffairsName,"REGIONTYPE"));
		params.put("civilAffairsCodeName",  civilAffairsName);
		params.put("lastYear", lastYear);
		params.put("buildAddr", buildAddr);
		params.put("loanBankCode", sqlUtil.queryCodeByName(loanBankCode,"BANKCODE"));
		params.put("loanAcct", loanAcct);
		params.put("loanDate", loanDate.replace("年","").replace("月","").replace("日",""));
		params.put("region", sqlUtil.queryCodeByName(region,"REGIONTYPE"));
		params.put("street", street);
		params.put("village", village);
		// The family list goes in twice: as a JSON string under familyMember and as an argument to
		// buildRequestWithDocs, together with selectedDocCodes.
		params.put("familyMember",JSONArray.toJSONString(familyMembers));

		// remark is sent only when "05" is selected; otherwise the key is left out.
		for (int i=0;i<selectedDocCodes.size();i++) {
			if ("05".equals(selectedDocCodes.get(i))) {
				params.put("remark", remark);
				break;
			}
		}
		params.put("departmentCode", "ddddd");
		final String request = JsonUtil.buildRequestWithDocs(head, params,familyMembers,selectedDocCodes);
		Log.e("json", "request 1062");

		new Thread(new Runnable() {

			@Override
			public void run() {

				String result = networkClient.execute(request,
						"1062");

				Message msg = new Message();
				msg.what = 12364;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Request code 10 comes from the family-member link. The returned "data" list replaces the
	 * current one, a missing list becomes empty, and the label follows the size.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10) {
			familyMembers.clear();
			familyMembers = (ArrayList<FamilyMember>) data.getSerializableExtra("data");
			if (familyMembers == null) {
				familyMembers = new ArrayList<FamilyMember>();
			}
			if (familyMembers.size()>0) {
				traninBankText.setText("查看已添加家庭成员信息");
			} else {
				traninBankText.setText("点击添加家庭成员信息");
			}
		}
	}

	/**
	 * Every click, including back, first copies all form values into the snapshot fields so
	 * validation and submission see the screen at tap time.
	 */
	@Override
	public void onClick(View v) {


		custIdNo= custIdNoText.getText().toString().trim();
		custAcct = custAcctText.getText().toString().trim();
		custName = custNameText.getText().toString().trim();
		remark=otherInput.getText().toString().trim();
		remark=otherInput.getText().toString().trim();
		workUnit = acctStatusInput.getText().toString().trim();//工作单位
		familyNum = balanceInput.getText().toString().trim();//家庭成员数
		lastYear = drawReasonText.getText().toString().trim();
		buildAddr = closeFlagInput.getText().toString().trim();

		loanBankCode = relationText.getText().toString().trim();
		loanAcct = houseTypeText.getText().toString().trim();
		loanDate = houseContractText.getText().toString().trim();

		annualIncome = cqIdNoInput.getText().toString().trim();//年收入
		housePhone = cqNameInput.getText().toString().trim();//家庭电话
		mobilePhone = houseGuarNoInput.getText().toString().trim();//手机号


		// The spinner items are the Strings of regionTypes, so the cast holds.
		civilAffairsName = (String) czIdNoSpinner.getSelectedItem();
		region = (String) czNameSpinner.getSelectedItem();

		street = traninAcctInput.getText().toString().trim();//街道
		village = traninAcctNameInput.getText().toString().trim();//居委会

		switch (v.getId()) {
			case R.id.draw_low_income_btn:
				// Sending happens only after validation passes and the user confirms in the
				// dialog; the negative button just closes it.
				if (validateInput()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton("马上提交审核", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submitApply();
						}
					});

					builder.setNegativeButton("以后提交", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setTitle("将对填写的数据进行提交！");
					builder.setMessage("是否提交？");
					builder.show();

				}
				break;
			case R.id.draw_low_income_traninBank:
				//进入多个家庭成员录入页面
				Intent intent = new Intent(this, LoanIncomeFamily.class);
				// The family page receives no "data" extra when the list is empty.
				if (familyMembers.size()>0) {
					intent.putExtra("data", familyMembers);
				}
				// The result comes back through onActivityResult with request code 10.
				startActivityForResult(intent, 10);
				break;
			case R.id.draw_low_income_tv500:
				//提交初审，需先保存申请
				if (materialsSaved) {
					submitMaterials();
				} else {
					Toast.makeText(this,"请先保存材料！",Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.draw_low_income_back_linear:

				onBackPressed();
				break;
		}
	}

	/**
	 * Sets the layout and registers the page with AppManager before any check. The detail request
	 * goes out only when both preference checks pass; otherwise the page backs out without
	 * loading. initData, initViews and requestApplyDetail must stay in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_income_single);
		AppManager.getInstance().addActivity(this);

		initHelpers();

		if (getAcctStatus().equals("9")) {

			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();

		} else if (!isLinked()) {

			Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();

			onBackPressed();

		} else {
			initData();
			initViews();
			requestApplyDetail();
		}

	}
}
