/*
 * Submits a housing-fund withdrawal on the grounds of a natural disaster or sudden event. onCreate
 * reads account fields from SharedPreferencesUtil and code names from SqlUtil, then fills the form
 * and the spinner for the applicant's relation to the affected person. Tapping the material row
 * opens RyRyActivity with a list of required documents. Its result (request code 1) stores the
 * upload code and the relation it was made for. Submitting runs validateForm and the commitment
 * dialog, then submitWithdrawal sends transaction 6007 on a worker thread, and responseHandler
 * shows the outcome on the main thread.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自然或突发事件提取功能
 */
public class NaturalDisasterActivity extends Activity implements
		View.OnClickListener {
	private SharedPreferencesUtil preferences;
	private LoadingDialog loadingDialog;
	private NetworkClient httpClient = new NetworkClient();
	private Context context;
	private String acctStatusText;
	/**
	 * view components
	 */
	private Spinner relationSpinner;
	/**
	 * Static, so one value is shared by every instance of this screen and outlives a recreated
	 * activity. Null or empty means no material has been uploaded. It is set in onActivityResult
	 * and cleared when the material list is rebuilt or the upload screen returns result code 3.
	 */
	private static String uniqueNo; // 提取材料标识码
	private CommitmentDialog commitmentDialog;
	private TextView materialText;
	private SqlUtil sqlUtil;
	private List<String> relationOptions = new ArrayList<String>();
	private String ed6Text = "";// 提取原因
	/**
	 * Starts at 1. The listener's first call, for the initial selection made when the adapter is
	 * set, raises it to 2. The next call is therefore the user's first real choice.
	 */
	private int selectionCount = 1; // 下拉框选择次数
	private ArrayList<Limage> materials = new ArrayList<Limage>();// 提取材料
	/**
	 * Holds the spinner item that was selected when materials were last uploaded. validateForm and
	 * onClick compare it with the current choice to detect a changed relation.
	 */
	String relation; // 检查关系是否修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_natural_disaster);
		AppManager.getInstance().addActivity(this);
		context = this;
		// Must run before initData and getAcctStatus, because both use sqlUtil or preferences
		// created here.
		initServices();
		initData();

		// The closed-account check ("9") comes first, then the link flag. Only when both pass is
		// the form built.
		if (getAcctStatus().equals("9")) {
			Toast.makeText(NaturalDisasterActivity.this, "您的账户已销户，无法办理该业务",
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else if (!isLinked()) {
			Toast.makeText(NaturalDisasterActivity.this, "获取联名卡失败,请稍后重试",
					Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			initViews();
		}
		
		initViews();

	}

	private String getAcctStatus() {
		return preferences.getString("acctStatus");
	}

	private boolean isLinked() {
		// True only when the stored "is_link" value is exactly "1".
		if (preferences.getString("is_link").equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/** 初始化 */
	private void initServices() {
		commitmentDialog = new CommitmentDialog(context);
		preferences = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
		loadingDialog = new LoadingDialog(context, "正在提交数据,请稍后");

	}

	private void initViews() {
		// 返回
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.draw_nature_back_linear);
		backLayout.setOnClickListener(this);
		// 个人公积金帐号
		TextView fundAccountText = (TextView) findViewById(R.id.draw_nature_disaster_gjj_account);
		// 姓名
		TextView nameText = (TextView) findViewById(R.id.draw_nature_disaster_name);
		// 开户日期
		TextView openDateText = (TextView) findViewById(R.id.draw_nature_disaster_account_date);
		// 账户状态
		TextView accountStatusText = (TextView) findViewById(R.id.draw_nature_disaster_account_status);
		// 余额
		TextView balanceText = (TextView) findViewById(R.id.draw_nature_disaster_account_balance);
		// 提取原因
		TextView ed6TextView = (TextView) findViewById(R.id.draw_nature_disaster_ed6);
		// 提交
		RelativeLayout confirmRelativeLayout = (RelativeLayout) findViewById(R.id.draw_nature_disaster_sure_relatives);
		// 提取材料
		materialText = (TextView) findViewById(R.id.draw_nature_disaster_loan_draw_cai_liao);

		fundAccountText.setText(preferences.getString("custAcct"));
		nameText.setText(AppUtils.maskName(preferences.getString("custName")));
		openDateText.setText(AppUtils.formatDateChinese(preferences.getString("acctDate")));
		// acctStatusText was resolved from the status code by initData.
		accountStatusText.setText(acctStatusText);
		balanceText.setText(AppUtils.formatMoney(preferences.getString("bal")));
		ed6TextView.setText(ed6Text);

		confirmRelativeLayout.setOnClickListener(this);
		materialText.setOnClickListener(this);

		// 与灾害或事件的关系
		relationSpinner = (Spinner) findViewById(R.id.draw_nature_disaster_relation);

		// 支取账户
		TextView linkAcctText = (TextView) findViewById(R.id.draw_nature_disaster_loan_input_account);
		TextView linkNameText = (TextView) findViewById(R.id.draw_nature_disaster_loan_input_account_name);
		TextView linkBankText = (TextView) findViewById(R.id.draw_nature_disaster_loan_input_bank_name);

		// With a linked card known locally, the masked card details are shown at once. Otherwise
		// the reply to fetchLinkCardInfo goes to responseHandler, whose switch builds a dialog
		// only for what 3436.
		if (AppUtils.isLinked(context)) {
			linkAcctText.setText(AppUtils.maskAccountNumber(preferences.getString("linkCard")));
			linkNameText.setText(AppUtils.maskName(preferences.getString("linkCardName")));
			linkBankText.setText(preferences.getString("bankName"));
		} else {
			// 获取联名卡信息
			AppUtils.fetchLinkCardInfo(context, responseHandler);
		}

		final SpinnerTextAdapter adapter = new SpinnerTextAdapter(this,relationOptions);
		relationSpinner.setAdapter(adapter);
		relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
						// 第一次真正选择后移除"请选择"项并保持当前选中项
						if (selectionCount == 2) {
							String str = (String) relationSpinner
									.getSelectedItem();
							relationOptions.remove(0);
							adapter.notifyDataSetChanged();
							for (int i = 0; i < relationOptions.size(); i++) {
								if (str.equals(relationOptions.get(i))) {
									relationSpinner.setSelection(i);
									break;
								}
							}
						}
						selectionCount++;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/** 点击提交按钮验证 */
	private boolean validateForm() {
		// Returns true only when a relation is chosen, an upload code exists, and the chosen
		// relation matches the one recorded at upload time. A changed relation resets the material
		// label and returns false, but uniqueNo is kept.
		if ("请选择".equals(relationSpinner.getSelectedItem())) {
			Toast.makeText(this, "请选择与遭遇自然灾害或突发事件当事人关系!",Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(uniqueNo)) {
			Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
		} else {
			// 检查关系是否修改
			if (!TextUtils.isEmpty(uniqueNo)) {
				if (relation == null || !relation.equals(relationSpinner.getSelectedItem())) {
					materialText.setText("请选择提交材料");
					Toast.makeText(NaturalDisasterActivity.this,"与材料相关的条件已经被修改，请复原或重新提交材料！",Toast.LENGTH_LONG).show();
					return false;
				} else {
					// 关系未修改
					materialText.setText("已成功上传材料");
				}
			}
			return true;
		}
		return false;
	}

	private void confirmSubmit() {

		// The accept listener dismisses the dialog, shows the loading dialog and starts the
		// submission. The loading dialog is later closed in responseHandler.
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				loadingDialog.show();
				submitWithdrawal();
			}
		});
	}

	private void initData() {
		/**
		 * view spinner data
		 */
		relationOptions.add("请选择");
		relationOptions.add("自己");
		relationOptions.add("配偶");
		// Code "36" is the same drawReason value sent in submitWithdrawal.
		ed6Text += sqlUtil.getCodeName("36", "ZQYY");
		acctStatusText = sqlUtil.getCodeName(getAcctStatus(), "ACCTSTATUS");
	}

	/** 提交数据显示返回值结果 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			String result = msg.obj.toString();
			// 解析数据
			String json = JsonUtil.extractHead(result);
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e1) {
				Toast.makeText(NaturalDisasterActivity.this, "网络故障!",Toast.LENGTH_LONG).show();
				return;
			}
			if (!TextUtils.isEmpty(result)
					&& !TextUtils.isEmpty(JsonParser.getResMsg(result))) {
				String state = jsonObject.optString("ResCode");
				
				if ("014".equals(state)) {
					Toast.makeText(NaturalDisasterActivity.this, "操作超时,请重新登录!",Toast.LENGTH_LONG).show();
					startActivity(new Intent(NaturalDisasterActivity.this,LoginActivity.class));
					NaturalDisasterActivity.this.finish();
				} else {
					switch (msg.what) {
					// 提交结果
					case 3436:
						AlertDialog.Builder builder = new AlertDialog.Builder(NaturalDisasterActivity.this);
						builder.setPositiveButton("我知道了",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										onBackPressed();
									}
								});
						// Only ResCode "000" counts as success. Any other code shows the server's
						// ResMsg as the reason.
						if (state.equals("000")) {
							builder.setTitle("提交成功");
							builder.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");
						} else {
							builder.setTitle("提交失败");
							builder.setMessage("原因:"+ jsonObject.optString("ResMsg"));
						}
						// Showing a dialog on a finishing activity would fail because its window
						// is going away.
						if (!NaturalDisasterActivity.this.isFinishing()) {
							builder.show();
						}
						break;
					}
				}
			} else {
				Toast.makeText(NaturalDisasterActivity.this, "服务器连接失败!",Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 提交数据
	 */
	public void submitWithdrawal() {

		// The shared header plus transaction code 6007, with the serial and child code left empty.
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("trsSerial", "");
		head.put("TrsCode", "6007");
		head.put("TrsChildCode", "");

		HashMap<String, String> body = ApiParams.buildCloseParams("0");
		body.put("drawReason", "36");

		// Sends "0" when the relation is "自己" and "1" for any other choice, which in this list
		// means "配偶".
		body.put("relation",
				"自己".equals(relationSpinner.getSelectedItem()) ? "0"
						: "1");
		body.put("uniqueNo", uniqueNo);

		// 拼接报文
		final String requestBody = JsonUtil.buildRequest(head, body);
		Log.e("6007json", "request 6007");
		// The request runs off the main thread because Android forbids network calls there. Its
		// result is posted back as what 3436.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = httpClient.sendRequest(requestBody,
						"6007");
				Message msg = new Message();
				msg.what = 3436;
				msg.obj = result;
				responseHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in onClick. Result 1 records the
		// code, the returned list and the relation current at upload time. Result 3 drops the
		// code, so validateForm will ask for material again.
		if (requestCode == 1) {
			switch (resultCode) {
			case 1:// 证明材料已上传
				materialText.setText("已成功上传材料");
				relation = (String) relationSpinner.getSelectedItem();
				uniqueNo = data.getStringExtra("uniqueNo");
				materials = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
				// An empty list replaces null so that later clear() and putExtra calls have a list
				// to work on.
				if(materials==null){
					materials= new ArrayList<Limage>();
				}
				break;
			case 3:
				Toast.makeText(NaturalDisasterActivity.this, "材料已修改,请重新提交！",Toast.LENGTH_LONG).show();
				materialText.setText("点击提交材料");
				uniqueNo =null;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 点击返回 */
		case R.id.draw_nature_back_linear:
			onBackPressed();
			break;
		/** 点击打开材料入口 */
		case R.id.draw_nature_disaster_loan_draw_cai_liao:
			if ("请选择".equals(relationSpinner.getSelectedItem())) {
				Toast.makeText(this, "请选择与遭遇自然灾害或突发事件当事人关系!",
						Toast.LENGTH_LONG).show();
			} else {
				// The list is rebuilt when nothing has been uploaded yet or the relation has changed
				// since the upload. Otherwise the existing list and code are passed on so the upload
				// screen can edit them.
				if ((!"已成功上传材料".equals(materialText.getText().toString().trim())
						|| !relationSpinner.getSelectedItem().equals(relation)) && materials!=null) {
					materials.clear();
					String timemillis = System.currentTimeMillis() + "";
					materials.add(new Limage("当地民政或公安部门出具的灾损认定证明", "28",new ArrayList<>(), timemillis, null));
					materials.add(new Limage("当地民政部门或职工所在单位出具的家庭困难证明", "27",new ArrayList<>(), timemillis, null));
					if ("配偶".equals(relationSpinner.getSelectedItem())) {
						materials.add(new Limage("夫妻关系证明 ", "19",new ArrayList<>(), timemillis, null));
					}
					// 清空上传凭证标识码
					uniqueNo = null;
				}
				// uniqueNo is null here whenever the list was just rebuilt.
				Intent i = new Intent(NaturalDisasterActivity.this,RyRyActivity.class);
				i.putExtra("data", materials);
				i.putExtra("uniqueNo", uniqueNo);
				startActivityForResult(i, 1);
			}
			break;
		/** 点击提交按钮 */
		case R.id.draw_nature_disaster_sure_relatives:
			if (validateForm()) {
				confirmSubmit();
			}
			break;
		}
	}

}
