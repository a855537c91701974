/*
 * Shows a form for entering one borrower's details: text fields for name, certificate number and
 * two loan amounts, plus six dropdowns. onCreate runs the setup steps in a fixed order. It sets
 * the layout, creates the helpers, fills the option lists, and only then builds one
 * SpinnerTextAdapter per list, so each adapter is created over a list that is already filled. The
 * back area is the only view that handles clicks here.
 */
package com.zentadex.xmgjj.loanregularview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 增加借款信息
 **/
public class LoanBorrowerAddActivity extends Activity implements View.OnClickListener{

	/**
	 * Free-text inputs; the values typed into them are not read anywhere in this class.
	 */
	private EditText nameInput,certifyNumInput,cumulativeLoanInput,maxLoanInput;
	private Spinner typeSpinner,certifyTypeSpinner,relationSpinner,propertySpinner,useEduSpinner,
	marriageSpinner;
	private LinearLayout backLayout;
	/**
	 * Each option list starts empty when the activity is constructed and is filled once by
	 * loadOptions, before initViews hands it to an adapter.
	 */
	private List<String> typeOptions=new ArrayList<String>();
	private List<String> certifyTypeOptions=new ArrayList<String>();
	private List<String> relationOptions=new ArrayList<String>();
	private List<String> propertyOptions=new ArrayList<String>();
	private List<String> useEduOptions=new ArrayList<String>();
	private List<String> marriageOptions=new ArrayList<String>();
	private SharedPreferencesUtil preferencesUtil;
	private SqlUtil sqlUtil;
	
	/**
	 * Creates the helpers; this must run before loadOptions, which reads through sqlUtil.
	 */
	private void initUtils(){
		preferencesUtil=new SharedPreferencesUtil(LoanBorrowerAddActivity.this);
		sqlUtil=new SqlUtil(this);
	}
	/**
	 * The first three lists come from sqlUtil.queryNamesByType with a type key, so their length
	 * depends on the stored data. The other three always hold exactly the two fixed entries "是"
	 * then "否". addAll and add append, so a second call would duplicate every entry.
	 */
	private void loadOptions(){
		typeOptions.addAll(sqlUtil.queryNamesByType("PERSONTYPE"));
		certifyTypeOptions.addAll(sqlUtil.queryNamesByType("CERTTYPE"));
		relationOptions.addAll(sqlUtil.queryNamesByType("RELATIVE"));
		propertyOptions.add("是");
		propertyOptions.add("否");
		useEduOptions.add("是");
		useEduOptions.add("否");
		marriageOptions.add("是");
		marriageOptions.add("否");
	}
	/**
	 * findViewById needs setContentView to have run first. If an id is absent from the layout it
	 * returns null, and the first call on that view throws NullPointerException. A view of another
	 * type makes the cast throw ClassCastException.
	 */
	private void initViews(){
		backLayout=(LinearLayout)findViewById(R.id.loan_borrower_add_back_linear);
		backLayout.setOnClickListener(this);
		nameInput=(EditText)findViewById(R.id.loan_borrower_add_name);
		typeSpinner=(Spinner)findViewById(R.id.loan_borrower_add_type);
		certifyTypeSpinner=(Spinner)findViewById(R.id.loan_borrower_add_certify_type);
		certifyNumInput=(EditText)findViewById(R.id.loan_borrower_add_certify_num);
		relationSpinner=(Spinner)findViewById(R.id.loan_borrower_add_relation);
		cumulativeLoanInput=(EditText)findViewById(R.id.loan_borrower_add_zxleiji);
		maxLoanInput=(EditText)findViewById(R.id.loan_borrower_add_zxzuigao);
		propertySpinner=(Spinner)findViewById(R.id.loan_borrower_add_is_property);
		useEduSpinner=(Spinner)findViewById(R.id.loan_borrower_add_is_use_edu);
		marriageSpinner=(Spinner)findViewById(R.id.loan_borrower_add_is_marriage);
		
		SpinnerTextAdapter typeAdapter=new SpinnerTextAdapter(LoanBorrowerAddActivity.this, typeOptions);
		typeSpinner.setAdapter(typeAdapter);
		
		SpinnerTextAdapter certifyTypeAdapter=new SpinnerTextAdapter(LoanBorrowerAddActivity.this, certifyTypeOptions);
		certifyTypeSpinner.setAdapter(certifyTypeAdapter);
		
		SpinnerTextAdapter relationAdapter=new SpinnerTextAdapter(LoanBorrowerAddActivity.this, relationOptions);
		relationSpinner.setAdapter(relationAdapter);
		
		SpinnerTextAdapter propertyAdapter=new SpinnerTextAdapter(LoanBorrowerAddActivity.this, propertyOptions);
		propertySpinner.setAdapter(propertyAdapter);
		
		SpinnerTextAdapter useEduAdapter=new SpinnerTextAdapter(LoanBorrowerAddActivity.this, useEduOptions);
		useEduSpinner.setAdapter(useEduAdapter);
		
		SpinnerTextAdapter marriageAdapter=new SpinnerTextAdapter(LoanBorrowerAddActivity.this, marriageOptions);
		marriageSpinner.setAdapter(marriageAdapter);
	}
	/**
	 * Only backLayout is registered with this listener, so every other id falls through to
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loan_borrower_add_back_linear:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	/**
	 * The order matters: views exist only after setContentView, sqlUtil only after initUtils, and
	 * the lists are filled only after loadOptions.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_borrower_add);
		initUtils();
		loadOptions();
		initViews();
	}

}
