/*
 * Runs a two-step lookup of service guides. Picking a category sends transaction 9015 with busType
 * set to the category's index, and the returned rows fill the business spinner. Pressing the
 * button then sends 9016 with the chosen busType and busKind and lists the detail rows. Both
 * requests run on worker threads that store the parsed head and data in fields and notify the
 * main-thread handler: 10000 for a 9015 success, 10001 for a 9016 success, and 10086 for a failure
 * of either. Each worker first posts the raw response, as message 99 or 999, to
 * AppUtils.handleLoginTimeout.
 */
package com.zentadex.xmgjj.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zentadex.xmgjj.adapter.ServiceGuideAdapter;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.entity.ServiceGuide;
import com.zentadex.xmgjj.entity.ServiceGuideD;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.ToastUtil;
import com.zentadex.xmgjj.view.NewsDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ServiceGuideActivity extends Activity implements View.OnClickListener {
	private Spinner categorySpinner;
	private Spinner businessSpinner;
	private ListView listView;
	private RelativeLayout resultLayout;
	private NetworkClient httpClient = new NetworkClient();
	/**
	 * Backs the business spinner; it is cleared and refilled on each 9015 success.
	 */
	private List<String> busTypeNames;
	/**
	 * Receives the busKind of each 9015 row, in the same order as busTypeNames.
	 */
	private List<String> busKinds;
	private ReturnHead response;
	private ServiceGuide guideData;
	private ServiceGuideD detailData;
	private List<ServiceGuide.sGuide> guideRows;
	private List<ServiceGuideD.sGuideD> detailRows;
	/**
	 * Taken from guideRows at the business spinner's position; it stays null until that spinner
	 * reports a selection.
	 */
	private String selectedBusKind;
	private String selectedBusType;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message dismisses the dialog; a worker's 99 or 999 message is queued before
			// its result message, so the dialog closes first.
			DialogUtil.dismissLoadingDialog();
			switch (msg.what) {
			case 10000:
				guideRows = guideData.getRow();
				busTypeNames.clear();
				// Loops TotalNum times, parsing TotalNum from a string and reading guideRows by
				// index; for example, a TotalNum of 3 copies rows 0, 1 and 2 into the spinner
				// lists. A TotalNum that is not a number makes Integer.valueOf throw.
				for (int i = 0; i <Integer.valueOf(guideData.getTotalNum()); i++) {
					busTypeNames.add(guideRows.get(i).getName());
					busKinds.add(guideRows.get(i).getBusKind());
				}
				// Called only after busTypeNames has been rebuilt, so the new adapter shows the
				// fresh names.
				refreshBusinessSpinner();
				break;

			case 10001:
				resultLayout.setVisibility(View.VISIBLE);
				// A new adapter for each result; detailRows also backs the item click listener.
				detailRows = detailData.getRow();
				ServiceGuideAdapter adapter = new ServiceGuideAdapter(detailRows,
						ServiceGuideActivity.this);
				listView.setAdapter(adapter);
				break;

			case 10086:
				resultLayout.setVisibility(View.GONE);
				// response holds whichever head the most recent worker stored, from either 9015 or
				// 9016.
				ToastUtil.showLongToast(ServiceGuideActivity.this, response.getResMsg());
				break;
				
			case 99:
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						ServiceGuideActivity.this, ServiceGuideActivity.this);
				break;
				
			case 999:
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						ServiceGuideActivity.this, ServiceGuideActivity.this);
				break;

			}
		};
	};

	/**
	 * busType is the category index as a string; for example, position 2 sends 2.
	 */
	private void loadBusinessKinds(String busType) {
		DialogUtil.showLoadingDialog(this);
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "9015");

		HashMap<String, String> body = new HashMap<String, String>();
		body.put("busType", busType);

		final String request = JsonUtil.buildRequest(header, body);
		new Thread(new Runnable() {
			public void run() {
				try {
					String data = httpClient.request(request, "9015");
					Message message=new Message();
					// Carries the unparsed response and is queued before the result message.
					message.what=99;
					message.obj=data;
					handler.sendMessage(message);
					Log.i("TAG", "data---->"+data);
					response = ResponseParser.parseReturnHead(data);
					if ("000".equals(response.getResCode())) {
						guideData = ResponseParser.parseServiceGuide(data);
						handler.sendEmptyMessage(10000);
					} else {
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					// A parse failure is only printed and no result message follows; the 99
					// message already dismissed the dialog.
					e.printStackTrace();
				}
			};
		}).start();
	}

	private void initViews() {
		// The categories are local to this method; only their positions reach the server, through
		// onItemSelected.
		List<String> categorys = new ArrayList<String>();
		busTypeNames = new ArrayList<String>();
		busKinds = new ArrayList<String>();
		categorys.add("住房公积金服务指南");
		categorys.add("住房公积金个人业务");
		categorys.add("住房公积金单位业务");
		categorys.add("受委托银行业务网点");

		categorySpinner = (Spinner) findViewById(R.id.activity_service_guide_sp1);
		listView = (ListView) findViewById(R.id.activity_service_guide__listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, categorys);
		categorySpinner.setAdapter(adapter);
		businessSpinner = (Spinner) findViewById(R.id.activity_service_guide_sp2);
		((Button) findViewById(R.id.activity_service_guide_btn))
				.setOnClickListener(this);
		resultLayout = (RelativeLayout) findViewById(R.id.activity_service_guide_rl3);
		((RelativeLayout) findViewById(R.id.activity_service_guide_exit))
				.setOnClickListener(this);
	}

	protected void refreshBusinessSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, busTypeNames);
		businessSpinner.setAdapter(adapter);
	}
	
	/**
	 * Sends selectedBusType and selectedBusKind as they currently stand, and the dialog shown here
	 * is dismissed by the handler.
	 */
	public void loadDetailList() {
		DialogUtil.showLoadingDialog(this);
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "9016");
		HashMap<String, String> body = new HashMap<String, String>();
		Log.i("TAG", "busType--->"+selectedBusType);
		Log.i("TAG", "busKind--->"+selectedBusKind);
		body.put("busType", selectedBusType);
		body.put("busKind", selectedBusKind);
		final String request = JsonUtil.buildRequest(header, body);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = httpClient.request(request, "9016");
					Message message=new Message();
					// Queued before the 10001 or 10086 message and handled the same way as 99.
					message.what=999;
					message.obj=data;
					handler.sendMessage(message);
					Log.i("TAG", "9016---data--->"+data);
					response = ResponseParser.parseReturnHead(data);
					if ("000".equals(response.getResCode())) {
						detailData = ResponseParser.parseServiceGuideD(data);
						handler.sendEmptyMessage(10001);
					} else {
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_service_guide_exit:
			finish();
			break;
		case R.id.activity_service_guide_btn:
			loadDetailList();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_guide);
		// Starts at 0, which matches the first category, before any selection is reported.
		selectedBusType = "0";
		initViews();
		// 选择类别
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a new category hides the previous detail list until the button loads
				// new details.
				resultLayout.setVisibility(View.GONE);
				selectedBusType = String.valueOf(position);
				loadBusinessKinds(selectedBusType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				resultLayout.setVisibility(View.GONE);
			}

		});
		// 选择业务种类
		businessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The business spinner's positions line up with guideRows, because busTypeNames
				// was filled from guideRows in the same order.
				selectedBusKind = guideRows.get(position).getBusKind();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(ServiceGuideActivity.this,
						NewsDetailActivity.class);
				// The cast selects the Serializable overload of putExtra.
				intent.putExtra("ABCDONE", (Serializable) detailRows.get(position));
				intent.putExtra("ABCDTWO", "办事指南");
				startActivity(intent);
			}
		});
	}

}
