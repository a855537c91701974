/*
 * Runs a provident-fund loan application screen: it shows a contract's property and price, lets
 * the user mark which owners use their fund quota, and asks a server for the loan period, the loan
 * limit and the repayment figures before it submits the application. The data comes either from an
 * Acceptance passed as "data" or from a Qzinfo or Htinfo passed as "info" and "info2". Each change
 * to the quota users sends a 7002 request, and its reply chains into a 7001 request. The replies
 * reach the handler tagged by message.what, and it fills the period list, the rate and the loan
 * amount. Editing the down payment recalculates the split between the fund loan and the commercial
 * loan, choosing a repayment method requests 7004 figures, and submit sends 7009.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.entity.Acceptance;
import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.entity.Qzinfo;
import com.zentadex.xmgjj.entity.RecordFields;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.utils.AmountInputHelper;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.BigDecimalUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoansqActivity extends Activity implements View.OnClickListener {
	/**
	 * Built once in onCreate by showRateDialog and shown from onClick when the rate view is
	 * tapped.
	 */
	private Dialog				rateDialog;

	private LinearLayout		rateLayout;
	private LinearLayout		backLayout;
	private TextView			contractNoView;
	private TextView			submitView;
	private TextView			houseLocationView;
	private TextView			signDateView;
	private TextView			usageView;
	private TextView			areaView;
	private TextView			priceView;
	private TextView			loanerButton;
	private TextView			totalAmountView;
	private EditText			downPaymentEdit;
	private Spinner				yearSpinner;
	private TextView			loanAmountView;
	private TextView			rateView;
	private TextView			businessLoanView;
	private Spinner				bankSpinner;
	private Spinner				repaymentSpinner;
	private Mylistview			personListView;
	private TextView			loanSumView;
	private TextView			interestSumView;
	private TextView			monthSumView;
	private TextView			monthDecreasingView;

	/**
	 * Non-null only when the screen opens with a saved application; this decides which branch of
	 * initData runs and lets the adapter skip its first usage callbacks.
	 */
	private Acceptance			acceptance;
	/**
	 * Used only when no Acceptance is passed; submitLoan checks qzInfo first, then htInfo, then
	 * acceptance when it picks the source-specific body fields.
	 */
	private Qzinfo				qzInfo;
	private Htinfo				htInfo;

	/**
	 * These strings are snapshots of the views, refreshed by collectInputs at the start of every
	 * click; submitLoan reads several of them, so it depends on that refresh.
	 */
	private String				contractNo;
	private String				houseLocation;
	private String				signDate;
	private String				usage;
	private String				area;
	private String				price;
	private String				totalAmount;
	private String				downPayment;
	private String				yearSelection;
	private String				loanAmount;
	/**
	 * Loan limit from the last 7001 reply: the lower of the contract total and the server limit,
	 * already formatted. recalculate caps the fund loan by it, and it stays null until the first
	 * reply arrives.
	 */
	private String				maxLoanAmount;
	private String				businessLoanAmount;
	private String				bankSelection;
	private String				repaymentSelection;

	/**
	 * Created in initServices; onCreate reads the account status from it, and submitLoan reads the
	 * applicant's certNo and custName from it.
	 */
	private SharedPreferencesUtil prefs						= null;
	private SqlUtil				dbUtil;
	private SpinnerTextAdapter	yearAdapter;
	private SpinnerTextAdapter	personTypeAdapter;
	private SpinnerTextAdapter	yesNoAdapter;

	/**
	 * Owners shown as list rows; the row spinners write each entry's CustType and IsEd, and the
	 * entry is sent with the application.
	 */
	private ArrayList<Acceptance.LoanPersonInfoBean>	ownerList			= new ArrayList<Acceptance.LoanPersonInfoBean>();
	/**
	 * Borrowers who are not owners; the list is replaced by the result of AddLoansqActivity and is
	 * sent alongside ownerList on submit.
	 */
	private ArrayList<Acceptance.LoanPersonInfoBean>	loanerList		= new ArrayList<Acceptance.LoanPersonInfoBean>();

	/**
	 * Added after the area for display and stripped again in submitLoan before the area is sent.
	 */
	private String				areaUnit				= "平方米";
	private List<String>		yesNoOptions;
	private List<String>		repaymentOptions		= new ArrayList<String>();
	private List<String>		periodOptions			= new ArrayList<String>();
	/**
	 * Id numbers of owners and borrowers whose IsEd is "1". The row listener rejects a third
	 * entry, and the requests send only the first two as custIdNo and custIdNo1.
	 */
	private List<String>		selectedIds				= new ArrayList<String>();
	private List<String>        personTypes;
	private List<RecordFields>  personTypeItems;

	private ProgressDialog		progressDialog;
	private NetworkClient		netClient				= new NetworkClient();

	/**
	 * Ends up as the number of owner rows; with an Acceptance the adapter absorbs that many
	 * initial usage callbacks so that the screen setup does not trigger requests.
	 */
	private int					ownerCount				= 0;

	/**
	 * Set by the rate dialog; when true, updateRate multiplies the base rate by 1.1.
	 */
	private boolean				isDoubleRate			= false;

	/**
	 * Stays true only while the first 7002/7001 round after loading an Acceptance is pending, so
	 * the loaded down payment, period list, rate and loan amount survive it; the 7001 reply clears
	 * it.
	 */
	private boolean				firstLoad				= true;
	
	/**
	 * The Handler is created on the UI thread, so replies posted from the worker threads run here,
	 * where views may be touched. Every request shows progressDialog, and every reply dismisses it
	 * before anything else.
	 */
	private Handler				handler					= new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String rspMessage = msg.obj.toString();
			JSONObject rspHead = null;
			// A head that does not parse as JSON stops the handling with a network-fault toast,
			// before the empty-reply check is made.
			String head = JsonUtil.extractHead(rspMessage);
			try {
				rspHead = new JSONObject(head);
			} catch (JSONException e1) {
				Toast.makeText(LoansqActivity.this, "网络故障!",
						Toast.LENGTH_LONG).show();
				return;
			}
			// An empty reply, or a reply with no ResMsg, is treated as a failed connection.
			if (TextUtils.isEmpty(rspMessage)
					|| TextUtils.isEmpty(JsonParser.getResMsg(rspMessage))) {
				Toast.makeText(LoansqActivity.this, "服务器连接失败!",
						Toast.LENGTH_LONG).show();
				return;
			}
			String ResCode = rspHead.optString("ResCode");
			// ResCode "014" sends the user to LoginActivity and closes this screen; every other
			// code goes on to the per-request switch.
			if ("014".equals(ResCode)) {
				Toast.makeText(LoansqActivity.this, "操作超时,请重新登录!",
						Toast.LENGTH_LONG).show();
				startActivity(new Intent(LoansqActivity.this,
						LoginActivity.class));
				finish();
			} else {
				// The dialog is shown only for the 12365 submit reply; its button dismisses the
				// dialog and leaves the screen, whether the submit succeeded or failed.
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						LoansqActivity.this);
				dialog.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});

				String rspBody = "";
				// Each worker thread tags its reply with one of four values, and this switch
				// routes the reply to the matching handling.
				switch (msg.what) {
				// Reply to queryLoanLimit (7001).
				case 12363:
					switch (ResCode) {
					case "000":
						rspBody = JsonUtil.extractBody(rspMessage);
						if (rspBody.contains("loanLimitAmt")) {
							try {
								String loanLimitAmt = new JSONObject(rspBody)
										.getString("loanLimitAmt");
								String price = totalAmountView.getText()
										.toString().trim().replace(",", "");
								if (!TextUtils.isEmpty(price)) {
									// The loan amount is the lower of the contract total and the
									// limit. With a total of 800000 and a limit of 600000 it
									// becomes 600000, and with a total of 500000 it becomes
									// 500000.
									if (Double.parseDouble(price) < Double
											.parseDouble(loanLimitAmt)) {
										loanAmount = AppUtils
												.formatMoney(price);
									} else {
										loanAmount = AppUtils
												.formatMoney(AppUtils
														.formatMoney(loanLimitAmt));
									}
									// On the first round after loading an Acceptance, the loaded
									// loan amount stays on screen and only maxLoanAmount is
									// updated.
									if (!firstLoad) {
										loanAmountView.setText(loanAmount);
									}
									firstLoad = false;
									maxLoanAmount = loanAmount;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					default:
						rspBody = rspHead.optString("ResMsg");
						Toast.makeText(LoansqActivity.this, rspBody,
								Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// Reply to queryLoanPeriod (7002). Unless this is the first load, the period list
				// and the rate are rebuilt for the returned period; in every case the limit for
				// that same period is then requested.
				case 12362:
					switch (ResCode) {
					case "000":
						rspBody = JsonUtil.extractBody(rspMessage);
						if (rspBody.contains("loanLimitPeriod")) {
							try {
								String loanLimitPeriod = new JSONObject(rspBody)
										.getString("loanLimitPeriod");
								if (!firstLoad) {
									setPeriodOptions(loanLimitPeriod);
									updateRate(Integer.parseInt(loanLimitPeriod),
											isDoubleRate);
								}

								queryLoanLimit(loanLimitPeriod);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					default:
						rspBody = rspHead.optString("ResMsg");
						Toast.makeText(LoansqActivity.this, rspBody,
								Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// Reply to queryInterest (7004); each key present in the body fills its result
				// view, and a missing key leaves that view unchanged.
				case 12364:
					switch (ResCode) {
					case "000":
						try {
							rspBody = JsonUtil.extractBody(rspMessage);
							if (rspBody.contains("loanAmtSum")) {
								String loanAmtSum = new JSONObject(rspBody)
										.getString("loanAmtSum");
								loanSumView
										.setText(AppUtils.formatMoney(loanAmtSum));
							}
							if (rspBody.contains("interestSum")) {
								String interestSum = new JSONObject(rspBody)
										.getString("interestSum");
								interestSumView
										.setText(AppUtils.formatMoney(interestSum));
							}
							if (rspBody.contains("monthSum")) {
								String monthSum = new JSONObject(rspBody)
										.getString("monthSum");
								monthSumView.setText(AppUtils
										.formatMoney(monthSum));
							}
							if (rspBody.contains("monthDecreasing")) {
								String monthDecreasing = new JSONObject(rspBody)
										.getString("monthDecreasing");
								monthDecreasingView.setText(AppUtils
										.formatMoney(monthDecreasing));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						rspBody = rspHead.optString("ResMsg");
						Toast.makeText(LoansqActivity.this, rspBody,
								Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				// Reply to submitLoan (7009); the outcome is shown in the dialog built above.
				case 12365:
					switch (ResCode) {
					case "000":
						dialog.setTitle("提交成功");
						dialog.setMessage("提交成功");
						dialog.show();
						break;
					default:
						rspBody = rspHead.optString("ResMsg");
						dialog.setTitle("提交失败");
						dialog.setMessage("原因:" + rspBody);
						dialog.show();
						break;
					}
				}
			}
		}
	};

	/**
	 * The choice at index 1 turns on the 1.1 multiplier, and any other choice turns it off. The
	 * dialog is created once and its listener reads the spinners only when tapped, so creating it
	 * before bindViews runs causes no problem.
	 */
	private Dialog showRateDialog() {
		final String[] rate = new String[] { "首套-基准利率", "二套-1.1倍利率" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择利率");
		builder.setSingleChoiceItems(rate, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							isDoubleRate = true;
						} else {
							isDoubleRate = false;
						}
						String yearSelection = (String) yearSpinner
								.getSelectedItem();
						String repaymentSelection = (String) repaymentSpinner
								.getSelectedItem();
						// A changed rate makes any computed repayment figures stale, so the
						// repayment choice goes back to its placeholder and the results are
						// cleared; the user has to pick a method again to resend 7004.
						if (!repaymentSelection.contains("请选择")) {
							repaymentSpinner.setSelection(0);
							loanSumView.setText("");
							interestSumView.setText("");
							monthSumView.setText("");
							monthDecreasingView.setText("");
						}
						// Only a real choice such as "10年" refreshes the rate; the placeholder
						// leaves the current rate text unchanged.
						if (yearSelection.contains("年")) {
							updateRate(Integer.parseInt(yearSelection.replace(
									"年", "")), isDoubleRate);
						}
						dialog.dismiss();
					}
				});
		rateDialog = builder.create();
		return rateDialog;

	}
	
	/**
	 * A period longer than 5 years gives 3.25, and 5 or fewer gives 2.75. With isDoubleRate set,
	 * the rate goes through BigDecimalUtil.multiply2 with 1.1; for example 3.25 times 1.1 is 3.575
	 * before that helper's handling. The text is shown with a "%" suffix.
	 */
	private void updateRate(int loanLimitPeriod,boolean isDoubleRate){
		String rate = "";
		if(loanLimitPeriod>5){
			rate = "3.25";
		}else{
			rate = "2.75";
		}
		Double rateDouble =  Double.parseDouble(rate);
		if(isDoubleRate){
			double mul = BigDecimalUtil.multiply2(rateDouble,1.1d);
			rate = ""+mul;
		}
		rateView.setText(rate+"%");
	}

	/**
	 * Rebuilds the year list for a maximum period. For "3" the list becomes ["请选择", "1年", "2年",
	 * "3年"] and index 3 is selected. The selection fires the year listener, which resets the
	 * repayment choice and refreshes the rate.
	 */
	private void setPeriodOptions(String loanLimitPeriod) {
		int numYears = Integer.parseInt(loanLimitPeriod);
		periodOptions.clear();
		for (int i = 1; i <= numYears; i++) {
			periodOptions.add(i + "年");
		}
		periodOptions.add(0, "请选择");
		yearSpinner.setSelection(periodOptions.size() - 1);// 默认选中返回的最大公积金借款年限
		yearAdapter.notifyDataSetChanged();
	}

	/**
	 * An empty selection resets the year list to its placeholder alone, clears the amounts and
	 * sends nothing. Otherwise it clears the "choose at least one quota user" error, clears the
	 * down payment unless this is the first load, and sends 7002 with up to two id numbers.
	 */
	private void queryLoanPeriod(List<String> selectedIds) {
		if (selectedIds.size() == 0) {
			if (periodOptions.size() > 1) {
				periodOptions.clear();
				periodOptions.add(0, "请选择");
				yearAdapter.notifyDataSetChanged();
			}
			clearAmounts();
			return;
		} else {
			CharSequence error = downPaymentEdit.getError();
			if (!TextUtils.isEmpty(error)) {
				if ("请至少选择一个产权人或者借款人使用额度！".equals(error.toString()
						.trim())) {
					downPaymentEdit.setError(null);
				}
			}
			if (!firstLoad) {
				// The down payment depends on the new limit, so it is emptied before the new
				// figures arrive; on the first load the value loaded from the Acceptance is kept.
				downPaymentEdit.setText(null);
			}
			progressDialog.show();
			HashMap<String, String> head = new HashMap<String, String>();
			head.putAll(ApiParams.buildHeader());
			head.put("TrsCode", "7002");
			head.put("TrsChildCode", "");
			HashMap<String, String> body = new HashMap<String, String>();
			if (selectedIds.size() > 0) {
				body.put("custIdNo", selectedIds.get(0));
			}
			// custIdNo1 is sent only when exactly two ids are selected.
			if (selectedIds.size() == 2) {
				body.put("custIdNo1", selectedIds.get(1));
			}
			final String jsonData = JsonUtil.buildRequest(head, body);
			Log.e("json", "request 7002");
			new Thread(new Runnable() {
				public void run() {
					String respond = netClient.request(jsonData, "7002");
					Message message = new Message();
					message.what = 12362;
					message.obj = respond;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Read once in onCreate, where "9" blocks the screen.
	 */
	private String getAcctStatus() {
		return prefs.getString("acctStatus");
	}

	/**
	 * Sends 7001 with the selected ids, the sign date and the period returned by 7002; the reply
	 * sets maxLoanAmount.
	 */
	private void queryLoanLimit(String loanLimitPeriod) {
		progressDialog.show();
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "7001");
		head.put("TrsChildCode", "");
		HashMap<String, String> body = new HashMap<String, String>();
		if (selectedIds.size() > 0) {
			body.put("custIdNo", selectedIds.get(0));
		}
		if (selectedIds.size() == 2) {
			body.put("custIdNo1", selectedIds.get(1));
		}

		// The sign date is reduced to its digits by removing "-", "年", "月" and "日", so both a
		// YYYY-MM-DD text and a Chinese-formatted text become YYYYMMDD.
		String backTime = signDateView.getText().toString().trim();
		backTime = backTime.replace("-", "").replace("年", "").replace("月", "")
				.replace("日", "");
		body.put("backTime", backTime);
		body.put("loanPeriod", loanLimitPeriod);

		final String jsonData = JsonUtil.buildRequest(head, body);
		Log.e("json", "request 7001");
		new Thread(new Runnable() {
			public void run() {
				String respond = netClient.request(jsonData, "7001");
				Message message = new Message();
				message.what = 12363;
				message.obj = respond;
				handler.sendMessage(message);
			}
		}).start();
	}


	/**
	 * Maps a stored flag to the spinner text: "1" gives "是", any other non-empty value gives "否",
	 * and an empty value or a placeholder gives "2", which matches no option.
	 */
	private String yesNoLabel(String code) {
		if (TextUtils.isEmpty(code)) {
			return "2";
		} else {
			if (code.contains("请选择")) {
				return "2";
			} else {
				return "1".equals(code) ? "是" : "否";
			}
		}
	}

	/**
	 * Has to run first in onCreate because getAcctStatus needs prefs and initData needs dbUtil.
	 */
	private void initServices() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");
		prefs = new SharedPreferencesUtil(this);
		dbUtil = new SqlUtil(this);
	}

	/**
	 * The inverse of yesNoLabel: "是" gives "1", any other real option gives "0", and an empty
	 * value or a placeholder gives "2", which validateInputs rejects as "not chosen".
	 */
	private String yesNoCode(String label) {
		if (TextUtils.isEmpty(label)) {
			return "2";
		} else {
			if (label.contains("请选择")) {
				return "2";
			} else {
				return "是".equals(label) ? "1" : "0";
			}
		}
	}

	private void bindViews() {
		rateLayout = (LinearLayout) findViewById(R.id.draw_big_repair_loan_ll444);

		backLayout = (LinearLayout) findViewById(R.id.draw_big_repair_back_linear);
		contractNoView = (TextView) findViewById(R.id.draw_big_repair_ed1);
		houseLocationView = (TextView) findViewById(R.id.draw_big_repair_ed2);
		signDateView = (TextView) findViewById(R.id.draw_big_repair_ed3);
		usageView = (TextView) findViewById(R.id.draw_big_repair_ed4);
		areaView = (TextView) findViewById(R.id.draw_big_repair_ed5);
		priceView = (TextView) findViewById(R.id.draw_big_repair_ed6);
		personListView = (Mylistview) findViewById(R.id.listview);
		loanerButton = (TextView) findViewById(R.id.draw_big_repair_ed);
		totalAmountView = (TextView) findViewById(R.id.draw_big_repair_loan_ed1);
		downPaymentEdit = (EditText) findViewById(R.id.draw_big_repair_loan_ed2);
		yearSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed3);
		loanAmountView = (TextView) findViewById(R.id.draw_big_repair_loan_ed4);
		rateView = (TextView) findViewById(R.id.draw_build_house_loan_ed000);
		businessLoanView = (TextView) findViewById(R.id.draw_big_repair_loan_ed6);
		bankSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed66);
		repaymentSpinner = (Spinner) findViewById(R.id.draw_big_repair_loan_ed41);
		loanSumView = (TextView) findViewById(R.id.draw_big_repair_loan_ed42);
		interestSumView = (TextView) findViewById(R.id.draw_big_repair_loan_ed43);
		monthSumView = (TextView) findViewById(R.id.draw_big_repair_loan_ed44);
		monthDecreasingView = (TextView) findViewById(R.id.draw_big_repair_loan_ed444);
		submitView = (TextView) findViewById(R.id.draw_big_repair_tv500);
	}

	/**
	 * Finds the code whose label (getAmount) equals the given label by a linear search over
	 * personTypeItems; it returns null for an empty label, a placeholder or no match.
	 */
	private String toPersonTypeCode(String label) {
		if (TextUtils.isEmpty(label)) {
			return null;
		} else {
			if (label.contains("请选择")) {
				return null;
			} else {
				for (int i = 0; i < personTypeItems.size(); i++) {
					if (label.equals(personTypeItems.get(i).getAmount())) {
						return personTypeItems.get(i).getCode();
					}
				}
				return null;
			}
		}
	}

	/**
	 * Fills every spinner list with a placeholder at index 0, so that position 0 and "请选择" both
	 * mean nothing chosen, and then loads the screen either from an Acceptance or from a Qzinfo or
	 * Htinfo.
	 */
	private void initData() {
		// 公积金金贷款年限
		periodOptions.add(0, "请选择");
		yearAdapter = new SpinnerTextAdapter(LoansqActivity.this,
				periodOptions);
		yearSpinner.setAdapter(yearAdapter);
		// The displayed names are sorted, but the lookups go through personTypeItems by label, so
		// the sort does not affect the code mapping.
		personTypes = dbUtil.queryNamesByType("PERSONTYPE");
		personTypes = AppUtils.sortByChineseCollator(personTypes);
		personTypeItems = dbUtil.queryEntriesByType("PERSONTYPE");
		personTypes.add(0, "请选择");
		personTypeAdapter = new SpinnerTextAdapter(LoansqActivity.this,
				personTypes);
		yesNoOptions = dbUtil.queryNamesByType("YESNO");
		yesNoOptions.add(0, "请选择");
		yesNoAdapter = new SpinnerTextAdapter(LoansqActivity.this,
				yesNoOptions);

		final List<String> bank = dbUtil.queryNamesByType("BANKCODE");
		bank.add(0, "请选择申请银行");

		final SpinnerTextAdapter bankAdapter = new SpinnerTextAdapter(this,
				bank);
		bankSpinner.setAdapter(bankAdapter);
		repaymentOptions.add(0, "请选择还贷方式");
		repaymentOptions.add("等额本息法");
		repaymentOptions.add("等额本金法");
		final SpinnerTextAdapter repaymentAdapter = new SpinnerTextAdapter(
				this, repaymentOptions);
		repaymentSpinner.setAdapter(repaymentAdapter);
		// Loading from an Acceptance keeps firstLoad true, so the requests started here leave the
		// loaded amounts alone.
		acceptance = (Acceptance) getIntent().getSerializableExtra("data");
		if (acceptance != null) {
			contractNoView.setText(acceptance.getHtno());
			houseLocationView.setText(acceptance.getFwzl());
			signDateView
					.setText(AppUtils.formatDateChinese(acceptance.getWqDate()));
			// Rows with no data are hidden instead of shown empty.
			if (TextUtils.isEmpty(acceptance.getFwyt())) {
				findViewById(R.id.draw_big_repair_ll4).setVisibility(View.GONE);
			}
			usageView.setText(acceptance.getFwyt());
			if (TextUtils.isEmpty(acceptance.getJzmj())) {
				findViewById(R.id.draw_big_repair_rl6).setVisibility(View.GONE);
				findViewById(R.id.draw_big_repair_ll5).setVisibility(View.GONE);
				areaView.setText(areaUnit);
			} else if ("null".equals(acceptance.getJzmj())) {
				areaView.setText(areaUnit);
			} else {
				areaView.setText(acceptance.getJzmj() + areaUnit);
			}
			priceView.setText(acceptance.getJzjg());
			// People flagged IsCqr "1" become owner rows and everyone else becomes a borrower;
			// anyone flagged IsEd "1" is added to selectedIds.
			for (int i = 0; i < acceptance.getLoanPersonInfo().size(); i++) {
				if ("1".equals(acceptance.getLoanPersonInfo().get(i).getIsEd())) {
					selectedIds.add(acceptance.getLoanPersonInfo().get(i)
							.getIdNo());
				}
				if ("1".equals(acceptance.getLoanPersonInfo().get(i).getIsCqr())) {
					ownerList.add(acceptance.getLoanPersonInfo().get(i));
				} else {
					loanerList.add(acceptance.getLoanPersonInfo().get(i));
				}
			}
			for (int i = 0; i < ownerList.size(); i++) {
				if ("1".equals(ownerList.get(i).getIsEd())) {
					ownerCount++;
				}
			}
			// ownerCount ends equal to the number of owner rows, which is the count the adapter
			// compares selectCount against.
			ownerCount = ownerList.size();
			LoanListAdapter loanListAdapter = new LoanListAdapter();
			personListView.setAdapter(loanListAdapter);
			if (loanerList.size() > 0) {
				loanerButton.setText("查看借款人信息");
			}
			totalAmountView.setText(AppUtils.formatMoney(acceptance
					.getHtTotalAmt()));
			downPaymentEdit.setText(AppUtils.formatMoney(acceptance
					.getFirstAmt()));
			// The saved year limit builds the period list and selects its largest year.
			setPeriodOptions(acceptance.getYearLimit());
			loanAmountView.setText(AppUtils.formatMoney(acceptance
					.getApplyGjjDkAmt()));

			rateView.setText(acceptance.getGjjDkRate());
			businessLoanView.setText(AppUtils.formatMoney(acceptance
					.getBusDkAmt()));
			// Runs with firstLoad still true, so the down payment loaded above is not cleared and
			// the replies only set maxLoanAmount.
			queryLoanPeriod(selectedIds);
			// With the placeholder removed, the saved bank is moved to the top so that the
			// spinner's default position shows it. If no name matches, the list keeps its order
			// without the placeholder.
			bank.remove(0);
			String savedBank = dbUtil.queryNameByCode(acceptance.getBusDkBankCode(), "BANKCODE");
			for (int i = 0; i < bank.size(); i++) {
				if (savedBank.equals(bank.get(i))) {
					bank.remove(i);
					bank.add(0, savedBank);
					bankAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else {
			// Without an Acceptance there are no loaded amounts to protect, so replies apply in
			// full from the start.
			firstLoad = false;
			qzInfo = (Qzinfo) getIntent().getSerializableExtra("info");
			htInfo = (Htinfo) getIntent().getSerializableExtra("info2");
			if (qzInfo != null) {
				contractNoView.setText(qzInfo.getQzh());
				houseLocationView.setText(qzInfo.getFwzl());
				signDateView.setText(qzInfo.getSjrq());
				if (TextUtils.isEmpty(qzInfo.getFwyt())) {
					findViewById(R.id.draw_big_repair_ll4).setVisibility(
							View.GONE);
				}
				usageView.setText(qzInfo.getFwyt());
				if (TextUtils.isEmpty(qzInfo.getJzmj())) {
					findViewById(R.id.draw_big_repair_rl6).setVisibility(
							View.GONE);
					findViewById(R.id.draw_big_repair_ll5).setVisibility(
							View.GONE);
					areaView.setText(areaUnit);
				} else if ("null".equals(qzInfo.getJzmj())) {
					areaView.setText(areaUnit);
				} else {
					areaView.setText(qzInfo.getJzmj() + areaUnit);
				}
				priceView.setText(qzInfo.getJzjg());
				totalAmountView.setText(AppUtils.formatMoney(qzInfo.getJyje()));
				// Each listed person becomes an owner row with IsCqr "1" and no type or usage
				// chosen yet, which validateInputs requires the user to fill.
				for (int i = 0; i < qzInfo.getListQsr().size(); i++) {
					Acceptance.LoanPersonInfoBean loanPerson = new Acceptance.LoanPersonInfoBean();
					loanPerson.setCustName(qzInfo.getListQsr().get(i)
							.getName());
					loanPerson.setIdNo(qzInfo.getListQsr().get(i).getZjhm());
					loanPerson.setIsCqr("1");
					ownerList.add(loanPerson);
				}
			} else {
				contractNoView.setText(htInfo.getHth());
				houseLocationView.setText(htInfo.getFwzl());
				signDateView.setText(htInfo.getSlrq());
				if (TextUtils.isEmpty(htInfo.getFwyt())) {
					findViewById(R.id.draw_big_repair_ll4).setVisibility(
							View.GONE);
				}
				usageView.setText(htInfo.getFwyt());
				if (TextUtils.isEmpty(htInfo.getJzmj())) {
					findViewById(R.id.draw_big_repair_rl6).setVisibility(
							View.GONE);
					findViewById(R.id.draw_big_repair_ll5).setVisibility(
							View.GONE);
					areaView.setText(areaUnit);
				} else if ("null".equals(htInfo.getJzmj())) {
					areaView.setText(areaUnit);
				} else {
					areaView.setText(htInfo.getJzmj() + areaUnit);
				}
				totalAmountView.setText(AppUtils.formatMoney(htInfo.getHtje()));
				// This branch assumes htInfo is present whenever qzInfo is absent.
				for (int i = 0; i < htInfo.getQsr().size(); i++) {
					Acceptance.LoanPersonInfoBean loanPerson = new Acceptance.LoanPersonInfoBean();
					loanPerson.setCustName(htInfo.getQsr().get(i)
							.getName());
					loanPerson.setIdNo(htInfo.getQsr().get(i).getZjhm());
					loanPerson.setIsCqr("1");
					ownerList.add(loanPerson);
				}
			}

			LoanListAdapter loanListAdapter = new LoanListAdapter();
			personListView.setAdapter(loanListAdapter);
		}

	}

	/**
	 * The reverse lookup of toPersonTypeCode: it returns the label for a code, or null for an
	 * empty code, a placeholder or no match.
	 */
	private String toPersonTypeLabel(String code) {
		if (TextUtils.isEmpty(code)) {
			return null;
		} else {
			if (code.contains("请选择")) {
				return null;
			} else {
				for (int i = 0; i < personTypeItems.size(); i++) {
					if (code.equals(personTypeItems.get(i).getCode())) {
						return personTypeItems.get(i).getAmount();
					}
				}
				return null;
			}
		}
	}

	/**
	 * Called after initData, so the setText calls made while loading do not reach the down-payment
	 * watcher.
	 */
	private void setListeners() {
		findViewById(R.id.draw_big_repair_rl1).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						CharSequence error = downPaymentEdit.getError();
						if (!TextUtils.isEmpty(error)) {
							if ("请至少选择一个产权人或者借款人使用额度！".equals(error.toString()
									.trim())) {
								downPaymentEdit.setError(null);
							}
						}
						return false;
					}
				});
		loanerButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		submitView.setOnClickListener(this);
		downPaymentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				totalAmount = totalAmountView.getText().toString().trim()
						.replace(",", "");
				downPayment = downPaymentEdit.getText().toString().trim()
						.replace(",", "");
				if (!TextUtils.isEmpty(downPayment)) {
					// A down payment above the contract total is rejected and emptied; the
					// emptying re-enters this watcher with empty text, which does nothing.
					if (Double.parseDouble(downPayment) > Double
							.parseDouble(totalAmount)) {
						Toast.makeText(LoansqActivity.this, "首付款不能大于合同总价！",
								Toast.LENGTH_SHORT).show();
						downPaymentEdit.setText(null);
					} else {
						// The text is reformatted through AmountInputHelper and the cursor moved
						// to the end, and the loan split is recalculated, only when the comparison
						// with AmountInputHelper.rawAmount finds a difference.
						if (AmountInputHelper.validateInput(downPaymentEdit)) {
							if (!AmountInputHelper.rawAmount
									.equals(downPaymentEdit.getText()
											.toString().trim()
											.replaceAll(",", ""))) {
								downPaymentEdit
										.setText(AmountInputHelper
												.formatAmount(
														downPaymentEdit
																.getText()
																.toString()
																.trim()
																.replaceAll(
																		",", ""),
														downPaymentEdit));
								downPaymentEdit
										.setSelection(AmountInputHelper
												.formatAmount(
														downPaymentEdit
																.getText()
																.toString()
																.trim()
																.replaceAll(
																		",", ""),
														downPaymentEdit)
												.length());

								recalculate();
							}
						}
					}
				}
			}
		});
		// Any change of period, including one made by setPeriodOptions, clears the repayment
		// results and, for a real "N年" choice, refreshes the rate.
		yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String yearSelection = (String) yearSpinner.getSelectedItem();
				String repaymentSelection = (String) repaymentSpinner
						.getSelectedItem();
				if (!repaymentSelection.contains("请选择")) {
					repaymentSpinner.setSelection(0);
					loanSumView.setText("");
					interestSumView.setText("");
					monthSumView.setText("");
					monthDecreasingView.setText("");
				}
				if (yearSelection.contains("年")) {
					updateRate(Integer.parseInt(yearSelection.replace(
							"年", "")), isDoubleRate);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// Picking a method needs a down payment and a period first; otherwise it warns and goes
		// back to the placeholder. With a fund loan amount present it sends 7004.
		repaymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String repaymentMethod = (String) repaymentSpinner
						.getSelectedItem();
				// Here the down payment keeps its commas because only its emptiness is checked.
				downPayment = downPaymentEdit.getText().toString().trim();
				loanAmount = loanAmountView.getText().toString().trim()
						.replace(",", "");
				if (!"请选择还贷方式".equals(repaymentMethod)) {
					if (TextUtils.isEmpty(downPayment)) {
						Toast.makeText(LoansqActivity.this, "请先输入首付款！",
								Toast.LENGTH_SHORT).show();
						repaymentSpinner.setSelection(0);
						return;
					} else if ("请选择".equals(yearSpinner.getSelectedItem())) {
						Toast.makeText(LoansqActivity.this,
								"请选择公积金贷款年限！", Toast.LENGTH_SHORT).show();
						repaymentSpinner.setSelection(0);
						return;
					} else {
						if (!TextUtils.isEmpty(loanAmount)) {
							// The rate row is hidden for the equal-installment method and shown
							// for the other method.
							if ("等额本息法".equals(repaymentMethod)) {
								rateLayout.setVisibility(View.GONE);
							} else {
								rateLayout.setVisibility(View.VISIBLE);
							}
							queryInterest();
						} else {
							Toast.makeText(LoansqActivity.this,
									"请至少选择一个产权人或者借款人使用额度！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		});

		rateView.setOnClickListener(this);
	}

	/**
	 * Clears any repayment results and splits the price. For example, a total of 1000000, a down
	 * payment of 300000 and a limit of 600000 give a remainder of 700000; that is not below the
	 * limit, so the fund loan is 600000 and the commercial loan is 100000. With a down payment of
	 * 500000 the remainder of 500000 becomes the fund loan and the commercial loan shows "0".
	 */
	private void recalculate() {
		String repaymentSelection = (String) repaymentSpinner
				.getSelectedItem();
		if (!repaymentSelection.contains("请选择")) {
			repaymentSpinner.setSelection(0);
			loanSumView.setText("");
			interestSumView.setText("");
			monthSumView.setText("");
			monthDecreasingView.setText("");
		}
		totalAmount = totalAmountView.getText().toString().trim()
				.replace(",", "");
		downPayment = downPaymentEdit.getText().toString().trim()
				.replace(",", "");
		loanAmount = loanAmountView.getText().toString().trim()
				.replace(",", "");
		// Any empty amount, most often a loan amount left empty when no quota user is chosen, is
		// reported on the down-payment field; the touch listener and queryLoanPeriod clear that
		// error.
		if (TextUtils.isEmpty(downPayment) || TextUtils.isEmpty(totalAmount)
				|| TextUtils.isEmpty(loanAmount)) {
			downPaymentEdit
					.setError("请至少选择一个产权人或者借款人使用额度！");
		} else {
			Double down = Double.parseDouble(downPayment.replace(",", ""));
			Double total = Double.parseDouble(totalAmount.replace(",", ""));
			Double gjjLoan = Double.parseDouble(loanAmount.replace(",", ""));
			Double business = BigDecimalUtil.subtract2(total, down);
			Double maxLoan = gjjLoan;
			// Without a known limit maxLoan is 0.01, so the first branch cannot apply and the
			// field keeps its current amount.
			if (TextUtils.isEmpty(maxLoanAmount)) {
				maxLoan = 0.01d;
			} else {
				maxLoan = Double.parseDouble(maxLoanAmount.replace(",", ""));
			}
			if (business > 0 && business < maxLoan) {
				loanAmountView
						.setText(AppUtils.formatMoney("" + business));
			} else if (!TextUtils.isEmpty(maxLoanAmount)) {
				loanAmountView.setText(maxLoanAmount);
			}
			Double loan = Double.parseDouble(loanAmountView.getText()
					.toString().trim().replace(",", ""));
			// The commercial loan is whatever the fund loan does not cover; anything below 0.01 is
			// shown as "0".
			Double loanBusiness = BigDecimalUtil.subtract2(business, loan);
			if (loanBusiness < 0.01d) {
				businessLoanView.setText("0");
			} else {
				businessLoanView.setText(AppUtils.formatMoney("" + loanBusiness));
			}
		}
	}

	/**
	 * Sends 7004 with the method code, the period without "年", the fund amount and the rate. A
	 * rate text of "3.25%" is sent as 0.0325 through divide2 with scale 6, and an empty rate is
	 * sent as "0".
	 */
	private void queryInterest() {
		String repaymentSelection = (String) repaymentSpinner
				.getSelectedItem();
		if (!"请选择还贷方式".equals(repaymentSelection)) {
			String yearSelection = (String) yearSpinner.getSelectedItem();
			String gjjLoan = loanAmountView.getText().toString().trim()
					.replace(",", "");
			String rate = rateView.getText().toString().trim()
					.replace("%", "");
			progressDialog.show();
			HashMap<String, String> head = new HashMap<String, String>();
			head.putAll(ApiParams.buildHeader());
			head.put("TrsCode", "7004");
			head.put("TrsChildCode", "");
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("loanType", "0");
			if ("等额本息法".equals(repaymentSelection)) {
				body.put("repayment", "1001");// 等额本金:1002 等额本息:1001
			} else {
				body.put("repayment", "1002");// 等额本金:1002 等额本息:1001
			}
			body.put("loanPeriod", yearSelection.replace("年", ""));
			body.put("gjjAmt", gjjLoan);
			if (TextUtils.isEmpty(rate)) {
				body.put("gjjRate", "0");
			} else {
				Double loanRate = Double.parseDouble(rate);
				loanRate = BigDecimalUtil.divide2(loanRate, 100d, 6);
				body.put("gjjRate", loanRate + "");
			}
			final String jsonData = JsonUtil.buildRequest(head, body);
			new Thread(new Runnable() {
				public void run() {
					String respond = netClient.request(jsonData, "7004");
					Message message = new Message();
					message.what = 12364;
					message.obj = respond;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Relies on collectInputs having just run in onClick for usage, area, price, the contract
	 * number, the location and the sign date.
	 */
	private void submitLoan() {
		String repaymentSelection = (String) repaymentSpinner
				.getSelectedItem();
		if (!"请选择还贷方式".equals(repaymentSelection)) {
			String yearSelection = (String) yearSpinner.getSelectedItem();
			progressDialog.show();
			HashMap<String, String> head = new HashMap<String, String>();
			head.putAll(ApiParams.buildHeader());
			head.put("TrsCode", "7009");
			head.put("TrsChildCode", "");
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("fwyt", usage);
			// The unit suffix is removed, so "89.5平方米" is sent as "89.5".
			body.put("jzmj", area.replace(areaUnit, ""));
			body.put("jzjg", price);
			// The extra fields depend on the source: qzInfo takes priority, then htInfo, then the
			// Acceptance.
			if (qzInfo != null) {
				body.put("zcs", qzInfo.getZcs());
				body.put("djrq", qzInfo.getDjrq());
				body.put("jyje", qzInfo.getJyje());
			} else if (htInfo != null) {
				body.put("jyje", htInfo.getHtje());
				body.put("barq", htInfo.getBarq());
				body.put("yszh", htInfo.getYszh());
			} else if (acceptance != null) {
				body.put("yszh", acceptance.getYszh());
				body.put("zcs", acceptance.getZcs());
				body.put("djrq", acceptance.getDjrq());
				body.put("jyje", acceptance.getJyje());
				body.put("barq", acceptance.getBarq());
			}
			body.put("htno", contractNo);
			body.put("fwzl", houseLocation);
			body.put("applyIdNo", prefs.getString("certNo"));
			body.put("applyCustName", prefs.getString("custName"));
			totalAmount = totalAmountView.getText().toString().trim();
			body.put("htTotalAmt", totalAmount.replace(",", ""));
			downPayment = downPaymentEdit.getText().toString().trim();
			body.put("firstAmt", downPayment.replace(",", ""));
			body.put("applyGjjDkAmt", loanAmountView.getText().toString()
					.trim().replace(",", ""));
			businessLoanAmount = businessLoanView.getText().toString()
					.trim();
			body.put("busDkAmt", businessLoanAmount.replace(",", ""));
			body.put("yearLimit", yearSelection.replace("年", ""));
			bankSelection = (String) bankSpinner.getSelectedItem();
			// The displayed bank name is turned back into its BANKCODE code through the local
			// table.
			body.put("busDkBankCode",
					dbUtil.queryCodeByName(bankSelection, "BANKCODE"));
			body.put("gjjDkRate", rateView.getText().toString().trim()
					.replace("%", ""));
			// The sign date is reduced to digits in the same way as backTime in queryLoanLimit.
			body.put("wqDate",
					signDate.replace("-", "").replace("年", "")
							.replace("月", "").replace("日", ""));

			// Both person lists go into the request, so their IsEd and CustType values, as set by
			// the rows and by AddLoansqActivity, are what the server receives.
			final String jsonData = JsonUtil.buildLoanRequest(head, body,
					loanerList, ownerList);
			new Thread(new Runnable() {
				public void run() {
					String respond = netClient.request(jsonData, "7009");
					Message message = new Message();
					message.what = 12365;
					message.obj = respond;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Copies the current view values into the fields that validateInputs and submitLoan read.
	 */
	private void collectInputs() {
		contractNo = contractNoView.getText().toString().trim();
		houseLocation = houseLocationView.getText().toString().trim();
		signDate = signDateView.getText().toString().trim();
		usage = usageView.getText().toString().trim();
		area = areaView.getText().toString().trim();
		price = priceView.getText().toString().trim();
		totalAmount = totalAmountView.getText().toString().trim()
				.replace(",", "");
		downPayment = downPaymentEdit.getText().toString().trim()
				.replace(",", "");
		yearSelection = (String) yearSpinner.getSelectedItem();
		loanAmount = loanAmountView.getText().toString().trim()
				.replace(",", "");
		businessLoanAmount = businessLoanView.getText().toString().trim()
				.replace(",", "");
		bankSelection = (String) bankSpinner.getSelectedItem();
		repaymentSelection = (String) repaymentSpinner.getSelectedItem();
	}

	/**
	 * Checks the fields in order and stops at the first problem with a toast. Every owner needs a
	 * person type and a real usage choice, where an IsEd of "2" counts as unchosen; borrowers are
	 * not checked here.
	 */
	private boolean validateInputs() {
		if (TextUtils.isEmpty(downPayment)) {
			Toast.makeText(LoansqActivity.this, "请先输入首付款！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (yearSelection.contains("请选择")) {
			Toast.makeText(LoansqActivity.this, "请先选择贷款年限！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (bankSelection.contains("请选择")) {
			Toast.makeText(LoansqActivity.this, "请先选择可申请银行！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (repaymentSelection.contains("请选择")) {
			Toast.makeText(LoansqActivity.this, "请先选择还贷方式！",
					Toast.LENGTH_SHORT).show();
			return false;
		} else {
			for (int i = 0; i < ownerList.size(); i++) {
				if (TextUtils.isEmpty(ownerList.get(i).getCustType())) {
					Toast.makeText(LoansqActivity.this, "请先选择借款人身份！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (TextUtils.isEmpty(ownerList.get(i).getIsEd())) {
					Toast.makeText(LoansqActivity.this, "请先选择是否使用额度！",
							Toast.LENGTH_SHORT).show();
					return false;
				} else {
					if ("2".equals(ownerList.get(i).getIsEd())) {
						Toast.makeText(LoansqActivity.this, "请先选择是否使用额度！",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Clears only the fields that hold text. Emptying the down payment passes through its watcher,
	 * which ignores empty text.
	 */
	private void clearAmounts() {
		if (!TextUtils.isEmpty(rateView.getText().toString().trim())) {
			rateView.setText(null);
		}
		if (!TextUtils.isEmpty(loanAmountView.getText().toString().trim())) {
			loanAmountView.setText(null);
		}
		if (!TextUtils.isEmpty(businessLoanView.getText().toString().trim())) {
			businessLoanView.setText(null);
		}
		if (!TextUtils.isEmpty(downPaymentEdit.getText().toString().trim())) {
			downPaymentEdit.setText(null);
		}
	}

	/**
	 * Applies only results of the borrower screen (request code 1) whose result code is not 1. It
	 * replaces the borrower list, relabels the button, and rebuilds selectedIds from both lists
	 * and queries again unless the returned count "num" is zero.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode != 1) {
			loanerList.clear();
			loanerList = (ArrayList<Acceptance.LoanPersonInfoBean>) data
					.getSerializableExtra("data");
			if (loanerList == null) {
				loanerList = new ArrayList<Acceptance.LoanPersonInfoBean>();
			}
			if (loanerList.size() > 0) {
				loanerButton.setText("点击查询借款人信息");
			} else {
				loanerButton.setText("点击添加借款人信息");
			}
			// "num" is the number of quota users reported back; zero leaves selectedIds and the
			// amounts as they were and only warns.
			int amountOfSelected = data.getIntExtra("num", 0);
			if (amountOfSelected == 0) {
				Toast.makeText(LoansqActivity.this,
						"请至少选择一个产权人或者借款人使用额度！", Toast.LENGTH_SHORT)
						.show();
			} else {
				selectedIds.clear();
				for (int i = 0; i < ownerList.size(); i++) {
					if ("1".equals(ownerList.get(i).getIsEd())) {
						selectedIds.add(ownerList.get(i).getIdNo());
					}
				}
				for (int i = 0; i < loanerList.size(); i++) {
					if ("1".equals(loanerList.get(i).getIsEd())) {
						selectedIds.add(loanerList.get(i).getIdNo());
					}
				}
				queryLoanPeriod(selectedIds);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// No view has focus until a field is touched.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Runs before every click, so submitLoan and validateInputs see the current screen values.
		collectInputs();
		switch (v.getId()) {
		case R.id.draw_big_repair_back_linear:
			onBackPressed();
			break;
		case R.id.draw_big_repair_ed:
			Intent intent = new Intent(LoansqActivity.this,
					AddLoansqActivity.class);
			// The borrower list and the quota-user count are passed only when there is at least
			// one owner; otherwise the next screen opens without extras.
			if (ownerList.size() > 0) {
				int num = 0;
				for (int i = 0; i < ownerList.size(); i++) {
					if ("1".equals(ownerList.get(i).getIsEd())) {
						num++;
					}
				}
				for (int j = 0; j < loanerList.size(); j++) {
					if ("1".equals(loanerList.get(j).getIsEd())) {
						num++;
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", loanerList);
				intent.putExtras(bundle);
				intent.putExtra("num", num);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.draw_big_repair_tv500:
			if (validateInputs()) {
				submitLoan();
			}
			break;
		case R.id.draw_build_house_loan_ed000:
			rateDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters here: services before the status check, the rate dialog before any tap, views
	 * before data, and data before the listeners so that loading does not trigger the watchers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_loansq);
		AppManager.getInstance().addActivity(this);
		initServices();
		// Status "9" shows an account-closed toast and leaves without binding any views.
		if (!getAcctStatus().equals("9")) {
			showRateDialog();
			bindViews();
			initData();
			setListeners();
		} else {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();
		}
	}

	/**
	 * Shows one row per owner, with a person-type spinner and a quota-usage spinner whose choices
	 * are written back into ownerList and, when they change, trigger a new period query.
	 */
	class LoanListAdapter extends BaseAdapter {

		/**
		 * Counts the initial usage callbacks absorbed while an Acceptance is loaded; it is lowered
		 * again when a third quota user is rejected, so the resulting reset callback is absorbed
		 * too.
		 */
		private int	selectCount	= 0;

		@Override
		public int getCount() {
			return ownerList.size();
		}

		@Override
		public Object getItem(int position) {
			return ownerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LoansqActivity.this)
						.inflate(R.layout.adapter_loan_sq, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_relation);
				holder.idView = (TextView) convertView
						.findViewById(R.id.left_traninAcctid);
				holder.ownerView = (TextView) convertView
						.findViewById(R.id.left_traninAcctName);
				holder.typeSpinner = (Spinner) convertView
						.findViewById(R.id.left_traninAcctsf);
				holder.usageSpinner = (Spinner) convertView
						.findViewById(R.id.left_traninAccted);
				// All rows share the same two spinner adapters built in initData.
				holder.usageSpinner.setAdapter(yesNoAdapter);
				holder.typeSpinner.setAdapter(personTypeAdapter);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Acceptance.LoanPersonInfoBean loanPerson = ownerList.get(position);
			holder.nameView.setText(loanPerson.getCustName());
			holder.idView.setText(loanPerson.getIdNo());
			holder.ownerView.setText(yesNoLabel(loanPerson.getIsCqr()));
			// Preselects the stored type by finding its label in personTypes; an unknown or empty
			// type leaves the current selection.
			String typeLabel = toPersonTypeLabel(loanPerson.getCustType());
			if (!TextUtils.isEmpty(typeLabel)) {
				if (!TextUtils.isEmpty(loanPerson.getCustType())) {
					for (int i = 0; i < personTypes.size(); i++) {
						if (typeLabel.equals(personTypes.get(i))) {
							holder.typeSpinner.setSelection(i);
							break;
						}
					}
				}
			}
			String usageLabel = yesNoLabel(loanPerson.getIsEd());
			if (!TextUtils.isEmpty(loanPerson.getIsEd())) {
				for (int i = 0; i < yesNoOptions.size(); i++) {
					if (usageLabel.equals(yesNoOptions.get(i))) {
						holder.usageSpinner.setSelection(i);
						break;
					}
				}
			}
			// The usage spinner is locked when the stored values already satisfy a rule, so the
			// user cannot undo a forced choice.
			String selectedType = (String) holder.typeSpinner
					.getSelectedItem();
			String selectedUsage = (String) holder.usageSpinner
					.getSelectedItem();
			if ("主借款人".equals(selectedType) && "是".equals(selectedUsage)) {
				// 主借款人必须使用额度
				holder.usageSpinner.setEnabled(false);
			} else if (selectedType.contains("无产权人") && "否".equals(selectedUsage)) {
				// 无产权人不允许使用公积金额度
				holder.usageSpinner.setEnabled(false);
			} else {
				holder.usageSpinner.setEnabled(true);
			}
			final ViewHolder finalHolder = holder;
			// The listeners are replaced on every getView and capture the current position, so a
			// recycled row writes to the right owner.
			holder.typeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int itemPosition, long id) {
							String selectedType = (String) finalHolder.typeSpinner
									.getSelectedItem();
							String selectedUsage = (String) finalHolder.usageSpinner
									.getSelectedItem();
							// Only a real type is stored; going back to the placeholder keeps the
							// previous code.
							if (!selectedType.contains("请选择")) {
								ownerList
										.get(position)
										.setCustType(
												toPersonTypeCode(selectedType));
							}
							// A main borrower whose usage is "否" is switched to "是" and locked;
							// one with "是" is locked as it is.
							if ("主借款人".equals(selectedType)) {
								if ("否".equals(selectedUsage)) {
									for (int i = 0; i < yesNoOptions.size(); i++) {
										if ("是".equals(yesNoOptions.get(i))) {
											finalHolder.usageSpinner
													.setEnabled(false);
											finalHolder.usageSpinner
													.setSelection(i);
											Toast.makeText(
													LoansqActivity.this,
													"主借款人必须使用额度",
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} else {
									if (!selectedUsage.contains("请选择")) {
										finalHolder.usageSpinner
												.setEnabled(false);
									}
								}
							} else if (selectedType.contains("无产权人")) {
								if ("是".equals(selectedUsage)) {
									for (int i = 0; i < yesNoOptions.size(); i++) {
										if ("否".equals(yesNoOptions.get(i))) {
											finalHolder.usageSpinner
													.setEnabled(false);
											finalHolder.usageSpinner
													.setSelection(i);
											Toast.makeText(
													LoansqActivity.this,
													"无产权人及配偶不可使用额度",
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
								} else {
									if (!selectedUsage.contains("请选择")) {
										finalHolder.usageSpinner
												.setEnabled(false);
									}
								}
							} else {
								// Other types unlock the usage spinner.
								finalHolder.usageSpinner.setEnabled(true);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			// Applies the same type rules, stores the usage code, and requeries the period for the
			// new set of quota users.
			holder.usageSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int itemPosition, long id) {
							String selectedUsage = (String) finalHolder.usageSpinner
									.getSelectedItem();
							String selectedType = (String) finalHolder.typeSpinner
									.getSelectedItem();
							if ("主借款人".equals(selectedType)) {
								if ("否".equals(selectedUsage)) {
									for (int i = 0; i < yesNoOptions.size(); i++) {
										if ("是".equals(yesNoOptions.get(i))) {
											finalHolder.usageSpinner
													.setSelection(i);
											Toast.makeText(
													LoansqActivity.this,
													"主借款人必须使用额度",
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								}
							} else if (selectedType.contains("无产权人")) {
								if ("是".equals(selectedUsage)) {
									for (int i = 0; i < yesNoOptions.size(); i++) {
										if ("否".equals(yesNoOptions.get(i))) {
											finalHolder.usageSpinner
													.setSelection(i);
											Toast.makeText(
													LoansqActivity.this,
													"无产权人及配偶不可使用额度",
													Toast.LENGTH_SHORT).show();
											break;
										}
									}
								}
							}
							// The stored code comes from the selection read at the start of this
							// callback; when a rule has just changed the selection, the callback
							// that follows stores the corrected value.
							ownerList.get(position).setIsEd(
									yesNoCode(selectedUsage));
							// With an Acceptance, the first ownerCount callbacks come from the
							// spinners being set up, and they return before any request is made.
							if (acceptance != null) {
								if (selectCount < ownerCount) {
									selectCount++;
									return;
								}
							}
							// selectedIds is rebuilt from both lists so that it matches every row
							// and every borrower.
							selectedIds.clear();
							for (int i = 0; i < ownerList.size(); i++) {
								if ("1".equals(ownerList.get(i).getIsEd())) {
									selectedIds.add(ownerList.get(i).getIdNo());
								}
							}
							for (int i = 0; i < loanerList.size(); i++) {
								if ("1".equals(loanerList.get(i).getIsEd())) {
									selectedIds.add(loanerList.get(i).getIdNo());
								}
							}
							// A third quota user is refused: the row goes back to the placeholder
							// and its IsEd to "0", and no request is sent.
							if (selectedIds.size() > 2) {
								selectCount--;
								Toast.makeText(
										LoansqActivity.this,
										"使用额度最多只能两人，请重新选择产权人或借款人是否使用额度选项！",
										Toast.LENGTH_SHORT).show();
								finalHolder.usageSpinner.setSelection(0);
								ownerList.get(position).setIsEd("0");
							} else {
								queryLoanPeriod(selectedIds);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			return convertView;
		}

		/**
		 * Caches the row views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			TextView	nameView;
			TextView	idView;
			TextView	ownerView;
			Spinner		typeSpinner;
			Spinner		usageSpinner;
		}
	}
}
