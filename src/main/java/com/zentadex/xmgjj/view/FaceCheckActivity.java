/*
 * Finishes the face-verification login after the external app sends the user back: the callback
 * URI from the launching intent is posted to the backend together with the name, ID number and
 * business number saved earlier by FaceLoginActivity. The network call runs on a worker thread,
 * and the result is handled back on the UI thread. On a "000" response the account fields in the
 * body are copied into shared preferences. The static flags tell FaceLoginActivity.onResume how
 * the attempt ended: isChk once any response arrives, and isReturn only after every preference is
 * written. The activity finishes itself on each handled outcome.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceCheckActivity extends Activity {
	private SharedPreferencesUtil sharedPreferencesUtil;
	// 认证成功的标志
	public static boolean isReturn = false;
	// 认证已返回的标志
	public static boolean isChk = false;
	
	private ProgressDialog progDialog;
	private String name,card;
	/**
	 * Sent both as the TrsCode header and as the second argument to work.request, so the two
	 * always match.
	 */
	private String tradeId="9001s";
	private NetworkClient work = new NetworkClient();
	private String bizNo;
	// 初始化控件
	private void initialize(){
		progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setMessage("认证中....");
		progDialog.setCancelable(false);
		
		sharedPreferencesUtil = new SharedPreferencesUtil(this);
		// These keys, and biz_no below, are written by FaceLoginActivity before it hands off to
		// the external app; the reads depend on those key strings staying in sync.
		name = sharedPreferencesUtil.getValue("name_str");
		card = sharedPreferencesUtil.getValue("card_str");
		bizNo = sharedPreferencesUtil.getValue("biz_no");
	}
	
	/**
	 * 将支付宝返回的链接提交认证，成功后保存用户信息
	 */
	private void initData(){
		// With no URI there is nothing to submit, so the attempt fails at once and no request is
		// sent.
		Uri uri = this.getIntent().getData();
		if (uri == null) {
			Toast.makeText(this, "登录失败！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			progDialog.show();
			// The whole callback URI, including its query, is forwarded unparsed as returnData.
			String returnUrl = uri.toString();
			
			//请求数据
			HashMap<String, String> header = new HashMap<String, String>();
			header.putAll(ApiParams.buildHeader());
			// The ID card number doubles as the teller field in the header.
			header.put("TrsTell", card);
			header.put("TrsCode", tradeId);
			
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("certNo", card);
			body.put("custName",  name);
			body.put("returnData",  returnUrl);
			body.put("bizNo",  bizNo);
			
			final String params = JsonUtil.buildRequest(header, body);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String result = work.request(params, tradeId);
					// Toasts, the dialog and finish() must run on the main thread.
					FaceCheckActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progDialog.dismiss();
							// Set before any result check so the login screen can clear its own
							// progress dialog even when this attempt fails.
							isChk = true;

							if(TextUtils.isEmpty(result)){
								Toast.makeText(FaceCheckActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
							String resCode = JsonParser.getResCode(result);
							// "000" is the only code treated as success; any other code shows the
							// server's message and finishes.
							if(resCode.equals("000")){
								
								String body = JsonParser.extractBody(result);
								try {
									JSONObject bodyObject = new JSONObject(body);
									// optString yields an empty string for a missing key, so every
									// preference below is overwritten on each successful login,
									// never left from a previous user.
									sharedPreferencesUtil.putValue("acctStatus",  bodyObject.optString("acctStatus"));// 账户状态
									sharedPreferencesUtil.putValue("bal",  bodyObject.optString("bal"));// 余额
									sharedPreferencesUtil.putValue("bankCode",  bodyObject.optString("bankCode"));// 银行代码
									sharedPreferencesUtil.putValue("centerCode",  bodyObject.optString("centerCode"));
									sharedPreferencesUtil.putValue("certNo",  bodyObject.optString("certNo"));// 身份证号码
									sharedPreferencesUtil.putValue("compAcct",  bodyObject.optString("compAcct"));// 单位账户
									sharedPreferencesUtil.putValue("compName",  bodyObject.optString("compName"));// 单位名称
									sharedPreferencesUtil.putValue("custAcct",  bodyObject.optString("custAcct"));// 公积金账号
									sharedPreferencesUtil.putValue("custName",  bodyObject.optString("custName"));// 姓名
									sharedPreferencesUtil.putValue("lastYearAvgAmt",  bodyObject.optString("lastYearAvgAmt"));// 去年月均缴存
									sharedPreferencesUtil.putValue("monthPayAmt",  bodyObject.optString("monthPayAmt"));// 月缴金额
									sharedPreferencesUtil.putValue("openDate",  bodyObject.optString("openDate"));// 开户日期
									sharedPreferencesUtil.putValue("phone",  bodyObject.optString("phone"));// 手机号码
									sharedPreferencesUtil.putValue("sessionId",  bodyObject.optString("sessionId"));
									sharedPreferencesUtil.putValue("email",  bodyObject.optString("email"));//邮箱

									// These three flags are stored under app-side key names that
									// differ from the response field names.
									sharedPreferencesUtil.putValue("is_certificate", bodyObject.optString("smFlag"));
									sharedPreferencesUtil.putValue("IS_WEAK_PWD", bodyObject.optString("weakpw"));
									sharedPreferencesUtil.putValue("USER_LEVEL", bodyObject.optString("userLevel"));
									
									// Set only after all preferences are written, so
									// FaceLoginActivity reads complete data when it resumes.
									isReturn = true;
									FaceCheckActivity.this.finish();
								} catch (JSONException e) {
									Toast.makeText(FaceCheckActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
									finish();
								}
							}else{
								String resMsg = JsonParser.getResMsg(result);
								Toast.makeText(FaceCheckActivity.this, resMsg, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
				}
			}).start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_check);
		initialize();
		initData();
	}

}
