/*
 * Lets the user pick one of four report categories, sends a request with transaction code 9028 on
 * a background thread, and lists the returned rows; tapping a row opens SingleGkActivity with that
 * row's url. onCreate must run initData before initViews, because initData builds the progress
 * dialog that submitQuery shows and fills the lists the spinners are bound to. The worker thread
 * hands the raw response to the main-thread handler as message 12362. The handler then checks the
 * response head: code 014 goes back to login, 000 replaces the rows and refreshes the list, and
 * anything else shows the server's ResMsg in a dialog. The rows field is shared by the handler,
 * RowAdapter and the item click listener, all of which run on the main thread.
 */
package com.zentadex.xmgjj.guideview;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.entity.Gk;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.view.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GkActivity extends Activity implements View.OnClickListener {
	private List<String> yearNames = new ArrayList<String>();
	private List<String> categoryNames = new ArrayList<String>();
	private List<Gk.RowBean> rows = new ArrayList<Gk.RowBean>();
	/**
	 * Sent both as the TrsCode header and as the second argument to NetworkClient.request, and
	 * printed by the log line in submitQuery.
	 */
	private String trsCode = "9028";
	private Spinner categorySpinner;
	private NetworkClient httpClient = new NetworkClient();
	/**
	 * A single adapter for the activity's lifetime; it reads the rows field on every call, so
	 * reassigning rows and then calling notifyDataSetChanged is enough to show new data.
	 */
	private RowAdapter rowAdapter = new RowAdapter();
	private ProgressDialog progressDialog;

	/**
	 * Created in a field initializer of the Activity, so it handles messages on the main thread.
	 * The progress dialog is dismissed before any check, so the early returns below do not leave
	 * it showing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			String response = msg.obj.toString();
			// The response is split into a head and a body. Only the head is parsed with org.json
			// here; the body goes to fastjson as Gk when the code is 000. A head that is not valid
			// JSON ends handling with a network-error toast.
			String resultString = JsonUtil.extractHead(response);
			String jsonString = JsonUtil.extractBody(response);
			JSONObject object;
			try {
				object = new JSONObject(resultString);
			} catch (JSONException e) {
				Toast.makeText(GkActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
				return;
			}

			// An empty response, or an empty ResMsg from JsonParser, is reported as a failed
			// server connection and stops handling before the code is read.
			if (TextUtils.isEmpty(response) || TextUtils.isEmpty(JsonParser.getResMsg(response))) {
				Toast.makeText(GkActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// optString yields an empty string for a missing ResCode, which matches neither 014
			// nor 000 and so falls through to the failure dialog.
			String resCode = object.optString("ResCode");
			// Code 014 sends the user to LoginActivity and finishes this screen, whatever msg.what
			// is.
			if ("014".equals(resCode)) {
				Toast.makeText(GkActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
				startActivity(new Intent(GkActivity.this, LoginActivity.class));
				finish();
				return;
			} 

			switch (msg.what) {
			case 12362:
				// The builder is created for every 12362 message but shown only on the failure
				// branch.
				AlertDialog.Builder builder = new AlertDialog.Builder(GkActivity.this);
				builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				if (resCode.equals("000")) {
					findViewById(R.id.activity_bank_branches_rl3).setVisibility(View.VISIBLE);
					Gk gk = com.alibaba.fastjson.JSONObject.parseObject(jsonString, Gk.class);
					rows = gk.getRow();
					// A missing row list becomes an empty one, so getCount does not call size on
					// null.
					if (rows == null) {
						rows = new ArrayList<Gk.RowBean>();
					}
					rowAdapter.notifyDataSetChanged();
				} else {
					builder.setTitle("提交失败");
					builder.setMessage("原因:" + object.optString("ResMsg"));
					builder.show();
				}
				break;
			}
		};
	};

	/**
	 * The category order matters, because submitQuery maps indexes 0 to 3 of categoryNames to type
	 * codes 01 to 04.
	 */
	private void initData() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		yearNames.add("年度公示");
		categoryNames.add(0, "住房公积金年度报告");
		categoryNames.add(1, "政府信息公开年度报告");
		categoryNames.add(2, "部门预决算说明");
		categoryNames.add(3, "财务报告");
	}

	private void initViews() {
		// This spinner shows a single entry, and its selection is not part of the request body.
		Spinner spinner1 = (Spinner) findViewById(R.id.activity_bank_branches_sp1);
		SpinnerTextAdapter adapter1 = new SpinnerTextAdapter(this, yearNames);
		spinner1.setAdapter(adapter1);

		categorySpinner = (Spinner) findViewById(R.id.activity_bank_branches_sp2);
		SpinnerTextAdapter adapter2 = new SpinnerTextAdapter(this, categoryNames);
		categorySpinner.setAdapter(adapter2);

		Button queryButton = (Button) findViewById(R.id.activity_bank_branches_btn);
		queryButton.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.activity_bank_branches_listview);
		listView.setAdapter(rowAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(GkActivity.this, SingleGkActivity.class);
				intent.putExtra("url", rows.get(position).getUrl());
				startActivity(intent);
			}
		});

		findViewById(R.id.activity_bank_branches_exit).setOnClickListener(this);
	}

	/**
	 * Builds the header and body, then makes the network call off the main thread; the handler
	 * dismisses the dialog shown here.
	 */
	private void submitQuery() {
		progressDialog.show();
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", trsCode);
		header.put("TrsChildCode", "");

		HashMap<String, String> body = new HashMap<String, String>();

		// The type code comes from comparing the selected text with categoryNames; for example,
		// selecting the third entry gives type 03. A selection that matches none of them leaves
		// type null in the body.
		String selectedCategory = (String) categorySpinner.getSelectedItem();
		String type = null;
		if (selectedCategory.equals(categoryNames.get(0))) {
			type = "01";
		}
		if (selectedCategory.equals(categoryNames.get(1))) {
			type = "02";
		}
		if (selectedCategory.equals(categoryNames.get(2))) {
			type = "03";
		}
		if (selectedCategory.equals(categoryNames.get(3))) {
			type = "04";
		}

		body.put("type", type);

		// request is final so the worker thread can capture it.
		final String request = JsonUtil.buildRequest(header, body);
		Log.e("json", "request " + trsCode);

		// A new thread is started per query; only the handler touches the views.
		new Thread(new Runnable() {
			public void run() {
				String response = httpClient.request(request, trsCode);
				Message message = new Message();
				message.what = 12362;
				message.obj = response;
				handler.sendMessage(message);
			};
		}).start();
	}

	/**
	 * Reads the activity's rows field directly instead of holding its own copy of the data.
	 */
	class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: the TextView is looked up once per inflated view and reused when the
			// ListView recycles convertView.
			RowHolder holder;
			if (convertView == null) {
				holder = new RowHolder();
				convertView = LayoutInflater.from(GkActivity.this).inflate(
						R.layout.item_gk, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.item_service_guide_tv1);
				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}

			Gk.RowBean info = rows.get(position);
			holder.nameText.setText(info.getName());
			return convertView;
		}

		class RowHolder {
			public TextView nameText;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_bank_branches_btn:
			submitQuery();
			break;
		case R.id.activity_bank_branches_exit:
			onBackPressed();
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views by id.
		setContentView(R.layout.activity_gk);
		initData();
		initViews();
	}

}
