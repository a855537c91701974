/*
 * Drives one housing withdrawal form, from account checks through owner verification to
 * submission. onCreate reads account data from preferences and a local code table, and leaves the
 * screen when the account status is "9" or no card is linked; otherwise it fills the read-only
 * fields and wires the inputs. The relation spinner decides whether the property owner is the
 * user, with fields filled from preferences and locked, or another person, whose typed ID can
 * trigger a spouse or child check. Each server call builds a header map and a body map, sends them
 * on a new thread and posts the raw response to the shared handler with a what code that picks the
 * branch. Submission must run in order: input validation, then the 5010 certificate query, then
 * the commitment dialog, then the 6003 submission, whose result dialog closes the screen.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.ribbon.TextErrorTip;
import com.zentadex.xmgjj.ribbon.TextIdCard;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HousingReconstructionActivity extends Activity implements View.OnClickListener {

    /**
     * Spinner items in a fixed order set by initRelationData; toRelationCode relies on each item's
     * index being the relation code sent to the server.
     */
    private ArrayList<String> relationNames = new ArrayList<String>();
    /**
     * Display names resolved once in initRelationData from the local code table; drawReasonName
     * uses code "19", the same drawReason value sent on submit.
     */
    private String drawReasonName, acctStatusName;
    private CommitmentDialog commitmentDialog;
    private TextIdCard ownerIdCard;
    private TextErrorTip ownerName;
    private TextErrorTip certificateNo;
    private Spinner relationSpinner;
    private NetworkClient networkClient = new NetworkClient();
    private ProgressDialog progressDialog;
    /**
     * Stays null until initHelpers runs in onCreate, so every method that reads preferences
     * depends on onCreate having run first.
     */
    private SharedPreferencesUtil prefs = null;
    private SqlUtil sqlUtil;

    /**
     * Runs on the main thread and receives the response string posted by each worker thread;
     * msg.what tells which request it answers.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any other check so every response path, including the early
            // returns, clears the dialog shown by the request method.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int successWhat = msg.what;
            String successData = msg.obj.toString();
            // The header must parse as JSON first; if it doesn't, a network fault toast is shown
            // and nothing else is handled.
            String successInfo = JsonUtil.extractHead(successData);
            JSONObject successJson;
            try {
                successJson = new JSONObject(successInfo);
            } catch (JSONException e2) {
                Toast.makeText(HousingReconstructionActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
                return;
            }
            // The empty-data and empty-message check comes after the header parse, so a response
            // whose header parses but carries no message still stops here.
            if (TextUtils.isEmpty(successData) || TextUtils.isEmpty(JsonParser.getResMsg(successData))) {
                Toast.makeText(HousingReconstructionActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                return;
            }
            // Read once and reused by the 2433 and 136 branches; "014" is checked before the
            // switch so it overrides every request type by sending the user to LoginActivity and
            // closing this screen.
            String responseCode = successJson.optString("ResCode");
            if ("014".equals(responseCode)) {
                Toast.makeText(HousingReconstructionActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(HousingReconstructionActivity.this, LoginActivity.class));
                finish();
                return;
            }
            // Codes are set by the worker threads: 243 by checkSpouseRelation (5006), 2432 by
            // checkChildRelation (5007), 2433 by verifyCertificate (5010) and 136 by
            // submitWithdrawal (6003).
            switch (successWhat) {
                case 243:
                    // Only "1" passes; both "0" and any other result clear the owner ID and name,
                    // so a failed spouse check forces the user to type them again before
                    // validateInput lets a submission start.
                    if (JsonUtil.checkResult(successData).equals("1")) {
                        Toast.makeText(HousingReconstructionActivity.this, "配偶关系校验正确！", Toast.LENGTH_SHORT).show();
                    } else if (JsonUtil.checkResult(successData).equals("0")) {
                        ownerIdCard.setText(null);
                        ownerName.setText(null);
                        Toast.makeText(HousingReconstructionActivity.this, "提取人与产权人非配偶关系！", Toast.LENGTH_SHORT).show();
                    } else {
                        ownerIdCard.setText(null);
                        ownerName.setText(null);
                        Toast.makeText(HousingReconstructionActivity.this, "配偶关系校验失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2432:
                    // Same three-way split as the spouse branch, with the owner fields cleared on
                    // every result except "1".
                    if (JsonUtil.checkResult(successData).equals("1")) {
                        Toast.makeText(HousingReconstructionActivity.this, "子女关系校验正确！", Toast.LENGTH_SHORT).show();
                    } else if (JsonUtil.checkResult(successData).equals("0")) {
                        ownerIdCard.setText(null);
                        ownerName.setText(null);
                        Toast.makeText(HousingReconstructionActivity.this, "提取人与产权人非子女关系！", Toast.LENGTH_SHORT).show();
                    } else {
                        ownerIdCard.setText(null);
                        ownerName.setText(null);
                        Toast.makeText(HousingReconstructionActivity.this, "子女关系校验失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2433:
                    // Only "000" opens the commitment dialog, so submitWithdrawal can only follow
                    // a certificate query the server accepted; "024" gets its own toast and every
                    // other code a generic failure.
                    if ("000".equals(responseCode)) {
                        showCommitmentDialog();
                    } else if ("024".equals(responseCode)) {
                        Toast.makeText(HousingReconstructionActivity.this, "没有找到您对应的预制板房集资改造备案信息!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HousingReconstructionActivity.this, "查询失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 136:
                    // The single confirm button calls onBackPressed, so the screen closes after
                    // both a successful and a failed submission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(HousingReconstructionActivity.this);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                    if (responseCode.equals("000")) {
                        builder.setTitle("提交成功");
                        builder.setMessage(successJson.optString("ResMsg"));
                    } else {
                        builder.setTitle("提交失败");
                        builder.setMessage("交易失败,原因:" + successJson.optString("ResMsg"));
                    }
                    builder.show();
                    break;
            }
        }
    };

    /**
     * 获取关系字符串对应的关系代码
     */
    private String toRelationCode(String code) {
        // Compares against the spinner items by position, e.g. "产权人子女" sits at index 2 and maps to
        // "2"; a name not in the list returns null.
        if (relationNames.get(0).equals(code)) return "0";
        if (relationNames.get(1).equals(code)) return "1";
        if (relationNames.get(2).equals(code)) return "2";
        if (relationNames.get(3).equals(code)) return "3";
        return null;
    }

    private boolean isCardLinked() {
        // Gate used by onCreate: only the stored value "1" lets the form open.
        return prefs.getString("is_link").equals("1");
    }

    private void initHelpers() {
        // Shared by all requests: each request method or the commitment dialog shows it, and the
        // handler dismisses it when the response arrives.
        progressDialog = new ProgressDialog(HousingReconstructionActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
        prefs = new SharedPreferencesUtil(HousingReconstructionActivity.this);
        commitmentDialog = new CommitmentDialog(HousingReconstructionActivity.this);
        sqlUtil = new SqlUtil(HousingReconstructionActivity.this);
    }

    /**
     * 初始化关系选项及提取原因、账户状态名称
     */
    private void initRelationData() {
        // Index order matters because toRelationCode turns the index back into the code sent as
        // "relation".
        relationNames.add(0, "自己");
        relationNames.add(1, "配偶");
        relationNames.add(2, "产权人子女");
        relationNames.add(3, "产权人父母");
        drawReasonName = sqlUtil.queryNameByCode("19", "ZQYY");
        // The account status is stored as a code in preferences; the same code is checked against
        // "9" in onCreate.
        acctStatusName = sqlUtil.queryNameByCode(prefs.getString("acctStatus"), "ACCTSTATUS");
    }

    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.draw_add_elevator_ed1)).setText(prefs.getString("custAcct"));
        ((TextView) findViewById(R.id.draw_add_elevator_ed2)).setText(AppUtils.maskName(prefs.getString("custName")));
        ((TextView) findViewById(R.id.draw_add_elevator_ed3)).setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
        ((TextView) findViewById(R.id.draw_add_elevator_ed4)).setText(acctStatusName);
        ((TextView) findViewById(R.id.draw_add_elevator_ed5)).setText(AppUtils.formatMoney(prefs.getString("bal")));
        ((TextView) findViewById(R.id.draw_add_elevator_ed6)).setText(drawReasonName);
        // The owner ID field starts with validation off, matching the first spinner item "自己"; the
        // spinner listener sets these flags again on every selection.
        ownerIdCard = (TextIdCard) findViewById(R.id.draw_add_elevator_loan_ed2);
        ownerName = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed3);
        certificateNo = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed4);
        ownerIdCard.setValidateEnabled(false);
        ownerName.setErrorVisible(false);
        LinearLayout back = (LinearLayout) findViewById(R.id.draw_add_back_linear);
        RelativeLayout next = (RelativeLayout) findViewById(R.id.draw_add_elevator_rl400);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        relationSpinner = (Spinner) findViewById(R.id.draw_add_elevator_loan_ed1);
        SpinnerTextAdapter relationAdapter = new SpinnerTextAdapter(HousingReconstructionActivity.this, relationNames);
        relationSpinner.setAdapter(relationAdapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For "自己" the owner fields show masked values and can't be focused; validateInput
                // only checks that they are non-empty, while verifyCertificate and
                // submitWithdrawal read the unmasked ID and name from preferences instead.
                if (((String) relationSpinner.getSelectedItem()).equals("自己")) {
                    ownerIdCard.setFocus(false);
                    ownerName.setFocus(false);
                    ownerIdCard.setValidateEnabled(false);
                    ownerName.setErrorVisible(false);
                    ownerIdCard.setText(AppUtils.maskIdCard(prefs.getString("certNo")));
                    ownerName.setText(AppUtils.maskName(prefs.getString("custName")));
                } else {
                    // Any other relation clears the owner fields and the certificate number and
                    // turns validation on, so values from a previous selection are never reused.
                    ownerIdCard.setFocus(true);
                    ownerName.setFocus(true);
                    ownerIdCard.setText("");
                    ownerName.setText("");
                    certificateNo.setText("");
                    ownerIdCard.setValidateEnabled(true);
                    ownerName.setErrorVisible(true);
                }
                Log.e("finalRelationName", relationNames.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        TextView linkCardTV = (TextView) findViewById(R.id.draw_add_elevator_loan_ed31);
        TextView linkCardNameTV = (TextView) findViewById(R.id.draw_add_elevator_loan_ed32);
        TextView linkCardBankTV = (TextView) findViewById(R.id.draw_add_elevator_loan_ed33);
        linkCardTV.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
        linkCardNameTV.setText(AppUtils.maskName(prefs.getString("linkCardName")));
        linkCardBankTV.setText(prefs.getString("bankName"));
        ownerIdCard.setTextListener(new TextIdCard.TextListener() {
            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {
                // Fires on every text change, so each edit that leaves a valid ID while "产权人子女" is
                // selected sends a new 5007 request.
                if (((String) relationSpinner.getSelectedItem()).equals("产权人子女")) {
                    if (ownerIdCard.isValid()) {
                        checkChildRelation();
                    }
                }
            }

            @Override
            public void beforeTextChanged2(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged2(Editable s) {
            }
        });
        ownerName.setOnFocusListener(new TextErrorTip.OnFocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // For "配偶", focusing the name field with an empty ID sends focus back to the ID
                // field; leaving the name field with a valid ID sends the 5006 check with whatever
                // name was typed.
                if (((String) relationSpinner.getSelectedItem()).equals("配偶")) {
                    if (TextUtils.isEmpty(ownerIdCard.getTextStr()) && hasFocus) {
                        Toast.makeText(HousingReconstructionActivity.this, "请输入配偶身份证！", Toast.LENGTH_SHORT).show();
                        ownerIdCard.requestFocus();
                        ownerName.clearFocus();
                    } else if (ownerIdCard.isValid() && !hasFocus) {
                        checkSpouseRelation();
                    }
                }
            }
        });
    }

    /**
     * Called only from onClick after validateInput passes; its 2433 response decides whether the
     * commitment dialog appears.
     */
    private void verifyCertificate() {
        progressDialog.show();
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "5010");
        HashMap<String, String> body = new HashMap<String, String>();
        // Uses the unmasked ID from preferences for "自己", since the visible field holds a masked
        // value.
        if (((String) relationSpinner.getSelectedItem()).equals("自己")) {
            body.put("propertyManIdNo", prefs.getString("certNo"));
        } else {
            body.put("propertyManIdNo", ownerIdCard.getTextStr());
        }
        body.put("propertyCertNo", certificateNo.getTextStr());
        final String json = JsonUtil.buildRequest(head, body);
        Log.e("json", "request 5010");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resJson = networkClient.request(json, "5010");
                Message msg = new Message();
                msg.what = 2433;
                msg.obj = resJson;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 校验用户输入信息
     */
    private boolean validateInput() {
        // Checks run in order and the first failure shows its toast: owner ID, owner name,
        // certificate number, then the ID format, which is checked only when the ID field's
        // focusListener flag is set.
        if (TextUtils.isEmpty(ownerIdCard.getTextStr())) {
            Toast.makeText(HousingReconstructionActivity.this, "请输入产权人身份证号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(ownerName.getTextStr())) {
            Toast.makeText(HousingReconstructionActivity.this, "请输入产权人姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(certificateNo.getTextStr())) {
            Toast.makeText(HousingReconstructionActivity.this, "请输入产权证号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!ownerIdCard.isValid() && ownerIdCard.focusListener) {
            Toast.makeText(HousingReconstructionActivity.this, "产权人身份证号格式错误,请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The accept listener dismisses the dialog, shows progress and submits; the progress dialog is
     * dismissed by the 136 branch of the handler.
     */
    private void showCommitmentDialog() {
        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitmentDialog.dismiss();
                progressDialog.show();
                submitWithdrawal();
            }
        });
    }

    /**
     * 提交提取信息
     */
    protected void submitWithdrawal() {
        // The header carries an empty trsSerial plus transaction code 6003 and child code 600303;
        // the body starts from ApiParams.buildCloseParams("0") and adds the withdrawal fields.
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("trsSerial", "");
        head.put("TrsCode", "6003");
        head.put("TrsChildCode", "600303");
        HashMap<String, String> body = ApiParams.buildCloseParams("0");
        body.put("drawReason", "19");
        String finalRelationName = (String) relationSpinner.getSelectedItem();
        // The relation code comes from the spinner text through toRelationCode, e.g. "配偶" becomes
        // "1".
        body.put("relation", toRelationCode(finalRelationName));
        // For "自己" the owner name and ID come unmasked from preferences; otherwise they are read
        // from the typed fields.
        if (finalRelationName.equals("自己")) {
            body.put("cqName", prefs.getString("custName"));
            body.put("cqIdNo", prefs.getString("certNo"));
        } else {
            body.put("cqIdNo", ownerIdCard.getTextStr());
            body.put("cqName", ownerName.getTextStr());
        }
        body.put("houseWarrantNo", certificateNo.getTextStr());
        final String json = JsonUtil.buildRequest(head, body);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resJson = networkClient.request(json, "6003");
                Log.i("TAG", "6003--------->>>>" + resJson);
                Message msg = new Message();
                msg.what = 136;
                msg.obj = resJson;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 配偶身份校验
     */
    public void checkSpouseRelation() {
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "5006");
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("custIdNo", prefs.getString("certNo"));
        body.put("custName", prefs.getString("custName"));
        body.put("mateIdNo", ownerIdCard.getTextStr());
        body.put("mateName", ownerName.getTextStr());
        final String json = JsonUtil.buildRequest(head, body);
        Log.e("json", "request 5006");
        if (((String) relationSpinner.getSelectedItem()).equals("配偶")) {
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resJson = networkClient.request(json, "5006");
                    Message msg = new Message();
                    msg.what = 243;
                    msg.obj = resJson;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * 子女关系验证
     */
    public void checkChildRelation() {
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "5007");
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("parentIdNo", ownerIdCard.getTextStr());
        body.put("childrenIdNo", prefs.getString("certNo"));
        final String json = JsonUtil.buildRequest(head, body);
        Log.e("json", "request 5007");
        if (((String) relationSpinner.getSelectedItem()).equals("产权人子女")) {
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resJson = networkClient.request(json, "5007");
                    Message msg = new Message();
                    msg.what = 2432;
                    msg.obj = resJson;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before either button is handled, if any view has focus.
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(focused.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.draw_add_back_linear:
                onBackPressed();
                break;
            case R.id.draw_add_elevator_rl400:
                // The next button starts the chain only when every input check passes; no request
                // is sent otherwise.
                if (validateInput()) {
                    verifyCertificate();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_elevator);
        // Registers with AppManager before any early exit below.
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.draw_add_elevator_tv)).setText("预制板房集资改造提取");
        initHelpers();
        initRelationData();
        // A status of "9" or a card-link value other than "1" shows a toast and leaves; initViews
        // is skipped, so no listeners are wired in these cases.
        if (getAcctStatus().equals("9")) {
            Toast.makeText(HousingReconstructionActivity.this, "您的账户已销户，无法办理该业务",
                    Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else if (!isCardLinked()) {
            Toast.makeText(HousingReconstructionActivity.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            initViews();
        }
    }
}
