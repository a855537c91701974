/*
 * Runs a loan-acceptance check on screen open and then either moves on to LoansqActivity or shows
 * the user's Qzinfo and Htinfo records in two lists. When the stored account status is not "9",
 * onCreate sends transaction 7010 on a worker thread, and the reply comes back to responseHandler
 * tagged 12363. A "000" reply is parsed into an Acceptance and passed on. A "024" reply starts
 * transaction 5005, whose reply is tagged 12362; on "000" it fills qzinfoList and htinfoList,
 * which the two adapters read. A ResCode of "014" in either reply sends the user to LoginActivity,
 * and other codes show a dialog that closes the screen.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.entity.Acceptance;
import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.entity.LoanInfo;
import com.zentadex.xmgjj.entity.Qzinfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanAcceptance extends Activity implements View.OnClickListener {

	private ProgressDialog progressDialog;
	/**
	 * Shared by both request methods and used only from their worker threads.
	 */
	private NetworkClient client = new NetworkClient();
	private SharedPreferencesUtil prefsUtil = null;

	/**
	 * The handler replaces these fields rather than filling them, and the adapters read the fields
	 * on every call, so a replacement followed by notifyDataSetChanged is enough to refresh the
	 * lists.
	 */
	private List<Qzinfo> qzinfoList = new ArrayList<Qzinfo>();
	private List<Htinfo> htinfoList = new ArrayList<Htinfo>();

	private QzinfoAdapter qzinfoAdapter;
	private HtinfoAdapter htinfoAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_loan_acceptance);
		AppManager.getInstance().addActivity(this);
		// Must run before getAcctStatus, because prefsUtil stays null until initHelpers creates
		// it.
		initHelpers();
		// 账户状态为9表示已销户
		if (!getAcctStatus().equals("9")) {
			// 初始化列表
			initListViews();
			// 提交受理申请
			requestAcceptance();
		} else {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			// Leaves before initListViews runs, so the adapters stay unset on this path.
			onBackPressed();
		}

	}

	// 获取账户状态
	private String getAcctStatus() {
		return prefsUtil.getString("acctStatus");
	}

	// 初始化进度框和本地存储
	private void initHelpers() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefsUtil = new SharedPreferencesUtil(this);
	}

	// 提交受理申请
	private void requestAcceptance() {
		// The spinner stays up until responseHandler dismisses it for one of the reply codes.
		progressDialog.show();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.putAll(ApiParams.buildHeader());
		headerMap.put("TrsCode", "7010");
		headerMap.put("TrsChildCode", "");

		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("applyIdNo", prefsUtil.getString("certNo"));
		bodyMap.put("applyCustName", prefsUtil.getString("custName"));
		// Built on the UI thread and declared final so the anonymous Runnable can capture it.
		final String requestJson = JsonUtil.buildRequest(headerMap, bodyMap);
		Log.e("json", "request 7010");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 1.请求结果
				String result = client.sendRequest(requestJson, "7010");

				// 2.将结果result存入message中
				Message message = new Message();
				// 12363 tags this message as the 7010 reply so handleMessage picks the matching
				// branch.
				message.what = 12363;
				message.obj = result;

				// 3.发送到Handler
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Called only from responseHandler when the 7010 reply has ResCode "024"; it queries
	 * transaction 5005 by custIdNo.
	 */
	private void requestQzinfoList() {
		progressDialog.show();
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.putAll(ApiParams.buildHeader());
		headerMap.put("TrsCode", "5005");
		headerMap.put("TrsChildCode", "");

		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("custIdNo", prefsUtil.getString("certNo"));
		final String requestJson = JsonUtil.buildRequest(headerMap, bodyMap);
		Log.e("json", "request 5005");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求结果
				String result = client.sendRequest(requestJson, "5005");

				// 将结果result存入message中
				Message message = new Message();
				// 12362 tags this message as the 5005 reply.
				message.what = 12362;
				message.obj = result;

				// 发送到Handler
				responseHandler.sendMessage(message);
			}
		}).start();
	}

	private void initListViews() {
		Mylistview qzinfoView = (Mylistview) findViewById(R.id.listview);
		qzinfoAdapter = new QzinfoAdapter();
		qzinfoView.setAdapter(qzinfoAdapter);

		Mylistview htinfoView = (Mylistview) findViewById(R.id.listview2);
		htinfoAdapter = new HtinfoAdapter();
		htinfoView.setAdapter(htinfoAdapter);

		findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);
	}

	// 服务器请求结果的Handler
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A worker thread can deliver its reply after the screen has finished, so such replies
			// are dropped without touching any dialog.
			if (LoanAcceptance.this.isFinishing()) {
				return;
			}
			// 1.获取服务器返回的数据
			String result = msg.obj.toString();
			// If the head is not valid JSON, the spinner is dismissed, a toast is shown and
			// nothing else happens.
			String head = JsonUtil.extractHead(result);
			JSONObject headObj = null;
			try {
				headObj = new JSONObject(head);

			} catch (JSONException e) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(LoanAcceptance.this, "网络故障!", Toast.LENGTH_LONG)
						.show();
				return;

			}

			// Continues only when the raw result and its ResMsg are both non-empty; otherwise it
			// shows a toast and dismisses the spinner.
			if (!TextUtils.isEmpty(result)
					&& !TextUtils.isEmpty(JsonParser.getResMsg(result))) {

				// optString returns an empty string for a missing key, so the string switches
				// below get a non-null value and a missing code falls to default.
				final String resCode = headObj.optString("ResCode");
				if ("014".equals(resCode)) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(LoanAcceptance.this, "操作超时,请重新登录!",
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(LoanAcceptance.this,
							LoginActivity.class));
					finish();
				} else {
					// One builder serves every failure branch; its only button closes the dialog
					// and then leaves this screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							LoanAcceptance.this);
					builder.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									dialoginterface.dismiss();
									LoanAcceptance.this.onBackPressed();
								}
							});
					switch (msg.what) {
					case 12362: {
						switch (resCode) {
						case "024":
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							builder.setTitle("提交失败");
							builder.setMessage("您名下暂无房产信息，不能办理贷款");
							builder.show();
							break;
						case "000":
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							String body = JsonUtil.extractBody(result);
							LoanInfo loanInfo = JSONArray.parseObject(body,
									LoanInfo.class);
							// A null list from the parsed body is replaced with an empty one,
							// because getCount calls size() on these fields.
							qzinfoList = loanInfo.getQzinfo();
							if (qzinfoList == null) {
								qzinfoList = new ArrayList<Qzinfo>();
							}

							htinfoList = loanInfo.getHtinfo();
							if (htinfoList == null) {
								htinfoList = new ArrayList<Htinfo>();
							}

							// Both adapters are notified even when only one list changed.
							qzinfoAdapter.notifyDataSetChanged();
							htinfoAdapter.notifyDataSetChanged();
							break;
						default:
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							builder.setTitle("提交失败");
							builder.setMessage("原因:" + headObj.optString("ResMsg"));
							builder.show();
							break;
						}

						break;

					}

					case 12363: {// 提交申请返回
						switch (resCode) {
						case "000":
							// Parsed with fastjson and sent to LoansqActivity as the Serializable
							// extra "data".
							Acceptance bean = com.alibaba.fastjson.JSONObject
									.parseObject(JsonUtil.extractBody(result),
											Acceptance.class);
							Intent intent = new Intent(LoanAcceptance.this,
									LoansqActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("data", bean);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishes with the spinner still showing; onDestroy dismisses it.
							finish();
							break;

						case "024":
							// The spinner is left showing here because requestQzinfoList shows it
							// again and the 12362 reply dismisses it.
							requestQzinfoList();
							break;
						default:
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							builder.setTitle("提交失败");
							builder.setMessage("原因:" + headObj.optString("ResMsg"));
							builder.show();
							break;
						}
						break;
					}
					}

				}

			} else {
				Toast.makeText(LoanAcceptance.this, "服务器连接失败!", Toast.LENGTH_LONG)
						.show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.draw_low_income_back_linear:
			onBackPressed();
			break;
		}
	}

	/**
	 * Reads the qzinfoList field on every call, so it follows whatever list the handler last
	 * assigned.
	 */
	class QzinfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qzinfoList.size();
		}

		@Override
		public Object getItem(int p) {
			return qzinfoList.get(p);
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// 创建viewHolder对象
			QzViewHolder viewHolder = null;
			// A new row inflates the layout and caches its views in a holder; a recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				viewHolder = new QzViewHolder();

				// 加载view
				convertView = LayoutInflater.from(LoanAcceptance.this).inflate(
						R.layout.adapter_loan_acceptance, null);
				// 初始化view
				viewHolder.relationView = (TextView) convertView
						.findViewById(R.id.tv_relation);
				viewHolder.acctIdView = (TextView) convertView
						.findViewById(R.id.left_traninAcctid);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.left_traninAcctName);
				viewHolder.deleteButton = (Button) convertView
						.findViewById(R.id.delete);

				// 将viewHolder对象绑定在convertView上
				convertView.setTag(viewHolder);
			} else {
				// 重用convertView，取出绑定的viewHolder对象
				viewHolder = (QzViewHolder) convertView.getTag();
			}

			final Qzinfo acctitem = qzinfoList.get(position);
			// Binds getQzh, getFwzl and getSjrq to the three text views of the shared row layout.
			viewHolder.relationView.setText(acctitem.getQzh());
			viewHolder.acctIdView.setText(acctitem.getFwzl());
			viewHolder.nameView.setText(acctitem.getSjrq());

			// The listener is set again on every bind, because a recycled row still holds the
			// listener and position from its previous item.
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoanAcceptance.this,
							LoansqActivity.class);
					// Uses the extra key "info", unlike "info2" for Htinfo rows and "data" for the
					// acceptance result, and does not finish this screen.
					intent.putExtra("info", (Serializable) qzinfoList.get(position));
					startActivity(intent);
				}
			});

			return convertView;
		}

		class QzViewHolder {
			TextView relationView;
			TextView acctIdView;
			TextView nameView;
			Button deleteButton;
		}
	}

	/**
	 * Uses the same row layout as QzinfoAdapter, but binds getHth, getFwzl and getSlrq and sends
	 * the item under "info2".
	 */
	class HtinfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return htinfoList.size();
		}

		@Override
		public Object getItem(int p) {
			return htinfoList.get(p);
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// 创建viewHolder对象
			HtViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new HtViewHolder();

				// 加载view
				convertView = LayoutInflater.from(LoanAcceptance.this).inflate(
						R.layout.adapter_loan_acceptance, null);
				// 初始化view
				viewHolder.relationView = (TextView) convertView
						.findViewById(R.id.tv_relation);
				viewHolder.acctIdView = (TextView) convertView
						.findViewById(R.id.left_traninAcctid);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.left_traninAcctName);
				viewHolder.deleteButton = (Button) convertView
						.findViewById(R.id.delete);

				// 将viewHolder对象绑定在convertView上
				convertView.setTag(viewHolder);
			} else {
				// 重用convertView，取出绑定的viewHolder对象
				viewHolder = (HtViewHolder) convertView.getTag();
			}

			final Htinfo acctitem = htinfoList.get(position);
			viewHolder.relationView.setText(acctitem.getHth());
			viewHolder.acctIdView.setText(acctitem.getFwzl());
			viewHolder.nameView.setText(acctitem.getSlrq());

			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoanAcceptance.this,
							LoansqActivity.class);
					intent.putExtra("info2", (Serializable) htinfoList.get(position));
					startActivity(intent);
				}
			});

			return convertView;
		}

		class HtViewHolder {
			TextView relationView;
			TextView acctIdView;
			TextView nameView;
			Button deleteButton;
		}
	}

	/**
	 * Dismisses any spinner that is still showing, such as after the "000" acceptance path
	 * finishes the screen, so its window does not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
