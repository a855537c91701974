/*
 * Second page of the housing purchase guarantee withdrawal application. It shows account and
 * linked-card details from preferences, lets the user pick a relation, collects proof materials
 * and submits transaction 6023. Upload progress is kept in preference keys and in the static
 * uniqueNo, so it outlives any one instance; onCreate reads picker extras to mark a code uploaded,
 * add to its count and reopen the upload dialog. RyRyActivity returns the uniqueNo and material
 * list used on submit. Submitting needs validateMaterials to pass, then the commitment dialog,
 * then a background request whose reply the handler shows.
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
import com.zentadex.xmgjj.photopicker.pactivity.MainActivityPhoto;
import com.zentadex.xmgjj.ribbon.CommitmentDialog;
import com.zentadex.xmgjj.utils.PostDialog;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: PurchaseGuaranteeActivity
 * @描述:购房担保提取申请第二页
 */
public class PurchaseGuaranteeActivity extends Activity implements View.OnClickListener {

    // 材料上传的唯一码
    private static String uniqueNo;

    // 上传资料的界面
    private AlertDialog uploadDialog;

    /**
     * Both buttons live in the upload dialog view inflated by initUploadDialog and route back to
     * onClick. peiouLayout sits in that same view, so it is null until initUploadDialog has run;
     * this is why onCreate calls it before initViews installs the spinner listener that toggles
     * it.
     */
    private LinearLayout uploadCancelLayout;
    private LinearLayout uploadSureLayout;
    private LinearLayout peiouLayout;//配偶的显示和隐藏

    /**
     * One counter per material code: 12, 13 and 19. onCreate writes the stored UP_COUNT_TOTAL_xx
     * value into each, and tapping one opens the photo picker for its code.
     */
    private TextView uploadCountView12;
    private TextView uploadCountView13;
    private TextView uploadCountView19;
    // 记录提交资料时选择的关系
    private String savedRelation;

    /**
     * Read-only summary fields, filled once in initViews from stored account values.
     */
    private TextView accountNoView;
    private TextView custNameView;
    private TextView acctDateView;
    private TextView acctStatusView;
    private TextView balanceView;
    private TextView zqyyView;

    private Spinner relationSpinner;
    private TextView linkCardView;
    private TextView linkCardNameView;
    private TextView bankNameView;
    private TextView uploadStatusView;
    /**
     * Filled in loadDictionaries with RELATIVE codes "0" then "1", so a spinner position equals
     * its dictionary code; GUARANTEE_RELATION_P stores that position as a string.
     */
    private List<String> relationList = new ArrayList<>();
    private LinearLayout backLayout;
    // 当前选择的关系
    private StringBuilder relationBuilder = new StringBuilder("自己");
    private RelativeLayout submitLayout;

    private AlertDialog pendingDialog = null;

    /**
     * Holds state shared with other screens and with later instances of this activity. Every flag
     * here is a string, "1" when set and "0" when cleared.
     */
    private SharedPreferencesUtil sharedPrefs;
    private NetworkClient netRequest;
    private SqlUtil sqlUtil;
    private CommitmentDialog commitmentDialog;
    /**
     * Progress dialog shown from the commitment accept until the handler receives the 6023 reply.
     */
    private PostDialog postDialog;

    // 字典字段缓存
    private String zqyyText;
    private String acctStatusText;
    /**
     * Sent as FILE_NAME for every material code opened through openPhotoPicker.
     */
    private String materialName = "购买本市保障房等的证明材料";

    /**
     * Handed to RyRyActivity. It is rebuilt in onClick or replaced by the returned list in
     * onActivityResult, which swaps a null result for an empty list.
     */
    private ArrayList<Limage> materialList = new ArrayList<>();
    // 重置上传标志的公共方法
    private void resetUploadFlags() {
        // Keys are set to "0" rather than removed, so the equals checks and the Integer.valueOf
        // parses in onCreate read a defined numeric string. A GUARANTEE_RELATION_P of "0" restores
        // the first relation.
        sharedPrefs.putString("IS_CODE_UP_12", "0");
        sharedPrefs.putString("IS_CODE_UP_13", "0");
        sharedPrefs.putString("IS_CODE_UP_19", "0");
        sharedPrefs.putString("GUARANTEE_IS_CHOOSE_PEI", "0");
        sharedPrefs.putString("GUARANTEE_RELATION_P", "0");
        sharedPrefs.putString("UP_COUNT_12", "0");
        sharedPrefs.putString("UP_COUNT_13", "0");
        sharedPrefs.putString("UP_COUNT_19", "0");
        sharedPrefs.putString("UP_COUNT_TOTAL_12", "0");
        sharedPrefs.putString("UP_COUNT_TOTAL_13", "0");
        sharedPrefs.putString("UP_COUNT_TOTAL_19", "0");
    }
    // 打开图片选择器的公共方法
    private void openPhotoPicker(String fileCode) {
        // UP_COUNT is zeroed before each picker launch. FILE_UNICODE comes from the value
        // initViews saved from uniqueNo, so the picker gets the last stored upload code rather
        // than a new one.
        sharedPrefs.putString("UP_COUNT", "0");
        Intent intent = new Intent(PurchaseGuaranteeActivity.this, MainActivityPhoto.class);
        intent.putExtra("FILE_UNICODE", sharedPrefs.getString("FILE_UNICODE"));
        intent.putExtra("FILE_CODE", fileCode);
        intent.putExtra("FILE_NAME", materialName);
        intent.putExtra("ACTIVITY_TEMP_FLAG", "1");
        startActivity(intent);
    }
    // 初始化公共依赖对象
    private void initHelpers() {
        netRequest = new NetworkClient();
        commitmentDialog = new CommitmentDialog(this);
        postDialog = new PostDialog(this);
        sharedPrefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    // 加载字典数据
    private void loadDictionaries() {
        // Positions 0 and 1 hold the names for codes "0" and "1". submitGuarantee turns the shown
        // name back into a code with getCodeByName, so the round trip relies on each name mapping
        // to one code.
        relationList.add(sqlUtil.getNameByCode("0", "RELATIVE"));
        relationList.add(sqlUtil.getNameByCode("1", "RELATIVE"));

        // ZQYY code 11 is the same value sent as drawReason in submitGuarantee, so the shown
        // reason matches the submitted one.
        zqyyText = sqlUtil.getNameByCode("11", "ZQYY");
        acctStatusText = sqlUtil.getNameByCode(sharedPrefs.getString("acctStatus"), "ACCTSTATUS");
    }

    // 跳转登录
    private void gotoLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    // 绑定视图控件与初始化事件
    private void initViews() {
        // uniqueNo 非空时保存
        if (uniqueNo != null) {
            // Only a non-null uniqueNo overwrites FILE_UNICODE, so a null leaves the earlier
            // stored value for openPhotoPicker.
            sharedPrefs.putString("FILE_UNICODE", uniqueNo);
        }
        Log.e("ggggg",sharedPrefs.getString("FILE_UNICODE"));

        accountNoView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed101);
        custNameView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed102);
        acctDateView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed103);
        acctStatusView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed104);
        balanceView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed105);
        zqyyView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed106);
        relationSpinner = (Spinner) findViewById(R.id.draw_purchase_guarantee_ed201);
        linkCardView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed301);
        linkCardNameView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed302);
        bankNameView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed304);
        uploadStatusView = (TextView) findViewById(R.id.draw_purchase_guarantee_ed305);

        backLayout = (LinearLayout) findViewById(R.id.draw_purchase_guarantee_back_linear);
        submitLayout = (RelativeLayout) findViewById(R.id.draw_purchase_guarantee_rl400);

        uploadStatusView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        // Values come from preferences written elsewhere. Name and card number are masked, and the
        // date and balance are formatted before display.
        accountNoView.setText(sharedPrefs.getString("custAcct"));
        custNameView.setText(AppUtils.maskName(sharedPrefs.getString("custName")));
        acctDateView.setText(AppUtils.formatDateChinese(sharedPrefs.getString("acctDate")));
        acctStatusView.setText(acctStatusText);
        balanceView.setText(AppUtils.formatMoney(sharedPrefs.getString("bal")));
        zqyyView.setText(zqyyText);
        // With no linked card recorded, these three views stay empty until the handler's case 13
        // fills them after fetchLinkCardInfo replies.
        if(AppUtils.isLinked(this)){
            linkCardView.setText(AppUtils.maskAccountNumber(sharedPrefs.getString("linkCard")));
          linkCardNameView.setText(AppUtils.maskName(sharedPrefs.getString("linkCardName")));
            bankNameView.setText(sharedPrefs.getString("bankName"));
        }

        SpinnerTextAdapter adapter = new SpinnerTextAdapter(this, relationList);
        relationSpinner.setAdapter(adapter);
        relationSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The position is stored first because areAllMaterialsUploaded, called
                        // next, reads it from preferences and not from the spinner.
                        sharedPrefs.putString("GUARANTEE_RELATION_P", ""+position);
                        Log.e("tempPosition", sharedPrefs.getString("GUARANTEE_RELATION_P"));
                        //非首次进入时，改变了option就检查材料是否上传完整
                        if(!sharedPrefs.getString("GUARANTEE_IS_FIRRST").equals("1")) {
                            if (areAllMaterialsUploaded()) {
                                uploadStatusView.setHint("成功上传了证明材料");
                            } else {
                                uploadStatusView.setHint("点击提交材料");
                            }
                        }
                        // relationBuilder is overwritten in place with the shown name;
                        // submitGuarantee reads it to send the relation code.
                        relationBuilder.replace(0,
                                        relationBuilder.length(),
                                        relationList.get(position));
                        // Position 1 shows the row for material 19 and position 0 hides it. This
                        // matches areAllMaterialsUploaded, which needs 19 only when the position
                        // is not "0".
                        if (sharedPrefs.getString("GUARANTEE_RELATION_P").equals("1")) {
                            peiouLayout.setVisibility(View.VISIBLE);
                        } else {
                            peiouLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    // 获取账户当前状态
    private String getAcctStatus() {
        // onCreate compares this raw code with "9" before binding any views.
        return sharedPrefs.getString("acctStatus");
    }

    // 校验材料和关系是否一致
    private boolean validateMaterials() {
        // Passes only when three things hold: uniqueNo is non-empty, the status text equals the
        // uploaded text set by onActivityResult, and the relation saved at upload equals the
        // current spinner item. For example, uploading under the first relation and then switching
        // gives the restore toast and false. Every failure shows a toast, and onClick stops before
        // the commitment dialog.
        boolean isValid = true;

        if (!TextUtils.isEmpty(uniqueNo) && "已成功上传材料".equals(uploadStatusView.getText().toString().trim())) {
            // 检查savedRelation是否与当前Spinner选择相同
            if (savedRelation.equals(relationSpinner.getSelectedItem())) {
                uploadStatusView.setText("已成功上传材料");
            } else {
                uploadStatusView.setText("请选择提交材料");
                Toast.makeText(PurchaseGuaranteeActivity.this, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG).show();
                isValid = false;
            }
        } else {
            Toast.makeText(PurchaseGuaranteeActivity.this, "请选择提交材料", Toast.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }

    // 初始化资料上传对话框
    private void initUploadDialog() {
        // Built once per instance and not cancelable, so only the cancel and confirm buttons close
        // it. onCreate shows it when it sees a picker return.
        uploadDialog = new AlertDialog.Builder(PurchaseGuaranteeActivity.this)
                .create();
        View view = LayoutInflater.from(PurchaseGuaranteeActivity.this)
                .inflate(R.layout.draw_guarantee_up, null);
        uploadCancelLayout = (LinearLayout) view
                .findViewById(R.id.draw_guarantee_up_cancel);
        uploadSureLayout = (LinearLayout) view
                .findViewById(R.id.draw_guarantee_up_sure);
        uploadCancelLayout.setOnClickListener(PurchaseGuaranteeActivity.this);
        uploadSureLayout.setOnClickListener(PurchaseGuaranteeActivity.this);
        peiouLayout = (LinearLayout) view
                .findViewById(R.id.guarantee_peiou_linear);
        uploadDialog.setView(view);
        uploadDialog.setCancelable(false);

        // Each counter opens the picker for its own code through onClick.
        uploadCountView12 = (TextView) view.findViewById(R.id.guarantee_tx1);
        uploadCountView13 = (TextView) view.findViewById(R.id.guarantee_tx2);
        uploadCountView19 = (TextView) view.findViewById(R.id.guarantee_tx3);
        uploadCountView12.setOnClickListener(PurchaseGuaranteeActivity.this);
        uploadCountView13.setOnClickListener(PurchaseGuaranteeActivity.this);
        uploadCountView19.setOnClickListener(PurchaseGuaranteeActivity.this);
    }

    // 显示提交前的承诺对话框
    private void showCommitmentDialog() {
        // The accept listener is set again on each call. Accepting closes the commitment dialog,
        // shows the progress dialog and starts the request, and the handler later dismisses that
        // progress dialog.
        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 关闭承诺弹窗，并打开菊花进度条
                commitmentDialog.dismiss();
                postDialog.showDialog();
                submitGuarantee();
            }
        });
    }

    // 判断当前关系所需资料是否已上传完整
    private boolean areAllMaterialsUploaded() {
        Log.e("auth12", sharedPrefs.getString("IS_CODE_UP_12"));
        Log.e("auth13", sharedPrefs.getString("IS_CODE_UP_13"));
        Log.e("auth19", sharedPrefs.getString("IS_CODE_UP_19"));
        Log.e("authPosition", sharedPrefs.getString("GUARANTEE_RELATION_P"));
        // Stored position "0" needs codes 12 and 13 marked "1"; any other position also needs 19.
        // For example, 12=1, 13=1 and 19=0 is complete at position 0 but incomplete at position 1.
        boolean materialsUploaded = true;
        if (sharedPrefs.getString("GUARANTEE_RELATION_P").equals("0")) {
            if (!sharedPrefs.getString("IS_CODE_UP_12").equals("1") ||
                    !sharedPrefs.getString("IS_CODE_UP_13").equals("1")) {
                materialsUploaded = false;
            }
        } else {
            if (!sharedPrefs.getString("IS_CODE_UP_12").equals("1") ||
                    !sharedPrefs.getString("IS_CODE_UP_13").equals("1") ||
                    !sharedPrefs.getString("IS_CODE_UP_19").equals("1")) {
                materialsUploaded = false;
            }
        }
        return materialsUploaded;
    }

    // 提交购房担保提取申请
    private void submitGuarantee() {
        // TrsCode 6023 is added on top of the common header. The body carries drawReason 11, the
        // relation code looked up from relationBuilder's name, and uniqueNo from the material
        // upload.
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.putAll(ApiParams.buildHeader());
        requestHeader.put("TrsCode", "6023");
        HashMap<String, String> requestParams = ApiParams.buildCloseParams("0");
        requestParams.put("drawReason", "11");
        requestParams.put("relation", sqlUtil.getCodeByName(relationBuilder.toString(), "RELATIVE"));
        requestParams.put("uniqueNo", uniqueNo);
        final String requestJson = JsonUtil.buildRequest(requestHeader,requestParams);
        Log.e("GuarJson","request 6023");

        // The blocking sendRequest runs off the main thread. The raw response returns through
        // handler with what 133362, where the dialogs are updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = netRequest.sendRequest(
                        requestJson, "6023");
                Log.i("TAG", "6023--------->>>>" + response);
                Message msg = new Message();
                msg.what = 133362;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * @Title: onActivityResult
     * @描述: 接收图片上传界面返回的uniqueNo、材料list，并记录spinner选择项
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the RyRyActivity launch from onClick.
        switch (requestCode) {
            case 1:
                // Result 1 marks the upload done. The text set here is what validateMaterials and
                // the rebuild check in onClick compare against. savedRelation records the spinner
                // item at this moment so a later change can be detected.
                if (resultCode == 1) {
                    uploadStatusView.setText("已成功上传材料");
                    uniqueNo = data.getStringExtra("uniqueNo");
                    materialList = (ArrayList<Limage>) data
                            .getSerializableExtra("cailiao");
                    if (materialList == null) {
                        materialList = new ArrayList<>();
                    }
                    savedRelation = (String) relationSpinner.getSelectedItem();
                }
                // Result 3 resets the status text and drops uniqueNo, so validateMaterials fails
                // until a new upload returns result 1.
                if (resultCode == 3) {
                    Toast.makeText(PurchaseGuaranteeActivity.this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
                    uploadStatusView.setText("点击提交材料");
                    uniqueNo = null;
                }
                break;
            default:
                break;

        }

    }

    /**
     * @Title: onBackPressed
     * @描述: 监听返回键的事件，无论状态如何，都重置上传标识
     **/
    @Override
    public void onBackPressed() {
        // 无论是什么状态，返回都重置上传标识
        resetUploadFlags();
        // super is not called, so back does not finish this instance by itself; it clears the
        // upload flags and starts the first page. onCreate and the result dialog also use this as
        // their return path.
        startActivity(new Intent(PurchaseGuaranteeActivity.this, PurchaseGuaranteeFirstActivity.class));
    }

    /**
     * @Title: onClick
     * @描述: 担保提取：购房担保提取申请点击事件
     **/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 打开材料上传界面
            case R.id.draw_purchase_guarantee_ed305:
                // Opening materials needs a network connection and a linked card. With no network
                // nothing happens; with a linked card but a failed checkLinkCardBound, no activity
                // is started.
                if (NetworkUtil.isNetworkConnected(PurchaseGuaranteeActivity.this)) {
                    if (AppUtils.isLinked(PurchaseGuaranteeActivity.this)) {
                        if ( AppUtils.checkLinkCardBound(PurchaseGuaranteeActivity.this)) {
                            // The list is rebuilt while nothing has been uploaded or the relation
                            // has changed since the upload. Otherwise the existing list and
                            // uniqueNo are passed on unchanged.
                            if ((!"已成功上传材料".equals(uploadStatusView.getText().toString().trim())
                                    || !relationSpinner.getSelectedItem().equals(savedRelation))
                                    && materialList != null) {
                                materialList.clear();
                                // One timestamp string is shared by every entry of the rebuilt
                                // list. Codes 12 and 13 are always added, and 19 only when the
                                // spinner shows the spouse relation, so a spouse choice gives
                                // three entries.
                                String tempUniqueNo = System.currentTimeMillis() + "";
                                // 加入 购房发票，购房合同，这是所有情况下都需要加入的
                                materialList.add(new Limage("购房合同", "12",
                                        new ArrayList<>(), tempUniqueNo, null));
                                materialList.add(new Limage("购房发票", "13",
                                        new ArrayList<>(), tempUniqueNo, null));

                                if ("配偶".equals(relationSpinner.getSelectedItem())) {

                                    materialList.add(new Limage("夫妻关系证明", "19",
                                            new ArrayList<>(), tempUniqueNo, null));
                                }
                                // A rebuilt list clears uniqueNo, so RyRyActivity receives null
                                // and a fresh upload must return result 1.
                                uniqueNo = null;
                            }
                            Intent intent = new Intent(
                                    PurchaseGuaranteeActivity.this, RyRyActivity.class);
                            intent.putExtra("data", materialList);
                            intent.putExtra("uniqueNo", uniqueNo);
                            startActivityForResult(intent, 1);

                        }
                    } else {
                        Toast.makeText(this,
                                "获取联名卡信息失败,请稍后重试", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case R.id.draw_purchase_guarantee_back_linear:
                // 点击返回，无论如何都重置上传标识
                onBackPressed();
                break;
            case R.id.draw_purchase_guarantee_rl400:

                // A failed check has already shown its toast; returning here keeps the commitment
                // dialog and the request from starting.
                if (!validateMaterials()) {
                    return;
                }

                showCommitmentDialog();

                break;
            // 资料上传对话框的取消按钮
            case R.id.draw_guarantee_up_cancel:
                // Closes without rechecking, so the status hint keeps its previous value.
                uploadDialog.dismiss();
                break;
            // Recomputes the hint from the stored flags for the current relation and warns when a
            // required code is missing; the dialog closes either way.
            case R.id.draw_guarantee_up_sure:
                //根据资料是否上传完整更新提示
                if (areAllMaterialsUploaded()) {
                    uploadStatusView.setHint("成功上传了证明材料");
                } else {
                    uploadStatusView.setHint("点击提交材料");
                    Toast.makeText(PurchaseGuaranteeActivity.this, "请上传所需的全部证明材料", Toast.LENGTH_SHORT).show();
                }

                uploadDialog.dismiss();
                break;
            // Each counter view maps to its material code, matching the codes in the list built
            // for RyRyActivity.
            case R.id.guarantee_tx1:
                openPhotoPicker("12");
                break;
            case R.id.guarantee_tx2:
                openPhotoPicker("13");
                break;
            case R.id.guarantee_tx3:
                openPhotoPicker("19");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_guarantee);
        AppManager.getInstance().addActivity(this);

        initHelpers();

        Intent intent = getIntent();
        // A FILE_TEMP_UNICODE extra replaces uniqueNo. Without it, the static field keeps whatever
        // an earlier instance held.
        if (intent.getStringExtra("FILE_TEMP_UNICODE") != null) {
            Log.e("FILE_CODE",intent.getStringExtra("FILE_TEMP_UNICODE"));
            uniqueNo = intent.getStringExtra("FILE_TEMP_UNICODE");
        }
        // Marks a fresh entry. The picker-return branch below sets it back to "0" so that spinner
        // changes recheck the materials.
        sharedPrefs.putString("GUARANTEE_IS_FIRRST", "1");
        // 初始化上传对话框，无论什么情况，都需要初始化
        initUploadDialog();
        Log.e("isPeoOu1111", sharedPrefs.getString("GUARANTEE_IS_CHOOSE_PEI"));
        // Without a valid session the page goes back to the first page and then to login, and
        // initViews is skipped.
        if (!AppUtils.hasValidSession(this)) {
            onBackPressed();
            gotoLogin(); // 跳转登录界面
        } else {
            loadDictionaries();
            // The handler given here is the one whose case 13 stores and shows the card details.
            if(!AppUtils.isLinked(this)){
                AppUtils.fetchLinkCardInfo(this, handler);
            }
            // 当有有效session时，根据账户状态做对应处理
            String status = getAcctStatus();
            if (status.equals("9")) {
                // 9,销户
                Toast.makeText(PurchaseGuaranteeActivity.this,
                        "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();

                onBackPressed();
            } else {
                initViews();
            }

        }


        // 处理从图片上传界面返回的上传结果
        if(intent!=null){
            try {
                // A missing FILE_CODE means a normal entry, so every upload flag is cleared.
                // Otherwise the intent is read as the picker's return.
                String code = intent.getStringExtra("FILE_CODE");
                String isUp = intent.getStringExtra("FILE_IS_UP");

                if(code == null) {
                    resetUploadFlags();
                }else{
                    Log.e("code",code);
                    Log.e("isUp",isUp);
                    Log.e("isPeoOu2222", sharedPrefs.getString("GUARANTEE_IS_CHOOSE_PEI"));
                    sharedPrefs.putString("GUARANTEE_IS_FIRRST", "0");
                    // GUARANTEE_IS_CHOOSE_PEI is only read in this file; resetUploadFlags sets it
                    // to "0".
                    if (sharedPrefs.getString("GUARANTEE_IS_CHOOSE_PEI").equals("1")) {
                        peiouLayout.setVisibility(View.VISIBLE);
                    }
                    // Only FILE_IS_UP "1" marks the returned code uploaded. Codes marked by
                    // earlier returns stay "1", because the preferences keep them between
                    // instances.
                    if(code!=null&&code.equals("12")&&isUp!=null&&isUp.equals("1")){
                        sharedPrefs.putString("IS_CODE_UP_12", "1");
                    }
                    if(code!=null&&code.equals("13")&&isUp!=null&&isUp.equals("1")){
                        sharedPrefs.putString("IS_CODE_UP_13", "1");
                    }
                    if(code!=null&&code.equals("19")&&isUp!=null&&isUp.equals("1")){
                        sharedPrefs.putString("IS_CODE_UP_19", "1");
                    }

                    // The returned count is added to the stored total. A total of 0 stores the
                    // extra string as it is; otherwise both are parsed and summed, so returns of 2
                    // and then 3 give "2" then "5". A non-numeric count throws
                    // NumberFormatException, caught below, which ends the rest of this restore.
                    if(sharedPrefs.getString("IS_CODE_UP_12").equals("1")) {
                        if(intent.getStringExtra("UP_COUNT_12") != null&&Integer.valueOf(intent.getStringExtra("UP_COUNT_12")) >= 0) {
                            int weiTotal = Integer.valueOf(sharedPrefs.getString("UP_COUNT_TOTAL_12"));
                            if(weiTotal == 0) {
                                sharedPrefs.putString("UP_COUNT_TOTAL_12", intent.getStringExtra("UP_COUNT_12"));
                            }else{
                                weiTotal += Integer.valueOf(intent.getStringExtra("UP_COUNT_12"));
                                sharedPrefs.putString("UP_COUNT_TOTAL_12", weiTotal+"");
                            }
                            uploadCountView12.setText("已上传" + sharedPrefs.getString("UP_COUNT_TOTAL_12") + "张");
                        }
                    }
                    // Same accumulation as for code 12, applied to code 13's extra and total.
                    if(sharedPrefs.getString("IS_CODE_UP_13").equals("1")) {
                        if(intent.getStringExtra("UP_COUNT_13") != null&&Integer.valueOf(intent.getStringExtra("UP_COUNT_13")) >= 0) {
                            int weiTotal = Integer.valueOf(sharedPrefs.getString("UP_COUNT_TOTAL_13"));
                            if(weiTotal == 0) {
                                sharedPrefs.putString("UP_COUNT_TOTAL_13", intent.getStringExtra("UP_COUNT_13"));
                            }else{
                                weiTotal += Integer.valueOf(intent.getStringExtra("UP_COUNT_13"));
                                sharedPrefs.putString("UP_COUNT_TOTAL_13", weiTotal+"");
                            }
                            uploadCountView13.setText("已上传" + sharedPrefs.getString("UP_COUNT_TOTAL_13") + "张");
                        }
                    }
                    // Same accumulation for code 19, which only counts toward completeness when
                    // the relation position is not "0".
                    if(sharedPrefs.getString("IS_CODE_UP_19").equals("1")) {
                        if(intent.getStringExtra("UP_COUNT_19") != null&&Integer.valueOf(intent.getStringExtra("UP_COUNT_19")) >= 0) {
                            int weiTotal = Integer.valueOf(sharedPrefs.getString("UP_COUNT_TOTAL_19"));
                            if(weiTotal == 0) {
                                sharedPrefs.putString("UP_COUNT_TOTAL_19", intent.getStringExtra("UP_COUNT_19"));
                            }else{
                                weiTotal += Integer.valueOf(intent.getStringExtra("UP_COUNT_19"));
                                sharedPrefs.putString("UP_COUNT_TOTAL_19", weiTotal+"");
                            }
                            uploadCountView19.setText("已上传" + sharedPrefs.getString("UP_COUNT_TOTAL_19") + "张");
                        }
                    }
                    // Restores the stored relation position. setSelection can fire the spinner
                    // listener, which, with GUARANTEE_IS_FIRRST now "0", recomputes the hint.
                    int tempPosition = Integer.valueOf(sharedPrefs.getString("GUARANTEE_RELATION_P"));
                    Log.e("GuarPosition", tempPosition+"");
                    if (sharedPrefs.getString("GUARANTEE_RELATION_P").equals("1")) {
                        peiouLayout.setVisibility(View.VISIBLE);
                    } else {
                        peiouLayout.setVisibility(View.GONE);
                    }
                    relationSpinner.setSelection(tempPosition);
                    // Reopens the upload dialog so the next code can be picked. The stored
                    // per-return counts are then zeroed, while the totals read above are kept.
                    uploadDialog.show();
                    sharedPrefs.putString("UP_TEMP_COUNT", "0");
                    sharedPrefs.putString("UP_COUNT_12", "0");
                    sharedPrefs.putString("UP_COUNT_13", "0");
                    sharedPrefs.putString("UP_COUNT_19", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Log.e("isF", sharedPrefs.getString("GUARANTEE_IS_FIRRST"));

    }

    // Handler处理网络回调
    Handler handler = new Handler(new Handler.Callback() {
        // The handler is created with the activity on the main thread, so the dialogs and views
        // touched here can be updated directly.
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 133362:
                    // 关闭菊花
                    postDialog.dismissDialog();
                    // handleLoginTimeout gets the raw response before parsing; the result dialog
                    // is still built and shown afterwards.
                    AppUtils.handleLoginTimeout(msg.obj.toString(), PurchaseGuaranteeActivity.this,
                            PurchaseGuaranteeActivity.this);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PurchaseGuaranteeActivity.this);
                    // Whatever the outcome, confirming goes back through onBackPressed, which
                    // clears the upload flags and opens the first page.
                    dialogBuilder.setPositiveButton("我知道了",
                                    new android.content.DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // 点击后返回上一个界面，同时重置上传标识
                                            onBackPressed();
                                        }
                                    });
                    String response = msg.obj.toString();
                    // Code "000" counts as success and shows drawSerial from the body. A body that
                    // fails to parse leaves the dialog without a title or message, yet it is still
                    // shown.
                    if (JsonParser.getResCode(response).equals(
                            "000")) {
                        String body = JsonUtil.extractBody(response);

                        try {
                            JSONObject jsonObjectz = new JSONObject(
                                    body);
                            dialogBuilder.setTitle("提交成功");
                            dialogBuilder.setMessage("流水号是:"
                                    + jsonObjectz.optString("drawSerial"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        dialogBuilder.setTitle("提交失败");
                        dialogBuilder
                                .setMessage("原因:"
                                        + JsonParser.getResMsg(response));
                    }
                    // Skips showing when the activity is finishing, so no dialog is attached to a
                    // closing window.
                    if (!PurchaseGuaranteeActivity.this.isFinishing()) {
                        dialogBuilder.show();
                    }
                    break;

                case 13:

                    // Handles a response carrying linkCard, linkCardName and bankName; login
                    // timeout is checked first, as in case 133362.
                    String response1 = msg.obj.toString();
                    AppUtils.handleLoginTimeout(msg.obj.toString(), PurchaseGuaranteeActivity.this,
                            PurchaseGuaranteeActivity.this);
                    if (JsonParser.getResCode(response1).equals(
                            "000")) {
                        // On "000", both link flags become "1" and the card fields are stored for
                        // later preference reads, such as those in initViews.
                        sharedPrefs.putString("is_link", "1");
                        sharedPrefs.putString("is_have_link",
                                "1");
                        String body = JsonUtil.extractBody(response1);

                        try {
                            JSONObject jsonObjectz = new JSONObject(body);

                            sharedPrefs.putString("linkCard",
                                    jsonObjectz.optString("linkCard"));
                            sharedPrefs.putString("linkCardName", jsonObjectz
                                    .optString("linkCardName"));
                            sharedPrefs.putString("bankName",
                                    jsonObjectz.optString("bankName"));
                            // linkCardView is null when initViews did not run, for example with a
                            // closed account or no session, so the views are only filled once
                            // bound.
                            if (linkCardView != null) {
                                linkCardView.setText(jsonObjectz
                                        .optString("linkCard"));
                                linkCardNameView.setText(jsonObjectz
                                        .optString("linkCardName"));
                                bankNameView
                                        .setText(jsonObjectz
                                                .optString("bankName"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Any other result code clears the card fields and sets both link flags to
                        // "0".
                        sharedPrefs.putString("linkCard", "");
                        sharedPrefs.putString("linkCardName", "");
                        sharedPrefs.putString("bankName", "");
                        sharedPrefs.putString("is_have_link", "0");
                        sharedPrefs.putString("is_link", "0");
                    }
                    break;
                default:
                    break;
            }

            // Returning false lets Handler.handleMessage run as well, and the base version does
            // nothing.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        // 活动销毁时，也重置上传标识
        resetUploadFlags();
        // Dismisses any dialog still showing before the window goes away. The flags cleared above
        // mean all upload progress kept in preferences is reset at this point.
        super.onDestroy();
        if (uploadDialog != null) {
            if (uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
        }
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
        if (postDialog != null && postDialog.isDialogShowing()) {
            postDialog.dismissDialog();
        }
    }

}
