/*
 * Runs the old-elevator-renovation withdrawal screen, from the checks on entry through the filing
 * lookup and the commitment dialog to the final submission. onCreate loads helpers and code names,
 * then builds the views only if the account is not closed and is linked. The button runs
 * validateInput and then queryElevatorRecord, whose reply opens the commitment dialog; accepting
 * it calls submitWithdraw. Each request runs on its own thread with the shared networkClient and
 * posts its raw reply to responseHandler, tagged with a code in msg.what. progressDialog is shown
 * before a request and dismissed when its reply arrives. The spouse and child checks are sent from
 * field listeners and use the same handler.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老电梯更新改造提取 业务
 */
public class ReformElevatorActivity extends Activity implements View.OnClickListener{

	/**
	 * Looked up in initData from the local code table and only displayed by initViews.
	 */
	private String												   drawReasonText, acctStatusText;

	private TextIdCard                                             propertyIdCardView;
	private TextErrorTip                                           propertyNameView, propertyCertView;

	private Spinner                                                relationSpinner;

	/**
	 * Filled by initData. Its order is what getRelationCode turns into the relation code sent to
	 * the server, and the spinner shows the items in this order.
	 */
	private ArrayList<String>										relationList = new ArrayList<String>();

	/**
	 * Shared by every request: shown just before a request is started and dismissed at the top of
	 * handleMessage when its reply arrives.
	 */
	private ProgressDialog 										    progressDialog;
	private CommitmentDialog                                        commitmentDialog;                // 声明弹出框

	private SharedPreferencesUtil	prefs = null;						// 轻量级持久机制
	private SqlUtil					dbHelper;							// 数据库操作类
	/**
	 * One client is used by all of the background request threads.
	 */
	private NetworkClient networkClient = new NetworkClient();


	/**
	 * Built with the no-argument Handler constructor while the activity is created on the main
	 * thread, so handleMessage runs on the UI thread and may touch views and dialogs.
	 */
	private Handler					responseHandler 	= new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			// msg.obj is the raw string that a request thread got back from networkClient.send.
			String result = msg.obj.toString();
			String real = JsonUtil.extractHead(result);
			JSONObject object = null;
			try
			{
				// The part returned by extractHead must parse as JSON. If it does not, a "network
				// fault" toast is shown and the rest of the handler is skipped.
				object = new JSONObject(real);
			}
			catch (JSONException e)
			{
				Toast.makeText(ReformElevatorActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
				return;
			}

			// The full reply must also carry a non-empty result message, or a "server connection
			// failed" toast is shown.
			if (TextUtils.isEmpty(result) || TextUtils.isEmpty(JsonParser.getResMsg(result)))
			{
				Toast.makeText(ReformElevatorActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
				return;
			}

			String resCode = object.optString("ResCode");
			// Code "014" applies to every request type. It shows a timeout toast, opens
			// LoginActivity and finishes this screen before any per-request branch runs.
			if ("014".equals(resCode))
			{
				Toast.makeText(ReformElevatorActivity.this, "操作超时,请重新登录!",
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(ReformElevatorActivity.this, LoginActivity.class));
				finish();
				return;
			}
			// Each what value is set by the thread that sent the request: 136 for submit (6003),
			// 243 for spouse (5006), 2432 for child (5007) and 2433 for the filing query (5009).
			switch (msg.what)
			{
			case 136: // 提交申请的
				AlertDialog.Builder builder =  new AlertDialog.Builder(ReformElevatorActivity.this);

				builder.setPositiveButton("确认",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming the dialog leaves the screen on success and on failure alike.
						ReformElevatorActivity.this.onBackPressed();
					}

				});
				// Only "000" counts as success. Any other code shows the server's ResMsg after a
				// failure prefix.
				if (resCode.equals("000"))
				{
					builder.setTitle("提交成功");
					builder.setMessage(object.optString("ResMsg"));
				}
				else
				{
					builder.setTitle("提交失败");
					builder.setMessage("交易失败,原因:" + object.optString("ResMsg"));
				}
				builder.show();
				break;
			case 243: // 配偶关系校验返回的数据

				// checkResult "1" means the relation is confirmed. "0" and any other value both
				// clear the ID and name fields, so the user has to enter them again; only the
				// toast differs.
				if(JsonUtil.checkResult(result).equals("1")){
					Toast.makeText(ReformElevatorActivity.this, "配偶关系校验正确！", Toast.LENGTH_SHORT).show();
				}
				else if(JsonUtil.checkResult(result).equals("0")){
					propertyIdCardView.setText(null);
					propertyNameView.setText(null);
					Toast.makeText(ReformElevatorActivity.this, "提取人与产权人非配偶关系！", Toast.LENGTH_SHORT).show();

				}
				else{
					propertyIdCardView.setText(null);
					propertyNameView.setText(null);
					Toast.makeText(ReformElevatorActivity.this, "配偶关系校验失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2432: // 子女关系校验返回的数据

				// Same three-way handling as the spouse check, but for the child relation.
				if(JsonUtil.checkResult(result).equals("1")){
					Toast.makeText(ReformElevatorActivity.this, "子女关系校验正确！", Toast.LENGTH_SHORT).show();
				}
				else if(JsonUtil.checkResult(result).equals("0")){
					propertyIdCardView.setText(null);
					propertyNameView.setText(null);
					Toast.makeText(ReformElevatorActivity.this, "提取人与产权人非子女关系！", Toast.LENGTH_SHORT).show();

				}
				else{
					propertyIdCardView.setText(null);
					propertyNameView.setText(null);
					Toast.makeText(ReformElevatorActivity.this, "子女关系校验失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2433: // 备案查询返回的数据
				// "000" means a filing record was found, which opens the commitment dialog. "024"
				// gets a specific "no filing record" toast, and any other code gets a generic
				// failure toast.
				if ("000".equals(resCode))
				{
					showCommitmentDialog();
				}
				else if ("024".equals(resCode))
				{
					Toast.makeText(ReformElevatorActivity.this, "没有找到您对应的老旧电梯更新改造备案信息!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(ReformElevatorActivity.this, "查询失败！", Toast.LENGTH_SHORT).show();
				}

				break;

			}
		}

	};


	/**
	 * 是否配偶,子女
	 * @param name
	 * @return code
	 */
	private String getRelationCode(String name)
	{
		// The code is the item's index in relationList as a string. For example "配偶" sits at index
		// 1 and gives "1". A name that is not in the list gives null. initData must have run
		// first, or get(0) throws.
		String code = null;
		if (relationList.get(0).equals(name))
			code = "0";
		else if (relationList.get(1).equals(name))
			code = "1";
		else if (relationList.get(2).equals(name))
			code = "2";
		else if (relationList.get(3).equals(name))
			code = "3";
		return code;
	}

	/**
	 * 判断是否关联银行卡
	 */
	private boolean isLinked()
	{
		// is_link is the stored flag that onCreate uses to decide whether the form can be shown.
		return prefs.getString("is_link").equals("1");
	}

	/**
	 * 初始对象
	 */
	private void initHelpers()
	{
		// Must run before initData, because initData reads from prefs and dbHelper.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");

		commitmentDialog = new CommitmentDialog(this);

		prefs = new SharedPreferencesUtil(this);
		dbHelper = new SqlUtil(this);
	}

	/**
	 * 初始数据
	 */
	private void initData()
	{
		// Explicit indexes keep the order that getRelationCode relies on.
		relationList.add(0, "自己");
		relationList.add(1, "配偶");
		relationList.add(2, "产权人子女");
		relationList.add(3, "产权人父母");

		//提取原因
		drawReasonText = dbHelper.getCodeName("37", "ZQYY");
		//获取账户状态
		acctStatusText = dbHelper.getCodeName(prefs.getString("acctStatus"),"ACCTSTATUS");
	}

	private String getAcctStatus(){
		return  prefs.getString("acctStatus");
	}

	/**
	 * 初始化界面
	 */
	private void initViews()
	{
		((TextView) findViewById(R.id.draw_add_elevator_ed1)).setText(prefs.getString("custAcct"));
		((TextView) findViewById(R.id.draw_add_elevator_ed2)).setText(AppUtils.formatName(prefs.getString("custName")));
		((TextView) findViewById(R.id.draw_add_elevator_ed3)).setText(AppUtils.formatDate(prefs.getString("acctDate")));
		((TextView) findViewById(R.id.draw_add_elevator_ed4)).setText(acctStatusText);
		((TextView) findViewById(R.id.draw_add_elevator_ed5)).setText(AppUtils.formatAmount(prefs.getString("bal")));
		((TextView) findViewById(R.id.draw_add_elevator_ed6)).setText(drawReasonText);

		// The property-owner ID, name and certificate fields are read by validation and by all
		// four requests.
		propertyIdCardView = (TextIdCard) findViewById(R.id.draw_add_elevator_loan_ed2);
		propertyNameView = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed3);
		propertyCertView = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed4);

		// Validation starts off because the spinner's first item is "自己", and for that choice the
		// fields are filled from stored data.
		propertyIdCardView.setValidateEnabled(false);
		propertyNameView.setErrorVisible(false);
		LinearLayout draw_add_back_linear = (LinearLayout) findViewById(R.id.draw_add_back_linear);//返回键
		RelativeLayout rl400 = (RelativeLayout) findViewById(R.id.draw_add_elevator_rl400);

		draw_add_back_linear.setOnClickListener(this);
		rl400.setOnClickListener(this);

		relationSpinner = (Spinner) findViewById(R.id.draw_add_elevator_loan_ed1);
		//绑定适配器和值
		SpinnerTextAdapter spinnerAdapter = new SpinnerTextAdapter(this, relationList);
		relationSpinner.setAdapter(spinnerAdapter);
		/*
		 * 设置Spiner的选择事件
		 */
		relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

				// "自己" locks both fields and fills them with the user's own formatted ID and name.
				// Any other choice clears the ID, name and certificate fields, makes them editable
				// and turns validation back on.
				if((relationSpinner.getSelectedItem()).equals("自己")){


					propertyIdCardView.setFocus(false);
					propertyNameView.setFocus(false);
					propertyIdCardView.setValidateEnabled(false);
					propertyNameView.setErrorVisible(false);
					propertyIdCardView.setText(AppUtils.formatIdNo(prefs.getString("certNo")));
					propertyNameView.setText(AppUtils.formatName(prefs.getString("custName")));

				}else {

					propertyIdCardView.setFocus(true);
					propertyNameView.setFocus(true);
					propertyIdCardView.setText("");
					propertyNameView.setText("");
					propertyCertView.setText("");
					propertyIdCardView.setValidateEnabled(true);
					propertyNameView.setErrorVisible(true);
				}

				// Only logged. The code sent to the server is worked out again at submit time from
				// the selected item.
				String finalRelationName = relationList.get(position);
				Log.e("finalRelationName", finalRelationName);

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		TextView linkCard = (TextView) findViewById(R.id.draw_add_elevator_loan_ed31);
		TextView linkCardName = (TextView) findViewById(R.id.draw_add_elevator_loan_ed32);
		TextView bankName = (TextView) findViewById(R.id.draw_add_elevator_loan_ed33);

		linkCard.setText(AppUtils.formatCardNo(prefs.getString("linkCard")));
		linkCardName.setText(AppUtils.formatName(prefs.getString("linkCardName")));
		bankName.setText(prefs.getString("bankName"));

		//检验身份证号输入
		propertyIdCardView.setTextListener(new TextIdCard.TextListener() {

			@Override
			public void onTextChanged2(CharSequence s, int start, int before, int count) {

				// While "产权人子女" is selected, every text change that leaves a valid ID sends a new
				// child-relation check, with the typed ID as parent and the user's stored certNo
				// as child.
				if((relationSpinner.getSelectedItem()).equals("产权人子女")){

					if(propertyIdCardView.isValid()){

						verifyChildRelation();//验证子女关系

					}
				}
			}

			@Override
			public void beforeTextChanged2(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged2(Editable s) {
			}

		});

		propertyNameView.setOnFocusListener(new TextErrorTip.OnFocusListener() {

			@Override
			public void onFocusChanged(boolean isFocus) {
				// Only for "配偶". Focusing the name while the ID is empty sends focus back to the
				// ID field. Leaving the name while the ID is valid starts the spouse check.
				if( (relationSpinner.getSelectedItem()).equals("配偶")){

					if(TextUtils.isEmpty(propertyIdCardView.getTextStr())&&(isFocus==true)){

						Toast.makeText(ReformElevatorActivity.this, "请输入配偶身份证！", Toast.LENGTH_SHORT).show();
						propertyIdCardView.requestFocus();
						propertyNameView.clearFocus();
					}
					else{
						if(propertyIdCardView.isValid()&&(isFocus==false)){

							verifySpouse();
						}
					}
				}
			}
		});
	}


	/**
	 *查询老旧电梯更新改造备案
	 */


	private void queryElevatorRecord(){

		progressDialog.show();
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5009");
		HashMap<String, String> body = new HashMap<String, String>();
		//产权人身份证
		if ((relationSpinner.getSelectedItem()).equals("自己"))
			body.put("propertyManIdNo", prefs.getString("certNo"));
		else
			body.put("propertyManIdNo", propertyIdCardView.getTextStr());
		// Sent whatever the relation is, and validateInput has already made sure it is not empty.
		body.put("propertyCertNo", propertyCertView.getTextStr());//产权证号
		final String requestJson = JsonUtil.buildRequest(header, body);
		Log.e("json","request 5009");
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs off the UI thread. The reply is handed back through responseHandler with
				// what = 2433.
				String result = networkClient.send(requestJson, "5009");
				Message msg = new Message();
				msg.what = 2433;
				msg.obj = result;
				responseHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 检验输入
	 */
	private boolean validateInput() {
		// The checks run in order, and only the first failing one shows its toast. For "自己" the ID
		// and name fields are already filled, so only the certificate number can be missing.
		boolean flag = false;

			if (TextUtils.isEmpty(propertyIdCardView.getTextStr()))
			{
				Toast.makeText(this, "请输入产权人身份证号", Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(propertyNameView.getTextStr()))
			{
				Toast.makeText(this, "请输入产权人姓名", Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(propertyCertView.getTextStr()))
			{
				Toast.makeText(this, "请输入产权证号", Toast.LENGTH_SHORT).show();
			}
			else if (!propertyIdCardView.isValid()&&propertyIdCardView.focusListener)
			{
				Toast.makeText(this, "产权人身份证号格式错误,请重新输入", Toast.LENGTH_SHORT).show();
			}
			else
			{
				flag = true;
			}

		return flag;
	}

	/**
	 * 显示承诺书
	 */
	private void showCommitmentDialog()
	{
		// The dialog is shown first and the accept listener is set on it afterwards. Only
		// accepting it submits the request, and the progress dialog is shown at that point because
		// submitWithdraw does not show it.
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				commitmentDialog.dismiss();
				progressDialog.show();
				submitWithdraw();
			}
		});
	}

	/**
	 * 提交申请
	 */
	protected void submitWithdraw()
	{
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());

		//交易流水号
		header.put("trsSerial", "");
		//交易代码
		header.put("TrsCode", "6003");
		//交易子代码
		header.put("TrsChildCode", "600302");

		// The base body comes from buildCloseParams("0"). The fields below are added to it or
		// overwrite it.
		HashMap<String, String> body = ApiParams.buildCloseParams("0");

		body.put("drawReason", "37");

		String relationName = (String) relationSpinner.getSelectedItem();//是否配偶,自己
		// Uses the index mapping in getRelationCode. Any item that is not in relationList would
		// send null.
		body.put("relation", getRelationCode(relationName));

		// For "自己" the owner name and ID come from stored data rather than from the formatted text
		// in the fields.
		if (relationName.equals("自己"))
		{
			//产权人姓名
			body.put("cqName",prefs.getString("custName"));
			//产权人身份证
			body.put("cqIdNo", prefs.getString("certNo"));
		}
		else
		{
			//产权人身份证
			body.put("cqIdNo", propertyIdCardView.getTextStr());
			body.put("cqName", propertyNameView.getTextStr());
		}
		body.put("houseWarrantNo", propertyCertView.getTextStr());

		final String requestJson = JsonUtil.buildRequest(header, body);

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The 6003 reply comes back as what = 136, which opens the result dialog.
				String result = networkClient.send(requestJson, "6003");
				Log.i("TAG","6003--------->>>>"+result);
				Message msg = new Message();
				msg.what = 136;
				msg.obj = result;
				responseHandler.sendMessage(msg);

			}
		}).start();
	}

	public void verifySpouse() {

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5006");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("custIdNo",prefs.getString("certNo"));//客户身份证
		body.put("custName",prefs.getString("custName"));//客户姓名
		body.put("mateIdNo",propertyIdCardView.getTextStr());
		body.put("mateName",propertyNameView.getTextStr());
		// The request is built every time, but it is only sent below if "配偶" is still selected
		// when this runs.
		final String requestJson = JsonUtil.buildRequest(header, body);
		String relationName = (String) relationSpinner.getSelectedItem();//配偶验证
		Log.e("json","request 5006");
		// The spouse check sends the user's own stored ID and name together with the typed spouse
		// ID and name. The verdict arrives as what = 243.
		if(relationName.equals("配偶")){

			progressDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = networkClient.send(requestJson, "5006");
					Message msg = new Message();
					msg.what = 243;//验证配偶返回码
					msg.obj = result;
					responseHandler.sendMessage(msg);
				}

			}).start();
		}

    }

	public void verifyChildRelation() {

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5007");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("parentIdNo",propertyIdCardView.getTextStr());//父身份证
		body.put("childrenIdNo",prefs.getString("certNo"));//子身份证
		final String requestJson = JsonUtil.buildRequest(header, body);
		Log.e("json","request 5007");
		String relationName = (String) relationSpinner.getSelectedItem();//子女验证
		// Guards against the spinner having changed since the listener fired. The verdict arrives
		// as what = 2432.
		if(relationName.equals("产权人子女")){

			progressDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					String result = networkClient.send(requestJson, "5007");
					Message msg = new Message();
					msg.what = 2432;//验证子女返回码
					msg.obj = result;
					responseHandler.sendMessage(msg);
				}

			}).start();
		}

    }





	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any click is handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); //隐藏输入键盘
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		switch (v.getId())
		{

		case R.id.draw_add_back_linear:
			onBackPressed();
			break;
			case R.id.draw_add_elevator_rl400:
			// The filing query, and with it the path to submission, only starts once every input
			// check has passed.
			if(validateInput()){
				queryElevatorRecord();
			}
			break;
		}
	}

	 /**
	  *
	  * View创建
	  * @param savedInstanceState
	  */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_add_elevator);
			// Registers the screen with the app-wide activity manager.
			AppManager.getInstance().addActivity(this);
			TextView pagename = (TextView) this.findViewById(R.id.draw_add_elevator_tv);
			pagename.setText("老旧电梯更新改造提取");
			initHelpers();
			// Must run before the status checks below, because prefs is created in initHelpers.
			initData();

			// 如果已销户
			if (getAcctStatus().equals("9"))
			{
				Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
			// 如果未关联银行卡
			else if (!isLinked())
			{
				Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
			else
			{
				initViews();
			}
		}
}
