/*
 * Shows dropdowns for bank, repayment type and a group flag, and lets the user open the borrower
 * entry form. onCreate sets the layout, creates the helpers, loads the options and then binds
 * views and adapters, in that order. onClick handles two views: the add button starts
 * LoanBorrowerAddActivity and the back area leaves the screen.
 */
package com.zentadex.xmgjj.loanregularview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 借款人信息
 **/
public class LoanBorrowerInfoActivity extends Activity implements View.OnClickListener{

	/**
	 * acctTypeSpinner is filled from repayTypeOptions, the REPAYTYPE lookup, not from an
	 * account-type list.
	 */
	private Spinner bankSpinner,acctTypeSpinner,groupFlagSpinner;
	private Button addButton;
	private LinearLayout backLayout;
	/**
	 * Filled in loadOptions before initViews wraps each list in an adapter.
	 */
	private List<String> bankOptions=new ArrayList<String>();
	private List<String> repayTypeOptions=new ArrayList<String>();
	private List<String> groupFlagOptions=new ArrayList<String>();
	private SharedPreferencesUtil preferencesUtil;
	private SqlUtil sqlUtil;
	
	private void initUtils(){
		preferencesUtil=new SharedPreferencesUtil(LoanBorrowerInfoActivity.this);
		sqlUtil=new SqlUtil(this);
	}
	
	/**
	 * Banks and repayment types come from sqlUtil lookups by type key. The group flag list holds
	 * the single entry "是", so that spinner offers only one choice.
	 */
	private void loadOptions(){
		bankOptions.addAll(sqlUtil.queryNamesByType("BANKCODE"));
		repayTypeOptions.addAll(sqlUtil.queryNamesByType("REPAYTYPE"));
		groupFlagOptions.add("是");
	}
	
	/**
	 * Both clickable views share this activity as listener; onClick tells them apart by id.
	 */
	private void initViews(){
		addButton=(Button)findViewById(R.id.loan_borrower_add_btn);
		backLayout=(LinearLayout)findViewById(R.id.add_loan_accept_back_linear);
		addButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		bankSpinner=(Spinner)findViewById(R.id.loan_borrower_bank_name);
		acctTypeSpinner=(Spinner)findViewById(R.id.loan_borrower_loan_acctTypeName);
		groupFlagSpinner=(Spinner)findViewById(R.id.loan_borrower_loan_group_flag);
		SpinnerTextAdapter bankAdapter=new SpinnerTextAdapter(LoanBorrowerInfoActivity.this, bankOptions);
		bankSpinner.setAdapter(bankAdapter);
		SpinnerTextAdapter acctTypeAdapter=new SpinnerTextAdapter(LoanBorrowerInfoActivity.this, repayTypeOptions);
		acctTypeSpinner.setAdapter(acctTypeAdapter);
		SpinnerTextAdapter groupFlagAdapter=new SpinnerTextAdapter(LoanBorrowerInfoActivity.this, groupFlagOptions);
		groupFlagSpinner.setAdapter(groupFlagAdapter);
	}
	/**
	 * A new Intent is built on every click, including back, but only the add-button case uses it.
	 * Nothing is put into it, so the add screen receives no data from this one.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.loan_borrower_add_btn:
			intent.setClass(LoanBorrowerInfoActivity.this, LoanBorrowerAddActivity.class);
			startActivity(intent);
			break;
		case R.id.add_loan_accept_back_linear:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	/**
	 * The layout must be set before initViews looks up views, and loadOptions needs sqlUtil from
	 * initUtils.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_borrwer_info);
		initUtils();
		loadOptions();
		initViews();
	}
	

}
