/*
 * Searches service branches by bank and business type and shows the results in a paged
 * pull-to-refresh list. The bank spinner lists names read from the local database under
 * "BANKCODE", and the business type spinner holds three fixed entries. The search button, a pull
 * to refresh and a load-more gesture all call requestBranches with the shared page counter. That
 * method sends request 9014 for 20 rows on a worker thread. The worker stores the parsed head and
 * branch list in fields and signals the handler, which replaces the list for page 1 and appends
 * for later pages.
 */
package com.zentadex.xmgjj.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zentadex.xmgjj.adapter.BankBranchesAdapter;
import com.zentadex.xmgjj.entity.BankBranches;
import com.zentadex.xmgjj.entity.BankBranchesList;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class BankBranchesActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,XListView.XListViewListener{
	
	private Spinner bankSpinner;
	private Spinner busTypeSpinner;
	private Button searchButton;
	private RelativeLayout loadingLayout;
	private RelativeLayout exitLayout;
	
	private XListView listView;
	/**
	 * The names shown in the bank spinner; requestBranches maps the selected name back to a code.
	 */
	private List<String> bankCodes;
	private List<String> busTypeNames;
	/**
	 * branches holds only the latest page, while allBranches accumulates every page shown and
	 * backs the adapter.
	 */
	private List<BankBranches> branches,allBranches;
	private BankBranchesList branchList;
	private BankBranchesAdapter adapter;
	
	// 返回的报文头及返回的网点数据
		private ReturnHead returnHead;
		private String bankCode,busType;
		/**
		 * The page number sent in the next request; page 1 rebuilds the list and any larger page
		 * appends to it.
		 */
		private int page=1;
		
		private NetworkClient httpClient=new NetworkClient();
		
		@SuppressLint("HandlerLeak")
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// Every message, including the early 9999 signal, dismisses the loading dialog and
				// ends any refresh or load-more animation.
				DialogUtil.dismissLoadingDialog();
				//停止刷新
				listView.stopLoadMore();
				listView.stopRefresh();
				switch(msg.what){
				// branchList is written by the worker thread before it sends 10000, and it is read
				// here on the handler's thread.
				case 10000:
					loadingLayout.setVisibility(View.VISIBLE);
					// 每页20条数据, page==1显示列表, page>1添加数据
					branches = branchList.getRow();
					if (page == 1) {
						allBranches = new ArrayList<BankBranches>(100);
						// On page 1 the insert index is (1 - 1) * 20 + 0 = 0, so the fresh list
						// simply receives the first page.
						allBranches.addAll((page - 1) * 20 + 0, branches);
						setupAdapter();
					} else {
						allBranches.addAll(branches);
						adapter.notifyDataSetChanged();
					}
					break;
				case 10086:
					// returnHead was parsed by the worker before it sent 10086, so its message is
					// available here.
					ToastUtil.showShortToast(BankBranchesActivity.this,returnHead.getResMsg());
					break;
				// The 9999 case runs once per request with the raw reply, before the worker sends
				// 10000 or 10086.
				case 9999:
					AppUtils.handleLoginTimeout(msg.obj.toString(), BankBranchesActivity.this,BankBranchesActivity.this);
					break;
				}
				
			}
		};

	
	// 完成listview的绘制并显示
	private void setupAdapter() {
		adapter = new BankBranchesAdapter(allBranches,BankBranchesActivity.this);
		listView.setAdapter(adapter);
	}
     

	//获取数据库中的银行列表(BANKCODE--银行简称代码)
	private void loadBankCodes() {
		// Must run before initViews, because the bank spinner adapter is built from this list.
		bankCodes = MyApplication.getSqlUtil().getNameList("BANKCODE");
	}
	
	private void initViews() {
		busTypeNames=new ArrayList<String>();
		busTypeNames.add("住房公积金缴存提取");
		busTypeNames.add("住房公积金委托还贷");
		busTypeNames.add("住房公积金贷款受理");
	
		bankSpinner= (Spinner) findViewById(R.id.activity_bank_branches_sp1);
		ArrayAdapter<String> bankadapter = new ArrayAdapter<String>(BankBranchesActivity.this,
				R.layout.item_spinner_show,
				bankCodes);
		bankSpinner.setAdapter(bankadapter);
		
		busTypeSpinner=(Spinner) findViewById(R.id.activity_bank_branches_sp2);
		ArrayAdapter<String> busadapter = new ArrayAdapter<String>(BankBranchesActivity.this,
				R.layout.item_spinner_show,
				busTypeNames);
		busTypeSpinner.setAdapter(busadapter);
		
		listView = (XListView) findViewById(R.id.activity_bank_branches_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this); //滚动监听
		listView.setOnItemClickListener(this); //条目点击
		
		searchButton=(Button) findViewById(R.id.activity_bank_branches_btn);
		loadingLayout=(RelativeLayout) findViewById(R.id.activity_bank_branches_rl3);
		exitLayout=(RelativeLayout) findViewById(R.id.activity_bank_branches_exit);
		searchButton.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
	}

	//网点信息查询
	private void requestBranches() {
		if (page==1) {
			// The blocking dialog appears only for a first-page load; later pages rely on the
			// list's own footer state.
			DialogUtil.showLoadingDialog(BankBranchesActivity.this);
		}
		//将中文银行名称转换成银行简称代码--(BANKCODE--银行简称代码)
		bankCode=MyApplication.getSqlUtil().getCode(bankSpinner.getSelectedItem().toString(), "BANKCODE");
		
		int position = busTypeSpinner.getSelectedItemPosition();
		// The position maps to a two-digit type code: position 0 gives "01", 1 gives "02", and
		// anything else, such as 2, gives "03".
		if (position == 0) {
        busType="01";
		}else if (position == 1) {
			busType="02";
		} else {
			busType="03";
		}
		
		String  body=null;
		HashMap<String, String> headers=new HashMap<String, String>();
		headers.putAll(ApiParams.buildHeader());
		headers.put("TrsCode", "9014");
		
		HashMap<String, String> bodys=new HashMap<String, String>();
		bodys.put("bankCode", bankCode);
		bodys.put("busType", busType);
		// With 20 rows per page, page 3 asks for rows 41 to 60 of the result set.
		bodys.put("page", String.valueOf(page));
		bodys.put("rows", "20");
	
		body = JsonUtil.buildRequest(headers, bodys);
		final String requestBody=body;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//通过网络客户连机交易
					String result = httpClient.request(requestBody,"9014");
					
					Message msg=new Message();
					// The raw reply goes to the handler first so that AppUtils.handleLoginTimeout
					// sees it even when parsing fails later.
					msg.what=9999;
					msg.obj=result;
					handler.sendMessage(msg);
					
					Log.i("TAG", "9014data--->"+result);
					//解析报文头部
					returnHead = ResponseParser.parseReturnHead(result);
					if ("000".equals(returnHead.getResCode())) {
						//解析返回的网点信息报文体
						branchList = ResponseParser.parseBankBranches(result);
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
	

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onRefresh() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timenow = sdf.format(date);
		listView.setRefreshTime(timenow);
		// Resets the page counter and the refresh time label, then reloads from page 1.
		page=1;
		requestBranches();
	}

	@Override
	public void onLoadMore() {
		// The counter is advanced before the request, so the handler sees page > 1 and appends to
		// allBranches.
		page++;
		requestBranches();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_bank_branches_btn:
			// A new search always restarts at page 1, so the handler discards the accumulated list
			// and builds a new adapter.
			page=1;//从第一页重新查询
			requestBranches();
			break;
			
		case R.id.activity_bank_branches_exit:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_branches);
		loadBankCodes();
		initViews();

		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing either spinner only resets the page counter; no request is sent until a
				// search or a list gesture.
				page=1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		busTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				page=1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	
}
