/*
 * Runs the elevator-installation withdrawal: it shows the logged-in account from shared
 * preferences, collects the property owner's ID, name and certificate number, checks the owner
 * relation with the server, then submits the withdrawal. It refuses to open when the account
 * status is "9" or when "is_link" is not "1". Spouse and child relations are checked by requests
 * 5006 and 5007, triggered by the name field's focus changes and the ID field's text changes.
 * Submitting validates the input and queries the filing record with 5008; on "000" a commitment
 * dialog appears, and only accepting it sends 6003. Each request runs on its own thread and posts
 * its JSON to resultHandler with its own message code, which dismisses the progress dialog and
 * handles session timeout before dispatching on that code.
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
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddElevatorActivity extends Activity implements View.OnClickListener {

    /**
     * Display names looked up once in initRelations: the name of withdrawal reason "37" and the
     * name of the account's stored status.
     */
    private String drawReasonText, acctStatusText;
    private ProgressDialog progressDialog;
    private CommitmentDialog commitmentDialog;
    private TextIdCard propertyIdCardView;
    private TextErrorTip propertyNameTip;
    private TextErrorTip propertyCertTip;
    private Spinner relationSpinner;
    /**
     * prefs and sqlHelper are created in initDialogs, which onCreate calls before initRelations,
     * since initRelations reads both.
     */
    private SharedPreferencesUtil prefs = null;
    private SqlUtil sqlHelper;
    private NetworkClient requestClient = new NetworkClient();
    /**
     * Spinner labels; each label's index is also the relation code that relationCode returns for
     * the 6003 request.
     */
    private ArrayList<String> relationNames = new ArrayList<String>();

    // 初始化对话框
    private void initDialogs() {
        progressDialog = new ProgressDialog(AddElevatorActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
        commitmentDialog = new CommitmentDialog(AddElevatorActivity.this);
        prefs = new SharedPreferencesUtil(this);
        sqlHelper = new SqlUtil(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_elevator);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.draw_add_elevator_tv)).setText("加装电梯提取");
        initDialogs();
        initRelations();
        // The closed-account check comes first, so a closed account gets its own message even when
        // no card is linked. Either refusal skips initViews, so no listeners are attached before
        // leaving.
        if (!getAcctStatus().equals("9")) {
            if (!isLinked()) {
                Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
                this.onBackPressed();
            } else {
                initViews();
            }
        } else {
            Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            this.onBackPressed();
        }
    }

    private void initRelations() {
        // Positions 0 to 2 fix both the display order and the codes "0", "1" and "2" returned by
        // relationCode.
        relationNames.add(0, "自己");
        relationNames.add(1, "配偶");
        relationNames.add(2, "产权人子女");
        drawReasonText = sqlHelper.queryNameByCode("37", "ZQYY");
        acctStatusText = sqlHelper.queryNameByCode(prefs.getString("acctStatus"), "ACCTSTATUS");
    }

    /**
     * Matches the label against the three entries in order; a label outside them gives null, which
     * is then put into the request body as the relation.
     */
    private String relationCode(String name) {
        String code = null;
        if (relationNames.get(0).equals(name)) {
            code = "0";
        } else if (relationNames.get(1).equals(name)) {
            code = "1";
        } else if (relationNames.get(2).equals(name)) {
            code = "2";
        }
        return code;
    }

    private boolean isLinked() {
        if (prefs.getString("is_link").equals("1")) {
            return true;
        }
        return false;
    }

    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }

    private void initViews() {
        TextView custAcctView = (TextView) findViewById(R.id.draw_add_elevator_ed1);
        TextView custNameView = (TextView) findViewById(R.id.draw_add_elevator_ed2);
        TextView openDateView = (TextView) findViewById(R.id.draw_add_elevator_ed3);
        TextView accStatusView = (TextView) findViewById(R.id.draw_add_elevator_ed4);
        TextView accBalanceView = (TextView) findViewById(R.id.draw_add_elevator_ed5);
        TextView loanReasonView = (TextView) findViewById(R.id.draw_add_elevator_ed6);
        propertyIdCardView = (TextIdCard) findViewById(R.id.draw_add_elevator_loan_ed2);
        propertyNameTip = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed3);
        propertyCertTip = (TextErrorTip) findViewById(R.id.draw_add_elevator_loan_ed4);

        // Account details come from values stored in preferences; name, date and balance are
        // formatted or masked for display only.
        custAcctView.setText(prefs.getString("custAcct"));
        custNameView.setText(AppUtils.maskName(prefs.getString("custName")));
        openDateView.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
        accStatusView.setText(acctStatusText);
        accBalanceView.setText(AppUtils.formatMoney(prefs.getString("bal")));
        loanReasonView.setText(drawReasonText);
        // Validation and the name error hint start off, which matches the self relation at
        // position 0.
        propertyIdCardView.setValidateEnabled(false);
        propertyNameTip.setErrorVisible(false);
        RelativeLayout submitView = (RelativeLayout) findViewById(R.id.draw_add_elevator_rl400);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.draw_add_back_linear);
        backLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);

        relationSpinner = (Spinner) findViewById(R.id.draw_add_elevator_loan_ed1);
        SpinnerTextAdapter adapter = new SpinnerTextAdapter(this, relationNames);
        relationSpinner.setAdapter(adapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long id) {
                // For self, the owner fields show the user's masked ID and name and take no focus;
                // requests then read the unmasked values from preferences instead of these texts.
                if (relationSpinner.getSelectedItem().equals("自己")) {
                    propertyIdCardView.setFocus(false);
                    propertyNameTip.setFocus(false);
                    propertyIdCardView.setValidateEnabled(false);
                    propertyNameTip.setErrorVisible(false);
                    propertyIdCardView.setText(AppUtils.maskIdCard(prefs.getString("certNo")));
                    propertyNameTip.setText(AppUtils.maskName(prefs.getString("custName")));
                } else {
                    // Any other relation clears all three owner fields, including the certificate
                    // number, and turns ID validation on, so the user has to enter the owner's
                    // details.
                    propertyIdCardView.setFocus(true);
                    propertyNameTip.setFocus(true);
                    propertyIdCardView.setText("");
                    propertyNameTip.setText("");
                    propertyCertTip.setText("");
                    propertyIdCardView.setValidateEnabled(true);
                    propertyNameTip.setErrorVisible(true);
                }
                final String finalRelationName = relationNames.get(postion);
                Log.e("finalRelationName", finalRelationName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        TextView bankCardidView = (TextView) findViewById(R.id.draw_add_elevator_loan_ed31);
        TextView bankCardNameView = (TextView) findViewById(R.id.draw_add_elevator_loan_ed32);
        TextView bankNameView = (TextView) findViewById(R.id.draw_add_elevator_loan_ed33);

        bankCardidView.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
        bankCardNameView.setText(AppUtils.maskName(prefs.getString("linkCardName")));
        bankNameView.setText(prefs.getString("bankName"));

        propertyIdCardView.setTextListener(new TextIdCard.TextListener() {
            @Override
            public void beforeTextChanged2(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {
                // Fires on every text change while the child relation is selected, so each edit
                // that leaves the ID valid sends another 5007 check.
                if (relationSpinner.getSelectedItem().equals("产权人子女")) {
                    if (propertyIdCardView.isValid()) {
                        verifyChild();
                    }
                }
            }

            @Override
            public void afterTextChanged2(Editable s) {
            }
        });

        propertyNameTip.setOnFocusListener(new TextErrorTip.OnFocusListener() {
            @Override
            public void onFocusChanged(boolean hadFocus) {
                // With spouse selected, focusing the name field while the ID is empty sends focus
                // back to the ID field; leaving the name field with a valid ID sends 5006 with
                // whatever name has been typed.
                if (relationSpinner.getSelectedItem().equals("配偶")) {
                    if (TextUtils.isEmpty(propertyIdCardView.getTextStr()) && hadFocus) {
                        Toast.makeText(AddElevatorActivity.this, "请输入配偶身份证！", Toast.LENGTH_SHORT).show();
                        propertyIdCardView.requestFocus();
                        propertyNameTip.clearFocus();
                    } else {
                        if (propertyIdCardView.isValid() && !hadFocus) {
                            verifySpouse();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before handling either button.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.draw_add_back_linear:
                this.onBackPressed();
                break;
            case R.id.draw_add_elevator_rl400:
                // Only input that passes the local checks reaches the 5008 filing query;
                // submission itself waits for that reply.
                if (validateInput()) {
                    queryElevatorRecord();
                }
                break;
            default:
                break;
        }
    }

    private void queryElevatorRecord() {
        progressDialog.show();
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "5008");
        HashMap<String, String> body = new HashMap<String, String>();
        // For self the owner ID comes from preferences, since the field shows only a masked value.
        if (relationSpinner.getSelectedItem().equals("自己")) {
            body.put("propertyManIdNo", prefs.getString("certNo"));
        } else {
            body.put("propertyManIdNo", propertyIdCardView.getTextStr());
        }
        body.put("propertyCertNo", propertyCertTip.getTextStr());
        final String requestJson = JsonUtil.buildRequest(header, body);
        Log.e("json", "request 5008");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String json = requestClient.sendRequest(requestJson, "5008");
                Message msg = new Message();
                // Code 2433 routes this reply to the filing-record branch of resultHandler.
                msg.what = 2433;
                msg.obj = json;
                AddElevatorActivity.this.resultHandler.sendMessage(msg);
            }
        });
        t.start();
    }

    private boolean validateInput() {
        boolean isInputLegal = false;
        // Checks run in order and only the first failure is shown; the format check also needs the
        // ID field's focusListener flag to be set.
        if (TextUtils.isEmpty(propertyIdCardView.getTextStr())) {
            Toast.makeText(AddElevatorActivity.this, "请输入产权人身份证号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(propertyNameTip.getTextStr())) {
            Toast.makeText(AddElevatorActivity.this, "请输入产权人姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(propertyCertTip.getTextStr())) {
            Toast.makeText(AddElevatorActivity.this, "请输入产权证号", Toast.LENGTH_SHORT).show();
        } else if (!propertyIdCardView.isValid() && propertyIdCardView.focusListener) {
            Toast.makeText(AddElevatorActivity.this, "产权人身份证号格式错误,请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            isInputLegal = true;
        }
        return isInputLegal;
    }

    private void showCommitment() {
        // Nothing is submitted until the user accepts; accepting closes the dialog, shows progress
        // and sends 6003.
        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitmentDialog.dismiss();
                progressDialog.show();
                submitDraw();
            }
        });
    }

    // 6003业务
    protected void submitDraw() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("trsSerial", "");
        header.put("TrsCode", "6003");
        header.put("TrsChildCode", "600301");

        // The body starts from ApiParams.buildCloseParams("0"); reason "37" is the same code whose
        // name appears in the reason field.
        HashMap<String, String> body = ApiParams.buildCloseParams("0");
        body.put("drawReason", "37");
        String relationName = (String) relationSpinner.getSelectedItem();
        body.put("relation", relationCode(relationName));
        // The same self rule as the 5008 query applies: owner name and ID come unmasked from
        // preferences, and any other relation uses the typed values.
        if (relationName.equals("自己")) {
            body.put("cqName", prefs.getString("custName"));
            body.put("cqIdNo", prefs.getString("certNo"));
        } else {
            body.put("cqIdNo", propertyIdCardView.getTextStr());
            body.put("cqName", propertyNameTip.getTextStr());
        }
        body.put("houseWarrantNo", propertyCertTip.getTextStr());

        final String requestJson = JsonUtil.buildRequest(header, body);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String json = requestClient.sendRequest(requestJson, "6003");
                Log.i("TAG", "6003--------->>>>" + json);
                Message msg = new Message();
                msg.what = 136;
                msg.obj = json;
                resultHandler.sendMessage(msg);
            }
        });
        t.start();
    }

    // 判断是否是配偶发送交易
    public void verifySpouse() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "5006");
        HashMap<String, String> body = new HashMap<String, String>();
        // The logged-in user is the customer here, and the typed ID and name are sent as the
        // spouse's.
        body.put("custIdNo", prefs.getString("certNo"));
        body.put("custName", prefs.getString("custName"));
        body.put("mateIdNo", propertyIdCardView.getTextStr());
        body.put("mateName", propertyNameTip.getTextStr());

        final String requestJson = JsonUtil.buildRequest(header, body);
        Log.e("json", "request 5006");
        // The request is built in every case but sent only while spouse is still the selected
        // relation.
        if (relationSpinner.getSelectedItem().equals("配偶")) {
            progressDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = requestClient.sendRequest(requestJson, "5006");
                    Message msg = new Message();
                    msg.what = 243;
                    msg.obj = json;
                    AddElevatorActivity.this.resultHandler.sendMessage(msg);
                }
            });
            t.start();
        }
    }

    // 判断是否是产权人子女发送交易
    public void verifyChild() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "5007");
        HashMap<String, String> body = new HashMap<String, String>();
        // The typed owner ID is sent as the parent and the logged-in user as the child.
        body.put("parentIdNo", propertyIdCardView.getTextStr());// 父母身份证号
        body.put("childrenIdNo", prefs.getString("certNo"));// 子女身份证号

        final String requestJson = JsonUtil.buildRequest(header, body);
        Log.e("json", "request 5007");
        // Sent only while the child relation is still selected, matching the guard in
        // verifySpouse.
        if (relationSpinner.getSelectedItem().equals("产权人子女")) {
            progressDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    String json = requestClient.sendRequest(requestJson, "5007");
                    Message msg = new Message();
                    msg.what = 2432;
                    msg.obj = json;
                    AddElevatorActivity.this.resultHandler.sendMessage(msg);
                }
            });
            t.start();
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread, so replies posted from the worker threads update the UI safely.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before any checks, so every outcome, including failures, clears the
            // progress dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            int msgType = msg.what;
            String json = msg.obj.toString();
            String head = JsonUtil.extractHead(json);
            JSONObject headInfo;
            try {
                // A header that does not parse as JSON is reported as a network fault, and no
                // branch below runs.
                headInfo = new JSONObject(head);
            } catch (JSONException e) {
                Toast.makeText(AddElevatorActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
                return;
            }
            // A reply also needs a non-empty result message; otherwise it counts as a connection
            // failure whatever its message code.
            if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(JsonParser.getResMsg(json))) {
                final String resCode = headInfo.optString("ResCode");
                // "014" from any of the four requests is treated as an expired session: the login
                // screen opens and this one closes.
                if ("014".equals(resCode)) {
                    Toast.makeText(AddElevatorActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(AddElevatorActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    switch (msgType) {
                        case 243:
                            String resultSpouse = JsonUtil.checkResult(json);
                            // checkResult "1" confirms the relation; "0" means the relation is
                            // wrong and anything else means the check failed. Both of those clear
                            // the owner ID and name so they must be entered again.
                            if (resultSpouse.equals("1")) {
                                Toast.makeText(AddElevatorActivity.this, "配偶关系校验正确！", Toast.LENGTH_SHORT).show();
                            } else if (resultSpouse.equals("0")) {
                                propertyIdCardView.setText(null);
                                propertyNameTip.setText(null);
                                Toast.makeText(AddElevatorActivity.this, "提取人与产权人非配偶关系！", Toast.LENGTH_SHORT).show();
                            } else {
                                propertyIdCardView.setText(null);
                                propertyNameTip.setText(null);
                                Toast.makeText(AddElevatorActivity.this, "配偶关系校验失败！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2432:
                            String resultChild = JsonUtil.checkResult(json);
                            // The child check follows the same three outcomes as the spouse check,
                            // clearing the owner fields unless the result is "1".
                            if (resultChild.equals("1")) {
                                Toast.makeText(AddElevatorActivity.this, "子女关系校验正确！", Toast.LENGTH_SHORT).show();
                            } else if (resultChild.equals("0")) {
                                propertyIdCardView.setText(null);
                                propertyNameTip.setText(null);
                                Toast.makeText(AddElevatorActivity.this, "提取人与产权人非子女关系！", Toast.LENGTH_SHORT).show();
                            } else {
                                propertyIdCardView.setText(null);
                                propertyNameTip.setText(null);
                                Toast.makeText(AddElevatorActivity.this, "子女关系校验失败！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2433:
                            // "000" means a filing record exists, so only then is the commitment
                            // shown; "024" means no record was found for this owner and
                            // certificate.
                            if ("000".equals(resCode)) {
                                showCommitment();
                            } else if ("024".equals(resCode)) {
                                Toast.makeText(AddElevatorActivity.this, "没有找到您对应的加装电梯备案信息!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AddElevatorActivity.this, "查询失败！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 136:
                            // Confirming leaves the screen whether the submission succeeded or
                            // failed.
                            AlertDialog.Builder ba = new AlertDialog.Builder(AddElevatorActivity.this);
                            ba.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AddElevatorActivity.this.onBackPressed();
                                }
                            });
                            // Success shows the server's ResMsg as it is; failure adds a reason
                            // prefix to it.
                            if (resCode.equals("000")) {
                                ba.setTitle("提交成功");
                                ba.setMessage(headInfo.optString("ResMsg"));
                            } else {
                                ba.setTitle("提交失败");
                                ba.setMessage("交易失败,原因:" + headInfo.optString("ResMsg"));
                            }
                            ba.show();
                            break;
                    }
                }
            } else {
                Toast.makeText(AddElevatorActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
            }
        }
    };
}
