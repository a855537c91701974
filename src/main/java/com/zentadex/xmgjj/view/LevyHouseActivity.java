/*
 * Runs a housing-fund withdrawal for an expropriated house. It shows account details read from
 * preferences and lets the user pick the relation to the householder. It then collects proof
 * materials and posts request 6024. Upload progress is kept in preference keys (IS_CODE_UP_*,
 * UP_COUNT_TOTAL_*, LEVY_RELATION_P, LEVY_IS_FIRST) and in the static uniqueNo, because the photo
 * picker reports back through the extras of a new launch of this activity, which onCreate reads.
 * Each network reply comes back from a worker thread as a Message to the handler. initHelpers must
 * run first, since every later step reads prefs.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房屋征收提取
 */
public class LevyHouseActivity extends Activity implements View.OnClickListener {

	/**
	 * 账户状态
	 */
	private String acctStatusText;
	/**
	 * 与户主关系集合
	 */
	private List<String> relationOptions = new ArrayList<String>();

	/**
	 * Static, so it outlives one instance: set from the FILE_TEMP_UNICODE extra or from a
	 * RyRyActivity result, cleared to null when the material list is rebuilt or result code 3
	 * arrives, and sent as uniqueNo in request 6024. validateMaterials refuses to submit while it
	 * is empty.
	 */
	private static String uniqueNo;
	/**
	 * 完成资料标记
	 * 0代表本人   1代表配偶共同
	 */
	private StringBuilder relationFlag = new StringBuilder("0");

	/**
	 * 文件类型
	 */
	private String fileTitle = "房屋被征收公积金提取证明材料";
	/**
	 * Filled once in initViews from cached preference values; the name and amount go through
	 * AppUtils masking and formatting.
	 */
	private TextView custAcctView, custNameView, acctDateView, acctStatusView, balanceView, zqyyView;
	/**
	 * 配偶布局
	 */
	private LinearLayout peiouLayout;
	/**
	 * Holds the state shared across launches: login data, link-card cache, upload flags, per-code
	 * totals and the saved spinner position.
	 */
	private SharedPreferencesUtil prefs;
	private TextView linkCardView, linkCardNameView, bankNameView;
	private Spinner relationSpinner;
	private LinearLayout backLayout;
	private RelativeLayout submitLayout;

	private TextView materialStatusView;

	private NetworkClient httpClient;
	private SqlUtil dbHelper;

	/**
	 * 为解决点提交后修改户主后对与曾经上传过的材料的冲突问题，记录上一次的上传户主类型
	 * 进行对比
	 */
	private String selectedMaterialType;
	/**
	 * Material groups handed to RyRyActivity; rebuilt on the material click when nothing valid is
	 * uploaded, replaced by the list RyRyActivity returns.
	 */
	private ArrayList<Limage> limageList = new ArrayList<Limage>();

	/**
	 * 原因代码翻译
	 */
	private String zqyyValue;

	/**
	 * commitmentDialog gates submission, postDialog shows progress while request 6024 runs, and
	 * otherDialog is only dismissed in onDestroy.
	 */
	private CommitmentDialog commitmentDialog;
	private PostDialog postDialog;
	private AlertDialog otherDialog=null;

	/**
	 * Rows of the upload dialog for codes 23, 24 and 19; a tap opens the photo picker for that
	 * code, and onCreate writes the running total into the row text.
	 */
	private TextView levyTx1View, levyTx2View, levyTx3View;

	/**
	 * 上传对话框
	 */
	private AlertDialog upDialog;
	private LinearLayout upCancelButton, upSureButton;

	/**
	 * Created during field initialisation on the main thread, so its callback runs on the UI
	 * thread and may touch views. Only what values 1362 (submit reply) and 13 (link-card reply)
	 * are handled, and false is returned in every case.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String response;
			switch (msg.what) {
				// Either outcome ends with "我知道了" calling onBackPressed, which clears upload state
				// and leaves the screen. If the body fails to parse, the dialog is shown with no
				// title or message.
				case 1362:
					postDialog.dismiss();
					final AlertDialog.Builder builder = new AlertDialog.Builder(LevyHouseActivity.this);
					builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							onBackPressed();
						}
					});
					response = msg.obj.toString();
					// Response code "000" means success; any other code shows the server message
					// from getResMsg.
					if (JsonParser.getResCode(response).equals("000")) {
						String body = JsonUtil.extractBody(response);
						try {
							JSONObject jsonBody = new JSONObject(body);
							builder.setTitle("提交成功");
							builder.setMessage("流水号是:" + jsonBody.optString("drawSerial"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						builder.setTitle("提交失败");
						builder.setMessage("原因:" + JsonParser.getResMsg(response));
					}
					if (!LevyHouseActivity.this.isFinishing()) {//如果前Activity还存在才显示对话框
						builder.show();
					}
					break;
				case 13:
					response = msg.obj.toString();
					if (JsonParser.getResCode(response).equals("000")) {
						// On success, the card details are cached in prefs and shown once the
						// views exist. Any other code clears the cache and both link flags,
						// leaving the views as they were.
						prefs.putString("is_link", "1");
						prefs.putString("is_have_link", "1");
						String body = JsonUtil.extractBody(response);
						JSONObject obj;
						try {
							obj = new JSONObject(body);

							prefs.putString("linkCard", obj.optString("linkCard"));
							prefs.putString("linkCardName", obj.optString("linkCardName"));
							prefs.putString("bankName", obj.optString("bankName"));
							if (linkCardView != null) {
								linkCardView.setText(obj.optString("linkCard"));
								linkCardNameView.setText(obj.optString("linkCardName"));
								bankNameView.setText(obj.optString("bankName"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						prefs.putString("linkCard", "");
						prefs.putString("linkCardName", "");
						prefs.putString("bankName", "");
						prefs.putString("is_have_link", "0");
						prefs.putString("is_link", "0");
					}
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levy_house);
		AppManager.getInstance().addActivity(this);
		initHelpers();
		Intent tempCodeIntent = getIntent();
		// The value lands in the static uniqueNo, which initViews copies into FILE_UNICODE for
		// startMaterialUpload to forward.
		if (tempCodeIntent.getStringExtra("FILE_TEMP_UNICODE") != null) {
			Log.e("FILE_CODE", tempCodeIntent.getStringExtra("FILE_TEMP_UNICODE"));
			uniqueNo = tempCodeIntent.getStringExtra("FILE_TEMP_UNICODE");
		}
		// Marks a fresh launch so the spinner's first onItemSelected leaves the hint alone; the
		// return branch below sets it to "0" before restoring the selection, so that selection
		// does refresh the hint.
		prefs.putString("LEVY_IS_FIRST", "1");
		initUploadDialog();
		Log.e("isPeo1111", prefs.getString("LEVY_IS_CHOOSE_PEI"));
		// Without a valid session the screen is left through onBackPressed and the login screen is
		// opened.
		if (!AppUtils.hasValidSession(this)) {
			onBackPressed();
			startLoginActivity();
		} else {
			// When no card is linked yet, the card is fetched in the background and the reply
			// reaches the handler, which fills the card views if they exist by then.
			if (!AppUtils.isLinked(this)) {
				AppUtils.fetchLinkCardInfo(this, handler);
			}
			loadDisplayData();
			if (getAcctStatus().equals("9")) {
				Toast.makeText(LevyHouseActivity.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				initViews();
			}
		}
		if (tempCodeIntent != null) {
			try {
				String fileCode = tempCodeIntent.getStringExtra("FILE_CODE");
				String isUp = tempCodeIntent.getStringExtra("FILE_IS_UP");
				String fileCodeTotal;
				// No FILE_CODE extra means a plain launch, so all flags and totals are zeroed.
				// With FILE_CODE this is a return from the photo picker, and its result is merged
				// into the stored progress.
				if (fileCode == null) {
					resetUploadFlags();
				} else {
					Log.e("code", fileCode);
					Log.e("isUp", isUp);
					Log.e("isPeoOu2222", prefs.getString("LEVY_IS_CHOOSE_PEI"));
					prefs.putString("LEVY_IS_FIRST", "0");
					// Reads GUARANTEE_IS_CHOOSE_PEI rather than a LEVY key; a value of "1" reveals
					// the spouse row in the upload dialog.
					if (prefs.getString("GUARANTEE_IS_CHOOSE_PEI").equals("1")) {
						peiouLayout.setVisibility(View.VISIBLE);
					}
					//接收上传结果
					if (fileCode != null && fileCode.equals("23") && isUp != null && isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_23", "1");
					}
					if (fileCode != null && fileCode.equals("24") && isUp != null && isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_24", "1");
					}
					if (fileCode != null && fileCode.equals("19") && isUp != null && isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_19", "1");
					}
					// The total accumulates across returns: stored "0" with UP_COUNT_23 "3" stores
					// "3" and shows "已上传3张"; a later return with "2" gives 3+2=5. A non-numeric
					// count throws, and the outer catch then skips everything after it, including
					// the dialog.
					if (prefs.getString("IS_CODE_UP_23").equals("1")) {
						if (tempCodeIntent.getStringExtra("UP_COUNT_23") != null) {
							if (Integer.valueOf(tempCodeIntent.getStringExtra("UP_COUNT_23")) >= 0) {
								Log.e("UP_COUNT_23", tempCodeIntent.getStringExtra("UP_COUNT_23"));
								fileCodeTotal = prefs.getString("UP_COUNT_TOTAL_23");
								int totalCount = Integer.valueOf(fileCodeTotal);
								if (totalCount == 0) {
									prefs.putString("UP_COUNT_TOTAL_23", tempCodeIntent.getStringExtra("UP_COUNT_23"));
								} else {
									totalCount += Integer.valueOf(tempCodeIntent.getStringExtra("UP_COUNT_23"));
									prefs.putString("UP_COUNT_TOTAL_23", "" + totalCount);
								}
								levyTx1View.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_23") + "张");
							}
						}
					}
					if (prefs.getString("IS_CODE_UP_24").equals("1")) {
						if (tempCodeIntent.getStringExtra("UP_COUNT_24") != null) {
							if (Integer.valueOf(tempCodeIntent.getStringExtra("UP_COUNT_24")) >= 0) {
								Log.e("UP_COUNT_24", tempCodeIntent.getStringExtra("UP_COUNT_24"));
								fileCodeTotal = prefs.getString("UP_COUNT_TOTAL_24");
								int totalCount = Integer.valueOf(fileCodeTotal);
								if (totalCount == 0) {
									prefs.putString("UP_COUNT_TOTAL_24", tempCodeIntent.getStringExtra("UP_COUNT_24"));
								} else {
									totalCount += Integer.valueOf(tempCodeIntent.getStringExtra("UP_COUNT_24"));
									prefs.putString("UP_COUNT_TOTAL_24", "" + totalCount);
								}
								levyTx2View.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_24") + "张");
							}
						}
					}
					if (prefs.getString("IS_CODE_UP_19").equals("1")) {
						if (tempCodeIntent.getStringExtra("UP_COUNT_19") != null) {
							if (Integer.valueOf(tempCodeIntent.getStringExtra("UP_COUNT_19")) >= 0) {
								fileCodeTotal = prefs.getString("UP_COUNT_TOTAL_19");
								int totalCount = Integer.valueOf(fileCodeTotal);
								if (totalCount == 0) {
									prefs.putString("UP_COUNT_TOTAL_19", tempCodeIntent.getStringExtra("UP_COUNT_19"));
								} else {
									totalCount += Integer.valueOf(tempCodeIntent.getStringExtra("UP_COUNT_19"));
									prefs.putString("UP_COUNT_TOTAL_19", "" + totalCount);
								}
								levyTx3View.setText("已上传" + prefs.getString("UP_COUNT_TOTAL_19") + "张");
							}
						}
					}
					// Restores the relation chosen before leaving for the picker. The listener
					// then recomputes relationFlag, the spouse row and the hint, because
					// LEVY_IS_FIRST is now "0".
					int levyPosition = Integer.valueOf(prefs.getString("LEVY_RELATION_P"));
					Log.e("levyPosition", "" + levyPosition);
					try {
						relationSpinner.setSelection(levyPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The dialog is reopened so the user can upload the next group, and the
					// per-return counters are zeroed so the next return adds only its own count.
					upDialog.show();//显示材料类型选择对话框
					prefs.putString("UP_TEMP_COUNT", "0");//刷新每次回到当前Activity时的上传计数
					prefs.putString("UP_COUNT_23", "0");
					prefs.putString("UP_COUNT_24", "0");
					prefs.putString("UP_COUNT_19", "0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 刷新已上传材料组标记，全部置为0
	 */
	private void resetUploadFlags() {
		prefs.putString("IS_CODE_UP_23", "0");
		prefs.putString("IS_CODE_UP_24", "0");
		prefs.putString("IS_CODE_UP_19", "0");
		prefs.putString("LEVY_IS_CHOOSE_PEI", "0");
		prefs.putString("UP_COUNT_23", "0");
		prefs.putString("UP_COUNT_24", "0");
		prefs.putString("UP_COUNT_19", "0");
		prefs.putString("UP_COUNT_TOTAL_23", "0");
		prefs.putString("UP_COUNT_TOTAL_24", "0");
		prefs.putString("UP_COUNT_TOTAL_19", "0");
	}

	/**
	 * 开始材料上传
	 */
	private void startMaterialUpload(String code) {
		prefs.putString("UP_COUNT", "0");
		Intent photoIntent = new Intent(LevyHouseActivity.this, MainActivityPhoto.class);
		photoIntent.putExtra("FILE_UNICODE", prefs.getString("FILE_UNICODE"));
		photoIntent.putExtra("FILE_CODE", code);
		photoIntent.putExtra("FILE_NAME", fileTitle);
		photoIntent.putExtra("ACTIVITY_TEMP_FLAG", "2");
		startActivity(photoIntent);
	}

	/**
	 * 初始化辅助工具
	 */
	private void initHelpers() {
		httpClient = new NetworkClient();
		commitmentDialog = new CommitmentDialog(this);
		postDialog = new PostDialog(this);
		prefs = new SharedPreferencesUtil(this);
		dbHelper = new SqlUtil(this);
	}

	/**
	 * 加载与户主关系、原因和账户状态的代码翻译
	 */
	private void loadDisplayData() {
		relationOptions.add(dbHelper.getCodeName("0", "RELATIVE"));
		relationOptions.add(dbHelper.getCodeName("1", "RELATIVE"));
		zqyyValue = dbHelper.getCodeName("11", "ZQYY");
		String acctStatusCode = prefs.getString("acctStatus");
		acctStatusText = dbHelper.getCodeName(acctStatusCode, "ACCTSTATUS");
	}

	private void startLoginActivity() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
	}

	/**
	 * Only reached for an open account with a valid session. It publishes uniqueNo to
	 * FILE_UNICODE, binds views and listeners, and fills them from prefs.
	 */
	private void initViews() {
		if (uniqueNo != null) {
			prefs.putString("FILE_UNICODE", uniqueNo);
		}
		custAcctView = (TextView) findViewById(R.id.draw_levy_house_ed101);
		custNameView = (TextView) findViewById(R.id.draw_levy_house_ed102);
		acctDateView = (TextView) findViewById(R.id.draw_levy_house_ed103);
		acctStatusView = (TextView) findViewById(R.id.draw_levy_house_ed104);
		balanceView = (TextView) findViewById(R.id.draw_levy_house_ed105);
		zqyyView = (TextView) findViewById(R.id.draw_levy_house_ed106);

		/*与户主的关系*/
		relationSpinner = (Spinner) findViewById(R.id.draw_levy_house_ed201);

		/*账户绑定的关联银行卡信息*/
		linkCardView = (TextView) findViewById(R.id.draw_levy_house_ed301);
		linkCardNameView = (TextView) findViewById(R.id.draw_levy_house_ed302);
		bankNameView = (TextView) findViewById(R.id.draw_levy_house_ed304);

		materialStatusView = (TextView) findViewById(R.id.draw_levy_house_ed305);

		backLayout = (LinearLayout) findViewById(R.id.draw_levy_house_back_linear);

		submitLayout = (RelativeLayout) findViewById(R.id.draw_levy_house_rl400);

		materialStatusView.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);

		/*公积金账户信息*/
		custAcctView.setText(prefs.getString("custAcct"));
		custNameView.setText(AppUtils.maskName(prefs.getString("custName")));
		acctDateView.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
		acctStatusView.setText(acctStatusText);
		balanceView.setText(AppUtils.formatMoney(prefs.getString("bal")));
		zqyyView.setText(zqyyValue);

		/*已联名绑卡后显示绑定的银行卡信息*/
		if (AppUtils.isLinked(this)) {
			linkCardView.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
			linkCardNameView.setText(AppUtils.maskName(prefs.getString("linkCardName")));
			bankNameView.setText(prefs.getString("bankName"));
		}
		//初始化与户主关系的spinner
		SpinnerTextAdapter relationAdapter = new SpinnerTextAdapter(this, relationOptions);
		relationSpinner.setAdapter(relationAdapter);
		// Setting the adapter fires an initial selection, which stores position 0 and hides the
		// spouse row before any restore.
		relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				prefs.putString("LEVY_RELATION_P", "" + position);
				Log.e("levyTempPosition", prefs.getString("LEVY_RELATION_P"));
				if (prefs.getString("LEVY_RELATION_P").equals("0")) {
					/*完成资料的公共参数为"0"表本人，*/
					relationFlag.replace(0, relationFlag.length(), "0");
					peiouLayout.setVisibility(View.GONE);
				} else {
					relationFlag.replace(0, relationFlag.length(), "1");
					peiouLayout.setVisibility(View.VISIBLE);
				}
				Log.e("LEVY_IS_FIRST", prefs.getString("LEVY_IS_FIRST"));
				// On a plain launch the hint keeps its layout value; only after a picker return is
				// it set from the upload flags.
				if (!prefs.getString("LEVY_IS_FIRST").equals("1")) {
					if (checkAllMaterialsUploaded()) {
						materialStatusView.setHint("成功上传了证明材料");
					} else {
						materialStatusView.setHint("点击提交材料");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Raw ACCTSTATUS code from prefs; onCreate treats "9" as a closed account.
	 */
	private String getAcctStatus() {
		return prefs.getString("acctStatus");
	}

	/**
	 * 校验是否已经上传材料
	 */
	private boolean validateMaterials() {
		boolean check = true;
		if (TextUtils.isEmpty(uniqueNo) || !"已成功上传材料".equals(materialStatusView.getText().toString().trim())) {
			Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
			check = false;
		} else {
			if (selectedMaterialType.equals(relationSpinner.getSelectedItem())) {
				materialStatusView.setText("已成功上传材料");
			} else {
				materialStatusView.setText("请选择提交材料");
				Toast.makeText(LevyHouseActivity.this, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG).show();
				check = false;
			}
		}
		return check;
	}

	/**
	 * 校验全部材料是否上传
	 * 本人需23、24，配偶还需19
	 */
	private boolean checkAllMaterialsUploaded() {
		boolean isAllUp = true;
		Log.e("auth23", prefs.getString("IS_CODE_UP_23"));
		Log.e("auth24", prefs.getString("IS_CODE_UP_24"));
		if (prefs.getString("LEVY_RELATION_P").equals("0")) {
			if (!prefs.getString("IS_CODE_UP_23").equals("1") || !prefs.getString("IS_CODE_UP_24").equals("1")) {
				isAllUp = false;
			}
		} else {
			if (!prefs.getString("IS_CODE_UP_23").equals("1") || !prefs.getString("IS_CODE_UP_24").equals("1")
					|| !prefs.getString("IS_CODE_UP_19").equals("1")) {
				isAllUp = false;
			}
		}
		return isAllUp;
	}

	/**
	 * 初始化上传材料选择弹出框
	 */
	private void initUploadDialog() {
		upDialog = new AlertDialog.Builder(this).create();
		View uploadView = LayoutInflater.from(this).inflate(R.layout.draw_levy_up, null);
		upCancelButton = (LinearLayout) uploadView.findViewById(R.id.draw_levy_up_cancel);
		upSureButton = (LinearLayout) uploadView.findViewById(R.id.draw_levy_up_sure);
		upCancelButton.setOnClickListener(this);
		upSureButton.setOnClickListener(this);
		peiouLayout = (LinearLayout) uploadView.findViewById(R.id.levy_peiou_linear);
		upDialog.setView(uploadView);
		upDialog.setCancelable(false);
		levyTx1View = (TextView) uploadView.findViewById(R.id.levy_tx1);
		levyTx2View = (TextView) uploadView.findViewById(R.id.levy_tx2);
		levyTx3View = (TextView) uploadView.findViewById(R.id.levy_tx3);

		levyTx1View.setOnClickListener(this);
		levyTx2View.setOnClickListener(this);
		levyTx3View.setOnClickListener(this);
	}

	/**
	 * 跳转提交流程承诺函弹窗
	 */
	private void showCommitmentThenSubmit() {
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				postDialog.show();
				submitLevyRequest();
			}
		});
	}

	/**
	 * Builds header TrsCode 6024 and body drawReason "11", the same ZQYY code shown in zqyyView,
	 * plus relation and uniqueNo. The blocking post runs on a new thread, and its reply returns as
	 * message 1362, where postDialog is dismissed.
	 */
	private void submitLevyRequest() {
		HashMap<String, String> head = new HashMap<String, String>();
		head.putAll(ApiParams.buildHeader());
		head.put("TrsCode", "6024");
		HashMap<String, String> body = ApiParams.buildCloseParams("0");
		body.put("drawReason", "11");
		body.put("relation", relationFlag.toString());
		body.put("uniqueNo", uniqueNo);
		final String json = JsonUtil.buildRequest(head, body);
		Log.e("levyJson", "request 6024");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = httpClient.post(json, "6024");
				Log.i("TAG", "6024--------->>>>" + response);

				// The reply goes through the handler because the result dialog must be built on
				// the UI thread.
				Message message = new Message();
				message.what = 1362;
				message.obj = response;
				handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 1) {//已成功上传材料
				materialStatusView.setText("已成功上传材料");
				// The returned uniqueNo replaces the static one and is what request 6024 will
				// carry.
				uniqueNo = data.getStringExtra("uniqueNo");
				limageList = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
				if (this.limageList == null) {//防止材料集合为空
					this.limageList = new ArrayList<>();
				}

				// Captures the relation in force at upload time, so validateMaterials and the
				// material click can tell whether it changed since.
				selectedMaterialType = (String) relationSpinner.getSelectedItem();
			}
			if(resultCode==3){
				//材料已修改，需重新提交
				Toast.makeText(LevyHouseActivity.this,"材料已修改,请重新提交！",Toast.LENGTH_LONG).show();
				materialStatusView.setText("点击提交材料");
				uniqueNo=null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		resetUploadFlags();
		Intent backIntent = new Intent(this, PurchaseGuaranteeFirstActivity.class);
		startActivity(backIntent);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.draw_levy_house_back_linear ://返回
				onBackPressed();
				break;
			case R.id.draw_levy_house_ed305 ://提交房屋征收证明资料
				// Nothing is shown when the network is down or checkLinkCardBound returns false;
				// only the not-linked case shows a toast.
				if (NetworkUtil.isNetworkAvailable(LevyHouseActivity.this)) {
					if (AppUtils.isLinked(LevyHouseActivity.this)) {
						if (AppUtils.checkLinkCardBound(LevyHouseActivity.this)) {
							//检查是否已经提交，或上一次提交的户主类型是否发生变化
							if ((!"已成功上传材料".equals(materialStatusView.getText().toString().trim())
									|| !relationSpinner.getSelectedItem().equals(selectedMaterialType)) && limageList != null) {//如果未上传，或者上一次提交的户主类型发生修改
								limageList.clear();//清空集合，准备存放此次的提交类型
								String seri = System.currentTimeMillis() + "";//采用时间戳做序列
								limageList.add(new Limage("房屋征收补偿安置协议", "23", new ArrayList<>(), seri, null));
								limageList.add(new Limage("交款发票或交款凭证", "24", new ArrayList<>(), seri, null));
								if ("配偶".equals(relationSpinner.getSelectedItem())) {
									limageList.add(new Limage("夫妻关系证明", "19", new ArrayList<>(), seri, null));
								}
								// Cleared so RyRyActivity starts a new material set instead of
								// editing the old one.
								uniqueNo = null;
							}
							//提交操作
							Intent tiJIntent = new Intent(LevyHouseActivity.this, RyRyActivity.class);
							tiJIntent.putExtra("data", limageList);
							tiJIntent.putExtra("uniqueNo", uniqueNo);
							startActivityForResult(tiJIntent, 1);
						}
					} else {
						Toast.makeText(LevyHouseActivity.this, "获取联名卡信息失败,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.draw_levy_house_rl400://提交办理
				// Only a passing validateMaterials leads on to the commitment dialog and then
				// request 6024.
				if (validateMaterials()) {//如果已上传
					showCommitmentThenSubmit();
				}
				break;
			case R.id.draw_levy_up_cancel:
				upDialog.dismiss();
				break;
			// The confirm button only updates the hint from the upload flags and warns when a
			// required group is missing; the dialog closes either way.
			case R.id.draw_levy_up_sure:
				if (checkAllMaterialsUploaded()) {
					materialStatusView.setHint("成功上传了证明材料");
				} else {
					materialStatusView.setHint("点击提交材料");
					Toast.makeText(LevyHouseActivity.this, "请上传所需的全部证明材料", Toast.LENGTH_SHORT).show();
				}
				upDialog.dismiss();
				break;
			// Each row starts the photo picker for its own material code: 23, 24 or 19.
			case R.id.levy_tx1:
				startMaterialUpload("23");
				break;
			case R.id.levy_tx2:
				startMaterialUpload("24");
				break;
			case R.id.levy_tx3:
				startMaterialUpload("19");
				break;
		}
	}

	@Override
	protected void onDestroy() {
		resetUploadFlags();
		super.onDestroy();
		if (upDialog != null && upDialog.isShowing()) {
			upDialog.dismiss();
		}
		if (otherDialog != null && otherDialog.isShowing()) {
			otherDialog.dismiss();
		}
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
		}
	}
}
