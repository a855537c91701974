/*
 * Drives a fund-withdrawal request screen whose reason code is 38. onCreate stops early if the
 * stored account status is "9" or the stored "is_link" flag isn't "1"; otherwise it fills
 * read-only account fields and wires two spinners, relation and house type. Those spinners decide
 * which input block shows and whether the user's own name and ID are pre-filled. The submit button
 * runs validateInput and then takes one of two paths: for house type "0" a property query (5005),
 * for house type "1" a spouse check (5006) unless the relation is self. Either path, or self on
 * "1", leads to the commitment dialog and then the 6004 submission. Each request runs on a worker
 * thread and reports to responseHandler, which tells them apart by msg.what.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawLowIncomeAct extends Activity implements View.OnClickListener {

	/**
	 * Containers for the two input blocks; only the block matching the chosen house type is made
	 * visible.
	 */
	private LinearLayout leaseLayout, ownerLayout;
	private EditTextWithDel houseContractNoView, ownerIdNoView, ownerNameView;
	private EditTextWithDel leaseContractNoView, tenantIdNoView, tenantNameView;

	private TextView chooseImageText;

	/**
	 * Both spinners start with a "请选择" placeholder at index 0, which is removed after the first
	 * real choice, so adapter positions shift by one after that.
	 */
	private Spinner relationSpinner, houseTypeSpinner;
	private SpinnerTextAdapter relationAdapter, houseTypeAdapter;
	private List<String> relationOptions = new ArrayList<>();
	private List<String> houseTypeOptions = new ArrayList<>();

	/**
	 * Holds the last selected position as text, overwritten in place on every selection.
	 */
	private StringBuilder relationIndex = new StringBuilder();
	private StringBuilder houseTypeIndex = new StringBuilder();

	/**
	 * Upload entries handed to and returned from RyRyActivity; rebuilt for the chosen house type
	 * or kept after a successful upload so it can be edited.
	 */
	private ArrayList<Limage> materials = new ArrayList<Limage>();

	/**
	 * Values captured by validateInput and later sent by submitDrawRequest, so validateInput must
	 * run before any request is built.
	 */
	String ownerIdNo;
	String ownerName;
	String tenantName;
	String tenantIdNo;
	String leaseContractNo;
	String houseContractNo;
	String houseCode;

	private CommitmentDialog commitmentDialog;
	private NetworkClient _NetClient = new NetworkClient();
	private Context _Context;
	private ProgressDialog progressDialog;
	private SharedPreferencesUtil shareUtil;
	private SqlUtil sqlUtil;

	/**
	 * Counts onItemSelected calls; Spinner fires once on initial layout, so the value 2 marks the
	 * user's first real choice.
	 */
	private int relationSelectCount = 1;
	private int houseTypeSelectCount = 1;
	/**
	 * Key returned by a successful upload; null or empty means no usable materials, which blocks
	 * submission.
	 */
	private String materialUniqueNo;
	/**
	 * House type that was selected when the upload succeeded, compared later to detect a change
	 * that invalidates the materials.
	 */
	String materialHouseType;

	/**
	 * Reads the link flag stored in shared preferences; only "1" counts as linked.
	 */
	private boolean isLinked() {
		return shareUtil.getString("is_link").equals("1");
	}

	private String getAcctStatus() {
		return shareUtil.getString("acctStatus");
	}

	/**
	 * Must run first in onCreate, since shareUtil and sqlUtil are used by every later setup step.
	 */
	private void init() {
		_Context = this;

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在处理,请稍后");

		commitmentDialog = new CommitmentDialog(this);
		shareUtil = new SharedPreferencesUtil(_Context);
		sqlUtil = new SqlUtil(_Context);
	}

	/**
	 * Index 0 of each list is the placeholder the spinner listeners remove; the listeners and
	 * validation compare against these exact strings.
	 */
	private void initOptionsData() {

		relationOptions.add("请选择");
		relationOptions.add("自己");
		relationOptions.add("配偶");

		houseTypeOptions.add("请选择");
		houseTypeOptions.add("普通商品房");
		houseTypeOptions.add("保障性租房");

		relationAdapter = new SpinnerTextAdapter(_Context, relationOptions);
		houseTypeAdapter = new SpinnerTextAdapter(_Context, houseTypeOptions);

	}

	/**
	 * Fills the account summary from shared preferences, masking name and account number, and
	 * looks up display names for the stored status code and reason code 38 through sqlUtil.
	 */
	private void initView() {

		findViewById(R.id.draw_low_income_rl500).setOnClickListener(this);

		chooseImageText = (TextView) findViewById(R.id.draw_low_income_chooseImage);
		chooseImageText.setOnClickListener(this);
		leaseLayout = (LinearLayout) findViewById(R.id.ll_cz);
		ownerLayout = (LinearLayout) findViewById(R.id.ll_cq);

		((LinearLayout) findViewById(R.id.draw_low_income_back_linear)).setOnClickListener(this);

		TextView custAcct = (TextView) findViewById(R.id.draw_low_income_custAcct);
		TextView custName = (TextView) findViewById(R.id.draw_low_income_custName);
		TextView acctDate = (TextView) findViewById(R.id.draw_low_income_acctDate);
		TextView acctStatus = (TextView) findViewById(R.id.draw_low_income_acctStatus);
		TextView bal = (TextView) findViewById(R.id.draw_low_income_bal);
		TextView drawReason = (TextView) findViewById(R.id.draw_low_income_drawReason);

		custAcct.setText(shareUtil.getString("custAcct"));
		custName.setText(AppUtils.maskName(shareUtil.getString("custName")));
		acctDate.setText(AppUtils.formatDateChinese(shareUtil.getString("acctDate")));
		acctStatus.setText(sqlUtil.queryNameByCode(shareUtil.getString("acctStatus"), "ACCTSTATUS"));
		bal.setText(AppUtils.formatMoney(shareUtil.getString("bal")));
		drawReason.setText(sqlUtil.queryNameByCode("38", "ZQYY"));

		relationSpinner = (Spinner) findViewById(R.id.draw_low_income_relation);
		houseTypeSpinner = (Spinner) findViewById(R.id.draw_low_income_houseType);
		houseContractNoView = (EditTextWithDel) findViewById(R.id.draw_low_income_houseContractNo);
		ownerIdNoView = (EditTextWithDel) findViewById(R.id.draw_low_income_cqIdNo);
		ownerNameView = (EditTextWithDel) findViewById(R.id.draw_low_income_cqName);
		leaseContractNoView = (EditTextWithDel) findViewById(R.id.draw_low_income_houseGuarNo);
		tenantIdNoView = (EditTextWithDel) findViewById(R.id.draw_low_income_czIdNo);
		tenantNameView = (EditTextWithDel) findViewById(R.id.draw_low_income_czName);

		TextView traninAcctView = (TextView) findViewById(R.id.draw_low_income_traninAcct);
		TextView traninAcctNameView = (TextView) findViewById(R.id.draw_low_income_traninAcctName);
		TextView traninBankView = (TextView) findViewById(R.id.draw_low_income_traninBank);

		// With a linked card the bank fields come from preferences; otherwise card info is fetched
		// and its result arrives on responseHandler.
		if (AppUtils.isLinked(_Context)) {
			traninAcctView.setText(AppUtils.maskAccountNumber(shareUtil.getString("linkCard")));
			traninAcctNameView.setText(AppUtils.maskName(shareUtil.getString("linkCardName")));
			traninBankView.setText(shareUtil.getString("bankName"));
		} else {
			AppUtils.fetchLinkCardInfo(_Context, responseHandler);
		}
	}

	/**
	 * Called on every spinner change so values typed for one house type or relation are not
	 * carried into another.
	 */
	private void clearText() {

		ownerNameView.setText(null);
		ownerIdNoView.setText(null);
		tenantNameView.setText(null);
		tenantIdNoView.setText(null);
		leaseContractNoView.setText(null);
		houseContractNoView.setText(null);

	}
	
	/**
	 * Both blocks start hidden; one appears only after a house type is chosen.
	 */
	private void initSprinner() {

		relationSpinner.setAdapter(relationAdapter);
		houseTypeSpinner.setAdapter(houseTypeAdapter);

		leaseLayout.setVisibility(View.GONE);
		ownerLayout.setVisibility(View.GONE);

		relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Stores the raw adapter position, which is counted before the placeholder is
				// removed on the first real choice.
				relationIndex.replace(0, relationIndex.length(), position + "");

				// On the second selection the "请选择" placeholder is dropped and the current choice kept
				if (relationSelectCount == 2) {

					// The chosen text is read before removal because removing index 0 shifts every
					// item; e.g. choosing "配偶" at position 2 becomes position 1 in [自己, 配偶], and
					// setSelection(1) keeps it selected.
					String str = (String) relationSpinner.getSelectedItem();
					relationOptions.remove(0);
					relationAdapter.notifyDataSetChanged();

					for (int i = 0; i < relationOptions.size(); i++) {
						if (str.equals(relationOptions.get(i))) {
							// setSelection fires this listener again, which raises the counter
							// past 2 so the placeholder is removed only once.
							relationSpinner.setSelection(i);
							break;
						}
					}
				}

				relationSelectCount++;

				// Fields are cleared before re-filling, so switching from self to spouse leaves
				// the identity fields empty for manual entry.
				clearText();

				// For self, the block matching the current house type gets the masked name and ID;
				// validateInput later replaces these masked values with the unmasked ones from
				// preferences.
				if ("自己".equals(relationSpinner.getSelectedItem())) {

					if ("普通商品房".equals(houseTypeSpinner.getSelectedItem())) {

						ownerNameView.setText(AppUtils.maskName(shareUtil.getString("custName")));
						ownerIdNoView.setText(AppUtils.maskIdCard(shareUtil.getString("certNo")));

					} else if ("保障性租房".equals(houseTypeSpinner.getSelectedItem())) {

						tenantNameView.setText(AppUtils.maskName(shareUtil.getString("custName")));
						tenantIdNoView.setText(AppUtils.maskIdCard(shareUtil.getString("certNo")));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		houseTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				houseTypeIndex.replace(0, houseTypeIndex.length(), position + "");

				// Same one-time placeholder removal as the relation spinner, keeping the chosen
				// house type selected after the list shifts.
				if (houseTypeSelectCount == 2) {

					String str = (String) houseTypeSpinner.getSelectedItem();
					houseTypeOptions.remove(0);
					houseTypeAdapter.notifyDataSetChanged();

					for (int i = 0; i < houseTypeOptions.size(); i++) {
						if (str.equals(houseTypeOptions.get(i))) {
							houseTypeSpinner.setSelection(i);
							break;
						}
					}
				}

				houseTypeSelectCount++;

				clearText();

				// "普通商品房" shows the owner block, "保障性租房" the lease block; with self chosen, the
				// visible block is pre-filled with masked identity.
				if ("普通商品房".equals(houseTypeSpinner.getSelectedItem())) {

					leaseLayout.setVisibility(View.GONE);
					ownerLayout.setVisibility(View.VISIBLE);

					if ("自己".equals(relationSpinner.getSelectedItem())) {

						ownerNameView.setText(AppUtils.maskName(shareUtil.getString("custName")));
						ownerIdNoView.setText(AppUtils.maskIdCard(shareUtil.getString("certNo")));
					}

				} else if ("保障性租房".equals(houseTypeSpinner.getSelectedItem())) {

					leaseLayout.setVisibility(View.VISIBLE);
					ownerLayout.setVisibility(View.GONE);

					if ("自己".equals(relationSpinner.getSelectedItem())) {

						tenantNameView.setText(AppUtils.maskName(shareUtil.getString("custName")));
						tenantIdNoView.setText(AppUtils.maskIdCard(shareUtil.getString("certNo")));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The account-status and link checks run after init and initOptionsData but before initView,
	 * so a blocked user leaves without the spinners being wired.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_low_income);
		AppManager.getInstance().addActivity(this);

		init();
		initOptionsData();
		
		// Status "9" shows a toast reporting a closed account and leaves the screen.
		if (getAcctStatus().equals("9")) {
			Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			if (isLinked()) {
				initView();
				initSprinner();
			} else {
				Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}
	}

	/**
	 * Handles the submit button, the material picker and the back button, dispatching on view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.draw_low_income_rl500:

			if (validateInput()) {
				// houseCode is set by validateInput: "0" goes to the property query, "1" either
				// checks the spouse relation or goes straight to the commitment dialog for self.
				if ("0".equals(houseCode)) {
					queryPropertyInfo();
				} else if ("1".equals(houseCode)) {
					if (!"自己".equals(relationSpinner.getSelectedItem())) {
						submitSpouseInfo(tenantIdNo, tenantName);
					} else {
						showCommitmentDialog();
					}
				}
			}
			break;

		case R.id.draw_low_income_chooseImage:
			if ("请选择".equals(houseTypeSpinner.getSelectedItem())) {
				Toast.makeText(_Context, "请先选择房屋种类!", Toast.LENGTH_LONG).show();
			} else {
				// The list is rebuilt when no successful upload is shown or the house type has
				// changed since the upload. After a success for the same type, the returned list
				// and uniqueNo are handed back so the upload screen can edit them.
				if (!"已成功上传材料".equals(chooseImageText.getText().toString().trim())
						|| !houseTypeSpinner.getSelectedItem().equals(materialHouseType)) {
					if (materials != null) {
						materials.clear();
						// One timestamp is shared by every entry built in this pass.
						String time = System.currentTimeMillis() + "";

						if ("保障性租房".equals(houseTypeSpinner.getSelectedItem())) {
							materials.add(new Limage("区民政部门出具的低收入家庭认定证明", "20", new ArrayList<>(), time, null));
							materials.add(new Limage("保障性住房租赁合同", "21", new ArrayList<>(), time, null));
							materials.add(new Limage("物业服务费支付凭证", "22", new ArrayList<>(), time, null));

						} else {
							materials.add(new Limage("区民政部门出具的低收入家庭认定证明 ", "20", new ArrayList<>(), time, null));
							materials.add(new Limage("物业服务费支付凭证", "22", new ArrayList<>(), time, null));
						}
						// Rebuilding the list drops the earlier upload key, so validateInput will
						// demand a new upload.
						materialUniqueNo = null;
					}
				}

				// Request code 1 is matched in onActivityResult; the list and key go along so the
				// upload screen can start from them.
				Intent intent = new Intent(_Context, RyRyActivity.class);
				intent.putExtra("data", materials);
				intent.putExtra("uniqueNo", materialUniqueNo);
				startActivityForResult(intent, 1);
			}

			break;

		case R.id.draw_low_income_back_linear:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when both spinners have a real choice, the fields for the chosen house
	 * type are filled, and materials were uploaded for that same house type; each failure shows a
	 * toast naming the first problem found.
	 */
	private boolean validateInput() {

		ownerIdNo = ownerIdNoView.getText().toString().trim();
		ownerName = ownerNameView.getText().toString().trim();
		tenantIdNo = tenantIdNoView.getText().toString().trim();
		tenantName = tenantNameView.getText().toString().trim();
		leaseContractNo = leaseContractNoView.getText().toString().trim();
		houseContractNo = houseContractNoView.getText().toString().trim();

		if ("请选择".equals(relationSpinner.getSelectedItem())) {
			Toast.makeText(_Context, "请先选择与产权人或承租人关系!", Toast.LENGTH_LONG).show();
		} else if ("请选择".equals(houseTypeSpinner.getSelectedItem())) {
			Toast.makeText(_Context, "请先选择房屋种类!", Toast.LENGTH_LONG).show();
		} else {
			// For self the masked text shown in the fields is ignored and the unmasked ID and name
			// from preferences are used for both owner and tenant.
			if ("自己".equals(relationSpinner.getSelectedItem())) {
				ownerIdNo = shareUtil.getString("certNo");
				ownerName = shareUtil.getString("custName");
				tenantIdNo = shareUtil.getString("certNo");
				tenantName = shareUtil.getString("custName");
			}

			// Any choice other than "普通商品房" maps to "1"; the placeholder case has already returned
			// earlier.
			if ("普通商品房".equals(houseTypeSpinner.getSelectedItem())) {
				houseCode = "0";
			} else {
				houseCode = "1";
			}
			if ("0".equals(houseCode)) {
				if (TextUtils.isEmpty(houseContractNo)) {
					Toast.makeText(_Context, "购房合同编号或土地房屋权证号不能为空!", Toast.LENGTH_LONG).show();
					return false;
				} else if (TextUtils.isEmpty(ownerIdNo)) {
					Toast.makeText(_Context, "产权人身份证号不能为空!", Toast.LENGTH_LONG).show();
					return false;
				} else if (TextUtils.isEmpty(ownerName)) {
					Toast.makeText(_Context, "产权人姓名不能为空!", Toast.LENGTH_LONG).show();
					return false;
				}
			} else {
				if (TextUtils.isEmpty(leaseContractNo)) {
					Toast.makeText(_Context, "保障性住房租赁合同号不能为空!", Toast.LENGTH_LONG).show();
					return false;
				} else if (TextUtils.isEmpty(tenantIdNo)) {
					Toast.makeText(_Context, "承租人身份证号不能为空!", Toast.LENGTH_LONG).show();
					return false;
				} else if (TextUtils.isEmpty(tenantName)) {
					Toast.makeText(_Context, "承租人姓名不能为空!", Toast.LENGTH_LONG).show();
					return false;
				}
			}

			// Both material checks run after the field checks, so a missing field is reported
			// before missing materials.
			if (TextUtils.isEmpty(materialUniqueNo)) {
				Toast.makeText(_Context, "请选择提交材料", Toast.LENGTH_LONG).show();
				return false;
			} else if (!TextUtils.isEmpty(materialUniqueNo)) {

				// If the house type changed after upload, the label is reset and submission is
				// refused until the type is restored or materials are uploaded again.
				if (!materialHouseType.equals(houseTypeSpinner.getSelectedItem())) {
					chooseImageText.setText("请选择提交材料");
					Toast.makeText(_Context, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG).show();
					return false;
				} else {
					chooseImageText.setText("已成功上传材料");
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * show2 is called before the accept listener is set; accepting closes the dialog, shows the
	 * progress spinner and starts the 6004 submission.
	 */
	private void showCommitmentDialog() {
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				progressDialog.show();
				submitDrawRequest();
			}
		});
	}

	/**
	 * Builds the 6004 request from the values captured by validateInput: house contract, owner ID
	 * and name for house type "0", lease contract, tenant ID and name for "1", plus relation ("0"
	 * self, "1" otherwise) and the upload key.
	 */
	private void submitDrawRequest() {

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "6004");
		header.put("TrsChildCode", "");

		// The reason code sent here, 38, is the same one whose display name initView looks up.
		HashMap<String, String> params = ApiParams.buildCloseParams("0");
		params.put("drawReason", "38");

		if ("普通商品房".equals(houseTypeSpinner.getSelectedItem())) {
			houseCode = "0";
			params.put("houseContractNo", houseContractNo);
			params.put("cqIdNo", ownerIdNo);
			params.put("cqName", ownerName);
		} else {
			houseCode = "1";
			params.put("houseGuarNo", leaseContractNo);
			params.put("czIdNo", tenantIdNo);
			params.put("czName", tenantName);
		}

		params.put("houseType", houseCode);

		if ("自己".equals(relationSpinner.getSelectedItem())) {
			params.put("relation", "0");
		} else {
			params.put("relation", "1");
		}

		params.put("uniqueNo", materialUniqueNo);

		final String json = JsonUtil.buildRequest(header, params);
		Log.e("json", "request 6004");

		// The network call runs off the main thread; the result returns to responseHandler as
		// message 12362.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = _NetClient.request(json, "6004");
				Message msg = new Message();
				msg.what = 12362;
				msg.obj = result;
				responseHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends the 5005 property query for the owner ID; its answer, message 242, opens the
	 * commitment dialog on ResCode "000".
	 */
	public void queryPropertyInfo() {

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5005");

		HashMap<String, String> params = new HashMap<String, String>();
		// For self the stored certNo is sent, since the owner field only shows a masked copy.
		if ("自己".equals(relationSpinner.getSelectedItem())) {
			params.put("custIdNo", shareUtil.getString("certNo"));
		} else {
			params.put("custIdNo", ownerIdNoView.getText().toString().trim());
		}

		final String json = JsonUtil.buildRequest(header, params);
		Log.e("json", "request 5005");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = _NetClient.request(json, "5005");
				Message msg = new Message();
				msg.what = 242;
				msg.obj = result;
				responseHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends the 5006 check of the user's stored identity against the given spouse ID and name;
	 * message 243 opens the commitment dialog only when the checked result is "1".
	 */
	public void submitSpouseInfo(String spouseIdNo, String spouseName) { // 校验配偶关系

		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "5006");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("custIdNo", shareUtil.getString("certNo"));
		params.put("custName", shareUtil.getString("custName"));
		params.put("mateIdNo", spouseIdNo);
		params.put("mateName", spouseName);

		final String json = JsonUtil.buildRequest(header, params);
		Log.e("json", "request 5006");

		// The request is sent only when the relation is "配偶"; for any other value the JSON is
		// built but nothing is sent and no progress is shown.
		if (relationSpinner.getSelectedItem().equals("配偶")) {
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = _NetClient.request(json, "5006");
					Message msg = new Message();
					msg.what = 243;
					msg.obj = result;
					responseHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread and handles the replies to 5005, 5006 and 6004, plus the link-card
	 * fetch started from initView.
	 */
	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// The spinner is dismissed first so every outcome below, including errors, leaves the
			// screen usable.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			int what = msg.what;
			String info = msg.obj.toString();

			JSONObject jsonObject = null;
			// If the head section can't be parsed as JSON, a network-fault toast is shown and
			// nothing else happens.
			try {
				jsonObject = new JSONObject(JsonUtil.extractHead(info));
			} catch (JSONException e) {
				Toast.makeText(DrawLowIncomeAct.this, "网络故障!", Toast.LENGTH_LONG).show();
				return;
			}
			// Both the raw reply and its ResMsg must be non-empty; otherwise a server-connection
			// failure toast is shown instead.
			if (!TextUtils.isEmpty(info) && !TextUtils.isEmpty(JsonParser.getResMsg(info))) {

				String resCode = jsonObject.optString("ResCode");

				// ResCode "014" overrides every request type: a session-timeout toast is shown,
				// login opens and this screen finishes.
				if ("014".equals(resCode)) {
					Toast.makeText(DrawLowIncomeAct.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
					startActivity(new Intent(DrawLowIncomeAct.this, LoginActivity.class));
					finish();
				} else {
					switch (what) {
					case 242:
						// "024" clears the house contract field and reports no matching property;
						// "000" moves on to the commitment dialog.
						if ("024".equals(resCode)) {
							houseContractNoView.setText(null);
							Toast.makeText(DrawLowIncomeAct.this, "无对应房产信息!", Toast.LENGTH_SHORT).show();
						} else if ("000".equals(resCode)) { // 000表示接口请求成功
							showCommitmentDialog();
						} else {
							Toast.makeText(DrawLowIncomeAct.this, "查询失败!", Toast.LENGTH_SHORT).show();
						}
						break;

					case 243:
						if (JsonUtil.checkResult(info).equals("1")) { // 1 表示匹配
							showCommitmentDialog();
						} else if (JsonUtil.checkResult(info).equals("0")) { // 0 表示不匹配
							Toast.makeText(DrawLowIncomeAct.this, "提取人与产权人非配偶关系！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DrawLowIncomeAct.this, "配偶关系校验失败！", Toast.LENGTH_SHORT).show();
						}
						break;

					case 12362:
						// Both success and failure end in one dialog whose button leaves the
						// screen; failures show the server's ResMsg.
						AlertDialog.Builder builder = new AlertDialog.Builder(DrawLowIncomeAct.this);
						builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});
						if (resCode.equals("000")) {
							builder.setTitle("提交成功");
							builder.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");
						} else {
							builder.setTitle("提交失败");
							builder.setMessage("原因:" + jsonObject.optString("ResMsg"));
						}
						// The dialog is skipped if the activity is already finishing, since
						// showing a dialog on a finishing activity can fail.
						if (!isFinishing()) {
							builder.show();
						}
						break;

					default:
						break;
					}
				}
			}
			// 服务器连接失败
			else {
				Toast.makeText(DrawLowIncomeAct.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * Only request code 1, the material picker, is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {

			// Result 1 records the current house type, the upload key and the returned list so
			// that validateInput and the next picker launch reuse them.
			if (resultCode == 1) {
				chooseImageText.setText("已成功上传材料");

				materialHouseType = (String) houseTypeSpinner.getSelectedItem();
				materialUniqueNo = data.getStringExtra("uniqueNo");

				materials = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
				// A missing list becomes an empty one so later clear() and add() calls in onClick
				// keep working.
				if (materials == null) {
					materials = new ArrayList<Limage>();
				}
			}
			// Result 3 resets the label and drops the key, so validateInput refuses submission
			// until materials are uploaded again.
			if (resultCode == 3) {
				Toast.makeText(_Context, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
				chooseImageText.setText("点击提交材料");
				materialUniqueNo = null;
			}
		}
	}
}
