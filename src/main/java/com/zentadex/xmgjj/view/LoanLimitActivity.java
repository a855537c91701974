/*
 * Lets a signed-in user estimate their housing-fund loan limit by picking a term in years and a
 * query date, entering an ID number, and sending these to the server. A tap on the calculate
 * button runs requestLoanLimit, which builds a header and body and posts them from a background
 * thread. The worker stores the parsed amount and age in fields, then signals the main-thread
 * handler by message code, and the handler updates the result views or shows the server message.
 * The date picker keeps calendar, backTime and dateText in step through updateDate.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.TextFormatter;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 *公积金贷款额度测算相关控制类
 */
@SuppressLint("SimpleDateFormat")
public class LoanLimitActivity extends Activity {
	public TextView dateText,limitAmountText,limitAgeText,noticeText,nameText,idText,calculateButton;
	private LinearLayout backLayout;
	public EditText idInput;
	private Calendar calendar;
	private List<String> periods;
	public Spinner periodSpinner;
	private SimpleDateFormat displayFormat,requestFormat;
	private NetworkClient networkClient;
	private ReturnHead returnHead;
	/**
	 * limitAmount and limitAge are written by the worker thread and read by the handler on case
	 * 10000; backTime holds the query date as yyyyMMdd for the request.
	 */
	private String limitAmount,limitAge,backTime;
	
	/**
	 * Assigned in onCreate, so requestLoanLimit, which reads the session ID and account fields
	 * from it, only works after onCreate.
	 */
	SharedPreferencesUtil prefs;

	public LoanLimitActivity()
	{
		networkClient = new NetworkClient();
		returnHead = null;
		limitAmount = null;
		limitAge = null;
	}
	
	/**
	 * Shown as-is in noticeText; it is display text only, and no calculation here uses the formula
	 * it describes.
	 */
	private String noticeContent = "厦门市住房公积金贷款说明:"
			+ "\n1、贷款测算额度受到职工缴存情况等因素影响，测算结果仅做参考，非最终贷款结果。"
			+ "\n2、购房职工家庭在我市无住房公积金贷款余额的方可申请"
			+ "\n3、贷款额度计算公式=[(借款申请人住房公积金前12个月平均缴存基数×12×贷款年限×贷款系数(35%))+借款申请人住房公积金账户余额]×流动性调节系数"
			+ "\n4、缴存基数=公积金月缴总额/(公积金缴交比例×2)"
			+ "\n5、贷款年限以可贷年限最大的职工为准"
			+ "\n6、一笔公积金贷款保低额度20万"
			+ "\n7、不支持测算异地缴存职工、特殊人群缴存职工的贷款额度"
			+ "\n8、申请可贷额度保留至千位";
	
	/**
	 * Each message first dismisses the loading dialog, so the first message of a request closes
	 * it.
	 */
	Handler handler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			DialogUtil.dismissLoadingDialog();
			switch (msg.what) {
			case 9999:
				// Every response is passed here first with code 9999, before its result code is
				// checked.
				AppUtils.handleLoginTimeout(
						msg.obj.toString(), LoanLimitActivity.this, LoanLimitActivity.this);
				break;
			case 10000:
				limitAmountText.setText(limitAmount+"(元)");
				limitAgeText.setText(limitAge+"(年)");
				break;
			case 10086:
				ToastUtil.showShortToast(LoanLimitActivity.this, returnHead.getResMsg());
				break;
				default:
					break;
			}
		};
	};
	
	/**
	 * 请求公积金贷款额度测算
	 */
	private void requestLoanLimit()
	{
		DialogUtil.showLoadingDialog(LoanLimitActivity.this);
		// Spinner items read "N年(12N期)", so positions 0 to 8 hold one-digit years and 9 to 29 hold
		// two-digit years. For example, position 14 is "15年(180期)" and substring(0, 2) gives "15".
		int checkPeroidIndex=periodSpinner.getSelectedItemPosition();
		String loanPeriod="";
		// 1-9年取一位数字，10年及以上取两位数字
		if(checkPeroidIndex>=0&&checkPeroidIndex<9){
			loanPeriod = periodSpinner.getSelectedItem()
					.toString().substring(0, 1);
		}else{
			loanPeriod = periodSpinner.getSelectedItem()
					.toString().substring(0, 2);
		}
		Log.e("loanPeriod",loanPeriod);
		Log.i("TAG", "loanPeriod---->>>"+loanPeriod);
		// 包头
		HashMap<String, String> head = new HashMap<String, String>();
		// Common header fields are copied first, then TrsCode and SessionId are added on top.
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "7001");
		head.put("SessionId", prefs.getString("sessionId"));
		// 包体
		HashMap<String, String> body = new HashMap<String, String>();
		// 公积金账号
		body.put("custAcct", prefs.getString("custAcct"));
		// 身份证号
		body.put("custIdNo", prefs.getString("certNo"));
		// 输入身份证号
		body.put("custIdNo1",idInput.getText().toString());
		//查询日期 
		body.put("backTime", backTime);
		// 贷款期限：单位：年
		body.put("loanPeriod", loanPeriod);
		// The request string is built on the main thread so the worker only sends it and parses
		// the reply.
		final String push = JsonUtil.buildRequest(head, body);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String data = networkClient.send(push, "7001");
					Message msg = new Message();
					msg.what = 9999;
					msg.obj = data;
					handler.sendMessage(msg);
					
					Log.i("TAG", "7001------>>>>"+data);
					
					// returnHead is kept in a field because case 10086 reads its message on the
					// main thread.
					returnHead = new ReturnHead();					
					returnHead = ResponseParser.parseReturnHead(data);
					if ("000".equals(returnHead.getResCode())) {
						// The body is extracted and parsed separately for each of the two fields.
						limitAmount = JSONObject.parseObject(ResponseParser.extractBody(data)).getString("loanLimitAmt");
						limitAge = JSONObject.parseObject(ResponseParser.extractBody(data)).getString("loanLimitAge");
						// Sent only after both fields are assigned, so the handler reads the new
						// values.
						handler.sendEmptyMessage(10000);
					}else{
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	private void initViews()
	{
		backLayout = (LinearLayout)findViewById(R.id.edu_back_linear);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LoanLimitActivity.this.onBackPressed();
			}
		});
		periods = new ArrayList<String>();
		// Builds 30 entries, from "1年(12期)" to "30年(360期)".
		for (int i = 1; i <= 30; i++) {
			String s = i + "年("+(12*i)+"期)";
			periods.add(s);
		}
		displayFormat = new SimpleDateFormat("yyyy-MM-dd");
		requestFormat = new SimpleDateFormat("yyyyMMdd");
		periodSpinner = (Spinner)findViewById(R.id.loan_limit_ed4);
		nameText = (TextView)findViewById(R.id.loan_limit_ed1);
		nameText.setText(AppUtils.maskName(MyApplication.getPrefs().getString("custName")));
		idText = (TextView)findViewById(R.id.loan_limit_ed2);
		idText.setText(TextFormatter.maskIdCard(MyApplication.getPrefs().getString("certNo")));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, periods);
		periodSpinner.setAdapter(adapter);
		dateText = (TextView)findViewById(R.id.loan_limit_ed5);
		idInput = (EditText)findViewById(R.id.loan_limit_ed3);
		limitAmountText = (TextView)findViewById(R.id.loan_limit_ed6);
		limitAgeText = (TextView)findViewById(R.id.loan_limit_ed7);
		noticeText = (TextView)findViewById(R.id.loan_limit_tv8);
		noticeText.setText(noticeContent);
		dateText.setText(DateUtils.getCurrentDateDashed());
		// The shown date and backTime both start at the current date, in dashed and compact forms.
		backTime = DateUtils.getCurrentDateCompact();
		calculateButton = (TextView)findViewById(R.id.loan_limit_tv15);
		// Created last; the date picker opens at this calendar's current fields.
		calendar = Calendar.getInstance();
	}
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The month from DatePicker is zero-based, matching Calendar.MONTH, so it is stored
			// without adjustment.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};
	@SuppressLint("SimpleDateFormat")
	private void updateDate() {
		// backTime and dateText are formatted from the same calendar instant so the request and
		// the display agree.
		backTime = requestFormat.format(calendar.getTime());
		dateText.setText(displayFormat.format(calendar.getTime()));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_limit);
		AppManager.getInstance().addActivity(LoanLimitActivity.this);
		prefs=new SharedPreferencesUtil(this);
		// initViews must run before the listeners below are attached, because it assigns dateText
		// and calculateButton.
		initViews();
		dateText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(LoanLimitActivity.this, dateSetListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		calculateButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {				
				requestLoanLimit();
			}
		});
	}
}
