/*
 * Lists the signed-in customer's loans in an XListView that loads more pages on demand. onCreate
 * prepares the dialog and preferences, wires the list, shows the dialog and calls loadData.
 * loadData builds a request from the stored certNo and custName plus the page field and sends it
 * on a worker thread. The reply returns to the main thread through handler, which builds the
 * adapter for page 1 or appends to it for later pages. Because loadData, handler and onLoadMore
 * all share page, its value when a reply arrives decides which branch runs. Tapping a loan shows a
 * notice or opens LoanProgressActivity.
 */
package com.zentadex.xmgjj.loanproview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.LoanGjjInfoAdapter;
import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的房贷列表
 */
public class LoanMortgageActivity extends Activity implements AdapterView.OnItemClickListener,XListView.XListViewListener,XListView.XScrollListener{
	
	private XListView listView;
	private SharedPreferencesUtil prefs; 
	/**
	 * Backs the adapter created for page 1, and onItemClick indexes it by position.
	 */
	private List<LoanGjjInfo> loanList = new ArrayList<LoanGjjInfo>();
	private NetworkClient httpClient = new NetworkClient();
	private ProgressDialog progressDialog;
	private LoanGjjInfoAdapter loanAdapter;
	/**
	 * Page number starting at 1, sent with each request; onLoadMore raises it once the adapter
	 * exists.
	 */
	private int page = 1;
	
	private LinearLayout backLinear;
	
	/**
	 * Must run before loadData, which reads prefs, and before onCreate shows the dialog.
	 */
	private void initDialog(){
		prefs = new SharedPreferencesUtil(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载数据,请稍等");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
	}
	
	private void initViews(){
		listView = (XListView) findViewById(R.id.mortgage_list_view);
		//ListView监听
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		
		backLinear = (LinearLayout) findViewById(R.id.mortgage_back_linear);
		backLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
	
	/**
	 * Requests one page of up to 20 rows under TrsCode "7008". The network call runs on a new
	 * thread so the UI thread is not blocked, and the reply is posted to handler as what 1.
	 */
	private void loadData(){
		
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "7008");
		HashMap<String, String> body = new HashMap<String,String>();
		//获取到用户名,身份证
		body.put("certNo", prefs.getString("certNo"));
		body.put("certType", "A");
		body.put("custName", prefs.getString("custName"));
		body.put("page", String.valueOf(page));
		body.put("rows", "20");
		
		// The request string is built on the calling thread, so it carries the page value at call
		// time even if page changes before the worker sends it.
		final String request = JsonUtil.buildRequest(header,body);
		Thread th = new Thread(new Runnable() {
		
			@Override
			public void run() {
				String data = httpClient.sendRequest(request, "7008");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		th.start();
		
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the worker thread only posts to it.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				String data = msg.obj.toString();
				// Both pull indicators are stopped on every reply, success or failure.
				listView.stopRefresh();
				listView.stopLoadMore();
				Log.e("7008data--->", data);
				
				AppUtils.handleLoginTimeout(msg.obj.toString(), LoanMortgageActivity.this, LoanMortgageActivity.this);

				String resCode0 = JsonParser.getResCode(data);
				// A null result code is treated as a failed connection, and no parsing is
				// attempted.
				if (resCode0==null) {
					Toast.makeText(LoanMortgageActivity.this, "网络连接中断或连接服务器失败,请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					if (JsonParser.getResCode(data).equals("000")) {
						// 查询成功
						try {
							String body = JsonParser.extractBody(data);
							JSONObject jsonObject = new JSONObject(body);
							String total = jsonObject.optString("totalNum");
							Log.e("totalNum", total);
							
							if (total.equals("0")) {
								Toast.makeText(LoanMortgageActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							}
							ArrayList<LoanGjjInfo> morelist = new ArrayList<LoanGjjInfo>();
							
							// Page 1 creates a new adapter over loanList. Later pages append
							// through loanAdapter.addInfos, so they depend on page 1 having set
							// the adapter.
							if (page == 1) {
								JSONArray jsonArray = jsonObject.optJSONArray("loanInfo");
								// A missing loanInfo array counts as empty. An empty first page
								// closes the screen; an empty later page only shows a toast.
								if (jsonArray == null) jsonArray = new JSONArray();
								if (jsonArray.length() == 0) {
									Toast.makeText(LoanMortgageActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
									onBackPressed();

								} else {
									for (int i = 0; i < jsonArray.length(); i++) {
										LoanGjjInfo info = JsonParser.parseLoanGjjInfo(jsonArray.optJSONObject(i));
										loanList.add(info);
									}
								}
								loanAdapter = new LoanGjjInfoAdapter(loanList,LoanMortgageActivity.this);
								listView.setAdapter(loanAdapter);

							} else {
								JSONArray jsonArray = jsonObject
										.optJSONArray("loanInfo");
								if (jsonArray == null) jsonArray = new JSONArray();
								if (jsonArray.length() == 0) {
									Toast.makeText(LoanMortgageActivity.this,
											"没有更多数据了", Toast.LENGTH_SHORT)
											.show();
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									LoanGjjInfo moreinfo = JsonParser
											.parseLoanGjjInfo(jsonArray
													.optJSONObject(i));
									morelist.add(moreinfo);
								}
								loanAdapter.addInfos(morelist);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					} else {
						Toast.makeText(LoanMortgageActivity.this, JsonParser.getResMsg(data), Toast.LENGTH_SHORT).show();
						// A failed first page leaves nothing to show, so the screen closes; a
						// failed later page keeps the rows already loaded.
						if (page == 1) {
							onBackPressed();
						} 
					}
				
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_mortgage);
		initDialog();
		initViews();
		progressDialog.show();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window when the activity ends while
		// a request is still running.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			final LoanGjjInfo info = loanList.get(position);
			// A text30 of "13" only shows a notice built from the text5 date; any other value
			// opens the progress screen.
			if(info.getText30().equals("13")){
				AlertDialog.Builder builder = new AlertDialog.Builder(LoanMortgageActivity.this);
				builder.setTitle("提示");
				builder.setMessage("您的住房公积金贷款已于" + AppUtils.formatDateChinese(""+ info.getText5()) + "发放!");
				builder.setCancelable(false);
				builder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			} else {
				Intent intent = new Intent(LoanMortgageActivity.this, LoanProgressActivity.class);
				Bundle bundle = new Bundle();
				// LoanProgressActivity reads the item back under the same "loadProgress" key and
				// sends its text32 as the loan code.
				bundle.putParcelable("loadProgress",info);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onXScrolling(View view) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		// Once the first page is shown, the page is raised before the request, so the response
		// handler sees the new page number.
		if (loanAdapter != null) page++;
		loadData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
