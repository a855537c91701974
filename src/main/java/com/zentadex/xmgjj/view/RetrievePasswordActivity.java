/*
 * Hosts two password recovery fragments, ProblemFragment and PhoneFragment, in a ViewPager
 * switched by two radio buttons. onCreate must call initViews before initPager, because initPager
 * sets the adapter on the pager that initViews looks up. The exit layout finishes the activity,
 * and a Handler turns message codes into toasts.
 */
package com.zentadex.xmgjj.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.fragment.PhoneFragment;
import com.zentadex.xmgjj.fragment.ProblemFragment;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;

public class RetrievePasswordActivity extends FragmentActivity {
	
	private RelativeLayout exitLayout;
	private RadioButton tabButton1, tabButton2;
	private ViewPager pager;
	/**
	 * List order is the page index: 0 is ProblemFragment and 1 is PhoneFragment, matching the
	 * indexes doClick selects.
	 */
	private ArrayList<Fragment> fragments;

	// 控件初始化
	private void initViews() {
		exitLayout=(RelativeLayout)findViewById(R.id.retrieve_password_exit);
		tabButton1 = (RadioButton) findViewById(R.id.retrieve_password_rl_rb1);
		tabButton2 = (RadioButton) findViewById(R.id.retrieve_password_rl_rb2);
		pager = (ViewPager) findViewById(R.id.retrieve_password_rl_vp);
	}

	// 初始化视图
	private void initPager() {
		FragmentManager fm = getSupportFragmentManager();
		fragments = new ArrayList<Fragment>();
		fragments.add(new ProblemFragment(RetrievePasswordActivity.this));
		fragments.add(new PhoneFragment(RetrievePasswordActivity.this));

		FragmentAdapter fragmentPagerAdapter = new FragmentAdapter(fm);
		pager.setAdapter(fragmentPagerAdapter);
		// A limit of 2 keeps both pages alive, since there are only two.
		pager.setOffscreenPageLimit(2); 
		pager.setCurrentItem(0);
		fragmentPagerAdapter.notifyDataSetChanged();
	}

	// 按钮点击
	public void doClick(View v) {
		// Each radio button id selects its page; other ids are ignored.
		switch (v.getId()) {
		case R.id.retrieve_password_rl_rb1:
			pager.setCurrentItem(0);
			break;
		case R.id.retrieve_password_rl_rb2:
			pager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so it asks getItem again.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password);
		AppManager.getInstance().addActivity(this);
		
		initViews();
		initPager();
		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RetrievePasswordActivity.this.finish();
			}
		});
	}
	
	/**
	 * Cases 10000 and 10001 build the same reset message from different bundle keys and differ
	 * only in toast length; 10086 shows its bundle string as is. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int key = msg.what;
			Bundle bundle = msg.getData();
			switch (key) {
			case 10000: {
				String databackA = bundle.getString("ABCDTWO");
				ToastUtil.showShortToast(RetrievePasswordActivity.this, "系统已经帮您重置了密码，新密码为：" + databackA + "，请及时登录系统修改密码。");
				break;
			}
			case 10001: {
				String databackB = bundle.getString("ABCDTHREE");
				ToastUtil.showLongToast(RetrievePasswordActivity.this, "系统已经帮您重置了密码，新密码为：" + databackB + "，请及时登录系统修改密码。");
				break;
			}
			case 10086: {
				String databackB = bundle.getString("ABCDONE");
				ToastUtil.showShortToast(RetrievePasswordActivity.this, databackB);
				break;
			}
			}
		}
	}; 
	
}
