/*
 * Collects a withdrawal application for a deceased account holder: the receiving bank card, the
 * holder's name, the applicant's ID number and phone, and photos of supporting materials, then
 * submits it. The Next button validates the form and posts a bank-binding check on a worker
 * thread. The handler compares the server's bound-card data with the form and, on a full match,
 * saves the fields to preferences and reveals the approval section. Upload flags and image totals
 * live in SharedPreferences. They are restored when the activity starts with FILE_CODE and
 * FILE_IS_UP extras, and resetUploadFlags clears them on back and on destroy. Submission needs
 * network, uploaded materials, a confirmation tip and a commitment dialog before the 6021 request
 * is posted and its result shown.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.photopicker.pactivity.MainActivityPhoto;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.XiaoHuDialogTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeathActivity extends Activity implements OnClickListener {
	/**
	 * Static, so it outlives this instance: a value set by an earlier instance is still present
	 * when a new one starts, and bindViews copies it into the FILE_UNICODE preference. It is set
	 * from FILE_TEMP_UNICODE or from a successful materials result, and nulled when the material
	 * list is rebuilt or reported as modified.
	 */
	private static String fileUnicode;
	private LoadingDialog loadingDialog;
	private CommitmentDialog commitmentDialog;
	private PostDialog postDialog;
	private AlertDialog alertDialog;
	private TextView chooseOption1;
	private TextView chooseOption2;
	private TextView chooseOption3;
	private TextView chooseOption4;
	private TextView chooseOption5;
	private TextView chooseOption6;
	private TextView chooseOption7;
	private LinearLayout cancelLayout;
	private LinearLayout sureLayout;
	private Button nextButton;
	private XiaoHuDialogTip tipDialog;

	private TextView cardErrorText;
	private TextView personCardErrorText;
	private TextView phoneErrorText;
	private TextView nameErrorText;
	private TextView bankErrorText;
	private TextView accountErrorText;
	private TextView humingErrorText;
	private TextView certNoText;
	private TextView custNameText;

	private Spinner bankSpinner;
	private EditText accountEdit;
	private EditText nameEdit;
	private EditText idCardEdit;
	private EditText phoneEdit;

	private TextView uploadStatusText;
	private LinearLayout backLayout;
	private RelativeLayout submitLayout;
	private LinearLayout approvalLayout;
	private SharedPreferencesUtil prefs;
	private SqlUtil database;
	private NetworkClient httpClient;

	/**
	 * Filled once by loadBankList with names of BANKCODE rows; spinner positions index into it,
	 * and submitApplication indexes it again with the stored DEATH_BANK_POSITION, so its order
	 * must be the same at verification and at submission.
	 */
	private List<String> bankNames = new ArrayList<>();

	/**
	 * Holds the spinner's current bank name, overwritten whole on each selection; it stays empty
	 * until the spinner reports its first selection, and is both compared with the server's
	 * bankName and used to look up the bank code.
	 */
	private StringBuilder selectedBankName = new StringBuilder("");
	private AlertDialog errorDialog = null;
	/**
	 * Sent to the photo picker as FILE_NAME for every material code.
	 */
	private String fileName = "死亡提取证明材料";
	/**
	 * Decimal string of the selected spinner position, starting at "0"; it is persisted as
	 * DEATH_BANK_POSITION only after the bank check passes.
	 */
	private StringBuilder selectedBankIndex = new StringBuilder("0");

	/**
	 * Material slots handed to RyRyActivity; replaced by the list returned in onActivityResult,
	 * with null turned into an empty list so later clear and add calls work.
	 */
	private ArrayList<Limage> limageList = new ArrayList<>();

	/**
	 * Created on the thread that constructs the activity, so the worker threads in
	 * verifyBankAccount and submitApplication post their raw responses here and all view and
	 * dialog work happens on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Bank-binding check result; the loading dialog shown by the Next button is closed
				// first so it never stays up, whatever the outcome.
				case 51:
					loadingDialog.dismiss();

					String bankResponse = msg.obj.toString();
					AppUtils.handleLoginTimeout(msg.obj.toString(), DeathActivity.this, DeathActivity.this);
					String resCode = JsonParser.getResCode(bankResponse);
					// Only "000" reaches the field comparison; any other code hides the approval
					// section and toasts the server message.
					if (resCode.equals("000")) {
						String bodyJson = JsonParser.extractBody(bankResponse);
						try {
							JSONObject jsonObject=new JSONObject(bodyJson);

							//判断用户输入的信息是否合理
							if (selectedBankName.toString().equals(jsonObject.optString("bankName"))&&
									accountEdit.getText().toString().equals(jsonObject.optString("linkCard"))&&
									nameEdit.getText().toString().equals(jsonObject.optString("linkCardName"))&&
									idCardEdit.getText().toString().equals(jsonObject.optString("linkCertNo"))&&
									phoneEdit.getText().toString().equals(jsonObject.optString("linkMobile"))){
								// All five values are saved so that onCreate can put them back
								// into the form when the activity is started again after an
								// upload.
								prefs.putString("DEATH_BANK_POSITION", selectedBankIndex.toString());
								prefs.putString("DEATH_BANK_ACCONT", accountEdit.getText().toString());
								prefs.putString("DEATH_POP_NAME",nameEdit.getText().toString());
								prefs.putString("DEATH_ID_CARD", idCardEdit.getText().toString());
								prefs.putString("DEATH_PHONE_NUM",phoneEdit.getText().toString());
								// Hiding Next and showing the approval section is the visible sign
								// that the check passed.
								nextButton.setVisibility(View.GONE);
								approvalLayout.setVisibility(View.VISIBLE);
							}else {
								// Only the first mismatch is reported, in the order bank, account,
								// holder name, ID number, phone; if both bank and phone differ,
								// only the bank message appears.
								if(!selectedBankName.toString().equals(jsonObject.optString("bankName"))){
									new SimpleMessageDialog(DeathActivity.this,"转入银行有误,请选择本公积金联名卡绑定的银行").show();
								}else if(!accountEdit.getText().toString().equals(jsonObject.optString("linkCard"))){
									new SimpleMessageDialog(DeathActivity.this,"转入账号有误,请输入本公积金联名卡绑定的账号").show();
								}else if(!nameEdit.getText().toString().equals(jsonObject.optString("linkCardName"))){
									new SimpleMessageDialog(DeathActivity.this,"转入户名有误,请输入本公积金联名卡绑定的账户户名").show();
								}else if(!idCardEdit.getText().toString().equals(jsonObject.optString("linkCertNo"))){
									new SimpleMessageDialog(DeathActivity.this,"身份证号有误,请输入本公积金联名卡绑定的身份证号").show();
								}else if(!phoneEdit.getText().toString().equals(jsonObject.optString("linkMobile"))){
									new SimpleMessageDialog(DeathActivity.this,"手机号码有误,请输入本公积金联名卡绑定的手机号码").show();
								}
								// Any mismatch hides the approval section, so a check that passed
								// earlier is withdrawn.
								approvalLayout.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							// A malformed body leaves the approval section as it was; only the
							// loading dialog has been closed.
							e.printStackTrace();
						}
					}else{
						approvalLayout.setVisibility(View.GONE);
						Toast.makeText(DeathActivity.this, JsonParser.getResMsg(bankResponse)+"验证失败", Toast.LENGTH_SHORT).show();
					}
					break;


				// Submission result. The network-failure text is detected by substring in the raw
				// response before any JSON parsing, and that case returns early.
				case 336:
					postDialog.dismiss();
					AppUtils.handleLoginTimeout(msg.obj.toString(), DeathActivity.this, DeathActivity.this);
					AlertDialog.Builder resultBuilder = new AlertDialog.Builder(
							DeathActivity.this);
					String resultMsg = msg.obj.toString();
					String resultHead = JsonUtil.extractHead(resultMsg);
					String resultBody =  JsonUtil.extractBody(resultMsg);
					if (resultMsg.contains("网络连接中断或连接服务器失败,请稍后重试")) {
						resultBuilder.setTitle("提交失败");
						resultBuilder.setMessage("原因:网络连接中断或连接服务器失败,请稍后重试");
						// Dialogs are shown only while the activity is not finishing; showing one
						// on a finishing activity can fail because its window is gone.
						if(!isFinishing()){
							resultBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
							resultBuilder.show();
						}
						return false;
					}

					try {
						// Head and body are parsed separately; if either fails to parse, the catch
						// runs and no result dialog is shown at all.
						JSONObject resultHeadObj = new JSONObject(resultHead);
						JSONObject resultBodyObj = new JSONObject(resultBody);
						if (resultHeadObj.optString("ResCode").equals("000")) {
							resultBuilder.setTitle("提交成功");
							resultBuilder.setMessage("流水号是:" + resultBodyObj.optString("drawSerial"));
							resultBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									// After a successful submission, acknowledging the dialog runs
									// onBackPressed, which clears the upload flags and opens
									// IndividualExtractionActivity.
									onBackPressed();
								}
							});

						}else {
							resultBuilder.setTitle("提交失败");
							resultBuilder.setMessage("原因:"+resultHeadObj.optString("ResMsg"));
							resultBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							});
						}
						if (!isFinishing()) {
							resultBuilder.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
			return false;
		}
	});

	/**
	 * Starts the picker for one material code, 48 to 53. The index tells apart the two slots of
	 * code 48 ("1" or "2") and is empty for the others. UP_COUNT is zeroed first, and the unique
	 * number comes from the FILE_UNICODE preference, not from the static field, so bindViews must
	 * already have copied it. The picker is started without expecting a result.
	 */
	private void openPhotoPicker(String code,String index) {

		prefs.putString("UP_COUNT", "0");
		Intent intent = new Intent(DeathActivity.this,
				MainActivityPhoto.class);
		intent.putExtra("FILE_UNICODE", prefs.getString("FILE_UNICODE"));
		intent.putExtra("FILE_CODE", code);
		intent.putExtra("FILE_NAME", fileName);
		intent.putExtra("ACTIVITY_TEMP_FLAG", "7");
		intent.putExtra("DeathPositionUp", index);
		startActivity(intent);
	}

	/**
	 * Creates the helpers that later methods depend on; onCreate calls it before anything touches
	 * prefs, database or the dialogs.
	 */
	private void initComponents() {

		tipDialog=new XiaoHuDialogTip(this);
		httpClient = new NetworkClient();
		commitmentDialog =new CommitmentDialog(this);
		postDialog=new PostDialog(this);
		prefs = new SharedPreferencesUtil(this);
		database = new SqlUtil(this);
		loadingDialog=new LoadingDialog(this, "正在验证信息,请稍后");
	}

	/**
	 * Writes "0" to every upload flag, per-upload count and running total. The double-underscore
	 * key for the second slot of code 48 matches the one read and written in onCreate; renaming
	 * one without the other would split that total.
	 */
	private void resetUploadFlags() {
		prefs.putString("DEATH_ONE", "0");
		prefs.putString("DEATH_TWO", "0");
		prefs.putString("IS_CODE_UP_48", "0");
		prefs.putString("IS_CODE_UP_49", "0");
		prefs.putString("IS_CODE_UP_50", "0");
		prefs.putString("IS_CODE_UP_51", "0");
		prefs.putString("IS_CODE_UP_52", "0");
		prefs.putString("IS_CODE_UP_53", "0");
		prefs.putString("UP_DEATH_48_ONE", "0");
		prefs.putString("UP_DEATH_48_TWO", "0");
		prefs.putString("UP_COUNT_49", "0");
		prefs.putString("UP_COUNT_50", "0");
		prefs.putString("UP_COUNT_51", "0");
		prefs.putString("UP_COUNT_52", "0");
		prefs.putString("UP_COUNT_53", "0");

		prefs.putString("IS_DEATH_ONE_UP", "0");
		prefs.putString("IS_DEATH_TWO_UP", "0");

		prefs.putString("UP_DEATH_TOTAL_48_ONE", "0");
		prefs.putString("UP_DEATH__TOTAL_48_TWO", "0");
		prefs.putString("UP_COUNT_TOTAL_49", "0");
		prefs.putString("UP_COUNT_TOTAL_50", "0");
		prefs.putString("UP_COUNT_TOTAL_51", "0");
		prefs.putString("UP_COUNT_TOTAL_52", "0");
		prefs.putString("UP_COUNT_TOTAL_53", "0");
	}

	/**
	 * Needs prefs from initComponents and a filled bankNames, because the spinner adapter built
	 * here wraps that list.
	 */
	private void bindViews() {
		if(fileUnicode!=null) {
			prefs.putString("FILE_UNICODE", fileUnicode);
		}
		certNoText = (TextView) findViewById(R.id.draw_death_ed101);
		custNameText = (TextView) findViewById(R.id.draw_death_ed102);

		// The holder's ID number and name are prefilled from the certNo and custName preferences.
		certNoText.setText(prefs.getString("certNo"));
		custNameText.setText(prefs.getString("custName"));
		bankSpinner = (Spinner) findViewById(R.id.draw_death_ed201);
		accountEdit = (EditText) findViewById(R.id.draw_death_ed202);
		nameEdit = (EditText) findViewById(R.id.draw_death_ed203);
		idCardEdit = (EditText) findViewById(R.id.draw_death_ed204);
		phoneEdit = (EditText) findViewById(R.id.draw_death_ed205);
		cardErrorText=(TextView) findViewById(R.id.draw_death_show_card_error);
		personCardErrorText=(TextView) findViewById(R.id.draw_death_show_person_card_error);
		phoneErrorText=(TextView) findViewById(R.id.draw_death_show_phone_error);
		nameErrorText=(TextView) findViewById(R.id.draw_death_show_name_error);
		bankErrorText=(TextView) findViewById(R.id.draw_death_show_bank_error);
		accountErrorText=(TextView) findViewById(R.id.draw_death_show_account_error);
		humingErrorText=(TextView) findViewById(R.id.draw_death_show_huming_error);

		backLayout = (LinearLayout) findViewById(R.id.draw_death_back_linear);
		uploadStatusText = (TextView) findViewById(R.id.draw_death_ed302);
		submitLayout = (RelativeLayout) findViewById(R.id.draw_death_rl400);
		backLayout.setOnClickListener(this);
		uploadStatusText.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
		certNoText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!AppUtils.isValidIdCard(certNoText.getText().toString())) {
						cardErrorText.setVisibility(View.VISIBLE);
					} else {
						cardErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		certNoText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The ID check runs only once at least 15 characters are typed; below that the
				// indicator keeps its last state, so deleting from 18 to 14 characters leaves
				// whatever was last shown.
				if(certNoText.getText().toString().length()>=15){
					if (!AppUtils.isValidIdCard(certNoText.getText().toString())) {
						cardErrorText.setVisibility(View.VISIBLE);
					} else {
						cardErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same pattern for the phone with a 10-character threshold; the focus listener
				// below checks at any length.
				if(phoneEdit.getText().toString().length()>=10){
					if (!AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
						phoneErrorText.setVisibility(View.VISIBLE);
					} else {
						phoneErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if (!AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
						phoneErrorText.setVisibility(View.VISIBLE);
					} else {
						phoneErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		idCardEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!AppUtils.isValidIdCard(idCardEdit.getText().toString())) {
						personCardErrorText.setVisibility(View.VISIBLE);
					} else {
						personCardErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

		idCardEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the holder's ID field, this check runs on every change with no length
				// threshold, so the error shows from the first character typed.
				if(!AppUtils.isValidIdCard(idCardEdit.getText().toString())){
					personCardErrorText.setVisibility(View.VISIBLE);
				}else {
					personCardErrorText.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		custNameText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// The holder's name needs at least 2 characters to clear its error, while the
					// account name below needs only 1.
					if(custNameText.getText().toString().length()<2){
						nameErrorText.setVisibility(View.VISIBLE);
					}else{
						nameErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		SpinnerTextAdapter adapter = new SpinnerTextAdapter(this, bankNames);
		bankSpinner.setAdapter(adapter);
		bankSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// replace over the whole length overwrites the contents in place; selecting
				// position 2 turns the index into "2".
				selectedBankName.replace(0, selectedBankName.length(),
						bankNames.get(position));
				selectedBankIndex.replace(0, selectedBankIndex.length(), position+"");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(nameEdit.getText().toString().length()<1){
						humingErrorText.setVisibility(View.VISIBLE);
					}else{
						humingErrorText.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		nextButton=(Button) findViewById(R.id.death_next_btn);
		nextButton.setOnClickListener(this);
		approvalLayout=(LinearLayout) findViewById(R.id.death_linear_shenpi);
	}


	/**
	 * Both conditions are needed: a non-empty unique number and the status text set by a
	 * successful materials result. Either failing toasts and returns false.
	 */
	private boolean isMaterialUploaded() {
		boolean isUploaded = true;
		if (TextUtils.isEmpty(fileUnicode)
				|| !"已成功上传材料".equals(uploadStatusText.getText().toString().trim())) {
			Toast.makeText(DeathActivity.this, "请选择提交材料", Toast.LENGTH_LONG).show();
			isUploaded = false;
		}
		return isUploaded;
	}

	/**
	 * Only three flags are required: the first slot of code 48, and codes 49 and 51. The other
	 * materials may stay empty. A missing flag shows a toast.
	 */
	private boolean hasRequiredMaterials() {
		boolean allUploaded = false;
		if (prefs.getString("IS_DEATH_ONE_UP").equals("1") &&
				prefs.getString("IS_CODE_UP_49").equals("1") &&
				prefs.getString("IS_CODE_UP_51").equals("1")) {
			allUploaded = true;
		} else {
			Toast.makeText(DeathActivity.this, "请上传所需的全部证明材料", Toast.LENGTH_SHORT).show();
		}
		return allUploaded;
	}

	/**
	 * Sends only the bank code, looked up by the selected name, and the applicant's ID number; the
	 * server answers with the card details bound to them, which the handler compares with the
	 * form. The post runs off the UI thread and returns via message 51.
	 */
	private void verifyBankAccount() {
		HashMap<String, String> head = new HashMap<>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "5003");
		HashMap<String, String> body = new HashMap<>();
		body.put("bankCode", database.queryCodeByName(
				selectedBankName.toString(), "BANKCODE"));
		body.put("certNo", idCardEdit.getText().toString());
		Log.e("certNo",idCardEdit.getText().toString() );
		final String requestJson = JsonUtil.buildRequest(head, body);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = httpClient.post(requestJson, "5003");
				Message message = new Message();
				message.what = 51;
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * The accept listener is attached after show2. Accepting closes the dialog and shows the
	 * posting dialog, which the 336 handler case closes, before the request is sent.
	 */
	private void showCommitmentDialog() {
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				postDialog.show();
				submitApplication();
			}
		});
	}

	/**
	 * The bank comes from DEATH_BANK_POSITION, saved when the check passed, not from the current
	 * spinner selection, while the account, name, ID and phone are read from the fields as they
	 * are now. A non-numeric stored position throws NumberFormatException. uniqueNo is the static
	 * field that isMaterialUploaded required to be non-empty.
	 */
	private void submitApplication() {
		final int position=Integer.valueOf(prefs.getString("DEATH_BANK_POSITION"));
		HashMap<String, String> head = new HashMap<>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "6021");
		head.put("TrsChildCode", "");
		HashMap<String, String> body = new HashMap<>();
		body.put("custIdNo", certNoText.getText().toString());
		body.put("custName", custNameText.getText().toString());
		body.put("traninAcct", accountEdit.getText().toString());
		body.put("traninAcctName", nameEdit.getText().toString());
		body.put("traninBank", bankNames.get(position));
		body.put("traninBankCode", database.queryCodeByName(bankNames.get(position), "BANKCODE"));
		body.put("applyIdNo", idCardEdit.getText().toString());
		body.put("mobile", phoneEdit.getText().toString());
		body.put("uniqueNo",fileUnicode);
		body.put("certType", "A");
		final String requestJson = JsonUtil.buildRequest(head, body);
		Log.e("deathJson", "request 6021");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = httpClient.post(requestJson, "6021");
				Message message = new Message();
				message.what = 336;
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Checks in two tiers: the two ID numbers first, then the three required text fields, which
	 * are examined only when both IDs pass. This method only shows error labels and never hides
	 * them; the listeners in bindViews hide them. For example, a valid holder ID and an invalid
	 * applicant ID return false, and an empty account is not flagged until the IDs pass.
	 */
	private boolean validateInputs() {
		boolean allValid = true;
		if (!AppUtils.isValidIdCard(certNoText.getText().toString())
				||!AppUtils.isValidIdCard(idCardEdit.getText().toString())) {
			if (!AppUtils.isValidIdCard(certNoText.getText().toString())){
				cardErrorText.setVisibility(View.VISIBLE);

			}
			if(!AppUtils.isValidIdCard(idCardEdit.getText().toString())){
				personCardErrorText.setVisibility(View.VISIBLE);
			}
			if (!AppUtils.isValidPhoneNumber(phoneEdit.getText().toString())) {
				phoneErrorText.setVisibility(View.VISIBLE);
			}
			allValid = false;
		}else {
			if (custNameText.getText().toString().length() < 1
					|| accountEdit.getText().toString().length() < 1
					|| nameEdit.getText().toString().length() < 1) {
				if (custNameText.getText().toString().length() < 1) {
					nameErrorText.setVisibility(View.VISIBLE);
				}
				if (accountEdit.getText().toString().length() < 1) {
					accountErrorText.setVisibility(View.VISIBLE);
				}
				if (nameEdit.getText().toString().length() < 1) {
					humingErrorText.setVisibility(View.VISIBLE);
				}
				allValid = false;
			}
		}
		return allValid;
	}

	/**
	 * Built once and made non-cancelable, so only its cancel and confirm rows close it. Those two
	 * rows and the seven material rows all go to onClick. onCreate shows it when returning from an
	 * upload and writes the per-material image counts into the rows.
	 */
	private void initUploadDialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.draw_death_up_dialog, null);
		cancelLayout = (LinearLayout) dialogView
				.findViewById(R.id.draw_death_up_cancel);
		sureLayout = (LinearLayout) dialogView
				.findViewById(R.id.draw_death_up_sure);
		cancelLayout.setOnClickListener(this);
		sureLayout.setOnClickListener(this);
		alertDialog.setView(dialogView);
		alertDialog.setCancelable(false);

		chooseOption1 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx1);
		chooseOption2 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx2);
		chooseOption3 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx3);
		chooseOption4 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx4);
		chooseOption5 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx5);
		chooseOption6 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx6);
		chooseOption7 = (TextView) dialogView
				.findViewById(R.id.death_choose_tx7);


		chooseOption1.setOnClickListener(this);
		chooseOption2.setOnClickListener(this);
		chooseOption3.setOnClickListener(this);
		chooseOption4.setOnClickListener(this);
		chooseOption5.setOnClickListener(this);
		chooseOption6.setOnClickListener(this);
		chooseOption7.setOnClickListener(this);

	}

	/**
	 * Appends without clearing, so a second call would duplicate every bank; it must run before
	 * bindViews builds the spinner adapter.
	 */
	public void loadBankList() {
		bankNames.addAll(database.queryNamesByType("BANKCODE"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

		// Request code 1 comes from the materials screen started by the upload status row; other
		// result codes are ignored.
		if(requestCode==1){
			if(resultCode==1) {
				uploadStatusText.setText("已成功上传材料");
				// Result 1 marks success: the status text then matches what isMaterialUploaded
				// checks, and the returned unique number and list are kept for the next visit or
				// for submission.
				fileUnicode=data.getStringExtra("uniqueNo");
				limageList= (ArrayList<Limage>) data.getSerializableExtra("cailiao");
				if (limageList==null){
					limageList=new ArrayList<>();
				}
			}
			// Result 3 means the materials changed; clearing the unique number makes
			// isMaterialUploaded fail until they are uploaded again.
			if(resultCode==3) {
				Toast.makeText(this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
				uploadStatusText.setText("点击提交材料");
				fileUnicode=null;
			}

		}
	}

	/**
	 * The base implementation is not called, so back does not finish the activity here; it clears
	 * the upload flags and opens IndividualExtractionActivity.
	 */
	@Override
	public void onBackPressed() {
		resetUploadFlags();
		Intent intent = new Intent(DeathActivity.this,
				IndividualExtractionActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The first two rows share material code 48 and differ only by slot index.
			case R.id.death_choose_tx1:
				openPhotoPicker("48","1");
				break;

			case R.id.death_choose_tx2:
				openPhotoPicker("48","2");
				break;
			case R.id.death_choose_tx3:
				openPhotoPicker("49","");
				break;
			case R.id.death_choose_tx4:
				openPhotoPicker("50","");
				break;
			case R.id.death_choose_tx5:
				openPhotoPicker("51","");
				break;
			case R.id.death_choose_tx6:
				openPhotoPicker("52","");
				break;
			case R.id.death_choose_tx7:
				openPhotoPicker("53","");
				break;


			case R.id.draw_death_up_cancel:
				Toast.makeText(DeathActivity.this, "您选择了取消", Toast.LENGTH_SHORT).show();
				alertDialog.dismiss();
				break;
			case R.id.draw_death_up_sure:
				// Only the hint is changed, so the text that isMaterialUploaded compares stays as
				// it was. The dialog closes whether or not the required materials are present.
				if (hasRequiredMaterials()) {
					uploadStatusText.setHint("成功上传了证明材料");
				}
				alertDialog.dismiss();
				break;
			case R.id.death_next_btn:
				// The loading dialog is shown before the asynchronous check and closed in handler
				// case 51.
				if (validateInputs()){
					loadingDialog.show();
					verifyBankAccount();
				}
				break;
			case R.id.draw_death_back_linear:
				onBackPressed();
				break;
			case R.id.draw_death_ed302:

				if (validateInputs()) {

					// Build a fresh list of required materials unless they were already uploaded
					if (!"已成功上传材料"
							.equals(uploadStatusText.getText().toString().trim())
							&& limageList != null) {
						// Every slot gets the same timestamp. The last two slots also pass "22"
						// where the others pass null.
						limageList.clear();
						String timeStamp = System.currentTimeMillis() + "";
						limageList.add(new Limage(
								"所有继承人或受遗赠人或监护人(继承人或受遗赠人为无(限制)民事行为能力人,由监护人代办的)身份证",
								"48", new ArrayList<>(), timeStamp, null));
						limageList.add(new Limage(
								"提取申请人之一的个人银行储蓄卡原件",
								"49", new ArrayList<>(), timeStamp, null));
						limageList.add(new Limage(
								"死亡或被宣告死亡的证明",
								"50", new ArrayList<>(), timeStamp, null));
						limageList.add(new Limage(
								"公证机构出具的继承或遗赠公证证明，或人民法院关于继承或遗赠的生效法律文书",
								"51", new ArrayList<>(), timeStamp, null));
						limageList.add(new Limage(
								"委托办理的，上传公证机构出具的委托公证证明",
								"52", new ArrayList<>(), timeStamp, "22"));
						limageList.add(new Limage(
								"继承人或受遗赠人为无（限制）民事行为能力人，由其监护人办理的，上传监护证明",
								"53", new ArrayList<>(), timeStamp, "22"));

						// With a freshly built list no unique number is sent, so the materials
						// screen starts a new set; if materials were already uploaded, the
						// existing list and number are sent instead.
						fileUnicode = null;
					}
					Intent intent = new Intent(DeathActivity.this, RyRyActivity.class);
					intent.putExtra("data", limageList);
					intent.putExtra("uniqueNo", fileUnicode);
					// Request code 1 is the one onActivityResult handles.
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.draw_death_rl400:
				// Without a network, nothing further happens on this click.
				if(!NetworkUtil.isNetworkAvailable(this)){
					return;
				}
				// Submission runs as a chain: confirmation tip, then commitment dialog, then the
				// request.
				if(isMaterialUploaded()) {
					tipDialog.showWithConfirm(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							showCommitmentDialog();
						}
					});
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Order matters: initComponents must come first because the later steps use prefs and
	 * database, and initUploadDialog must run before the material rows are labelled below.
	 * loadBankList must run before bindViews builds the spinner adapter. FILE_TEMP_UNICODE
	 * overrides the static unique number before bindViews copies it into preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_death);
		AppManager.getInstance().addActivity(this);
		initComponents();
		initUploadDialog();
		Intent intent = getIntent();

		if (intent.getStringExtra("FILE_TEMP_UNICODE") != null) {
			fileUnicode = intent.getStringExtra("FILE_TEMP_UNICODE");
		}

		loadBankList();
		bindViews();
		try {
			if (intent != null) {
				String DeathCode = intent.getStringExtra("FILE_CODE");
				String DeathFlag = intent.getStringExtra("FILE_IS_UP");
				String DeathSelect = intent.getStringExtra("DEATH_ONE");
				String DeathSelect2 = intent.getStringExtra("DEATH_TWO");
				// No FILE_CODE means a fresh start, so all upload state is cleared; otherwise the
				// activity is returning from an upload of that code.
				if (DeathCode == null) {
					resetUploadFlags();
				} else {
					// When the code is 48 and the flag is "1", DeathSelect must be present; a null
					// would throw into the outer catch and skip the rest of the restoration.
					if (DeathCode != null
							&& DeathCode.equals("48")
							&& DeathFlag != null
							&& DeathFlag.equals("1")
							&&DeathSelect.equals("1")) {
						prefs.putString("DEATH_ONE", DeathSelect);
						prefs.putString("IS_DEATH_ONE_UP", "1");
					}
					if (DeathCode != null
							&& DeathCode.equals("48")
							&& DeathFlag != null
							&& DeathFlag.equals("1")
							&&DeathSelect2.equals("2")) {
						prefs.putString("DEATH_TWO", DeathSelect2);
						prefs.putString("IS_DEATH_TWO_UP", "1");
					}
					if (DeathCode != null
							&& DeathCode.equals("49")
							&& DeathFlag != null
							&& DeathFlag.equals("1")) {
						prefs.putString("IS_CODE_UP_49", "1");
					}
					if (DeathCode != null
							&& DeathCode.equals("50")
							&& DeathFlag != null
							&& DeathFlag.equals("1")) {
						prefs.putString("IS_CODE_UP_50", "1");
					}
					if (DeathCode != null
							&& DeathCode.equals("51")
							&& DeathFlag != null
							&& DeathFlag.equals("1")) {
						prefs.putString("IS_CODE_UP_51", "1");
					}
					if (DeathCode != null
							&& DeathCode.equals("52")
							&& DeathFlag != null
							&& DeathFlag.equals("1")) {
						prefs.putString("IS_CODE_UP_52", "1");
					}
					if (DeathCode != null
							&& DeathCode.equals("53")
							&& DeathFlag != null
							&& DeathFlag.equals("1")) {
						prefs.putString("IS_CODE_UP_53", "1");
					}

					// Add the number of newly uploaded images to the stored total for each material
					if (prefs.getString("IS_DEATH_ONE_UP").equals("1")
							&& intent.getStringExtra("UP_DEATH_48_ONE") != null
							&& Integer.valueOf(intent
							.getStringExtra("UP_DEATH_48_ONE")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs
								.getString("UP_DEATH_TOTAL_48_ONE"));
						if (temporaryCount == 0) {
							prefs.putString("UP_DEATH_TOTAL_48_ONE",
									intent.getStringExtra("UP_DEATH_48_ONE"));
						} else {
							temporaryCount += Integer.valueOf(intent
									.getStringExtra("UP_DEATH_48_ONE"));
							prefs.putString("UP_DEATH_TOTAL_48_ONE", temporaryCount + "");
						}

						chooseOption1.setText("已上传"
								+ prefs.getString("UP_DEATH_TOTAL_48_ONE") + "张");
					}

					// This total uses the double-underscore key, the same spelling as in
					// resetUploadFlags.
					if (prefs.getString("IS_DEATH_TWO_UP").equals("1")
							&& intent.getStringExtra("UP_DEATH_48_TWO") != null
							&& Integer.valueOf(intent
							.getStringExtra("UP_DEATH_48_TWO")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs
								.getString("UP_DEATH__TOTAL_48_TWO"));
						if (temporaryCount == 0) {
							prefs.putString("UP_DEATH__TOTAL_48_TWO",
									intent.getStringExtra("UP_DEATH_48_TWO"));
						} else {
							temporaryCount += Integer.valueOf(intent
									.getStringExtra("UP_DEATH_48_TWO"));
							prefs.putString("UP_DEATH__TOTAL_48_TWO", temporaryCount + "");
						}

						chooseOption2.setText("已上传"
								+ prefs.getString("UP_DEATH__TOTAL_48_TWO") + "张");
					}


					if (prefs.getString("IS_CODE_UP_49").equals("1")
							&& intent.getStringExtra("UP_COUNT_49") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_49")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_49"));
						if (temporaryCount == 0) {
							prefs.putString("UP_COUNT_TOTAL_49", intent.getStringExtra("UP_COUNT_49"));
						} else {
							temporaryCount += Integer.valueOf(intent.getStringExtra("UP_COUNT_49"));
							prefs.putString("UP_COUNT_TOTAL_49", temporaryCount + "");
						}
						chooseOption3.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_49") + "张");
					}

					if (prefs.getString("IS_CODE_UP_50").equals("1")
							&& intent.getStringExtra("UP_COUNT_50") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_50")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_50"));
						if (temporaryCount == 0) {
							prefs.putString("UP_COUNT_TOTAL_50", intent.getStringExtra("UP_COUNT_50"));
						} else {
							temporaryCount += Integer.valueOf(intent.getStringExtra("UP_COUNT_50"));
							prefs.putString("UP_COUNT_TOTAL_50", temporaryCount + "");
						}
						chooseOption4.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_50") + "张");
					}
					if (prefs.getString("IS_CODE_UP_51").equals("1")
							&& intent.getStringExtra("UP_COUNT_51") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_51")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_51"));
						if (temporaryCount == 0) {
							prefs.putString("UP_COUNT_TOTAL_51", intent.getStringExtra("UP_COUNT_51"));
						} else {
							temporaryCount += Integer.valueOf(intent.getStringExtra("UP_COUNT_51"));
							prefs.putString("UP_COUNT_TOTAL_51", temporaryCount + "");
						}
						chooseOption5.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_51") + "张");
					}
					if (prefs.getString("IS_CODE_UP_52").equals("1")
							&& intent.getStringExtra("UP_COUNT_52") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_52")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_52"));
						if (temporaryCount == 0) {
							prefs.putString("UP_COUNT_TOTAL_52", intent.getStringExtra("UP_COUNT_52"));
						} else {
							temporaryCount += Integer.valueOf(intent.getStringExtra("UP_COUNT_52"));
							prefs.putString("UP_COUNT_TOTAL_52", temporaryCount + "");
						}
						chooseOption6.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_52") + "张");
					}
					if (prefs.getString("IS_CODE_UP_53").equals("1")
							&& intent.getStringExtra("UP_COUNT_53") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_53")) >= 0) {
						int temporaryCount = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_53"));
						if (temporaryCount == 0) {
							prefs.putString("UP_COUNT_TOTAL_53", intent.getStringExtra("UP_COUNT_53"));
						} else {
							temporaryCount += Integer.valueOf(intent.getStringExtra("UP_COUNT_53"));
							prefs.putString("UP_COUNT_TOTAL_53", temporaryCount + "");
						}
						chooseOption7.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_53") + "张");
					}
					// The spinner is moved only for a nonzero position, since position 0 is
					// already its default. A parse failure is caught here so the rest of the
					// restoration still runs.
					try {
						int temp = Integer.valueOf(prefs
								.getString("DEATH_BANK_POSITION"));
						if (temp!=0) {
							bankSpinner.setSelection(temp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Restores the fields saved when the bank check passed and keeps the approval
					// section open, so the user does not have to verify again after each upload.
					prefs.putString("UP_TEMP_COUNT", "0");
					accountEdit.setText(prefs.getString("DEATH_BANK_ACCONT"));
					nameEdit.setText(prefs.getString("DEATH_POP_NAME"));
					idCardEdit.setText(prefs.getString("DEATH_ID_CARD"));
					phoneEdit.setText(prefs.getString("DEATH_PHONE_NUM"));
					nextButton.setVisibility(View.GONE);
					approvalLayout.setVisibility(View.VISIBLE);
					// Reopens the material dialog so the user can go on choosing or confirm.
					alertDialog.show();
					prefs.putString("UP_TEMP_COUNT", "0");
					// The per-upload counts in preferences are zeroed while the running totals are
					// kept.
					prefs.putString("UP_DEATH_48_ONE", "0");
					prefs.putString("UP_DEATH_48_TWO", "0");
					prefs.putString("UP_COUNT_48", "0");
					prefs.putString("UP_COUNT_49", "0");
					prefs.putString("UP_COUNT_50", "0");
					prefs.putString("UP_COUNT_51", "0");
					prefs.putString("UP_COUNT_52", "0");
					prefs.putString("UP_COUNT_53", "0");
				}
			}
		} catch (Exception e) {
			// Any other exception ends the restoration at that point; it is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Clears the upload state so that a later fresh instance starts clean, then dismisses any
	 * dialogs still showing so their windows do not outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		resetUploadFlags();
		super.onDestroy();
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		if(postDialog!=null&&postDialog.isShowing()){
			postDialog.dismiss();
		}
	}
}
