/*
 * Shows a list of family contacts kept in a static LinkedList and lets the user add, remove or
 * edit entries. Adding and editing both go through AddContactActivity. onActivityResult writes the
 * returned contact into the list by result code: 100 appends, 200 replaces at the index passed
 * back. Every change calls bindAdapter to rebuild the list view, and the adapter reports inner
 * view clicks through itemClick.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentadex.xmgjj.adapter.FamilyContactAdapter;
import com.zentadex.xmgjj.entity.FamilyContact;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

import java.util.LinkedList;

/**
 * 家庭信息
 * */
public class DiscountFamilyInformationActivity 
extends Activity implements AdapterView.OnItemClickListener,FamilyContactAdapter.ItemClickListener {

	/**
	 * Static, so the list is shared by every instance of this screen and keeps its contents while
	 * the class stays loaded.
	 */
	public static LinkedList<FamilyContact> familyContacts = new LinkedList<FamilyContact>();
	
	public RelativeLayout exitLayout;
	public Button addButton;
	public Button secondButton;
	public ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_family_information);
		AppManager.getInstance().addActivity(this);
		
		initData();
		findViews();
		// findViews must run before bindAdapter and the listener setup below, since both use the
		// view fields it assigns.
		bindAdapter();
		
		exitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(DiscountFamilyInformationActivity.this,
						AddContactActivity.class);
				
				intent.putExtra("ABCDONE", "100");
				startActivityForResult(intent, 100);
			}
		});
		
		// Replaces the listener bindAdapter just set; both do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}});
	}

	private void initData(){
		
	}
	
	/**
	 * Creates a new adapter each call, so the list redraws from familyContacts after every add,
	 * remove or replace.
	 */
	private void bindAdapter(){
		FamilyContactAdapter adapter = new FamilyContactAdapter(familyContacts, this);
		adapter.setItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	private void findViews(){
		exitLayout = (RelativeLayout) findViewById(R.id.discount_family_information_exit);
		listView = (ListView) findViewById(R.id.discount_family_information_lv);
		addButton = (Button) findViewById(R.id.discount_family_information_btn1);
		secondButton = (Button) findViewById(R.id.discount_family_information_btn2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}


	@Override
	public void itemClick(View v) {
		// The clicked view's tag is cast to Integer and used as the index into familyContacts.
		int tagg = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.item_family_name_tv:
			Log.e("内部item--1-->", tagg+"");
			// tagg is a primitive int, so LinkedList.remove(int) removes by position, not by
			// object.
			familyContacts.remove(tagg);
			bindAdapter();
			break;
		case R.id.item_family_name_tv1:
			Log.e("内部item--2-->", tagg+"");
			Intent intent = new Intent(DiscountFamilyInformationActivity.this,
					AddContactActivity.class);
			
			 intent.putExtra("ABCDONE", "200");
			 intent.putExtra("ABCDTWO", familyContacts.get(tagg));
			 // The index travels as a string; onActivityResult reads it back from "ABCDTWO" and
			 // parses it.
			 intent.putExtra("ABCDTHREE", tagg+"");
			 startActivityForResult(intent, 200);
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode rather than requestCode.
		switch (resultCode) {
		case 100:
		  	FamilyContact familyContact100 = (FamilyContact) data.getSerializableExtra("ABCDONE");
		  	familyContacts.add(familyContact100);
			bindAdapter();
			break;
			
		case 200:
			FamilyContact familyContact200 = (FamilyContact) data.getSerializableExtra("ABCDONE");
			String location = data.getStringExtra("ABCDTWO");
			// Example: "2" removes the entry at index 2 and inserts the edited contact at 2,
			// keeping the list order.
			int sss = Integer.parseInt(location);
			familyContacts.remove(sss);
			familyContacts.add(sss, familyContact200);
			bindAdapter();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
