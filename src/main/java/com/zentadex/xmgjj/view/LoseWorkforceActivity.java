/*
 * Shows the account holder's details for a withdrawal application with transaction code 6006,
 * collects supporting materials and a choice about closing the account, then submits. onCreate
 * sets up the helpers and looks up display names. It leaves the screen when the stored account
 * status is "9" or the account is not linked; otherwise it fills read-only fields from shared
 * preferences. Materials are chosen in RyRyActivity, which returns a uniqueNo through
 * onActivityResult. Submission is allowed only once uniqueNo is set, and then only after the
 * commitment dialog is accepted. The request runs on a worker thread, and its reply reaches
 * responseHandler on the main thread.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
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
 * 丧失劳动能力提取
 * TrsCode:6006
 */

public class LoseWorkforceActivity extends Activity implements View.OnClickListener {

    /**
     * Its selection drives closeFlag through the listener set in initViews.
     */
    private Spinner closeSpinner;
    private TextView materialsText;

    /**
     * Both names are filled by loadDisplayNames, which onCreate runs before initViews reads them.
     */
    private String acctStatusName;
    private String drawReasonName;

    private SharedPreferencesUtil prefs;
    private SqlUtil sqlUtil;
    /**
     * Used only from the worker thread started in submitApplication.
     */
    private NetworkClient requester = new NetworkClient();
    private ProgressDialog progressDialog;
    private CommitmentDialog commitmentDialog;

    /**
     * Passed to RyRyActivity as "data" and replaced by the list it returns. It is rebuilt on each
     * materials click unless the label already reports a successful upload.
     */
    private ArrayList<Limage> materials = new ArrayList<>();
    /**
     * Stays null until RyRyActivity returns resultCode 1, and is cleared again on resultCode 3 or
     * on a rebuild. While it is empty, the submit button only shows a toast.
     */
    private String uniqueNo;
    /**
     * Sent as a string through ApiParams.buildCloseParams. It becomes "1" only when the close
     * prompt is confirmed.
     */
    private String closeFlag = "0";


    /**
     * The account counts as linked only when the stored "is_link" value is exactly "1".
     */
    private boolean isLinked() {
        return prefs.getString("is_link").equals("1");
    }

    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }

    /**
     * Must run first in onCreate, because loadDisplayNames and getAcctStatus read prefs and
     * sqlUtil.
     */
    private void initDependencies() {
        commitmentDialog = new CommitmentDialog(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");

        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);

    }


    /**
     * Runs only for a linked account. It binds the read-only fields and the close spinner, and
     * registers this activity as click listener for submit, back and the materials label.
     */
    private void initViews() {
        TextView custAcctView = (TextView) findViewById(R.id.draw_lose_ability_ed1);
        TextView custNameView = (TextView) findViewById(R.id.draw_lose_ability_ed2);
        TextView acctDateView = (TextView) findViewById(R.id.draw_lose_ability_ed3);

        TextView acctStatusView = (TextView) findViewById(R.id.draw_lose_ability_ed4);
        TextView balanceView = (TextView) findViewById(R.id.draw_lose_ability_ed5);

        TextView drawReasonView = (TextView) findViewById(R.id.draw_lose_ability_ed6);
        closeSpinner = (Spinner) findViewById(R.id.draw_lose_ability_ed7);

        // Position 0 is "否" (no), so the spinner starts in the no-close state and matches
        // closeFlag's initial "0".
        ArrayList<String> reasons = new ArrayList<>();
        reasons.add("否");
        reasons.add("是");
        SpinnerTextAdapter adapter = new SpinnerTextAdapter(this, reasons);
        closeSpinner.setAdapter(adapter);
        // Choosing "是" closes the account, so it must be confirmed first
        closeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing "是" (yes) does not set closeFlag directly. The flag changes only when
                // the user presses one of the dialog buttons.
                if ("是".equals(closeSpinner.getSelectedItem())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoseWorkforceActivity.this);
                    builder.setTitle("提示").setMessage("该账户将销户，销户后账户无法恢复，请确认！");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the warning that a closed account cannot be restored is
                            // the only path that sets the flag to "1".
                            closeFlag = "1";
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling clears the flag and moves the spinner back to "否", so the
                            // spinner and the flag agree again.
                            closeFlag = "0";
                            closeSpinner.setSelection(0);
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Any other selection, including the reset to position 0, clears the flag
                    // without a prompt.
                    closeFlag = "0";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Name and card number are masked before display, and the date and balance are formatted
        // by AppUtils. All values come from preferences saved earlier.
        custAcctView.setText(prefs.getString("custAcct"));
        custNameView.setText(AppUtils.maskName(prefs.getString("custName")));
        acctDateView.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
        acctStatusView.setText(acctStatusName);
        balanceView.setText(AppUtils.formatMoney(prefs.getString("bal")));

        drawReasonView.setText(drawReasonName);

        TextView linkCardView = (TextView) findViewById(R.id.draw_lose_ability_loan_ed41);
        TextView linkCardNameView = (TextView) findViewById(R.id.draw_lose_ability_loan_ed42);
        TextView bankNameView = (TextView) findViewById(R.id.draw_lose_ability_loan_ed43);

        linkCardView.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
        linkCardNameView.setText(AppUtils.maskName(prefs.getString("linkCardName")));
        bankNameView.setText(prefs.getString("bankName"));

        materialsText = (TextView) findViewById(R.id.draw_lose_ability_loan_ed44);
        RelativeLayout sureLayout = (RelativeLayout) findViewById(R.id.draw_lose_ability_sure);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.draw_lose_ability_back_linear);

        sureLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        materialsText.setOnClickListener(this);
    }


    /**
     * Returns false and shows a toast when uniqueNo is null or empty, meaning no materials have
     * been returned yet.
     */
    private boolean checkMaterialsUploaded() {
        boolean uploaded = true;
        if (TextUtils.isEmpty(uniqueNo)) {
            Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
            uploaded = false;
        }
        return uploaded;
    }


    private void loadDisplayNames() {
        // The same code "42" is sent as drawReason in submitApplication, so the label shown
        // matches the reason submitted.
        drawReasonName = sqlUtil.queryNameByCode("42", "ZQYY");
        acctStatusName = sqlUtil.queryNameByCode(prefs.getString("acctStatus"), "ACCTSTATUS");
    }


    /**
     * Nothing is sent until the accept button of the commitment dialog is pressed. The progress
     * dialog shown here is dismissed by responseHandler once the reply arrives.
     */
    private void confirmAndSubmit() {

        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitmentDialog.dismiss();
                progressDialog.show();
                submitApplication();
            }
        });
    }


    /**
     * The header combines the common ApiParams fields with TrsCode 6006. The body carries
     * closeFlag, the fixed reason "42" and the uniqueNo of the uploaded materials.
     */
    private void submitApplication() {

        HashMap<String, String> header = new HashMap<>();

        header.putAll(ApiParams.buildHeader());
        header.put("trsSerial", "");
        header.put("TrsCode", "6006");
        header.put("TrsChildCode", "");

        HashMap<String, String> params = ApiParams.buildCloseParams(closeFlag);
        params.put("drawReason", "42");
        params.put("uniqueNo", uniqueNo);

        final String requestJson = JsonUtil.buildRequest(header, params);
        Log.e("json", "request 6006");

        // The blocking request runs off the main thread. Its result comes back as a message with
        // what = 8336, the only case responseHandler handles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = requester.request(requestJson, "6006");
                Message m = new Message();
                m.what = 8336;
                m.obj = result;
                responseHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Created as an activity field, so it is bound to the main thread and may touch views and
     * dialogs. The checks run in order: hide progress, parse the head, reject an empty result or
     * ResMsg, and send ResCode "014" back to LoginActivity.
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
                Toast.makeText(LoseWorkforceActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
                return;
            }

            if (TextUtils.isEmpty(result) || TextUtils.isEmpty(JsonParser.getResMsg(result))) {
                Toast.makeText(LoseWorkforceActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                return;
            }

            String resCode = head.optString("ResCode");
            if ("014".equals(resCode)) {
                Toast.makeText(LoseWorkforceActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                startActivity(new Intent(LoseWorkforceActivity.this, LoginActivity.class));
                finish();
                return;
            }


            switch (msg.what) {
                case 8336:


                    AlertDialog.Builder builder = new AlertDialog.Builder(LoseWorkforceActivity.this);
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });

                    // Only ResCode "000" counts as success. Any other code shows the server's
                    // ResMsg, and both outcomes leave the screen through the dialog's button.
                    if (resCode.equals("000")) {
                        builder.setTitle("提交成功");
                        builder.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");


                    } else {
                        builder.setTitle("提交失败");
                        builder.setMessage("原因:" + head.optString("ResMsg"));
                    }

                    // Skips showing the dialog if the activity is already finishing, because its
                    // window may no longer be able to host a dialog.
                    if (!isFinishing()) {
                        builder.show();
                    }

                    break;


            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the startActivityForResult call in onClick.
        if (requestCode == 1) {
            if (resultCode == 1) {
                materialsText.setText("已成功上传材料");
                // On resultCode 1 the label changes to "已成功上传材料". onClick compares against that
                // exact text to decide whether to keep the current list and uniqueNo.
                uniqueNo = data.getStringExtra("uniqueNo");
                materials = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
                // A missing list is replaced with an empty one, so later clear and add calls have
                // a list to work on.
                if (materials == null) {
                    materials = new ArrayList<>();
                }
            }
            // ResultCode 3 means the materials changed. uniqueNo is cleared and the label reset,
            // so submission is blocked until the materials are returned again.
            if (resultCode == 3) {
                Toast.makeText(LoseWorkforceActivity.this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
                materialsText.setText("点击提交材料");
                uniqueNo = null;
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.draw_lose_ability_back_linear: {
                onBackPressed();
                break;
            }
            case R.id.draw_lose_ability_loan_ed44: {

                // If the label does not report a finished upload, the list is reset to two fresh
                // entries and uniqueNo is cleared. After a successful upload, the existing list
                // and uniqueNo are passed on unchanged instead.
                if (!"已成功上传材料".equals(materialsText.getText().toString().trim())) {
                    if (materials != null) {
                        materials.clear();
                        // One timestamp string serves as the shared path value for both entries.
                        String path = System.currentTimeMillis() + "";
                        materials.add(new Limage("残疾人证或劳动能力鉴定机构出具的鉴定证明 ", "26", new ArrayList<>(), path, null));
                        materials.add(new Limage("当地民政部门或职工所在单位出具的家庭困难证明 ", "27", new ArrayList<>(), path, "23"));
                        uniqueNo = null;
                    }
                }

                Intent intent = new Intent(this, RyRyActivity.class);
                intent.putExtra("data", materials);
                intent.putExtra("uniqueNo", uniqueNo);
                startActivityForResult(intent, 1);

                break;
            }
            case R.id.draw_lose_ability_sure: {
                if (checkMaterialsUploaded()) {
                    confirmAndSubmit();
                }
                break;

            }
            default:
                break;
        }

    }

    /**
     * The order matters: initDependencies must come before loadDisplayNames and getAcctStatus,
     * which read prefs and sqlUtil.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lose_workforce);

        AppManager.getInstance().addActivity(this);
        initDependencies();
        loadDisplayNames();

        if (getAcctStatus().equals("9")) {
            Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        if (getAcctStatus().equals("9")) {
            Toast.makeText(this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            // Views and click listeners are set up only for a linked account. Otherwise a toast is
            // shown and the screen is left.
            if (isLinked()) {
                initViews();
            } else {
                Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }
    }
}
