/*
 * Loads every balance-change entry of the stored account between the two dates passed in the
 * intent and shows them in a list. requestDetails() starts a worker thread that requests one page
 * after another, collects all pages and then hands the whole list to the main-thread handler in
 * one message. Any failed page sends a failure message instead, so partial results are never
 * shown. The handler closes the loading dialog first, then either refills the adapter's list or
 * reports the error and closes the screen.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.adapter.AccountDetailAdapter;
import com.zentadex.xmgjj.entity.AccountDetail;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 账户明细界面：按 AccountDetailChangeActivity 选定的起止日期（extra "ABCDONE"/"ABCDTWO"，yyyyMMdd）
 * 查询本人公积金账户的余额变更明细，用 AccountDetailAdapter 列出；没有明细时显示“暂无明细”。
 * <p>
 * 交易码 5002：代码里没有任何地方写出账户明细的交易码，这里取 5001（账户信息）与 5003 之间的 5002。
 * 请求体 custAcct、beginDate、endDate、page、rows；应答 BODY 的 custDetail 数组（ResponseParser.parseAccountDetailList）
 * 和 totalNum。后台线程按页（每页 20 条）取到 totalNum 条再一次显示。
 */
public class AccountDetailActivity extends Activity {

	/** 账户明细查询交易码（见类注释） */
	private static final String TRS_CODE = "5002";
	/** 每页条数 */
	private static final int ROWS = 20;

	/**
	 * Message codes from the worker thread: WHAT_DETAILS carries the full List<AccountDetail>,
	 * WHAT_FAIL the raw response text.
	 */
	private static final int WHAT_DETAILS = 5002;
	private static final int WHAT_FAIL = 9;

	private RelativeLayout exitLayout;
	private ListView listView;
	private TextView emptyView;

	private SharedPreferencesUtil prefs;
	/**
	 * Its calls block, so it is used only from the worker thread in requestDetails().
	 */
	private NetworkClient requester = new NetworkClient();
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<AccountDetail> details = new ArrayList<AccountDetail>();
	private AccountDetailAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Runs before the switch, so both the success and the failure path close the loading
			// dialog.
			DialogUtil.dismissLoadingDialog();

			switch (msg.what) {
			case WHAT_DETAILS:
				details.clear();
				details.addAll((List<AccountDetail>) msg.obj);
				adapter.notifyDataSetChanged();
				// 没有明细时只显示提示文字
				boolean empty = details.isEmpty();
				// With no entries, for example when totalNum is 0, the list is hidden and only the
				// empty text shows.
				listView.setVisibility(empty ? View.GONE : View.VISIBLE);
				emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
				break;
			case WHAT_FAIL:
				String response = (String) msg.obj;
				// 会话超时：回到登录界面并关闭本界面
				if (AppUtils.handleLoginTimeout(response, AccountDetailActivity.this,
						AccountDetailActivity.this)) {
					return;
				}
				// An empty resCode is reported as a connection failure; a non-empty one means the
				// server answered, so its own message is shown.
				String resCode = JsonParser.getResCode(response);
				if (TextUtils.isEmpty(resCode)) {
					ToastUtil.showShortToast(AccountDetailActivity.this, "网络连接中断或连接服务器失败,请稍后重试");
				} else {
					ToastUtil.showShortToast(AccountDetailActivity.this, JsonParser.getResMsg(response));
				}
				// Every failure closes the screen, because nothing is shown without the complete
				// list.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		// 加入答应activity的集合
		AppManager.getInstance().addActivity(this);
		prefs = new SharedPreferencesUtil(this);
		initViews();
		// Called once, from onCreate. The dates come only from the intent, so a new range needs a
		// new launch of this screen.
		requestDetails();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		exitLayout = (RelativeLayout) findViewById(R.id.account_detail_exit);
		listView = (ListView) findViewById(R.id.account_detail_listview);
		emptyView = (TextView) findViewById(R.id.account_detail_empty);

		adapter = new AccountDetailAdapter(details, this);
		listView.setAdapter(adapter);

		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 请求网络,获取起止日期内的账户明细（逐页取完）
	 */
	private void requestDetails() {
		DialogUtil.showLoadingDialog(this);
		// 请求报文头Map
		final HashMap<String, String> headerMap = new HashMap<String, String>();
		// The common header is copied first and TrsCode is put afterwards, so this transaction
		// code wins over any TrsCode in the common header.
		headerMap.putAll(ApiParams.buildHeader());
		headerMap.put("TrsCode", TRS_CODE);

		// 请求报文体Map
		final HashMap<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("custAcct", prefs.getString("custAcct"));
		// The dates are passed on unchecked; a missing extra puts a null value in the body.
		bodyMap.put("beginDate", getIntent().getStringExtra("ABCDONE"));
		bodyMap.put("endDate", getIntent().getStringExtra("ABCDTWO"));
		// page is not set here; the worker thread writes it before each request, and after this
		// point only that thread uses both maps.
		bodyMap.put("rows", String.valueOf(ROWS));

		new Thread(new Runnable() {

			public void run() {
				// Pages are gathered in a local list and handed over only at the end, so the
				// adapter's list is never touched from this thread.
				List<AccountDetail> all = new ArrayList<AccountDetail>();
				// Declared outside the loop so the JSONException path can report the last response
				// received.
				String response = "";
				try {
					int page = 0;
					// The loop stops once page * ROWS reaches the totalNum of the latest page.
					// Example: totalNum 45 fetches pages 1, 2 and 3 (20, 40 and 60 rows covered)
					// and stops after page 3. totalNum 0 still costs one request.
					do {
						// The pre-increment makes the first request page 1.
						bodyMap.put("page", String.valueOf(++page));
						response = requester.sendRequest(JsonUtil.buildRequest(headerMap, bodyMap), TRS_CODE);
						Log.i("TAG", TRS_CODE + "---------->>>>" + response);
						// 任何一页失败都按失败处理（超时、网络或服务器错误）
						if (!"000".equals(JsonParser.getResCode(response))) {
							handler.sendMessage(handler.obtainMessage(WHAT_FAIL, response));
							return;
						}
						// Parsing can throw JSONException, which sends the same failure message
						// carrying this page's response.
						all.addAll(ResponseParser.parseAccountDetailList(response));
					} while (page * ROWS < Integer.parseInt(ResponseParser.getTotalNum(response)));
					handler.sendMessage(handler.obtainMessage(WHAT_DETAILS, all));
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(WHAT_FAIL, response));
				}
			}
		}).start();
	}

}
