/*
 * Shows the processing steps of one loan. initViews binds the views, reads the LoanGjjInfo passed
 * under "loadProgress" and calls loadProgress with its text32. loadProgress shows the dialog and
 * sends a TrsCode "7003" request on a worker thread. handler receives the reply as what 5 on the
 * main thread, turns each loanFlow entry into a LoanProgress and adds a LoanProgressView built
 * from them to loanLinear. It also reveals the cancel-count row when cancelCnt is positive and the
 * row that opens LoanBusProDiagram. An error code or an empty flow closes the screen.
 */
package com.zentadex.xmgjj.loanproview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.entity.LoanProgress;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.LoanProgressView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款进度
 */
public class LoanProgressActivity extends Activity{

	private LinearLayout backLinear;
	
	private LinearLayout loanLinear;
	private LinearLayout cancelCalLinear;
	private TextView cancelCountText;
	
	private NetworkClient httpClient = new NetworkClient();
	private ProgressDialog progressDialog;
	private LoanProgressView progressView;
	/**
	 * Filled from the reply and handed as a whole to LoanProgressView.
	 */
	private List<LoanProgress> progressList = new ArrayList<LoanProgress>();
	private LinearLayout lookImgLinear;
	
	private void initDialog(){
		progressDialog = new ProgressDialog(LoanProgressActivity.this);
		progressDialog.setMessage("正在加载数据,请稍等");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * 加载贷款进度
	 * @param loanCode
	 */
	private void loadProgress(String loanCode){
		// Needs initDialog to have run first; onCreate calls it before initViews for this reason.
		progressDialog.show();
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "7003");
		HashMap<String, String> body = new HashMap<String,String>();
		body.put("loanCode", loanCode);
		
		final String request = JsonUtil.buildRequest(header,body);
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String data = httpClient.sendRequest(request, "7003");
				Message msg = new Message();
				msg.what = 5;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		th.start();
	}
	
	/**
	 * Bound to the main thread when it is created, so it may update views for results posted from
	 * the request thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				progressDialog.dismiss();
				String data = msg.obj.toString();
				
				// 会话超时处理
				AppUtils.handleLoginTimeout(msg.obj.toString(), LoanProgressActivity.this, LoanProgressActivity.this);

				Log.e("7003data", data);
				if (JsonParser.getResCode(data).equals("000")) {
						try {
							String body = JsonParser.extractBody(data);
							JSONObject jsonObject = new JSONObject(body);
							// The count is read twice: as text for display and as an int for the
							// test. optInt gives 0 for a missing or non-numeric value, so the row
							// then stays as the layout sets it.
							String cancelCount = jsonObject.optString("cancelCnt");
							//已经撤销次数
							if (jsonObject.optInt("cancelCnt")>0) {
								cancelCalLinear.setVisibility(View.VISIBLE);
								cancelCountText.setText(cancelCount);
							}
							JSONArray jsonArray = jsonObject.optJSONArray("loanFlow");
							// The view is built only when at least one flow entry exists. Each
							// entry keeps finishFlag, processName and processMsg as strings, and
							// optString gives an empty string for a missing key.
							if (jsonArray != null && jsonArray.length()>0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject flowObject = jsonArray.optJSONObject(i);
									LoanProgress progress = new LoanProgress();
									progress.setFinishFlag(flowObject.optString("finishFlag"));
									progress.setProcessName(flowObject.optString("processName"));
									progress.setProcessMsg(flowObject.optString("processMsg"));
									progressList.add(progress);
								}
								progressView = new LoanProgressView(LoanProgressActivity.this,progressList);
								loanLinear.addView(progressView);
								// The diagram row becomes visible only after a non-empty flow has
								// been drawn.
								lookImgLinear.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(LoanProgressActivity.this, "没有加载到数据", Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					
					
				} else {
					Toast.makeText(LoanProgressActivity.this, JsonParser.getResMsg(data), Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void initViews(){
		cancelCountText = (TextView) findViewById(R.id.loan_progress_look_cancelCount);
		cancelCalLinear = (LinearLayout) findViewById(R.id.loan_progress_look_cal_linear);
		loanLinear = (LinearLayout) findViewById(R.id.loan_progress_loan_linear);
		backLinear = (LinearLayout) findViewById(R.id.loan_progress_back_linear);
		backLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		lookImgLinear = (LinearLayout) findViewById(R.id.loan_progress_look_img);
		lookImgLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoanProgressActivity.this, LoanBusProDiagram.class);
				startActivity(intent);
			}
		});
		
		// The views that handler uses are bound above, before the request starts here. Without
		// extras no request is made and the dialog is never shown.
		Bundle bundle=this.getIntent().getExtras();
		if (bundle != null) {
			try {
				LoanGjjInfo info = (LoanGjjInfo)bundle.getParcelable("loadProgress");
				loadProgress(info.getText32());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_progress);
		// initDialog must come first because initViews may call loadProgress, which shows the
		// dialog.
		initDialog();
		initViews();
	}
}
