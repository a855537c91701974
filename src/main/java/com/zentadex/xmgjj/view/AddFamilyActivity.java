/*
 * Builds a list of an applicant's family members on an Android screen and hands it back to the
 * calling activity. The user picks a relation and types an ID card number. When the number is
 * valid, or equals the masked form of the logged-in user's own number, queryFamilyMember sends
 * transaction 7027 on a worker thread, and the handler fills the name, account, phone and company
 * fields from the reply into currentMember. onClick copies every input into instance fields before
 * validateInput checks them; "add" then completes currentMember and prepends it to familyMembers.
 * The inner adapter renders that same list, and onBackPressed returns it.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.entity.LowIncome;
import com.zentadex.xmgjj.entity.LowIncome.FamilyMemberBean;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.ribbon.TextIdCard;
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

public class AddFamilyActivity extends Activity implements View.OnClickListener {

	private Spinner relationSpinner;
	private TextView nameView;
	private TextView acctView;
	private TextIdCard idCardInput;
	private EditTextWithDel phoneEdit;
	private EditTextWithDel companyEdit;
	private EditTextWithDel housePhoneEdit;
	private EditTextWithDel incomeEdit;

	/**
	 * Shared by the adapter, validateInput and onBackPressed; initViews replaces it with the list
	 * from the "familyMember" extra, so edits go to the caller's list contents as received.
	 */
	private ArrayList<FamilyMemberBean> familyMembers = new ArrayList<FamilyMemberBean>();
	private FamilyMemberAdapter familyAdapter;
	/**
	 * Relation display names of type "RELATIVE" from SqlUtil, with the placeholder "请选择" inserted
	 * at index 0, which clearForm reselects.
	 */
	List<String> relations;
	private SqlUtil sqlUtil;
	private String relation;
	private NetworkClient serverApi = new NetworkClient();
	/**
	 * Built on the UI thread in queryFamilyMember and read by the worker thread that sends it.
	 */
	private String body;
	private String certNo; // 身份证号
	/**
	 * Any non-empty "isshow" extra hides the input area (rl) and every row's rowLayout, which
	 * holds the delete button.
	 */
	private String isShow;
	private String memberName; // 姓名
	private ProgressDialog progressDialog;
	private String acctNo; // 公积金账号
	private String phone; // 手机号
	private String housePhone; // 家庭电话
	private String company; // 单位
	private String income; // 收入
	private SharedPreferencesUtil prefs;
	/**
	 * Null until the first successful 7027 reply; "add" fills and inserts this same object rather
	 * than a copy.
	 */
	private FamilyMemberBean currentMember;

	/**
	 * Needs initServices to have run first, because it reads sqlUtil and prefs.
	 */
	private void initViews() {
		relations = sqlUtil.queryNamesByType("RELATIVE");
		relations.add(0,"请选择");
		isShow=getIntent().getStringExtra("isshow");
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.rl);
		// The extra is absent when the caller passes no list, so an empty list is created and
		// later returned.
		familyMembers = (ArrayList<FamilyMemberBean>) getIntent()
				.getSerializableExtra("familyMember");
		if (familyMembers == null) {
			familyMembers = new ArrayList<LowIncome.FamilyMemberBean>();
		}
		relationSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed);
		SpinnerTextAdapter relationAdapter = new SpinnerTextAdapter(this, relations);

		relationSpinner.setAdapter(relationAdapter);

		idCardInput = (TextIdCard) findViewById(R.id.draw_low_income_traninAcctid);
		nameView = (TextView) findViewById(R.id.draw_low_income_traninAcctName);
		acctView = (TextView) findViewById(R.id.draw_low_income_traninAcct);
		phoneEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_phone);
		housePhoneEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_phone_f);
		companyEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_add);
		incomeEdit = (EditTextWithDel) findViewById(R.id.draw_low_income);
		idCardInput.setValidateEnabled(false);
		idCardInput.setDigits("0123456789Xx");
		incomeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// setText below fires this watcher again; the comparison with
			// AmountInputHelper.rawAmount decides whether another rewrite happens.
			@Override
			public void afterTextChanged(Editable s) {
				// reformat the amount with separators when it changed
				if (AmountInputHelper.validateInput(incomeEdit)) {
					if (!AmountInputHelper.rawAmount.equals(incomeEdit
							.getText().toString().trim().replaceAll(",", ""))) {
						incomeEdit
								.setText(AmountInputHelper
										.formatAmount(incomeEdit.getText()
												.toString().trim()
												.replaceAll(",", ""),
												incomeEdit));
						// Puts the cursor at the end by formatting the now-formatted text again
						// with commas stripped and using that length.
						incomeEdit.setSelection(AmountInputHelper
								.formatAmount(
										incomeEdit.getText().toString().trim()
												.replaceAll(",", ""),
										incomeEdit).length());
					}
				}

			}
		});
		// Fires a query on every change that yields a valid number or the user's own masked
		// number, so each such edit triggers a network call.
		idCardInput.setTextListener(new TextIdCard.TextListener() {

			@Override
			public void onTextChanged2(CharSequence s, int start, int before,
					int count) {
				String  idCard=idCardInput.getTextStr();
				// The masked own number is not a valid ID, so it is let through by comparing with
				// maskIdCard of the stored certNo.
				if(idCardInput.isValid()||idCard.equals(AppUtils.maskIdCard(prefs.getString("certNo")))){
					// the user's own id card selects the "自己" relation
					if (idCard
							.equals(prefs.getString("certNo")) || idCard.equals(AppUtils.maskIdCard(prefs.getString("certNo")))) {
							// Only changes the selection when "自己" is not already selected,
							// avoiding a redundant onItemSelected call.
							if(!"自己".equals(relationSpinner.getSelectedItem())){
							for (int i = 0; i < relations.size(); i++) {
								if ("自己".equals(relations.get(i))) {
									relationSpinner.setSelection(i);
									break;
								}
							}}
					}
					queryFamilyMember();
				}

			}

			@Override
			public void beforeTextChanged2(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged2(Editable s) {
				
			}
		});
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.add).setOnClickListener(this);
		Mylistview lv = (Mylistview) findViewById(R.id.list);
		familyAdapter = new FamilyMemberAdapter(this);
		lv.setAdapter(familyAdapter);
		if(!TextUtils.isEmpty(isShow)){
            rl.setVisibility(View.GONE);
		}else{
			rl.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.draw_pay_house_money_back_linear).setOnClickListener(
				this);
		// Choosing "自己" fills in the masked own number and locks the field; any other relation
		// clears a value containing '*', so the user's masked number never stays under another
		// relation.
		relationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						String relation = (String) relationSpinner
								.getSelectedItem();
						String idCard =idCardInput.getTextStr();
						if ("自己".equals(relation)) {
							idCardInput.setText(AppUtils.maskIdCard(prefs.getString("certNo")));
							idCardInput.setFocus(false);
						} else {
							if(!TextUtils.isEmpty(idCard)){
								if(idCard.contains("*")){
									idCardInput.setText(null);
								}
							}
							idCardInput.setFocus(true);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Read from preferences; onCreate treats "9" as a closed account.
	 */
	private String getAcctStatus() {
		return prefs.getString("acctStatus");

	}

	private void initServices() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family);
		AppManager.getInstance().addActivity(this);
		initServices();
		// For a closed account the form is never initialised; going back returns the empty list
		// from the field initializer as "data".
		if (getAcctStatus().equals("9")) {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			this.onBackPressed();
		} else {
			initViews();
		}

	}

	/**
	 * Clears every input and returns the spinner to the placeholder at index 0; the familyMembers
	 * list is not touched.
	 */
	private void clearForm() {

		idCardInput.setText(null);
		nameView.setText(null);
		acctView.setText(null);
		phoneEdit.setText(null);
		housePhoneEdit.setText(null);
		companyEdit.setText(null);
		incomeEdit.setText(null);
		relationSpinner.setSelection(0);

	}

	/**
	 * Checks the values captured by onClick in a fixed order; the first failure shows its toast
	 * and returns false. On success, a masked own number is swapped for the real one, and a number
	 * already in familyMembers is rejected. Example: if the list holds a member with that number,
	 * the toast reads "已存在" plus that member's name plus "的信息".
	 */
	private boolean validateInput() {
		boolean valid = false;
		if (TextUtils.isEmpty(relation)) {
			Toast.makeText(this, "请选择与申请人关系！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(certNo)) {
			Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!AppUtils.isValidIdCard(certNo)&&!certNo.equals(AppUtils.maskIdCard(prefs.getString("certNo")))) {
			Toast.makeText(this, "身份证号格式错误！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(memberName)) {
			Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(acctNo)) {
			Toast.makeText(this, "公积金账号不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
		} 
         else if (TextUtils.isEmpty(housePhone)) {
			Toast.makeText(this, "家庭电话不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(company)) {
			Toast.makeText(this, "工作单位不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(income)) {
			Toast.makeText(this, "家庭成员年收入不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!AppUtils.isValidPhoneNumber(phone)) {
			Toast.makeText(this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
		} else {
			// Unmasking before the duplicate loop makes it compare real numbers, which is what
			// stored members hold.
			if (certNo.equals(AppUtils.maskIdCard(prefs.getString("certNo")))) {
				certNo = prefs.getString("certNo");
			}
			if (familyMembers.size() > 0) {
				for (int i = 0; i < familyMembers.size(); ++i) {
					if (certNo.equals(familyMembers.get(i).getMemberIdNo())) {
						Toast.makeText(
								this,
								"已存在" + familyMembers.get(i).getMemberName()
										+ "的信息", Toast.LENGTH_SHORT).show();
						return valid;
					}
				}
			}

			valid = true;
		}
		return valid;
	}

	/**
	 * Shows the progress dialog, then sends transaction 7027 with memberIdNo set to the typed
	 * number, or the stored real number when the field holds the masked own number. The worker
	 * thread posts the raw reply to handler with what = 336.
	 */
	private void queryFamilyMember() {
		progressDialog.show();
		HashMap<String, String> reqHead = new HashMap<String, String>();
		reqHead.putAll(ApiParams.buildHeader());
		reqHead.put("TrsCode", "7027");
		reqHead.put("TrsChildCode", "");

		HashMap<String, String> reqParms = new HashMap<String, String>();
		if(idCardInput.getTextStr().equals(AppUtils.maskIdCard(prefs.getString("certNo")))){
			reqParms.put("memberIdNo", prefs.getString("certNo"));
		}else{
			reqParms.put("memberIdNo", idCardInput.getTextStr());
		}

		body = JsonUtil.buildRequest(reqHead, reqParms);
		new Thread(new Runnable() {
			public void run() {
				String serverRes = serverApi.send(body, "7027");
				Message msg = new Message();
				msg.obj = serverRes;
				msg.what = 336;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread. It dismisses the dialog, then handles failures in order: a head
	 * that fails to parse gives "网络故障!", and an empty reply or empty ResMsg gives "服务器连接失败!".
	 * ResCode "014" sends the user to LoginActivity and finishes. For reply 336, "000" fills the
	 * form and any other code clears it and shows ResMsg.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String res = msg.obj.toString();

			String head = JsonUtil.extractHead(res);
			JSONObject resObj;

			try {
				resObj = new JSONObject(head);
			} catch (JSONException e) {
				Toast.makeText(AddFamilyActivity.this, "网络故障!", Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (TextUtils.isEmpty(res)
					|| TextUtils.isEmpty(JsonParser.getResMsg(res))) {
				Toast.makeText(AddFamilyActivity.this, "服务器连接失败!",
						Toast.LENGTH_LONG).show();
			} else {
				String resCode = resObj.optString("ResCode");

				if ("014".equals(resCode)) {
					Toast.makeText(AddFamilyActivity.this, "操作超时,请重新登录!",
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(AddFamilyActivity.this,
							LoginActivity.class));
					AddFamilyActivity.this.finish();
				} else {
					String resData = null;
					switch (msg.what) {

					case 336:
						switch (resCode) {
						case "000":
							resData = JsonUtil.extractBody(res);
							// Replaces currentMember with a fresh object parsed from the reply
							// body, discarding any unsaved edits to the previous one.
							currentMember = JSONArray.parseObject(resData,
									FamilyMemberBean.class);
							// The user's own name is shown masked when the relation is "自己".
							if("自己".equals(relationSpinner.getSelectedItem())){
								nameView.setText(AppUtils.maskName(currentMember
										.getMemberName()));
									}else{
							nameView.setText(currentMember
									.getMemberName());}
							acctView.setText(currentMember.getCustAcct());
							phoneEdit.setText(currentMember.getTelphone());
							housePhoneEdit
									.setText(currentMember.getHousePhone());
							companyEdit.setText(currentMember.getCompName());
							break;

						default:
							// Also clears the ID field, so a number the server rejects does not
							// stay on screen.
							clearForm();
							String resMsg = resObj.optString("ResMsg");
							Toast.makeText(AddFamilyActivity.this, resMsg,
									Toast.LENGTH_LONG).show();
							break;
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Returns the current list under "data" with result code 2 on every exit path, including the
	 * back button, the back row and the closed-account case.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("data", familyMembers);
		setResult(2, intent);

		super.onBackPressed();
	}

	/**
	 * Every click, including back and reset, first snapshots all inputs into fields. It maps the
	 * relation name to its code through the "RELATIVE" table and hides the soft keyboard before
	 * acting.
	 */
	@Override
	public void onClick(View v) {
		certNo = idCardInput.getTextStr();
		memberName = nameView.getText().toString().trim();
		acctNo = acctView.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		housePhone = housePhoneEdit.getText().toString().trim();
		company = companyEdit.getText().toString().trim();
		income = incomeEdit.getText().toString().trim();
		relation = sqlUtil.queryCodeByName((String) relationSpinner
				.getSelectedItem(), "RELATIVE");
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
		switch (v.getId()) {
		case R.id.draw_pay_house_money_back_linear:
			this.onBackPressed();
			break;
		case R.id.back:
			this.onBackPressed();
			break;
		case R.id.reset:
			clearForm();
			break;
		case R.id.add:
			if (validateInput()) {
				// Stores the real ID number, not the masked one, so list rows and duplicate checks
				// see the unmasked value.
				if (idCardInput.getTextStr().equals(AppUtils.maskIdCard(prefs.getString("certNo")))) {
					currentMember.setMemberIdNo(prefs.getString("certNo"));
				}else {
					currentMember.setMemberIdNo(idCardInput.getTextStr());
				}
				currentMember.setTelphone(phone);
				currentMember.setPersonRelation(relation);
				currentMember.setHousePhone(housePhone);
				currentMember.setCompName(company);
				currentMember.setMemberIncome(income);
				// Inserts at index 0, so the newest member appears at the top of the list.
				familyMembers.add(0, currentMember);

				familyAdapter.notifyDataSetChanged();
				clearForm();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads familyMembers directly, so each change to the list must be followed by
	 * notifyDataSetChanged, as "add" and delete do.
	 */
	class FamilyMemberAdapter extends BaseAdapter {
		private Context context;

		FamilyMemberAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return familyMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return familyMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses inflated rows through ViewHolder tags. It maps the stored relation code back to
		 * its display name, and for "自己" shows the ID number and name masked.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_add_family, null);
				holder.relationView = (TextView) convertView
						.findViewById(R.id.tv_relation);
				holder.idNoView = (TextView) convertView
						.findViewById(R.id.left_traninAcctid);
				holder.memberNameView = (TextView) convertView
						.findViewById(R.id.left_traninAcctName);
				holder.acctView = (TextView) convertView
						.findViewById(R.id.left_traninAcct);
				
				holder.phoneView = (TextView) convertView
						.findViewById(R.id.left_phone);
				holder.housePhoneView = (TextView) convertView
						.findViewById(R.id.left_phone_f);
				holder.companyView = (TextView) convertView
						.findViewById(R.id.left_add);
				holder.incomeView = (TextView) convertView
						.findViewById(R.id.tv_text_left);
				holder.deleteButton = (Button) convertView
						.findViewById(R.id.delete);
				holder.rowLayout=(LinearLayout) convertView.findViewById(R.id.draw_pay_house_money_ll49);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FamilyMemberBean member = familyMembers.get(position);
			holder.relationView.setText(sqlUtil.queryNameByCode(
					member.getPersonRelation(), "RELATIVE"));
            if("自己".equals(holder.relationView.getText().toString().trim())){
            	holder.idNoView.setText(AppUtils.maskIdCard(member.getMemberIdNo()));
    			holder.memberNameView.setText(AppUtils.maskName(member.getMemberName()));
            }else{
            	holder.idNoView.setText(member.getMemberIdNo());
    			holder.memberNameView.setText(member.getMemberName());
            }
			
			holder.acctView.setText((member.getCustAcct()));
			holder.phoneView.setText((member.getTelphone()));
			holder.housePhoneView.setText((member.getHousePhone()));
			holder.companyView.setText((member.getCompName()));
			holder.incomeView.setText(member.getMemberIncome());
		if(!TextUtils.isEmpty(isShow)){
				
				holder.rowLayout.setVisibility(View.GONE);
			}else{
				
				holder.rowLayout.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind, so a recycled row removes the position it
			// currently shows.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					familyMembers.remove(position);
					familyAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			TextView relationView;
			TextView idNoView;
			TextView memberNameView;
			TextView acctView;
			TextView phoneView;
			TextView housePhoneView;
			TextView companyView;
			TextView incomeView;
			Button deleteButton;
			LinearLayout rowLayout;
		}
	}
}
