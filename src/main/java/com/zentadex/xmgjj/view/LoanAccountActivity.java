/*
 * Shows one LoanAccount, received as the Intent extra "ABCDONE", as read-only text fields.
 * onCreate loads the account first, then bindViews looks up every view and ends by calling
 * fillViews, which writes the values. Money is formatted, the ID and name are masked, and dates
 * are converted with DateUtils.parseDateToChinese. Each date conversion is inside a try block, so
 * a bad date leaves its field unset without stopping the rest. The end-date row appears only for a
 * settled status, and the exit area finishes the screen.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanAccount;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.TextFormatter;

import java.text.ParseException;

public class LoanAccountActivity extends Activity {
	/**
	 * The only data source for the screen; it must be non-null by the time fillViews runs.
	 */
	private LoanAccount loanAccount;

	private TextView acctTypeView;
	private TextView bankNameView;
	private TextView loanNoView;
	private TextView payTypeView;
	private TextView acctStatusView;
	private TextView loanAcctView;
	private TextView compNameView;
	private TextView idNoView;
	private TextView custNameView;
	private TextView loanPrincipalView;
	private TextView loanBalView;
	private TextView loanLimitView;
	private TextView rateView;
	private TextView beginDateView;
	private TextView dueDateView;
	private TextView remarkView;

	private LinearLayout endDateLayout;
	private TextView endDateView;
	private RelativeLayout endDateRow;

	private TextView paidPrincipalView;
	private TextView paidInterestView;
	private TextView paidTermView;
	private TextView delayPrincipalView;
	private TextView delayInterestView;
	private TextView delayBeginDateView;
	private TextView needAmtView;
	private TextView curtTermView;
	private TextView highDelayTimesView;
	private TextView totalDelayTimesView;
	private TextView curtDelayTimesView;
	private TextView sdnxFlagView;
	private TextView loanDateView;

	private RelativeLayout exitLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_account);
		AppManager.getInstance().addActivity(this);
		 
		// Order matters: bindViews calls fillViews, which reads loanAccount, and exitLayout is
		// only assigned inside bindViews, so the listener can be attached only after it.
		loadLoanAccount();
		bindViews();
		exitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @function: 加载贷款账户
	 */
	private void loadLoanAccount() {
		// Returns null if the sender used a different key or no extra, since the key must match
		// exactly.
		loanAccount = (LoanAccount) getIntent().getSerializableExtra("ABCDONE");

	}

	/**
	 * @function: 绑定视图
	 */
	private void bindViews() {
		acctTypeView = (TextView) findViewById(R.id.loan_account_ed1);
		bankNameView = (TextView) findViewById(R.id.loan_account_ed2);
		loanNoView = (TextView) findViewById(R.id.loan_account_ed3);
		payTypeView = (TextView) findViewById(R.id.loan_account_ed4);
		acctStatusView = (TextView) findViewById(R.id.loan_account_ed5);
		loanAcctView = (TextView) findViewById(R.id.loan_account_ed6);
		compNameView = (TextView) findViewById(R.id.loan_account_ed7);
		idNoView = (TextView) findViewById(R.id.loan_account_ed8);
		custNameView = (TextView) findViewById(R.id.loan_account_ed9);
		loanPrincipalView = (TextView) findViewById(R.id.loan_account_ed10);
		loanBalView = (TextView) findViewById(R.id.loan_account_ed11);
		loanLimitView = (TextView) findViewById(R.id.loan_account_ed12);
		rateView = (TextView) findViewById(R.id.loan_account_ed13);
		beginDateView = (TextView) findViewById(R.id.loan_account_ed14);
		dueDateView = (TextView) findViewById(R.id.loan_account_ed15);
		remarkView = (TextView) findViewById(R.id.loan_account_ed16);
		endDateView = (TextView) findViewById(R.id.loan_account_ed17);

		paidPrincipalView = (TextView) findViewById(R.id.loan_account_ed18);
		paidInterestView = (TextView) findViewById(R.id.loan_account_ed19);
		paidTermView = (TextView) findViewById(R.id.loan_account_ed20);
		delayPrincipalView = (TextView) findViewById(R.id.loan_account_ed21);
		delayInterestView = (TextView) findViewById(R.id.loan_account_ed22);
		delayBeginDateView = (TextView) findViewById(R.id.loan_account_ed23);
		needAmtView = (TextView) findViewById(R.id.loan_account_ed24);
		curtTermView = (TextView) findViewById(R.id.loan_account_ed25);
		highDelayTimesView = (TextView) findViewById(R.id.loan_account_ed26);
		totalDelayTimesView = (TextView) findViewById(R.id.loan_account_ed27);
		curtDelayTimesView = (TextView) findViewById(R.id.loan_account_ed28);
		sdnxFlagView = (TextView) findViewById(R.id.loan_account_ed29);
		loanDateView = (TextView) findViewById(R.id.loan_account_ed30);
		endDateLayout = (LinearLayout) findViewById(R.id.loan_account_ll17);
		endDateRow = (RelativeLayout) findViewById(R.id.loan_account_rl18);
		exitLayout = (RelativeLayout) findViewById(R.id.loan_account_exit);

		// Called last so that every view field is already assigned before any text is set.
		fillViews();
	}

	/**
	 * @function: 填充数据
	 */
	private void fillViews() {
		acctTypeView.setText(loanAccount.getAcctTypeName());
		bankNameView.setText(loanAccount.getBankName());
		loanNoView.setText(loanAccount.getLoanNo());
		payTypeView.setText(loanAccount.getPayTypeName());

		// Kept in a local variable because the same name also decides the end-date visibility
		// below.
		String acctStatusName = loanAccount.getAcctStatusName();
		acctStatusView.setText(acctStatusName);

		loanAcctView.setText(loanAccount.getLoanAcct());
		compNameView.setText(loanAccount.getCompName());
		// ID number and customer name go through TextFormatter masking before display, while the
		// other strings are shown as received.
		idNoView.setText(TextFormatter.maskIdCard(loanAccount.getIdNo()));
		custNameView.setText(TextFormatter.maskName(loanAccount.getCustName()));

		Log.i("TAG", "lA.getLoanPrincipal()" + loanAccount.getLoanPrincipal());
		Log.i("TAG", "lA.getLoanBal()" + loanAccount.getLoanBal());
		loanPrincipalView.setText(TextFormatter.formatMoney(loanAccount
				.getLoanPrincipal()));
		loanBalView.setText(TextFormatter.formatMoney(loanAccount.getLoanBal()));
		// Values are shown as given with a unit appended, so a rate of "4.9" displays as "4.9‰"
		// and a limit of "20" as "20年".
		loanLimitView.setText(loanAccount.getLoanLimit() + "年");
		rateView.setText(loanAccount.getRate() + "‰");

		// Both dates share one try block, so if the begin date throws, the due date is left unset
		// as well.
		try {
			beginDateView.setText(DateUtils.parseDateToChinese(loanAccount.getBeginDate()));
			dueDateView.setText(DateUtils.parseDateToChinese(loanAccount.getDueDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		remarkView.setText(loanAccount.getRemark());
		// Only an exact match on the status name "结清" shows both end-date containers and fills the
		// end date; any other name, or null, hides both with GONE so they take no space.
		if ("结清".equals(acctStatusName)) {
			endDateLayout.setVisibility(View.VISIBLE);
			endDateRow.setVisibility(View.VISIBLE);
			try {
				endDateView.setText(DateUtils.parseDateToChinese(loanAccount.getEndDate()));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			endDateLayout.setVisibility(View.GONE);
			endDateRow.setVisibility(View.GONE);
		}
		paidPrincipalView.setText(TextFormatter.formatMoney(loanAccount
				.getPaidPrincipal()));
		paidInterestView.setText(TextFormatter.formatMoney(loanAccount
				.getPaidInterest()));
		paidTermView.setText(loanAccount.getPaidTerm());
		delayPrincipalView.setText(TextFormatter.formatMoney(loanAccount
				.getDelayPrincipal()));
		delayInterestView.setText(TextFormatter.formatMoney(loanAccount
				.getDelayInterest()));

		// Has its own try block so that a bad delay date still lets the amounts, terms and flags
		// below be filled.
		try {
			delayBeginDateView.setText(DateUtils.parseDateToChinese(loanAccount.getDelayBeginDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		needAmtView.setText(TextFormatter.formatMoney(loanAccount.getNeedAmt()));
		curtTermView.setText(loanAccount.getCurtTerm());
		highDelayTimesView.setText(loanAccount.getHighDelayTimes());
		totalDelayTimesView.setText(loanAccount.getTotalDelayTimes());
		curtDelayTimesView.setText(loanAccount.getCurtDelayTimes());
		sdnxFlagView.setText(loanAccount.getSdnxFlagName());
		// The loan date is converted last; if it throws, the other fields have already been set.
		try {
			loanDateView.setText(DateUtils.parseDateToChinese(loanAccount.getLoanDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
