/*
 * Collects the family members of a loan applicant and returns them as a list to the screen that
 * opened it. onCreate checks two stored preference flags and builds the form only when the account
 * is open and linked. Entering an ID number that passes the input's own check sends request 1061
 * on a worker thread. The handler then fills the name, account, phones and company from the reply
 * into the form and keeps the parsed member in currentMember. The add button validates a snapshot
 * of the form, appends that member to familyMembers and refreshes FamilyAdapter. Back returns the
 * list with result code 2.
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
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.ribbon.TextIdCard;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.view.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanIncomeFamily extends Activity implements View.OnClickListener {

	/**
	 * Relative names read from the local "RELATIVE" table, with a placeholder prepended at index
	 * 0.
	 */
	List<String> relationList;
	private Spinner relationSpinner;		//与申请人的关系
	private TextIdCard idCardInput;			//身份证号
	private TextView nameView;				//姓名
	private TextView accountView;			//公积金账号
	private EditTextWithDel phoneInput;		//手机号
	private EditTextWithDel housePhoneInput;//家庭电话
	private EditTextWithDel addressInput;	//工作单位
	private EditTextWithDel incomeInput;	//年收入
	/**
	 * Shared by the adapter, validateForm and onBackPressed. initViews replaces it with the list
	 * passed in the intent, so members added earlier survive a round trip.
	 */
	private ArrayList<FamilyMember> familyMembers=new ArrayList<FamilyMember>();
	/**
	 * Set only by a successful 1061 reply. The add step edits this same object and stores it in
	 * the list.
	 */
	private FamilyMember currentMember;
	private FamilyAdapter familyAdapter;
	/**
	 * These fields are a snapshot of the form, copied at the start of each onClick, before
	 * validateForm reads them.
	 */
	private String relation;
	private String memberIdNo;
	private String memberName;
	private String custAcct;
	private String telphone;
	private String housePhone;
	private String compName;
	private String memberIncome;
	private SharedPreferencesUtil prefs;
	private ProgressDialog progressDialog;
	private NetworkClient connector=new NetworkClient();
	private SqlUtil sqlUtil;
	
	
	private void initViews(){
		/*与申请人的关系*/
		relationList=sqlUtil.queryNamesByType("RELATIVE");
		// The placeholder sits at position 0 so that clearForm's setSelection(0) brings the
		// spinner back to "not chosen".
		relationList.add(0, "请选择");
		relationSpinner=(Spinner) findViewById(R.id.draw_big_repair_loan_ed);
		SpinnerTextAdapter spinnerAdapter=new SpinnerTextAdapter(this,relationList);
		relationSpinner.setAdapter(spinnerAdapter);
		
		idCardInput=(TextIdCard) findViewById(R.id.draw_low_income_traninAcctid);
		nameView=(TextView) findViewById(R.id.draw_low_income_traninAcctName);
		accountView=(TextView) findViewById(R.id.draw_low_income_traninAcct);
		phoneInput=(EditTextWithDel) findViewById(R.id.draw_low_income_phone);
		housePhoneInput=(EditTextWithDel) findViewById(R.id.draw_low_income_phone_f);
		addressInput=(EditTextWithDel) findViewById(R.id.draw_low_income_add);
		incomeInput=(EditTextWithDel) findViewById(R.id.draw_low_income);
		
		idCardInput.setValidateEnabled(false);
		idCardInput.setTextListener(new TextIdCard.TextListener() {
			
			@Override
			public void onTextChanged2(CharSequence s, int start, int before,
					int count) {
				// Runs on every text change, so a lookup is sent each time the ID input reports
				// itself valid.
				if(idCardInput.isValid()){
					queryFamilyMember();
				}
			}
			@Override
			public void beforeTextChanged2(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged2(Editable s) {}
		});
		
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		((Button) findViewById(R.id.reset)).setOnClickListener(this);
		((Button) findViewById(R.id.add)).setOnClickListener(this);
		/*已添加的家庭成员*/
		familyMembers=(ArrayList<FamilyMember>) getIntent().getSerializableExtra("data");
		if(familyMembers==null){
			familyMembers=new ArrayList<FamilyMember>();
		}
		Mylistview listView=(Mylistview) findViewById(R.id.list);
		familyAdapter=new FamilyAdapter(this);
		listView.setAdapter(familyAdapter);
		
		findViewById(R.id.draw_pay_house_money_back_linear).setOnClickListener(this);
	}
	
	private String getAcctStatus() {
		return prefs.getValue("acctStatus");
	}
	private boolean isLinked(){
		// Only the stored value "1" counts as linked.
		return prefs.getValue("is_link").equals("1");
	}
	
	private void initServices(){
		progressDialog=new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefs=new SharedPreferencesUtil(this);
		sqlUtil=new SqlUtil(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_family);
		AppManager.getInstance().addActivity(this);
		initServices();
		// Status "9" closes the screen before initViews runs. onBackPressed then returns the
		// initial empty list.
		if(getAcctStatus().equals("9")){
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}else if(!isLinked()){
			Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}else{
			initViews();
		}
	}
	private void clearForm(){
		// Resets every input. The member list and currentMember are left untouched.
		relationSpinner.setSelection(0);
		idCardInput.setText(null);
		nameView.setText(null);
		accountView.setText(null);
		phoneInput.setText(null);
		housePhoneInput.setText(null);
		addressInput.setText(null);
		incomeInput.setText(null);
	}
	/**
	 * Checks run in a fixed order and only the first failure shows a toast. For example, with both
	 * relation and ID empty, only the relation message appears. The last check rejects an ID
	 * number that is already in familyMembers, so the same person cannot be added twice.
	 */
	private boolean validateForm() {
		if(TextUtils.isEmpty(relation)){
			Toast.makeText(this, "请选择与申请人关系！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(memberIdNo)){
			Toast.makeText(this, "身份证号不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(memberName)){
			Toast.makeText(this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(custAcct)){
			Toast.makeText(this, "公积金账号不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(telphone)){
			Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(housePhone)){
			Toast.makeText(this, "家庭电话不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(compName)){
			Toast.makeText(this, "工作单位不能为空！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(memberIncome)){
			Toast.makeText(this, "家庭成员年收入不能为空！", Toast.LENGTH_SHORT).show();
		}else if(!AppUtils.isValidPhoneNumber(telphone)){
			Toast.makeText(this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
		}else{
			if(familyMembers.size()>0){
				for(int i=0;i<familyMembers.size();i++){
					if(memberIdNo.equals(familyMembers.get(i).getMemberIdNo())){
						Toast.makeText(this, "已存在"+familyMembers.get(i).getMemberName()+"的信息", Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * 查询家庭成员
	 */
	private void queryFamilyMember() {
		// Stays visible until the handler receives the reply.
		progressDialog.show();
		HashMap<String, String> headMap=new HashMap<String, String>();
		headMap.putAll(ApiParams.buildHeader());
		// The same trade code is also passed to connector.send below.
		headMap.put("TrsCode", "1061");						//交易代码
		headMap.put("TrsChildCode", "");					//子交易代码
		HashMap<String, String> bodyMap=new HashMap<String, String>();
		bodyMap.put("memberIdNo", idCardInput.getTextStr());
		final String requestBody=JsonUtil.buildRequest(headMap, bodyMap);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the main thread. The reply goes back to the main
				// thread through messageHandler, tagged with what = 336.
				String message=connector.send(requestBody,"1061");
				Message msg=new Message();
				msg.what=336;
				msg.obj=message;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra("data", familyMembers);
		// Result code 2 carries the current list back to the caller, including from the early
		// exits in onCreate.
		setResult(2, intent);
		super.onBackPressed();
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the spinner disappears on every return path below.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			String response = msg.obj.toString();
			JSONObject header=null;
			try {
				// The header is parsed before the emptiness check. A response whose head is not
				// valid JSON is reported as a network fault.
				header=new JSONObject(JsonUtil.extractHead(response));
			} catch (JSONException e) {
				Toast.makeText(LoanIncomeFamily.this, "网络故障!", Toast.LENGTH_LONG).show();
				return;
			}
			// An empty response, or one without a result message, is treated as a failed
			// connection.
			if (TextUtils.isEmpty(response) || TextUtils.isEmpty(JsonParser.getResMsg(response))) {
				Toast.makeText(LoanIncomeFamily.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
				return;
			}
			String resCode=header.optString("ResCode");
			// Code "014" means the session timed out. The user is sent to LoginActivity and this
			// screen is closed.
			if("014".equals(resCode)){		//操作超时		
				Toast.makeText(LoanIncomeFamily.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
				startActivity(new Intent(LoanIncomeFamily.this,LoginActivity.class));
				LoanIncomeFamily.this.finish();
				return;
			}
			AlertDialog.Builder builder=new AlertDialog.Builder(LoanIncomeFamily.this);
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					dialog.dismiss();
				}
			});
			// Only replies from queryFamilyMember (what 336) are handled; any other message is
			// ignored.
			switch (msg.what) {
			case 336:
				switch (resCode) {
				// On success the body is parsed with fastjson into a FamilyMember. The income
				// field is not filled here and is left for the user to enter.
				case "000":
					final String responseMsg=JsonUtil.extractBody(response);
					currentMember=JSONArray.parseObject(responseMsg, FamilyMember.class);
					nameView.setText(currentMember.getMemberName());
					accountView.setText(currentMember.getCustAcct());
					phoneInput.setText(currentMember.getTelphone());
					housePhoneInput.setText(currentMember.getHousePhone());
					addressInput.setText(currentMember.getCompName());
					break;
				default:
					// On any other code the whole form, including the ID just typed, is cleared
					// and the server's ResMsg is shown.
					clearForm();
					builder.setTitle("提交失败");
					builder.setMessage("原因:"+header.optString("ResMsg"));
					builder.show();
					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(v.getApplicationWindowToken(), 2); 
		memberIdNo=idCardInput.getTextStr();
		memberName=nameView.getText().toString().trim();
		custAcct=accountView.getText().toString().trim();
		telphone=phoneInput.getText().toString().trim();
		housePhone=housePhoneInput.getText().toString().trim();
		compName=addressInput.getText().toString().trim();
		memberIncome=incomeInput.getText().toString().trim();
		// The spinner shows names, but the member stores the matching "RELATIVE" code. The adapter
		// converts it back to a name for display.
		relation=sqlUtil.queryCodeByName((String)relationSpinner.getSelectedItem(), "RELATIVE");
		switch (v.getId()) {
		case R.id.add:
			if(validateForm()){
				// Phones, income, ID and relation are overwritten with the form values. Name,
				// account and company keep the values returned by the lookup.
				currentMember.setHousePhone(housePhone);
				currentMember.setTelphone(telphone);
				currentMember.setMemberIncome(memberIncome);
				currentMember.setMemberIdNo(memberIdNo);
				currentMember.setPersonRelation(relation);
				familyMembers.add(currentMember);
				familyAdapter.notifyDataSetChanged();
				clearForm();
			}
			break;
		// The title-bar area and the back button both end the screen through onBackPressed, so the
		// list is returned either way.
		case R.id.draw_pay_house_money_back_linear:
		case R.id.back:
			onBackPressed();
			break;
		case R.id.reset:
			clearForm();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the outer familyMembers directly, so notifyDataSetChanged after any change to that
	 * list is enough to redraw the rows.
	 */
	class FamilyAdapter extends BaseAdapter{
		private Context context;
		
		FamilyAdapter(Context context){
			this.context=context;		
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
			// Rows have no stable key, so the position serves as the id.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			// A recycled row reuses the view lookups cached in its ViewHolder tag; only new rows
			// inflate the layout.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.adapter_add_family, null);
				viewHolder.relationView=(TextView) convertView.findViewById(R.id.tv_relation);			//与申请人关系
				viewHolder.idCardView=(TextView) convertView.findViewById(R.id.left_traninAcctid);		//身份证号
				viewHolder.nameView=(TextView) convertView.findViewById(R.id.left_traninAcctName);		//姓名
				viewHolder.accountView=(TextView) convertView.findViewById(R.id.left_traninAcct);		//公积金账号
				viewHolder.phoneView=(TextView) convertView.findViewById(R.id.left_phone);				//手机
				viewHolder.housePhoneView=(TextView) convertView.findViewById(R.id.left_phone_f);		//家庭电话
				viewHolder.companyView=(TextView) convertView.findViewById(R.id.left_add);				//工作单位
				viewHolder.incomeView=(TextView) convertView.findViewById(R.id.tv_text_left);			//年收入
				viewHolder.deleteButton=(Button) convertView.findViewById(R.id.delete);
				viewHolder.container=(LinearLayout) convertView.findViewById(R.id.draw_pay_house_money_ll49);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder) convertView.getTag();
			}
			FamilyMember member=familyMembers.get(position);
			// Turns the stored relation code back into its display name.
			viewHolder.relationView.setText(sqlUtil.queryNameByCode(member.getPersonRelation(), "RELATIVE"));
			viewHolder.idCardView.setText(member.getMemberIdNo());
			viewHolder.nameView.setText(member.getMemberName());
			viewHolder.accountView.setText(member.getCustAcct());
			viewHolder.phoneView.setText(member.getTelphone());
			viewHolder.housePhoneView.setText(member.getHousePhone());
			viewHolder.companyView.setText(member.getCompName());
			viewHolder.incomeView.setText(member.getMemberIncome());
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was bound. The refresh that
					// follows rebinds every row, so each listener gets the new positions.
					familyMembers.remove(position);
					familyAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			/**
			 * Caches the row's child views so that getView does not search for them again on
			 * reuse.
			 */
			TextView relationView,idCardView,nameView,accountView,phoneView,housePhoneView,companyView,incomeView;
			Button deleteButton;
			LinearLayout container;
		}
	}
}
