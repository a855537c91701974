/*
 * Runs the screen for a housing-fund withdrawal when the holder leaves the city, from showing the
 * stored account data through collecting transfer details and proof materials to submitting one
 * request. onCreate builds helpers, reads extras from the launching intent and either leaves the
 * screen or fills the read-only account fields from SharedPreferences and the code table.
 * Materials are picked in RyRyActivity, whose result sets fileUnicode and the material list.
 * Submitting passes two confirm dialogs and then a background network call whose reply returns to
 * the main thread through the Handler. Several values, such as upload counts and typed inputs,
 * live in SharedPreferences and are reset when the screen is left.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.photopicker.pactivity.MainActivityPhoto;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.XiaoHuDialogTip;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**调离本市提取*/
public class FromXmActivity extends Activity implements View.OnClickListener {

	private TextView custAcctText;
	private TextView custNameText;
	private TextView acctDateText;
	private TextView acctStatusText;
	private TextView balanceText;
	private TextView drawReasonText;
	private TextView materialText;
	private TextErrorTip accountTip;
	private TextErrorTip nameTip;
	private TextErrorTip bankTip;
	/**信息录入模块的提交按钮*/
	private RelativeLayout temp_person_info;
	private LinearLayout temp_person_back;
	private SqlUtil sqlUtil;
	private XiaoHuDialogTip tipDialog;
	private NetworkClient requestClient;
	private CommitmentDialog commitmentDialog;
	private SharedPreferencesUtil prefsUtil;
	private AlertDialog uploadDialog;
	private String drawReasonName;
	private String acctStatusName;
	private ProgressDialog progressDialog;
	private PostDialog postDialog;
	//draw_from_xm_up布局下的控件
	private LinearLayout cancelLayout,sureLayout;
	/**
	 * Static, so one value is shared by every instance and outlives a destroyed activity;
	 * onCreate, onActivityResult and the material click all overwrite it, and it is sent as
	 * uniqueNo in the request.
	 */
	private static String fileUnicode = null;//资料唯一标识码
	private AlertDialog pendingDialog = null;
	private String fileName = "调离本市证明材料";
	/**
	 * Material slots handed to RyRyActivity and replaced by the list it returns; starts empty,
	 * never null after onActivityResult.
	 */
	private ArrayList<Limage> cailiao = new ArrayList<Limage>();
	private TextView tx_up_29,tx_up_30;

	
	/**
	 * Resets UP_COUNT, then opens the photo picker for one material code, passing the unique code
	 * that bindViews copied into SharedPreferences. It is started with startActivity, not for a
	 * result, so onActivityResult never receives its outcome.
	 */
	private void setUPactivity(String fileCode){
		prefsUtil.putString("UP_COUNT","0");
		Intent i = new Intent(this,MainActivityPhoto.class);
		i.putExtra("FILE_UNICODE", prefsUtil.getString("FILE_UNICODE"));
		i.putExtra("FILE_CODE",fileCode);
		i.putExtra("FILE_NAME",fileName);
		i.putExtra("ACTIVITY_TEMP_FLAG", "5");
		startActivity(i);
	}
	
	/** 清空本页面保存在SharedPreferences中的数据 */
    private void clearSPData() {

        // Values are reset to "0" rather than emptied because onCreate parses the UP_COUNT_TOTAL
        // keys with Integer.valueOf, which would throw on an empty string.
        this.prefsUtil.putString("FROM_XM_ACCOUNT", "");// 账号
        this.prefsUtil.putString("FROM_XM_PEOPLE_NAME", "");// 户名
        this.prefsUtil.putString("FROM_XM_BANK_NAME", "");// 开户银行
        
        this.prefsUtil.putString("IS_CODE_UP_29", "0");
        this.prefsUtil.putString("IS_CODE_UP_30", "0");
        
        this.prefsUtil.putString("UP_COUNT_29", "0");
        this.prefsUtil.putString("UP_COUNT_30", "0");
        this.prefsUtil.putString("UP_COUNT_TOTAL_29", "0");
        this.prefsUtil.putString("UP_COUNT_TOTAL_30", "0");
        
    }

    /** 前往登录界面 */
    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

	/** 初始化成员变量 */
	private void initComponents() {
		// Must run before anything else in onCreate, since prefsUtil and sqlUtil are used by every
		// later step.
		tipDialog = new XiaoHuDialogTip(FromXmActivity.this);
		requestClient = new NetworkClient();
		commitmentDialog = new CommitmentDialog(FromXmActivity.this);
		postDialog = new PostDialog(FromXmActivity.this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在校验身份信息,请稍等");
		progressDialog.setCancelable(false);
		prefsUtil = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
	}

	/** 获得账户状态字段 */
	private String getAcctStatus() {
		return prefsUtil.getString("acctStatus");
	}

	/** 绑定控件 */
	private void bindViews() {
		
		// Copies the static code into SharedPreferences so setUPactivity can pass it on; a null
		// code leaves any earlier stored value in place.
		if(fileUnicode!=null){
			prefsUtil.putString("FILE_UNICODE", fileUnicode);
		}
		
		custAcctText = (TextView) findViewById(R.id.from_xm_ed101);// 账号:
		custNameText = (TextView) findViewById(R.id.from_xm_ed102);// 户名:
		acctDateText = (TextView) findViewById(R.id.from_xm_ed103);// 开户日期:
		acctStatusText = (TextView) findViewById(R.id.from_xm_ed104);// 账户状态:
		balanceText = (TextView) findViewById(R.id.from_xm_ed105);// 公积金余额:
		drawReasonText = (TextView) findViewById(R.id.from_xm_ed106);// 申请理由:
		
		custAcctText.setText(prefsUtil.getString("custAcct"));
		custNameText.setText(AppUtils.maskName(prefsUtil.getString("custName")));
		acctDateText.setText(AppUtils.formatDateChinese(prefsUtil.getString("acctDate")));
		acctStatusText.setText(acctStatusName);
		balanceText.setText(AppUtils.formatMoney(prefsUtil.getString("bal")));
		drawReasonText.setText(drawReasonName);
		
		materialText = (TextView) findViewById(R.id.from_xm_cailiao_ed304);// 纸质材料
		materialText.setOnClickListener(this);
		accountTip = (TextErrorTip) findViewById(R.id.from_xm_ed301);// 转入账号
		nameTip = (TextErrorTip) findViewById(R.id.from_xm_ed302);// 户名
		bankTip = (TextErrorTip) findViewById(R.id.from_xm_ed303);// 银行
		
		temp_person_info = (RelativeLayout) findViewById(R.id.from_xm_rl400);// 提交信息
		temp_person_back = (LinearLayout) findViewById(R.id.draw_from_xm_back_linear);// 返回
		temp_person_info.setOnClickListener(this);
		temp_person_back.setOnClickListener(this);
	}
	
	/** 将字段转换为汉字 */
	private void loadDisplayTexts() {
		// Needs sqlUtil and prefsUtil from initComponents, and must run before bindViews, which
		// shows these two names.
		drawReasonName = sqlUtil.queryName("32", "ZQYY");// 调离提取
		acctStatusName = sqlUtil.queryName(prefsUtil.getString("acctStatus"), "ACCTSTATUS");// 账户状态
	}
	
	/**
	 * Passes only when a unique code exists and the material text still reads the success label
	 * set by onActivityResult; a result code of 3 clears both and so blocks submission.
	 */
	private boolean checkMaterialSelected(){
		boolean result = true;
		
		if(TextUtils.isEmpty(fileUnicode) || !"已成功上传材料".equals(materialText.getText().toString().trim())){
			Toast.makeText(FromXmActivity.this, "请选择提交材料",Toast.LENGTH_LONG).show();
			result = false;
		}
		
		return result;
	}
	
	/** 验证信息合法性,是否正确填写 */
	private boolean validateInputs() {
		
		boolean result = false;
		
		// All three transfer fields must have content; no format check is made here.
		if (accountTip.hasContent()&& nameTip.hasContent()&& bankTip.hasContent()) {
			
			result = true;
			
		} else {
			Toast.makeText(FromXmActivity.this, "请检查输入", Toast.LENGTH_SHORT).show();
		}

		return result;

	}
	
	/**
	 * Built once in onCreate, before the intent extras are read, because that code writes into
	 * tx_up_29 and tx_up_30 and may show this dialog.
	 */
	private void initUploadDialog() {

		uploadDialog = new AlertDialog.Builder(FromXmActivity.this).create();
		View viewUpload = LayoutInflater.from(FromXmActivity.this).inflate(R.layout.draw_from_xm_up, null);
		uploadDialog.setView(viewUpload);
		uploadDialog.setCancelable(false);

		cancelLayout = (LinearLayout) viewUpload.findViewById(R.id.draw_from_xm_up_cancel);
		sureLayout = (LinearLayout) viewUpload.findViewById(R.id.draw_from_xm_up_sure);
		cancelLayout.setOnClickListener(this);
		sureLayout.setOnClickListener(this);

		//开始赋值
		tx_up_29 = (TextView) viewUpload.findViewById(R.id.from_xm_tx1);
		tx_up_30 = (TextView) viewUpload.findViewById(R.id.from_xm_tx2);
		tx_up_29.setOnClickListener(this);
		tx_up_30.setOnClickListener(this);
		
	}

	/**
	 * The listener is set after show2, and the request is only sent when the user accepts;
	 * postDialog stays up until the Handler receives the reply.
	 */
	private void confirmSubmit() {
		
		commitmentDialog.show2();
		
		commitmentDialog.setAcceptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				
				postDialog.show();
				
				sendDrawRequest();
			}
		});
		
	}
	
	/**
	 * Builds the header from the shared defaults plus the transaction code, and the body from
	 * stored account data, the three typed fields and the current unique code. The call runs on a
	 * new thread so the main thread does not block, and its raw reply is posted to the Handler
	 * with what 554.
	 */
	protected void sendDrawRequest() {

        /*
        * 头
        *
        */
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "6009");
		
		/*
        * 体
        *
        */
		HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("custAcct", prefsUtil.getString("custAcct"));// 个人账号
		bodyMap.put("custName", prefsUtil.getString("custName"));
		bodyMap.put("custIdNo", prefsUtil.getString("certNo"));
		bodyMap.put("acctKind", "1");
		bodyMap.put("closeFlag", "1");
		bodyMap.put("drawReason", "32");
		bodyMap.put("traninAcct", accountTip.getTextStr()); // 转入账号
		bodyMap.put("traninAcctName", nameTip.getTextStr()); // 个人户名
		bodyMap.put("traninBank", bankTip.getTextStr()); // 提入银行汉字
		bodyMap.put("bankCode", prefsUtil.getString("bankCode"));
		bodyMap.put("uniqueNo", fileUnicode);//唯一ID
		bodyMap.put("certType", "A");//证件类型
		
		final String params = JsonUtil.buildRequest(header, bodyMap);
		
		Log.e("FromXmJson", "request 6009");

		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String result = requestClient.sendRequest(params,"6009");
				
				Message msg = new Message();
				msg.what = 554;
				msg.obj = result;
				handler.sendMessage(msg);
				
			}
		}).start();

	}
	
	
	

	//回调并处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the material click. Result 1 stores the returned code and
		// list, with a null list replaced by an empty one; result 3 means the materials changed,
		// so the code is cleared and checkMaterialSelected will fail until new materials are
		// returned.
		if(requestCode ==1){
			if(resultCode == 1){
				materialText.setText("已成功上传材料");
				fileUnicode = data.getStringExtra("uniqueNo");
				cailiao = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
				if(cailiao==null){
					cailiao = new ArrayList<Limage>();
				}
			}
			if (resultCode==3) {
				Toast.makeText(this, "材料已修改,请重新提交！",Toast.LENGTH_LONG).show();
				materialText.setText("点击提交材料");
				fileUnicode=null;
			}
		}
	}
	

	/**
	 * Does not call super, so the default back handling does not run; it clears this screen's
	 * stored state and opens IndividualExtractionActivity.
	 */
	@Override
	public void onBackPressed() {
		clearSPData();
		this.startActivity(new Intent(this,IndividualExtractionActivity.class));
	}

	
	/**
	 * One listener serves the main layout and the upload dialog, told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_from_xm_back_linear:// 返回
			onBackPressed();
			break;
		case R.id.draw_from_xm_up_cancel:
			uploadDialog.dismiss();
			break;
		case R.id.draw_from_xm_up_sure:
			materialText.setHint("成功上传了证明材料");
			uploadDialog.dismiss();
			
			break;
		case R.id.from_xm_cailiao_ed304:// 材料
			
			// Both the network check and the three input fields must pass before materials can be
			// chosen.
			if(!NetworkUtil.isConnected(FromXmActivity.this) || !validateInputs()){
					break;
				}
			// If no upload has succeeded yet, the list is rebuilt with two empty slots, codes 29
			// and 30, sharing one time-based id, and the old unique code is dropped; after a
			// success the existing list and code are sent back so the prior selection can be
			// edited.
			if(!"已成功上传材料".equals(materialText.getText().toString().trim())&& cailiao != null){
				cailiao.clear();
			    String staffId = System.currentTimeMillis()+"";//唯一ID
				cailiao.add(new Limage("新工作地住房公积金管理中心出具的接收证明", "29",new ArrayList<>(),staffId,null));
				cailiao.add(new Limage("调动证明（或离职证明）", "30",new ArrayList<>(),staffId,null));
				fileUnicode = null;
			}
			
			
			Intent i = new Intent(this, RyRyActivity.class);
			i.putExtra("data", cailiao);
			i.putExtra("uniqueNo", fileUnicode);
			startActivityForResult(i, 1);
			
			break;
		case R.id.from_xm_rl400:// 提交信息
			// Submission needs a network connection and materials; then tipDialog and
			// commitmentDialog must both be accepted before sendDrawRequest runs.
			if(!NetworkUtil.isConnected(FromXmActivity.this) || !checkMaterialSelected()){
				break;
			}
			tipDialog.showWithConfirm(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					confirmSubmit();
				}
			});
			
			break;
		case R.id.from_xm_tx1:
			setUPactivity("29");
		    break;
		case R.id.from_xm_tx2:
			setUPactivity("30");
		    break;
		
		}
	}
	
	/**
	 * 捕捉Handler消息
	 */
	private Handler handler = new Handler() {
		// Created as a field on the main thread, so this runs on the main thread and may touch
		// views and dialogs.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 6009调离本市,提取
			case 554:

				postDialog.dismiss();

				// Passes the raw reply to the shared helper, which checks it for a login-timeout
				// error and prompts the user.
				AppUtils.handleLoginTimeout(msg.obj.toString(), FromXmActivity.this, FromXmActivity.this);// 判断错误信息原因并提示

				final AlertDialog.Builder builder = new AlertDialog.Builder(FromXmActivity.this);
				builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onBackPressed();
					}
				});

				String resJson = msg.obj.toString();
				String headerStr = JsonUtil.extractHead(resJson);
                String bodyStr = JsonUtil.extractBody(resJson);
				
                // The connection-failure text is checked before JSON parsing, and break skips the
                // parse; either way the one button leaves the screen through onBackPressed.
                if(resJson.contains("网络连接中断或连接服务器失败,请稍后重试"))
                {
                    builder.setTitle("提交失败");
                    builder.setMessage("原因:网络连接中断或连接服务器失败,请稍后重试");
                    if(!FromXmActivity.this.isFinishing())
                        builder.show();
                    
                    break;
                }
                try {
                    JSONObject head = new JSONObject(headerStr);
                    JSONObject body = new JSONObject(bodyStr);
                    
					// "000" is taken as success and shows the serial number from the body; any
					// other code shows the ResMsg text.
					if (head.optString("ResCode").equals("000")) 
					{
						builder.setTitle("提交成功");
						builder.setMessage("流水号是:" + body.optString("drawSerial"));

					} else {

						builder.setTitle("提交失败");
						builder.setMessage("原因:" + head.optString("ResMsg"));
					}

					// The dialog is only shown while the activity is not finishing, since showing
					// it on a finishing window can throw.
					if(!FromXmActivity.this.isFinishing())
					builder.show();


                } catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}
		};
	};
	/**
	 * Order matters: helpers first, then the unique code from the intent, then the upload dialog,
	 * then the session and closed-account checks, and last the photo-picker extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_from_xm);
		AppManager.getInstance().addActivity(this);
		initComponents();
		
		//这里处理文件唯一码
		Intent i = getIntent();
		// A code passed in by the caller replaces the static value.
		if(i.getStringExtra("FILE_TEMP_UNICODE")!=null){
			Log.e("FILE_CODE", i.getStringExtra("FILE_TEMP_UNICODE"));
			fileUnicode = i.getStringExtra("FILE_TEMP_UNICODE");
		}
		
		initUploadDialog();
		
		// 判断是否登陆成功
		if (!AppUtils.hasValidSession(this)) {
			onBackPressed();
			goToLogin();
			// 判断账户是否销户
		} else if (getAcctStatus().equals("9")) {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", 0).show();
			onBackPressed();
		} else {

			loadDisplayTexts();
			bindViews();
		}
		
		if(i != null){
		try
		
		{ 
			// With no FILE_CODE extra the screen is a fresh entry and all saved state is cleared.
			// With one, the picker's result is merged: a FILE_IS_UP of "1" marks that material as
			// uploaded.
			String temp = i.getStringExtra("FILE_CODE");// 照片选择器返回的材料编码
			String t = i.getStringExtra("FILE_IS_UP");// 1是上传了
			if(temp==null){
				clearSPData();
				Log.e("fff", "初始化");
			}else
			{
				Log.e("code", temp+"");
				Log.e("isUp", t+"");
				if (temp!=null &&temp.equals("29")&& t!=null &&t.equals("1")) {
					prefsUtil.putString("IS_CODE_UP_29", "1");
				}
				if (temp!=null &&temp.equals("30")&& t!=null && t.equals("1")) {
					prefsUtil.putString("IS_CODE_UP_30", "1");
				}
				
				Log.e("29", prefsUtil.getString("IS_CODE_UP_29"));
				Log.e("30", prefsUtil.getString("IS_CODE_UP_30"));
				///////////////////////////////////////29照片选择///////////////////////////////////////
			    
				if (prefsUtil.getString("IS_CODE_UP_29").equals("1")&&i.getStringExtra("UP_COUNT_29")!=null &&(Integer.valueOf(i.getStringExtra("UP_COUNT_29")) >= 0)) {
					// Totals add up across returns: with a stored total of "0" and an extra of
					// "3", the total becomes "3"; a later return with "2" gives 3 + 2 = 5 and the
					// text reads 已上传5张.
					int TOTAL_29 = Integer.valueOf(prefsUtil.getString("UP_COUNT_TOTAL_29"));
					Log.e("292929292", i.getStringExtra("UP_COUNT_29"));
					Log.e("TOTAL_29", prefsUtil.getString("UP_COUNT_TOTAL_29"));
					if (TOTAL_29==0) {
						prefsUtil.putString("UP_COUNT_TOTAL_29", i.getStringExtra("UP_COUNT_29"));
					}else {
						TOTAL_29 = TOTAL_29+Integer.valueOf(i.getStringExtra("UP_COUNT_29"));
						prefsUtil.putString("UP_COUNT_TOTAL_29", TOTAL_29+"");
					}
					Log.e("TOTAL_29", prefsUtil.getString("UP_COUNT_TOTAL_29"));
					tx_up_29.setText("已上传" + prefsUtil.getString("UP_COUNT_TOTAL_29")+ "张");
				}
				///////////////////////////////////////30照片选择///////////////////////////////////////
			    
				if (prefsUtil.getString("IS_CODE_UP_30").equals("1")&&i.getStringExtra("UP_COUNT_30")!=null &&(Integer.valueOf(i.getStringExtra("UP_COUNT_30")) >= 0)) {
					Log.e("3030303", i.getStringExtra("UP_COUNT_30"));
					Log.e("TOTAL_30", prefsUtil.getString("UP_COUNT_TOTAL_30"));
					int TOTAL_30 = Integer.valueOf(prefsUtil.getString("UP_COUNT_TOTAL_30"));
					if (TOTAL_30==0) {
						prefsUtil.putString("UP_COUNT_TOTAL_30", i.getStringExtra("UP_COUNT_30"));
					}else {
						TOTAL_30 = TOTAL_30+Integer.valueOf(i.getStringExtra("UP_COUNT_30"));
						prefsUtil.putString("UP_COUNT_TOTAL_30", TOTAL_30+"");
					}
					Log.e("TOTAL_30", prefsUtil.getString("UP_COUNT_TOTAL_30"));
					tx_up_30.setText("已上传" + prefsUtil.getString("UP_COUNT_TOTAL_30")+ "张");
				}
			
				
				///////////////////////////////////////////////////////////////////////////////////////
				
				if (i.getStringExtra("FILE_CODE")!=null) {
					accountTip.setText(prefsUtil.getString("FROM_XM_ACCOUNT"));// 转入账号
					nameTip.setText(prefsUtil.getString("FROM_XM_PEOPLE_NAME"));// 户名
					bankTip.setText(prefsUtil.getString("FROM_XM_BANK_NAME"));// 银行
					uploadDialog.show();
					prefsUtil.putString("UP_TEMP_COUNT", "0");
					prefsUtil.putString("UP_COUNT_29", "0");
					prefsUtil.putString("UP_COUNT_30", "0");
				}
			}	
		}catch(Exception e)
		{
			// Any failure here, such as a non-numeric count, is only logged, and the rest of
			// onCreate has already run.
			e.printStackTrace();
		}
		}
		
	}
	
	/**
	 * Dismisses any dialog still showing so its window is not left attached to a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(uploadDialog != null && uploadDialog.isShowing())
			uploadDialog.dismiss();
		
		if(pendingDialog != null && pendingDialog.isShowing())
			pendingDialog.dismiss();
		
		if(postDialog != null && postDialog.isShowing())
			postDialog.dismiss();
	}

}
