/*
 * Fills a read-only loan detail screen from a LoanGjjInfo passed in the launching intent's extras
 * under "loanInfoItem". onCreate inflates the layout and creates the SqlUtil first. initViews then
 * binds the views and copies each non-null item field into its text view, formatting money and
 * dates and masking names and the ID number through AppUtils. The customer name stored under
 * "custName" is matched against the four name fields to pick the role label and to decide which
 * co-borrower rows become visible. With no extras the screen shows a toast and closes.
 */
package com.zentadex.xmgjj.infoquery;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

/**
 * 贷款详情
 */
public class LoanDetailInfoActivity extends Activity{

	private LinearLayout backLinear;
	/**
	 * Created in onCreate before initViews, which uses it to turn the text7 code into a display
	 * name through the "LOANVARIETY" lookup.
	 */
	private SqlUtil sqlUtil;
	
	private TextView classText,nameText,idCardText;
	private LinearLayout mainBorrowerLinear,borrowerLinear2,borrowerLinear3,borrowerLinear4; 
	private TextView mainBorrowerNameText,mainBorrowerMateNameText,thirdBorrowerNameText,thirdBorrowerMateNameText;
	
	private TextView houseAddrText,branchNameText,bankNameText,busiPubFlagText,loanCodeText;
	private TextView loanAcctText,loanStatusNameText,loanPrincipalText,loanLimitText,rateText;
	private TextView payTypeNameText,busiAmtText,groupAmtText,loanBalText,beginDateText,dueDateText;
	private TextView endDateText,paidPrincipalText,paidInterestText,paidTermText,needAmtText;
	private TextView curtTermText,sdnxFlagNameText;
	
	
	/**
	 * Must run after setContentView, since every findViewById here reads the inflated layout.
	 */
	private void initViews(){
		
		backLinear = (LinearLayout) findViewById(R.id.loan_info_detail_back_linear);
		backLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		classText = (TextView) findViewById(R.id.loan_detail_class);
		nameText = (TextView) findViewById(R.id.loan_detail_name);
		idCardText = (TextView) findViewById(R.id.loan_detail_id_card);
		
		mainBorrowerLinear = (LinearLayout) findViewById(R.id.loan_detail_mainBorrower_linear1);
		borrowerLinear2 = (LinearLayout) findViewById(R.id.loan_detail_borrower_linear2);
		borrowerLinear3 = (LinearLayout) findViewById(R.id.loan_detail_borrower_linear3);
		borrowerLinear4 = (LinearLayout) findViewById(R.id.loan_detail_borrower_linear4);
		mainBorrowerNameText = (TextView) findViewById(R.id.loan_detail_mainBorrower_name);
		mainBorrowerMateNameText = (TextView) findViewById(R.id.loan_detail_mainBorrowerMate_name);
		thirdBorrowerNameText = (TextView) findViewById(R.id.loan_detail_thirdBorrower_name);
		thirdBorrowerMateNameText = (TextView) findViewById(R.id.loan_detail_thirdBorrowerMate_name);
		
		houseAddrText = (TextView) findViewById(R.id.loan_detail_houseAddr);
		branchNameText = (TextView) findViewById(R.id.loan_detail_branchName);
		bankNameText = (TextView) findViewById(R.id.loan_detail_bankName);
		busiPubFlagText = (TextView) findViewById(R.id.loan_detail_busiPubFlag);
		loanCodeText = (TextView) findViewById(R.id.loan_detail_loanCode);
		
		loanAcctText = (TextView) findViewById(R.id.loan_detail_loanAcct);
		loanStatusNameText = (TextView) findViewById(R.id.loan_detail_loanStatusName);
		loanPrincipalText = (TextView) findViewById(R.id.loan_detail_loanPrincipal);
		loanLimitText = (TextView) findViewById(R.id.loan_detail_loanLimit);
		rateText = (TextView) findViewById(R.id.loan_detail_rate);
		
		payTypeNameText = (TextView) findViewById(R.id.loan_detail_payTypeName);
		busiAmtText = (TextView) findViewById(R.id.loan_detail_busiAmt);
		groupAmtText = (TextView) findViewById(R.id.loan_detail_groupAmt);
		loanBalText = (TextView) findViewById(R.id.loan_detail_loanBal);
		beginDateText = (TextView) findViewById(R.id.loan_detail_beginDate);
		dueDateText = (TextView) findViewById(R.id.loan_detail_dueDate);
		
		endDateText = (TextView) findViewById(R.id.loan_detail_endDate);
		paidPrincipalText = (TextView) findViewById(R.id.loan_detail_paidPrincipal);
		paidInterestText = (TextView) findViewById(R.id.loan_detail_paidInterest);
		paidTermText = (TextView) findViewById(R.id.loan_detail_paidTerm);
		needAmtText = (TextView) findViewById(R.id.loan_detail_needAmt);
		
		curtTermText = (TextView) findViewById(R.id.loan_detail_curtTerm);
		sdnxFlagNameText = (TextView) findViewById(R.id.loan_detail_sdnxFlagName);
		
		
		Bundle bundle=this.getIntent().getExtras();
	    if(bundle!=null){
	    	try {
	    		// The key must match the one the launching screen passes to putParcelable.
	    		LoanGjjInfo item = (LoanGjjInfo) bundle.getParcelable("loanInfoItem");
	   
	    		Log.e("getBankName", String.valueOf(item.getText19()));
	    		SharedPreferencesUtil prefs = new SharedPreferencesUtil(this);
	    		String userName =prefs.getString("custName");
	    		Log.e("custName", userName);
	    		// The four checks run in order with no early exit, so when the user's name matches
	    		// several fields the last match wins. Matching both text23 and text25 leaves the
	    		// third-party borrower label, and with no match classText keeps its layout text.
	    		if (item.getText23()!=null&&item.getText23().equals(userName)) {
	    			classText.setText("主借款人:");
				}
	    		if (item.getText24()!=null&&item.getText24().equals(userName)) {
	    			classText.setText("主借款人配偶:");
				}
	    		if (item.getText25()!=null&&item.getText25().equals(userName)) {
	    			classText.setText("第三方借款人:");
				}
	    		if (item.getText26()!=null&&item.getText26().equals(userName)) {
	    			classText.setText("第三方借款人配偶:");
				}
	    	
	    		// Only the user's own name goes into nameText; the other name fields below are
	    		// shown in their own rows, masked the same way.
	    		nameText.setText(AppUtils.maskName(userName));
	    		// Each name field is shown only when non-empty. Its row is switched to visible
	    		// only when it names someone other than the user, who already appears in the top
	    		// row; the user's own row is left as the layout sets it.
	    		if (item.getText23()!=null&&item.getText23().length()>0) {
	    			mainBorrowerNameText.setText(AppUtils.maskName(item.getText23()));
	    			if (!userName.equals(item.getText23())) {
	    				mainBorrowerLinear.setVisibility(View.VISIBLE);
					}
				}
	    		if (item.getText24()!=null&&item.getText24().length()>0) {
	    			mainBorrowerMateNameText.setText(AppUtils.maskName(item.getText24()));
	    			if (!userName.equals(item.getText24())) {
	    				borrowerLinear2.setVisibility(View.VISIBLE);
					}
				}
	    		if (item.getText25()!=null&&item.getText25().length()>0) {
	    			thirdBorrowerNameText.setText(AppUtils.maskName(item.getText25()));
	    			if (!userName.equals(item.getText25())) {
	    				borrowerLinear3.setVisibility(View.VISIBLE);
					}
				}
	    		if (item.getText26()!=null&&item.getText26().length()>0) {
	    			thirdBorrowerMateNameText.setText(AppUtils.maskName(item.getText26()));
	    			if (!userName.equals(item.getText26())) {
	    				borrowerLinear4.setVisibility(View.VISIBLE);
					}
				}
	    		// From here each field is copied only when non-null, so a missing value leaves the
	    		// view's layout text in place.
	    		if (item.getText17()!=null) {
	    			idCardText.setText(AppUtils.maskIdCard(item.getText17()));
				}
	    		if (item.getText6()!=null) {
	    			houseAddrText.setText(item.getText6());
				}
	    		if (item.getText34()!=null) {
	    			branchNameText.setText(item.getText34());
				}
	    		if (item.getText7()!=null) {
	    			// The code is translated through the local lookup table instead of being shown
	    			// raw, which is why sqlUtil has to exist before initViews runs.
	    			busiPubFlagText.setText(sqlUtil.queryNameByCode(item.getText7(), "LOANVARIETY"));
				}
	    		if (item.getText32()!=null) {
	    			loanCodeText.setText(item.getText32());
				}
	    		if (item.getText1()!=null) {
	    			loanAcctText.setText(item.getText1());
				}
	    		if (item.getText27()!=null) {
	    			loanStatusNameText.setText(item.getText27());
				}
	    		if (item.getText10()!=null) {
	    			// Amounts go through AppUtils.formatMoney and dates through
	    			// AppUtils.formatDateChinese; other strings are shown as received.
	    			loanPrincipalText.setText(AppUtils.formatMoney(item.getText10()));
				}
	    		if (item.getText2()!=null) {
	    			// Units are plain suffixes: a text2 of "20" shows as "20年", and a text11 of
	    			// "3.25" shows as "3.25‰".
	    			loanLimitText.setText(item.getText2()+"年");
				}
	    		if (item.getText11()!=null) {
	    			rateText.setText(item.getText11()+"‰");
				}
	    		if (item.getText16()!=null) {
	    			payTypeNameText.setText(item.getText16());
				}
	    		if (item.getText12()!=null) {
	    			busiAmtText.setText(AppUtils.formatMoney(item.getText12()));
				}
	    		if (item.getText14()!=null) {
	    			groupAmtText.setText(AppUtils.formatMoney(item.getText14()));
				}
	    		if (item.getText8()!=null) {
	    			loanBalText.setText(AppUtils.formatMoney(item.getText8()));
				}
	    		if (item.getText5()!=null) {
	    			beginDateText.setText(AppUtils.formatDateChinese(item.getText5()));
				}
	    		if (item.getText15()!=null) {
	    			dueDateText.setText(AppUtils.formatDateChinese(item.getText15()));
				}
	    		if (item.getText3()!=null) {
	    			endDateText.setText(AppUtils.formatDateChinese(item.getText3()));
				}
	    		if (item.getText19()!=null) {
	    			bankNameText.setText(item.getText19());
				}
	    		if (item.getText21()!=null) {
	    			paidPrincipalText.setText(AppUtils.formatMoney(item.getText21()));
				}
	    		if (item.getText29()!=null) {
	    			paidInterestText.setText(AppUtils.formatMoney(item.getText29()));
				}
	    		if (item.getText18()!=null) {
	    			paidTermText.setText(item.getText18());
				}
	    		if (item.getText4()!=null) {
	    			needAmtText.setText(AppUtils.formatMoney(item.getText4()));
				}
	    		if (item.getText20()!=null) {
	    			curtTermText.setText(item.getText20());
				}
	    		if (item.getText9()!=null) {
	    			sdnxFlagNameText.setText(item.getText9());
				}
	    		
			} catch (Exception e) {
				// Any exception while filling fields is printed and skips the remaining
				// assignments, so later fields keep their layout text and the screen stays open.
				e.printStackTrace();
			}
	    }else{
	    	// Without extras there is nothing to show, so a toast appears and the screen closes at
	    	// once.
	    	Toast.makeText(LoanDetailInfoActivity.this, "没有收到数据", Toast.LENGTH_SHORT).show();
	    	LoanDetailInfoActivity.this.onBackPressed();
	    }
		
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_detail_info);
		// Must precede initViews, which calls sqlUtil.queryNameByCode while filling the loan
		// variety field.
		sqlUtil = new SqlUtil(this);
		initViews();
	}
}
