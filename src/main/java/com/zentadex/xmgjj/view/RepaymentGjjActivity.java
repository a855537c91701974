/*
 * Drives a two-step screen for withdrawing a housing-fund balance against a loan held by the user
 * or by a spouse. The screen shows account details from preferences, fetches loan accounts
 * (request 7005), checks the spouse first when needed (request 5006), and submits the withdrawal
 * (request 6012) after a commitment dialog. Each request runs on its own thread and posts its
 * reply to the main-thread handler, keyed by msg.what. The handler, the spinners and the submit
 * step share mutable state: relationText, drawUseText, positionIndex and the four loan lists.
 * onCreate must call loadDictionaries before initViews, because the spinner adapters read the name
 * lists it builds.
 */
package com.zentadex.xmgjj.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.LoanSpinnerAdapter;
import com.zentadex.xmgjj.entity.Loan;
import com.zentadex.xmgjj.entity.LoanAccount;
import com.zentadex.xmgjj.personal.R;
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
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, next, approval-next and commitment rows; onClick
 * dispatches on the view id.
 */
public class RepaymentGjjActivity extends Activity implements OnClickListener {

	private TextView custAcctView, custNameView, acctDateView, acctStatusView, balanceView, reasonView,
			loanBankNameView, loanBalView, bankNameView, accountView, holderNameView, cardErrorView;

	/**
	 * These rows make up the steps. nextLayout is step one; loanInfoLayout with approvalNextLayout
	 * is step two; approvalLayout is the final section. Visibility changes in the handler and in
	 * onClick move the user between them.
	 */
	private LinearLayout backLayout, nextLayout, loanInfoLayout, approvalNextLayout, approvalLayout;

	private RelativeLayout commitmentLayout;

	private Spinner relationSpinner, loanSpinner, drawMethodSpinner;

	/**
	 * Holds the selected loan index as a decimal string, starting at "0", and is changed in place
	 * with replace. Because it is static, every instance of the activity sees the same value. The
	 * draw-method listener and submitRepayment parse it with Integer.valueOf to index the
	 * loan-account list of the current relation.
	 */
	private static final StringBuilder positionIndex = new StringBuilder("0");

	private ArrayList<String> relationNames, drawMethodNames;

	private String drawReasonName, acctStatusName;

	private LoanSpinnerAdapter selfLoanAdapter, spouseLoanAdapter;

	private CommitmentDialog commitmentDialog;

	private PostDialog postDialog;

	private LoadingDialog marriageDialog;

	private SqlUtil sqlUtil;

	/**
	 * The handler's 46 case replaces these four lists whole rather than adding to them. The self
	 * lists and spouse lists are kept apart so the loan spinner and submitRepayment can pick by
	 * relation; Loan carries only the three fields the spinner shows.
	 */
	private List<Loan> selfLoanList = new ArrayList<Loan>();
	private List<LoanAccount> selfLoanAccountList = new ArrayList<LoanAccount>();
	private List<Loan> spouseLoanList = new ArrayList<Loan>();
	private List<LoanAccount> spouseLoanAccountList = new ArrayList<LoanAccount>();

	/**
	 * relationText starts equal to relationNames item 0 and drawUseText to drawMethodNames item 0,
	 * as the spinners show before they report a selection.
	 */
	private StringBuilder relationText = new StringBuilder("自己"), drawUseText = new StringBuilder("报销已偿还的贷款本息"),
			checkFlagText = new StringBuilder("");

	private EditText certNoEdit, custNameEdit;

	private NetworkClient httpHelper;
	private SharedPreferencesUtil prefsUtil;

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity, the main
	 * thread, and every case can touch views. Case 1 is the submit reply, 46 the loan list, 13 the
	 * link-card lookup and 43 the spouse check.
	 */
	private Handler handler = new Handler() {
		@TargetApi(16)
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Reply to the 6012 submit. The progress dialog is dismissed first so it cannot stay
			// on screen behind the result dialog.
			case 1:
				postDialog.dismiss();
				// 判断是否登陆超时
				AppUtils.handleLoginTimeout(msg.obj.toString(), RepaymentGjjActivity.this, RepaymentGjjActivity.this);
				// Both the success and the failure dialog share this builder, so closing either
				// one also leaves the screen through onBackPressed.
				final AlertDialog.Builder builder = new AlertDialog.Builder(RepaymentGjjActivity.this);
				builder.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								onBackPressed();
							}
						});
				// 解析返回的json
				String data = msg.obj.toString();
				Log.e("data", data);
				String head = JsonUtil.extractHead(data);
				String body = JsonUtil.extractBody(data);
				// The reply is compared to this exact failure text, which is not JSON, so it must
				// be caught before the head and body are parsed.
				if (data.equals("网络连接中断或连接服务器失败,请稍后重试")) {
					builder.setTitle("提交失败");
					builder.setMessage("原因:网络连接中断或连接服务器失败,请稍后重试");
					if (!isFinishing()) {
						builder.show();
					}
				} else {
					// If parsing throws, only the stack trace is printed and no result dialog
					// appears; the progress dialog is already gone.
					try {
						JSONObject headJson = new JSONObject(head);
						JSONObject bodyJson = new JSONObject(body);
						// 判断返回码
						if (headJson.optString("ResCode").equals("000")) {
							builder.setTitle("提交成功");
							builder.setMessage("流水号是:" + bodyJson.optString("drawSerial"));
						} else {
							builder.setTitle("提交失败");
							builder.setMessage("原因:" + headJson.optString("ResMsg"));
						}
						if (!isFinishing()) {
							builder.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			// Reply to 7005. arg1 was set by requestLoanInfo: 0 for the user's own loans, 1 for
			// the spouse's.
			case 46:
				Log.e("loan", msg.obj.toString());
				// 判断是否登陆超时
				AppUtils.handleLoginTimeout(msg.obj.toString(), RepaymentGjjActivity.this, RepaymentGjjActivity.this);
				// (自己 0 ,配偶 1)
				int finalFlag = msg.arg1;
				Log.e("finalFlag", "" + finalFlag);

				String loanData = msg.obj.toString();
				// A non-000 code skips parsing and returns the screen to step one, in the else
				// branch below.
				if (JsonParser.getResCode(loanData).equals("000")) {
					String loanBody = JsonParser.extractBody(loanData);
					try {
						JSONObject loanBodyJson = new JSONObject(loanBody);
						JSONArray loanInfo = loanBodyJson.optJSONArray("loanAcctInfo");
						if (loanInfo != null) {
							Log.e("loanInfo.length", "" + loanInfo.length());
							// A missing or empty loanAcctInfo array leaves the lists and the
							// layout as they were; only the check after the adapter setup can then
							// return to step one.
							if (loanInfo.length() > 0) {
								List<LoanAccount> tmpSelfLoanAccountList = new ArrayList<LoanAccount>();
								List<Loan> tmpSelfLoanList = new ArrayList<Loan>();
								List<LoanAccount> tmpSpouseLoanAccountList = new ArrayList<LoanAccount>();
								List<Loan> tmpSpouseLoanList = new ArrayList<Loan>();
								// Each array entry becomes a LoanAccount, holding every field for
								// submission and display, and a Loan, holding the account, bank
								// and balance for the spinner row. Missing keys come back from
								// optString as empty strings, never null.
								for (int j = 0; j < loanInfo.length(); j++) {

									JSONObject dpan = loanInfo.optJSONObject(j);
									Loan loan = new Loan();
									LoanAccount loanAccount = new LoanAccount();

									loanAccount.setAcctType(dpan.optString("acctType"));
									loanAccount.setAcctTypeName(dpan.optString("acctTypeName"));
									loanAccount.setBankCode(dpan.optString("bankCode"));
									loanAccount.setBankName(dpan.optString("bankName"));
									loanAccount.setLoanNo(dpan.optString("loanNo"));
									loanAccount.setPayType(dpan.optString("payType"));
									loanAccount.setPayTypeName(dpan.optString("payTypeName"));
									loanAccount.setAcctStatus(dpan.optString("acctStatus"));
									loanAccount.setAcctStatusName(dpan.optString("acctStatusName"));
									loanAccount.setLoanAcct(dpan.optString("loanAcct"));
									loanAccount.setCompCode(dpan.optString("compCode"));
									loanAccount.setIdNo(dpan.optString("idNo"));
									loanAccount.setCustName(dpan.optString("custName"));
									loanAccount.setLoanPrincipal(dpan.optString("loanPrincipal"));
									loanAccount.setLoanBal(dpan.optString("loanBal"));
									loanAccount.setLoanLimit(dpan.optString("loanLimit"));
									loanAccount.setRate(dpan.optString("rate"));
									loanAccount.setBeginDate(dpan.optString("beginDate"));
									loanAccount.setDueDate(dpan.optString("dueDate"));
									loanAccount.setRemark(dpan.optString("remark"));
									loanAccount.setEndDate(dpan.optString("endDate"));
									loanAccount.setPaidPrincipal(dpan.optString("paidPrincipal"));
									loanAccount.setPaidInterest(dpan.optString("paidInterest"));
									loanAccount.setPaidTerm(dpan.optString("paidTerm"));
									loanAccount.setDelayPrincipal(dpan.optString("delayPrincipal"));
									loanAccount.setDelayInterest(dpan.optString("delayInterest"));
									loanAccount.setDelayBeginDate(dpan.optString("delayBeginDate"));
									loanAccount.setNeedAmt(dpan.optString("needAmt"));
									loanAccount.setCurtTerm(dpan.optString("curtTerm"));
									loanAccount.setHighDelayTimes(dpan.optString("highDelayTimes"));
									loanAccount.setTotalDelayTimes(dpan.optString("totalDelayTimes"));
									loanAccount.setCurtDelayTimes(dpan.optString("curtDelayTimes"));
									loanAccount.setSdnxFlag(dpan.optString("sdnxFlag"));
									loanAccount.setSdnxFlagName(dpan.optString("sdnxFlagName"));
									loanAccount.setLoanDate(dpan.optString("loanDate"));

									loan.setLoanAcct(dpan.optString("loanAcct"));
									loan.setBankName(dpan.optString("bankName"));
									loan.setLoanBal(dpan.optString("loanBal"));

									// Only the lists matching the flag are filled. A self reply
									// with 2 entries leaves the temporary self lists at size 2 and
									// the spouse lists empty.
									if (finalFlag == 0) {
										tmpSelfLoanAccountList.add(loanAccount);
										tmpSelfLoanList.add(loan);
									}
									if (finalFlag == 1) {
										tmpSpouseLoanAccountList.add(loanAccount);
										tmpSpouseLoanList.add(loan);
									}
								}// end for

								// All four lists are assigned together, so a self reply also
								// empties the spouse lists and a spouse reply empties the self
								// lists.
								selfLoanAccountList = tmpSelfLoanAccountList;
								selfLoanList = tmpSelfLoanList;
								spouseLoanAccountList = tmpSpouseLoanAccountList;
								spouseLoanList = tmpSpouseLoanList;

								// With at least one loan, the next button is hidden and the loan
								// section and approval-next button are shown.
								nextLayout.setVisibility(View.GONE);
								loanInfoLayout.setVisibility(View.VISIBLE);
								approvalNextLayout.setVisibility(View.VISIBLE);

							}// end if len > 0
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Error path: back to step one with the loan section hidden.
					nextLayout.setVisibility(View.VISIBLE);
					loanInfoLayout.setVisibility(View.GONE);
					approvalNextLayout.setVisibility(View.GONE);
				}

				Log.e("finalRelation", relationText.toString());
				// Any relation text other than "自己" takes the spouse adapter and listener.
				if (relationText.toString().equals("自己")) {
					selfLoanAdapter = new LoanSpinnerAdapter(RepaymentGjjActivity.this, selfLoanList);
					loanSpinner.setAdapter(selfLoanAdapter);
					// Each reply sets a new adapter and listener. The listener keeps the list that
					// was current when it was attached, because the adapter was built from that
					// list.
					loanSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						// 选择贷款后显示贷款银行、贷款余额及还款账户信息
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

							// 持有贷款索引
							positionIndex.replace(0, positionIndex.length(), "" + position);
							// Runs for every selection, including the first one the spinner
							// reports after an adapter is set, so positionIndex follows the shown
							// row.
							Log.e("finalPosition", positionIndex.toString());

							Log.e("-----size------>", "" + selfLoanList.size());
							Log.e("position", "" + position);

							// The size check avoids indexing an empty list; the balance is
							// formatted with AppUtils.formatMoney before display.
							if (selfLoanList.size() > 0) {
								Log.e("getLoanBankName", ((Loan) selfLoanList.get(position)).getBankName());

								if (((Loan) selfLoanList.get(position)).getLoanBal() != null) {
									loanBankNameView.setText(((Loan) selfLoanList.get(position)).getBankName());
									loanBalView.setText(AppUtils.formatMoney(((Loan) selfLoanList.get(position)).getLoanBal()));
								}

								Log.e("loan", ((Loan) selfLoanList.get(position)).getBankName()
										+ ((Loan) selfLoanList.get(position)).getLoanBal());
							}

							// 填充下面还款方式的accout数据
							if (drawUseText.toString().equals("提前偿还贷款本金")) {
								// Account rows show the loan only when the draw use is early
								// principal repayment; for reimbursement they keep the link-card
								// values set by the draw-method listener.
								if (relationText.toString().equals("自己")) {
									// In this self branch the loan account is shown only when
									// AppUtils.isLinked also returns true.
									if (selfLoanAccountList.size() > 0 && AppUtils.isLinked(RepaymentGjjActivity.this)) {

										accountView.setText(AppUtils.maskAccountNumber(selfLoanAccountList.get(position)
												.getLoanAcct()));
										holderNameView.setText(AppUtils.maskName(selfLoanAccountList.get(position)
												.getCustName()));
										bankNameView.setText(selfLoanAccountList.get(position).getBankName());
									}
								} else {
									if (spouseLoanAccountList.size() > 0) {
										accountView.setText(AppUtils.maskAccountNumber(spouseLoanAccountList
												.get(position).getLoanAcct()));
										holderNameView.setText(AppUtils.maskName(spouseLoanAccountList.get(position)
												.getCustName()));
										bankNameView.setText(spouseLoanAccountList.get(position).getBankName());
									}
								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});
				} // 配偶Relation
				else {
					spouseLoanAdapter = new LoanSpinnerAdapter(RepaymentGjjActivity.this, spouseLoanList);
					loanSpinner.setAdapter(spouseLoanAdapter);

					// The spouse listener mirrors the self one, but reads spouseLoanList for the
					// bank and balance rows.
					loanSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

							// Shares the same static index as the self listener, so
							// submitRepayment reads whichever listener last fired.
							positionIndex.replace(0, positionIndex.length(), "" + position);

							if (spouseLoanList.size() > 0) {
								Log.e("getLoanBankName", ((Loan) spouseLoanList.get(position)).getBankName());

								if (((Loan) spouseLoanList.get(position)).getLoanBal() != null) {
									loanBankNameView.setText(((Loan) spouseLoanList.get(position)).getBankName());
									loanBalView.setText(AppUtils
											.formatMoney(((Loan) spouseLoanList.get(position)).getLoanBal()));
								}

								Log.e("loan", ((Loan) spouseLoanList.get(position)).getBankName()
										+ ((Loan) spouseLoanList.get(position)).getLoanBal());
							}

							// The relation is checked again at selection time, so which account
							// list fills the rows depends on the relation shown now, not on the
							// one in use when the listener was attached.
							if (drawUseText.toString().equals("提前偿还贷款本金")) {
								if (relationText.toString().equals("自己")) {
									if (selfLoanAccountList.size() > 0) {
										accountView.setText(AppUtils.maskAccountNumber(selfLoanAccountList.get(position)
												.getLoanAcct()));
										holderNameView.setText(AppUtils.maskName(selfLoanAccountList.get(position)
												.getCustName()));
										bankNameView.setText(selfLoanAccountList.get(position).getBankName());
									}
								} else {
									if (spouseLoanAccountList.size() > 0) {
										accountView.setText(AppUtils.maskAccountNumber(spouseLoanAccountList
												.get(position).getLoanAcct()));
										holderNameView.setText(AppUtils.maskName(spouseLoanAccountList.get(position)
												.getCustName()));
										bankNameView.setText(spouseLoanAccountList.get(position).getBankName());
									}
								}
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});
				}

				// Covers a self reply that produced no accounts, for example an empty array, which
				// skipped the layout switch above; the screen returns to step one.
				if (finalFlag == 0 && selfLoanAccountList.size() <= 0) {
					nextLayout.setVisibility(View.VISIBLE);
					loanInfoLayout.setVisibility(View.GONE);
					approvalNextLayout.setVisibility(View.GONE);
				}

				break;
			// Reply to the link-card lookup that onCreate starts with this handler when the user
			// has no linked card.
			case 13:
				String linkInfo = msg.obj.toString();
				// 判断是否登陆超时
				AppUtils.handleLoginTimeout(msg.obj.toString(), RepaymentGjjActivity.this, RepaymentGjjActivity.this);
				Log.e("activity卡", "5003>>>" + linkInfo);
				// On success the flags and card details are stored in preferences. The
				// reimbursement path reads linkCard, linkCardName and bankName from there for
				// display and for submission.
				if (JsonParser.getResCode(linkInfo).equals("000")) {
					prefsUtil.putString("is_have_link", "1");
					prefsUtil.putString("is_link", "1");
					String linkBody = JsonUtil.extractBody(linkInfo);
					try {

						JSONObject linkBodyJson = new JSONObject(linkBody);
						prefsUtil.putString("linkCard", linkBodyJson.optString("linkCard"));
						prefsUtil.putString("linkCardName", linkBodyJson.optString("linkCardName"));
						prefsUtil.putString("bankName", linkBodyJson.optString("bankName"));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// On any other code the card fields are cleared and both link flags set to
					// "0", so later reads find empty values, not stale ones.
					prefsUtil.putString("linkCard", "");
					prefsUtil.putString("linkCardName", "");
					prefsUtil.putString("bankName", "");
					prefsUtil.putString("is_have_link", "0");
					prefsUtil.putString("is_link", "0");
				}
				break;
			// Reply to the 5006 spouse check. The loading dialog shown in checkSpouse is dismissed
			// here.
			case 43:
				marriageDialog.dismiss();

				String marriageData = msg.obj.toString();
				Log.e("marriageData", marriageData);

				// 判断是否登陆超时
				AppUtils.handleLoginTimeout(msg.obj.toString(), RepaymentGjjActivity.this, RepaymentGjjActivity.this);

				if (JsonParser.getResCode(marriageData).equals("000")) {

					try {
						String marriageBody = JsonParser.extractBody(marriageData);
						JSONObject marriageJson = new JSONObject(marriageBody);
						// The flag is copied into checkFlagText in place, keeping the same
						// StringBuilder instance.
						checkFlagText.replace(0, checkFlagText.length(), marriageJson.optString("checkFlag"));
						// checkFlag
						Log.e("checkFlag", marriageJson.optString("checkFlag"));

						// Only checkFlag "1" moves on: the spouse's loans are then requested, with
						// arg1 set to 1 in the reply.
						if (marriageJson.optString("checkFlag").equals("1")) {
							Toast.makeText(RepaymentGjjActivity.this,
									"配偶校验成功,开始加载配偶贷款数据,请稍等", Toast.LENGTH_LONG).show();
							// With isPeiOu true, requestLoanInfo reads the ID and name from the
							// edit fields itself, so the two arguments passed here are not used.
							requestLoanInfo(certNoEdit.getText().toString(), custNameEdit.getText().toString(), true);
						} else {
							Toast.makeText(RepaymentGjjActivity.this, "配偶校验失败,请检查输入!", Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// Duration 0 is Toast.LENGTH_SHORT; the message adds the server's ResMsg.
					Toast.makeText(RepaymentGjjActivity.this,
							"婚姻检测失败,原因:" + JsonParser.getResMsg(marriageData), 0).show();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a 7005 request from the common header and sends it on a new thread, then posts the
	 * raw reply to the handler as what 46. The flag goes in arg1 as 1 for spouse or 0 for self.
	 * The reply then replaces the loan lists as described in case 46.
	 */
	private void requestLoanInfo(String certNO, String custName, boolean isPeiOu) {

		// 构建json报文
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", "7005");
		HashMap<String, String> body = new HashMap<String, String>();
		// 区分是否是配偶请求贷款
		if (!isPeiOu) {
			body.put("custIdNo", certNO);
			body.put("custName", custName);
		} else {
			// For a spouse request the certNO and custName parameters are ignored and the typed
			// edit-field values are sent.
			body.put("custIdNo", certNoEdit.getText().toString());
			body.put("custName", custNameEdit.getText().toString());
		}
		boolean finalFlag = isPeiOu;
		final String json = JsonUtil.buildRequest(header, body);
		Log.e("json", "request 7005");
		// The boolean becomes an int for Message.arg1, which the handler reads back as finalFlag.
		final int flag = finalFlag ? 1 : 0;
		// 发送请求
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// sendRequest blocks on this worker thread. Its string reply is passed to the
				// handler as msg.obj, because views may only be touched on the main thread.
				String data = httpHelper.sendRequest(json, "7005");
				Message loanMsg = new Message();
				loanMsg.what = 46;
				loanMsg.arg1 = flag;
				loanMsg.obj = data;
				handler.sendMessage(loanMsg);
			}
		});
		thread.start();
	}

	/**
	 * Opens the login screen; onCreate calls it when AppUtils.hasValidSession returns false.
	 */
	private void goToLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Creates the network client, local lookup, preferences and dialogs. onCreate calls it before
	 * anything else, because the session and status checks read prefsUtil and onDestroy reads
	 * postDialog.
	 */
	private void initHelpers() {
		httpHelper = new NetworkClient();
		sqlUtil = new SqlUtil(this);
		prefsUtil = new SharedPreferencesUtil(this);
		commitmentDialog = new CommitmentDialog(this);
		postDialog = new PostDialog(this);
		marriageDialog = new LoadingDialog(this, "正在进行婚姻校验,请稍等");
	}

	/**
	 * Shows the commitment dialog and registers the accept action after showing it. Accepting
	 * closes the dialog, shows the progress dialog and starts the 6012 submit.
	 */
	private void showCommitmentDialog() {
		commitmentDialog.show2();
		commitmentDialog.setAcceptListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commitmentDialog.dismiss();
				// The progress dialog is shown before submitRepayment, whatever that method then
				// decides.
				postDialog.show();
				submitRepayment();
			}
		});
	}

	/**
	 * Account status stored in preferences; onCreate treats "9" as a closed account.
	 */
	private String getAcctStatus() {
		return prefsUtil.getString("acctStatus");
	}

	/**
	 * Fills the text lists used by the spinners and header rows from the local code tables,
	 * through a SqlUtil local to this method. Must run before initViews, whose adapters are built
	 * on relationNames and drawMethodNames.
	 */
	private void loadDictionaries() {
		SqlUtil sqlUtil = new SqlUtil(this);
		drawReasonName = sqlUtil.queryNameByCode("21", "ZQYY");
		relationNames = new ArrayList<String>();
		// Index 0 is code "0" and index 1 is code "1", so a spinner position matches the relation
		// code; submitRepayment sends "0" when the text is 自己 and "1" otherwise.
		relationNames.add(sqlUtil.queryNameByCode("0", "RELATIVE"));
		relationNames.add(sqlUtil.queryNameByCode("1", "RELATIVE"));
		drawMethodNames = new ArrayList<String>();
		// The order is fixed: the draw-method listener treats position 0 as reimbursement and
		// position 1 as early principal repayment, and submitRepayment maps these texts to drawUse
		// "0" and "1".
		drawMethodNames.add("报销已偿还的贷款本息");
		drawMethodNames.add("提前偿还贷款本金");

		// The stored status code is turned into its display name for the header row.
		acctStatusName = sqlUtil.queryNameByCode(prefsUtil.getString("acctStatus"),
				"ACCTSTATUS");
	}

	/**
	 * Finds every view, fills the header rows from preferences, and wires the relation spinner,
	 * draw-method spinner, ID-number watcher and click rows. Listeners here read views such as
	 * loanBankNameView that are assigned further down, so they depend on callbacks arriving after
	 * this method returns.
	 */
	private void initViews() {
		// 表1
		custAcctView = (TextView) findViewById(R.id.draw_repayment_gjj_ed101);
		custNameView = (TextView) findViewById(R.id.draw_repayment_gjj_ed102);
		acctDateView = (TextView) findViewById(R.id.draw_repayment_gjj_ed103);
		acctStatusView = (TextView) findViewById(R.id.draw_repayment_gjj_ed104);
		balanceView = (TextView) findViewById(R.id.draw_repayment_gjj_ed105);
		reasonView = (TextView) findViewById(R.id.draw_repayment_gjj_ed106);

		// Header values come from preferences; the name is masked, the date formatted and the
		// balance money-formatted by AppUtils.
		custAcctView.setText(prefsUtil.getString("custAcct"));

		custNameView.setText(AppUtils.maskName(prefsUtil.getString("custName")));

		acctDateView.setText(AppUtils.formatDateChinese(prefsUtil.getString("acctDate")));
		acctStatusView.setText(acctStatusName);
		balanceView.setText(AppUtils.formatMoney(prefsUtil.getString("bal")));
		reasonView.setText(drawReasonName);

		cardErrorView = (TextView) findViewById(R.id.draw_repayment_show_card_error);

		// 返回
		backLayout = (LinearLayout) findViewById(R.id.draw_repayment_gjj_back_linear);
		commitmentLayout = (RelativeLayout) findViewById(R.id.draw_repayment_gjj_rl400);
		backLayout.setOnClickListener(this);
		commitmentLayout.setOnClickListener(this);
		// 表2
		certNoEdit = (EditText) findViewById(R.id.draw_repayment_gjj_ed202);
		custNameEdit = (EditText) findViewById(R.id.draw_repayment_gjj_ed203);
		loanBalView = (TextView) findViewById(R.id.draw_repayment_gjj_ed205);

		relationSpinner = (Spinner) findViewById(R.id.draw_repayment_gjj_ed201);

		nextLayout = (LinearLayout) findViewById(R.id.draw_repayment_gjj_next);
		loanInfoLayout = (LinearLayout) findViewById(R.id.draw_repayment_loan_info);
		approvalNextLayout = (LinearLayout) findViewById(R.id.draw_repayment_shenpi_next);
		approvalLayout = (LinearLayout) findViewById(R.id.draw_repayment_gjj_shenpi);
		// 加载 relationSpinner 的 事件
		ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(RepaymentGjjActivity.this,
				R.layout.item_spinner_show, relationNames);
		// Selecting a relation copies its text into relationText, which the rest of the class
		// compares with 自己 to choose between self and spouse.
		relationSpinner.setAdapter(relationAdapter);
		relationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				relationText.replace(0, relationText.length(), relationNames.get(position));
				Log.e("点击了finalRelation", relationText.toString());
				if (relationText.toString().equals("自己")) {
					// For self, TYPE_NULL makes the fields read-only and they show the masked
					// stored ID and name; the loans were already requested in onCreate.
					certNoEdit.setInputType(InputType.TYPE_NULL);
					custNameEdit.setInputType(InputType.TYPE_NULL);

					certNoEdit.setText(AppUtils.maskIdCard(prefsUtil.getString("certNo")));

					custNameEdit.setText(AppUtils.maskName(prefsUtil.getString("custName")));

				} else {
					// For any other relation the fields become editable and empty, and the screen
					// returns to step one, so the spouse must be checked and loaded again.
					certNoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					custNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
					certNoEdit.setText("");
					custNameEdit.setText("");

					// 清空贷款银行
					loanBankNameView.setText("");

					nextLayout.setVisibility(View.VISIBLE);
					loanInfoLayout.setVisibility(View.GONE);
					approvalNextLayout.setVisibility(View.GONE);
					approvalLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		approvalNextLayout.setOnClickListener(this);
		// 表3
		accountView = (TextView) findViewById(R.id.draw_repayment_gjj_ed303);
		holderNameView = (TextView) findViewById(R.id.draw_repayment_gjj_ed304);
		bankNameView = (TextView) findViewById(R.id.draw_repayment_gjj_ed305);
		loanBankNameView = (TextView) findViewById(R.id.draw_repayment_gjj_bank_name);
		drawMethodSpinner = (Spinner) findViewById(R.id.draw_repayment_gjj_ed301);

		ArrayAdapter<String> methondAdapter = new ArrayAdapter<String>(RepaymentGjjActivity.this,
				R.layout.item_spinner_show, drawMethodNames);
		// Selecting a draw use stores its text in drawUseText, which the loan listeners and
		// submitRepayment compare against the two fixed strings.
		drawMethodSpinner.setAdapter(methondAdapter);
		drawMethodSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// 记录选择的提取用途
				drawUseText.replace(0, drawUseText.length(), drawMethodNames.get(position));

				Log.e("drawMethod", drawUseText.toString());
				Log.e("position", "" + position);
				// Position 0, reimbursement, shows the linked card from preferences; position 1
				// shows the loan account at positionIndex for the current relation.
				if (position == 0) {

					accountView.setText(AppUtils.maskAccountNumber(prefsUtil.getString("linkCard")));
					holderNameView.setText(AppUtils.maskName(prefsUtil.getString("linkCardName")));
					bankNameView.setText(prefsUtil.getString("bankName"));

				} else if (position == 1) {
					// 提前偿还贷款本金
					if (relationText.toString().equals("自己")) {

						if (selfLoanAccountList.size() > 0) {
							Log.e("finalPosition", positionIndex.toString());
							// positionIndex comes from the last loan-spinner selection; if no
							// selection was made it is still "0", which names the first loan.
							LoanAccount loanAcc = selfLoanAccountList.get(Integer.valueOf(positionIndex.toString()));
							// A null field leaves the view with its previous text instead of
							// clearing it.
							if (loanAcc.getLoanAcct() != null) {
								accountView.setText(AppUtils.maskAccountNumber(loanAcc.getLoanAcct()));
							} else {
								Log.e("error", "贷款账号为空");
							}

							if (loanAcc.getCustName() != null) {
								holderNameView.setText(AppUtils.maskName(loanAcc.getCustName()));
							}
							if (loanAcc.getBankName() != null) {
								bankNameView.setText(loanAcc.getBankName());
							}

						} else {
							// Empty list for this relation: only a toast, and the account rows
							// keep the text they had.
							Toast.makeText(RepaymentGjjActivity.this, "没有贷款信息", 0).show();
						}
					} else {
						if (spouseLoanAccountList.size() > 0) {
							Log.e("finalPosition", positionIndex.toString());
							LoanAccount loanAcc = spouseLoanAccountList.get(Integer.valueOf(positionIndex.toString()));

							if (loanAcc.getLoanAcct() != null) {
								accountView.setText(AppUtils.maskAccountNumber(loanAcc.getLoanAcct()));
							} else {
								Log.e("error", "贷款账号为空");
							}

							if (loanAcc.getCustName() != null) {
								holderNameView.setText(AppUtils.maskName(loanAcc.getCustName()));
							}
							if (loanAcc.getBankName() != null) {
								bankNameView.setText(loanAcc.getBankName());
							}

						} else {
							Toast.makeText(RepaymentGjjActivity.this, "没有贷款信息", 0).show();
						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 加载贷款spinner

		loanSpinner = (Spinner) findViewById(R.id.draw_repayment_gjj_ed204);

		nextLayout.setOnClickListener(this);

		// Validates the ID number as it is typed and shows or hides the error label, but only when
		// relationText is exactly 配偶.
		certNoEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (relationText.toString().equals("配偶")) {
					// 校验配偶身份证号
					String spouseCertNo = certNoEdit.getText().toString();
					// AppUtils.isValidIdCard decides validity; the label is made INVISIBLE, not
					// GONE, so the layout does not shift.
					if (!AppUtils.isValidIdCard(spouseCertNo)) {
						cardErrorView.setVisibility(View.VISIBLE);
					} else {
						cardErrorView.setVisibility(View.INVISIBLE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Sends the 5006 spouse check with the user's stored ID and name and the typed spouse ID and
	 * name; the reply goes to the handler's 43 case. The loading dialog is shown before the
	 * relation check below, and is dismissed when case 43 runs.
	 */
	public void checkSpouse() {

		marriageDialog.show();

		// 构建json
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams
				.buildHeader());
		// TrsCode picks the service; the same header builder is shared with 7005 and 6012.
		header.put("TrsCode", "5006");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("custIdNo", prefsUtil.getString("certNo"));
		body.put("custName", prefsUtil.getString("custName"));
		// The mate fields are taken as typed; onClick has checked the ID format and that the name
		// is not empty before calling this.
		body.put("mateIdNo", certNoEdit.getText().toString());
		body.put("mateName", custNameEdit.getText().toString());
		final String json = JsonUtil.buildRequest(header, body);
		Log.e("json", "request 5006");

		// 发送婚姻检测json码
		if (relationText.toString().equals("配偶")) {
			// 发送请求
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String data = httpHelper.sendRequest(json,
							"5006");
					Message msg = new Message();
					msg.what = 43;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}

	}

	/**
	 * Builds and sends the 6012 withdrawal for the loan at positionIndex in the current relation's
	 * account list. Relation and draw use decide the body fields; the reply goes to the handler's
	 * case 1.
	 */
	protected void submitRepayment() {
		// 构建json报文
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams
				.buildHeader());
		header.put("TrsCode", "6012");
		HashMap<String, String> body = new HashMap<String, String>();
		// 必要参数
		body.put("custAcct", prefsUtil.getString("custAcct"));
		body.put("custName", prefsUtil.getString("custName"));
		body.put("custIdNo", prefsUtil.getString("certNo"));
		// Fixed values sent on every submit.
		body.put("acctKind", "1");
		body.put("drawReason", "21");
		body.put("closeFlag", "0");

		LoanAccount loanAcc = null;
		// 贷款索引
		Integer index = Integer.valueOf(positionIndex.toString());

		// Index must be below the chosen list's size. It comes from the spinner built on the
		// matching Loan list, filled in the same loop with the same length.
		Log.e("自己size", "" + selfLoanAccountList.size());
		Log.e("配偶size", "" + spouseLoanAccountList.size());
		// If the selected relation has no loan accounts, nothing is sent and no progress dialog is shown here.
		if ((relationText.toString().equals("自己") ? selfLoanAccountList : spouseLoanAccountList).size() == 0) {
			Toast.makeText(this, "没有查询到贷款账号,提交失败", Toast.LENGTH_SHORT).show();
		} else {
			// Shown only when the request will be sent; the empty-list branch returns without a
			// network call.
			postDialog.show();
			if (relationText.toString().equals("自己")) {
				loanAcc = selfLoanAccountList.get(index);
			} else {
				loanAcc = spouseLoanAccountList.get(index);
			}
			// 必要参数
			if (drawUseText.toString().equals("报销已偿还的贷款本息")) {
				// Reimbursement text maps to drawUse "0", any other text to "1".
				body.put("drawUse", "0");
			} else {
				body.put("drawUse", "1");
			}
			// Self sends the stored ID and name as cqIdNo and cqName; a spouse sends the typed
			// values checked by 5006.
			if (relationText.toString().equals("自己")) {
				body.put("relation", "0");
				body.put("cqIdNo", prefsUtil.getString("certNo"));
				body.put("cqName", prefsUtil.getString("custName"));
			} else {
				body.put("relation", "1");
				body.put("cqIdNo", certNoEdit.getText().toString());
				body.put("cqName", custNameEdit.getText().toString());
			}
			// For reimbursement the money goes to the linked card stored by case 13; the bank code
			// is looked up by bank name in the local BANKCODE table.
			if (drawUseText.toString().equals("报销已偿还的贷款本息")) {
				body.put("traninAcct", prefsUtil.getString("linkCard"));
				body.put("traninAcctName", prefsUtil.getString("linkCardName"));
				body.put("traninBank", prefsUtil.getString("bankName"));

				body.put("traninBankCode",
						sqlUtil.queryCodeByName(prefsUtil.getString("bankName"), "BANKCODE"));
			} else {

				// For early repayment the money goes to the loan account itself, with its bank
				// code found the same way.
				body.put("traninAcct", loanAcc.getLoanAcct());
				body.put("traninAcctName", loanAcc.getCustName());
				body.put("traninBank", loanAcc.getBankName());

				body.put("traninBankCode",
						sqlUtil.queryCodeByName(loanAcc.getBankName(), "BANKCODE"));
			}

			// The loan balance that follows is taken from the text shown on screen with commas
			// removed, for example "1,234.56" becomes "1234.56".
			body.put("bankCode", prefsUtil.getString("bankCode"));
			body.put("loanAcctNo", loanAcc.getLoanAcct());
			// 贷款余额
			body.put("loanBal", loanBalView.getText().toString().replace(",", ""));

			body.put("certType", "A");

			// The request string is final so the worker thread can capture it; sendRequest blocks
			// off the main thread.
			final String json = JsonUtil.buildRequest(header, body);
			Log.e("公积金贷款json", "request 6012");

			// 发送请求
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String data = httpHelper.sendRequest(json, "6012");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			});
			thread.start();
		}

	}

	/**
	 * Handles the four clickable rows registered in initViews.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.draw_repayment_gjj_back_linear:
			this.onBackPressed();
			break;

		// Step-one button: self loans are fetched at once, but a spouse must pass the ID-format
		// and name check, then the 5006 check, before their loans are fetched.
		case R.id.draw_repayment_gjj_next:

			if (relationText.toString().equals("自己")) {
				requestLoanInfo(prefsUtil.getString("certNo"),
						prefsUtil.getString("custName"), false);
			} else {
				// 配偶信息

				if (AppUtils.isValidIdCard(certNoEdit.getText().toString())
						&& custNameEdit.getText().toString().length() >= 1) {
					// 检测是否有配偶
					checkSpouse();
				} else {
					// Duration 0 is Toast.LENGTH_SHORT; the error label is set again so it shows
					// the ID field's current state.
					Toast.makeText(RepaymentGjjActivity.this, "请检查输入", 0).show();
					if (!AppUtils.isValidIdCard(certNoEdit.getText().toString())) {
						cardErrorView.setVisibility(View.VISIBLE);
					} else {
						cardErrorView.setVisibility(View.INVISIBLE);
					}
				}

			}

			break;
		// Commitment row: nothing happens without a network. Reimbursement also needs
		// AppUtils.checkLinkCardBound to return true, since it pays into the linked card.
		case R.id.draw_repayment_gjj_rl400:

			if (NetworkUtil.isNetworkAvailable(this)) {

				if (drawUseText.toString().equals("报销已偿还的贷款本息")) {

					if (AppUtils.checkLinkCardBound(this)) {
						showCommitmentDialog();
					}

				} else {
					showCommitmentDialog();
				}

			}

			break;
		// Approval-next button: with loans for the current relation it reveals the approval
		// section; without them it returns to step one.
		case R.id.draw_repayment_shenpi_next:
			Log.e("loanAccountlList", "" + selfLoanAccountList.size());
			Log.e("PeiOu", "" + spouseLoanAccountList.size());

			if (relationText.toString().equals("自己")) {
				if (selfLoanAccountList.size() < 1) {
					Toast.makeText(this, "没有查询到贷款信息,请重新加载!", 0).show();
					nextLayout.setVisibility(View.VISIBLE);
					approvalNextLayout.setVisibility(View.GONE);
					approvalLayout.setVisibility(View.GONE);
					loanInfoLayout.setVisibility(View.GONE);
				} else {
					approvalNextLayout.setVisibility(View.GONE);
					approvalLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (spouseLoanAccountList.size() < 1) {
					Toast.makeText(this, "没有查询到贷款信息,请重新加载!", 0).show();
					nextLayout.setVisibility(View.VISIBLE);
					approvalNextLayout.setVisibility(View.GONE);
					approvalLayout.setVisibility(View.GONE);
					loanInfoLayout.setVisibility(View.GONE);
				} else {
					approvalNextLayout.setVisibility(View.GONE);
					approvalLayout.setVisibility(View.VISIBLE);
				}
			}

			break;
		}

	}

	/**
	 * Sets the layout, registers the activity with AppManager and creates the helpers, then checks
	 * the session and account status before loading anything. On an invalid session or a closed
	 * account it leaves through onBackPressed and does not build the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayment_gjj);
		AppManager.getInstance().addActivity(this);

		// Must come before the session and status checks, which read preferences through
		// prefsUtil.
		initHelpers();

		if (!AppUtils.hasValidSession(this)) {

			onBackPressed();

			goToLogin();

		} else {

			// 判断账号是否已销户
			if (!getAcctStatus().equals("9")) {
				// 第一在提取前验证绑定状况,如果没有绑定则进行一次绑定验证
				if (!AppUtils.isLinked(this)) {
					// The handler is passed along so the lookup's result can reach it; case 13
					// stores the card details in preferences.
					AppUtils.fetchLinkCardInfo(this, handler);
				}
				// Dictionaries first, because initViews binds the spinners to the lists built
				// here.
				loadDictionaries();
				// The self loan request starts before initViews. Its reply arrives as a handler
				// message, handled on the main thread only after onCreate returns and the views
				// exist.
				requestLoanInfo(prefsUtil.getString("certNo"), prefsUtil.getString("custName"),
						false);
				initViews();
			} else {
				// Status "9" stops the flow before any request or view setup.
				Toast.makeText(this, "您的账户已销户,无法办理此业务", Toast.LENGTH_SHORT).show();
				onBackPressed();
			}

		}

	}

	/**
	 * Ensures a submit dialog still showing is closed when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The null check covers a destroy before initHelpers has run.
		if (postDialog != null && postDialog.isShowing()) {
			postDialog.dismiss();
		}
	}

}
