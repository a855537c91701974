/*
 * Collects a withdrawal form for loan repayment and submits it as request 6012. onCreate creates
 * prefs first. initData then builds the reason name, the status name and the two spinner lists
 * from the code tables, and initViews binds them and fills the read-only fields from preferences.
 * The submit button runs submitRemoteLoan, which sends the request on a worker thread and posts
 * the raw reply to the main-thread handler as 9999, then 10000 or 10086 depending on the parsed
 * reply code. The parsed header is kept in returnHead, which the handler reads for its toast text.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentRemoteLoanActivity extends Activity {
    private TextView accountNoView;
    private TextView nameView;
    private TextView lastUseView;
    private TextView statusView;
    private TextView balanceView;
    private TextView reasonView;
    private Spinner relationSpinner;
    private EditText periodEdit;
    private EditText feeEdit;
    private EditText interestEdit;
    private EditText amountEdit;
    private Spinner typeSpinner;
    private TextView remarkView;
    private TextView linkCardView;
    private TextView linkCardNameView;
    private TextView bankNameView;
    private TextView submitButton;

    private NetworkClient connector = new NetworkClient();

    private ArrayList<String> relationList;
    private ArrayList<String> typeList;
    private String reasonCode;
    private String statusText;
    /**
     * Written by the worker thread before it sends 10000 or 10086, so the handler reads the header
     * of the same reply; null until the first reply is parsed.
     */
    private ReturnHead returnHead;

    private SharedPreferencesUtil prefs = null;
    /**
     * Bound to the main thread, so it can show toasts and finish the activity; 10000 finishes
     * after the toast, while 10086 keeps the form open for another try.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10086:
                    ToastUtil.showShortToast(RepaymentRemoteLoanActivity.this,returnHead.getResMsg());
                    break;
                case 10000:
                    ToastUtil.showShortToast(RepaymentRemoteLoanActivity.this,returnHead.getResMsg());
                    finish();
                    break;
                case 9999:
                    // Every reply arrives here first, before its code is checked, and its raw text
                    // is handed to AppUtils.handleLoginTimeout.
                    AppUtils.handleLoginTimeout(msg.obj.toString(), RepaymentRemoteLoanActivity.this, RepaymentRemoteLoanActivity.this);
                    break;
                default:
                    break;
            }
            
        }
        
    };


    /**
     * Needs prefs set beforehand and must run before initViews, whose adapters and status and
     * reason views use the lists and strings built here.
     */
    private void initData() {
        SqlUtil sqlUtil = new SqlUtil(this);
        // Holds the ZQYY name for code "21", the same code submitRemoteLoan sends as drawReason,
        // so the reason shown matches the one submitted.
        reasonCode = sqlUtil.queryNameByCode("21", "ZQYY");
        relationList = new ArrayList<String>();
        // Entries are added for codes "0" then "1", so spinner position 0 or 1 equals the relation
        // code.
        relationList.add(sqlUtil.queryNameByCode("0", "RELATIVE"));
        relationList.add(sqlUtil.queryNameByCode("1", "RELATIVE"));
        typeList = new ArrayList<String>();
        typeList.add("报销已偿还的贷款本息");
        typeList.add("提前偿还贷款本金");
        statusText = sqlUtil.queryCodeByName(prefs.getString("acctStatus"), "ACCTSTATUS");
        statusText = sqlUtil.queryNameByCode(prefs.getString("acctStatus"), "ACCTSTATUS");
    }

    private void initViews() {
        accountNoView = (TextView) findViewById(R.id.repayment_remote_loan_ed101);
        accountNoView.setText(prefs.getString("custAcct"));
        nameView = (TextView) findViewById(R.id.repayment_remote_loan_ed102);
        nameView.setText(prefs.getString("custName"));
        lastUseView = (TextView) findViewById(R.id.repayment_remote_loan_ed103);
        lastUseView.setText(prefs.getString("lastUseDate"));
        statusView = (TextView) findViewById(R.id.repayment_remote_loan_ed104);
        statusView.setText(statusText);
        balanceView = (TextView) findViewById(R.id.repayment_remote_loan_ed105);
        balanceView.setText(prefs.getString("bal"));
        reasonView = (TextView) findViewById(R.id.repayment_remote_loan_ed106);
        reasonView.setText(reasonCode);

        relationSpinner = (Spinner) findViewById(R.id.repayment_remote_loan_ed201);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                R.layout.item_spinner_show, relationList);
        relationSpinner.setAdapter(spinnerAdapter);
        periodEdit = (EditText) findViewById(R.id.repayment_remote_loan_ed202);
        feeEdit = (EditText) findViewById(R.id.repayment_remote_loan_ed203);
        if("自己则返现".equals("")){
        }
        interestEdit = (EditText) findViewById(R.id.repayment_remote_loan_ed204);
        amountEdit = (EditText) findViewById(R.id.repayment_remote_loan_ed205);
        // The amount field starts at the stored balance, the same value shown in balanceView.
        amountEdit.setText(prefs.getString("bal"));
        
        typeSpinner = (Spinner) findViewById(R.id.repayment_remote_loan_ed301);
        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(this,
                R.layout.item_spinner_show, typeList);
        typeSpinner.setAdapter(spinnerAdapter2);
        remarkView = (TextView) findViewById(R.id.repayment_remote_loan_ed302);
        linkCardView = (TextView) findViewById(R.id.repayment_remote_loan_ed303);
        linkCardView.setText(prefs.getString("linkCard"));
        linkCardNameView = (TextView) findViewById(R.id.repayment_remote_loan_ed304);
        linkCardNameView.setText(prefs.getString("linkCardName"));
        bankNameView = (TextView) findViewById(R.id.repayment_remote_loan_ed305);
        bankNameView.setText(prefs.getString("bankName"));
        submitButton = (TextView) findViewById(R.id.repayment_remote_loan_tv400);

    }
    
    /**
     * Builds request 6012 from stored customer and linked-card preferences, fixed values and the
     * two spinner positions, then sends it on a new thread so the main thread is not blocked.
     */
    protected void submitRemoteLoan() {
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "6012");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custAcct", prefs.getString("custAcct"));
        params.put("custName", prefs.getString("custName"));
        params.put("custIdNo", prefs.getString("certNo"));
        params.put("acctKind", "1");
        params.put("drawReason", "21");
        params.put("closeFlag", "0");
        // typeList and relationList are in code order, so each position is its code.
        params.put("drawUse", String.valueOf(typeSpinner.getSelectedItemPosition()));
        
        params.put("relation", String.valueOf(relationSpinner.getSelectedItemPosition()));
        params.put("cqIdNo", "110101199001011234");//异地提取非本人的身份证号
        params.put("cqName", "李四");//异地提取非本人的姓名
        params.put("loanAcctNo", "01234567");//贷款帐号
        params.put("loanBal", "01234567");//贷款余额
        params.put("traninAcct", prefs.getString("linkCard"));
        params.put("traninAcctName", prefs.getString("linkCardName"));
        params.put("traninBank", prefs.getString("bankName"));
        params.put("traninBankCode", prefs.getString("bankCode"));
        final String request = JsonUtil.buildRequest(head, params);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // Only JSONException is caught. When it is thrown, neither 10000 nor 10086 is
                // sent, so the user sees only what the 9999 handling shows.
                try {
                    String response = connector.send(request, "6012");
                    
                    Message msg = new Message();
                    msg.what = 9999;
                    msg.obj = response;
                    handler.sendMessage(msg);
                   
                    Log.i("TAG", "6012--------->>>>"+response);
                    returnHead = new ReturnHead();
                    returnHead = ResponseParser.parseReturnHead(response);
                    String resCode = returnHead.getResCode();
                    // Only "000" counts as success; any other code sends 10086 to toast the server
                    // message.
                    if(resCode.equals("000")) {
                        // The serial is read and then dropped; a success reply without drawSerial
                        // throws here and skips the success message.
                        new JSONObject(ResponseParser.extractBody(response)).getString("drawSerial");
                        handler.sendEmptyMessage(10000);
                    } else {
                        handler.sendEmptyMessage(10086);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_remote_loan);
        AppManager.getInstance().addActivity(RepaymentRemoteLoanActivity.this);
        prefs = new SharedPreferencesUtil(this);
        initData();
        initViews();

        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submitRemoteLoan();

            }
        });
    }
    
}
