/*
 * Loan repayment calculator screen. The user picks a loan category (provident fund, commercial or
 * combined), a term of 1 to 30 years, rate multipliers and amounts in units of ten thousand, and a
 * grid shows the monthly payment, monthly decrease, total interest and total repayment. Every
 * input change goes through recalculate, which picks a base annual rate by category and term band,
 * scales it by the chosen factor, shows it, and hands off to one of four calc methods. Those
 * methods write shared result fields and pass them to buildResultRows, which rebuilds the row list
 * and the grid adapter. Dialog positions are kept through SharedPreferencesUtil so each dialog
 * reopens on its last choice, and those keys are cleared on back press and destroy.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.adapter.LoanObjAdapter;
import com.zentadex.xmgjj.entity.LoanObj;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 房贷计算页面
 */
public class CalculateActivity extends Activity {
	// 数据
	private int repaymentType; // 计算方式
	/**
	 * Category code read by recalculate: 2001 provident fund, 2000 commercial, 2002 combined; the
	 * loan type dialog maps positions 0, 1 and 2 to these codes.
	 */
	int loanCategory = 2001; // 默认计算公积金
	double initialRateFactor = 1D;// 折扣
	/**
	 * Multipliers on the base annual rate, taken from rateValues and gjjRateValues; 1 keeps the
	 * base rate, so the 0.9 option turns 4.90 into 4.41.
	 */
	double commercialRateFactor = 1D;
	double gjjRateFactor = 1D;
	// 初始化变量
	int loanYears = 5;// 还款年限
	int defaultTerm = 5;// 默认还款年限
	/**
	 * Amounts are held in yuan: the text watchers multiply the typed figure, in units of ten
	 * thousand, by 10000, so typing 12 stores 120000.
	 */
	double commercialLoanAmount = 0;// 商业贷款金额
	double gjjLoanAmount = 0;// 公积金贷款金额
	/**
	 * The calc methods read this field, not their rate argument, so recalculate must assign it
	 * before each call; resetCalcState zeroes it.
	 */
	double loanPrincipal = 0;// 当前计算所用年利率
	/**
	 * Same role for the provident part of a combined loan; resetCalcState leaves it untouched, so
	 * each combined branch assigns it before calling.
	 */
	double gjjPrincipal = 0;// 公积金贷款年利率
	double monthlyPayment = 0;// 月供
	/**
	 * Difference between the first and second month's payment under decreasing repayment; the
	 * equal-payment paths pass 0 instead.
	 */
	double monthlyDecrease; // 每月递减金额
	double totalInterest = 0;// 支付利息
	/**
	 * The decreasing-payment methods add into this with +=, so resetCalcState must zero it before
	 * every recalculation.
	 */
	double totalRepayment;// 还款总额

	private TextView loanTypeText, loanTermText, commercialInterestText,
			gjjInterestText, amountLabelText;
	private EditText commercialAmountInput, gjjAmountInput;
	private GridView resultGrid;
	private RelativeLayout loanTypeLayout, termLayout, commercialRateLayout,
			gjjRateLayout, commercialLoanRow, providentLoanRow,
			combinedTotalRow, exitLayout;
	private LoanObjAdapter resultAdapter;
	/**
	 * Replaced by a new list on each buildResultRows call; null until the first calculation, which
	 * onCreate runs before refreshResultGrid.
	 */
	private ArrayList<LoanObj> resultRows = null;
	/**
	 * Payment for the second month, kept only to derive monthlyDecrease.
	 */
	private double secondMonthPayment;
	/**
	 * Order matches the dialog positions 0 to 2 that the loan type handler maps to codes 2001,
	 * 2000 and 2002.
	 */
	final String[] loanTypeNames = new String[] { "公积金贷款", "商业贷款","组合贷款", };
	final String[] loanTypeCodes = new String[] { "" + 2001, "" + 2000,"" + 2002 };
	/**
	 * Checked positions for the two rate dialogs, loaded from preferences just before each dialog
	 * opens; an absent or empty value means position 0.
	 */
	private int savedCommercialRateIndex;
	private int savedGjjRateIndex;
	private TextView detailsView;
	private TextView interestTableView;
	/**
	 * Filled with "1" to "30" in onCreate; the term dialog parses the chosen label back into
	 * loanYears.
	 */
	final String[] termOptions = new String[30];
	/**
	 * rateLabels and rateValues are parallel by index: the chosen position picks the multiplier
	 * string, e.g. position 3 gives "0.9".
	 */
	final String[] rateLabels = new String[] { "基准利率", "7折利率", "8折利率",
			"9折利率", "9.5折利率", "1.05倍利率", "1.1倍利率", "1.2倍利率" };
	final String[] rateValues = new String[] { "1", "0.7", "0.8", "0.9", "0.95",
			"1.05", "1.1", "1.2" };
	/**
	 * Base commercial annual rates in percent as strings, filled by initRateTables; recalculate
	 * uses index 0 for a one-year term, index 3 for two to five years and index 4 beyond five.
	 */
	final String[] commercialRates = new String[5];// 商业
	/**
	 * Provident loans offer only the base rate or 1.1 times it, again parallel by index with
	 * gjjRateValues.
	 */
	final String[] gjjRateLabels = new String[] { "基准利率", "1.1倍利率" };
	final String[] gjjRateValues = new String[] { "1", "1.1" };
	/**
	 * Only indexes 0 and 1 are filled; index 0 serves terms up to five years, index 1 longer
	 * terms.
	 */
	final String[] gjjRates = new String[5];// 公积金
	private SharedPreferencesUtil preferences;
	
	
	
	/**
	 * Starts in equal-payment mode with code 999, which recalculate and buildResultRows treat the
	 * same as 1000.
	 */
	public CalculateActivity(){
		super();
    	this.repaymentType = 999;// 默认等额本息
    	this.commercialLoanAmount = 0; // 用户可能输入的是浮点型
    	this.gjjLoanAmount = 0;
    	
    	this.loanPrincipal = 0;
    	this.gjjPrincipal = 0;
    	this.monthlyPayment = 0;
    	
    	this.totalInterest = 0;
		
	}
	/**创建计算结果的行*/
	private void buildResultRows(int type,double monthlyPayment, double monthlyDecrease,double totalInterest,double totalRepayment){
		resultRows = new ArrayList<LoanObj>();
		
		switch (type) {
		case 999: // 等额本息
			resultRows.add(new LoanObj("每月月供（元/月）", formatAmount(monthlyPayment)));
			resultRows.add(new LoanObj("", ""));
			resultRows.add(new LoanObj("支付利息（元）", formatAmount(totalInterest)));
			resultRows.add(new LoanObj("还款总额（元）", formatAmount(totalRepayment)));
			refreshResultGrid();
			break;
		case 1000: // 等额本息
			resultRows.add(new LoanObj("每月月供（元/月）", formatAmount(monthlyPayment)));
			resultRows.add(new LoanObj("", ""));
			resultRows.add(new LoanObj("支付利息（元）", formatAmount(totalInterest)));
			resultRows.add(new LoanObj("还款总额（元）", formatAmount(totalRepayment)));
			refreshResultGrid();
			break;
		case 1001: // 等额递减
			// For decreasing repayment the first cell shows month one's payment, the largest, and
			// the second shows how much each later month drops.
			resultRows.add(new LoanObj("首月月供（元/月）", formatAmount(monthlyPayment)));
			resultRows.add(new LoanObj("每月递减（元）", formatAmount(monthlyDecrease)));
			resultRows.add(new LoanObj("支付利息（元）", formatAmount(totalInterest)));
			resultRows.add(new LoanObj("还款总额（元）", formatAmount(totalRepayment)));
			refreshResultGrid();
			break;
		}
	}
	/**
	 * Builds the rate strings that recalculate parses and that are sent to InterestTableActivity,
	 * so it must run before the first recalculate; multiplying by x = 1 and concatenating turns
	 * 2.75 into "2.75".
	 */
	private void initRateTables(){
		double x = 1;
		// 公积金
		gjjRates[0] = 2.75*x +"";//基准利率
		gjjRates[1] = 3.25*x  +"";
		// 商业
		commercialRates[0] = 4.35*x  +"";
		commercialRates[1] = 4.35*x  +"";
		commercialRates[2] = 4.75*x  +"";
		commercialRates[3] = 4.75*x  +"";
		// Written as a literal, so the table shows "4.90" while parsing still yields 4.9.
		commercialRates[4] = "4.90";
		
	}
	/**刷新滚动器*/
	private void refreshResultGrid(){
		resultAdapter = new LoanObjAdapter(resultRows, CalculateActivity.this);
		resultGrid.setAdapter(resultAdapter);
		resultAdapter.notifyDataSetChanged();
	}
	/**给控件添加监听器*/
	private void bindListeners(){
		exitLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loanTypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoanTypeDialog();
			}
		});
		termLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoanTermDialog();
			}
		});
		commercialRateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommercialRateDialog();
			}
		});
		gjjRateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGjjRateDialog();
			}
		});
		// 给商业贷款金额输入框添加监听
		commercialAmountInput.addTextChangedListener(new TextWatcher() {
			// Each edit reparses the whole text. A lone dot becomes "0.0", is flagged with an
			// error and still recalculates with a zero amount; an empty field or a plain "0" only
			// greys out the details action and keeps the previous commercialLoanAmount.
			public void afterTextChanged(Editable s) {
				String str = commercialAmountInput.getText().toString();
				if(".".equals(str)){
					str = "0.0";
					commercialAmountInput.setError("请输入正确的贷款额度");
				}
				if (str != null && !str.equals("") && !str.equals("0")) {
					detailsView.setEnabled(true);
					detailsView.setTextColor(getResources().getColor(
							R.color.color_shen2));
					// Converts ten-thousands to yuan, e.g. 30.5 becomes 305000, then recalculates
					// with the current term and factors.
					commercialLoanAmount = Double.valueOf(str) * 10000;
					recalculate(loanYears, commercialRateFactor,
							gjjRateFactor, commercialLoanAmount,
							gjjLoanAmount);
				} else {
					detailsView.setEnabled(false);
					detailsView.setTextColor(getResources().getColor(
							R.color.color_hui));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// 给公积金贷款金额添加监听
		gjjAmountInput.addTextChangedListener(new TextWatcher() {
			// Same rules as the commercial watcher, for the provident amount; it also fires when
			// the combined loan type copies the commercial text into this field.
			public void afterTextChanged(Editable s) {
				String str = gjjAmountInput.getText().toString();
				if(".".equals(str)){
					str = "0.0";
					gjjAmountInput.setError("请输入正确的贷款额度");
				}
				if (str != null && !str.equals("") && !str.equals("0")) {
					detailsView.setEnabled(true);
					detailsView.setTextColor(getResources().getColor(
							R.color.color_shen2));
					gjjLoanAmount = Double.valueOf(str) * 10000;
					recalculate(loanYears, commercialRateFactor,
							gjjRateFactor, commercialLoanAmount,
							gjjLoanAmount);
				} else {
					detailsView.setEnabled(false);
					detailsView.setTextColor(getResources().getColor(
							R.color.color_hui));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// 利率表
		interestTableView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CalculateActivity.this,
						InterestTableActivity.class);
				// Both rate string arrays go to the rate table screen under these keys.
				intent.putExtra("ABCDONE", gjjRates);
				intent.putExtra("ABCDTWO", commercialRates);
				startActivity(intent);
			}
		});

		// 还款明细
		detailsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commercialAmountInput.getText().equals("")
						|| commercialAmountInput.getText().equals("")
						|| gjjAmountInput.getText().equals("")) {
					detailsView.setClickable(false);
				} else {
					detailsView.setClickable(true);
					// Packs the mode, category, term, both rate factors, both amounts in yuan and
					// both base rate tables into one Bundle under ABCDONE for the details screen.
					Intent intent = new Intent(CalculateActivity.this,
							LoanDetails1Activity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", repaymentType);
					bundle.putInt("sType", loanCategory);
					bundle.putInt("yyTime", loanYears);
					bundle.putDouble("dInterest", commercialRateFactor);
					bundle.putDouble("dGjjInterest", gjjRateFactor);
					bundle.putDouble("interestNum", commercialLoanAmount);
					bundle.putDouble("gjjInterestNum", gjjLoanAmount);
					bundle.putStringArray("interest1",
							commercialRates);
					bundle.putStringArray("gjjInterest1",
							gjjRates);
					intent.putExtra("ABCDONE", bundle);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 查找见控件
	 */
	private void findViews(){
		// 设置滚动器
		resultGrid = (GridView) findViewById(R.id.calculate_gd);
		
		// 查找出每一个布局
		loanTypeLayout = (RelativeLayout) findViewById(R.id.calculate_rl_2);
		termLayout = (RelativeLayout) findViewById(R.id.calculate_rl_8);
		commercialRateLayout = (RelativeLayout) findViewById(R.id.calculate_rl_10);
		gjjRateLayout = (RelativeLayout) findViewById(R.id.calculate_rl_12);
		
		// 设置布局里单项显示的值
		loanTypeText = (TextView) findViewById(R.id.calculate_tv_2);
		loanTermText = (TextView) findViewById(R.id.calculate_tv_8);
		commercialInterestText = (TextView) findViewById(R.id.calculate_tv_10);
		gjjInterestText = (TextView) findViewById(R.id.calculate_tv_12);
		amountLabelText = (TextView) findViewById(R.id.calculate_tv_3);
		commercialLoanRow = (RelativeLayout) findViewById(R.id.calculate_rl_6);
		providentLoanRow = (RelativeLayout) findViewById(R.id.calculate_rl_7);
		combinedTotalRow = (RelativeLayout) findViewById(R.id.calculate_rl_11);
		
		// 商业和公积金贷款额输入框
		commercialAmountInput = (EditText) findViewById(R.id.calculate_tv_4);
		gjjAmountInput = (EditText) findViewById(R.id.calculate_tv_6);
		
		exitLayout = (RelativeLayout) findViewById(R.id.calculate_tv_exit);

		// 利率表、计算
		interestTableView = (TextView) findViewById(R.id.calculate_interest);
		detailsView = (TextView) findViewById(R.id.calculate_tv_30);
		// The details action starts clickable; the text watchers later enable or disable it and
		// change its colour.
		detailsView.setClickable(true);
		// Matches the default loanYears of 5 and the term dialog's preselected position 4.
		loanTermText.setText("5");
	}
	/**
	 *  加载贷款类型下标
	 * 
	 * @return
	 */
	private int loadLoanPosition() {
		// Returns the saved loan type position, or 0 when nothing is stored; onCreate saves "0" so
		// the dialog first opens on the provident fund entry.
		String str = preferences.getValue("loanPosition");
		int st = 0;
		Log.e("loanPosition", str);
		if (str != null && !"".equals(str)) {
			st = Integer.valueOf(str).intValue();
		}
		return st;
	}

	/**
	 * 加载商业贷款利率下标
	 */
	private void loadCommercialRateIndex() {
		String str = preferences.getValue("loanInterest");
		if (str == null || "".equals(str)) {
			str = "0";
		}
		// Position into rateLabels; back press and destroy store an empty string here, which maps
		// back to 0.
		savedCommercialRateIndex = Integer.parseInt(str);
	}

	/**
	 * 加载公积金贷款利率下标
	 */
	private void loadGjjRateIndex() {
		// The key spelling here must match the same spelling in the save and clear calls.
		String str = preferences.getValue("gjjIoanInterest");
		if (str == null || "".equals(str)) {
			str = "0";
		}
		savedGjjRateIndex = Integer.parseInt(str);
	}

	/**
	 * 每月月供
	 * 
	 * @param rate
	 * @param term
	 * @param amount
	 * @return
	 */
	public double calcMonthlyPayment(double rate, int term, double amount) {
		// Annuity formula: r is the annual percent divided by 12 and by 100, n1 is (1 + r) raised
		// to the number of months, and payment = amount * r * n1 / (n1 - 1). For 2.75 percent over
		// 5 years on 100000, r is about 0.0022917 and n1 about 1.1472, giving about 1785.8 a
		// month; a zero amount gives 0.
		double r = rate / 12 / 100;
		double n1 = Math.pow(1 + r, term * 12);
		double payment = (r * n1 / (n1 - 1)) * amount;
		return payment;
	}

	/**
	 * 等额本金每月还款额
	 * 
	 * @param rate
	 * @param term
	 * @param amount
	 * @param i
	 * @return
	 */
	public double calcPaymentForMonth(double rate, int term, double amount,
			double i) {
		// Principal is repaid evenly, so m is the fixed principal share and interest is charged on
		// what remains after i months. For 120000 at 4.9 percent over 10 years, m is 1000, month 0
		// pays 1000 + 490 = 1490, and month 1 pays 1000 + 485.92 = 1485.92.
		double m = amount / (term * 12);
		double monthlyPayment = m + ((rate / 12) / 100)
				* (amount - (m * i));
		return monthlyPayment;
	}

	/**
	 * 格式化金额输出
	 * 
	 * @param number
	 * @return
	 */
	public String formatAmount(double number) {
		// Rounds to six decimals half-even first, then DecimalFormat keeps at least one integer
		// digit and exactly two decimals, so 1785.7684 shows as "1785.77" and 0.5 as "0.50".
		BigDecimal bb = new BigDecimal(number);
		bb = bb.setScale(6, BigDecimal.ROUND_HALF_EVEN); // 精度
		double number2 = bb.doubleValue();
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		return decimalFormat.format(number2) + "";
	}

	/**
	 * 显示贷款类型选择弹出框
	 */
	public void showLoanTypeDialog() {
		// Opens with the saved position checked; a pick saves it, sets loanCategory, recalculates,
		// switches the visible rows and closes the dialog.
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setSingleChoiceItems(loanTypeNames, loadLoanPosition(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loanTypeText.setText(loanTypeNames[which]);
						Log.e("贷款类型", String.valueOf(which));

						// Persisting the position makes the next dialog open on this entry.
						preferences.saveValue("loanPosition",
								"" + which);
						loadLoanPosition();
						switch (which) {
						case 0: // 公积金贷款
							loanCategory = 2001;
							recalculate(loanYears, commercialRateFactor,
									gjjRateFactor, commercialLoanAmount,
									gjjLoanAmount);
							showProvidentLayout();
							break;
						case 1:
							loanCategory = 2000; 
							recalculate(loanYears, commercialRateFactor,
									gjjRateFactor, commercialLoanAmount,
									gjjLoanAmount);
							
							showCommercialLayout();
							break;
						case 2: // 组合贷款
							loanCategory = 2002; 
							// Setting the provident field's text fires its text watcher, so
							// gjjLoanAmount follows the copied figure before the recalculation
							// below.
							gjjAmountInput
									.setText(commercialAmountInput.getText()
											.toString());
							recalculate(loanYears, commercialRateFactor,
									gjjRateFactor, commercialLoanAmount,
									gjjLoanAmount);
							
							showCombinedLayout();
							break;
						}
						dialog.cancel();
					}
				});

		AlertDialog alert = ab.setTitle("请选择贷款类型").create();
		alert.show();
	}
	/**
	 * 重新计算
	 */
	public void recalculate(int term, double CommercialRate, double GjjRate,
			double amount, double amount1) {
		// 等额本息
		if (repaymentType == 999 || repaymentType == 1000) {
			// Every branch follows the same steps: reset the result fields, pick the base rate by
			// category and term band, multiply by the factor, round to six decimals, show it in
			// the matching rate label, then call a calc method. Commercial bands are 1 year, 2 to
			// 5 years and 6 to 30 years; provident bands are 1 to 5 and 6 to 30. A term outside 1
			// to 30 matches no case and leaves the results as they were.
			switch (loanCategory) {
			case 2000: // 商业贷款
				switch (term) {
				case 1:
					resetCalcState();
					//基准利率
					loanPrincipal = Double.parseDouble(commercialRates[0])*CommercialRate;
					Log.e("yInterest", 	loanPrincipal + "");
					// Rounding mode 6 is BigDecimal.ROUND_HALF_EVEN; the rounded value is
					// displayed and passed along, while calcEqualPaymentLoan reads the
					// loanPrincipal field.
					double ll = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					Log.e("ff1",  ll + "");
					String aa =  ll+"";
					commercialInterestText.setText(aa);
					calcEqualPaymentLoan(repaymentType, term, ll, amount);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					resetCalcState();
					// 5年以下
					//基准利率
					loanPrincipal = Double.parseDouble(commercialRates[3]) * CommercialRate;
					double ff2 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(ff2+"");
					calcEqualPaymentLoan(repaymentType, term, ff2, amount);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					// 5年以上
					resetCalcState();
					//基准利率
					loanPrincipal = Double.parseDouble(commercialRates[4]) * CommercialRate;
					double ff3 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(ff3+"");
					calcEqualPaymentLoan(repaymentType, term, ff3, amount);
					break;
				}
				break;
			case 2001: // 公积金贷款
				switch (term) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					resetCalcState();
					// 5年以下
					loanPrincipal = Double.parseDouble(gjjRates[0]) * GjjRate;
					double f4 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(f4+"");
					calcEqualPaymentLoan(repaymentType, term, f4, amount);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					// 5年以上
					resetCalcState();
					// 基准利率
					loanPrincipal = Double.parseDouble(gjjRates[1]) * GjjRate;
					double f5 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(f5+"");
					calcEqualPaymentLoan(repaymentType, term, f5, amount);
					break;
				}
				break;
			// Combined loans set both loanPrincipal and gjjPrincipal, each part using its own
			// bands, and pass the commercial and provident amounts separately.
			case 2002: // 组合贷款
				switch (term) {
				case 1:
					// 5年以下
					resetCalcState();
					// 商业贷款
					// 基准利率
					 loanPrincipal = Double.parseDouble(commercialRates[0])*CommercialRate;
					double l = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(l+"");

					// 公积金
					gjjPrincipal = Double.parseDouble(gjjRates[0]) * GjjRate;
					double l2 = new BigDecimal(gjjPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(l2+"");
					calcCombinedEqualPaymentLoan(repaymentType, term, l, amount,
							l2, amount1);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					// 5年以下
					resetCalcState();
					// 商业贷款
					// 基准利率
					loanPrincipal = Double.parseDouble(commercialRates[3]) * CommercialRate;
					double l3 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(l3+"");

					// 公积金
					// 基准利率
					gjjPrincipal = Double.parseDouble(gjjRates[0]) * GjjRate;
					double l4 = new BigDecimal(gjjPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(l4+"");

					calcCombinedEqualPaymentLoan(repaymentType, term, l3,
							amount, l4, amount1);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					// 5年以上
					// 组合贷款
					resetCalcState();
					// 商业贷款
					// 基准利率
					loanPrincipal = Double.parseDouble(commercialRates[4]) * CommercialRate;
					double l5 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(l5+"");

					// 公积金
					// 基准利率
					gjjPrincipal = Double.parseDouble(gjjRates[1]) * GjjRate;
					double l6 = new BigDecimal(gjjPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(l6+"");
					

					calcCombinedEqualPaymentLoan(repaymentType, term, l5,
							amount, l6, amount1);
					break;
				}
				break;
			}
		} else if (repaymentType == 1001) {
			// 等额递减
			switch (loanCategory) {
			case 2000: // 商业贷款
				Log.e("tv3", commercialInterestText.getText().toString());
				switch (term) {
				case 1:
					resetCalcState();
					loanPrincipal = Double.parseDouble(commercialRates[0])*CommercialRate;
					double aa1 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(aa1+"");
					calcEqualInstallmentLoan(repaymentType, term, aa1, amount);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					resetCalcState();
					loanPrincipal = Double.parseDouble(commercialRates[3]) * CommercialRate;
					double aa2 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(aa2+"");
					gjjInterestText.setText(aa2+"");
					calcEqualInstallmentLoan(repaymentType, term, aa2, amount);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					resetCalcState();
					loanPrincipal = Double.parseDouble(commercialRates[4]) * CommercialRate;
					double aa3 =  new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					commercialInterestText.setText(aa3+"");
					calcEqualInstallmentLoan(repaymentType, term, aa3, amount);
					break;
				}
				break;
			case 2001: // 公积金贷款
				switch (term) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					resetCalcState();
					loanPrincipal = Double.parseDouble(gjjRates[0]) * GjjRate;
					double aa4 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(aa4+"");
					calcEqualInstallmentLoan(repaymentType, term, aa4, amount);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					resetCalcState();
					loanPrincipal = Double.parseDouble(gjjRates[1]) * GjjRate;
					double aa5 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(aa5+"");
	
					calcEqualInstallmentLoan(repaymentType, term, aa5, amount);
					break;
				}
				break;
			case 2002: // 组合贷款
				switch (term) {
				case 1:
					resetCalcState();
					loanPrincipal = Double.parseDouble(commercialRates[0])*CommercialRate;
					double aa6 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjPrincipal = Double.parseDouble(gjjRates[0]) * GjjRate;
					Log.e("gjjyInterest", gjjPrincipal + "");
					commercialInterestText.setText(aa6+"");
					double aa7 = new BigDecimal(gjjPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(aa7+"");
					calcCombinedInstallmentLoan(repaymentType, term, aa6,
							amount, aa7, amount1);
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					resetCalcState();
					loanPrincipal = Double.parseDouble(commercialRates[3]) * CommercialRate;
					double aa8 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjPrincipal = Double.parseDouble(gjjRates[0]) * GjjRate;

					Log.e("gjjyInterest", gjjPrincipal + "");
					Log.e("f14", aa8 + "");
					commercialInterestText.setText(aa8+"");
					double aa9 = new BigDecimal(gjjPrincipal).setScale(6, 6)
							.doubleValue();
					Log.e("f13",  aa9 + "");
					gjjInterestText.setText(aa9+"");
					calcCombinedInstallmentLoan(repaymentType, term, aa8,
							amount, aa9, amount1);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					resetCalcState();
					loanPrincipal = Double.parseDouble(commercialRates[4]) * CommercialRate;
					double aa10 = new BigDecimal(loanPrincipal).setScale(6, 6)
							.doubleValue();
					gjjPrincipal = Double.parseDouble(gjjRates[1]) * GjjRate;
					commercialInterestText.setText(aa10+"");
					double aa11 = new BigDecimal(gjjPrincipal).setScale(6, 6)
							.doubleValue();
					gjjInterestText.setText(aa11+"");
					calcCombinedInstallmentLoan(repaymentType, term, aa10,
							amount, aa11, amount1);
					break;
				}
				break;
			}
			Log.e("tv3之后的", commercialInterestText.getText().toString());
		}
	}

	/**
	 * 等额本息计算
	 * 
	 * @param type
	 *            计算类型
	 * @param loanTerm
	 *            还款年限
	 * @param rate
	 *            利率
	 * @param loanAmount
	 *            贷款金额
	 */
	public void calcEqualPaymentLoan(int type, int loanTerm, double rate,
			double loanAmount) {
		// 每月月供
		monthlyPayment = calcMonthlyPayment(loanPrincipal, loanTerm, loanAmount);
		// 还款总额
		totalRepayment = monthlyPayment * 12 * loanTerm;
		// 支付利息
		totalInterest = totalRepayment - loanAmount;
		// The total is the monthly payment times 12 times the years, and interest is that minus
		// the amount: about 1785.8 a month over 5 years on 100000 gives about 107148 and 7148. The
		// payment comes from the loanPrincipal field, so recalculate must set it first.
		totalRepayment = totalInterest + loanAmount;
		// 创建结果到行

		buildResultRows(type, monthlyPayment, 0, totalInterest,totalRepayment);
	}

	/**
	 * 组合等额本息计算
	 * 
	 * @param type
	 *            计算类型
	 * @param loanTerm
	 *            还款年限
	 * @param loanInterest
	 *            商业贷款利率
	 * @param loanAmount
	 *            商业贷款金额
	 * @param gjjLoanInterest
	 *            公积金利率
	 * @param gjjLoanAmount
	 *            公积金贷款金额
	 */

	public void calcCombinedEqualPaymentLoan(int type, int loanTerm,
			double loanInterest, double loanAmount, double gjjLoanInterest,
			double gjjLoanAmount) {
		// 每月月供
		monthlyPayment = calcMonthlyPayment(loanPrincipal, loanTerm, loanAmount);
		// 还款总额
		totalRepayment = monthlyPayment * 12 * loanTerm;
		// 支付利息
		totalInterest = totalRepayment - loanAmount;
		// The provident part uses gjjPrincipal and its own amount; the displayed payment and
		// interest are the sums of both parts, and the total is provident interest plus provident
		// amount plus the commercial total.
		totalRepayment = totalInterest + loanAmount;
		// 公积金
		double gjjMonthlyPayment = calcMonthlyPayment(gjjPrincipal, loanTerm,
				gjjLoanAmount);
		// 还款总额
		double gjjTotalAmount = gjjMonthlyPayment * 12 * loanTerm;
		// 支付利息
		double gjjTotalInterest = gjjTotalAmount - gjjLoanAmount;
		// 创建结果行

		buildResultRows(type, monthlyPayment + gjjMonthlyPayment,
					0, gjjTotalInterest + totalInterest,
					gjjTotalInterest + gjjLoanAmount + totalRepayment);
	}

	/**
	 * 显示商业贷款面板
	 */
	protected void showCommercialLayout(){
		// Commercial only: hides both combined amount rows, the provident rate row and the
		// combined total row, and relabels the single amount input.
		this.commercialLoanRow.setVisibility(View.GONE);
		this.providentLoanRow.setVisibility(View.GONE);
		this.gjjRateLayout.setVisibility(View.GONE);
		this.commercialRateLayout.setVisibility(View.VISIBLE);
		this.combinedTotalRow.setVisibility(View.GONE);
		this.amountLabelText.setText("贷款金额(万)");
	}
	/**
	 * 等额递减计算
	 * 
	 * @param type
	 *            计算类型
	 * @param loanTerm
	 *            还款年限
	 * @param rate
	 *            利率
	 * @param loanAmount
	 *            贷款金额
	 */
	public void calcEqualInstallmentLoan(int type, int loanTerm, double rate,
			double loanAmount) {
		// Month 0 is the first and largest payment; subtracting month 1 gives the constant step,
		// which equals the principal share times the monthly rate, e.g. 1000 * 4.9 / 1200 = 4.08.
		monthlyPayment = calcPaymentForMonth(loanPrincipal, loanTerm,
				loanAmount, 0);
		secondMonthPayment = calcPaymentForMonth(loanPrincipal, loanTerm,
				loanAmount, 1);
		monthlyDecrease = monthlyPayment - secondMonthPayment;

		// Adds every month's payment onto totalRepayment, which resetCalcState must have zeroed;
		// for 120000 at 4.9 percent over 10 years the sum is about 149645, so interest is about
		// 29645.
		for (int i = 0; i < loanTerm * 12; i++) {
			totalRepayment += calcPaymentForMonth(loanPrincipal, loanTerm,
					loanAmount, i);
		}
		totalInterest = totalRepayment - loanAmount;

		buildResultRows(type, monthlyPayment, monthlyDecrease, totalInterest,totalRepayment);
	}

	/**
	 * 组合等额递减计算
	 * 
	 * @param type
	 *            计算类型
	 * @param loanTerm
	 *            还款年限
	 * @param loanInterest
	 *            商业贷款利率
	 * @param loanAmount
	 *            商业贷款金额
	 * @param gjjLoanInterest
	 *            公积金利率
	 * @param gjjLoanAmount
	 *            公积金贷款金额
	 */
	public void calcCombinedInstallmentLoan(int type, int loanTerm,
			double loanInterest, double loanAmount, double gjjLoanInterest,
			double gjjLoanAmount) {
		// 计算商业，每月月供
		monthlyPayment = calcPaymentForMonth(loanPrincipal, loanTerm,
				loanAmount, 0);
		secondMonthPayment = calcPaymentForMonth(loanPrincipal, loanTerm,
				loanAmount, 1);
		monthlyDecrease = monthlyPayment - secondMonthPayment;
		// 还款总额
		for (int i = 0; i < loanTerm * 12; i++) {
			// The commercial total adds into the shared field and relies on the reset done in
			// recalculate.
			totalRepayment += calcPaymentForMonth(loanPrincipal, loanTerm,
					loanAmount, i);
		}
		// 支付利息
		totalInterest = totalRepayment - loanAmount;

		// 计算公积金
		double gjjMonthlyPayment = calcPaymentForMonth(gjjPrincipal, loanTerm,
				gjjLoanAmount, 0);
		double gjjSecondMonthPayment = calcPaymentForMonth(gjjPrincipal,
				loanTerm, gjjLoanAmount, 1);
		double gjjMonthlyDecrease = gjjMonthlyPayment - gjjSecondMonthPayment;
		// The provident total starts from a local zero, so it needs no reset.
		double gjjTotalRepayment = 0;
		for (int i = 0; i < loanTerm * 12; i++) {
			gjjTotalRepayment += calcPaymentForMonth(gjjPrincipal, loanTerm,
					gjjLoanAmount, i);
		}
		// 支付利息
		double gjjTotalInterest = gjjTotalRepayment - gjjLoanAmount;

		// Each displayed figure sums the two parts, including the monthly decrease, since both
		// parts drop by a constant amount each month.
		buildResultRows(type, monthlyPayment + gjjMonthlyPayment,
				monthlyDecrease + gjjMonthlyDecrease,
				totalInterest + gjjTotalInterest,
				totalRepayment + gjjTotalRepayment);
	}

	/**
	 * 显示公积金面板
	 */
	protected void showProvidentLayout() {
		// Provident only: shows the provident rate row and hides the commercial rate row and the
		// combined rows.
		this.commercialLoanRow.setVisibility(View.GONE);
		this.providentLoanRow.setVisibility(View.GONE);
		this.gjjRateLayout.setVisibility(View.VISIBLE);
		this.commercialRateLayout.setVisibility(View.GONE);
		this.combinedTotalRow.setVisibility(View.GONE);
		
		this.amountLabelText.setText("贷款金额(万)");
	}

	/**
	 * 显示组合面板
	 */
	protected void showCombinedLayout() {
		// Combined: shows both amount rows, both rate rows and the total row, and relabels the
		// first input as the commercial share.
		this.commercialLoanRow.setVisibility(View.VISIBLE);
		this.providentLoanRow.setVisibility(View.VISIBLE);
		this.gjjRateLayout.setVisibility(View.VISIBLE);
		this.commercialRateLayout.setVisibility(View.VISIBLE);
		this.combinedTotalRow.setVisibility(View.VISIBLE);
		this.amountLabelText.setText("商业贷总额(万)");
	}
	
	
	@Override
	public void onBackPressed() {
		// Clears four saved keys, including both rate positions, so the rate dialogs open at
		// position 0 next time; onDestroy clears the same keys.
		super.onBackPressed();
		preferences.saveValue("loanInterest",
				"");
		preferences.saveValue("loanTime",
				"");
		preferences
				.saveValue("loanType","");
		preferences
				.saveValue("gjjIoanInterest",
						"");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate);
		// Preferences must exist first, since the loan position is saved right away and every
		// dialog reads and writes through it.
		preferences =  new SharedPreferencesUtil(CalculateActivity.this);
		// Resetting the position to "0" matches loanCategory's default of 2001, so the loan type
		// dialog first opens with the provident fund entry checked.
		preferences.saveValue("loanPosition",
				"0");
		// 添加到Activity容器中进行统一管理
		AppManager.getInstance().addActivity(CalculateActivity.this);
		// 加载数据
		for (int i = 0; i < 30; i++) {
			termOptions[i] = (i + 1) + "";
		}
		// Order matters: the rate tables must be filled before recalculate parses them, and
		// findViews must run before recalculate writes rate labels and refreshResultGrid sets the
		// adapter.
		initRateTables();
		
		findViews();
		// The first calculation uses zero amounts, so the grid shows zeros for the default
		// provident, 5-year, equal-payment setup.
		recalculate(loanYears, commercialRateFactor, gjjRateFactor,
				commercialLoanAmount, gjjLoanAmount);
		refreshResultGrid();
		bindListeners();
	}
	/**
	 * Handles the repayment mode choices and the details action by view id; the two modes set
	 * repaymentType to 1000 or 1001 and recalculate with the current inputs.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.rd_calculate_1: // 等额本息
			repaymentType = 1000;
			recalculate(loanYears, commercialRateFactor, gjjRateFactor,
					commercialLoanAmount, gjjLoanAmount);
			break;
		case R.id.rd_calculate_2: // 等额递减
			repaymentType = 1001;
			recalculate(loanYears, commercialRateFactor, gjjRateFactor,
					commercialLoanAmount, gjjLoanAmount);
			break;
		case R.id.calculate_tv_30: // 还款明细
			if (commercialAmountInput.getText().equals("")
					|| commercialAmountInput.getText().equals("")
					|| gjjAmountInput.getText().equals("")) {
				detailsView.setClickable(false);
			} else {
				detailsView.setClickable(true);
				Intent intent = new Intent(CalculateActivity.this,
						LoanDetails1Activity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", repaymentType);
				bundle.putInt("sType", loanCategory);
				bundle.putInt("yyTime", loanYears);
				bundle.putDouble("dInterest", commercialRateFactor);
				bundle.putDouble("dGjjInterest", gjjRateFactor);
				bundle.putDouble("interestNum", commercialLoanAmount);
				bundle.putDouble("gjjInterestNum", gjjLoanAmount);
				bundle.putStringArray("interest1",
						commercialRates);
				bundle.putStringArray("gjjInterest1",
						gjjRates);
				intent.putExtra("ABCDONE", bundle);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 显示贷款期限选择弹出框
	 */
	public void showLoanTermDialog() {
		// The term dialog always opens with position 4, the "5" entry, checked.
		int selectedIndex = 4;
		preferences.getValue("LOAN_TIME");

		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setSingleChoiceItems(termOptions, selectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str = termOptions[which];
						// Labels run from "1" to "30", so position which gives a term of which + 1
						// years.
						loanYears = Integer.valueOf(str);
						loanTermText.setText(str);
						preferences.saveValue("LOAN_TIME",
								String.valueOf(which));
						recalculate(loanYears, commercialRateFactor,
								gjjRateFactor, commercialLoanAmount,
								gjjLoanAmount);
						dialog.cancel();
					}
				});

		AlertDialog alert = ab.setTitle("请选择贷款期限").create();
		alert.show();
	}

	/**
	 * 从弹出的列表中选择商业贷款利率
	 */
	public void showCommercialRateDialog() {
		// 获取当前缓存的下标
		loadCommercialRateIndex();
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// Opens on the saved position; a pick saves it, sets commercialRateFactor from the
		// parallel rateValues entry and recalculates.
		ab.setSingleChoiceItems(rateLabels, savedCommercialRateIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String str = rateValues[which];
						// 将当前选项下标保存到本地缓存中
						preferences.saveValue("loanInterest",
								String.valueOf(which));
						// 计算
						commercialRateFactor = Double.valueOf(str);
						recalculate(loanYears, commercialRateFactor,
								gjjRateFactor, commercialLoanAmount,
								gjjLoanAmount);
						dialog.cancel();
					}
				});

		AlertDialog alert = ab.setTitle("请选择利率").create();
		alert.show();
	}

	/**
	 * 从弹出的列表中选择公积金贷款利率
	 */
	public void showGjjRateDialog() {
		// 获取当前缓存下标
		loadGjjRateIndex();
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		// Opens on the saved position; a pick saves it, sets gjjRateFactor from gjjRateValues, 1
		// or 1.1, and recalculates.
		ab.setSingleChoiceItems(gjjRateLabels, savedGjjRateIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 保存当前下标到本地缓存
						preferences.saveValue("gjjIoanInterest",
								String.valueOf(which));
						// 利率
						String str = gjjRateValues[which];
						gjjRateFactor = Double.valueOf(str);
						recalculate(loanYears, commercialRateFactor,
								gjjRateFactor, commercialLoanAmount,
								gjjLoanAmount);
						dialog.cancel();
					}
				});

		AlertDialog alert = ab.setTitle("请选择利率").create();
		alert.show();
	}
	/**重置*/
	public void resetCalcState() {
		// Clears the results before each branch of recalculate; totalRepayment must start at 0
		// because the decreasing-payment methods add into it.
		totalRepayment = 0;
		totalInterest = 0;
		monthlyPayment = 0;
		monthlyDecrease = 0;
		loanPrincipal = 0;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same clearing as on back press, so a later instance starts its rate dialogs at position
		// 0.
		preferences.saveValue("loanInterest",
				"");
		preferences.saveValue("loanTime",
				"");
		preferences
				.saveValue("loanType","");
        preferences
		.saveValue("gjjIoanInterest",
				"");
	}
}
