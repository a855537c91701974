/*
 * Collects a provident-fund withdrawal request for repaying a commercial housing loan: the loan
 * account and name, the relation, the loan type, the withdrawal use and the bank, then submits it.
 * Upload progress for each supporting document lives in SharedPreferences as "0"/"1" flags and
 * running totals, because the photo picker returns by launching this activity again with intent
 * extras rather than by a result. The list of required materials goes to RyRyActivity, which
 * returns the static uniqueNo that the final request needs. Submission shows a commitment dialog,
 * sends a 6013 request on a worker thread and handles the reply in the handler. In onCreate,
 * initUtils must run first, and initUploadDialog must run before initViews, because the spinner
 * listeners change the visibility of the dialog's rows.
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
import android.widget.ArrayAdapter;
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

public class RepaymentCommercialLoanActivity extends Activity implements View.OnClickListener {

	/**
	 * Backs provinceSpinner, which has no listener; its text is read only when the material list
	 * is built, where "省外" adds four extra items.
	 */
	private List<String> provinceList = new ArrayList<String>();

	// 在同一个类中用static修饰的变量能够保证全局唯一性
	private static String uniqueNo;

	/**
	 * Filled from RELATIVE codes "0" then "1", so a spinner position here is also the relation
	 * code that is sent.
	 */
	private List<String> relationList = new ArrayList<String>();
	private List<String> loanTypeList = new ArrayList<String>();
	private List<String> drawTypeList = new ArrayList<String>();

	// 关系代码
	private StringBuilder relationCode = new StringBuilder("");

	// 贷款类别代码
	private StringBuilder loanTypeCode = new StringBuilder("");

	// 提取用途代码
	private StringBuilder drawUseCode = new StringBuilder("");

	/**
	 * Shown right before submission; only its accept button goes on to submitLoanRequest.
	 */
	private CommitmentDialog commitmentDialog; // 定义承诺书提示框

	/**
	 * Set by the loan-type and draw-type listeners; only the value 3 is read later, by
	 * checkMaterials and submitLoanRequest, to require and send the typed bank name.
	 */
	private int drawMode; // 提取方式 1:联名卡 2:选择贷款银行 3:手动输入贷款银行

	private LinearLayout nextLayout; // 存放下一步按钮
	private RelativeLayout submitLayout; // 存放提交按钮
	private LinearLayout shenpiLayout; // 存放审批借款信息
	private LinearLayout backLayout; // 存放返回
	private LinearLayout sureButton; // 存放材料上传框的确定
	private LinearLayout spouseLayout; // 存放配偶身份
	private LinearLayout cancelButton; // 存放材料上传框的取消

	/**
	 * Holds bankSpinner; it is visible only in drawMode 2, that is, local loan with early
	 * repayment.
	 */
	private LinearLayout bankLayout; // 贷款银行所在LinearLayout布局

	/**
	 * A row in the upload dialog, visible only when the loan-type position is 1 (other-city loan);
	 * its four items are codes 15 to 18.
	 */
	private LinearLayout extraLayout4; // 存放第四个提取原因额外材料

	/**
	 * Rows in the upload dialog: layout1 and layout2 are shown for draw position 0, and layout3
	 * for draw position 1.
	 */
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;

	// 上传框的存变量信息的TextView
	private TextView countText14; // 存放14
	/**
	 * Both 37 slots share document code 37 and are told apart only by the second argument to
	 * openPhotoPicker ("1" or "2"), which controls which prefs flag the returning intent sets.
	 */
	private TextView countText37One; // 存放37
	private TextView countText37Two;// 存放37
	private TextView countText19; // 存放19
	private TextView countText15; // 存放15
	private TextView countText16; // 存放16
	private TextView countText17; // 存放17
	private TextView countText18; // 存放18

	private TextView bankNameText;// 联名卡银行名称布局所在TextView

	/**
	 * Shows the masked link card when the draw use is "0"; otherwise it shows a copy of the typed
	 * loan account, taken when the draw type was selected.
	 */
	private TextView linkCardText; // 联名卡卡号所在TextView布局

	private TextView linkNameText; // 联名卡卡号用户名所在TextView布局

	private EditText bankNameEdit;// 手动输入的贷款银行名称

	/**
	 * Its text doubles as a state flag: exactly "已成功上传材料" means RyRyActivity accepted the
	 * materials, and both checkMaterials and the status-text click test for that string.
	 */
	private TextView materialStatusText; // 点击提交提取材料

	private TextView acctStatusText; // 账户状态

	private TextView balanceText; // 用于显示可提取的余额

	private TextView drawReasonText;// 显示提取原因

	/**
	 * Filled once in initViews from values cached in prefs; nothing here refreshes them.
	 */
	private TextView custAcctText;
	private TextView custNameText;

	private TextView acctDateText;// 产生日期

	// 下拉框部分
	private Spinner relationSpinner; // 夫妻关系
	private Spinner loanTypeSpinner; // 贷款类别
	private Spinner drawTypeSpinner; // 提取类型
	private Spinner provinceSpinner; // 贷款省份
	private Spinner bankSpinner;// 贷款银行

	/**
	 * initData replaces this with the list from the database, and the bank adapter in initViews
	 * wraps whatever list object is here, so initData has to run first.
	 */
	private List<String> bankList = new ArrayList<String>();
	/**
	 * Mutated in place by the bank spinner listener; it is the traninBank sent whenever the draw
	 * use is not "0", unless drawMode 3 overrides it.
	 */
	private StringBuilder selectedBank = new StringBuilder("");

	// 输入框部分
	private EditText loanAcctEdit; // 贷款账号
	private EditText loanNameEdit; // 贷款用户名

	/**
	 * Created in initUtils; every upload flag, total, spinner position and saved input is stored
	 * here as a string, so it survives the trip to the picker and back.
	 */
	private SharedPreferencesUtil prefs = null;

	private SqlUtil sqlUtil;
	/**
	 * The display name looked up for reason code "22" in ZQYY, shown in drawReasonText.
	 */
	private String drawReasonName;

	/**
	 * Used only from the worker thread in submitLoanRequest.
	 */
	private NetworkClient httpUtil;
	private PostDialog postDialog; // 通用上传等待返回对话框

	// 上传框的布局
	private AlertDialog uploadDialog;

	/**
	 * Sent as FILE_NAME to the picker for every document code alike.
	 */
	private String drawProofName = "还住房贷款提取证明材料";
	// 该集合用于存放上传附件的内容
	private ArrayList<Limage> materials = new ArrayList<Limage>();

	/**
	 * Lifecycle steps run in this order: helpers, upload dialog, account check, data, views, then
	 * restoring state from the extras the picker sent back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayment_commercial_loan);
		AppManager.getInstance().addActivity(this);
		// Must come first, because getAcctStatus and every later step read prefs.
		initUtils();
		// Has to precede initViews: the spinner listeners set in initViews change the visibility
		// of layout1..3, extraLayout4 and spouseLayout, which are created here.
		initUploadDialog();
		Intent intent = getIntent();
		// The temporary id stored in the static uniqueNo is copied to prefs FILE_UNICODE by
		// initViews and is later passed to the picker.
		if (intent.getStringExtra("FILE_TEMP_UNICODE") != null) {
			Log.e("FILE_CODE", intent.getStringExtra("FILE_TEMP_UNICODE"));
			uniqueNo = intent.getStringExtra("FILE_TEMP_UNICODE");
		}
		// 如果为销户不允许操作
		if (!getAcctStatus().equals("9")) {
			// The reply arrives in the handler as message 13, which caches the card in prefs and
			// may fill the link-card views.
			if (!AppUtils.isLinked(this)) { // 没有联名卡信息才查询
				AppUtils.fetchLinkCardInfo(this, handler);
			}

			// 数据初始化放到前面
			initData();
			// Lists must be filled before initViews hands them to the spinner adapters.
			initViews();
		} else { // 销户
			Toast.makeText(this, "您的账户已销户,无法办理此业务", Toast.LENGTH_SHORT).show();
			// For a closed account ("9") the overridden onBackPressed clears upload state and
			// starts IndividualExtractionActivity; it does not call super, so this instance is not
			// finished by that call.
			onBackPressed();
		}

		if (intent != null) {
			// This try catches, among other things, NumberFormatException from Integer.valueOf on
			// extras or prefs, so a bad value stops the restore part-way instead of crashing.
			try {
				// FILE_CODE exists only when the picker relaunched this screen after an upload; on
				// a fresh entry it is null and all upload state is wiped.
				String data = intent.getStringExtra("FILE_CODE");
				String isUp = intent.getStringExtra("FILE_IS_UP");
				String one = intent.getStringExtra("COMMERCIAL_37_ONE");
				String two = intent.getStringExtra("COMMERCIAL_37_TWO");
				// 如果data返回是null 直接清空附件所有状态信息
				if (data == null) {
					clearUploadState();
				} else {
					Log.e("code", data + "");
					Log.e("isUp", isUp + "");
					Log.e("one", one + "");
					Log.e("two", two + "");
					// 满足只有上传14后才设置 购房借款合同为已上传
					if (data != null && data.equals("14") && isUp != null
							&& isUp.equals("1")) {
						// Flags are set only when the returned code matches and FILE_IS_UP is "1";
						// each one stays "1" until clearUploadState runs.
						prefs.putString("IS_CODE_UP_14", "1");
					}
					// 满足只有上传37后才设置 还贷明细表为已上传
					if (data != null && data.equals("37") && isUp != null
							&& isUp.equals("1") && one.equals("1")) {
						// The 37 slot is chosen by COMMERCIAL_37_ONE being "1" for the repayment
						// detail sheet, or COMMERCIAL_37_TWO being "2" for the repayment voucher.
						prefs.putString("COMMERCIAL_37_ONE", one);
						prefs.putString("IS_COMMERCIAL_37_ONE_UP", "1");
					}
					// 偿还商转贷款凭证
					if (data != null && data.equals("37") && isUp != null
							&& isUp.equals("1") && two.equals("2")) {
						prefs.putString("COMMERCIAL_37_TWO", two);
						prefs.putString("IS_COMMERCIAL_37_TWO_UP", "1");
					}

					// 满足只有上传19后才设置 夫妻关系证明为已上传
					if (data != null && data.equals("19") && isUp != null
							&& isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_19", "1");
					}
					// 满足只有上传15后才设置 户籍证明为已上传
					if (data != null && data.equals("15") && isUp != null
							&& isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_15", "1");
					}
					// 满足只有上传16后才设置 住房公积金缴交证明为已上传
					if (data != null && data.equals("16") && isUp != null
							&& isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_16", "1");
					}
					// 满足只有上传17后才设置 社保缴交证明为已上传
					if (data != null && data.equals("17") && isUp != null
							&& isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_17", "1");
					}
					// 满足只有上传18后才设置 工资薪酬税单为已上传
					if (data != null && data.equals("18") && isUp != null
							&& isUp.equals("1")) {
						prefs.putString("IS_CODE_UP_18", "1");
					}

					// A running total is kept per document: if the flag is set and the returned
					// count is not negative, the count is added to the stored total. Example:
					// total "0" and UP_COUNT_14 "3" stores "3"; a later return with "2" gives 5
					// and shows "已上传5张".
					if (prefs.getString("IS_CODE_UP_14").equals("1")
							&& intent.getStringExtra("UP_COUNT_14") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_14")) >= 0) {
						// 满足只有上传14后显示已上传+上传的张数
						int total = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_14"));
						// A zero total stores the extra's string unchanged, which gives the same
						// number as 0 plus count.
						if (total == 0) {// 初始化0
							prefs.putString("UP_COUNT_TOTAL_14", intent.getStringExtra("UP_COUNT_14"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("UP_COUNT_14"));
							total = total + count;
							prefs.putString("UP_COUNT_TOTAL_14", total + "");
						}
						countText14.setText("已上传"
								+ prefs.getString("UP_COUNT_TOTAL_14") + "张");
					}
					Log.e("1", prefs.getString("IS_COMMERCIAL_37_ONE_UP"));
					Log.e("2", prefs.getString("IS_COMMERCIAL_37_TWO_UP"));
					// The same accumulation for the first 37 slot, using its own extra
					// COMMERCIAL_37_ONE_UP and its own total key.
					if (prefs.getString("IS_COMMERCIAL_37_ONE_UP").equals("1")
							&& intent.getStringExtra("COMMERCIAL_37_ONE_UP") != null
							&& Integer.valueOf(intent.getStringExtra("COMMERCIAL_37_ONE_UP")) >= 0) {
						// 满足只有上传37后显示已上传+上传的张数
						int total = Integer.valueOf(prefs.getString("UP_COMMERCIAL_TOTAL_37_ONE"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COMMERCIAL_TOTAL_37_ONE", intent.getStringExtra("COMMERCIAL_37_ONE_UP"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("COMMERCIAL_37_ONE_UP"));
							total = total + count;
							prefs.putString("UP_COMMERCIAL_TOTAL_37_ONE", total + "");
						}
						countText37One.setText("已上传"
								+ prefs.getString("UP_COMMERCIAL_TOTAL_37_ONE") + "张");
					}
					// The same accumulation for the second 37 slot, using COMMERCIAL_37_TWO_UP and
					// UP_COMMERCIAL_TOTAL_37_TWO.
					if (prefs.getString("IS_COMMERCIAL_37_TWO_UP").equals("1")
							&& intent.getStringExtra("COMMERCIAL_37_TWO_UP") != null
							&& Integer.valueOf(intent.getStringExtra("COMMERCIAL_37_TWO_UP")) >= 0) {
						// 偿还商转贷款凭证
						int total = Integer.valueOf(prefs.getString("UP_COMMERCIAL_TOTAL_37_TWO"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COMMERCIAL_TOTAL_37_TWO", intent.getStringExtra("COMMERCIAL_37_TWO_UP"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("COMMERCIAL_37_TWO_UP"));
							total = total + count;
							prefs.putString("UP_COMMERCIAL_TOTAL_37_TWO", total + "");
						}
						countText37Two.setText("已上传"
								+ prefs.getString("UP_COMMERCIAL_TOTAL_37_TWO") + "张");
					}

					// 上传19
					if (prefs.getString("IS_CODE_UP_19").equals("1")
							&& intent.getStringExtra("UP_COUNT_19") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_19")) >= 0) {
						// Codes 19, 15, 16, 17 and 18 below repeat the same pattern, each with its
						// own UP_COUNT_xx extra and UP_COUNT_TOTAL_xx key.
						int total = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_19"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COUNT_TOTAL_19", intent.getStringExtra("UP_COUNT_19"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("UP_COUNT_19"));
							total = total + count;
							prefs.putString("UP_COUNT_TOTAL_19", total + "");
						}
						countText19.setText("已上传"
								+ prefs.getString("UP_COUNT_TOTAL_19") + "张");
					}
					// 上传15
					if (prefs.getString("IS_CODE_UP_15").equals("1")
							&& intent.getStringExtra("UP_COUNT_15") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_15")) >= 0) {
						int total = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_15"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COUNT_TOTAL_15", intent.getStringExtra("UP_COUNT_15"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("UP_COUNT_15"));
							total = total + count;
							prefs.putString("UP_COUNT_TOTAL_15", total + "");
						}
						countText15.setText("已上传"
								+ prefs.getString("UP_COUNT_TOTAL_15") + "张");
					}
					// 上传16
					if (prefs.getString("IS_CODE_UP_16").equals("1")
							&& intent.getStringExtra("UP_COUNT_16") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_16")) >= 0) {
						int total = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_16"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COUNT_TOTAL_16", intent.getStringExtra("UP_COUNT_16"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("UP_COUNT_16"));
							total = total + count;
							prefs.putString("UP_COUNT_TOTAL_16", total + "");
						}
						countText16.setText("已上传"
								+ prefs.getString("UP_COUNT_TOTAL_16") + "张");
					}
					// 上传17
					if (prefs.getString("IS_CODE_UP_17").equals("1")
							&& intent.getStringExtra("UP_COUNT_17") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_17")) >= 0) {
						int total = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_17"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COUNT_TOTAL_17", intent.getStringExtra("UP_COUNT_17"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("UP_COUNT_17"));
							total = total + count;
							prefs.putString("UP_COUNT_TOTAL_17", total + "");
						}
						countText17.setText("已上传"
								+ prefs.getString("UP_COUNT_TOTAL_17") + "张");
					}
					// 上传18
					if (prefs.getString("IS_CODE_UP_18").equals("1")
							&& intent.getStringExtra("UP_COUNT_18") != null
							&& Integer.valueOf(intent.getStringExtra("UP_COUNT_18")) >= 0) {
						int total = Integer.valueOf(prefs.getString("UP_COUNT_TOTAL_18"));
						if (total == 0) {// 初始化0
							prefs.putString("UP_COUNT_TOTAL_18", intent.getStringExtra("UP_COUNT_18"));
						} else {
							int count = Integer.valueOf(intent.getStringExtra("UP_COUNT_18"));
							total = total + count;
							prefs.putString("UP_COUNT_TOTAL_18", total + "");
						}
						countText18.setText("已上传"
								+ prefs.getString("UP_COUNT_TOTAL_18") + "张");
					}
					// 设置下拉框选项
					int rPosition = Integer.valueOf(prefs
							.getString("COMMERCIAL_RELATION_P1")); // 夫妻关系
					// The positions were written by the spinner listeners before the picker was
					// opened; clearUploadState sets them to "0", so a fresh entry selects the
					// first items.
					int lPosition = Integer.valueOf(prefs
							.getString("COMMERCIAL_LOAN_P2")); // 贷款类别
					int dPosition = Integer.valueOf(prefs
							.getString("COMMERCIAL_DRAW_P3")); // 提取类型
					Log.e("p1", prefs.getString("COMMERCIAL_RELATION_P1"));
					Log.e("p2", prefs.getString("COMMERCIAL_LOAN_P2"));
					Log.e("p3", prefs.getString("COMMERCIAL_DRAW_P3"));
					// Restores the screen to where the user left it: spinners, the typed account
					// and name, the approval section and the open upload dialog.
					try {
						// 选择对应的选择下拉项
						relationSpinner.setSelection(rPosition);
						loanTypeSpinner.setSelection(lPosition);
						drawTypeSpinner.setSelection(dPosition);

						// 设置输入框的值
						loanAcctEdit.setText(prefs.getString("COMMERCIAL_ACCOUNT"));
						// These values were saved by openPhotoPicker just before it left this
						// screen.
						loanNameEdit.setText(prefs.getString("COMMERCIAL_NAME"));

						// 显示材料确认框
						shenpiLayout.setVisibility(View.VISIBLE);
						nextLayout.setVisibility(View.GONE);

						// 显示上传框
						uploadDialog.show();
					} catch (Exception e) {
						// A failure here skips the remaining restore steps, but the counter reset
						// below still runs.
						e.printStackTrace();
					}
					// 将暂存的清空
					prefs.putString("UP_TEMP_COUNT", "0");
					// 将其中一个附件个数临时提交状态清空，防止污染
					prefs.putString("COMMERCIAL_37_ONE_UP", "0");
					// Only the per-round counter keys are reset; the flags and UP_COUNT_TOTAL_*
					// totals are kept, so counts keep adding up across several returns.
					prefs.putString("COMMERCIAL_37_TWO_UP", "0");

					prefs.putString("UP_COUNT_14", "0");
					prefs.putString("UP_COUNT_15", "0");
					prefs.putString("UP_COUNT_16", "0");
					prefs.putString("UP_COUNT_17", "0");
					prefs.putString("UP_COUNT_18", "0");
					prefs.putString("UP_COUNT_19", "0");
					prefs.putString("UP_COUNT_37", "0");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 清除所有上传状态
	private void clearUploadState() {
		// Puts every flag, total, saved input and spinner position back to its starting value; it
		// is called on a fresh entry, on back and on destroy. Totals go back to "0" because the
		// restore code parses them and treats 0 as the first upload.
		prefs.putString("IS_CODE_UP_14", "0");
		prefs.putString("IS_CODE_UP_37", "0");
		prefs.putString("IS_CODE_UP_19", "0");
		prefs.putString("IS_CODE_UP_15", "0");
		prefs.putString("IS_CODE_UP_16", "0");
		prefs.putString("IS_CODE_UP_17", "0");
		prefs.putString("IS_CODE_UP_18", "0");
		// The saved inputs are emptied, and the positions go back to "0" so the next restore
		// selects the first items.
		prefs.putString("COMMERCIAL_ACCOUNT", "");
		prefs.putString("COMMERCIAL_NAME", "");
		prefs.putString("COMMERCIAL_RELATION_P1", "0");
		prefs.putString("COMMERCIAL_LOAN_P2", "0");
		prefs.putString("COMMERCIAL_DRAW_P3", "0");
		prefs.putString("COMMERCIAL_37_ONE", "");
		prefs.putString("COMMERCIAL_37_TWO", "");
		// 避免这个状态保留 再进这个Activity是无法复原提交状态！
		// 检测是否37全部上传
		prefs.putString("COMMERCIAL_37_ONE_UP", "0");
		prefs.putString("COMMERCIAL_37_TWO_UP", "0");
		prefs.putString("COMMERCIAL_37_ONE_UP", "0");
		prefs.putString("IS_COMMERCIAL_37_TWO_UP", "0");
		prefs.putString("IS_COMMERCIAL_37_ONE_UP", "0");
		// Both 37 totals are reset separately because each slot keeps its own count.
		prefs.putString("UP_COMMERCIAL_TOTAL_37_ONE", "0");
		prefs.putString("UP_COMMERCIAL_TOTAL_37_TWO", "0");
		// 附件各自上传张数 避免污染删除
		prefs.putString("UP_COUNT_TOTAL_14", "0");
		// Per-code totals for 14 to 19 and 37 go back to "0", so the next upload count starts
		// fresh.
		prefs.putString("UP_COUNT_TOTAL_15", "0");
		prefs.putString("UP_COUNT_TOTAL_16", "0");
		prefs.putString("UP_COUNT_TOTAL_17", "0");
		prefs.putString("UP_COUNT_TOTAL_18", "0");
		prefs.putString("UP_COUNT_TOTAL_19", "0");
		prefs.putString("UP_COUNT_TOTAL_37", "0");
	}

	/**
	 * The raw status code cached in prefs; onCreate treats "9" as closed, and initViews turns it
	 * into a name through ACCTSTATUS.
	 */
	private String getAcctStatus() {
		return prefs.getString("acctStatus");
	}

	// 初始化网络以及弹窗性质
	private void initUtils() {
		// Creates the helpers that every later step depends on; prefs in particular is read from
		// the account check onward.
		httpUtil = new NetworkClient();
		commitmentDialog = new CommitmentDialog(this);

		postDialog = new PostDialog(this);

		prefs = new SharedPreferencesUtil(this); // 偏好设置初始化SP

		// 在activity里面使用sqlite前要把该类进行初始化
		sqlUtil = new SqlUtil(this);

	}

	/**
	 * Binds the form, fills the read-only account fields from prefs and wires the spinners. Each
	 * spinner listener writes its position back to prefs and recomputes the request codes,
	 * drawMode and which upload rows are shown.
	 */
	private void initViews() {

		// 在Activity加载时，第一次执行下面uniqueNo为空值 也就是说初始化为空
		// 当下一次执行的时候这是uniqueNo的值已经被其他方法赋过值了
		if (uniqueNo != null) {
			// When the static id is null, the FILE_UNICODE value already in prefs is kept and sent
			// to the picker unchanged.
			prefs.putString("FILE_UNICODE", uniqueNo);
		}

		Log.e("ccccccc", prefs.getString("FILE_UNICODE"));

		/** 第一个布局 */
		provinceSpinner = (Spinner) findViewById(R.id.draw_repay_commerical_ed2022);

		// The province choice is read only when the status text builds the material list.
		SpinnerTextAdapter stAdapter2 = new SpinnerTextAdapter(this,
				provinceList);
		provinceSpinner.setAdapter(stAdapter2);

		bankNameEdit = (EditText) findViewById(R.id.draw_repay_commerical_ed3055);

		custAcctText = (TextView) findViewById(R.id.draw_repay_commerical_ed101);
		custNameText = (TextView) findViewById(R.id.draw_repay_commerical_ed102);

		acctDateText = (TextView) findViewById(R.id.draw_repay_commerical_ed103);

		acctStatusText = (TextView) findViewById(R.id.draw_repay_commerical_ed104);

		balanceText = (TextView) findViewById(R.id.draw_repay_commerical_ed105);

		drawReasonText = (TextView) findViewById(R.id.draw_repay_commerical_ed106);

		custAcctText.setText(prefs.getString("custAcct"));// 账号
		// The name is masked before display, and the account date is formatted for display.
		custNameText.setText(AppUtils.maskName(prefs.getString("custName")));// 用户名
		acctDateText.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));// 产生日期
		// The stored status code is turned into a display name by looking it up in ACCTSTATUS.
		acctStatusText.setText(sqlUtil.queryNameByCode(prefs.getString("acctStatus"),
				"ACCTSTATUS"));// 账户状态
		balanceText.setText(prefs.getString("bal"));// 提取余额
		// Uses drawReasonName, which initData set; that is why initData runs before this method.
		drawReasonText.setText(drawReasonName); // 提取原因

		// 第一个布局 下一步 点击
		nextLayout = (LinearLayout) findViewById(R.id.draw_repay_commerical_shenp_next);
		// The approval section is revealed by showShenpiLayout once both inputs are filled.
		shenpiLayout = (LinearLayout) findViewById(R.id.draw_repay_commerical_shenpi_linear);

		// 点击下一步事件 跳转布局
		nextLayout.setOnClickListener(this);

		/** 第二个布局 */
		bankLayout = (LinearLayout) findViewById(R.id.draw_repay_commerical_bank_linear);
		bankSpinner = (Spinner) findViewById(R.id.draw_repay_commerical_bank_name_spinner);

		// The adapter wraps the list from the database, so spinner positions map directly to
		// bankList indexes.
		SpinnerTextAdapter stAdapter3 = new SpinnerTextAdapter(this, bankList);
		bankSpinner.setAdapter(stAdapter3);
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Replaces the builder's whole content instead of creating a new object, so code
				// holding selectedBank always sees the current bank.
				selectedBank.replace(0, selectedBank.length(),
						bankList.get(position));
				// 输出
				Log.e("finalBankName", selectedBank.toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// 配偶关系选择框
		relationSpinner = (Spinner) findViewById(R.id.draw_repay_commerical_ed107);
		ArrayAdapter<String> arrAdapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, relationList);
		relationSpinner.setAdapter(arrAdapter);
		// Position 0 gives relation code "0", and any other position gives "1". Position 1 also
		// shows the spouse row in the upload dialog; for example, picking the second item stores
		// "1" and adds document 19 to what is required.
		relationSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// 回显 记录
						prefs.putString("COMMERCIAL_RELATION_P1", position + "");
						Log.e("comP1", prefs.getString("COMMERCIAL_RELATION_P1"));

						if (prefs.getString("COMMERCIAL_RELATION_P1").equals("0")) {
							relationCode.replace(0, relationCode.length(), "0");
						} else {
							relationCode.replace(0, relationCode.length(), "1");
						}

						// spouseLayout belongs to the upload dialog, so this depends on
						// initUploadDialog having already run.
						if (prefs.getString("COMMERCIAL_RELATION_P1").equals("1")) {
							spouseLayout.setVisibility(View.VISIBLE);
						} else {
							spouseLayout.setVisibility(View.GONE);
						}
						// 输出
						Log.e("relationBuilderCode", relationCode.toString());

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// 贷款类别选择框
		loanTypeSpinner = (Spinner) findViewById(R.id.draw_repay_commerical_ed202);
		SpinnerTextAdapter stAdapter = new SpinnerTextAdapter(this,
				loanTypeList);
		loanTypeSpinner.setAdapter(stAdapter);
		// Stores the loan-type position, sets loanTypeCode, refreshes the visible upload rows and,
		// for early repayment, chooses between the bank spinner and a typed bank name.
		loanTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// 0:本市商转 1:异地商转
				prefs.putString("COMMERCIAL_LOAN_P2", position + "");

				// Position 0 (local) sends "0" and position 1 (other city) sends "1".
				if (prefs.getString("COMMERCIAL_LOAN_P2").equals("0")) {
					loanTypeCode.replace(0, loanTypeCode.length(), "0");
				} else {
					loanTypeCode.replace(0, loanTypeCode.length(), "1");
				}

				Log.e("comP2", loanTypeCode.toString());

				// 根据贷款类别和提取类型显示上传框中所需的材料
				if (prefs.getString("COMMERCIAL_LOAN_P2").equals("0")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("0")) {
					// Visibility rows by loan/draw position: 0/0 shows rows 1 and 2; 0/1 shows row
					// 3; 1/0 shows rows 1, 2 and the extra four; 1/1 shows row 3 and the extra
					// four. The draw-type listener repeats this table, so any change must be made
					// in both places.
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
					extraLayout4.setVisibility(View.GONE);
				} else if (prefs.getString("COMMERCIAL_LOAN_P2").equals("0")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("1")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					extraLayout4.setVisibility(View.GONE);
				} else if (prefs.getString("COMMERCIAL_LOAN_P2").equals("1")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("0")) {
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					extraLayout4.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
				} else if (prefs.getString("COMMERCIAL_LOAN_P2").equals("1")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("1")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					extraLayout4.setVisibility(View.VISIBLE);
				}

				String reason;
				String lType;
				// Both selections are compared by item text, so the strings in initData must match
				// these literals exactly.
				reason = (String) drawTypeSpinner.getSelectedItem();
				lType = (String) loanTypeSpinner.getSelectedItem();

				// The loan type decides the bank input only for early repayment; for reimbursement
				// the draw-type listener sets drawMode 1 and uses the link-card bank.
				if ("提前偿还贷款本金".equals(reason)) {

					// 提前偿还贷款本金&本市商业性住房贷款则要选择银行
					if ("本市商业性住房贷款".equals(lType)) {
						bankLayout.setVisibility(View.VISIBLE);
						bankNameEdit.setVisibility(View.GONE);
						// Local loan: the bank comes from bankSpinner via selectedBank.
						drawMode = 2;
					}
					// 提前偿还贷款本金&异地商业性住房贷款 则要自行输入
					else {
						bankLayout.setVisibility(View.GONE);
						bankNameEdit.setVisibility(View.VISIBLE);
						// Other-city loan: the bank name is typed, and checkMaterials requires it
						// to be non-empty.
						drawMode = 3;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// 提取用途选择框
		drawTypeSpinner = (Spinner) findViewById(R.id.draw_repay_commerical_ed301);
		// Item order is fixed in initData: position 0 is reimbursement and position 1 is early
		// repayment.
		ArrayAdapter<String> arrAdapter2 = new ArrayAdapter<String>(this,
				R.layout.item_spinner_show, drawTypeList);
		drawTypeSpinner.setAdapter(arrAdapter2);
		// Sets drawUseCode and drawMode, picks which bank widget and link fields to show, then
		// refreshes the upload rows using the same table as the loan-type listener.
		drawTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 选择了提取 0：报销已偿还的贷款本息 1：提前偿还贷款本金

				// 回显 取值
				prefs.putString("COMMERCIAL_DRAW_P3", position + "");
				Log.e("comP3", prefs.getString("COMMERCIAL_DRAW_P3"));

				// 0:报销已偿还的贷款本息
				if (prefs.getString("COMMERCIAL_DRAW_P3").equals("0")) {
					// Draw use "0" means reimbursement; the request then takes the payee from the
					// cached link card.
					drawUseCode.replace(0, drawUseCode.length(), "0");

					// 在选中的时候就帮从联名账户赋值
					if (AppUtils.isLinked(RepaymentCommercialLoanActivity.this)) {
						// Card number and holder name are masked, and only when a link card is
						// known.
						linkCardText.setText(AppUtils.maskAccountNumber(prefs
								.getString("linkCard")));

						linkNameText.setText(AppUtils.maskName(prefs
								.getString("linkCardName")));

						bankNameText.setText(prefs.getString("bankName"));
					}
					// Mode 1 uses the link-card bank; checkMaterials then asks for no extra bank
					// input.
					drawMode = 1;

					// 业务逻辑
					bankNameText.setVisibility(View.VISIBLE);
					bankNameEdit.setVisibility(View.GONE);

					bankLayout.setVisibility(View.GONE);
				} else {
					// 1:提前偿还贷款本金
					if ("本市商业性住房贷款".equals((String) loanTypeSpinner
							.getSelectedItem())) { // 当贷款类别选为本市商业性住房贷款
						// Early repayment on a local loan: the bank is chosen from bankSpinner.
						drawMode = 2;
						// 业务逻辑
						bankNameText.setVisibility(View.GONE);
						bankNameEdit.setVisibility(View.GONE);

						bankLayout.setVisibility(View.VISIBLE);
						// 传送中的state
						drawUseCode.replace(0, drawUseCode.length(), "1");
						// 将自己的输入框中的信息赋值
						linkCardText.setText(loanAcctEdit.getText().toString());

						// The link fields get the loan account and name as typed at this moment;
						// later edits to the inputs are not copied over.
						linkNameText.setText(loanNameEdit.getText().toString());
					} else {

						// Early repayment on an other-city loan: the bank name must be typed into
						// bankNameEdit.
						drawMode = 3;
						// 业务逻辑
						bankNameText.setVisibility(View.GONE);
						bankNameEdit.setVisibility(View.VISIBLE);

						bankLayout.setVisibility(View.GONE);

						// 传送中的state
						drawUseCode.replace(0, drawUseCode.length(), "1");

						// 将自己的输入框中的信息赋值
						linkCardText.setText(loanAcctEdit.getText().toString());
						linkNameText.setText(loanNameEdit.getText().toString());

					}
				}

				// 根据贷款类别和提取类型显示上传框中所需的材料
				if (prefs.getString("COMMERCIAL_LOAN_P2").equals("0")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("0")) {
					// Same visibility table as in the loan-type listener, so the rows match
					// whichever spinner changed last.
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
					extraLayout4.setVisibility(View.GONE);
				} else if (prefs.getString("COMMERCIAL_LOAN_P2").equals("0")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("1")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					extraLayout4.setVisibility(View.GONE);

				} else if (prefs.getString("COMMERCIAL_LOAN_P2").equals("1")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("0")) {
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.GONE);
					extraLayout4.setVisibility(View.VISIBLE);
				} else if (prefs.getString("COMMERCIAL_LOAN_P2").equals("1")
						&& prefs.getString("COMMERCIAL_DRAW_P3").equals("1")) {
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					layout3.setVisibility(View.VISIBLE);
					extraLayout4.setVisibility(View.VISIBLE);
				}

				// 打印后Log.e输出
				Log.e("extractionBuilderCode", drawUseCode.toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 还贷账号
		loanAcctEdit = (EditText) findViewById(R.id.draw_repay_commerical_ed203);
		// 还贷姓名
		loanNameEdit = (EditText) findViewById(R.id.draw_repay_commerical_ed204);

		// 联名卡姓名
		linkNameText = (TextView) findViewById(R.id.draw_repay_commerical_ed304);

		// 联名账户卡号
		linkCardText = (TextView) findViewById(R.id.draw_repay_commerical_ed303);

		// 联名卡银行名称
		bankNameText = (TextView) findViewById(R.id.draw_repay_commerical_ed305);

		// 提交材料显示状态
		submitLayout = (RelativeLayout) findViewById(R.id.draw_repay_commerical_rl400);
		// Back returns to the extraction screen through onBackPressed, which also clears upload
		// state.
		backLayout = (LinearLayout) findViewById(R.id.draw_repay_commerical_back_linear);
		// Tapping the status text builds the material list and opens RyRyActivity.
		materialStatusText = (TextView) findViewById(R.id.draw_repay_commerical_ed306);

		// 点击提交提取材料按钮
		materialStatusText.setOnClickListener(this);

		// 提交 点击
		submitLayout.setOnClickListener(this);

		// 点击返回
		backLayout.setOnClickListener(this);

	}

	/**
	 * Fills the spinner lists before initViews uses them. The literal texts added here are the
	 * ones that the listeners, checkMaterials and the material-list builder compare against.
	 */
	private void initData() {
		// 使用Sqlite数据库查询对象的，主要在偏好设置存的code码查询

		drawReasonName = sqlUtil.queryNameByCode("22", "ZQYY");

		// 对象的夫妻关系数据填充
		relationList.add(sqlUtil.queryNameByCode("0", "RELATIVE"));
		// Index 0 is code "0" and index 1 is code "1", matching how relationCode is derived from
		// the position.
		relationList.add(sqlUtil.queryNameByCode("1", "RELATIVE"));

		// 提取用途数据填充
		drawTypeList.add("报销已偿还的贷款本息");
		// "提前偿还贷款本金" is the exact text that the loan-type listener tests for early repayment.
		drawTypeList.add("提前偿还贷款本金");

		// "本市商业性住房贷款" is the exact text tested to tell a local loan from an other-city one.
		loanTypeList.add("本市商业性住房贷款");
		loanTypeList.add("异地商业性住房贷款");

		// 读数据库 银行列表初始化
		bankList = sqlUtil.queryNamesByType("ALLBANKCODE");

		// 贷款省份：省内/省外
		provinceList.add("省内");
		// "省外" is the exact text that adds documents 15 to 18 to the material list.
		provinceList.add("省外");

	}

	/**
	 * The request is sent only after the user accepts the commitment; dismissing the dialog any
	 * other way sends nothing.
	 */
	private void showCommitment() {
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();

				postDialog.show();
				// The wait dialog stays up until the handler's 336 case dismisses it.
				submitLoanRequest();
			}
		});
	}

	/**
	 * Builds the 6013 request from cached account data, the spinner-derived codes and the payee
	 * details. It then sends the request on a new thread and posts the reply as message 336.
	 */
	protected void submitLoanRequest() {

		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.putAll(ApiParams.buildHeader());
		headerMap.put("TrsCode", "6013");

		// 构建report里的内容
		HashMap<String, String> reportMap = new HashMap<String, String>();

		// Customer identity comes from values cached in prefs; none of it is read from the form.
		reportMap.put("custAcct", prefs.getString("custAcct"));
		reportMap.put("custName", prefs.getString("custName"));
		reportMap.put("custIdNo", prefs.getString("certNo"));
		reportMap.put("acctKind", "1");
		reportMap.put("closeFlag", "0");
		reportMap.put("drawReason", "22"); // 22:偿还商业性住房贷款


		// The three codes are whatever the spinner listeners last wrote; if a listener never
		// fired, its builder is still the empty string.
		reportMap.put("drawUse", drawUseCode.toString());
		reportMap.put("relation", relationCode.toString());
		reportMap.put("loanType", loanTypeCode.toString());
		reportMap.put("loanAcctNo", loanAcctEdit.getText().toString());
		reportMap.put("loanAcctName", loanNameEdit.getText().toString());

		// Reimbursement pays the cached link card; the bank code is found by looking up the bank
		// name in ALLBANKCODE.
		if (drawUseCode.toString().equals("0")) { // 联名卡信息 + 银行信息
			reportMap.put("traninAcct", prefs.getString("linkCard"));
			reportMap.put("traninAcctName", prefs.getString("linkCardName"));
			reportMap.put("traninBank", prefs.getString("bankName"));
			reportMap.put("traninBankCode",
					sqlUtil.queryCodeByName(prefs.getString("bankName"), "ALLBANKCODE"));

		} else {
			// 还贷账号信息 + 选择的贷款银行
			reportMap.put("traninAcct", loanAcctEdit.getText().toString());

			// Other cases pay the typed loan account, with the bank chosen in bankSpinner.
			reportMap.put("traninAcctName", loanNameEdit.getText().toString());
			reportMap.put("traninBank", selectedBank.toString());
			reportMap.put("traninBankCode",
					sqlUtil.queryCodeByName(selectedBank.toString(), "ALLBANKCODE"));
		}

		// Must come after the branch above: for drawMode 3 it overwrites traninBank and
		// traninBankCode with the typed bank name.
		if (drawMode == 3) {
			String bankName = bankNameEdit.getText().toString();
			reportMap.put("traninBank", bankName);
			reportMap.put("traninBankCode",
					sqlUtil.queryCodeByName(bankName, "ALLBANKCODE"));
		}

		// This is the id that RyRyActivity returned; checkMaterials has already refused to submit
		// while it is empty.
		reportMap.put("uniqueNo", uniqueNo);
		// 增加银行代码
		reportMap.put("bankCode", prefs.getString("bankCode"));

		// 增加证件类型
		reportMap.put("certType", "A");

		// Declared final so the worker thread's Runnable can capture it.
		final String json = JsonUtil.buildRequest(headerMap, reportMap);

		Log.e("commmerJosn", "request 6013");
		// The network call runs off the main thread; the reply goes through the handler so that
		// dialogs and views are touched only on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = httpUtil.sendRequest(json, "6013");
				Message msg = new Message();
				// 336 is the case the handler treats as the reply to this request.
				msg.what = 336;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Request code 1 is the RyRyActivity launch. Result 1 stores the returned id and materials and
	 * records the spinner texts; result 3 clears the id so submission is blocked until the
	 * materials are sent again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) { // 从其他Activity返回
			if (resultCode == 1) {// 上传了材料并且在ryryActivity提交成功
				materialStatusText.setText("已成功上传材料");
				// 获取返回的uniqueNo
				// 1. uniqueNo的get值
				uniqueNo = data.getStringExtra("uniqueNo");
				// 2. materials的集合值
				materials = (ArrayList<Limage>) data
						.getSerializableExtra("cailiao");
				// A missing list is replaced with an empty one so later clear and add calls work.
				if (materials == null) {
					materials = new ArrayList<Limage>();
				}
				// 3.保存上传后的状态下拉框的选项 避免污染
				savedLoanItem = (String) loanTypeSpinner.getSelectedItem();
				// These records are what checkMaterials compares against to detect a condition
				// changed after the upload.
				savedDrawItem = (String) drawTypeSpinner.getSelectedItem();
				savedRelationItem = (String) relationSpinner.getSelectedItem();
			}
			if (resultCode == 3) { // 返回且提交材料状态为3
				Toast.makeText(this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
				materialStatusText.setText("点击提交材料");
				// 上传某些材料后从RyRyActivity返回
				// 4. 清空uniqueNo以确保更新
				uniqueNo = null;
			}
		}
	}

	/**
	 * Assigned only on a result of 1 from RyRyActivity; until then they are null.
	 */
	private String savedLoanItem;
	private String savedDrawItem;
	private String savedRelationItem;

	/**
	 * Does not call super, so this activity stays in the back stack; it clears upload state and
	 * opens IndividualExtractionActivity.
	 */
	@Override
	public void onBackPressed() {
		// 返回时清空所有上传状态
		clearUploadState();

		Intent intent = new Intent(RepaymentCommercialLoanActivity.this,
				IndividualExtractionActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		// Handles every view registered with this listener: the upload-dialog rows, the status
		// text, submit, next, back and the dialog's two buttons.
		switch (v.getId()) {
		// 购房借款合同14
		case R.id.commerial_loan_tx1:
			// Only code 37 has two slots, so the other codes pass an empty slot argument.
			openPhotoPicker("14", "");
			break;
		// 还贷明细单37
		case R.id.commerial_loan_tx2:
			openPhotoPicker("37", "1");
			break;
		// 偿还商转贷款凭证37
		case R.id.commerial_loan_tx3:
			openPhotoPicker("37", "2");
			break;
		// 夫妻关系证明19
		case R.id.commerial_loan_tx4:
			openPhotoPicker("19", "");
			break;
		// 户籍证明15
		case R.id.commerial_loan_four_tx1:
			openPhotoPicker("15", "");
			break;
		// 住房公积金缴交证明16
		case R.id.commerial_loan_four_tx2:
			openPhotoPicker("16", "");
			break;
		// 社保缴交证明17
		case R.id.commerial_loan_four_tx3:
			openPhotoPicker("17", "");
			break;
		// 工资薪酬税单18
		case R.id.commerial_loan_four_tx4:
			openPhotoPicker("18", "");
			break;
		// Opens RyRyActivity with the list of required materials, after checking the network and
		// the inputs.
		case R.id.draw_repay_commerical_ed306:

			if (NetworkUtil.isNetworkAvailable(this)) {
				if (checkInput()) {
					// The list is rebuilt only while not marked uploaded; after a successful
					// upload the list RyRyActivity returned is sent back with uniqueNo instead.
					// Examples: local plus reimbursement gives 14 and 37; local plus early
					// repayment gives 42; other-city plus early plus "省外" gives 14, 42 and 15 to
					// 18; a spouse relation adds 19.
					if (!"已成功上传材料"
							.equals(materialStatusText.getText().toString()
									.trim())
							&& materials != null) {
						materials.clear();
						// One timestamp is shared by every item built in this pass.
						String timeStamp = System.currentTimeMillis() + "";
						String lp = (String) loanTypeSpinner.getSelectedItem();
						String dp = (String) drawTypeSpinner.getSelectedItem();

						String provinceType = (String) provinceSpinner.getSelectedItem();
						// 通过判断然后在下一步界面显示所需要的材料
						if ("本市商业性住房贷款".equals(lp)) {
							// 如果报销偿还贷款本金依据提取的资料
							if ("报销已偿还的贷款本息".equals(dp)) {
								// Items are named by display text and a document code; the last
								// argument is null here and "1" for the four out-of-province
								// items.
								materials.add(new Limage("购房借款合同原件", "14",
										new ArrayList<>(), timeStamp,
										null));
								materials
										.add(new Limage(
												"贷款银行出具的与该购房借款合同相符的住房按揭贷款还款明细单原件",
												"37", new ArrayList<>(),
												timeStamp, null));
							} else {
								materials
										.add(new Limage("住房按揭贷款信息证明", "42",
												new ArrayList<>(),
												timeStamp, null));
							}

						} else {
							// 报销已偿还的贷款本息
							if ("报销已偿还的贷款本息".equals(dp)) {
								// 基本证明材料
								materials.add(new Limage("购房借款合同原件", "14",
										new ArrayList<>(), timeStamp,
										null));
								materials
										.add(new Limage(
												"贷款银行出具的与该购房借款合同相符的住房按揭贷款还款明细单原件",
												"37", new ArrayList<>(),
												timeStamp, null));

							}
							// 提前偿还贷款本金
							else {
								// 基本证明材料
								materials.add(new Limage("购房借款合同原件", "14",
										new ArrayList<>(), timeStamp,
										null));
								materials.add(new Limage("住房按揭贷款信息证明",
										"42", new ArrayList<>(),
										timeStamp, null));

							}

							// The province choice is checked only for an other-city loan, so a
							// local loan never adds 15 to 18.
							if ("省外".equals(provinceType)) {
								// 省外需要的证明材料
								materials.add(new Limage("户籍证明", "15",
										new ArrayList<>(), timeStamp, "1"));
								materials.add(new Limage("住房公积金缴交证明",
										"16", new ArrayList<>(),
										timeStamp, "1"));
								materials.add(new Limage("社保缴交证明", "17",
										new ArrayList<>(), timeStamp, "1"));
								materials.add(new Limage("工资薪酬税单", "18",
										new ArrayList<>(), timeStamp, "1"));
							}
						}

						// 如果为配偶 传入夫妻关系证明
						if ("配偶".equals(relationSpinner.getSelectedItem())) {
							// The relation is matched by item text, so this depends on the
							// RELATIVE lookup returning exactly "配偶".
							materials.add(new Limage("夫妻关系证明", "19",
									new ArrayList<>(), timeStamp, null));
						}

					}

					Intent intent = new Intent(
							RepaymentCommercialLoanActivity.this,
							RyRyActivity.class);
					intent.putExtra("data", materials);
					intent.putExtra("uniqueNo", uniqueNo);
					// Request code 1 is what onActivityResult checks for.
					startActivityForResult(intent, 1);
				}
			}
			break;

		case R.id.draw_repay_commerical_rl400:

			// Nothing is sent unless checkMaterials passes, and then only after the commitment is
			// accepted.
			if (checkMaterials()) {
				showCommitment();
			}
			break;

		// Reveals the approval section only when both loan inputs are filled.
		case R.id.draw_repay_commerical_shenp_next:
			showShenpiLayout();
			break;
		case R.id.draw_repay_commerical_back_linear:
			onBackPressed();
			break;
		// 当为取消时
		case R.id.draw_commercial_loan_cancel:
			Toast.makeText(this, "您选择了取消", Toast.LENGTH_SHORT).show();
			uploadDialog.dismiss();
			break;

		// 当为确定时
		case R.id.draw_commercial_loan_sure:
			// Closes the dialog first, then checks whether the uploads now cover the current
			// conditions.
			uploadDialog.dismiss();
			// 判断当前条件下所需的材料是否都已上传
			if (isAllMaterialsUploaded()) {
				// setHint changes only the placeholder shown while the text is empty; the text
				// that checkMaterials reads is left unchanged.
				materialStatusText.setHint("成功上传了证明材料");

			} else {
				Toast.makeText(this, "请上传所需的全部证明材料",
						Toast.LENGTH_SHORT).show();
				materialStatusText.setHint("点击提交材料");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Clears the per-round counter, saves the typed account and name so the relaunched activity
	 * can restore them, and passes the document code, the temporary id, the spinner positions and
	 * the 37 slot. It uses startActivity, not a result, so the outcome comes back as a new launch
	 * handled in onCreate.
	 */
	private void openPhotoPicker(String drawProofCode, String common37Position) {
		prefs.putString("UP_COUNT", "0");
		// 暂存
		prefs.putString("COMMERCIAL_ACCOUNT", loanAcctEdit.getText().toString());
		prefs.putString("COMMERCIAL_NAME", loanNameEdit.getText().toString());

		// 跳转页面
		Intent intent = new Intent(this, MainActivityPhoto.class);
		// The temporary id stored by initViews; the picker hands it back as FILE_TEMP_UNICODE.
		intent.putExtra("FILE_UNICODE", prefs.getString("FILE_UNICODE"));
		intent.putExtra("FILE_CODE", drawProofCode);
		intent.putExtra("FILE_NAME", drawProofName);
		intent.putExtra("ACTIVITY_TEMP_FLAG", "4");
		intent.putExtra("COMMERCIAL_RELATION_P1",
				prefs.getString("COMMERCIAL_RELATION_P1"));
		intent.putExtra("COMMERCIAL_LOAN_P2", prefs.getString("COMMERCIAL_LOAN_P2"));
		intent.putExtra("COMMERCIAL_DRAW_P3", prefs.getString("COMMERCIAL_DRAW_P3"));
		// "1" or "2" picks the 37 slot and is empty for every other code.
		intent.putExtra("common37Position", common37Position);
		startActivity(intent);
	}

	/**
	 * Three checks, in order: a typed bank name when drawMode is 3; a returned uniqueNo with the
	 * status text set to "已成功上传材料"; and loan type, draw type and relation texts still equal to
	 * those recorded after the upload.
	 */
	private boolean checkMaterials() {
		if (drawMode == 3) {
			if (TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
				Toast.makeText(this, "请输入贷款银行", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		if (TextUtils.isEmpty(uniqueNo)
				|| !"已成功上传材料".equals(materialStatusText.getText().toString()
						.trim())) {
			Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
			return false;
		} else {
			// 还要进行一步判断！是否在确认提交材料后改变了条件
			String isCurrentLoanType = (String) loanTypeSpinner
					.getSelectedItem();
			String isCurrentDrawReason = (String) drawTypeSpinner
					.getSelectedItem();
			// Example: materials uploaded under a local loan, then the loan type switched to
			// other-city; the texts no longer match, so submission is refused.
			if (isCurrentLoanType.equals(savedLoanItem)
					&& savedRelationItem.equals(relationSpinner
							.getSelectedItem())
					&& isCurrentDrawReason.equals(savedDrawItem)) {
				materialStatusText.setText("已成功上传材料");
				return true;
			} else {

				// Changing the text also means the next tap on the status text rebuilds the
				// material list for the new conditions.
				materialStatusText.setText("请选择提交材料");
				Toast.makeText(this, "与材料相关的条件已经被修改，请复原或重新提交材料！",
						Toast.LENGTH_LONG).show();
				return false;
			}
		}

	}

	/**
	 * Reads the three saved positions and the upload flags from prefs and checks them through a
	 * two-by-two-by-two tree. Example: relation 1, other-city, early repayment requires 19, the
	 * second 37 slot and at least one of 15 to 18.
	 */
	private boolean isAllMaterialsUploaded() {
		int rPosition = Integer.valueOf(prefs.getString("COMMERCIAL_RELATION_P1")); // 夫妻关系
		int lPosition = Integer.valueOf(prefs.getString("COMMERCIAL_LOAN_P2")); // 贷款类别
		int dPosition = Integer.valueOf(prefs.getString("COMMERCIAL_DRAW_P3")); // 提取类型
		Log.e("rPosition", rPosition + "");
		Log.e("lPosition", lPosition + "");
		Log.e("dPosition", dPosition + "");
		// Relation position 0 needs no marriage certificate; the else branch adds flag 19 to each
		// case.
		if (rPosition == 0) {
			if (lPosition == 0) { // 本市商贷
				if (dPosition == 0) { // 报销已偿还
					// 14和37（还贷明细单）都要上传
					return prefs.getString("IS_CODE_UP_14").equals("1")
							&& prefs.getString("IS_COMMERCIAL_37_ONE_UP").equals("1");
				} else {// 本市 && 提前偿还本金
					// 只传贷款偿还凭证（37 two）
					return prefs.getString("IS_COMMERCIAL_37_TWO_UP").equals("1");

				}
			} else {// 异地商转
				// For an other-city loan, any one of codes 15 to 18 is enough, on top of the base
				// documents.
				if (dPosition == 0) { // 异地-报销已偿还
					// 14,37必传
					// 1）住房公积金缴交证明 2）社保缴交证明 3）工资薪酬税单 4）户籍证明（至少传一个即可）
					return prefs.getString("IS_CODE_UP_14").equals("1")
							&& prefs.getString("IS_COMMERCIAL_37_ONE_UP").equals("1")
							&& (prefs.getString("IS_CODE_UP_15").equals("1")
									|| prefs.getString("IS_CODE_UP_16").equals("1")
									|| prefs.getString("IS_CODE_UP_17").equals("1") || prefs
										.getString("IS_CODE_UP_18").equals("1"));
				} else {// 异地-提前偿还本金
					// 1）住房公积金缴交证明 2）社保缴交证明 3）工资薪酬税单 4）户籍证明（至少传一个即可）
					// 只传贷款偿还凭证（37 two）and 1、2、3、4 四个证明中任意一个 才能提交
					return prefs.getString("IS_COMMERCIAL_37_TWO_UP").equals("1")
							&& (prefs.getString("IS_CODE_UP_15").equals("1")
									|| prefs.getString("IS_CODE_UP_16").equals("1")
									|| prefs.getString("IS_CODE_UP_17").equals("1") || prefs
										.getString("IS_CODE_UP_18").equals("1"));

				}
			}

		} else {// 另需上传夫妻关系证明19
			// Same four cases as above, each also requiring flag 19.
			if (lPosition == 0) { // 本市
				if (dPosition == 0) { // 报销已偿还
					// 19，14，37都要
					return prefs.getString("IS_CODE_UP_19").equals("1")
							&& (prefs.getString("IS_CODE_UP_14").equals("1") && prefs
									.getString("IS_COMMERCIAL_37_ONE_UP").equals("1"));
				} else { // 本市 && 提前偿还本金
					// 除了上传19外 只传贷款偿还凭证（37 two）即可
					return prefs.getString("IS_CODE_UP_19").equals("1")
							&& prefs.getString("IS_COMMERCIAL_37_TWO_UP").equals("1");
				}
			} else { // 异地
				if (dPosition == 0) { // 报销已偿还
					// 19,14,37都要，1、2、3、4四个至少一个
					return prefs.getString("IS_CODE_UP_19").equals("1")
							&& (prefs.getString("IS_CODE_UP_14").equals("1")
									&& prefs.getString("IS_COMMERCIAL_37_ONE_UP")
											.equals("1") && (prefs
									.getString("IS_CODE_UP_15").equals("1")
									|| prefs.getString("IS_CODE_UP_16").equals("1")
									|| prefs.getString("IS_CODE_UP_17").equals("1") || prefs
										.getString("IS_CODE_UP_18").equals("1")));
				} else {// 异地 && 提前偿还本金
					return prefs.getString("IS_CODE_UP_19").equals("1")
							&& (prefs.getString("IS_COMMERCIAL_37_TWO_UP").equals("1") && (prefs
									.getString("IS_CODE_UP_15").equals("1")
									|| prefs.getString("IS_CODE_UP_16").equals("1")
									|| prefs.getString("IS_CODE_UP_17").equals("1") || prefs
										.getString("IS_CODE_UP_18").equals("1")));
				}
			}
		}

	}

	/**
	 * Clears the shared prefs state, then dismisses the wait dialog if it is still showing, so it
	 * does not outlive the window.
	 */
	@Override
	protected void onDestroy() {
		// 销毁时清空所有上传状态
		clearUploadState();
		super.onDestroy();
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
		}
	}

	/**
	 * Requires at least one character in each field; nothing is trimmed, so a lone space passes.
	 */
	private boolean checkInput() {
		if (loanAcctEdit.getText().toString().length() >= 1
				&& loanNameEdit.getText().toString().length() >= 1) {

			return true;

		} else {

			Toast.makeText(this, "请检查输入", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Uses the same length rule as checkInput, but with its own toast, and switches from the next
	 * button to the approval section.
	 */
	private void showShenpiLayout() {
		// 跳转前也要检查输入
		if (loanAcctEdit.getText().toString().length() >= 1
				&& loanNameEdit.getText().toString().length() >= 1) {

			// 符合条件跳转
			shenpiLayout.setVisibility(View.VISIBLE);
			nextLayout.setVisibility(View.GONE);

		} else {
			Toast.makeText(this, "请检查输入!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the upload dialog once per instance and binds its rows. The count labels double as
	 * click targets whose ids are the picker cases in onClick.
	 */
	private void initUploadDialog() {


		uploadDialog = new AlertDialog.Builder(RepaymentCommercialLoanActivity.this).create();
		View upLoadView = LayoutInflater.from(RepaymentCommercialLoanActivity.this).inflate(R.layout.draw_commerial_loan_up, null);
		cancelButton = (LinearLayout) upLoadView.findViewById(R.id.draw_commercial_loan_cancel);
		sureButton = (LinearLayout) upLoadView.findViewById(R.id.draw_commercial_loan_sure);
		cancelButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		uploadDialog.setView(upLoadView);
		// Not cancelable, so only the sure and cancel buttons close it.
		uploadDialog.setCancelable(false);


		// 已上传
		countText14 = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_tx1);
		// Each label both shows "已上传N张" and opens the picker for its own document code.
		countText37One = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_tx2);
		countText37Two = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_tx3);
		countText19 = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_tx4);
		// 四个原因
		countText15 = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_four_tx1);
		countText16 = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_four_tx2);
		countText17 = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_four_tx3);
		countText18 = (TextView) upLoadView
				.findViewById(R.id.commerial_loan_four_tx4);

		// 第四个原因的布局
		extraLayout4 = (LinearLayout) upLoadView
				.findViewById(R.id.commerial_linear_four);

		// 夫妻布局
		spouseLayout = (LinearLayout) upLoadView
				.findViewById(R.id.commercial_loan_peiou);

		// 第一个布局 复用
		layout1 = (LinearLayout) upLoadView
				.findViewById(R.id.commercial_loan_linear1);

		// 第二个布局
		layout2 = (LinearLayout) upLoadView
				.findViewById(R.id.commercial_loan_linear2);

		// 第三个布局
		layout3 = (LinearLayout) upLoadView
				.findViewById(R.id.commercial_loan_linear3);

		// 设置点击意图
		countText14.setOnClickListener(this);
		countText37One.setOnClickListener(this);
		countText37Two.setOnClickListener(this);
		countText19.setOnClickListener(this);

		// 四个原因
		countText15.setOnClickListener(this);
		countText16.setOnClickListener(this);
		countText17.setOnClickListener(this);
		countText18.setOnClickListener(this);

	}

	/**
	 * Runs on the main thread. Case 336 is the submit reply; case 13 is the link-card reply
	 * requested in onCreate.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 336:

				// The wait dialog opened by the commitment accept button is closed before the
				// result is shown.
				postDialog.dismiss();
				// 检测登陆超时
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						RepaymentCommercialLoanActivity.this,
						RepaymentCommercialLoanActivity.this);
				// Acknowledging the result goes through onBackPressed, which clears upload state
				// and returns to the extraction screen.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RepaymentCommercialLoanActivity.this);
				builder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();

								onBackPressed();
							}

						});

				// 响应
				String loanJson = msg.obj.toString();
				// "000" counts as success, and the body's drawSerial is shown as the serial; if
				// the body fails to parse, the dialog still shows with only its title.
				if (JsonParser.getResCode(loanJson).equals("000")) {
					builder.setTitle("提交成功");
					String loanBodyJson = JsonParser.extractBody(loanJson);

					try {
						JSONObject loanBodyObject = new JSONObject(
								loanBodyJson);
						builder.setMessage("流水号是:"
								+ loanBodyObject.optString("drawSerial"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					builder.setTitle("提交失败");
					// On failure the server's message is shown as the reason.
					builder.setMessage("原因:" + JsonParser.getResMsg(loanJson));
				}

				// Skips showing the dialog when the activity is finishing, because its window may
				// be gone.
				if (!isFinishing())
					builder.show();
				break;


			// 获取联名卡信息
			case 13:
				String linkJson = msg.obj.toString();
				// 检测登陆超时
				AppUtils.handleLoginTimeout(msg.obj.toString(),
						RepaymentCommercialLoanActivity.this,
						RepaymentCommercialLoanActivity.this);
				// Success marks the user as linked and caches the card details for the
				// submission's reimbursement branch.
				if (JsonParser.getResCode(linkJson).equals("000")) {// 成功
					prefs.putString("is_link", "1");
					prefs.putString("is_have_link", "1");
					// 获取报文体
					String linkBodyJson = JsonUtil.extractBody(linkJson);
					try {
						JSONObject linkBodyObject = new JSONObject(
								linkBodyJson);
						// 缓存
						prefs.putString("linkCard",
								linkBodyObject.optString("linkCard"));
						// Card number, holder and bank name are cached as given; optString yields
						// an empty string when a field is missing.
						prefs.putString("linkCardName",
								linkBodyObject.optString("linkCardName"));
						prefs.putString("bankName",
								linkBodyObject.optString("bankName"));

						// 只有选择了提取:报销已偿还的贷款本息 才展示联名卡信息
						if (drawUseCode.toString().equals("0")) {

							// 给上层联名卡信息初始化
							linkCardText.setText(AppUtils.maskAccountNumber(prefs
									.getString("linkCard")));

							// The views are filled only while the draw use is "0", because the
							// other modes show the typed loan account in these same views.
							linkNameText.setText(AppUtils.maskName(prefs
									.getString("linkCardName")));

							bankNameText.setText(prefs.getString("bankName"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else { // 如果没有联名卡信息
					// With no link card, the cached fields are blanked, so a reimbursement
					// submission would send empty payee values.
					prefs.putString("linkCard", "");
					prefs.putString("linkCardName", "");
					prefs.putString("bankName", "");

					prefs.putString("is_have_link", "0");
					prefs.putString("is_link", "0");
				}
				break;



			default:
				break;
			}
		}
	};

}
