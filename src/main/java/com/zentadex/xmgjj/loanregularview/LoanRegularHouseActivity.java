/*
 * Loads the current customer's houses from the server and lists them. Tapping a row opens
 * LoanBorrowerInfoActivity. onCreate shows a loading dialog and calls requestHouseList. That
 * method sends a request with transaction code "5005" on a background thread and posts the
 * response string to handler as message what 5. The handler runs on the main thread: it closes the
 * dialog, then either fills the list from the parsed body or shows the server message and goes
 * back.
 */
package com.zentadex.xmgjj.loanregularview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.HouseInfoAdapter;
import com.zentadex.xmgjj.entity.EntityMarker;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 个人贷款正常还款选择房子
 **/
public class LoanRegularHouseActivity extends Activity{

	private ListView houseList;
	private LinearLayout backLayout;
	private SharedPreferencesUtil preferencesUtil;
	private SqlUtil sqlUtil;
	private LoadingDialog loadingDialog;
	private HouseInfoAdapter houseAdapter;
	/**
	 * Shared by the request thread; the response is handed back only through handler.
	 */
	private NetworkClient httpRequester=new NetworkClient(); //网络请求
	//handler
		Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Matches the what value set in requestHouseList; any other message is ignored.
				case 5:
					// Dismissed before any check, so the dialog closes on both the success and the
					// failure path.
					loadingDialog.dismiss();
					// msg.obj must be non-null, because toString() is called on it directly.
					String json5=msg.obj.toString();	
					AppUtils.handleLoginTimeout(msg.obj.toString(), LoanRegularHouseActivity.this, LoanRegularHouseActivity.this);
					Log.e("5005data", json5);
					// Only a result code equal to "000" takes the parsing path. A null code or any
					// other value shows getResMsg and leaves the screen.
					if(JsonParser.getResCode(json5)!=null && JsonParser.getResCode(json5).equals("000")){
						String Body = JsonParser.extractBody(json5);	
						// On JSONException the trace is printed and the list keeps no adapter; the
						// dialog is already gone.
						try {
							JSONObject object=new JSONObject(Body);
							List<EntityMarker> houseInfos=JsonParser.parseHouseInfoList(object);
							houseAdapter=new HouseInfoAdapter(houseInfos, LoanRegularHouseActivity.this);
							houseList.setAdapter(houseAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(LoanRegularHouseActivity.this, JsonParser.getResMsg(json5), Toast.LENGTH_SHORT).show();
						onBackPressed(); //交易不成功，返回上一层
					}
					// Attached on both branches. The tapped position and id are not put into the
					// Intent, so every row opens the same screen with no extras.
					houseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent=new Intent(LoanRegularHouseActivity.this,LoanBorrowerInfoActivity.class);
							startActivity(intent);
						}
					});
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
	private void initViews(){
		houseList=(ListView)findViewById(R.id.loan_regular_house_list);
		backLayout=(LinearLayout)findViewById(R.id.loan_regular_back_linear);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	private void initUtils(){
		preferencesUtil=new SharedPreferencesUtil(LoanRegularHouseActivity.this);
		sqlUtil=new SqlUtil(this);
		loadingDialog=new LoadingDialog(LoanRegularHouseActivity.this, "正在加载数据,请稍等");
	}
	
	/**
	 * The header is ApiParams.buildHeader plus TrsCode "5005", and the single parameter custIdNo
	 * is read from the "certNo" preference. The body is serialized on the calling thread; only the
	 * network call runs on the new thread.
	 */
	public void requestHouseList(){
		HashMap<String,String> header=new HashMap<String,String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5005");
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("custIdNo", preferencesUtil.getString("certNo"));
		// Declared final so the anonymous Runnable may capture it.
		final String requestBody=JsonUtil.buildRequest(header, params);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String str=httpRequester.sendRequest(requestBody, "5005");
				// The network result goes back only through handler, because the view update must
				// happen on the main thread.
				Message msg=new Message();
				msg.what=5;
				msg.obj=str;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * The dialog is shown before the request starts, so it stays visible until the handler's case
	 * 5 dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_regular_house);
		initUtils();
		initViews();
		loadingDialog.show();
		requestHouseList();
	}
	

}
