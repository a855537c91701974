/*
 * Lets the user pick a house location and a house type through one shared spinner dialog, then
 * opens the screen that matches that pair. onCreate builds the dialog, fills the option lists and
 * wires the views. Clicking a title loads the matching list into the dialog's spinner, and each
 * selection rebinds the confirm button so that it writes that item back into the title. The next
 * button checks the session, rejects titles that are still unset, and routes by comparing the text
 * of the two titles.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.LoginDialog;
import com.zentadex.xmgjj.utils.UpLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseGuaranteeFirstActivity extends Activity {
	/**
	 * Adapters are rebuilt on every title click, so these fields only hold the ones from the most
	 * recent click.
	 */
	private SpinnerTextAdapter zoneAdapter,localTypeAdapter,otherTypeAdapter;
	private List<String> zoneList = new ArrayList<String>();
	private List<String> localTypeList = new ArrayList<String>();
	private List<String> otherTypeList = new ArrayList<String>();
	/**
	 * The titles' own text is the selection state: the placeholder "请点击选择" means nothing has been
	 * chosen, and every later check compares against these strings.
	 */
	private TextView zoneTitle,typeTitle;
	private AlertDialog pickerDialog;
	private Spinner pickerSpinner;
	private Button sureButton,nextButton;
	private LinearLayout backLayout;
	private LoginDialog loginDialog;
	
	/**
	 * One dialog, spinner and confirm button serve both pickers; whichever title was clicked last
	 * decides the spinner's adapter and the confirm listener.
	 */
	private void initDialog(){
		loginDialog = new LoginDialog(PurchaseGuaranteeFirstActivity.this);
		pickerDialog = new AlertDialog.Builder(PurchaseGuaranteeFirstActivity.this).create();
		View popuView = LayoutInflater.from(PurchaseGuaranteeFirstActivity.this).inflate(R.layout.purchase_house_spinner_item, null);
		pickerDialog.setView(popuView);
		pickerSpinner = (Spinner) popuView.findViewById(R.id.title_spinner);
		sureButton = (Button) popuView.findViewById(R.id.title_sure_btn);
	}
	private void bindViews(){
		nextButton = (Button) findViewById(R.id.drawguarantee_first_next_btn);
		backLayout = (LinearLayout) findViewById(R.id.draw_guarantee_back_linear);
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		zoneTitle = (TextView) findViewById(R.id.zone_title);
		zoneTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoneAdapter = new SpinnerTextAdapter(PurchaseGuaranteeFirstActivity.this, zoneList);
				pickerDialog.show();
				pickerSpinner.setAdapter(zoneAdapter);
				pickerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// the confirm button applies the currently selected item
						sureButton.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Changing the zone resets the type to the placeholder, because
								// the type was picked from the other zone's list and may not exist
								// in the new one; confirming the same zone again keeps the type.
								if(!zoneTitle.getText().toString().equals(zoneList.get(position))){
									typeTitle.setText("请点击选择");
								}
								zoneTitle.setText(zoneList.get(position));
								pickerDialog.dismiss();
							}
						});
					
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}
				});
			}
		});
		
		typeTitle = (TextView) findViewById(R.id.type_title);
		typeTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type list depends on the zone, so picking a type is blocked until a zone is
				// set.
				if(zoneTitle.getText().toString().equals("请点击选择")){
					Toast.makeText(PurchaseGuaranteeFirstActivity.this, "请先选择房屋所属地区", Toast.LENGTH_SHORT).show();
				}else{
					localTypeAdapter = new SpinnerTextAdapter(PurchaseGuaranteeFirstActivity.this, localTypeList);
					otherTypeAdapter = new SpinnerTextAdapter(PurchaseGuaranteeFirstActivity.this, otherTypeList);
					pickerDialog.show();
					// Any zone other than "本市" gets the three-item list, so "外地" offers only three
					// types.
					if(zoneTitle.getText().toString().equals("本市")){
						pickerSpinner.setAdapter(localTypeAdapter);
					}else{
						pickerSpinner.setAdapter(otherTypeAdapter);
					}
					pickerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							sureButton.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The zone is read again at confirm time so that position
									// indexes the same list the spinner was given.
									if(zoneTitle.getText().toString().equals("本市")){
										typeTitle.setText(localTypeList.get(position));
										pickerDialog.dismiss();
									}else{
										typeTitle.setText(otherTypeList.get(position));
										pickerDialog.dismiss();
									}
									
								}
							});
						
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
				}
			}
		});
		
		nextButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("zone_title", zoneTitle.getText().toString());
				Log.e("type_title", typeTitle.getText().toString());
				// Without a valid session only the login dialog appears and no routing happens.
				if(AppUtils.hasValidSession(PurchaseGuaranteeFirstActivity.this)){
					if(!zoneTitle.getText().toString().equals("请点击选择")&&!typeTitle.getText().toString().equals("请点击选择")){
						// These five checks are separate ifs, but each zone/type pair that
						// loadOptions can produce matches exactly one of them. All ten local types
						// and all three other-zone types are covered, so one screen starts per
						// click. For example, "外地" with "拆迁安置房" fails every check except the third
						// and opens LevyHouseActivity.
						if(zoneTitle.getText().toString().equals("本市")&&(typeTitle.getText().toString().equals("商品房")||typeTitle.getText().toString().equals("二手房"))){
							Intent intent = new Intent(PurchaseGuaranteeFirstActivity.this, PurchaseHouseThisCityActivity.class);
							Bundle bundle = new Bundle();
							// Only this route passes the type name; the other routes receive a
							// freshly generated upload key instead.
							bundle.putString("type", typeTitle.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
						if(zoneTitle.getText().toString().equals("本市")&&(typeTitle.getText().toString().equals("保障性商品房")||typeTitle.getText().toString().equals("保障性人才房")||typeTitle.getText().toString().equals("经济适用房")||typeTitle.getText().toString().equals("保障性限价房")||typeTitle.getText().toString().equals("保障性经济适用房"))){
							Intent intent = new Intent(PurchaseGuaranteeFirstActivity.this, PurchaseGuaranteeActivity.class);
							// A new key is generated on every click, so pressing next again after
							// returning starts with a different key.
							intent.putExtra("FILE_TEMP_UNICODE", getUploadKey());
							startActivity(intent);
						}

						if((zoneTitle.getText().toString().equals("本市")||zoneTitle.getText().toString().equals("外地"))&&typeTitle.getText().toString().equals("拆迁安置房")){
							Intent intent = new Intent(PurchaseGuaranteeFirstActivity.this, LevyHouseActivity.class);
							intent.putExtra("FILE_TEMP_UNICODE", getUploadKey());
							startActivity(intent);
						}

						if(zoneTitle.getText().toString().equals("本市")&&(typeTitle.getText().toString().equals("房改房")||typeTitle.getText().toString().equals("拍卖房"))){
							Intent intent = new Intent(PurchaseGuaranteeFirstActivity.this, PurchaseOthersHouseActivity.class);
							intent.putExtra("FILE_TEMP_UNICODE", getUploadKey());
							startActivity(intent);
						}
						if(zoneTitle.getText().toString().equals("外地")&&(typeTitle.getText().toString().equals("商品房")||typeTitle.getText().toString().equals("二手房"))){
							Intent intent = new Intent(PurchaseGuaranteeFirstActivity.this, PurchaseOthersHouseActivity.class);
							intent.putExtra("FILE_TEMP_UNICODE", getUploadKey());
							startActivity(intent);
						}
					}else{
						Toast.makeText(PurchaseGuaranteeFirstActivity.this, "请先选择地区或房屋类型", Toast.LENGTH_SHORT).show();
					}
				}else{
					loginDialog.show();
				}
			}
		});
	}
	/**
	 * These strings must match the literals tested in the next button's routing; renaming one
	 * leaves that pair with no destination. The lists are appended to, so each call after the
	 * first adds duplicate entries.
	 */
	public void loadOptions(){
		zoneList.add("本市");
		zoneList.add("外地");
		
		localTypeList.add("商品房");
		localTypeList.add("二手房");
		localTypeList.add("保障性商品房");
		localTypeList.add("保障性人才房");
		localTypeList.add("经济适用房");
		localTypeList.add("保障性限价房");
		localTypeList.add("保障性经济适用房");
		localTypeList.add("拆迁安置房");
		localTypeList.add("房改房");
		localTypeList.add("拍卖房");
		
		otherTypeList.add("商品房");
		otherTypeList.add("二手房");
		otherTypeList.add("拆迁安置房");
	}
	 public String getUploadKey() {
	    	// Appending "" turns the generated id into its string form.
	    	return UpLoadUtils.generateUniqueId()+"";
	  }
	

	@Override
	public void onBackPressed() {
		// super is not called, so this activity is not finished; back opens
		// IndividualExtractionActivity on top of it.
		startActivity(new Intent(PurchaseGuaranteeFirstActivity.this, IndividualExtractionActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_guarantee_first);
		AppManager.getInstance().addActivity(this);
		// The dialog and the option lists are built before any listener is attached, because the
		// listeners read pickerDialog, sureButton and the lists when they fire.
		initDialog();
		loadOptions();
		bindViews();
		
	}

}
