/*
 * Lets a signed-in user fill in, save and submit a low-income interest-subsidy application.
 * onCreate sets up helpers and, unless the account status is "9", loads regions, binds views and
 * sends request 7025. Every request follows one path: build head and body maps, run NetworkClient
 * on a new thread, then post the reply to `handler`, which branches on message.what. onClick first
 * copies every form value into the string fields; validateInput and submitApply (7028) read those
 * copies, and a saved application can then go to review (7029). Family members (request 10) and
 * materials (request 1) come back through onActivityResult and are kept in `familyMembers`,
 * `materials` and `uniqueNo`.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.entity.LowIncome;
import com.zentadex.xmgjj.entity.LowIncome2;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AmountInputHelper;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 低收入贴息申请页面
 */
public class LowIncomeApply extends Activity implements View.OnClickListener {

    /**
     * Copies of the form values, refreshed at the top of every onClick; validateInput and
     * submitApply read these copies, not the widgets. uniqueNo is different: it is set only from
     * the material screen's result and cleared when the materials are rebuilt or reported changed,
     * so null means materials still have to be sent.
     */
    private String workUnit, familyNum, lastYear, buildAddr, loanBank, loanAcct, loanDate,
            familyYearIncome, housePhone, telphone, civilAffairsName, region, street, village,
            uniqueNo;

    private TextView nameText, acctText, familyCountText, lastYearText, loanBankText, loanAcctText,
            loanDateText, familyButtonText, materialText;
    /**
     * Both spinners list the same REGIONTYPE names from regionList, so a selection is a display
     * name and is turned back into a code only in submitApply.
     */
    private Spinner civilAffairsSpinner, regionSpinner;
    private EditTextWithDel workUnitInput, buildAddrInput, incomeInput, housePhoneInput, telphoneInput,
            streetInput, villageInput;

    /**
     * Shared by all four request methods and called only from their background threads.
     */
    private NetworkClient serverConnector = new NetworkClient();
    private SharedPreferencesUtil prefs;
    private SqlUtil sqlUtil;

    /**
     * REGIONTYPE display names with the "请选择" placeholder at index 0. The handler searches it by
     * name to preselect the spinners, so its order must match the adapters built from it.
     */
    private List<String> regionList;
    /**
     * Shown at the start of every request method and dismissed at the top of handleMessage, so
     * each request is paired with exactly one reply message.
     */
    private ProgressDialog progressDialog;

    /**
     * Current family member list. It is passed to AddFamilyActivity, replaced by that screen's
     * result or by the 7025 reply, and sent with 7028 through buildRequestWithFamily. Code that
     * assigns it resets it to an empty list when the source gives null.
     */
    private ArrayList<LowIncome.FamilyMemberBean> familyMembers = new ArrayList<>();
    /**
     * Material entries passed to RyRyActivity and replaced by the list it returns under "cailiao".
     */
    private ArrayList<Limage> materials = new ArrayList<>();
    /**
     * Application code from a 7025 reply with status "01" or from a 7028 reply. 7028 sends it back
     * so the same application is updated, and 7029 sends it alone.
     */
    private String txApplyCode;

    /**
     * 处理各接口的返回结果
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any parsing, so it also closes on replies that fail
            // below.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String response = msg.obj.toString();
            // Only the header part is parsed here; a header that isn't valid JSON ends handling
            // with a network-failure toast, and no branch below runs.
            String head = JsonUtil.extractHead(response);
            JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(head);
            } catch (JSONException e) {
                Toast.makeText(LowIncomeApply.this, "网络故障!", Toast.LENGTH_LONG).show();
                return;
            }

            // A reply counts as usable only when the raw text and the result message extracted by
            // JsonParser are both non-empty; otherwise a connection-failure toast is shown.
            if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty(JsonParser.getResMsg(response))) {
                String resCode = resultJson.optString("ResCode");
                // ResCode "014" sends the user to LoginActivity and closes this screen, whatever
                // request produced the reply.
                if ("014".equals(resCode)) {
                    Toast.makeText(LowIncomeApply.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(LowIncomeApply.this, LoginActivity.class));
                    finish();
                } else {
                    // Shared builder for the result dialogs below. Its only button closes the
                    // dialog and calls onBackPressed, so confirming any dialog built from it
                    // leaves this screen.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LowIncomeApply.this);
                    alertDialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LowIncomeApply.this.onBackPressed();
                        }
                    });

                    // message.what names the request that produced the reply: 12362 from
                    // requestLoanInfo (7025), 12363 from requestFamilyInfo (7026), 12364 from
                    // submitApply (7028) and 12365 from submitReview (7029).
                    switch (msg.what) {
                        case 12362:
                            // "000" and "024" share the outer case and are split by the inner
                            // switch; any other code shows the failure dialog with the server's
                            // ResMsg.
                            switch (resCode) {
                                case "000":
                                case "024":
                                    switch (resCode) {
                                        case "000":
                                            String bodyData = JsonUtil.extractBody(response);
                                            LowIncome lowIncome = JSONArray.parseObject(bodyData, LowIncome.class);
                                            // Only Txstatus "01" fills the form so it can be
                                            // edited. Any other status shows the in-approval
                                            // dialog, whose button takes the user back.
                                            if ("01".equals(lowIncome.getTxstatus())) {
                                                familyMembers = (ArrayList) lowIncome.getFamilyMember();
                                                nameText.setText(AppUtils.maskName(lowIncome.getCustName()));
                                                acctText.setText(lowIncome.getCustAcct());
                                                workUnitInput.setText(lowIncome.getCompName());
                                                if (familyMembers == null) {
                                                    familyMembers = new ArrayList<>();
                                                    familyCountText.setText("1");
                                                } else {
                                                    // The count includes the applicant. With 3 members,
                                                    // one of whose relation maps to "自己", it shows 3;
                                                    // with 3 members and none of them the applicant, it
                                                    // shows 4. No member list at all shows 1.
                                                    if (hasSelfMember()) {
                                                        familyCountText.setText(familyMembers.size() + "");
                                                    } else {
                                                        familyCountText.setText((familyMembers.size() + 1) + "");
                                                    }
                                                }
                                                lastYearText.setText(lowIncome.getLastYear());
                                                buildAddrInput.setText(lowIncome.getBuildAddr());
                                                // The reply carries a bank code, which SqlUtil turns
                                                // into the display name under BANKCODE; submitApply
                                                // later turns that name back into a code with
                                                // queryCodeByName.
                                                loanBankText.setText(sqlUtil.queryNameByCode(lowIncome.getLoanBank(), "BANKCODE"));
                                                loanAcctText.setText(lowIncome.getLoanAcct());
                                                loanDateText.setText(AppUtils.formatDateChinese(lowIncome.getLoanDate()));

                                                // Shown with thousands separators from formatMoney;
                                                // submitApply strips the commas before sending.
                                                incomeInput.setText(AppUtils.formatMoney(lowIncome.getFamilyYearIncome()));
                                                housePhoneInput.setText(lowIncome.getHousePhone());
                                                telphoneInput.setText(lowIncome.getTelphone());
                                                streetInput.setText(lowIncome.getStreet());
                                                villageInput.setText(lowIncome.getVillage());
                                                familyButtonText.setText("查看已添加家庭成员信息");

                                                // The code is turned into a REGIONTYPE name and
                                                // matched against regionList; the first match is
                                                // selected. With no match the spinner stays on its
                                                // first item, the placeholder, which validateInput
                                                // rejects.
                                                for (int i = 0; i < regionList.size(); i++) {
                                                    if (sqlUtil.queryNameByCode(lowIncome.getCivilAffairsCode(), "REGIONTYPE").equals(regionList.get(i))) {
                                                        civilAffairsSpinner.setSelection(i, true);
                                                        break;
                                                    }
                                                }

                                                for (int i2 = 0; i2 < regionList.size(); i2++) {
                                                    if (sqlUtil.queryNameByCode(lowIncome.getRegion(), "REGIONTYPE").equals(regionList.get(i2))) {
                                                        regionSpinner.setSelection(i2, true);
                                                        break;
                                                    }
                                                }

                                                // Kept so that a later 7028 submission is sent with
                                                // this existing application code.
                                                txApplyCode = lowIncome.getTxApplyCode();
                                            } else {
                                                alertDialog.setTitle("提交成功");
                                                alertDialog.setMessage("贴息申请正在审批中，请进行低收入贴息查询，确认当前审批状态！");
                                                alertDialog.show();
                                            }
                                            break;
                                        case "024":
                                            // "024" chains a 7026 request; its reply comes back as
                                            // message 12363 and prefills the form from an earlier
                                            // application.
                                            requestFamilyInfo();
                                            break;
                                    }
                                    break;
                                default:
                                    alertDialog.setTitle("提交失败");
                                    alertDialog.setMessage("原因:" + resultJson.optString("ResMsg"));
                                    alertDialog.show();
                            }
                            break;
                        case 12363:
                            switch (resCode) {
                                case "000": {
                                    String bodyData = JsonUtil.extractBody(response);
                                    try {
                                        JSONObject obj = new JSONObject(bodyData);
                                        // Only the first entry of the "txApplyInf" array is used.
                                        // A null or empty array leaves the fields as initViews set
                                        // them.
                                        List<LowIncome2> lowIncome2s = JSONArray.parseArray(obj.getString("txApplyInf"), LowIncome2.class);
                                        if (lowIncome2s != null && !lowIncome2s.isEmpty()) {
                                            String familyNum = lowIncome2s.get(0).getFamilyNum();
                                            // A stored count of "0" is shown as "1", the same
                                            // value used elsewhere when no members are recorded.
                                            if ("0".equals(familyNum)) {
                                                familyNum = "1";
                                            }
                                            familyCountText.setText(familyNum);
                                            workUnitInput.setText(lowIncome2s.get(0).getCompName());
                                            lastYearText.setText(lowIncome2s.get(0).getLastYear());
                                            buildAddrInput.setText(lowIncome2s.get(0).getBuildAddr());
                                            loanBankText.setText(sqlUtil.queryNameByCode(lowIncome2s.get(0).getLoanBank(), "BANKCODE"));
                                            loanAcctText.setText(lowIncome2s.get(0).getLoanAcct());
                                            loanDateText.setText(AppUtils.formatDateChinese(lowIncome2s.get(0).getLoanDate()));
                                        }
                                    } catch (JSONException e) {
                                        // getString throws when the body isn't JSON or has no
                                        // "txApplyInf", and that case ends in this toast.
                                        Toast.makeText(LowIncomeApply.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                                default:
                                    alertDialog.setTitle("提交失败");
                                    alertDialog.setMessage("原因:" + resultJson.optString("ResMsg"));
                                    alertDialog.show();
                            }
                            break;
                        case 12364:
                            switch (resCode) {
                                case "000": {
                                    String bodyData = JsonUtil.extractBody(response);
                                    try {
                                        JSONObject stringStringHashMap = new JSONObject(bodyData);
                                        // The key is checked before getString so that a reply
                                        // without it doesn't throw; txApplyCode then keeps any
                                        // earlier value, such as one from 7025.
                                        if (stringStringHashMap.toString().contains("txApplyCode")) {
                                            txApplyCode = stringStringHashMap.getString("txApplyCode");
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(LowIncomeApply.this, "交易失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    // After a save, this second dialog offers an immediate 7029
                                    // review or a return to the previous screen.
                                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(LowIncomeApply.this);
                                    alertDialog2.setPositiveButton("马上提交审核", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitReview();
                                        }
                                    });
                                    alertDialog2.setNegativeButton("以后提交", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LowIncomeApply.this.onBackPressed();
                                        }
                                    });
                                    alertDialog2.setTitle("提交成功");
                                    alertDialog2.setMessage("数据已保存是否马上提交审核?");
                                    // The review option is offered only when an application code
                                    // is known, because submitReview sends nothing else.
                                    if (!TextUtils.isEmpty(txApplyCode)) {
                                        alertDialog2.show();
                                    } else {
                                        Toast.makeText(LowIncomeApply.this, "交易失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                                default:
                                    alertDialog.setTitle("提交失败");
                                    alertDialog.setMessage("原因:" + resultJson.optString("ResMsg"));
                                    alertDialog.show();
                            }
                            break;
                        case 12365:
                            switch (resCode) {
                                case "000":
                                    // On success and on failure the server's ResMsg is shown
                                    // through the shared builder, so confirming either dialog
                                    // leaves the screen.
                                    String resMsg = resultJson.optString("ResMsg");
                                    alertDialog.setTitle("提交成功");
                                    alertDialog.setMessage(resMsg);
                                    alertDialog.show();
                                    break;
                                default:
                                    resMsg = resultJson.optString("ResMsg");
                                    alertDialog.setTitle("提交失败");
                                    alertDialog.setMessage("原因:" + resMsg);
                                    alertDialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Toast.makeText(LowIncomeApply.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取账户状态
     */
    private String getAcctStatus() {
        // Read from SharedPreferencesUtil under "acctStatus". onCreate compares it with "9", the
        // value for which it shows the account-closed message.
        return prefs.getString("acctStatus");
    }

    /**
     * 初始化工具类
     */
    private void initHelpers() {
        // Has to run before any request or view setup, because every request method, the handler
        // and the lookups use the dialog, prefs and sqlUtil.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    /**
     * 加载行政区域列表
     */
    private void loadRegionList() {
        // The list has to be loaded before initViews, which gives it to both spinner adapters. The
        // placeholder at index 0 is the default selection, and validateInput rejects it.
        regionList = sqlUtil.queryNamesByType("REGIONTYPE");
        regionList.add(0, "请选择");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.draw_low_income_custAcct)).setText(AppUtils.maskIdCard(prefs.getString("certNo")));
        // Name and account are first filled from stored preferences; a 7025 reply with status "01"
        // overwrites them with server values.
        nameText = (TextView) findViewById(R.id.draw_low_income_custName);
        nameText.setText(AppUtils.maskName(prefs.getString("custName")));
        acctText = (TextView) findViewById(R.id.draw_low_income_acctDate);
        acctText.setText(prefs.getString("custAcct"));
        workUnitInput = (EditTextWithDel) findViewById(R.id.draw_low_income_acctStatus);
        familyCountText = (TextView) findViewById(R.id.draw_low_income_bal);
        lastYearText = (TextView) findViewById(R.id.draw_low_income_drawReason);
        buildAddrInput = (EditTextWithDel) findViewById(R.id.draw_low_income_closeFlag);
        loanBankText = (TextView) findViewById(R.id.draw_low_income_relation);
        loanAcctText = (TextView) findViewById(R.id.draw_low_income_houseType);

        incomeInput = (EditTextWithDel) findViewById(R.id.draw_low_income_cqIdNo);
        housePhoneInput = (EditTextWithDel) findViewById(R.id.draw_low_income_cqName);
        telphoneInput = (EditTextWithDel) findViewById(R.id.draw_low_income_houseGuarNo);
        civilAffairsSpinner = (Spinner) findViewById(R.id.draw_low_income_czIdNo);
        regionSpinner = (Spinner) findViewById(R.id.draw_low_income_czName);
        streetInput = (EditTextWithDel) findViewById(R.id.draw_low_income_traninAcct);
        villageInput = (EditTextWithDel) findViewById(R.id.draw_low_income_traninAcctName);

        materialText = (TextView) findViewById(R.id.draw_low_income_chooseImage);
        TextView draw_low_income_btn = (TextView) findViewById(R.id.draw_low_income_btn);
        TextView draw_low_income_tv500 = (TextView) findViewById(R.id.draw_low_income_tv500);
        // Each spinner gets its own adapter, but both adapters share the same regionList instance.
        SpinnerTextAdapter adapter = new SpinnerTextAdapter(LowIncomeApply.this, regionList);
        civilAffairsSpinner.setAdapter(adapter);
        SpinnerTextAdapter adapter1 = new SpinnerTextAdapter(LowIncomeApply.this, regionList);
        regionSpinner.setAdapter(adapter1);
        familyButtonText = (TextView) findViewById(R.id.draw_low_income_traninBank);
        loanDateText = (TextView) findViewById(R.id.draw_low_income_houseContractNo);
        materialText = (TextView) findViewById(R.id.draw_low_income_chooseImage);

        // 年收入输入变化后重新格式化金额
        incomeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input that AmountInputHelper rejects is left as typed. setText below fires this
                // watcher again, so the comparison with AmountInputHelper.rawAmount decides
                // whether another rewrite takes place.
                if (!AmountInputHelper.validateInput(incomeInput))
                    return;
                if (!AmountInputHelper.rawAmount.equals(incomeInput.getText().toString().trim().replaceAll(",", ""))) {
                    incomeInput.setText(AmountInputHelper.formatAmount(incomeInput.getText().toString().trim().replaceAll(",", ""), incomeInput));
                    // The cursor goes to the end of the formatted text; the length comes from
                    // formatting the text just set a second time.
                    incomeInput.setSelection(
                            AmountInputHelper.formatAmount(incomeInput.getText().toString().trim().replaceAll(",", ""), incomeInput).length());
                }
            }
        });

        // All clickable views route to onClick, which tells them apart by view id.
        materialText.setOnClickListener(this);
        draw_low_income_btn.setOnClickListener(this);
        draw_low_income_tv500.setOnClickListener(this);
        familyButtonText.setOnClickListener(this);

        findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);
    }

    /**
     * 请求贴息接口
     */
    private void requestLoanInfo() {
        // Head is the common header from ApiParams plus TrsCode 7025; the body holds only the
        // stored certificate number. JSON is built on the UI thread, the network call runs on a
        // new thread, and the reply goes through `handler` so that widgets are updated on the main
        // thread.
        progressDialog.show();
        HashMap<String, String> head = new HashMap<>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "7025");
        head.put("TrsChildCode", "");

        HashMap<String, String> body = new HashMap<>();
        body.put("custIdNo", prefs.getString("certNo"));
        String json = JsonUtil.buildRequest(head, body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = serverConnector.request(json, "7025");
                Message message = new Message();
                message.what = 12362;
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 查询已有申请信息
     */
    private void requestFamilyInfo() {
        // Same pattern as requestLoanInfo with TrsCode 7026 and message 12363; it is called only
        // from the "024" branch of the 7025 reply.
        progressDialog.show();
        HashMap<String, String> head = new HashMap<>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "7026");
        head.put("TrsChildCode", "");

        HashMap<String, String> body = new HashMap<>();
        body.put("custIdNo", prefs.getString("certNo"));
        String json = JsonUtil.buildRequest(head, body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = serverConnector.request(json, "7026");
                Message message = new Message();
                message.what = 12363;
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Checks run in a fixed order and stop at the first failure with one toast. The phone
        // number is checked for emptiness before its format, and materials (uniqueNo) come last.
        // The fields it reads must have been refreshed by onClick.
        if (TextUtils.isEmpty(workUnit)) {
            Toast.makeText(LowIncomeApply.this, "请输入工作单位！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(buildAddr)) {
            Toast.makeText(LowIncomeApply.this, "请输入购房地址！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(familyYearIncome)) {
            Toast.makeText(LowIncomeApply.this, "请输入申请人年收入！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(telphone)) {
            Toast.makeText(LowIncomeApply.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Spinner values are compared with the placeholder text, because an unchosen spinner still
        // returns "请选择" rather than null.
        if (civilAffairsName.contains("请选择")) {
            Toast.makeText(LowIncomeApply.this, "请选择低收入证明来源！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (region.contains("请选择")) {
            Toast.makeText(LowIncomeApply.this, "请选择购房时户籍所属区域！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(street)) {
            Toast.makeText(LowIncomeApply.this, "请输入购房时户籍所属街道！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(village)) {
            Toast.makeText(LowIncomeApply.this, "请输入购房时户籍所属居委会！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!AppUtils.isValidPhoneNumber(telphone)) {
            Toast.makeText(LowIncomeApply.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(uniqueNo)) {
            Toast.makeText(LowIncomeApply.this, "请提交材料！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 提交审核
     */
    private void submitReview() {
        // Sends only txApplyCode under TrsCode 7029; it is reached from the tv500 button or from
        // the dialog after a successful 7028 save, and its reply comes back as message 12365.
        progressDialog.show();
        HashMap<String, String> head = new HashMap<>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "7029");
        head.put("TrsChildCode", "");
        HashMap<String, String> body = new HashMap<>();
        body.put("txApplyCode", txApplyCode);

        String json = JsonUtil.buildRequest(head, body);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = serverConnector.request(json, "7029");
                Message message = new Message();
                message.what = 12365;
                message.obj = response;
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * 提交申请
     */
    private void submitApply() {
        // Sends the whole form under TrsCode 7028. Identity fields come from prefs rather than the
        // widgets, and the reply comes back as message 12364.
        progressDialog.show();
        try {
            HashMap<String, String> head = new HashMap<>();
            head.putAll(ApiParams.buildHeader());
            head.put("TrsCode", "7028");
            head.put("TrsChildCode", "");

            HashMap<String, String> body = new HashMap<>();
            body.put("txApplyCode", txApplyCode);   //申请编号
            body.put("custIdNo", prefs.getString("certNo")); //证件号码
            body.put("familyNum", familyNum);        //家庭成员数
            body.put("custName", prefs.getString("custName"));    //姓名
            // Commas added by the income watcher or formatMoney are removed, so "12,345.00" is
            // sent as "12345.00".
            body.put("familyYearIncome", familyYearIncome.replace(",", "")); //家庭年收入
            body.put("compName", workUnit);         //公司名称
            body.put("custAcct", prefs.getString("custAcct")); //公积金账号
            body.put("housePhone", housePhone);  //家庭电话
            body.put("telphone", telphone);     //手机号
            // Display names chosen in the spinners and shown for the bank are turned back into
            // codes with the same SqlUtil tables used to show them.
            body.put("civilAffairsCode", sqlUtil.queryCodeByName(civilAffairsName, "REGIONTYPE")); //低收入证明来源 民政机关编号
            body.put("civilAffairsCodeName", civilAffairsName); //民政机关名称
            body.put("lastYear", lastYear); //购房年度
            body.put("buildAddr", buildAddr); //楼盘地址
            body.put("loanBank", sqlUtil.queryCodeByName(loanBank, "BANKCODE")); //贷款银行编码
            body.put("loanAcct", loanAcct);                  //贷款账号
            // The year, month and day characters are removed from the date text shown by
            // formatDateChinese, so only its digits are sent.
            body.put("loanDate", loanDate.replace("年", "").replace("月", "").replace("日", "")); //贷款日期，去掉年月日
            body.put("region", sqlUtil.queryCodeByName(region, "REGIONTYPE")); //购房时户籍所在地
            body.put("street", street);                     //购房时户籍所在街道
            body.put("village", village);                   //购房时户籍所在居委会
            body.put("uniqueNo", uniqueNo); //材料流水号

            // The family list is added to the request by buildRequestWithFamily rather than being
            // put in the body map.
            String json = JsonUtil.buildRequestWithFamily(head, body, familyMembers);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String response = serverConnector.request(json, "7028");
                    Message message = new Message();
                    message.what = 12364;
                    message.obj = response;
                    handler.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 家庭成员中是否包含本人
     */
    private boolean hasSelfMember() {
        // Returns true at the first member whose relation code maps to "自己" in the RELATIVE table;
        // a null or empty list gives false.
        if (familyMembers != null) {
            for (int i = 0; i < familyMembers.size(); i++) {
                if ("自己".equals(sqlUtil.queryNameByCode(familyMembers.get(i).getPersonRelation(), "RELATIVE"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // 处理后续页面返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the material screen (RyRyActivity) and 10 is AddFamilyActivity,
        // matching the startActivityForResult calls in onClick.
        if (requestCode == 1) {
            // Result 1 keeps the returned uniqueNo and material list, and the label text it sets
            // stops the next material click from rebuilding the list. Result 3 clears uniqueNo, so
            // validateInput blocks submission until materials are sent again.
            if (resultCode == 1) {
                materialText.setText("已成功上传材料");
                uniqueNo = data.getStringExtra("uniqueNo");
                materials = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
                if (materials == null) {
                    materials = new ArrayList<>();
                }
            }
            // 材料已修改,需要重新提交
            if (resultCode == 3) {
                Toast.makeText(LowIncomeApply.this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
                materialText.setText("点击提交材料");
                uniqueNo = null;
            }
        } else if (requestCode == 10 && data != null) {
            // The returned list replaces the current one; a missing extra leaves an empty list.
            familyMembers.clear();
            familyMembers = (ArrayList<LowIncome.FamilyMemberBean>) data.getSerializableExtra("data");
            if (familyMembers == null) {
                familyMembers = new ArrayList<>();
            }
            // Label and count are reset first and then recomputed with the same applicant rule as
            // the 7025 branch. The label text matters because the material button checks it.
            familyButtonText.setText("点击添加家庭成员信息");
            familyCountText.setText("1");
            if (familyMembers.size() > 0) {
                familyButtonText.setText("查看已添加家庭成员信息");
                if (hasSelfMember()) {
                    familyCountText.setText(familyMembers.size() + "");
                } else {
                    familyCountText.setText((familyMembers.size() + 1) + "");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Every click, even on the back view, refreshes the form copies before the switch, so the
        // values validated and sent are the ones on screen at the time of the click.
        workUnit = workUnitInput.getText().toString().trim();
        familyNum = familyCountText.getText().toString().trim();
        lastYear = lastYearText.getText().toString().trim();
        buildAddr = buildAddrInput.getText().toString().trim();
        loanBank = loanBankText.getText().toString().trim();
        loanAcct = loanAcctText.getText().toString().trim();
        loanDate = loanDateText.getText().toString().trim();
        familyYearIncome = incomeInput.getText().toString().trim();
        housePhone = housePhoneInput.getText().toString().trim();
        telphone = telphoneInput.getText().toString().trim();
        civilAffairsName = (String) civilAffairsSpinner.getSelectedItem();
        region = (String) regionSpinner.getSelectedItem();
        street = streetInput.getText().toString().trim();
        village = villageInput.getText().toString().trim();
        // This local copy of the label text hides the field of the same name for the rest of
        // onClick.
        String familyButtonText = this.familyButtonText.getText().toString().trim();

        switch (view.getId()) {
            case R.id.draw_low_income_back_linear:
                onBackPressed();
                break;
            case R.id.draw_low_income_traninBank:
                Intent intent = new Intent(LowIncomeApply.this, AddFamilyActivity.class);
                intent.putExtra("familyMember", familyMembers);
                startActivityForResult(intent, 10);
                break;
            case R.id.draw_low_income_chooseImage: {
                // Materials can be opened only after the family label reads "查看已添加家庭成员信息", which
                // is set after members return from AddFamilyActivity or after a 7025 reply fills
                // the form.
                if (!"查看已添加家庭成员信息".equals(familyButtonText)) {
                    Toast.makeText(LowIncomeApply.this, "请先添加家庭成员信息！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Unless the label shows uploaded materials, the list is rebuilt and uniqueNo
                // cleared. All entries share one time-based idTag. The spouse entries are added
                // once, for the first member with relation code "1", and break stops duplicates.
                if (!"已成功上传材料".equals(materialText.getText().toString().trim())) {
                    if (materials != null) {
                        materials.clear();
                        String idTag = System.currentTimeMillis() + "";
                        materials.add(new Limage("《区民政出具的低收入家庭认定证明》", "20", new ArrayList<>(), idTag, null));
                        materials.add(new Limage("《申请人身份证》", "48", new ArrayList<>(), idTag, null));
                        for (int i = 0; i < familyMembers.size(); i++) {
                            if ("1".equals(familyMembers.get(i).getPersonRelation())) {
                                materials.add(new Limage("《配偶身份证》", "60", new ArrayList<>(), idTag, null));
                                materials.add(new Limage("《婚姻证明》", "19", new ArrayList<>(), idTag, null));
                                break;
                            }
                        }
                        materials.add(new Limage("《其他材料》", "61", new ArrayList<>(), idTag, "22"));
                        uniqueNo = null;
                    }
                }

                // Sends the current list and uniqueNo to RyRyActivity; its result comes back under
                // request code 1.
                Intent cailiaoIntent = new Intent(LowIncomeApply.this, RyRyActivity.class);
                cailiaoIntent.putExtra("data", materials);
                cailiaoIntent.putExtra("uniqueNo", uniqueNo);
                startActivityForResult(cailiaoIntent, 1);
                break;
            }
            case R.id.draw_low_income_btn:
                // The application is sent only when every check in validateInput passes; a failed
                // check shows its own toast.
                if (validateInput()) {
                    submitApply();
                }
                break;
            // Review can be requested without saving again here; it uses whatever txApplyCode this
            // screen holds.
            case R.id.draw_low_income_tv500:
                submitReview();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_income_apply);
        // Registered with AppManager before the status check, so the screen is tracked even when
        // it leaves at once.
        AppManager.getInstance().addActivity(this);

        initHelpers();

        // initHelpers has to run first because the check reads prefs. A closed account leaves
        // immediately, without loading regions, binding views or sending any request.
        if (getAcctStatus().equals("9")) {
            Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            loadRegionList();
            initViews();
            requestLoanInfo();
        }
    }
}
