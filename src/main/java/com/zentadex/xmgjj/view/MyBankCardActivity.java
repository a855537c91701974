/*
 * Shows the linked bank's name and the last four digits of the linked card, both read from
 * preferences. For a certified user, a notice dialog opens InformationBankCard to rebind the card;
 * the display is refreshed from preferences when that screen returns result code 10003. The
 * handler turns server replies for messages 101 and 1000 into a toast or a message dialog, based
 * on whether resCode is "000". A nested countdown timer drives codeButton's text and clickability.
 */
package com.zentadex.xmgjj.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class MyBankCardActivity extends Activity implements View.OnClickListener {
	public RelativeLayout exitLayout;
	public Button changeButton;
	public TextView bankNameText;
	public TextView cardTailText;
	public SharedPreferencesUtil prefs;
	public String bankName;
	public String linkCard;
	public String cardTail;
	/**
	 * Raw list of names from the dictionary's "BANKCODE" entry, passed to the adapter built in
	 * initViews.
	 */
	public ArrayList bankCodes;
	private ArrayAdapter<String> adapter;
	private CodeCountDownTimer timer;
	private Button codeButton;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 101:
				if (JsonParser.getResCode(msg.obj.toString()).equals("000")) {
					Toast.makeText(MyBankCardActivity.this,
							"\u9a8c\u8bc1\u7801\u5df2\u6210\u529f\u53d1\u9001,\u8bf7\u6ce8\u610f\u67e5\u6536", Toast.LENGTH_LONG)
							.show();
				}
				if (!JsonParser.getResCode(msg.obj.toString()).equals("000")) {
					new SimpleMessageDialog(MyBankCardActivity.this, JsonParser.getResMsg(msg.obj.toString())).show();
				}
				break;
			case 1000:
				if (JsonParser.getResCode(msg.obj.toString()).equals("000")) {
					Toast.makeText(MyBankCardActivity.this, "\u53d8\u66f4\u4fe1\u606f\u6210\u529f", Toast.LENGTH_LONG).show();
					onBackPressed();
				}
				if (!JsonParser.getResCode(msg.obj.toString()).equals("000")) {
					new SimpleMessageDialog(MyBankCardActivity.this, JsonParser.getResMsg(msg.obj.toString())).show();
				}
				break;
			default:
				break;
			}
		}
	};
	private NetworkClient httpUtil = new NetworkClient();

	private void initViews() {
		// 60000 ms with 1000 ms ticks gives a 60-second countdown that updates once per second.
		timer = new CodeCountDownTimer(60000L, 1000L);
		bankCodes = MyApplication.getDictManager().getNameList("BANKCODE");
		adapter = new ArrayAdapter<>(this, R.layout.item_spinner_show, bankCodes);
		prefs = new SharedPreferencesUtil(this);
		bankName = prefs.getString("bankName");
		linkCard = prefs.getString("linkCard");
		// Show only the last four digits of the linked card
		int length = linkCard.length();
		// Math.max keeps the start index at 0 for short numbers: "12" shows "12", while
		// "6222001234" (length 10) gives substring(6, 10) = "1234".
		cardTail = linkCard.substring(Math.max(length - 4, 0), length);
		exitLayout = (RelativeLayout) findViewById(R.id.my_bank_card_exit);
		changeButton = (Button) findViewById(R.id.my_bank_card_btn);
		bankNameText = (TextView) findViewById(R.id.item_my_bank_card_tv1);
		cardTailText = (TextView) findViewById(R.id.item_my_bank_card_tv6);
		bankNameText.setText(bankName);
		cardTailText.setText(cardTail);
		changeButton.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
	}

	private void showBindNotice() {
		new AlertDialog.Builder(this).create();
		new AlertDialog.Builder(this).setTitle("\u6e29\u99a8\u63d0\u793a")
				.setMessage("\u4e3a\u4e86\u4fdd\u8bc1\u60a8\u7684\u516c\u79ef\u91d1\u80fd\u591f\u987a\u5229\u5230\u8d26\uff0c\u8bf7\u786e\u8ba4\uff1a\n1\u3001\u6b64\u6b21\u7ed1\u5b9a\u7684\u94f6\u884c\u5361\u4e3a\u60a8\u672c\u4eba\u7684\u94f6\u884c\u5361;\n2\u3001\u8be5\u94f6\u884c\u5361\u4e3a\u672c\u5e02\u53d1\u884c\u7684\u50a8\u84c4\u5361;\n3\u3001\u8be5\u94f6\u884c\u5361\u5c5e\u4e8eI\u7c7b\u8d26\u6237\uff0c\u786e\u4fdd\u65e0\u8f6c\u5165\u9650\u989d\u3002\n")
				.setPositiveButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MyBankCardActivity.this, InformationBankCard.class);
						intent.putExtra("operType", "2");
						// Uses request code 1000, but onActivityResult checks only resultCode
						// 10003, not this code.
						startActivityForResult(intent, 1000);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the shown values unchanged. On 10003 the stored values are read
		// again and the tail is recomputed as in initViews.
		if (resultCode == 10003) {
			bankName = prefs.getString("bankName");
			linkCard = prefs.getString("linkCard");
			int length = linkCard.length();
			cardTail = linkCard.substring(Math.max(length - 4, 0), length);
			bankNameText.setText(bankName);
			cardTailText.setText(cardTail);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_bank_card_btn:
			// The break inside the if keeps the uncertified dialog below from also showing; any
			// value other than "1" gets that dialog.
			if (prefs.getString("is_certificate").equals("1")) {
				showBindNotice();
				break;
			}
			new SimpleMessageDialog(this,
					"\u60a8\u5c1a\u672a\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1\uff0c\u8bf7\u8ba4\u8bc1\u540e\u518d\u4f7f\u7528\u672c\u529f\u80fd!").show();
			break;
		case R.id.my_bank_card_exit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		// initViews must follow setContentView, because it looks up the views it fills and
		// attaches listeners to.
		initViews();
	}

	/**
	 * onTick disables codeButton and shows the whole seconds left, truncated by long division:
	 * 59400 ms shows 59. onFinish restores the label and makes the button clickable again.
	 */
	public class CodeCountDownTimer extends CountDownTimer {
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeButton.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			codeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setClickable(false);
			codeButton.setText(millisUntilFinished / 1000L + "\u79d2");
		}
	}
}
