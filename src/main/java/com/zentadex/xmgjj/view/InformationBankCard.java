/*
 * First step of a multi-screen sign-up sequence: collects the holder's name, the issuing bank and
 * the card number, then forwards them with operType to InformationPhone1. Bank names come from a
 * local SQL lookup and appear after a prompt entry at spinner position 0. The selected name is
 * turned back into a code before it is sent. If the next screen returns result 10003, this screen
 * passes the same code up and closes.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;

public class InformationBankCard extends Activity {

	// 控件
	public  Button nextButton;
	public  RelativeLayout exitLayout;
	public  EditText nameText;
	public  EditText cardText;
	public  Spinner bankSpinner;
	private ArrayAdapter<String> bankAdapter;

	// 传参
	public Intent intent;
	public String custName;
	public String cardNo;
	public String bankCode;
	public String operType;

	// 数据
	public SharedPreferencesUtil prefsUtil;

	@SuppressWarnings("rawtypes")
	private ArrayList          bankList;			// 银行
	/**
	 * Filled by getNameList, so despite its name it holds bank names; the code is looked up by
	 * name only when Next is pressed.
	 */
	private ArrayList          bankCodes;			// 银行名称

	/**
	 * 初始化控件
	 */
	private void initViews() {
		prefsUtil = new SharedPreferencesUtil(this);
		intent = getIntent();
		// Read from the launching intent and passed on unchanged in the Next handler; null if the
		// caller did not supply it.
		operType = intent.getStringExtra("operType");
		
		// 初始化Spinner
		bankList = new ArrayList<String>();
		bankList.add("请选择开户银行");
		bankCodes = MyApplication.getSqlUtil().getNameList("BANKCODE");	// 获取开户银行列表
		// Inserting at index 1 keeps the prompt at position 0, so spinner position p > 0 shows
		// bankCodes element p-1.
		bankList.addAll(1, bankCodes);
		bankAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show1, bankList);
		
		nextButton = (Button) findViewById(R.id.btn_next);
		exitLayout = (RelativeLayout) findViewById(R.id.unit_exit);
		nameText = (EditText) findViewById(R.id.text_name);
		// Pre-filled from the stored custName; the user can still edit it before pressing Next.
		nameText.setText(prefsUtil.getString("custName"));

		bankSpinner = (Spinner) findViewById(R.id.sp_bank);
		bankSpinner.setAdapter(bankAdapter);
		
		cardText = (EditText) findViewById(R.id.text_card);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so whichever later screen ends the sequence with 10003
		// makes this one close as well and report 10003 to its own caller.
		if (resultCode == 10003) {
			setResult(10003);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_bank_card);
		initViews();

		exitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				custName = nameText.getText().toString();
				cardNo = cardText.getText().toString();
				
				// 查询开户银行，并获取对应的代码
				String bankName = bankSpinner.getSelectedItem().toString();
				// The lookup also runs when the prompt is selected; that value is never sent,
				// because the position check below rejects that case.
				bankCode = MyApplication.getSqlUtil().getCodeByName(bankName, "BANKCODE");
				Log.e("bankCode", "bankCode--->>>"+bankCode);
				Log.e("ItemPosition()", "ItemPosition()--->>>"+bankSpinner.getSelectedItemPosition());
				// The bank choice is checked before the card number, and the name field is not
				// checked at all, so an empty name is forwarded.
				if (bankSpinner.getSelectedItemPosition() == 0) {
					ToastUtil.showLongToast(InformationBankCard.this, "请选择开户银行!");
				} else if ("".equals(cardNo)) {
					ToastUtil.showLongToast(InformationBankCard.this, "卡号不能为空");
				} else {
					Intent intent = new Intent(InformationBankCard.this, InformationPhone1.class);
					intent.putExtra("custName", custName);
					intent.putExtra("cardNo", cardNo);
					intent.putExtra("bankCode", bankCode);
					intent.putExtra("operType", operType);
					// Request code 1000 is not read back; onActivityResult reacts to resultCode
					// alone.
					startActivityForResult(intent, 1000);
				}
			}
		});
	}

}
