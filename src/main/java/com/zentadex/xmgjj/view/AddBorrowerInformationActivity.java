/*
 * Collects one borrower's details on a form, submits them as a request, then moves on to
 * AddHousingInformationActivity. loadDictionaries fetches display-name lists that initViews wraps
 * in spinner adapters, so it must run first. On submit, submitBorrower maps each selected name
 * back to its dictionary code and builds a header plus a body holding a nested loanPersonInfo map.
 * It sends the request on a new thread. The handler gets message 9999 with the raw reply, then
 * 10000 when the result code is "000" or 10086 otherwise. Both of those toast the server message
 * and open the housing screen, passing along the incoming ABCDONE extra.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.entity.Qzinfo;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加借款人信息界面
 */
public class AddBorrowerInformationActivity extends Activity{

	/**
	 * Display names from the dictionary; the spinners show these, and submitBorrower converts each
	 * selection back to a code.
	 */
	private ArrayList<String> bankCodes,loanVarietyList,yesNoList,personTypeList;
	
	private Spinner bankCodeSpinner,loanVarietySpinner,yesNoSpinner,personTypeSpinner,
	certTypeSpinner,industryFlagSpinner,useQuotaSpinner,relationSpinner;
	
	private EditText custNameEdit,totalDelayCntEdit,highDelayCntEdit,certNoEdit;
	
	/** 银行代码码值 */
	private String branchCode;
	/** 公积金贷款品种 */
	private String busiPubFlag;
	/** 是否组合贷款*/
	private String groupLoanFlag;
	private Qzinfo qzInfo;
	private Htinfo htInfo;
	/** 联网工具类 */
	private NetworkClient requestHelper = new NetworkClient();
	/** 响应实体类 */
	private ReturnHead returnHead;
	
	
	/** 提交借款人信息按钮 */
	 private TextView submitButton;
	
	/**
	 * Created with the activity on the main thread, so toasts and navigation run there. It reads
	 * the launching intent on every message to decide which object to forward.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			
			Intent intent=getIntent();
			// Decides how ABCDONE is cast: "101" forwards it as a Qzinfo and "100" as an Htinfo.
			// Any other value forwards neither extra.
			String flag=intent.getStringExtra("ABCDTWO");

			switch (msg.what) {
			case 9999:
				
				AppUtils.handleLoginTimeout(msg.obj.toString(), AddBorrowerInformationActivity.this, AddBorrowerInformationActivity.this);
				break;
			case 10086:
				
				ToastUtil.showShortToast(AddBorrowerInformationActivity.this, returnHead.getResMsg());
				// The failure path still opens the housing screen, with the same extras as the
				// success path.
				Intent intent10086=new Intent(AddBorrowerInformationActivity.this,AddHousingInformationActivity.class);
				if("101".equals(flag)){
					qzInfo= (Qzinfo)intent.getSerializableExtra("ABCDONE");
					intent10086.putExtra("ABCDONE",qzInfo);
					intent10086.putExtra("ABCDTWO","101");
				}
				if("100".equals(flag)){
					htInfo=(Htinfo)intent.getSerializableExtra("ABCDONE");
					intent10086.putExtra("ABCDONE",htInfo);
					intent10086.putExtra("ABCDTWO","100");
				}
				startActivity(intent10086);
				break;
				
			case 10000:
				
				ToastUtil.showShortToast(AddBorrowerInformationActivity.this, returnHead.getResMsg());
				Intent intent1 =new Intent(AddBorrowerInformationActivity.this,  AddHousingInformationActivity.class);
				if("101".equals(flag)){
					qzInfo= (Qzinfo)intent.getSerializableExtra("ABCDONE");
					intent1.putExtra("ABCDONE",qzInfo);
					intent1.putExtra("ABCDTWO","101");
				}
				if("100".equals(flag)){
					htInfo=(Htinfo)intent.getSerializableExtra("ABCDONE");
					intent1.putExtra("ABCDONE",htInfo);
					intent1.putExtra("ABCDTWO","100");
				}
				// Started without finishing this activity, so this activity stays on the back
				// stack.
				startActivity(intent1);
				
				break;
			default:
				break;
			}
		};
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_borrower_information);
		//加入答应activity的集合
		AppManager.getInstance().addActivity(this);
		
		loadDictionaries();
		
		initViews();
		
		// Attached only after initViews has assigned submitButton.
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitBorrower();
			}
		});
		
	}

	/**
	 * 加载字典项
	 */
	private void loadDictionaries(){

		bankCodes=MyApplication.getDictManager().getNameList("BANKCODE");
		loanVarietyList=MyApplication.getDictManager().getNameList("LOANVARIETY");
		yesNoList=MyApplication.getDictManager().getNameList("YESNO");
		personTypeList=MyApplication.getDictManager().getNameList("PERSONTYPE");
	}
	/**
	 * 初始化控件
	 */
	private void initViews(){
		
		bankCodeSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed1);
		ArrayAdapter<String> bankcodeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show,bankCodes);
		bankCodeSpinner.setAdapter(bankcodeAdapter);
		
		loanVarietySpinner=(Spinner) findViewById(R.id.add_borrower_information_ed2);
		ArrayAdapter<String> loanVarietyAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show,loanVarietyList);
		loanVarietySpinner.setAdapter(loanVarietyAdapter);
		
		yesNoSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed3);
		ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show,yesNoList);
		yesNoSpinner.setAdapter(yesNoAdapter);

		personTypeSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed4);
		ArrayAdapter<String> personTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, personTypeList);
		personTypeSpinner.setAdapter(personTypeAdapter);
		
		
		certTypeSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed5);
		ArrayAdapter<String> certTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, ApiParams.getCertTypes());
		certTypeSpinner.setAdapter(certTypeAdapter);
		
		custNameEdit=(EditText) findViewById(R.id.add_borrower_information_ed6);
		industryFlagSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed7);
		useQuotaSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed8);
		// Both flag spinners share the yes/no adapter, so they offer the same choices and their
		// selections map through the YESNO dictionary.
		industryFlagSpinner.setAdapter(yesNoAdapter);
		useQuotaSpinner.setAdapter(yesNoAdapter);
		totalDelayCntEdit=(EditText) findViewById(R.id.add_borrower_information_ed9);
		highDelayCntEdit=(EditText) findViewById(R.id.add_borrower_information_ed10);
		relationSpinner=(Spinner) findViewById(R.id.add_borrower_information_ed11);
		certNoEdit=(EditText) findViewById(R.id.add_borrower_information_ed12);
		// Certificate and relation choices come from ApiParams rather than the dictionary manager,
		// yet submitBorrower maps them through the CERTTYPE and RELATIVE dictionaries.
		ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, ApiParams.getRelativeTypes());
		relationSpinner.setAdapter(relationAdapter);
		
		submitButton=(TextView) findViewById(R.id.add_borrower_information_btn);
	}
	
	/**
	 * 提交借款人信息
	 */
	protected void submitBorrower(){

		// Each spinner must have a selection, because getSelectedItem returns null on an empty
		// adapter and the toString call would then throw.
		branchCode=MyApplication.getDictManager().getCodeByName(bankCodeSpinner.getSelectedItem().toString(), "BANKCODE");
		busiPubFlag=MyApplication.getDictManager().getCodeByName(loanVarietySpinner.getSelectedItem().toString(), "LOANVARIETY");
		groupLoanFlag=MyApplication.getDictManager().getCodeByName(yesNoSpinner.getSelectedItem().toString(),"YESNO");
		// Also kept in global data under groupLoanFlag, besides going into the request body.
		MyApplication.getGlobalData().putValue("groupLoanFlag", groupLoanFlag);
		String personType=MyApplication.getDictManager().getCodeByName(personTypeSpinner.getSelectedItem().toString(), "PERSONTYPE");
		String certType=MyApplication.getDictManager().getCodeByName(certTypeSpinner.getSelectedItem().toString(), "CERTTYPE");
		String industryFlag=MyApplication.getDictManager().getCodeByName(industryFlagSpinner.getSelectedItem().toString(), "YESNO");
		String useQuotaFlag=MyApplication.getDictManager().getCodeByName(useQuotaSpinner.getSelectedItem().toString(), "YESNO");
		String personRelation=MyApplication.getDictManager().getCodeByName(relationSpinner.getSelectedItem().toString(), "RELATIVE");
		
		
		// 请求报文头Map
		HashMap<String, String> headerMap = new HashMap<String, String>();
		HashMap<String, String> commonMap = ApiParams.buildHeader();
		headerMap.putAll(commonMap);// 设置请求报文头
		headerMap.put("TrsCode", "7011");
	
		//请求报文体Map
		HashMap<String, Object> bodyMap = new HashMap<String, Object>();
		
		HashMap<String, Object> personMap = new HashMap<String, Object>();
		
		personMap.put("personType", personType);
		personMap.put("certType", certType);
		personMap.put("certNo", certNoEdit.getText().toString());
		personMap.put("custName", custNameEdit.getText().toString());
		personMap.put("industryFlag", industryFlag);
		personMap.put("useQuotaFlag", useQuotaFlag);
		// Delay counts go out as the raw typed text, with no numeric check.
		personMap.put("busiTotalDelayCnt", totalDelayCntEdit.getText().toString());
		personMap.put("busiHighDelayCnt", highDelayCntEdit.getText().toString());
		personMap.put("personRelation", personRelation);
		
		// loanCode is sent empty; the reply supplies the value that is then kept globally.
		bodyMap.put("loanCode","");
		bodyMap.put("branchCode",branchCode);
		bodyMap.put("busiPubFlag",busiPubFlag);
		bodyMap.put("groupLoanFlag", groupLoanFlag);
		bodyMap.put("loanPersonInfo",personMap);

		final String json = JsonUtil.buildRequestWithList(headerMap, bodyMap, "loanPersonInfo");/* 创建请求报文 */
		Log.i("TAG", "request 7011");
		Thread myThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 发送请求并获取服务器返回的数据
					String result = requestHelper.sendRequest(json,"7011");
					
					Message msg = new Message();
					// 9999 carries the raw reply and is posted before parsing, for the
					// login-timeout check.
					msg.what = 9999;
					msg.obj = result;
					handler.sendMessage(msg);
					// 解析获取到的数据 responseHead

					returnHead = ResponseParser.parseReturnHead(result);
					Log.i("TAG", "7011---->>>>>>"+result);
					if ("000".equals(returnHead.getResCode())) {
						
						handler.sendEmptyMessage(10000);
						
						// Parses the reply body and keeps its loanCode in global data under the
						// key loanCode.
						JSONObject jo= new JSONObject(ResponseParser.extractBody(result));
						String loancode= jo.getString("loanCode");
						//此处借款编号存储在全局中
						MyApplication.getGlobalData().putValue("loanCode", loancode);
						
					} else {
						
						handler.sendEmptyMessage(10086);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		myThread.start();
		
	}



}
