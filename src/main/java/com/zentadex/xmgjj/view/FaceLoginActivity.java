/*
 * Runs the face-verification login. The name and ID number are posted to the backend, which
 * returns a verification URL and a business number. The URL is shown in a WebView until the page
 * redirects to the alipays scheme, which is then handed to the external app. Completion is
 * detected in onResume through FaceCheckActivity's static flags. On success it broadcasts a login
 * event and starts two independent chains: linked-card query, then personal info, then
 * setResult(3) and finish; and a newest-message query that is rebroadcast. Worker threads do all
 * network calls and post results back through mHandler or runOnUiThread. The activity shares state
 * with FaceCheckActivity only through shared preferences and those flags.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceLoginActivity extends Activity {
	private EditTextWithDel etName, etCard;//姓名、身份证号码
	private RelativeLayout rl2;
	private WebView webview;
	
	private ProgressDialog progDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				String resMsg = null;
				JSONObject json = null;
			    switch (msg.what) {
				 case 13://获取关联卡是否存在
					String jsonStr = msg.obj.toString();
					Log.e("login获取联名卡","5003>>>"+jsonStr);
					resMsg = JsonParser.getResCode(jsonStr);
					// On success is_link becomes "1"; on any other code all link fields are
					// blanked so stale card data from an earlier login is not kept.
					if (resMsg.equals("000")) {
						prefs.putValue("is_link", "1");
						jsonStr = JsonParser.extractBody(jsonStr);
						Log.e("bodyStr", jsonStr);
						try {
							json = new JSONObject(jsonStr);
							// A linkCard longer than two characters counts as present: "" or "12"
							// gives "0", "6222" gives "1".
							if(json.optString("linkCard").length()>2){
								prefs.putValue("is_have_link", "1");
							}else{
								prefs.putValue("is_have_link", "0");
							}
							prefs.putValue("linkCard",json.optString("linkCard"));
							prefs.putValue("linkCardName",json.optString("linkCardName"));
							prefs.putValue("bankName",json.optString("bankName"));
							
						} catch (JSONException e) {
							progDialog.dismiss();
							e.printStackTrace();
						}
					}else{
						prefs.putValue("is_link", "0");
						prefs.putValue("linkCard","");
						prefs.putValue("linkCardName","");
						prefs.putValue("bankName","");
						prefs.putValue("is_have_link", "0");
						Log.e("loginFail5003", JsonParser.getResMsg(jsonStr));
						progDialog.dismiss();
					}
					// Reached whether the link query succeeded or not, so the personal-info step
					// always follows it.
					loadPersonalInfo();
					break;
				case 29://个人账户信息
					jsonStr = msg.obj.toString();
					String bodyStr = JsonParser.extractBody(jsonStr);
					// The dialog is dismissed before the result code is checked, so it closes on
					// both outcomes.
					progDialog.dismiss();
					if(JsonParser.getResCode(jsonStr).equals("000")){
						try{
							JSONObject jsonObject = new JSONObject(bodyStr);
							JSONArray jsonArray = jsonObject.optJSONArray("custAcctInf");
							// Only the first entry of custAcctInf is used. A missing array or
							// entry stores an empty acctDate, and the login still counts as
							// successful.
							jsonObject = jsonArray == null ? null : jsonArray.optJSONObject(0);
							String acctDate = jsonObject == null ? "" : jsonObject.optString("acctDate");
							Log.e("acctDate", acctDate);
							prefs.putValue("acctDate", acctDate);
							Toast.makeText(FaceLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
							// Result code 3 is what the launching screen receives when this login
							// completes.
							FaceLoginActivity.this.setResult(3);
							finish();
							
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(FaceLoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					jsonStr = msg.obj.toString();
					Log.e("newData", jsonStr);
						try {
							UserMessage um = null;
							if (JsonParser.getResCode(jsonStr) != null&& JsonParser.getResCode(jsonStr).equals("000")){
								jsonStr = JsonParser.extractBody(jsonStr);
								json = new JSONObject(jsonStr);
								JSONArray array = json.optJSONArray("info");
								if (array != null && array.length() > 0) {
									int size = array.length();
									// Each pass overwrites um, so only the last parsed entry is
									// broadcast; um stays null on a non-"000" code or an empty
									// info array.
									for (int i = 0; i < size; i++) {
										um = JsonParser.parseUserMessage(array.optJSONObject(i),"1");
									}
								}
								
								progDialog.dismiss();
							} else {
								progDialog.dismiss();
								
							}
							Intent intent = new Intent("ACTION_LOGIN_MOST_NEWS");
		 					Bundle bundle = new Bundle(); 
		 					//传数据
		 				    bundle.putParcelable("msgLogin", um);
		 				    
		 				    intent.putExtras(bundle); //将bundle放入Intent
		 					
		 					//发送广播
		 					sendBroadcast(intent);
		 					
						} catch (JSONException e1) {
							progDialog.dismiss();
							e1.printStackTrace();
						}
					break;
			    }
			}
	};

	/**
	 * Must run first in onCreate, because initView reads prefs and every later step uses the
	 * dialog.
	 */
	private void initProgress() {
		prefs = new SharedPreferencesUtil(this);
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage("验证中....");
		progDialog.setCancelable(false);
	}
	
	/** 关闭键盘事件 */
	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = new View(activity);
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	/**
	 * Preferences are shared with FaceCheckActivity, which reads name_str, card_str and biz_no and
	 * writes the account fields read here.
	 */
	private SharedPreferencesUtil prefs;
	private NetworkClient work=new NetworkClient();
	private String card_str,name_str;
	/**
	 * Used as both the TrsCode header and the request trade argument in startFaceVerify.
	 */
	private String tradeid = "9002s";
	// 初始化控件
	private void initView() {
		// Prefills the form from the custName and certNo that a previous successful login stored.
		name_str = prefs.getValue("custName");
		card_str = prefs.getValue("certNo");
		etName = (EditTextWithDel)findViewById(R.id.name);
		etCard = (EditTextWithDel)findViewById(R.id.cardId);
		
		rl2 = (RelativeLayout)findViewById(R.id.rl2);
		webview = (WebView)findViewById(R.id.webview);
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(webSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setSupportZoom(true);
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Closes the dialog left open from the request or from the external hand-off once
				// any page finishes loading.
				if(progDialog.isShowing())
					progDialog.dismiss();
			}
			@SuppressLint("NewApi") @Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(progDialog.isShowing())
					progDialog.dismiss();
				// On a load failure the form is brought back and the WebView hidden so the user
				// can retry.
				rl2.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				Toast.makeText(FaceLoginActivity.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			@SuppressLint("NewApi") @Override
			public void onReceivedError(WebView view,WebResourceRequest request,
					WebResourceError error) {
				// Subresource failures such as images or scripts are ignored; only a failed main
				// page resets the screen.
				if(!request.isForMainFrame())
					return;
				if(progDialog.isShowing())
					progDialog.dismiss();
				rl2.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				Toast.makeText(FaceLoginActivity.this, "加载失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing the alipays platform scheme is sent to the external app
				// through ACTION_VIEW; the dialog stays up until onResume sees isChk or isReturn.
				if (url.contains("alipays://platformapi")) {
					rl2.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
					progDialog.show();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					// Every other URL is kept inside the WebView; returning true stops the system
					// from opening a browser.
					view.loadUrl(url);
				}
				return true;
			}
		});
		
		etName.setText(name_str);
		etCard.setText(card_str);
		
	}
	
	/**
	 * 打开实名认证页面，未安装支付宝时提示下载
	 * @param url
	 */
	private void openVerifyPage(String url){
		// The name and ID number are stored for FaceCheckActivity only when the external app can
		// be launched.
		boolean isInstalled = isAlipayInstalled();
		if(isInstalled){
			prefs.putValue("name_str", name_str);
			prefs.putValue("card_str", card_str);
			rl2.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.loadUrl(url);
		}else{
			// Without the app the flow stops here. The positive button opens the app's download
			// page in a browser, and the negative button just closes the dialog.
			progDialog.dismiss();
			new AlertDialog.Builder(FaceLoginActivity.this)
					.setMessage("是否下载并安装支付宝完成认证?")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent noSignIntent = new Intent(Intent.ACTION_VIEW);
							noSignIntent.setData(Uri.parse("https://m.alipay.com"));
							startActivity(noSignIntent);
						 }
					}).setNegativeButton("算了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
					}
			}).show();
		}
	}
	
	/**
	 * 1.获取请求url
	 * 姓名、身份证号码不能为空
	 */
	private void setListners() {
		findViewById(R.id.unit_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View arg0) {
				// Trimmed first, so input made only of spaces is rejected as empty.
				name_str = etName.getText().toString().trim();
				card_str = etCard.getText().toString().trim();
				
				if (TextUtils.isEmpty(name_str)) {
					Toast.makeText(FaceLoginActivity.this, "姓名不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(card_str)) {
					Toast.makeText(FaceLoginActivity.this, "身份证号码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// 隐藏输入法
				hideSoftKeyboard(FaceLoginActivity.this);
	
				startFaceVerify();
			}
			
		});
	}
	
	private void startFaceVerify(){
		progDialog.show();
		
		HashMap<String, String> mapHeader = new HashMap<String, String>();// 请求初始数据
		mapHeader.putAll(ApiParams.buildHeader());
		mapHeader.put("TrsTell", card_str);
		mapHeader.put("TrsCode", tradeid);
		
		HashMap<String, String> mapBody = new HashMap<String, String>();
		mapBody.put("certNo", card_str);
		mapBody.put("custName",  name_str);
		// The app's own scheme is given as the return address the verification page should send
		// the user back to.
		mapBody.put("returnUrl",  "xmgjjperson://");
		
		final String param_str = JsonUtil.buildRequest(mapHeader, mapBody);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = work.request(param_str, tradeid);
				FaceLoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(TextUtils.isEmpty(result)){
							progDialog.dismiss();
							Toast.makeText(FaceLoginActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
							return;
						}
						String resCode = JsonParser.getResCode(result);
						if(resCode.equals("000")){
							String body = JsonParser.extractBody(result);
							// A plain substring test made before parsing; a body without "url"
							// anywhere fails without building a JSONObject.
							if(body.contains("url")){
								try {
									JSONObject bodyObject = new JSONObject(body);
									// getString throws when bizNo or url is missing, which lands
									// in the catch and shows the failure toast.
									prefs.putValue("biz_no",  bodyObject.getString("bizNo"));
									String url = bodyObject.getString("url");
									openVerifyPage(url);
								} catch (JSONException e) {
									progDialog.dismiss();
									Toast.makeText(FaceLoginActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
								}
							}else{
								progDialog.dismiss();
								Toast.makeText(FaceLoginActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
							}
						}else{
							progDialog.dismiss();
							Toast.makeText(FaceLoginActivity.this, JsonParser.getResMsg(result), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}
	
	private boolean isAlipayInstalled(){
		PackageManager packageManager = getPackageManager();
		Intent alipay = new Intent(Intent.ACTION_VIEW);
		alipay.setData(Uri.parse("alipays://"));
		// Installed means at least one activity can resolve an ACTION_VIEW intent for the alipays
		// scheme; a null or empty list means not installed.
		List<ResolveInfo> list = packageManager.queryIntentActivities(alipay, packageManager.GET_RESOLVED_FILTER);
		if (list!= null && list.size() >0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 查询关联卡
	 */
	private void queryLinkedCard(String bankCode, String custAcct) {
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5003");
		
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("bankCode", bankCode);
		body.put("custAcct", custAcct);
		final String param = JsonUtil.buildRequest(header, body);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The raw result, which may be empty, goes to mHandler as what 13.
				final String result = work.request(param, "5003");
				Log.e("login5003", result);
				Message msg = new Message(); 
                msg.what = 13; 
                msg.obj = result; 
                mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 根据公积金账号查询个人账户信息
	 */
	private void loadPersonalInfo(){
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5001");
		HashMap<String, String> body = new HashMap<String, String>();
		String Acct=prefs.getValue("custAcct");
		Log.e("custAcct", Acct);
		// Only an account number longer than three characters is queried; otherwise no request is
		// sent, and the chain ends without calling setResult or finish.
		if(Acct.length()>3){
			body.put("custAcct", Acct);
			// The first page of up to 20 rows is requested, but the handler only reads the first
			// entry.
			body.put("page", "1");
			body.put("rows", "20");
			
			final String param = JsonUtil.buildRequest(header, body);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String result = work.request(param, "5001");
					Message msg = new Message(); 
	                msg.what = 29; 
	                msg.obj = result; 
	                mHandler.sendMessage(msg);
	                Log.e("login5001个人信息",result);
				}
			}).start();
		}
	}
	
	/**
	 * 查询消息
	 * @param receiveId
	 */
	public void queryNewsMessages(String receiveId) {
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("trsSerial", "");
		head.put("TrsCode", "9010");
		HashMap<String, String> body = new HashMap<String, String>();
		// The ID number from the last login serves as the message receiver id, and only one row is
		// requested.
		body.put("receiveId", receiveId);
		body.put("page", "1");
		body.put("rows", "1");
		final String param = JsonUtil.buildRequest(head, body);
		Log.i("TAG", "request 9010");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = work.request(param, "9010");
				Message msg = new Message(); 
                msg.what = 2; 
                msg.obj = result; 
                mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_login);
		initProgress();
		initView();
		setListners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window.
		if(progDialog.isShowing())
			progDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked before isChk, since a successful return sets both; only isReturn is cleared in
		// this branch.
		if(FaceCheckActivity.isReturn){ // 该标志主要标识用户是否已经登录
			FaceCheckActivity.isReturn = false;// 用完之后必须重置登录状态.
			// The login broadcast goes out first; the link-card and message queries that follow
			// read the account fields FaceCheckActivity has just stored.
			Intent account = new Intent("ACTION_LOGIN_OK");
			sendBroadcast(account);
			queryLinkedCard(prefs.getValue("bankCode"), prefs.getValue("custAcct"));//联名卡
			queryNewsMessages(prefs.getValue("certNo"));
			
		}else if(FaceCheckActivity.isChk){// 认证已返回但未登录成功
			// A response arrived but login did not succeed, so only the hand-off dialog is closed
			// and the form stays for another attempt.
			FaceCheckActivity.isChk = false;
			if(progDialog.isShowing())
				progDialog.dismiss();
		}
	}
	
}
