/*
 * Shows the data a user saved for a low-income interest subsidy, fetched with transaction code
 * 7025 using the stored certificate number. onCreate sets up the helpers and leaves the screen
 * when the account status is "9". Otherwise it binds the views, shows the masked id number and
 * name from preferences, and starts the query on a worker thread. On ResCode "000",
 * responseHandler parses the body into a LowIncome object, fills the fields and resolves code
 * values through sqlUtil. Other codes show a dialog whose button leaves the screen. The parsed
 * object is kept so the family-member label can open AddFamilyActivity with its list.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.entity.LowIncome;
import com.zentadex.xmgjj.personal.R;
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

/**
 * 低收入贴息查询
 * TrsCode:7025
 */
public class LowIncomeFind extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private SharedPreferencesUtil prefs;
    private SqlUtil sqlUtil;
    /**
     * Used only from the worker thread started in queryLowIncome.
     */
    private NetworkClient requester = new NetworkClient();

    /**
     * Stays null until a "000" reply is parsed. The family-member click checks it before opening
     * the next screen.
     */
    private LowIncome lowIncome;
    private TextView custNameText;
    private TextView acctDateText;
    private TextView compNameText;
    private TextView familyNumText;
    private TextView lastYearText;
    private TextView buildAddrText;
    private TextView loanBankText;
    private TextView loanAcctText;
    private TextView familyIncomeText;
    private TextView housePhoneText;
    private TextView telephoneText;
    private TextView civilAffairsText;
    private TextView regionText;
    private TextView streetText;
    private TextView villageText;
    private TextView loanDateText;
    private TextView familyMembersText;
    private TextView txStatusText;

    /**
     * Reads prefs, so it must not run before initDialogs.
     */
    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }

    /**
     * Besides the progress dialog, it creates prefs and sqlUtil. onCreate calls it before the
     * status check and before any view is filled.
     */
    private void initDialogs() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");

        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    /**
     * Only the id number, name and account are filled here, straight from preferences. The other
     * fields stay as the layout defines them until responseHandler fills them from the reply.
     */
    private void initViews() {

        TextView certNoText = (TextView) findViewById(R.id.draw_low_income_custAcct);

        certNoText.setText(AppUtils.maskIdCard(prefs.getString("certNo")));

        custNameText = (TextView) findViewById(R.id.draw_low_income_custName);
        custNameText.setText(AppUtils.maskName(prefs.getString("custName")));
        acctDateText = (TextView) findViewById(R.id.draw_low_income_acctDate);
        // Shows the stored custAcct value in this field. On a "000" reply it is overwritten with
        // the custAcct from the response.
        acctDateText.setText(prefs.getString("custAcct"));
        compNameText = (TextView) findViewById(R.id.draw_low_income_acctStatus);

        familyNumText = (TextView) findViewById(R.id.draw_low_income_bal);
        lastYearText = (TextView) findViewById(R.id.draw_low_income_drawReason);
        buildAddrText = (TextView) findViewById(R.id.draw_low_income_closeFlag);
        loanBankText = (TextView) findViewById(R.id.draw_low_income_relation);
        loanAcctText = (TextView) findViewById(R.id.draw_low_income_houseType);
        familyIncomeText = (TextView) findViewById(R.id.draw_low_income_cqIdNo);
        housePhoneText = (TextView) findViewById(R.id.draw_low_income_cqName);
        telephoneText = (TextView) findViewById(R.id.draw_low_income_houseGuarNo);

        civilAffairsText = (TextView) findViewById(R.id.draw_low_income_czIdNo);
        regionText = (TextView) findViewById(R.id.draw_low_income_czName);
        streetText = (TextView) findViewById(R.id.draw_low_income_traninAcct);
        villageText = (TextView) findViewById(R.id.draw_low_income_traninAcctName);

        TextView btnView = (TextView) findViewById(R.id.draw_low_income_btn);
        TextView tv500View = (TextView) findViewById(R.id.draw_low_income_tv500);
        familyMembersText = (TextView) findViewById(R.id.draw_low_income_traninBank);
        loanDateText = (TextView) findViewById(R.id.draw_low_income_houseContractNo);

        // Receives the transaction status name that responseHandler resolves through sqlUtil.
        txStatusText = (TextView) findViewById(R.id.draw_low_income_chooseImage);

        btnView.setOnClickListener(this);
        tv500View.setOnClickListener(this);
        familyMembersText.setOnClickListener(this);
        findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);
    }

    /**
     * The progress dialog is shown before the request and dismissed in responseHandler. The body
     * holds only custIdNo, taken from the stored "certNo".
     */
    private void queryLowIncome() {
        progressDialog.show();
        HashMap<String, String> header = new HashMap<>();

        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "7025");
        header.put("TrsChildCode", "");

        HashMap<String, String> params = new HashMap<>();
        params.put("custIdNo", prefs.getString("certNo"));

        final String requestJson = JsonUtil.buildRequest(header, params);
        Log.e("json", "request 7025");

        // The blocking request runs off the main thread. Its result is posted with what = 12362,
        // the only case responseHandler handles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = requester.request(requestJson, "7025");
                Message m = new Message();
                m.what = 12362;
                m.obj = result;
                responseHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Created as an activity field, so it runs on the main thread. It follows the same checks as
     * the other screens: hide progress, parse the head, reject an empty result or ResMsg, and send
     * ResCode "014" back to LoginActivity.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String result = msg.obj.toString();
            String strHead = JsonUtil.extractHead(result);

            JSONObject head;
            try {
                head = new JSONObject(strHead);
            } catch (JSONException e) {
                Toast.makeText(LowIncomeFind.this, "网络故障!", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(result) || TextUtils.isEmpty(JsonParser.getResMsg(result))) {
                Toast.makeText(LowIncomeFind.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                return;
            }

            String resCode = head.optString("ResCode");
            if ("014".equals(resCode)) {
                Toast.makeText(LowIncomeFind.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(LowIncomeFind.this, LoginActivity.class));
                finish();
                return;
            }

            // The builder is prepared for every reply, but only the "024" and default branches
            // show it. A "000" reply fills the fields without any dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(LowIncomeFind.this);
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onBackPressed();
                }
            });

            switch (msg.what) {
                case 12362:

                    switch (resCode) {
                        case "000":
                            String strBody = JsonUtil.extractBody(result);
                            // fastjson maps the body onto LowIncome. The fields are then filled
                            // from its getters, with the name masked and the date and yearly
                            // income formatted through AppUtils.
                            lowIncome = JSONArray.parseObject(strBody, LowIncome.class);
                            custNameText.setText(AppUtils.maskName(lowIncome.getCustName()));
                            acctDateText.setText(lowIncome.getCustAcct());
                            compNameText.setText(lowIncome.getCompName());

                            familyNumText.setText(lowIncome.getFamilyNum());
                            lastYearText.setText(lowIncome.getLastYear());
                            buildAddrText.setText(lowIncome.getBuildAddr());
                            loanBankText.setText(lowIncome.getLoanBankCodeName());

                            loanAcctText.setText(lowIncome.getLoanAcct());
                            loanDateText.setText(AppUtils.formatDateChinese(lowIncome.getLoanDate()));
                            familyIncomeText.setText(AppUtils.formatMoney(lowIncome.getFamilyYearIncome()));


                            housePhoneText.setText(lowIncome.getHousePhone());
                            telephoneText.setText(lowIncome.getTelphone());
                            streetText.setText(lowIncome.getStreet());
                            villageText.setText(lowIncome.getVillage());
                            // This label acts as a link. Its click opens the family-member list
                            // taken from the same lowIncome object.
                            familyMembersText.setText("查看已添加家庭成员信息");
                            civilAffairsText.setText(lowIncome.getCivilAffairsCodeName());

                            // The region and transaction status arrive as codes. They are turned
                            // into display names through the local REGIONTYPE and TXSTATUS lookup
                            // tables.
                            regionText.setText(sqlUtil.queryNameByCode(lowIncome.getRegion(), "REGIONTYPE"));

                            String txStatusName = sqlUtil.queryNameByCode(lowIncome.getTxstatus(), "TXSTATUS");
                            txStatusText.setText(txStatusName);

                            break;

                        // ResCode "024" means no saved application was found. Pressing the
                        // dialog's button leaves the screen.
                        case "024":
                            builder.setTitle("提交成功");
                            builder.setMessage("未查询到低收入贴息临时保存的申请信息");
                            builder.show();
                            break;

                        // Any other code shows the server's ResMsg, and the button also leaves the
                        // screen.
                        default:
                            builder.setTitle("提交失败");
                            builder.setMessage("原因:" + head.optString("ResMsg"));
                            builder.show();
                    }

                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.draw_low_income_back_linear: {
                onBackPressed();
                break;
            }

            case R.id.draw_low_income_tv500: {
                onBackPressed();
                break;
            }

            // Does nothing until a reply has been parsed. After that it passes the member list
            // together with "isshow" set to "1" to AddFamilyActivity.
            case R.id.draw_low_income_traninBank: {
                Intent intent = new Intent(this, AddFamilyActivity.class);
                if (lowIncome != null) {
                    intent.putExtra("familyMember", (ArrayList) lowIncome.getFamilyMember());
                    intent.putExtra("isshow", "1");
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_income_find);

        AppManager.getInstance().addActivity(this);
        initDialogs();
        // A status of "9" ends the screen before any view is bound or any request is sent.
        if (getAcctStatus().equals("9")) {
            Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            initViews();
            queryLowIncome();
        }
    }
}
