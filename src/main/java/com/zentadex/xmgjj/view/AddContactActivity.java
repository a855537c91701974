/*
 * Shows a form for one family contact: empty for adding, or filled from a contact passed in the
 * starting intent for editing, with the mode taken from the "ABCDONE" extra ("100" add, "200"
 * edit). On save it copies every field, plus the relation's dictionary code, into the contact and
 * returns it as the activity result under "ABCDONE", using the mode number as the result code. In
 * edit mode the string received under "ABCDTHREE" is passed back unchanged under "ABCDTWO".
 * initViews must run before the intent is read, because it creates the default contact and binds
 * the views that the edit branch fills.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.FamilyContact;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;

public class AddContactActivity extends Activity {
	private RelativeLayout exitLayout;
	private TextView saveView, titleView;
	private EditText idNoEdit, memberNameEdit, incomeEdit, custAcctEdit,
			compNameEdit, housePhoneEdit, telephoneEdit;
	private Spinner relationSpinner;
	private FamilyContact contact;
	private String operationType, extraValue;

	private void initViews() {
		// This fresh contact is the one saved in add mode; edit mode replaces it with the contact
		// deserialized from the intent.
		contact = new FamilyContact();

		exitLayout = (RelativeLayout) findViewById(R.id.add_contact_exit);

		idNoEdit = (EditText) findViewById(R.id.add_contact_ed1);
		memberNameEdit = (EditText) findViewById(R.id.add_contact_ed2);
		incomeEdit = (EditText) findViewById(R.id.add_contact_ed3);
		custAcctEdit = (EditText) findViewById(R.id.add_contact_ed4);
		compNameEdit = (EditText) findViewById(R.id.add_contact_ed5);
		housePhoneEdit = (EditText) findViewById(R.id.add_contact_ed6);
		telephoneEdit = (EditText) findViewById(R.id.add_contact_ed7);
		relationSpinner = (Spinner) findViewById(R.id.add_contact_ed8);

		// Spinner positions follow the order of ApiParams.getRelativeTypes(); the edit branch
		// relies on that order when it selects an entry by index.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				AddContactActivity.this, R.layout.item_spinner_show,
				ApiParams.getRelativeTypes());
		relationSpinner.setAdapter(arrayAdapter);

		saveView = (TextView) findViewById(R.id.add_contact_tv18);
		titleView = (TextView) findViewById(R.id.add_contact_tv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		AppManager.getInstance().addActivity(AddContactActivity.this);
		initViews();
		Intent intent = getIntent();
		operationType = intent.getStringExtra("ABCDONE");
		// The extra is dereferenced directly, so starting this screen without "ABCDONE" throws a
		// NullPointerException here.
		if (operationType.equals("200")) {
			extraValue = intent
					.getStringExtra("ABCDTHREE");
			titleView.setText("修改家庭联系人");
			contact = (FamilyContact) intent
					.getSerializableExtra("ABCDTWO");
			idNoEdit.setText(contact.getMemberIdNo());
			memberNameEdit.setText(contact.getMemberName());
			incomeEdit.setText(contact.getMemberIncome());
			custAcctEdit.setText(contact.getCustAcct());
			compNameEdit.setText(contact.getCompName());
			housePhoneEdit.setText(contact.getHousePhone());
			telephoneEdit.setText(contact.getTelephone());
			// The stored relation is parsed as a number and used as the spinner position, which
			// assumes each relation code equals its entry's index; a non-numeric code throws
			// NumberFormatException.
			relationSpinner.setSelection(Integer.parseInt(contact.getPersonRelation().toString()));
		}
		if (operationType.equals("100")) {
			titleView.setText("增加家庭联系人");
		}
		exitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Converts the displayed relation name back to its "RELATIVE" dictionary code, so
				// the saved contact carries a code and not a label.
				String relation = MyApplication.getDictManager().getCodeByName(
						relationSpinner.getSelectedItem().toString(),
						"RELATIVE");
				contact.setCompName(compNameEdit.getText().toString());
				contact.setCustAcct(custAcctEdit.getText().toString());
				contact.setHousePhone(housePhoneEdit.getText().toString());
				contact.setMemberIdNo(idNoEdit.getText().toString());
				contact.setMemberIncome(incomeEdit.getText().toString());
				contact.setMemberName(memberNameEdit.getText().toString());
				contact.setPersonRelation(relation);
				contact.setTelephone(telephoneEdit.getText().toString());
				Intent intent = new Intent(AddContactActivity.this,
						DiscountFamilyInformationActivity.class);
				// "ABCDONE" carries the mode on the way in but the edited contact on the way back.
				intent.putExtra(
						"ABCDONE",
						contact);
				Log.i("TAG", "type"+operationType);
				// A mode other than 100 or 200 matches no case, so the screen neither sets a
				// result nor closes.
				switch (Integer.parseInt(operationType)) {
				case 100:
					setResult(100, intent);
					finish();
					break;
				case 200:
					// Returns the value received on entry so the caller can tell which contact was
					// edited.
					intent.putExtra(
							"ABCDTWO",
							extraValue);
					setResult(200, intent);
					finish();
					break;
				}

			}
		});

	}
}
