/*
 * Shows a paged list of user notices. When the screen opens it takes an optional message passed in
 * the intent and puts it first in the shared `messages` list. It then sends request 9010 for new
 * messages and appends them. When the 9010 reply arrives, request 9011 fetches the first page of
 * the full list, drops any entry with the passed-in message's id, appends the rest and builds the
 * adapter. Each load-more raises `page` and sends 9011 again. Later pages go to the adapter, and
 * tapping an item opens its detail screen.
 */
package com.zentadex.xmgjj.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.MessageAdapter;
import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.message.MsgDetailActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.XListViewListener, XListView.XScrollListener {

	private LinearLayout backLayout;
	private SqlUtil sqlUtil;
	private SharedPreferencesUtil prefs;
	private XListView noticeList;
	private MessageAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Message passed in under "LoginNewsMost". It is shown first, and entries with its id are
	 * removed from the first 9011 page so it appears only once.
	 */
	private UserMessage loginMessage;

	/**
	 * Backing list for the adapter and for `onItemClick`. It fills in this order: the passed-in
	 * message, the 9010 results, then the first 9011 page.
	 */
	private List<UserMessage> messages = new ArrayList<UserMessage>();

	/**
	 * 1-based page number sent by both requests. Only `onLoadMore` increments it.
	 */
	private int page = 1;
	private NetworkClient httpClient = new NetworkClient();


	/**
	 * Created on the main thread, so the worker threads below hand their replies here and all view
	 * updates run on the main thread. what 2 carries a 9011 page and what 4 carries the 9010
	 * reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 2://获取更多新闻
					// Dismisses the spinner shown in `onCreate` on every 9011 reply, for first and
					// later pages alike.
					progressDialog.dismiss();
					String final_data = msg.obj.toString();
					AppUtils.handleLoginTimeout(msg.obj.toString(),NoticeActivity.this, NoticeActivity.this);
					// Both stop calls run so that whichever pull gesture triggered the request
					// ends.
					noticeList.stopRefresh();
					noticeList.stopLoadMore();

					Log.e("message",final_data);
					Log.e("page",""+page);

					List<UserMessage> beforeLoad = new ArrayList<UserMessage>();
					ArrayList<UserMessage> afterLoad = new ArrayList<UserMessage>();

					// "000" is the success code. The null check comes first so that `equals` is
					// not called on a missing code.
					if (JsonParser.getResCode(final_data) != null && JsonParser.getResCode(final_data).equals("000")) {
						// The first page creates and sets the adapter. Later pages are appended
						// through the existing adapter.
						if (page == 1) {
							String bodyStr = JsonUtil.extractBody(final_data);

							try {
								JSONObject bodyObj = new JSONObject(bodyStr);
								String data = bodyObj.optString("info");

								JSONArray dataArray = new JSONArray(data);


								for (int i = 0; i < dataArray.length(); i++) {
									// List entries are parsed with flag "0", while entries from
									// the 9010 reply in case 4 use "1".
									beforeLoad.add(JsonParser.parseUserMessage(dataArray.optJSONObject(i),"0"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							for (UserMessage message : beforeLoad) {
								Log.e("beforeId",message.getId());
							}


							try {
								// Removal goes through the iterator so the list is not modified
								// mid-loop. For example, if the passed-in message has id "A" and
								// the page holds A, B, C, only B and C are kept.
								for (Iterator<UserMessage> it = beforeLoad.iterator(); it.hasNext(); ) {
									UserMessage message = it.next();
									Log.e("nextId",message.getId());
									if (message.getId().equals(loginMessage.getId())) {
										it.remove();
									}
								}
							}
							catch(Exception e){
								e.printStackTrace();
							}
							messages.addAll(beforeLoad);

							for (Iterator<UserMessage> it = messages.iterator(); it.hasNext(); ) {
								UserMessage message = it.next();
								Log.e("afterId",message.getId());
							}


							// The adapter wraps the shared `messages` list, which is why
							// `onItemClick` can index `messages` with the clicked position.
							adapter = new MessageAdapter(NoticeActivity.this, messages);
							noticeList.setAdapter(adapter);
						} else {

							String bodyStr = JsonUtil.extractBody(final_data);
							try {
								JSONObject bodyObj = new JSONObject(bodyStr);
								String data = bodyObj.optString("info");
								JSONArray dataArray = new JSONArray(data);
								// An empty later page only shows a "no more data" toast.
								if (dataArray.length() == 0) {
									Toast.makeText(NoticeActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
								}


								for (int i = 0; i < dataArray.length(); i++) {
									afterLoad.add(JsonParser.parseUserMessage(dataArray.optJSONObject(i),"0"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Later pages are passed to the adapter rather than added to
							// `messages` here.
							adapter.addMessages(afterLoad);
						}
					} else {
						Toast.makeText(NoticeActivity.this, JsonParser.getResMsg(final_data), Toast.LENGTH_SHORT).show();
						// A failed first page closes the screen. A failed later page only shows
						// the server message.
						if (page == 1) {
							onBackPressed();
						}
					}
					break;

				case 4:
					String newData = msg.obj.toString();
					AppUtils.handleLoginTimeout(msg.obj.toString(),NoticeActivity.this, NoticeActivity.this);
					Log.e("newData",newData);
					try {

						if(JsonParser.getResCode(newData)!=null) {
							if (JsonParser.getResCode(newData).equals("000")) {
								String bodyStr = JsonParser.extractBody(newData);
								JSONObject bodyObj = new JSONObject(bodyStr);
								// `optJSONArray` returns null when "info" is absent or not an
								// array, and the check below then skips adding anything.
								JSONArray newDataArray = bodyObj.optJSONArray("info");



								if (newDataArray != null && newDataArray.length() > 0) {
									for (int i = 0; i < newDataArray.length(); i++) {
										JSONObject msgObj = newDataArray.optJSONObject(i);
										UserMessage newMessage = JsonParser.parseUserMessage(msgObj,"1");
										messages.add(newMessage);
									}
								}
							}
						}

					}catch (JSONException e) {
						e.printStackTrace();
					}


					// Runs after every 9010 reply, including failures and parse errors, so the
					// 9011 list always loads next.
					loadMessages();

					break;

			}

			super.handleMessage(msg);
		}

	};


	private void initHelpers() {
		prefs = new SharedPreferencesUtil(this);
		sqlUtil = new SqlUtil(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("请稍等..");

	}


	private void initViews(){

		backLayout = (LinearLayout) findViewById(R.id.notice_back_linear);

		noticeList = (XListView) findViewById(R.id.notice_center_xlist_view);
		noticeList.setPullRefreshEnable(true);
		noticeList.setPullLoadEnable(true);
		noticeList.setXListViewListener(this);
		noticeList.setOnScrollListener(this);
		noticeList.setOnItemClickListener(this);


		backLayout.setOnClickListener(this);

	}

	/**
	 * Pull-to-refresh is enabled in `initViews`, but this sends no request.
	 */
	@Override
	public void onRefresh() {

	}

	/**
	 * Request 9010 asks for up to 10 entries of the current page for `receiveId`, and its reply
	 * reaches the handler as what 4. `onCreate` calls it with the stored "certNo", while `page` is
	 * still 1.
	 */
	public void fetchNewMessages(final String receiveId){

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("trsSerial","");
		header.put("TrsCode", "9010");

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("receiveId",receiveId);
		params.put("page",String.valueOf(page));
		params.put("rows","10");



		final String request = JsonUtil.buildRequest(header, params);
		Log.i("TAG", "request 9010");
		// The post blocks, so it runs on a new thread and only the result crosses back through the
		// handler.
		new Thread(new Runnable() {
			public void run() {


				String result = httpClient.post(request,"9010");
				Message msg = new Message();
				msg.what = 4;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

	}



	@Override
	public void onLoadMore() {
		// The increment comes before the request, so the first load-more asks for page 2.
		page++;
		loadMessages();
	}

	/**
	 * Request 9011 asks for up to 15 entries of `page` for the stored "certNo"; the reply reaches
	 * the handler as what 2.
	 */
	public void loadMessages(){

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("trsSerial","");
		header.put("TrsCode", "9011");

		HashMap<String,String> params = new HashMap<String,String>();
		params.put("receiveId",prefs.getString("certNo"));
		params.put("page",String.valueOf(page));
		params.put("rows","15");



		final String request = JsonUtil.buildRequest(header, params);
		Log.i("TAG", "request 9011");
		new Thread(new Runnable() {
			public void run() {


				String result = httpClient.post(request,"9011");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notice_back_linear:
				onBackPressed();
				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		AppManager.getInstance().addActivity(this);
		Bundle extras = getIntent().getExtras();
		// Without extras there is no passed-in message, and `messages` starts empty.
		if (extras != null) {
			loginMessage = extras.getParcelable("LoginNewsMost");
			Log.e("loginId",loginMessage.getId());
			messages.add(loginMessage);
		}

		initHelpers();
		initViews();

		// Without a valid session no request is sent and no spinner is shown.
		if(AppUtils.hasValidSession(this)){
			progressDialog.show();
			fetchNewMessages(prefs.getString("certNo"));
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		UserMessage m = messages.get(position);

		// Marks the entry read in the adapter before the detail screen opens with the same
		// message.
		adapter.markAsRead(position);

		Intent detailIntent = new Intent(NoticeActivity.this, MsgDetailActivity.class);
		Bundle detailBundle = new Bundle();
		detailBundle.putParcelable("detailMsg",m);
		detailIntent.putExtras(detailBundle);
		startActivity(detailIntent);

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}


	@Override
	public void onXScrolling(View view) {

	}
}
