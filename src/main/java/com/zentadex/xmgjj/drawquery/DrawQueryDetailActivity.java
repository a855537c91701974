/*
 * Hosts two tabs over one container. The status fragment is shown at creation, and each radio
 * button replaces the container's content with a new BusinessStatusFrag or BusinessDetailFrag. The
 * back row closes the screen.
 */
package com.zentadex.xmgjj.drawquery;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zentadex.xmgjj.drawqueryflagment.BusinessDetailFrag;
import com.zentadex.xmgjj.drawqueryflagment.BusinessStatusFrag;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

/**
 * 提取查询(加载详细信息) 页面.
 */
public class DrawQueryDetailActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLayout;
	private RadioButton businessStatusButton;
	private RadioButton businessDetailButton;
	private FragmentManager fragmentManager;

	// 绑定控件
	private void initViews() {
		businessStatusButton = (RadioButton) findViewById(R.id.draw_query_business_status_linear);
		businessDetailButton = (RadioButton) findViewById(R.id.draw_query_business_detail_linear);
		backLayout = (LinearLayout) findViewById(R.id.draw_query_back_linear);
		businessStatusButton.setOnClickListener(this);
		businessDetailButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	// 显示碎片--事务状态
	private void showStatusFragment() {
		// Each switch builds a new fragment and uses replace. The previous fragment is removed,
		// and any state it held is not carried over.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		BusinessStatusFrag fragment = new BusinessStatusFrag();
		transaction.replace(R.id.query_detail_replace, fragment);
		transaction.commit();

	}

	// 显示碎片--事务明细
	private void showDetailFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		BusinessDetailFrag fragment = new BusinessDetailFrag();
		transaction.replace(R.id.query_detail_replace, fragment);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 事务状态
			case R.id.draw_query_business_status_linear:
				showStatusFragment();
				break;
			// 事务详情
			case R.id.draw_query_business_detail_linear:
				showDetailFragment();
				break;
			// 返回
			case R.id.draw_query_back_linear:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_query_detail);
		AppManager.getInstance().addActivity(this);
		// fragmentManager must be set before showStatusFragment calls beginTransaction on it. The
		// first tab is committed before the click listeners are bound.
		fragmentManager = getFragmentManager();
		showStatusFragment();
		initViews();
	}
}
