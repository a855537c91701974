/*
 * Lets the user pick a start and end date for an account-detail query, then forwards them once
 * they pass a three-year window check. Each date TextView has a TextWatcher that re-validates on
 * every text change. A watcher may show a tip or toast, and may reset the text, which fires that
 * watcher again. The confirm button runs dateVerity, which repeats the year, three-year and
 * ordering checks in order. Only when all pass does it start AccountDetailActivity, with both
 * dates stripped of dashes, under the extras ABCDONE and ABCDTWO.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.DatePickerDialogMy;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;

public class AccountDetailChangeActivity extends Activity implements View.OnClickListener {

	private LinearLayout linear;
	private RelativeLayout sure;
	private TextView startDate, endDate;

	private DatePickerDialogMy datePicker;
	private SimpleMessageDialog tipHelper;
	/**
	 * Default values restored when a watcher rejects an input; held in compact form and shown
	 * through AppUtils.formatDateDashed.
	 */
	private String startDateStr = DateUtils.getLastYearDate(); // 起始日期变量
	private String endDateStr = DateUtils.getCurrentDateCompact();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail_change);

		// 加入答应activity的集合
		AppManager.getInstance().addActivity(this);
		// One tip dialog for the three-year limit, shown by both watchers and by dateVerity.
		tipHelper=new SimpleMessageDialog(AccountDetailChangeActivity.this,"只可查询近三年的数据");
		Intent intent = getIntent();
		datePicker = new DatePickerDialogMy(this);
		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {

		linear = (LinearLayout) findViewById(R.id.account_detail_back_linear);
		linear.setOnClickListener(this);
		sure = (RelativeLayout) findViewById(R.id.account_detail_change_sure);
		sure.setOnClickListener(this);
		startDate = (TextView) findViewById(R.id.account_detail_startDate);
		startDate.setOnClickListener(this);

		startDate.setText(AppUtils.formatDateDashed(startDateStr));
		endDate = (TextView) findViewById(R.id.account_detail_endDate);
		endDate.setOnClickListener(this);
		endDate.setText(AppUtils.formatDateDashed(endDateStr));
		startDate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int startPos, int before, int count) {

				String date =AppUtils.getCurrentDate();
				String currentYear = date.toString().substring(0,4);

				// Takes the first four characters as the year, so the text must begin with a
				// four-digit year: shorter text throws StringIndexOutOfBoundsException, and
				// non-digits make Integer.valueOf throw NumberFormatException.
				String years11=startDate.getText().toString().substring(0, 4);
				String years22=endDate.getText().toString().substring(0, 4);


				int m11 = Integer.valueOf(years11);
				int m12=Integer.valueOf(currentYear);
				Integer result = m11- m12;
				// Year-level gate: with current year Y, a start year of Y-4 gives -4 and is reset,
				// while Y-3 gives -3 and falls through to the day-level check below.
				if (result < -3) {
					tipHelper.show();
					// Calling setText inside onTextChanged fires this same watcher again, so every
					// check reruns on the restored default.
					startDate.setText(AppUtils.formatDateDashed(startDateStr));
				}

				// Plain string comparison against the current date, so the order holds only when
				// both strings share the same zero-padded layout.
				if (startDate.getText().toString().compareTo(date)>0) {

					Toast.makeText(AccountDetailChangeActivity.this, "不能大于当前日期", Toast.LENGTH_SHORT).show();
					startDate.setText(AppUtils.formatDateDashed(startDateStr));
				}

				//当前日期减去三年
				String beforNowThree = DateUtils.addYearsToDate("yyyyMMdd",DateUtils.getCurrentDateCompact(), -3);
				Log.e("beforeNowThree",beforNowThree);

				// Both dates become eight-digit yyyyMMdd numbers, so parseInt compares them in
				// calendar order, and such values fit in an int. Unlike the year gate, this
				// catches a date even one day older than exactly three years ago.
				String start = AppUtils.removeDashes(startDate.getText().toString());
				String end = AppUtils.removeDashes(endDate.getText().toString());


				if(Integer.parseInt(start)<Integer.parseInt(beforNowThree)||Integer.parseInt(end)<Integer.parseInt(beforNowThree)){
					tipHelper.show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		endDate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int startPos, int before, int count) {

				String date=AppUtils.getCurrentDate();
				if (endDate.getText().toString().compareTo(date)>0) {
					Toast.makeText(AccountDetailChangeActivity.this, "不能大于当前日期", Toast.LENGTH_SHORT).show();
					// Resets to the raw getCurrentDate string rather than endDateStr, and that
					// setText triggers this watcher again.
					endDate.setText(date);
				}

				String startTime = startDate.getText().toString();
				String starendTimetOne=endDate.getText().toString();

				// Only warns and leaves both dates as they are; dateVerity checks the order again
				// before navigating.
				if(startTime.compareTo(starendTimetOne)>0){

					Toast.makeText(AccountDetailChangeActivity.this,"起始日期不能大于截止日期,请重新选择", Toast.LENGTH_SHORT).show();

				}

				String currentYear = date.toString().substring(0,4);
				String years=endDate.getText().toString().substring(0, 4);
				//截止时间和当前时间比较限制
				Integer integerTwo=Integer.valueOf(years)-Integer.valueOf(currentYear);
				// Same year gate as the start watcher, here applied to the end date and resetting
				// to endDateStr.
				if(integerTwo < -3){
					tipHelper.show();
					endDate.setText(AppUtils.formatDateDashed(endDateStr));
				}

				//当前日期减去三年
				String beforNowThree = DateUtils.addYearsToDate("yyyyMMdd",DateUtils.getCurrentDateCompact(), -3);
				Log.e("beforeNowThree",beforNowThree);

				String start = AppUtils.removeDashes(startDate.getText().toString());
				String end = AppUtils.removeDashes(endDate.getText().toString());


				if(Integer.parseInt(start)<Integer.parseInt(beforNowThree)||Integer.parseInt(end)<Integer.parseInt(beforNowThree)){
					tipHelper.show();
				}



			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 日期验证（是否符合查询规则）
	 *
	 * @return 返回一个布尔值
	 */

	private boolean dateVerity() {

		// Stays false unless every check passes; each failing branch shows its own message
		// instead.
		boolean flag = false;// 返回的布尔值
		// 获取当前年
		String date = AppUtils.getCurrentDate();
		String currentYear = date.toString().substring(0,4);
		// 获取起始日期的年
		String years = startDate.getText().toString().substring(0, 4);
		// 获取截止日期的年
		String y2 = endDate.getText().toString().substring(0, 4);

		// 起始日期的年减去当前年
		Integer m11 = Integer.valueOf(years);
		Integer m12=Integer.valueOf(currentYear);


		Integer result = m11 - m12;
		if (result < -3) {
			tipHelper.show();
		} else {
			//当前日期减去三年
			String beforNowThree = DateUtils.addYearsToDate("yyyyMMdd",DateUtils.getCurrentDateCompact(), -3);
			String start = AppUtils.removeDashes(startDate.getText().toString());
			String end = AppUtils.removeDashes(endDate.getText().toString());

			if(Integer.parseInt(start)<Integer.parseInt(beforNowThree)||Integer.parseInt(end)<Integer.parseInt(beforNowThree)){
				tipHelper.show();
			}else {

				// Reached only when both dates lie inside the three-year window; equal start and
				// end dates pass.
				if (startDate.getText().toString().compareTo(endDate.getText().toString())>0) {
					Toast.makeText(AccountDetailChangeActivity.this,"起始日期不能大于截止日期,请重新选择", Toast.LENGTH_SHORT).show();
				} else {

					flag = true;
				}

			}

		}

		return flag;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.account_detail_back_linear:
			onBackPressed();
			break;
		case R.id.account_detail_startDate:
			// Hands the start TextView to the picker; any text change that follows runs the start
			// watcher.
			datePicker.showInto(startDate);
			break;
		case R.id.account_detail_endDate:
			datePicker.showInto(endDate);
			break;
		case R.id.account_detail_change_sure:
			boolean date = dateVerity();
			if (date) {

				Intent intent = new Intent(AccountDetailChangeActivity.this, AccountDetailActivity.class);
				Log.e("startDatewwww", AppUtils.removeDashes(startDate.getText().toString()));
				Log.e("endDatewwww",AppUtils.removeDashes(endDate.getText().toString()) );
				// Dates go out without dashes, the same compact form used for the numeric
				// comparisons.
				intent.putExtra("ABCDONE", AppUtils.removeDashes(startDate.getText().toString()));
				intent.putExtra("ABCDTWO", AppUtils.removeDashes(endDate.getText().toString()));
				startActivity(intent); // 跳转到账户明细界面
			}
			break;
		}

	}

}
