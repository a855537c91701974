/*
 * Shows the user's draw-query list and opens a detail screen for a tapped row. onCreate checks the
 * session, then either opens login or shows the loading dialog and sends request 6100 on a new
 * thread. The reply returns through the shared handler as message 336, is parsed into QueryEntity
 * items held in entities, and bound to the list. A tap sends 6101 with that row's drawSerial.
 * Message 2 then parses the approval records, and openDetail hands them with the row's fields to
 * DrawQueryDetailActivity.
 */
package com.zentadex.xmgjj.drawquery;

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

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.view.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提取查询界面.
 */

public class DrawQueryActivity extends Activity implements View.OnClickListener {

	private QueryAdapter adapter;
	private LinearLayout backLayout;
	private static int pageStart = 0;
	private static int pageSize = 6;
	private NetworkClient requester;
	private SharedPreferencesUtil prefs;
	private PostDialog loadingDialog;
	private ListView listView;
	/**
	 * Appended to on each 6100 reply and indexed by list position in the click listener and
	 * openDetail, so list rows and entries must stay in the same order.
	 */
	private ArrayList<QueryEntity> entities = new ArrayList<>();

	/**
	 * Created without a Looper during activity construction, so it runs on the main thread and may
	 * touch views. The codes 336 and 2 match the senders in requestList and requestDetail.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				// 查询列表GJJ6100
				case 336:

					// Dismissed before any parsing, so the dialog closes on the success, error and
					// JSON-exception paths alike.
					loadingDialog.dismiss();
					String data = msg.obj.toString();
					AppUtils.handleLoginTimeout(msg.obj.toString(), DrawQueryActivity.this, DrawQueryActivity.this);
					Log.e("---6100-data-----", data);
					String body = JsonUtil.extractBody(data);
					//判断当前状态是否正常
					if (JsonParser.getResCode(data) != null && JsonParser.getResCode(data).equals("000")) {
						try {
							// 返回的响应报文的Json转对象
							JSONObject resObject = new JSONObject(body);
							// "body.drawInfo" is read as one literal key containing a dot, not a
							// nested path. optJSONArray returns null when that key is missing or
							// not an array.
							JSONArray array = resObject.optJSONArray("body.drawInfo");
							// A missing or empty array leaves the screen. The break exits the
							// switch case, so no adapter is set up.
							if (array == null || array.length() < 1) {
								Toast.makeText(DrawQueryActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
								onBackPressed();
								break;
							}
							int len = array.length();
							int i = 0;
							for (i = 0; i < len; i++) {
								// optString yields "" for absent keys, so missing fields become
								// empty strings rather than null.
								JSONObject json = array.optJSONObject(i);
								QueryEntity entity = new QueryEntity();
								entity.setDrawSerial(json.optString("drawSerial"));//提取流水
								entity.setCustAcct(json.optString("custAcct"));//客户账号
								entity.setCustName(json.optString("custName"));;//客户账户名称
								entity.setCustIdNo(json.optString("custIdNo"));//客户身份证号
								entity.setAcctKind(json.optString("acctKind"));//账户结算状态
								entity.setDrawReason(json.optString("drawReason"));//提取原因
								entity.setCloseFlag(json.optString("closeFlag"));//销户标志
								entity.setDrawAmt(json.optString("drawAmt"));//提取金额
								entity.setDrawCode(json.optString("drawCode"));//提取码
								entity.setTraninAcct(json.optString("traninAcct"));//转入账户
								entity.setTraninAcctName(json.optString("traninAcctName"));//转入账户名称
								entity.setTraninBank(json.optString("traninBank"));//转入银行
								entity.setTraninBankCode(json.optString("traninBankCode"));//转入银行代码
								entity.setInputTime(json.optString("inputTime"));//录入时间
								entity.setApprStatus(json.optString("apprStatus"));//审批状态
								entity.setApprStatusName(json.optString("apprStatusName"));//审批状态名称
								entity.setApprType(json.optString("apprType"));//提取类型
								entity.setApprTypeName(json.optString("apprTypeName"));//提取类型名称
								entity.setLastUpdateTime(json.optString("lastUpdateTime"));//最后更新时间
								entity.setDrawType(json.optString("drawType"));//提取业务类型
								entity.setDrawTypeName(json.optString("drawTypeName"));//提取业务类型名称
								entities.add(entity);
							}
							// A new adapter is built over the same entities list on every 336
							// message. The listener reads entities at tap time, so a position
							// always indexes the current list.
							if (entities.size() > 0) {
								Log.e("size", entities.size() + "");
								adapter = new QueryAdapter(entities, DrawQueryActivity.this);
								listView.setAdapter(adapter);
								listView.setVisibility(View.VISIBLE);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
										Log.e("点击的位置", position + "");
										// The position travels with the request as msg.arg1 so
										// case 2 can find the tapped entry again after the round
										// trip.
										requestDetail(entities.get(position).getDrawSerial(), position);
									}
								});
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(DrawQueryActivity.this, JsonParser.getResMsg(data), Toast.LENGTH_SHORT).show();
						onBackPressed();
					}
					break;

				// 点击事件进入详细信息页面
				case 2:
					final int position1 = msg.arg1;
					AppUtils.handleLoginTimeout(msg.obj.toString(), DrawQueryActivity.this, DrawQueryActivity.this);
					Log.e("6101data", msg.obj.toString());
					String jsonData = msg.obj.toString();
					if (JsonParser.getResCode(jsonData) != null && JsonParser.getResCode(jsonData).equals("000")) {
						String body1 = JsonUtil.extractBody(jsonData);
						try {
							JSONObject object = new JSONObject(body1);
							ArrayList<QueryShenPi > list = new ArrayList<QueryShenPi>();
							// A successfully built JSONObject is never null. A missing
							// "body.drawApprRec" array gives len 0 and an empty list.
							if (object != null) {
								JSONArray array = object.optJSONArray("body.drawApprRec");
								int len = array == null ? 0 : array.length();
								for (int i = 0; i < len; i++) {
									JSONObject json = array.optJSONObject(i);
									QueryShenPi queryShenPi = new QueryShenPi();
									queryShenPi.setApprTime(json.optString("apprTime"));//审批时间
									queryShenPi.setApprUser(json.optString("apprUser"));//审批人
									queryShenPi.setDrawSerial(json.optString("drawSerial"));//提取流水
									queryShenPi.setApprStatus(json.optString("apprStatus"));//审批状态
									queryShenPi.setApprStatusName(json.optString("apprStatusName"));//审批状态名称
									queryShenPi.setApprFlag(json.optString("apprFlag"));//审批结果
									queryShenPi.setApprOption(json.optString("apprOption"));//审批意见
									list.add(queryShenPi);
								}
							}

                            // The detail screen opens only with at least one approval record,
                            // which QueryDetailAdapter needs because it reads the last one.
                            if (list.size() > 0) {
                                openDetail(position1, list);
                            } else {
                                Toast.makeText(DrawQueryActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
						Toast.makeText(DrawQueryActivity.this, "" + JsonParser.getResMsg(jsonData), Toast.LENGTH_SHORT).show();
						// A failed 6101 reply closes this list screen as well, not just the detail
						// request.
						onBackPressed();
					}

					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

    /**
     * 打开详细信息界面.
     */
    private void openDetail(int position, ArrayList<QueryShenPi> list) {
        // Copies selected fields of the tapped entry plus the approval list into a Parcelable
        // QueryDetail. The same list is also sent on its own under "shenPiList".
        QueryEntity entity = entities.get(position);
        QueryDetail detail = new QueryDetail();
        detail.setCustAcct(entity.getCustAcct());
        detail.setCustName(entity.getCustName());
        detail.setDrawReason(entity.getDrawReason());
        detail.setInputTime(entity.getInputTime());
        detail.setShenPiList(list);
        detail.setDrawAmt(entity.getDrawAmt());
        detail.setTraninAcct(entity.getTraninAcct());
        detail.setTraninBank(entity.getTraninBank());
        detail.setTraninAcctName(entity.getTraninAcctName());
        detail.setDrawType(entity.getDrawType());
        detail.setDrawTypeName(entity.getDrawTypeName());
        detail.setApprStatusName(entity.getApprStatusName());
        Intent intent = new Intent(this, DrawQueryDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("detail", detail);
        bundle.putParcelableArrayList("shenPiList", list);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 请求详细列表信息.
     */
    private void requestDetail(String drawSerial, final int position) {
        // Uses the shared header with TrsCode "6101", and a body that carries only drawSerial.
        HashMap<String, String> head = ApiParams.buildHeader();
        head.put("TrsCode", "6101");
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("drawSerial", drawSerial);
        final String request = JsonUtil.buildRequest(head, body);
        Log.e("json", "request 6101");
        // The send runs on a new thread, and only the resulting Message, with what 2 and the row
        // position, reaches the main thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = requester.send(request, "6101");
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = position;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 初始化控件.
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.draw_query_back_linear);
        backLayout.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.draw_query_list_view);
        // Shown before requestList starts so it covers the whole wait; case 336 dismisses it.
        loadingDialog.show();
        requestList();
    }

    /**
     * 初始化工具.
     */
    private void initHelpers() {
        requester = new NetworkClient();
		prefs = new SharedPreferencesUtil(this);
		loadingDialog = new PostDialog(this);
	}

    /**
     * 请求列表信息.
     */
    private void requestList() {
		// Copies the shared header into a fresh map and adds trsSerial, TrsCode "6100" and
		// TrsChildCode. The body uses the stored custAcct and certNo with acctKind "1".
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("trsSerial", "");
		head.put("TrsCode", "6100");
		head.put("TrsChildCode", "");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("custAcct", prefs.getString("custAcct"));//客户账号
		body.put("custIdNo", prefs.getString("certNo"));//客户身份证号
		body.put("acctKind", "1");//账户结算状态
		final String request = JsonUtil.buildRequest(head, body);
		Log.e("json", "request 6100");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = requester.send(request, "6100");
				Message msg = new Message();
				msg.what = 336;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.draw_query_back_linear:
				onBackPressed();
				break;
			default:
				break;
		}
	}

    // 是否登录，并且拿到数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw_query);
        AppManager.getInstance().addActivity(this);

        // Must run before initViews, which shows loadingDialog and calls requestList, which in
        // turn uses requester and prefs.
        initHelpers();

        // Without a valid session, onBackPressed finishes this screen and LoginActivity starts, so
        // the 6100 request never runs.
        if (!AppUtils.hasValidSession(this)) {
            onBackPressed();
            openLogin();
        } else {
            initViews();
        }
    }

    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

}
