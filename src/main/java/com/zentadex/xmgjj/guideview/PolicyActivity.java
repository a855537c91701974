/*
 * Shows policy documents of one of five types, loading them with transaction code 9017 whenever
 * the type spinner reports a selection. loadPolicies makes the call on a worker thread, which
 * parses the response head and stores it in a field. On code 000 the worker also parses and stores
 * the rows, then signals the main-thread handler with 10000; any other code sends 10086. Before
 * parsing, the worker sends the raw response as message 9999, which the handler passes to
 * AppUtils.handleLoginTimeout. Tapping a row opens NewsDetailActivity with that row.
 */
package com.zentadex.xmgjj.guideview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zentadex.xmgjj.adapter.ServiceGuideAdapter;
import com.zentadex.xmgjj.entity.ReturnHead;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class PolicyActivity extends Activity {
	/**
	 * Written by the worker thread and read by the handler for case 10086.
	 */
	private ReturnHead response;
	private Spinner typeSpinner;
    private NetworkClient httpClient = new NetworkClient();
    /**
     * Set by the worker only when the code is 000, just before message 10000, whose handling reads
     * it.
     */
    private ServiceGuideD guideData;
    private List<String> typeNames;
    private ListView listView;
    private RelativeLayout resultLayout;
    private List<ServiceGuideD.sGuideD> rows;
    private String selectedType;
    private LinearLayout backLayout;
    
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages from one thread arrive in order, so the 9999 message comes first and
			// already closes the dialog before 10000 or 10086.
			DialogUtil.dismissLoadingDialog();
			switch (msg.what) {
			case 10000:
				resultLayout.setVisibility(View.VISIBLE);
				// A new adapter is set for each result, so the list shows the rows from the latest
				// response; rows also backs the item click listener.
				rows = guideData.getRow();
				ServiceGuideAdapter adapter = new ServiceGuideAdapter(rows,
						PolicyActivity.this);
				listView.setAdapter(adapter);
				break;

			case 10086:
				resultLayout.setVisibility(View.GONE);
				ToastUtil.showShortToast(PolicyActivity.this, response.getResMsg());
				break;
				
			case 9999:
		    	AppUtils.handleLoginTimeout(msg.obj.toString(), PolicyActivity.this, 
		    			PolicyActivity.this);
		    	break;
			}
		};
	};
	
	/**
	 * Index i of typeNames matches the type code chosen in onCreate's listener, so position 0
	 * sends 01; the order must stay aligned with that mapping.
	 */
	private void initViews() {
		typeNames = new ArrayList<String>();
		typeNames.add("国务院及有关部委文件");
		typeNames.add("省政府及有关厅局文件");
		typeNames.add("市政府及有关厅局文件");
		typeNames.add("住房公积金管委会文件");
		typeNames.add("住房公积金管理中心");

		typeSpinner = (Spinner) findViewById(R.id.activity_policy_sp1);
		listView = (ListView) findViewById(R.id.activity_policy__listview);
		resultLayout = (RelativeLayout) findViewById(R.id.activity_policy_rl2);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, typeNames);
		typeSpinner.setAdapter(adapter);
		
		backLayout = (LinearLayout) findViewById(R.id.policy_back_linear);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    onBackPressed();
			}
		});
	}

	/**
	 * Each call shows the loading dialog and starts its own thread; calls that overlap in time
	 * write to the same response and guideData fields.
	 */
	protected void loadPolicies(String type) {		
		DialogUtil.showLoadingDialog(this);

    	HashMap<String, String> header = new HashMap<String, String>();
    	header.putAll(ApiParams.buildHeader());
    	header.put("TrsCode", "9017");

    	HashMap<String, String> body = new HashMap<String, String>();
    	body.put("type", type);

    	final String request = JsonUtil.buildRequest(header, body);
    	new Thread(new Runnable() {
			@Override
			public void run() {
                try {
					String data = httpClient.request(request, "9017");
					Message message = new Message();
					// Carries the unparsed response and is queued before parsing, so the handler
					// sees it ahead of the result message.
					message.what=9999;
					message.obj = data;
					handler.sendMessage(message);
					Log.i("TAG", "9017------------>>>>>>>" +data);
					// A JSONException from either parse is only printed, and neither 10000 nor
					// 10086 follows.
					response = ResponseParser.parseReturnHead(data);
					
					if ("000".equals(response.getResCode())) {
						guideData = ResponseParser.parseServiceGuideD(data);
						handler.sendEmptyMessage(10000);
					}
					else {
						handler.sendEmptyMessage(10086);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy);
		initViews();
		
		// Android spinners report their initial selection after layout, which triggers the first
		// load without any user action.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Maps the position to a two-digit code: 0 gives 01, 3 gives 04, and any position
				// above 3 gives 05.
				if (position==0) {
					selectedType = "01";
				} else if (position==1){
					selectedType = "02";
				} else if (position==2) {
					selectedType = "03";
				} else if (position==3) {
					selectedType = "04";
				} else {
					selectedType = "05";
				}
				loadPolicies(selectedType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// With nothing selected, the first type is loaded.
				selectedType = "01";
				loadPolicies(selectedType);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(PolicyActivity.this,
						NewsDetailActivity.class);
				// rows is the list most recently handed to the adapter, so position picks the
				// tapped entry.
				intent.putExtra("ABCDONE", rows.get(position));
				intent.putExtra("ABCDTWO", "政策法规");
				startActivity(intent);
			}
		});
	}
}
