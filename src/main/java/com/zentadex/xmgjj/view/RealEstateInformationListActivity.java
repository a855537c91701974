/*
 * Shows two lists from a serialized RealEstateInformation received under the extra "ABCDONE": its
 * Htinfo entries and its Qzinfo entries, each in its own ListView through its own adapter. Row
 * buttons call back into this activity, which opens AddBorrowerInformationActivity with the chosen
 * entry under "ABCDONE" and a source marker under "ABCDTWO" ("100" for Htinfo, "101" for Qzinfo).
 * Whole-row clicks do nothing, and the exit bar finishes the page.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.HtinfoAdapter;
import com.zentadex.xmgjj.adapter.QzinfoAdapter;
import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.entity.Qzinfo;
import com.zentadex.xmgjj.entity.RealEstateInformation;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.List;

/**
 * Acts as the row-click listener for both lists and as the button callback for each adapter.
 */
public class RealEstateInformationListActivity extends Activity implements AdapterView.OnItemClickListener,HtinfoAdapter.HtinfoClickListener,QzinfoAdapter.QzinfoItemClickListener  {
	
	/*控件*/
	//顶部关闭布局
	private RelativeLayout exitLayout;
	//顶部TAB布局1
	private RelativeLayout htinfoTabLayout;
	//顶部TAB布局2
	private RelativeLayout qzinfoTabLayout;
	//列表控件1
	private ListView htinfoListView;
	//列表控件2
	private ListView qzinfoListView;
	//数据
	private List<Htinfo> htinfoList;
	private List<Qzinfo> qzinfoList;
	
	/*
	 * 初始化控件的方法
	 */
	private void initViews(){
		// These lookups need setContentView to have run, which onCreate does before calling this
		// method.
		exitLayout = (RelativeLayout) findViewById(R.id.real_estate_information_list_exit);
		
		htinfoTabLayout = (RelativeLayout) findViewById(R.id.real_estate_information_list_rl3);
		qzinfoTabLayout = (RelativeLayout) findViewById(R.id.real_estate_information_list_rl5);
		
		htinfoListView = (ListView) findViewById(R.id.real_estate_information_list_listview);
		qzinfoListView = (ListView) findViewById(R.id.real_estate_information_list_listview1);
		
	}
	
	/*
	 * 列表条目点击事件（不做处理）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	/*
	 * Htinfo条目中按钮的点击事件
	 */
	@Override
	public void itemHtinfoClick(View v) {
		// The clicked button's tag holds the row index; the cast needs an Integer there, and the
		// index must fall within htinfoList.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.item_htinfo_details_tv5:
			ToastUtil.showShortToast(RealEstateInformationListActivity.this,"Htinfo被点击啦");
			Intent intent = new Intent(RealEstateInformationListActivity.this,AddBorrowerInformationActivity.class);
			intent.putExtra("ABCDONE", htinfoList.get(position));
			// "100" marks an Htinfo entry; itemQzinfoClick sends "101" under the same key, so the
			// next page can tell the two sources apart.
			intent.putExtra("ABCDTWO", "100");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void itemQzinfoClick(View v) {
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.item_qzinfo_details_tv5:
			ToastUtil.showShortToast(RealEstateInformationListActivity.this,"Qzinfo被点击啦");
			//进入增加借款人信息页面
			Intent intent = new Intent(RealEstateInformationListActivity.this,AddBorrowerInformationActivity.class);
			// The tag index selects from qzinfoList, the list that was also handed to the Qzinfo
			// adapter.
			intent.putExtra("ABCDONE", qzinfoList.get(position));
			intent.putExtra("ABCDTWO", "101");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_estate_information_list);
		AppManager.getInstance().addActivity(RealEstateInformationListActivity.this);
		
		/*接收数据*/
		RealEstateInformation list = (RealEstateInformation)getIntent().getSerializableExtra("ABCDONE");
		//取出Htinfo数据
		htinfoList = list.getHtinfo();
		//取出Qzinfo数据
		qzinfoList = list.getQzinfo();
		//初始化控件
		initViews();
		
		/*创建适配器*/
		QzinfoAdapter qzinfoAdapter = new QzinfoAdapter(qzinfoList, RealEstateInformationListActivity.this);
		HtinfoAdapter simpleAdapter = new HtinfoAdapter(htinfoList,RealEstateInformationListActivity.this);
		
		/*设置列表的点击事件*/
		//设置Qzinfo列表的按钮点击事件
		qzinfoAdapter.setItemClickListener(RealEstateInformationListActivity.this);
		//设置Htinfo列表的按钮点击事件
		simpleAdapter.setHtinfoClickListener(RealEstateInformationListActivity.this);
		//给列表控件绑定适配器
		htinfoListView.setAdapter(simpleAdapter);
		// Whole-row clicks reach the empty onItemClick; only the row buttons act.
		htinfoListView.setOnItemClickListener(RealEstateInformationListActivity.this);
		qzinfoListView.setAdapter(qzinfoAdapter);
		qzinfoListView.setOnItemClickListener(RealEstateInformationListActivity.this);
		/*设置点击事件*/
		//点击关闭按钮
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
}
