/*
 * Shows a withdrawal form for a serious-illness reason: account and linked-card details read from
 * shared preferences, a patient-relation picker, a material-upload step and a submit button that
 * sends request 6020. onCreate builds the helpers and option data, checks the account status and
 * the link flag, and only then wires up the views. The upload screen returns uniqueNo and the
 * material list through onActivityResult. On each click, checkMaterials compares the relation
 * recorded at upload with the spinner's current value before the commitment dialog lets the
 * request go out. The handler receives the network reply on the main thread and shows the outcome
 * dialog.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class MajorDiseasesActivity extends Activity implements View.OnClickListener {

    private SharedPreferencesUtil prefs;
    private SqlUtil sqlUtil;
    /**
     * Used only inside the worker thread started by submitDraw, so its blocking call stays off the
     * main thread.
     */
    private NetworkClient networkClient = new NetworkClient();
    /**
     * Both filled in initData from code-table lookups and shown read-only in initViews, so
     * initData must run first.
     */
    private String acctStatusDesc;
    private String drawReasonName;
    private Spinner relationSpinner;
    /**
     * Shared with the spinner adapter; the order set in initData fixes which position maps to
     * which relation code.
     */
    private ArrayList<String> relationOptions = new ArrayList<String>();
    /**
     * Kept as StringBuilders so the anonymous spinner listener can overwrite their contents in
     * place; relationCode is empty until a selection is reported and is then sent as "relation" by
     * submitDraw.
     */
    private StringBuilder relationName = new StringBuilder("");
    private StringBuilder relationCode = new StringBuilder("");
    /**
     * Passed to the upload screen and replaced by the list it returns; onActivityResult swaps a
     * null result for an empty list so the later clear() in onClick has a list to work on.
     */
    private ArrayList<Limage> materials = new ArrayList<Limage>();
    /**
     * Null until the upload screen returns result 1; reset to null when the list is rebuilt or the
     * upload screen returns 3, and checkMaterials refuses to submit while it is empty.
     */
    private String uniqueNo;
    /**
     * uploadedRelation is the spinner label when the upload returned; currentRelation is re-read
     * at the start of every onClick, and the two are compared to detect a relation change after
     * upload.
     */
    String uploadedRelation, currentRelation;
    private ProgressDialog progressDialog;
    private CommitmentDialog commitmentDialog;
    private EditText cardNoEdit,cardNameEdit,bankNameEdit;
    private TextView accountErrorView,nameErrorView,bankErrorView,materialStatusView;

    /**
     * Must run before initData, which reads prefs and queries sqlUtil.
     */
    private void initComponents() {
        commitmentDialog = new CommitmentDialog(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    /**
     * Fills the read-only summary from preferences and the values looked up in initData, masks the
     * name and card number, and attaches the click, selection, focus and text listeners that keep
     * the error labels and relation code current.
     */
    private void initViews(){
        TextView ed1 = (TextView) findViewById(R.id.draw_money_add_elevator_ed1);
        TextView ed2 = (TextView) findViewById(R.id.draw_money_add_elevator_ed2);
        TextView ed3 = (TextView) findViewById(R.id.draw_money_add_elevator_ed3);
        TextView ed4 = (TextView) findViewById(R.id.draw_money_add_elevator_ed4);
        TextView ed5 = (TextView) findViewById(R.id.draw_money_add_elevator_ed5);
        TextView ed6 = (TextView) findViewById(R.id.draw_money_add_elevator_ed6);
        ed1.setText(prefs.getString("custAcct"));
        ed2.setText(AppUtils.maskName(prefs.getString("custName")));
        ed3.setText(AppUtils.formatDateChinese(prefs.getString("acctDate")));
        ed4.setText(acctStatusDesc);
        ed5.setText(AppUtils.formatMoney(prefs.getString("bal")));
        ed6.setText(drawReasonName);
        cardNoEdit = (EditText) findViewById(R.id.draw_money_add_elevator_loan_ed41);
        cardNameEdit = (EditText) findViewById(R.id.draw_money_add_elevator_loan_ed42);
        bankNameEdit = (EditText) findViewById(R.id.draw_money_add_elevator_loan_ed43);

        cardNoEdit.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
        cardNameEdit.setText(AppUtils.maskName(prefs.getString("linkCardName")));
        bankNameEdit.setText(prefs.getString("bankName"));

        // TYPE_NULL suppresses the soft keyboard, so these prefilled masked card fields act as
        // display-only.
        cardNoEdit.setInputType(InputType.TYPE_NULL);
        cardNameEdit.setInputType(InputType.TYPE_NULL);
        bankNameEdit.setInputType(InputType.TYPE_NULL);

        materialStatusView = (TextView) findViewById(R.id.draw_money_add_elevator_loan_ed44);
        RelativeLayout submit = (RelativeLayout) findViewById(R.id.draw_money_add_elevator_rl500);

        LinearLayout llb = (LinearLayout) findViewById(R.id.draw_money_add_elevator_back_linear);
        accountErrorView = (TextView) findViewById(R.id.draw_money_add_elevator_account_error);
        nameErrorView = (TextView) findViewById(R.id.draw_money_add_elevator_huming_error);
        bankErrorView = (TextView) findViewById(R.id.draw_money_add_elevator_bank_error);
        submit.setOnClickListener(this);
        llb.setOnClickListener(this);
        materialStatusView.setOnClickListener(this);

        cardNoEdit.setText(AppUtils.maskAccountNumber(prefs.getString("linkCard")));
        cardNameEdit.setText(AppUtils.maskName(prefs.getString("linkCardName")));
        bankNameEdit.setText(prefs.getString("bankName"));

        relationSpinner =  (Spinner) findViewById(R.id.draw_money_add_elevator_ed8);
        // The adapter wraps the same relationOptions list, so initData must have filled it before
        // this point.
        SpinnerTextAdapter spinnerAdapter = new SpinnerTextAdapter(this,relationOptions );
        relationSpinner.setAdapter(spinnerAdapter);
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                          // Copies the chosen label and maps it to a code:
                                                          // 自己→0, 配偶→1, 患者子女→2, 患者父母→3. A label outside these
                                                          // four leaves the previous code in place.
                                                          relationName.replace(0, relationName.length(), relationOptions.get(position));
                                                          Log.e("finalRelation", relationName.toString());
                                                          if(relationOptions.get(position).equals("自己")){
                                                              relationCode.replace(0, relationCode.length(), "0");
                                                          }
                                                          if(relationOptions.get(position).equals("配偶")){
                                                              relationCode.replace(0, relationCode.length(), "1");
                                                          }
                                                          if(relationOptions.get(position).equals("患者子女")){
                                                              relationCode.replace(0, relationCode.length(), "2");
                                                          }
                                                          if(relationOptions.get(position).equals("患者父母")){
                                                              relationCode.replace(0, relationCode.length(), "3");
                                                          }
                                                          Log.e("finalRelationCode", relationCode.toString());
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> arg0) {
                                                      }
                                                  }
        );
        // Each of the three focus listeners checks only when its field loses focus, showing the
        // error label if the field is empty and hiding it otherwise.
        cardNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(cardNoEdit.getText().toString().length()<1){
                        accountErrorView.setVisibility(View.VISIBLE);
                    }else{
                        accountErrorView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        cardNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(cardNameEdit.getText().toString().length()<1){
                        nameErrorView.setVisibility(View.VISIBLE);
                    }else{
                        nameErrorView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        bankNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(bankNameEdit.getText().toString().length()<1){
                        bankErrorView.setVisibility(View.VISIBLE);
                    }else{
                        bankErrorView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        bankNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Hides the error only once the text is longer than one character: a one-character
                // bank name keeps the error visible, two characters hide it.
                if(bankNameEdit.getText().toString().length()>1){
                    bankErrorView.setVisibility(View.INVISIBLE);
                }else{
                    bankErrorView.setVisibility(View.VISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Returns false with a toast when no upload has produced a uniqueNo. Otherwise it compares the
     * relation at upload with the current one, and it also rewrites the status label that
     * onClick's upload branch reads as state. Example: uploaded under 配偶, now set to 自己 → the
     * label becomes "请选择提交材料" and the method returns false.
     */
    private boolean checkMaterials(){
        // 判断是否已提交材料，并核对与材料相关的关系是否被修改
        Boolean v = true;

        if(TextUtils.isEmpty(uniqueNo)){
            Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
            v = false;
        }else{
            if(!TextUtils.isEmpty(uniqueNo)){
                if(!uploadedRelation.equals(currentRelation)){
                    materialStatusView.setText("请选择提交材料");
                    Toast.makeText(this, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG).show();
                    v = false;
                }else{
                    materialStatusView.setText("已成功上传材料");
                }
            }
        }
        return v;
    }

    private void showCommitmentDialog(){
        //询问用户，只有用户点击"确定"按钮后才可以提交数据
        commitmentDialog.show2();
        // Only the accept path submits. The progress dialog is shown before submitDraw starts, and
        // the handler dismisses it when the reply arrives.
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitmentDialog.dismiss();
                progressDialog.show();
                submitDraw();
            }
        });
    }

    /**
     * Created on the main thread with no looper argument, so handleMessage runs on the main thread
     * and can touch views. Steps run in order: dismiss progress, parse the head, reject an empty
     * reply, handle session timeout, then dispatch on msg.what.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String result = msg.obj.toString();
            // The head is parsed before the emptiness check, so a reply whose head is not valid
            // JSON ends here with the network-fault toast.
            String head = JsonUtil.extractHead(result);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(head);
            } catch (JSONException e) {
                Toast.makeText(MajorDiseasesActivity.this, "网络故障!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // An empty reply, or one where JsonParser finds no ResMsg, stops here with the
            // connection-failure toast.
            if (TextUtils.isEmpty(result)
                    || TextUtils.isEmpty(JsonParser.getResMsg(result))) {
                Toast.makeText(MajorDiseasesActivity.this, "服务器连接失败!",
                        Toast.LENGTH_LONG).show();
                return;
            }

            String resCode = jsonObj.optString("ResCode");

            // ResCode "014" is treated as a timed-out session: the user goes to LoginActivity and
            // this screen finishes, before any msg.what handling.
            if ("014".equals(resCode)) {
                Toast.makeText(MajorDiseasesActivity.this, "操作超时,请重新登录!",
                        Toast.LENGTH_LONG).show();
                startActivity(new Intent(MajorDiseasesActivity.this,
                        LoginActivity.class));
                finish();
                return;
            }

            switch (msg.what) {

                // 1362 is the what value that submitDraw's worker thread sets on its result
                // message.
                case 1362:
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            MajorDiseasesActivity.this);
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirm button leaves the screen on both success and failure.
                            onBackPressed();
                        }
                    });

                    // "000" gets the success title and message; any other code shows the server's
                    // ResMsg as the reason.
                    if (resCode.equals("000")) {
                        builder.setTitle("提交成功");
                        builder.setMessage("已提交人工审批，审批通过后将直接授权给缴存银行。缴存银行将审核提取的金额直接转账到联名卡内！");
                    } else {
                        builder.setTitle("提交失败");
                        builder.setMessage("原因:" + jsonObj.optString("ResMsg"));
                    }
                    // Showing a dialog on a finishing activity can throw a window-token exception,
                    // so the dialog is skipped if the reply arrives after the screen has begun to
                    // close.
                    if (!isFinishing()) {
                        builder.show();
                    }
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Option order sets spinner positions. The reason name comes from code "18" in table "ZQYY",
     * the same drawReason that submitDraw sends.
     */
    private void initData() {
        relationOptions.add("自己");
        relationOptions.add("配偶");
        relationOptions.add("患者子女");
        relationOptions.add("患者父母");

        drawReasonName = sqlUtil.queryNameByCode("18", "ZQYY");
        acctStatusDesc = sqlUtil.queryNameByCode(prefs.getString("acctStatus"),
                "ACCTSTATUS");
    }




    /**
     * Builds the header with TrsCode 6020 and empty serial and child codes, and the body from
     * ApiParams.buildCloseParams("0") plus relation code, uniqueNo and drawReason "18". It then
     * sends the request on a new thread and posts the reply string to the handler as message 1362.
     */
    private void submitDraw() {
        HashMap<String, String> headMap = new HashMap<String, String>();
        headMap.putAll(ApiParams.buildHeader());
        headMap.put("trsSerial", "");
        headMap.put("TrsCode", "6020");
        headMap.put("TrsChildCode", "");
        HashMap<String, String> busMap = ApiParams.buildCloseParams("0");
        busMap.put("relation", relationCode.toString());
        busMap.put("uniqueNo", uniqueNo);
        busMap.put("drawReason", "18");
        final String json = JsonUtil.buildRequest(headMap, busMap);
        Log.e("json", "request 6020");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = networkClient.sendRequest(json, "6020");
                Message msg = new Message();
                msg.what = 1362;
                msg.obj = result;
                handler.sendMessage(msg);

            }

        }).start();

    }

    /**
     * Raw status code from preferences; onCreate compares it with "9" to refuse closed accounts.
     */
    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }



    /**
     * Handles only request code 1, the upload screen. Result 1 records uniqueNo, the returned list
     * (extra "cailiao") and the relation label at this moment. Result 3 clears uniqueNo and sets a
     * label that differs from the success text, so the next upload click rebuilds the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==1){
                materialStatusView.setText("已成功上传材料");
                uniqueNo = data.getStringExtra("uniqueNo");
                materials=(ArrayList<Limage>) data.getSerializableExtra("cailiao");
                if(materials==null){
                    materials=new ArrayList<Limage>();
                }
                uploadedRelation = (String)relationSpinner.getSelectedItem();
            }
            if(resultCode==3){
                Toast.makeText(this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
                materialStatusView.setText("点击提交材料");
                uniqueNo=null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch so that both checkMaterials and the upload branch compare against
        // the latest spinner value.
        currentRelation = (String) relationSpinner.getSelectedItem();
        switch(v.getId()){
            case R.id.draw_money_add_elevator_back_linear://返回
                onBackPressed();
                break;
            case R.id.draw_money_add_elevator_rl500://提交
                if(checkMaterials()){
                    showCommitmentDialog();
                }
                break;
            case R.id.draw_money_add_elevator_loan_ed44://上传材料
                // The label text doubles as a state flag. While it does not read "已成功上传材料",
                // or the relation has changed since the upload, the list is rebuilt from scratch
                // for the current relation. Otherwise the existing list and uniqueNo are passed
                // back unchanged so the upload screen can show them.
                if((!"已成功上传材料".equals(materialStatusView.getText().toString().trim()) || !currentRelation.equals(uploadedRelation)) && materials!=null){
                    materials.clear();
                    // All items built in one pass share this millisecond timestamp as operId.
                    String operId = System.currentTimeMillis()+"";
                    // 必选材料，另按所选关系追加关系证明
                    materials.add(new Limage("县级以上医院出具的特殊病症诊断证明", "45", new ArrayList<>(), operId, null));
                    materials.add(new Limage("医疗有效费用票据或医保部门出具的扣除医保后费用证明", "46", new ArrayList<>(), operId, null));
                    materials.add(new Limage("当地民政部门或职工所在单位出具的家庭困难证明", "27", new ArrayList<>(), operId, null));
                    if("配偶".equals(currentRelation)){
                        materials.add(new Limage("夫妻关系证明 ", "19", new ArrayList<>(),operId, null));
                    }else if("患者父母".equals(currentRelation)||"患者子女".equals(currentRelation)){
                        materials.add(new Limage("父母子女关系证明 ", "47", new ArrayList<>(),operId, null));
                    }

                    // A rebuilt list no longer matches any earlier upload, so the old uniqueNo is
                    // dropped and checkMaterials blocks submission until a new one returns.
                    uniqueNo=null;
                }
                Intent intent1 = new Intent(MajorDiseasesActivity.this,RyRyActivity.class);
                intent1.putExtra("data", materials);
                intent1.putExtra("uniqueNo", uniqueNo);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent1, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Builds helpers and option data first, because both the status check and initViews depend on
     * them. initViews runs only when the status is not "9" and the link flag is "1"; otherwise a
     * toast is shown and the screen backs out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_diseases);

        // Registers this screen with the app-wide AppManager singleton.
        AppManager.getInstance().addActivity(this);
        initComponents();
        initData();

        if (getAcctStatus().equals("9")) {
            Toast.makeText(MajorDiseasesActivity.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        // 判断账户状态及联名卡
        if (getAcctStatus().equals("9")) {
            Toast.makeText(MajorDiseasesActivity.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }else if(!isLinked()){
            Toast.makeText(MajorDiseasesActivity.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }else {
            initViews();
        }
    }

    /**
     * True only when the stored "is_link" value is exactly "1".
     */
    private boolean isLinked() {
        return prefs.getString("is_link").equals("1");
    }
}
