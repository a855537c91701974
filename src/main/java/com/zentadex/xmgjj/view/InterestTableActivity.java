/*
 * Shows a fixed five-row rate table filled from two string arrays passed in the Intent. onCreate
 * registers the activity with AppManager, then reads the extras, binds the TextViews and fills
 * them, in that order, because fillTexts needs both the arrays and the views.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

public class InterestTableActivity extends Activity {

	private TextView value5, value6;
	private TextView value8, value9;
	private TextView value11, value12;
	private TextView value14, value15;
	private TextView value17, value18;
	private RelativeLayout exitLayout;

	/**
	 * Set from extra "ABCDTWO"; fillTexts throws if it is null or holds fewer than five entries.
	 */
	private String[] rates = null;
	/**
	 * Set from extra "ABCDONE"; fillTexts throws if it is null or holds fewer than two entries.
	 */
	private String[] periods = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_table);
		AppManager.getInstance().addActivity(this);
		readExtras();
		bindViews();
		fillTexts();
		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void readExtras() {
		Intent mIntent = getIntent();
		rates = mIntent.getStringArrayExtra("ABCDTWO");
		periods = mIntent.getStringArrayExtra("ABCDONE");
	}

	private void fillTexts() {
		// The rows take the rates in reverse order, from rates[4] on the first row down to
		// rates[0] on the last; only the first row shows periods[1], and the other four show
		// periods[0].
		value5.setText(rates[4]);
		value6.setText(periods[1]);

		value8.setText(rates[3]);
		value9.setText(periods[0]);

		value11.setText(rates[2]);
		value12.setText(periods[0]);

		value14.setText(rates[1]);
		value15.setText(periods[0]);

		value17.setText(rates[0]);
		value18.setText(periods[0]);
	}

	private void bindViews() {
		value5 = (TextView) findViewById(R.id.interest_table_tv5);
		value6 = (TextView) findViewById(R.id.interest_table_tv6);

		value8 = (TextView) findViewById(R.id.interest_table_tv8);
		value9 = (TextView) findViewById(R.id.interest_table_tv9);

		value11 = (TextView) findViewById(R.id.interest_table_tv11);
		value12 = (TextView) findViewById(R.id.interest_table_tv12);

		value14 = (TextView) findViewById(R.id.interest_table_tv14);
		value15 = (TextView) findViewById(R.id.interest_table_tv15);

		value17 = (TextView) findViewById(R.id.interest_table_tv17);
		value18 = (TextView) findViewById(R.id.interest_table_tv18);
		exitLayout = (RelativeLayout) findViewById(R.id.interest_table_exit);
	}

}
