/*
 * Fetches the overdue-case details of one loan and fills a screen of text fields with them.
 * onCreate builds the loading dialog and the views, shows the dialog, then calls loadData.
 * loadData reads the loan passed in the launching intent, builds a request with transaction code
 * 7007, and sends it on a background thread. The reply comes back to messageHandler as message
 * 0x09 on the main thread. The handler closes the dialog and either fills the fields from the
 * reply body or shows the server message and leaves the screen.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:OverdueCaseInformationActivity
 * Function: 查询个人贷款逾期案件信息
 */

public class OverdueCaseInformationActivity extends Activity implements View.OnClickListener {

    /**
     * dataLayout holds the result fields and is made visible only when the reply code is "000".
     */
    private LinearLayout flushLayout;
    private LinearLayout backLayout;
    private LinearLayout dataLayout;

    private TextView idNoText;
    private TextView custNameText;
    private TextView loanPrincipalText;
    private TextView loanBalText;
    private TextView delayPrincipalText;
    private TextView delayInterestText;
    private TextView curtDelayTimesText;
    private TextView totalDelayTimesText;
    private TextView highDelayTimesText;
    private TextView delayBeginDateText;

    /**
     * Used from the worker thread started in loadData, not from the main thread.
     */
    private NetworkClient requestClient = new NetworkClient();
    private LoadingDialog loadingDialog;

    private void initDialog() {
        loadingDialog = new LoadingDialog(this,"正在加载数据,请稍等");
    }

    /**
     * Only the back row gets this activity as click listener, so onClick sees clicks from that
     * view.
     */
    private void initView() {
        flushLayout = (LinearLayout) this.findViewById(R.id.loan_overdue_flush_linear);
        dataLayout = (LinearLayout) this.findViewById(R.id.loan_overdue_linear);
        idNoText = (TextView) this.findViewById(R.id.loan_overdue_idNo);
        custNameText = (TextView) this.findViewById(R.id.loan_overdue_custName);
        loanPrincipalText = (TextView) this.findViewById(R.id.loan_overdue_loanPrincipal);
        loanBalText = (TextView) this.findViewById(R.id.loan_overdue_loanBal);
        delayPrincipalText = (TextView) this.findViewById(R.id.loan_overdue_delayPrincipal);
        delayInterestText = (TextView) this.findViewById(R.id.loan_overdue_delayInterest);
        curtDelayTimesText = (TextView) this.findViewById(R.id.loan_overdue_curtDelayTimes);
        totalDelayTimesText = (TextView) this.findViewById(R.id.loan_overdue_totalDelayTimes);
        highDelayTimesText = (TextView) this.findViewById(R.id.loan_overdue_highDelayTimes);
        delayBeginDateText = (TextView) this.findViewById(R.id.loan_overdue_delayBeginDate);

        backLayout = (LinearLayout) this.findViewById(R.id.loan_over_due_back_linear);
        backLayout.setOnClickListener(this);
    }

    /**
     * If the intent has no extras, no request is sent and the loading dialog shown in onCreate
     * stays open. An exception while building the request, such as a missing "overDueLoanInfo"
     * parcel, is printed and caught, and no request goes out.
     */
    private void loadData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            try {
                LoanGjjInfo loanGjjInfo = bundle.getParcelable("overDueLoanInfo");

                Map<String, String> publicParams = new HashMap<String, String>();
                // The shared header fields go in first, so the TrsCode put next replaces any
                // header entry with the same key.
                publicParams.putAll(ApiParams.buildHeader());

                publicParams.put("TrsCode", "7007");

                Map<String, String> bodyParams = new HashMap<String, String>();
                // The server looks up the case by loanCode, which is taken from the passed loan's
                // getText32 value.
                bodyParams.put("loanCode", loanGjjInfo.getText32());

                final String requestStr = JsonUtil.buildRequest(publicParams, bodyParams);
                // The network call runs off the main thread, and its result is handed to
                // messageHandler so that views are only touched on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = requestClient.sendRequest(requestStr, "7007");
                        Message m = new Message();
                        // 0x09 is the only what value messageHandler acts on; other messages fall
                        // through to super.handleMessage.
                        m.what = 0x09;
                        m.obj = result;
                        messageHandler.sendMessage(m);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Handler is built when the activity object is created, so it is bound to the main
     * thread's looper, where handleMessage runs.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x09:
                    // The dialog is closed before the reply is checked, so it closes on success
                    // and on failure alike.
                    loadingDialog.dismiss();
                    String result7007 = msg.obj.toString();
                    AppUtils.checkResponse(msg.obj.toString(), OverdueCaseInformationActivity.this, OverdueCaseInformationActivity.this);
                    Log.e("7007data", result7007);
                    // The null check stops equals from being called on a missing code; any code
                    // other than "000" takes the failure branch below.
                    if (JsonParser.getResCode(result7007) != null && JsonParser.getResCode(result7007).equals("000")) {
                        dataLayout.setVisibility(View.VISIBLE);

                        // Only the body part of the reply is parsed into the fields.
                        String json7007 = JsonParser.extractBody(result7007);
                        try {
                            JSONObject jsonObject7007 = new JSONObject(json7007);
                            if (jsonObject7007 == null || jsonObject7007.toString().length() < 1) {
                                Toast.makeText(OverdueCaseInformationActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
                                OverdueCaseInformationActivity.this.onBackPressed();
                            } else {
                                // ID number and name are masked, money fields go through
                                // formatAmount, and the date goes through formatDate; the three
                                // period counts are shown as sent. optString gives "" for a
                                // missing key, so absent fields show as blank or as whatever the
                                // formatters make of "".
                                idNoText.setText(AppUtils.maskIdNo(jsonObject7007.optString("idNo")));
                                custNameText.setText(AppUtils.maskName(jsonObject7007.optString("custName")));//客户姓名
                                loanPrincipalText.setText(AppUtils.formatAmount(jsonObject7007.optString("loanPrincipal")));//贷款本金
                                loanBalText.setText(AppUtils.formatAmount(jsonObject7007.optString("loanBal")));//贷款余额
                                delayPrincipalText.setText(AppUtils.formatAmount(jsonObject7007.optString("delayPrincipal")));//拖欠本金
                                delayInterestText.setText(AppUtils.formatAmount(jsonObject7007.optString("delayInterest")));//拖欠利息
                                curtDelayTimesText.setText(jsonObject7007.optString("curtDelayTimes"));//当前拖欠期数
                                totalDelayTimesText.setText(jsonObject7007.optString("totalDelayTimes"));//累计拖欠总期数
                                highDelayTimesText.setText(jsonObject7007.optString("highDelayTimes"));//最高拖欠期数
                                delayBeginDateText.setText(AppUtils.formatDate(jsonObject7007.optString("delayBeginDate")));//拖欠起始日期
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // On a failed query the server's message is shown and the screen is closed
                        // through onBackPressed.
                        Toast.makeText(OverdueCaseInformationActivity.this, JsonParser.getResMsg(result7007), Toast.LENGTH_SHORT).show();
                        OverdueCaseInformationActivity.this.onBackPressed();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // The back row closes the screen, and the refresh case sends the 7007 request again
        // through loadData.
        switch (v.getId()) {
            case R.id.loan_over_due_back_linear:
                this.onBackPressed();
                break;
            case R.id.loan_overdue_flush_linear:
                loadData();
                break;
        }
    }


    /**
     * initDialog must run before show, or loadingDialog is still null. The dialog is shown
     * before loadData so that the 0x09 reply can close it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue_case_information);
        AppManager.getInstance().addActivity(this);
        initDialog();
        initView();
        loadingDialog.show();
        loadData();
    }
}
