/*
 * Shows a static diagram layout whose only behaviour is a back bar that closes the screen;
 * LoanProgressActivity opens it from its picture row.
 */
package com.zentadex.xmgjj.loanproview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.zentadex.xmgjj.personal.R;

public class LoanBusProDiagram extends AppCompatActivity{

	private LinearLayout backLinear;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_bus_pro_diagram);
		 backLinear = (LinearLayout) findViewById(R.id.diagram_back_linear);
		 backLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
