/*
 * Shows the user's signed agreement and lets them terminate it. onCreate checks the stored account
 * status and link flag. It then fills the account header from shared preferences and sends request
 * 6026 on a worker thread. The reply comes back to the main-thread handler as message 336, which
 * parses it into rentFind and fills the signing fields. The terminate button needs rentFind and
 * goes through a yes/no dialog and the commitment dialog, then sends request 6016 built from
 * rentFind, preferences and the displayed house-type and marriage names. Its reply arrives as
 * message 337, and each reply ends in a dialog whose confirm button leaves the screen, or in a
 * redirect to LoginActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.entity.RentFind;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.HashMap;

/**
 * Acts as its own click listener; onClick tells the back row from the terminate button by view id.
 */
public class RentStopActivity extends Activity implements
        android.view.View.OnClickListener {
    private LinearLayout spouseLayout;
    private RelativeLayout spouseRelativeLayout;
    private TextView houseTypeView; // 房屋性质
    private TextView monthlyAmountView; // 月供金额
    private TextView marriageStatusView; // 婚姻状况
    private TextView spouseNameView; // 配偶姓名
    private TextView spouseIdView; // 配偶证件号码
    private TextView mobileView; // 联系方式

    private TextView signSerialView; // 签约流水号
    private TextView signStatusView; // 签约状态
    private TextView signDateView; // 签约日期

    /**
     * One client serves both the 6026 query and the 6016 termination; each send runs on its own
     * worker thread.
     */
    private NetworkClient serverConnector = new NetworkClient();
    private SharedPreferencesUtil prefs = null;
    private SqlUtil sqlUtil;
    private ProgressDialog progressDialog;
    private CommitmentDialog commitmentDialog;
    /**
     * Null until a 336 reply with code "000" is parsed. onClick refuses to start termination while
     * it is null, and submitTermination reads the signing serial, status, amount, spouse and
     * mobile from it.
     */
    private RentFind rentFind;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; the worker
     * threads in requestRentSign and submitTermination only post the raw reply string as msg.obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 336:
                    // The progress dialog was shown by startQuery before the request went out.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // The builder is prepared up front for every branch below; its confirm button
                    // closes the dialog and leaves the screen through onBackPressed.
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(RentStopActivity.this);
                    dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RentStopActivity.this.onBackPressed();
                        }

                    });

                    String result = msg.obj.toString();
                    // An empty reply, or one without a message, counts as a connection failure:
                    // only a toast is shown, the fields stay blank and rentFind stays null, so a
                    // later tap on the terminate button gets the same toast.
                    if (TextUtils.isEmpty(result) || TextUtils.isEmpty(JsonParser.getResMsg(result))) {
                        Toast.makeText(RentStopActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Maps the reply code to a branch: "000" parses the record, "024" reports that
                    // no valid signing was found, "014" shows the session-timeout toast and opens
                    // LoginActivity, and any other code shows the server message as the failure
                    // reason.
                    int code = -1;
                    switch (JsonParser.getResCode(result)) {
                        case "000":
                            code = 0;
                            break;
                        case "024":
                            code = 1;
                            break;
                        case "014":
                            code = 2;
                            break;
                        default:
                            code = -1;
                    }
                    switch (code) {
                        case 0:
                            String body = JsonUtil.extractBody(result);
                            // rentFind is assigned before the status check, so it is set even when
                            // the early return below is taken.
                            rentFind = JSONArray.parseObject(body, RentFind.class);
                            // Status "2" stops here with a dialog saying the agreement is already
                            // terminated; the fields are not filled, and confirming leaves the
                            // screen.
                            if ("2".equals(rentFind.getSignSatus())) {
                                dialog.setTitle("提交成功");
                                dialog.setMessage("您的协议已终止，无法办理该业务！");
                                dialog.show();
                                return;
                            }
                            signSerialView.setText(rentFind.getSignSerial());
                            // Only status "1" shows as a normal signing; any other value that
                            // reaches this point shows as terminated.
                            if ("1".equals(rentFind.getSignSatus())) {
                                signStatusView.setText("正常签约");
                            } else {
                                signStatusView.setText("签约终止");
                            }
                            signDateView.setText(AppUtils.formatDateChinese(rentFind.getSignDate()));

                            // House type and marriage status are shown as names looked up from
                            // their code tables. submitTermination turns the displayed text back
                            // into codes with queryCodeByName, so these views must keep holding
                            // exactly the table names.
                            houseTypeView.setText(sqlUtil.queryNameByCode(rentFind.getHouseType(), "HOUSETYPE"));
                            monthlyAmountView.setText(AppUtils.formatMoney(rentFind.getMthAmt()));
                            // When the house type name is 普通商品房, the two layouts held in
                            // spouseLayout and spouseRelativeLayout are hidden; the monthly amount
                            // text was still set just above.
                            if (houseTypeView.getText().toString().trim().equals("普通商品房")) {
                                spouseLayout.setVisibility(View.GONE);
                                spouseRelativeLayout.setVisibility(View.GONE);
                            }
                            marriageStatusView.setText(sqlUtil.queryNameByCode(rentFind.getMarrayStatus(), "SMK_HYZK"));
                            // Spouse name and ID are filled only when the status name is 已婚
                            // (married), the same test submitTermination uses to decide whether to
                            // send them; for any other status the three layouts in
                            // setSpouseVisibility are hidden.
                            if ("已婚".equals(marriageStatusView.getText().toString().trim())) {
                                spouseNameView.setText(rentFind.getMateName());
                                spouseIdView.setText(rentFind.getMateIdNo());
                            } else {
                                setSpouseVisibility(View.GONE);
                            }
                            mobileView.setText(rentFind.getMobile());
                            break;
                        case 1:
                            dialog.setTitle("提交成功");
                            dialog.setMessage("未查询到账户有效签约信息！");
                            dialog.show();
                            break;

                        case 2:
                            Toast.makeText(RentStopActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(RentStopActivity.this, LoginActivity.class));
                            finish();
                            break;
                        default:
                            dialog.setTitle("提交失败");
                            dialog.setMessage("原因:" + JsonParser.getResMsg(result));
                            dialog.show();
                            break;
                    }
                    break;
                case 337:
                    // The progress dialog was shown in confirmTermination's accept listener just
                    // before submitTermination ran.
                    progressDialog.dismiss();
                    final AlertDialog.Builder dialog2 = new AlertDialog.Builder(RentStopActivity.this);
                    dialog2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RentStopActivity.this.onBackPressed();
                        }

                    });
                    String result2 = msg.obj.toString();
                    int code2 = -1;
                    // Only "000" (success dialog) and "014" (timeout toast, then LoginActivity)
                    // are told apart; every other code shows the server message as the reason.
                    switch (JsonParser.getResCode(result2)) {
                        case "000":
                            code2 = 0;
                            break;
                        case "014":
                            code2 = 1;
                            break;
                        default:
                            code2 = -1;
                    }
                    switch (code2) {
                        case 0:
                            dialog2.setTitle("提交成功");
                            dialog2.setMessage("终止成功！");
                            dialog2.show();
                            break;
                        case 1:
                            Toast.makeText(RentStopActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(RentStopActivity.this, LoginActivity.class));
                            finish();
                            break;
                        default:
                            dialog2.setTitle("提交失败");
                            dialog2.setMessage("原因:" + JsonParser.getResMsg(result2));
                            dialog2.show();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Raw account status code from preferences; onCreate compares it to "9" and submitTermination
     * sends it unchanged.
     */
    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }
    /**
     * Sets the visibility of three layouts found by id; the 336 branch calls it with GONE when the
     * marriage name is not 已婚.
     */
    private void setSpouseVisibility(int visibility) {
        findViewById(R.id.draw_pay_house_money_ll47).setVisibility(
                visibility);
        findViewById(R.id.draw_pay_house_money_rl48).setVisibility(
                visibility);
        findViewById(R.id.draw_pay_house_money_ll48).setVisibility(
                visibility);
    }

    /**
     * True only when the stored "is_link" value is "1"; any other value stops the screen in
     * onCreate.
     */
    private boolean isLinked() {
        return prefs.getString("is_link").equals("1") ? true : false;
    }

    /**
     * Must run before anything reads prefs or sqlUtil; onCreate calls it first because
     * getAcctStatus and isLinked depend on prefs.
     */
    private void initHelpers() {
        commitmentDialog = new CommitmentDialog(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    /**
     * Fills the read-only account header from preferences, masking the name, card number and card
     * holder name, and maps the status code to its ACCTSTATUS name. It also registers the back row
     * and the terminate button (tv500) with onClick and caches the views that the 336 reply fills.
     */
    private void initViews() {
        spouseLayout = (LinearLayout) findViewById(R.id.draw_pay_house_money_ll45);
        spouseRelativeLayout = (RelativeLayout) findViewById(R.id.draw_pay_house_money_rl45);

        ((LinearLayout) findViewById(R.id.draw_pay_house_money_back_linear)).setOnClickListener(this);
        ((TextView) findViewById(R.id.draw_pay_house_money_ed1)).setText(prefs.getString("custAcct"));
        ((TextView) findViewById(R.id.draw_pay_house_money_ed2)).setText(AppUtils.maskName(prefs.getString("custName")));
        ((TextView) findViewById(R.id.draw_pay_house_money_ed3)).setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
        ((TextView) findViewById(R.id.draw_pay_house_money_ed4)).setText(sqlUtil.queryNameByCode(
                prefs.getString("acctStatus"), "ACCTSTATUS"));
        
        ((TextView) findViewById(R.id.draw_pay_house_money_ed41)).setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
        ((TextView) findViewById(R.id.draw_pay_house_money_ed42)).setText(AppUtils.maskName(prefs.getString("linkCardName")));
        ((TextView) findViewById(R.id.draw_pay_house_money_ed43)).setText(prefs.getString("bankName"));
        houseTypeView = (TextView) findViewById(R.id.draw_big_repair_loan_ed1);
        monthlyAmountView = (TextView) findViewById(R.id.draw_pay_house_money_ed45);
        marriageStatusView = (TextView) findViewById(R.id.draw_big_repair_loan_ed2);
        spouseNameView = (TextView) findViewById(R.id.draw_pay_house_money_ed47);
        spouseIdView = (TextView) findViewById(R.id.draw_pay_house_money_ed48);
        mobileView = (TextView) findViewById(R.id.draw_pay_house_money_ed49);
        findViewById(R.id.draw_pay_house_money_tv500).setOnClickListener(this);

        signSerialView = (TextView) findViewById(R.id.draw_pay_house_money_ed88);
        signStatusView = (TextView) findViewById(R.id.draw_pay_house_money_ed89);
        signDateView = (TextView) findViewById(R.id.draw_pay_house_money_ed90);
    }

    /**
     * Shows the commitment dialog, and only its accept button goes on. That button dismisses the
     * dialog, shows the progress dialog and sends the termination, whose 337 reply dismisses the
     * progress dialog again.
     */
    private void confirmTermination() {
        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commitmentDialog.dismiss();
                progressDialog.show();
                submitTermination();
            }

        });

    }

    /**
     * Builds request 6016 from three sources: the rentFind record from the query, the stored
     * customer and linked-card preferences, and codes recovered from the displayed house-type and
     * marriage names. It may only run after a successful query, since rentFind is dereferenced
     * here.
     */
    private void submitTermination() {
        // The bank code is looked up from the stored bank name and sent twice, as the header's
        // trsBank and as traninBankCode.
        String trsBank = sqlUtil.queryCodeByName(prefs.getString("bankName"), "BANKCODE");
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "6016");
        head.put("trsBank", trsBank);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("signSerial", rentFind.getSignSerial());
        params.put("signStatus", rentFind.getSignSatus());

        params.put("custAcct", prefs.getString("custAcct"));
        params.put("custName", prefs.getString("custName"));
        params.put("custIdNo", prefs.getString("certNo"));

        params.put("acctKind", "1");

        params.put("acctStatus", getAcctStatus());

        params.put("houseType", sqlUtil.queryCodeByName(houseTypeView.getText().toString().trim(), "HOUSETYPE"));
        // Takes the amount from rentFind rather than the formatted text in monthlyAmountView and
        // strips thousands separators, so "1,250.00" becomes "1250.00".
        params.put("mthAmt", rentFind.getMthAmt().replace(",", ""));
        params.put("marrayStatus", sqlUtil.queryCodeByName(marriageStatusView.getText().toString()
                .trim(), "SMK_HYZK"));

        if ("已婚".equals(marriageStatusView.getText().toString().trim())) {
            params.put("mateName", rentFind.getMateName());
            params.put("mateIdNo", rentFind.getMateIdNo());
        }

        params.put("mobile", rentFind.getMobile());
        params.put("traninAcct", prefs.getString("linkCard"));
        params.put("traninAcctName", prefs.getString("linkCardName"));
        params.put("traninBank", prefs.getString("bankName"));
        params.put("traninBankCode", trsBank);
        params.put("bankCode", prefs.getString("bankCode"));
        params.put("certType", "A");

        final String request = JsonUtil.buildRequest(head, params);
        Log.e("json", "request 6016");
        // The network call runs off the main thread, and the reply string is posted as message 337
        // whatever it contains.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result2 = serverConnector.send(request, "6016");
                Log.e("json", result2);
                Message msg = new Message();
                msg.what = 337;
                msg.obj = result2;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * The progress dialog shown here is dismissed by the 336 handler branch.
     */
    private void startQuery() {
        progressDialog.show();
        requestRentSign();
    }

    /**
     * Query 6026 needs only the customer account; the reply is posted to the handler as message
     * 336.
     */
    private void requestRentSign() {
        HashMap<String, String> head = new HashMap<String, String>();
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "6026");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custAcct", prefs.getString("custAcct"));

        final String request = JsonUtil.buildRequest(head, params);
        Log.e("json", "request 6026");
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result2 = serverConnector.send(request, "6026");
                Log.e("json", result2);
                Message msg = new Message();
                msg.what = 336;
                msg.obj = result2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_pay_house_money_back_linear:
                onBackPressed();
                break;
            case R.id.draw_pay_house_money_tv500:
                // rentFind is still null when the query failed or has not returned yet;
                // termination needs it, so the user only gets a toast.
                if (rentFind == null) {
                    Toast.makeText(this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                    break;
                }
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("温馨提示").setMessage("温馨提示：即将对该协议进行终止，请确认是否终止协议！");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        confirmTermination();
                        
                    }
                    
                });
                // Declining does not just close the prompt: it also leaves the screen.
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                        
                    }
                    
                });
                builder.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_stop);
        AppManager.getInstance().addActivity(this);
        initHelpers();
        // A status of "9" is treated as a closed account, and an unlinked card also stops here.
        // Both show a toast and leave without building the views or sending the query.
        if(getAcctStatus().equals("9")){
            Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }else if(!isLinked()){
            Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }else{
            initViews();
            startQuery();
        }

    }

}
