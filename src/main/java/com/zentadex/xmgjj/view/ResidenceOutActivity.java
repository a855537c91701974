/*
 * Runs a screen that shows the customer's account and linked-card details, collects two proof
 * documents, and submits a draw request with reason code 35 as transaction 6010. Account fields
 * come from SharedPreferencesUtil and SqlUtil code tables. If no linked card is stored, link-card
 * data is fetched first, and the response handled as message 13 fills the screen. Photo uploads go
 * through MainActivityPhoto. When this activity is started again with a FILE_CODE extra, per-code
 * upload flags and running photo counts are kept in preferences and shown in residenceDialog. The
 * document list and its uniqueNo come back from RyRyActivity through onActivityResult. Submission
 * runs on a worker thread, and its reply comes back to the handler as message 35136.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.image.Limage;
import com.zentadex.xmgjj.image.RyRyActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.photopicker.pactivity.MainActivityPhoto;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.XiaoHuDialogTip;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every listener set here, both the layout views and the buttons and counters
 * inside residenceDialog, dispatching on view id.
 */
public class ResidenceOutActivity extends Activity implements View.OnClickListener{
    private TextView custAcctText, custNameText, acctDateText, statusText, balText, reasonText;
    /**
     * Kept as one instance: loadAccountInfo replaces its contents in place, and bindViews passes
     * the builder itself to statusText.
     */
    private StringBuilder statusBuilder=new StringBuilder("");
    private TextView linkCardText,linkCardNameText,bankNameText;
    private TextView materialText;
    private CommitmentDialog commitmentDialog;
    private PostDialog postDialog;
    private RelativeLayout submitLayout;
    private XiaoHuDialogTip tipDialog;
    private LinearLayout backLayout;
    private AlertDialog alertDialog = null;
    private AlertDialog residenceDialog;
    private LinearLayout upCancelButton,upSureButton;
    /**
     * Static, so the number is shared by every instance of this activity in the process and
     * outlives a single instance; onCreate may also overwrite it from the FILE_TEMP_UNICODE extra.
     */
    private static String uniqueNo;//提交资料后得到的资料编号，提交时传给后台
    private NetworkClient httpClient;
    /**
     * Sent to the photo picker as FILE_NAME by openPhotoPicker.
     */
    private String fileName="户口迁出本市证明材料";//资料名称，需要传给图片管理页面的参数名
    private String drawReasonName;

     //资料Activity获取的资料
    private ArrayList<Limage>materials=new ArrayList<Limage>();
    /**
     * Besides account fields, holds the upload flags IS_CODE_UP_31/30 and the running totals
     * UP_COUNT_TOTAL_31/30, which must persist between separate launches of this activity.
     */
    private SharedPreferencesUtil preferences;
    private TextView count31Text,count30Text;
    private SqlUtil sqlUtil;
    /**
     * Created during field initialisation on the main thread, so both message cases run on the UI
     * thread and may touch views; the callback returns false.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 13: {
                    String bankmessage=msg.obj.toString();
                    AppUtils.handleLoginTimeout(bankmessage,ResidenceOutActivity.this,ResidenceOutActivity.this);
                    // A response code of "000" means the link-card query succeeded; any other code
                    // clears the cached card data below.
                    boolean linksuccess=JsonParser.getResCode(bankmessage).equals("000");
                    if (linksuccess){
                        preferences.put("is_have_link","1");
                        String body=JsonUtil.extractBody(bankmessage);
                        Log.e("bodyStr",body);
                        try {
                            JSONObject getBankObject=new JSONObject(body);
                            Log.e("bodyObj",getBankObject.toString());
                            preferences.put("linkCard",getBankObject.optString("linkCard"));
                            preferences.put("linkCardName",getBankObject.optString("linkCardName"));
                            preferences.put("bankName",getBankObject.optString("bankName"));

                            // 首次应答时控件尚未绑定, 由下面的bindViews显示
                            if (linkCardText != null) {
                                linkCardText.setText(getBankObject.optString("linkCard"));
                                linkCardNameText.setText(getBankObject.optString("linkCardName"));
                                bankNameText.setText(getBankObject.optString("bankName"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // On failure, the cached card fields are blanked and both link flags are
                        // set to "0", so AppUtils.isLinked checks made later see an unlinked
                        // state.
                        preferences.put("linkCard","");
                        preferences.put("linkCardName","");
                        preferences.put("bankName","");
                        preferences.put("is_have_link", "0");
                        preferences.put("is_link", "0");
                    }
                    //请求完联名卡信息后加载账户信息并刷新界面
                    loadAccountInfo();
                    // loadAccountInfo must run before bindViews, because bindViews displays
                    // drawReasonName and statusBuilder, which it fills.
                    bindViews();
                    break;
                }

                // The value posted by the worker thread in sendDrawRequest with the raw 6010
                // response.
                case 35136:
                    // Closes the progress dialog opened in confirmCommitment before any result
                    // dialog is shown.
                    postDialog.dismiss();
                    AppUtils.handleLoginTimeout(msg.obj.toString(), ResidenceOutActivity.this,ResidenceOutActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResidenceOutActivity.this);
                    // Every result dialog, success or failure, has this one button, which leaves
                    // the screen through onBackPressed.
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });

                    String response = msg.obj.toString();
                    String head = JsonUtil.extractHead(response);
                    String body = JsonUtil.extractBody(response);

                    // A transport failure is detected by this message text inside the response,
                    // before any JSON parsing; the break skips the parsing below.
                    if (response.contains("网络连接中断或连接服务器失败,请稍后重试")) {
                        builder.setTitle("提交失败").setMessage("原因:网络连接中断或连接服务器失败,请稍后重试");
                        // Showing a dialog on a finishing activity would fail, so each show is
                        // guarded this way.
                        if (!ResidenceOutActivity.this.isFinishing()) {
                            builder.show();
                        }
                        break;
                    }

                    try {
                        JSONObject headObj = new JSONObject(head);
                        JSONObject bodyObj = new JSONObject(body);
                        String resCode = headObj.optString("ResCode");
                        String resMsg = headObj.optString("ResMsg");

                        // On success the message shows drawSerial from the body; otherwise it
                        // shows ResMsg from the head.
                        if (resCode.equals("000")) {
                            builder.setTitle("提交成功");
                            builder.setMessage("流水号是:" + bodyObj.optString("drawSerial"));
                        }else {
                            builder.setTitle("提交失败");
                            builder.setMessage("原因:" + resMsg);
                        }
                        if (!ResidenceOutActivity.this.isFinishing()) {
                            builder.show();
                        }
                    } catch (JSONException e) {
                        // If head or body is not valid JSON, the dialog is shown with a failure
                        // title and no message.
                        e.printStackTrace();
                        builder.setTitle("提交失败");
                        if (!ResidenceOutActivity.this.isFinishing()) {
                            builder.show();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    //清空计算字段
    private void clearUploadFlags() {
        // Resets both per-code upload flags and both running totals to "0", so the next upload
        // session counts from zero; it runs on back, on destroy, and from onCreate when no
        // FILE_CODE extra is present.
        preferences.put("IS_CODE_UP_31", "0");
        preferences.put("IS_CODE_UP_30", "0");
        preferences.put("UP_COUNT_TOTAL_30","0");
        preferences.put("UP_COUNT_TOTAL_31","0");
    }

    //唤起照相管理页面
    private void openPhotoPicker(String code) {
        // FILE_UNICODE is written by bindViews from uniqueNo, and UP_COUNT is reset before the
        // picker opens.
        Log.e("postUnicode", preferences.get("FILE_UNICODE"));
        preferences.put("UP_COUNT","0");
        Intent intent = new Intent(ResidenceOutActivity.this, MainActivityPhoto.class);
        intent.putExtra("FILE_UNICODE", preferences.get("FILE_UNICODE"));
        intent.putExtra("FILE_CODE", code);
        intent.putExtra("FILE_NAME",fileName);
        // The code argument tells the picker which of the two documents ("31" or "30") the photos
        // belong to.
        intent.putExtra("ACTIVITY_TEMP_FLAG","6");
        startActivity(intent);
    }

    /**
     * Starts login on top of the current stack and does not finish this activity.
     */
    private void goToLogin() {
        Intent intent = new Intent(ResidenceOutActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Must run first in onCreate: the handler, bindViews, loadAccountInfo and the upload-count
     * logic all use preferences, sqlUtil or the dialogs created here.
     */
    private void initHelpers() {
        tipDialog = new XiaoHuDialogTip(this);
        httpClient = new NetworkClient();
        commitmentDialog = new CommitmentDialog(this);
        postDialog = new PostDialog(this);
        preferences = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    private void bindViews() {
        //如果已经有提交资料得到的编号，存入缓存
        if(uniqueNo!=null) {
            preferences.put("FILE_UNICODE", uniqueNo);
        }
        // 初始化界面元素
        custAcctText = (TextView) findViewById(R.id.draw_residence_out_ed101);
        custNameText = (TextView) findViewById(R.id.draw_residence_out_ed102);
        acctDateText = (TextView) findViewById(R.id.draw_residence_out_ed103);
        statusText = (TextView) findViewById(R.id.draw_residence_out_ed104);
        balText = (TextView) findViewById(R.id.draw_residence_out_ed105);
        reasonText = (TextView) findViewById(R.id.draw_residence_out_ed106);

        //联名卡
        linkCardText = (TextView) findViewById(R.id.draw_residence_out_ed301);
        linkCardNameText = (TextView) findViewById(R.id.draw_residence_out_ed302);
        bankNameText = (TextView) findViewById(R.id.draw_residence_out_ed303);



        // Account fields are read from preferences; the name is masked and the date and balance
        // are formatted before display.
        custAcctText.setText(preferences.get("custAcct"));
        custNameText.setText(AppUtils.maskName(preferences.get("custName")));
        acctDateText.setText(AppUtils.formatDateChinese(preferences.get("acctDate")));
        statusText.setText(statusBuilder);
        balText.setText(AppUtils.formatMoney(preferences.get("bal")));
        reasonText.setText(drawReasonName);
        // The three card fields are filled only when AppUtils.isLinked reports a card; otherwise
        // they keep their layout defaults.
        if(AppUtils.isLinked(this)) {
            linkCardText.setText(AppUtils.maskAccountNumber(preferences.get("linkCard")));
            linkCardNameText.setText(AppUtils.maskName(preferences.get("linkCardName")));
            bankNameText.setText(preferences.get("bankName"));
        }


        // 资料相关
        materialText = (TextView) findViewById(R.id.draw_residence_out_cailiao_ed304);
        // Tapping the material text opens RyRyActivity; see the draw_residence_out_cailiao_ed304
        // case in onClick.
        materialText.setOnClickListener(this);

        // 绑定提交和返回按钮
        submitLayout = (RelativeLayout) findViewById(R.id.draw_residence_out_rl400);
        backLayout = (LinearLayout) findViewById(R.id.draw_residence_out_back_linear);
        submitLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }
    private void loadAccountInfo() {
        // Looks up display names in SqlUtil code tables: reason code "35" in table ZQYY, and the
        // stored acctStatus in ACCTSTATUS. The status builder is refilled in place, so earlier
        // references see the new text.
        drawReasonName = sqlUtil.queryNameByCode("35", "ZQYY");
        statusBuilder.replace(0, statusBuilder.length(), sqlUtil.queryNameByCode(preferences.get("acctStatus"), "ACCTSTATUS"));
    }

    // 校验提交按钮
    private boolean validateMaterials() {
        // Submission needs both a non-empty uniqueNo and the exact text set by onActivityResult on
        // result code 1; trim guards against surrounding spaces.
        if (TextUtils.isEmpty(uniqueNo) || !"已成功上传材料".equals(materialText.getText().toString().trim())) {
            Toast.makeText(this, "请选择提交材料", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    //查看是否上传的资料符合预期
    private boolean areAllCodesUploaded() {
        // True only when the flags for both codes, "31" and "30", are "1"; onCreate sets each flag
        // when a return with FILE_IS_UP "1" arrives.
        return preferences.get("IS_CODE_UP_31").equals("1") &&
                preferences.get("IS_CODE_UP_30").equals("1");
    }

    //提示框
    private void initDialog() {
        // Built once and kept; onCreate shows it when the activity is opened with a FILE_CODE
        // extra. It cannot be cancelled, so the user must pick one of its two buttons.
        residenceDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.draw_residence_out_dialog, null);
        residenceDialog.setView(view);
        residenceDialog.setCancelable(false);
        upCancelButton = (LinearLayout) view.findViewById(R.id.draw_residence_up_cancel);
        upSureButton = (LinearLayout) view.findViewById(R.id.draw_residence_up_sure);
        upCancelButton.setOnClickListener(this);
        upSureButton.setOnClickListener(this);
        // The two counters double as buttons that reopen the photo picker for code "31" and code
        // "30".
        count31Text = (TextView) view.findViewById(R.id.residence_out_tx1);
        count30Text = (TextView) view.findViewById(R.id.residence_out_tx2);
        count31Text.setOnClickListener(this);
        count30Text.setOnClickListener(this);
    }

    //提交画面提交
    private void confirmCommitment() {
        // The accept listener is attached after show2; only accepting leads on to the network
        // request.
        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitmentDialog.dismiss();
                postDialog.show();
                // The progress dialog stays open until the 35136 message dismisses it.
                sendDrawRequest();
            }
        });
    }


    //提交函数
    private void sendDrawRequest() {
        // 提交逻辑
        HashMap<String, String> head = new HashMap<>();
        // The common header from ApiParams is copied in, then TrsCode marks this as transaction
        // 6010.
        head.putAll(ApiParams.buildHeader());
        head.put("TrsCode", "6010");

        // Body fields beyond the close parameters: the draw reason code and the material number
        // from the document screen.
        HashMap<String, String> body = ApiParams.buildCloseParams("1");
        body.put("drawReason", "35");
        body.put("uniqueNo", uniqueNo);

        final String requestBody = JsonUtil.buildRequest(head, body);
        Log.e("ResidenceOutJson", "request 6010");

        // The post blocks, so it runs off the main thread; the response string is handed back as
        // message 35136.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = httpClient.post(requestBody, "6010");
                Message msg = new Message();
                msg.what = 35136;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 返回按钮逻辑
    @Override
    public void onBackPressed() {
        // Does not call super, so pressing back opens IndividualExtractionActivity with the upload
        // flags cleared rather than just finishing this activity.
        clearUploadFlags();
        startActivity(new Intent(this, IndividualExtractionActivity.class));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in onClick that opens
        // RyRyActivity.
        if (requestCode == 1) {
            if (resultCode == 1) {
                materialText.setText("已成功上传材料");
                // Result code 1 carries the new material number and the document list; a missing
                // list is replaced with an empty one.
                uniqueNo = data.getStringExtra("uniqueNo");
                materials = (ArrayList<Limage>) data.getSerializableExtra("cailiao");

                // 判空
                if (materials == null) {
                    materials = new ArrayList<Limage>();
                }
            }
            if (resultCode == 3) {
                // 材料已修改
                Toast.makeText(this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
                // Result code 3 means the documents were changed, so the success text and the
                // material number are both reset, and validateMaterials blocks submission until
                // new material is uploaded.
                materialText.setText("点击提交材料");
                uniqueNo = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_residence_out_back_linear:
                onBackPressed();
                break;

            case R.id.draw_residence_out_cailiao_ed304:
                // The document screen can be opened only when a linked card is known.
                if(!AppUtils.isLinked(this)) {
                    Toast.makeText(this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // The two document entries are rebuilt, and uniqueNo is dropped, only while
                    // material is not yet marked uploaded; otherwise the earlier list and number
                    // are passed on unchanged.
                    if (!"已成功上传材料".equals(materialText.getText().toString().trim()) && materials != null) {
                        materials.clear();
                        // Both entries share one timestamp string, taken once, as their fourth
                        // constructor argument.
                        String temp = "" + System.currentTimeMillis();
                        materials.add(new Limage("户籍迁移证明", "31", new ArrayList<>(), temp, null));
                        materials.add(new Limage("调动证明（或离职证明）", "30", new ArrayList<>(), temp, null));
                            uniqueNo = null;
                            }
                            // 进入材料提交页面
                            Intent intent = new Intent(ResidenceOutActivity.this, RyRyActivity.class);
                            intent.putExtra("data", materials);
                            intent.putExtra("uniqueNo", uniqueNo);
                            startActivityForResult(intent, 1);
                         }
                break;

            case R.id.draw_residence_out_rl400:
                // 提交按钮
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    break;
                }

                if (!validateMaterials()) {
                    break;
                }
                // Submission has two confirmations: first the tip dialog, then the commitment
                // dialog in confirmCommitment.
                tipDialog.showWithConfirm(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmCommitment();
                    }
                });
                break;

                //提交资料的提示框
            case R.id.draw_residence_up_cancel:
                residenceDialog.dismiss();
                break;
            case R.id.draw_residence_up_sure:
                // Only the hint of materialText changes here, not its text, so validateMaterials
                // is not affected by this button.
                if (areAllCodesUploaded()) {
                    materialText.setHint("成功上传了证明材料");
                } else {
                    Toast.makeText(ResidenceOutActivity.this, "请上传所需的全部证明材料", Toast.LENGTH_SHORT).show();
                    materialText.setHint("点击提交材料");
                }
                residenceDialog.dismiss();
                break;

            //上传资料逻辑
            case R.id.residence_out_tx1:
                openPhotoPicker("31");
                break;
            case R.id.residence_out_tx2:
                openPhotoPicker("30");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_residence_out);

        Intent intent = getIntent();

        // A temporary material number passed in by the caller replaces the static uniqueNo before
        // bindViews copies it to FILE_UNICODE.
        if (intent.getStringExtra("FILE_TEMP_UNICODE") != null) {
            Log.e("FILE_CODE", intent.getStringExtra("FILE_TEMP_UNICODE"));
            uniqueNo = intent.getStringExtra("FILE_TEMP_UNICODE");
        }

        // Registers this activity with AppManager, the app-wide activity tracker.
        AppManager.getInstance().addActivity(this);

        // 初始化和数据加载流程
        initHelpers();
        initDialog();

        // Without a valid session, onBackPressed opens IndividualExtractionActivity with the flags
        // cleared, and LoginActivity then opens above it.
        if (!AppUtils.hasValidSession(this)) {
            onBackPressed();
            goToLogin();
        } else {
            if(!AppUtils.isLinked(this)) {
                // Views are bound only when the link-card response arrives (message 13); when a
                // card is already stored, they are bound at once.
                AppUtils.fetchLinkCardInfo(this, handler);
            }else {
                loadAccountInfo();
                bindViews();
            }
        }

        // 上传逻辑
        if(intent!=null) {
            try {
                String fileCode = intent.getStringExtra("FILE_CODE");
                String fileState = intent.getStringExtra("FILE_IS_UP");

                // Without FILE_CODE this is a fresh entry, so the upload flags and totals start at
                // zero.
                if(fileCode==null) {
                    clearUploadFlags();
                }else {
                Log.e("code", fileCode);
                Log.e("isUp", fileState);
                Log.e("tempCount", preferences.get("UP_TEMP_COUNT"));

                //记录对应资料是否已上传

                    if (fileCode != null && fileCode.equals("31")&&fileState!=null&&fileState.equals("1")) {
                        // A document's flag is set only when the returned code matches and
                        // FILE_IS_UP is "1"; the flag for the other document keeps its stored
                        // value.
                        preferences.put("IS_CODE_UP_31", "1");
                    }
                    if (fileCode != null && fileCode.equals("30")&&fileState!=null&&fileState.equals("1")) {
                        preferences.put("IS_CODE_UP_30", "1");
                    }

                //对应资料已上传时，累计已上传张数并显示
                if (preferences.get("IS_CODE_UP_31").equals("1")) {
                    //本次上传的张数
                    if(intent.getStringExtra("UP_COUNT_31")!=null&&Integer.valueOf(intent.getStringExtra("UP_COUNT_31"))>=0) {
                            Log.e("UP_COUNT_31", intent.getStringExtra("UP_COUNT_31"));
                        // Running total: with a stored total of 0 and UP_COUNT_31 "2", the total
                        // becomes "2"; on a later return with "3", it becomes 2+3=5 and the
                        // counter shows 已上传5张. Input that is not a number throws, and the catch
                        // below handles it.
                        int tempTotal=Integer.valueOf(preferences.get("UP_COUNT_TOTAL_31"));
                        if(tempTotal==0){
                            preferences.put("UP_COUNT_TOTAL_31", intent.getStringExtra("UP_COUNT_31"));
                        }else {
                            int tempTotal2=tempTotal+Integer.valueOf(intent.getStringExtra("UP_COUNT_31"));
                            preferences.put("UP_COUNT_TOTAL_31", "" + tempTotal2);
                        }
                        }
                    Log.e("total31",preferences.get("UP_COUNT_TOTAL_31"));
                        // The counter shows the stored total even when no new count came in this
                        // time.
                        count31Text.setText("已上传" + preferences.get("UP_COUNT_TOTAL_31") + "张");
                }
                if (preferences.get("IS_CODE_UP_30").equals("1")) {
                    if(intent.getStringExtra("UP_COUNT_30")!=null&&Integer.valueOf(intent.getStringExtra("UP_COUNT_30"))>=0) {
                        Log.e("UP_COUNT_30", intent.getStringExtra("UP_COUNT_30"));
                        int tempTotal=Integer.valueOf(preferences.get("UP_COUNT_TOTAL_30"));
                        if(tempTotal==0){
                            preferences.put("UP_COUNT_TOTAL_30", intent.getStringExtra("UP_COUNT_30"));
                        }else {
                            int tempTotal2=Integer.valueOf(intent.getStringExtra("UP_COUNT_30"))+tempTotal;
                            preferences.put("UP_COUNT_TOTAL_30", "" + tempTotal2);
                        }
                        }
                    Log.e("total30",preferences.get("UP_COUNT_TOTAL_30"));
                        count30Text.setText("已上传" + preferences.get("UP_COUNT_TOTAL_30") + "张");
                }
                // Every return with a FILE_CODE reopens the summary dialog so the user can confirm
                // or upload more.
                residenceDialog.show();
                    // The per-return counters are zeroed after use so they are not added to the
                    // totals a second time.
                    preferences.put("UP_TEMP_COUNT","0");
                    preferences.put("UP_COUNT_31","0");
                    preferences.put("UP_COUNT_30","0");
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the picker count and the upload flags, then closes any open dialogs so none is
        // left attached to the destroyed window.
        preferences.put("UP_COUNT","0");
        clearUploadFlags();
        if(residenceDialog!=null&&residenceDialog.isShowing()){
            residenceDialog.dismiss();
        }
        if(alertDialog!=null&&alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if(postDialog!=null&&postDialog.isShowing()){
            postDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Retries the link-card fetch whenever the screen resumes without a card; on first launch
        // this follows the fetch already started in onCreate.
        if(!AppUtils.isLinked(this)) {
            AppUtils.fetchLinkCardInfo(this, handler);
        }
        super.onResume();
    }
}
