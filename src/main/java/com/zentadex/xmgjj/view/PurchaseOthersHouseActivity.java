/*
 * Shows a form for a housing-fund withdrawal backed by proof of buying other housing: account
 * details, spinners for relation, ownership, build place and loan type, and an entry that opens an
 * upload screen with a material list chosen from those spinners. Choices, per-code upload flags
 * and photo counts are kept in SharedPreferencesUtil keys, so they survive when the activity is
 * started again with extras in its intent. onCreate creates the helpers first, then the upload
 * dialog, then the views, and restores flags and counts from the extras. Submitting sends request
 * 6025 on a worker thread, and the handler shows the result on its own thread.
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
 * 购买其他类证明材料
 */
public class PurchaseOthersHouseActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance of this activity in the process and is kept
     * when a new instance is started; null or empty means no uploaded material package, which
     * makes checkMaterialsSelected fail.
     */
    private static String uniqueNo;

    private LinearLayout backLayout;
    /**
     * Holds all state shared across screens; it is created in initHelpers, so nothing may read it
     * before that call.
     */
    private SharedPreferencesUtil prefs;
    private SqlUtil sqlUtil;
    /**
     * Sends the 6025 request from submitDrawRequest; the call runs on a worker thread and its
     * result reaches the handler.
     */
    private NetworkClient httpRequester;
    private CommitmentDialog commitmentDialog;
    private PostDialog postDialog;

    /**
     * Built once by initUploadDialog from draw_purchase_other_up and shown at the end of onCreate
     * after counts are restored; it cannot be cancelled, so it closes only through the cancel or
     * sure entries.
     */
    private AlertDialog uploadDialog;
    /**
     * One text per file code 10 to 19, in order; onClick maps each to openPhotoPicker with its
     * code, and onCreate writes "已上传N张" into the ones whose code is flagged as uploaded.
     */
    private TextView countText10, countText11, countText12,
            countText13, countText14, countText15, countText16, countText17,
            countText18, countText19;

    private LinearLayout cancelLayout, sureLayout;

    // 地方房屋契证类是否产权
    private LinearLayout ownedHouseLayout;
    /**
     * Shown when the ownership spinner is at position 0 (否); ownedHouseLayout is shown instead at
     * position 1.
     */
    private LinearLayout notOwnedHouseLayout;

    // 房屋建筑点偿层级联显示
    private LinearLayout buildLayout;
    /**
     * This and the next two layouts live inside uploadDialog and are toggled by the spinner
     * listeners, so initUploadDialog must run before any selection event reaches those listeners.
     */
    private LinearLayout mortgageLayout;
    private LinearLayout outOfProvinceLayout;
    private LinearLayout spouseLayout;

    // 暂时保存当前界面提交材料时的条件
    private String savedHouseOwnValue;
    /**
     * These three hold the spinner texts taken when an upload returned with result code 1;
     * checkMaterialsSelected compares the current selections against them.
     */
    private String savedBuildPlaceValue;
    private String savedRelationValue;

    private TextView custAcctView;
    private TextView custNameView;
    private TextView acctDateView;
    private TextView acctStatusView;
    private TextView balanceView;
    private TextView fundCenterView;
    private Spinner relationSpinner;
    private Spinner houseOwnSpinner;
    private Spinner buildPlaceSpinner;
    private Spinner loanTypeSpinner;
    /**
     * Filled in initDropdownData from sqlUtil with code "11" and table "ZQYY", then shown by
     * initViews.
     */
    private String fundCenterCode;

    private TextView linkCardView;
    private TextView linkCardNameView;
    private TextView bankNameView;
    private TextView uploadStatusView;
    private RelativeLayout submitLayout;

    /**
     * The item order in these lists fixes the positions that the listeners store and
     * isAllMaterialsUploaded reads; initDropdownData appends to them, so a second call would
     * duplicate every entry.
     */
    private List<String> relationItems = new ArrayList<String>();
    private List<String> loanTypeItems = new ArrayList<String>();
    /**
     * Final so the anonymous spinner listeners can change it in place; holds "0" for 自己 and "1"
     * otherwise, and is sent as relation in request 6025.
     */
    private final StringBuilder relationValue = new StringBuilder("0");

    private List<String> houseOwnItems = new ArrayList<String>();
    /**
     * Holds "0" when 否 is chosen and "1" otherwise; sent as isHouseWarrant.
     */
    private final StringBuilder houseWarrantValue = new StringBuilder("0");

    private List<String> buildPlaceItems = new ArrayList<String>();
    /**
     * Holds the build place spinner position as text (0 省内, 1 省外, 2 本市); sent as houseBuildPlace.
     */
    private final StringBuilder buildPlaceValue = new StringBuilder("0");

    /**
     * initDropdownData fills this before initViews hands it to acctStatusView.
     */
    private StringBuilder acctStatusText = new StringBuilder("");
    private AlertDialog alertDialog = null;

    private String materialName = "购买其他类住房证明材料";
    /**
     * The materials passed to RyRyActivity; onClick rebuilds it from the spinners, and
     * onActivityResult replaces it with the returned "cailiao" list, using an empty list when that
     * extra is absent.
     */
    private ArrayList<Limage> materialImages = new ArrayList<>();

    /**
     * Starts the photo picker with startActivity, not for a result; this class reads FILE_CODE,
     * FILE_IS_UP and UP_COUNT_nn back only from the intent that starts it, in onCreate.
     * FILE_UNICODE comes from prefs, where initViews copies uniqueNo when it is set.
     */
    private void openPhotoPicker(String fileCode) {
        prefs.put("UP_COUNT", "0");
        prefs.put("OTHER_IS_FIRST", "0");
        Intent intent = new Intent(PurchaseOthersHouseActivity.this,
                MainActivityPhoto.class);
        intent.putExtra("FILE_UNICODE", prefs.get("FILE_UNICODE"));
        intent.putExtra("FILE_CODE", fileCode);
        intent.putExtra("FILE_NAME", materialName);
        intent.putExtra("ACTIVITY_TEMP_FLAG", "3");
        startActivity(intent);
    }

    /**
     * Sets 33 keys back to "0": ten upload flags, three spinner positions, ten per-return counts
     * and ten running totals. It runs on back, on destroy, and in onCreate when no FILE_CODE extra
     * is present. After it runs, the restored spinner positions are all 0.
     */
    private void resetUploadFlags() {
        prefs.put("IS_CODE_UP_10", "0");
        prefs.put("IS_CODE_UP_11", "0");
        prefs.put("IS_CODE_UP_12", "0");
        prefs.put("IS_CODE_UP_13", "0");
        prefs.put("IS_CODE_UP_14", "0");
        prefs.put("IS_CODE_UP_15", "0");
        prefs.put("IS_CODE_UP_16", "0");
        prefs.put("IS_CODE_UP_17", "0");
        prefs.put("IS_CODE_UP_18", "0");
        prefs.put("IS_CODE_UP_19", "0");

        prefs.put("OTHER_QUAN_P", "0");
        prefs.put("OTHER_RELATION_P", "0");
        prefs.put("OTHER_BUILD_P", "0");

        prefs.put("UP_COUNT_10", "0");
        prefs.put("UP_COUNT_11", "0");
        prefs.put("UP_COUNT_12", "0");
        prefs.put("UP_COUNT_13", "0");
        prefs.put("UP_COUNT_14", "0");
        prefs.put("UP_COUNT_15", "0");
        prefs.put("UP_COUNT_16", "0");
        prefs.put("UP_COUNT_17", "0");
        prefs.put("UP_COUNT_18", "0");
        prefs.put("UP_COUNT_19", "0");


        prefs.put("UP_COUNT_TOTAL_10", "0");
        prefs.put("UP_COUNT_TOTAL_11", "0");
        prefs.put("UP_COUNT_TOTAL_12", "0");
        prefs.put("UP_COUNT_TOTAL_13", "0");
        prefs.put("UP_COUNT_TOTAL_14", "0");
        prefs.put("UP_COUNT_TOTAL_15", "0");
        prefs.put("UP_COUNT_TOTAL_16", "0");
        prefs.put("UP_COUNT_TOTAL_17", "0");
        prefs.put("UP_COUNT_TOTAL_18", "0");
        prefs.put("UP_COUNT_TOTAL_19", "0");
    }

    /**
     * Returns the raw status code stored in prefs; onCreate treats "9" as a closed account.
     */
    private String getAcctStatus() {
        return prefs.get("acctStatus");
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Fills the summary texts from prefs and binds the spinners. Item lists and acctStatusText
     * must already be filled by initDropdownData, and the dialog layouts by initUploadDialog. When
     * uniqueNo is set, copying it into FILE_UNICODE lets openPhotoPicker forward it.
     */
    private void initViews() {
        if (uniqueNo != null) {
            prefs.put("FILE_UNICODE", uniqueNo);
        }
        custAcctView = (TextView) findViewById(R.id.draw_pauchase_others_ed101);
        custNameView = (TextView) findViewById(R.id.draw_pauchase_others_ed102);
        acctDateView = (TextView) findViewById(R.id.draw_pauchase_others_ed103);
        acctStatusView = (TextView) findViewById(R.id.draw_pauchase_others_ed104);
        balanceView = (TextView) findViewById(R.id.draw_pauchase_others_ed105);
        fundCenterView = (TextView) findViewById(R.id.draw_pauchase_others_ed106);

        custAcctView.setText(prefs.get("custAcct"));
        // Name and balance pass through AppUtils formatters before display; the account number is
        // shown as stored.
        custNameView.setText(AppUtils.maskName(prefs.get("custName")));
        acctDateView.setText(AppUtils.formatDateChinese(prefs.get("acctDate")));
        acctStatusView.setText(acctStatusText);
        balanceView.setText(AppUtils.formatMoney(prefs.get("bal")));
        fundCenterView.setText(fundCenterCode);

        relationSpinner = (Spinner) findViewById(R.id.draw_pauchase_others_ed201);
        houseOwnSpinner = (Spinner) findViewById(R.id.draw_pauchase_others_ed202);
        buildPlaceSpinner = (Spinner) findViewById(R.id.draw_pauchase_others_ed203);
        loanTypeSpinner = (Spinner) findViewById(R.id.draw_pauchase_others_ed2033);

        linkCardView = (TextView) findViewById(R.id.draw_pauchase_others_ed301);
        linkCardNameView = (TextView) findViewById(R.id.draw_pauchase_others_ed302);
        bankNameView = (TextView) findViewById(R.id.draw_pauchase_others_ed303);

        // Link card views are filled only when already linked; case 13 of the handler writes the
        // fetched card into prefs only, so it does not refresh these views.
        if (AppUtils.isLinked(this)) {
            linkCardView.setText(AppUtils.maskAccountNumber(prefs.get("linkCard")));
            linkCardNameView.setText(AppUtils.maskName(prefs.get("linkCardName")));
            bankNameView.setText(prefs.get("bankName"));
        }

        uploadStatusView = (TextView) findViewById(R.id.draw_pauchase_others_ed304);
        backLayout = (LinearLayout) findViewById(R.id.draw_pauchase_others_back_linear);
        submitLayout = (RelativeLayout) findViewById(R.id.draw_pauchase_others_rl400);

        // 为控件注册监听事件
        uploadStatusView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);

        // 创建适配器绑定数据源
        SpinnerTextAdapter relationAdapter = new SpinnerTextAdapter(this, relationItems);
        relationSpinner.setAdapter(relationAdapter);
        SpinnerTextAdapter houseOwnAdapter = new SpinnerTextAdapter(this, houseOwnItems);
        houseOwnSpinner.setAdapter(houseOwnAdapter);
        SpinnerTextAdapter buildPlaceAdapter = new SpinnerTextAdapter(this, buildPlaceItems);
        buildPlaceSpinner.setAdapter(buildPlaceAdapter);
        SpinnerTextAdapter loanTypeAdapter = new SpinnerTextAdapter(this,
                loanTypeItems);
        loanTypeSpinner.setAdapter(loanTypeAdapter);

        // 注册下拉框选择监听
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Saves the position so onCreate can restore it, and derives relationValue from the
            // item text; for example, choosing 配偶 stores "1", sets relationValue to "1" and shows
            // the spouse upload row.
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                //夫妻关系，position:(0:自己，1:配偶)
                prefs.put("OTHER_RELATION_P", pos + "");
                relationValue.replace(0, relationValue.length(),
                        relationItems.get(pos).equals("自己") ? "0" : "1");
                Log.e("relationFinal", relationValue.toString());

                if (prefs.get("OTHER_RELATION_P").equals("1")) {
                    spouseLayout.setVisibility(View.VISIBLE);
                } else {
                    spouseLayout.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        houseOwnSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                //产权，position:(0:否，1:是)
                prefs.put("OTHER_QUAN_P", pos + "");

                // The code comes from the text, not the position: 否 gives "0", so the non-owner
                // rows (codes 12 and 13) are shown and the owner rows (10 and 11) are hidden.
                houseWarrantValue.replace(0, houseWarrantValue.length(),
                        houseOwnItems.get(pos).equals("否") ? "0" : "1");
                Log.e("isHouseFinal", prefs.get("OTHER_QUAN_P"));

                if (prefs.get("OTHER_QUAN_P").equals("0")) {
                    notOwnedHouseLayout.setVisibility(View.VISIBLE);
                    ownedHouseLayout.setVisibility(View.GONE);
                } else {
                    notOwnedHouseLayout.setVisibility(View.GONE);
                    ownedHouseLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        buildPlaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                //地区，position:(0:省内，1:省外，2:本市)
                prefs.put("OTHER_BUILD_P", pos + "");
                // The position itself is the code. 省内 (0) hides only the out-of-province rows, 省外
                // (1) shows build, mortgage and out-of-province rows, and 本市 (2) hides all three.
                buildPlaceValue.replace(0, buildPlaceValue.length(), pos + "");
                if (prefs.get("OTHER_BUILD_P").equals("0")) {
                    outOfProvinceLayout.setVisibility(View.GONE);
                    mortgageLayout.setVisibility(View.VISIBLE);
                    buildLayout.setVisibility(View.VISIBLE);
                } else if (prefs.get("OTHER_BUILD_P").equals("1")) {
                    outOfProvinceLayout.setVisibility(View.VISIBLE);
                    mortgageLayout.setVisibility(View.VISIBLE);
                    buildLayout.setVisibility(View.VISIBLE);
                } else if (prefs.get("OTHER_BUILD_P").equals("2")) {
                    buildLayout.setVisibility(View.GONE);
                    outOfProvinceLayout.setVisibility(View.GONE);
                    mortgageLayout.setVisibility(View.GONE);
                }
                Log.e("buildPlaceFinal", buildPlaceValue.toString());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initHelpers() {
        // Must run first in onCreate because initUploadDialog, initDropdownData and initViews all
        // use prefs or sqlUtil.
        httpRequester = new NetworkClient();
        commitmentDialog = new CommitmentDialog(this);
        postDialog = new PostDialog(this);
        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    /**
     * 验证材料和业务条件
     */
    private boolean checkMaterialsSelected() {
        // Submission passes only when a package number exists, the status text is exactly the
        // success text set in onActivityResult, and the relation, ownership and build place
        // selections equal the snapshot taken at that time; the loan type spinner is not part of
        // the snapshot. On a mismatch the status text is changed to "请选择提交材料".
        if (!TextUtils.isEmpty(uniqueNo) && "已成功上传材料".equals(uploadStatusView.getText().toString().trim())) {
            String isHouseWarrant = (String) houseOwnSpinner.getSelectedItem();
            String buildPlace = (String) buildPlaceSpinner.getSelectedItem();
            String relation = (String) relationSpinner.getSelectedItem();
            if (isHouseWarrant.equals(savedHouseOwnValue) && buildPlace.equals(savedBuildPlaceValue)
                    && relation.equals(savedRelationValue)) {
                uploadStatusView.setText("已成功上传材料");
                return true;
            } else {
                uploadStatusView.setText("请选择提交材料");
                Toast.makeText(PurchaseOthersHouseActivity.this, "与材料相关的条件已经被修改，请复原或重新提交材料！", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        Toast.makeText(PurchaseOthersHouseActivity.this, "请选择提交材料", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Reads the three saved positions and checks the upload flags. Position 0 ownership needs 12
     * and 13, position 1 needs 10 and 11. Build place 0 adds 14, 1 adds 14 plus at least one of 15
     * to 18, and 2 adds nothing, and relation 1 adds 19. Example: relation 0, ownership 1, build
     * place 1 needs 10, 11, 14 and one of 15 to 18. Integer.valueOf throws if a stored position is
     * not numeric.
     */
    private boolean isAllMaterialsUploaded() {
        int relationPosition = Integer.valueOf(prefs.get("OTHER_RELATION_P"));
        int housePosition = Integer.valueOf(prefs.get("OTHER_QUAN_P"));
        int buildPosition = Integer.valueOf(prefs.get("OTHER_BUILD_P"));
        if (relationPosition == 0) {
            return housePosition == 0 ? prefs.get("IS_CODE_UP_12").equals("1") && prefs.get("IS_CODE_UP_13").equals("1") && (buildPosition == 0 ? prefs.get("IS_CODE_UP_14").equals("1") : (buildPosition != 1 || prefs.get("IS_CODE_UP_14").equals("1") && (prefs.get("IS_CODE_UP_15").equals("1") || prefs.get("IS_CODE_UP_16").equals("1") || prefs.get("IS_CODE_UP_17").equals("1") || prefs.get("IS_CODE_UP_18").equals("1"))))
                    : prefs.get("IS_CODE_UP_10").equals("1") && prefs.get("IS_CODE_UP_11").equals("1") && (buildPosition == 0 ? prefs.get("IS_CODE_UP_14").equals("1") : (buildPosition != 1 || prefs.get("IS_CODE_UP_14").equals("1") && (prefs.get("IS_CODE_UP_15").equals("1") || prefs.get("IS_CODE_UP_16").equals("1") || prefs.get("IS_CODE_UP_17").equals("1") || prefs.get("IS_CODE_UP_18").equals("1"))));
        } else { //relationPosition == 1
            return prefs.get("IS_CODE_UP_19").equals("1") && (housePosition == 0 ? prefs.get("IS_CODE_UP_12").equals("1") && prefs.get("IS_CODE_UP_13").equals("1") && (buildPosition == 0 ? prefs.get("IS_CODE_UP_14").equals("1") : (buildPosition != 1 || prefs.get("IS_CODE_UP_14").equals("1") && (prefs.get("IS_CODE_UP_15").equals("1") || prefs.get("IS_CODE_UP_16").equals("1") || prefs.get("IS_CODE_UP_17").equals("1") || prefs.get("IS_CODE_UP_18").equals("1"))))
                    : prefs.get("IS_CODE_UP_10").equals("1") && prefs.get("IS_CODE_UP_11").equals("1") && (buildPosition == 0 ? prefs.get("IS_CODE_UP_14").equals("1") : (buildPosition != 1 || prefs.get("IS_CODE_UP_14").equals("1") && (prefs.get("IS_CODE_UP_15").equals("1") || prefs.get("IS_CODE_UP_16").equals("1") || prefs.get("IS_CODE_UP_17").equals("1") || prefs.get("IS_CODE_UP_18").equals("1")))));
        }
    }

    private void showCommitmentDialog() {
        // The accept listener shows the progress dialog before submitting; handler case 336
        // dismisses it when the response arrives.
        commitmentDialog.show2();
        commitmentDialog.setAcceptListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitmentDialog.dismiss();
                postDialog.show();
                submitDrawRequest();
            }
        });
    }

    //提交材料
    private void submitDrawRequest() {
        // 提交请求参数
        HashMap<String, String> header = new HashMap<String, String>();
        // Header carries TrsCode 6025. The body starts from ApiParams.buildCloseParams("0"), then
        // adds drawReason "11", the three codes held by the spinner StringBuilders and the current
        // uniqueNo. The JSON is built on the main thread, so it captures the values at the moment
        // of submission.
        header.putAll(ApiParams.buildHeader());
        header.put("trsSerial", "");
        header.put("TrsCode", "6025");
        header.put("TrsChildCode", "");
        HashMap<String, String> body = ApiParams.buildCloseParams("0");
        body.put("drawReason", "11");
        body.put("relation", relationValue.toString());
        body.put("houseBuildPlace", buildPlaceValue.toString());
        body.put("isHouseWarrant", houseWarrantValue.toString());
        body.put("uniqueNo", uniqueNo);
        final String requestBody = JsonUtil.buildRequest(header, body);
        Log.e("OtherJson", "request 6025");
        // The blocking send runs off the main thread. Its raw response goes to the handler as
        // message 336 together with msge.obj, because the dialogs may only be touched on the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = httpRequester.sendRequest(requestBody, "6025");
                Message msge = new Message();
                msge.what = 336;
                msge.obj = res;
                handler.sendMessage(msge);
            }
        }).start();
    }

    private void initUploadDialog() {
        // Non-cancelable dialog whose cancel and sure entries route to onClick; it also holds the
        // per-code count texts and the layouts that the spinner listeners toggle.
        uploadDialog = new AlertDialog.Builder(this).create();
        View layout = LayoutInflater.from(this).inflate(
                R.layout.draw_purchase_other_up, null);

        cancelLayout = (LinearLayout) layout.findViewById(R.id.draw_purchase_other_cancel);
        sureLayout = (LinearLayout) layout.findViewById(R.id.draw_purchase_other_sure);
        cancelLayout.setOnClickListener(this);
        sureLayout.setOnClickListener(this);
        uploadDialog.setView(layout);
        uploadDialog.setCancelable(false);

        countText10 = (TextView) layout.findViewById(R.id.draw_other_tx1);
        countText11 = (TextView) layout.findViewById(R.id.draw_other_tx2);
        countText12 = (TextView) layout.findViewById(R.id.draw_other_tx3);
        countText13 = (TextView) layout.findViewById(R.id.draw_other_tx4);
        countText14 = (TextView) layout.findViewById(R.id.draw_other_tx5);
        countText15 = (TextView) layout.findViewById(R.id.draw_other_tx6);
        countText16 = (TextView) layout.findViewById(R.id.draw_other_tx7);
        countText17 = (TextView) layout.findViewById(R.id.draw_other_tx8);
        countText18 = (TextView) layout.findViewById(R.id.draw_other_tx9);
        countText19 = (TextView) layout.findViewById(R.id.draw_other_tx10);


        // Owner rows (codes 10 and 11) and non-owner rows (codes 12 and 13) share the dialog, and
        // the ownership listener shows exactly one of them.
        ownedHouseLayout = (LinearLayout) layout.findViewById(R.id.draw_other_tdfwqz_isban_linear);
        notOwnedHouseLayout = (LinearLayout) layout.findViewById(R.id.draw_other_tdfwqz_notban_linear);

        buildLayout = (LinearLayout) layout.findViewById(R.id.draw_other_fwjzd_build_linear);
        outOfProvinceLayout = (LinearLayout) layout.findViewById(R.id.draw_other_fwjzd_shengwai_add_linear);
        spouseLayout = (LinearLayout) layout.findViewById(R.id.draw_other_peiou_add_linear);
        mortgageLayout = (LinearLayout) layout.findViewById(R.id.draw_other_fwjzd_jkht_linear);

        countText10.setOnClickListener(this);
        countText11.setOnClickListener(this);
        countText12.setOnClickListener(this);
        countText13.setOnClickListener(this);
        countText14.setOnClickListener(this);
        countText15.setOnClickListener(this);
        countText16.setOnClickListener(this);
        countText17.setOnClickListener(this);
        countText18.setOnClickListener(this);
        countText19.setOnClickListener(this);
    }

    /**
     * Created with the current thread's Looper when the activity is constructed, so message 13
     * from fetchLinkCardInfo and message 336 from submitDrawRequest are handled on the main
     * thread; returning false leaves the messages unconsumed.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 13:// 23.连名卡查询
                    String res13 = msg.obj.toString();
                    AppUtils.handleLoginTimeout(res13,
                            PurchaseOthersHouseActivity.this, PurchaseOthersHouseActivity.this);
                    Log.e("activity卡", "5003>>>" + res13);

                    // Result code "000" stores the card fields from the body and both link markers
                    // as "1"; any other code stores empty card fields and both markers as "0". A
                    // body that fails to parse leaves the markers at "1" but the card fields
                    // unchanged.
                    if (JsonParser.getResCode(res13).equals("000")) {
                        prefs.put("is_link", "1");
                        prefs.put("is_have_link", "1");
                        String jsonBody = JsonUtil.extractBody(res13);
                        Log.e("bodyStr", jsonBody);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(jsonBody);
                            Log.e("bodyObj", jsonObject.toString());
                            prefs.put("linkCard", jsonObject.optString("linkCard"));
                            prefs.put("linkCardName", jsonObject.optString("linkCardName"));
                            prefs.put("bankName", jsonObject.optString("bankName"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        prefs.put("linkCard", "");
                        prefs.put("linkCardName", "");
                        prefs.put("bankName", "");
                        prefs.put("is_have_link", "0");
                        prefs.put("is_link", "0");
                    }
                    break;

                case 336:
                    // The progress dialog is dismissed before anything else, so it closes even
                    // when the response is a failure.
                    postDialog.dismiss();
                    AppUtils.handleLoginTimeout(msg.obj.toString(), PurchaseOthersHouseActivity.this,
                            PurchaseOthersHouseActivity.this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseOthersHouseActivity.this);
                    // Acknowledging the result, success or failure, leaves through onBackPressed,
                    // which clears the upload flags.
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            onBackPressed();
                        }

                    });
                    String response336 = msg.obj.toString();
                    // Success shows the drawSerial from the body; if the body cannot be parsed,
                    // the dialog is still shown with only the button. Failure shows the message
                    // from JsonParser.getResMsg.
                    if (JsonParser.getResCode(response336).equals("000")) {

                        String jsonBody = JsonUtil.extractBody(response336);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(jsonBody);
                            builder.setTitle("提交成功");
                            builder.setMessage("流水号是:"
                                    + jsonObject.optString("drawSerial"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        builder.setTitle("提交失败");
                        builder.setMessage("原因:"
                                + JsonParser.getResMsg(response336));
                    }
                    // Skips showing a window for an activity that is already finishing.
                    if (!PurchaseOthersHouseActivity.this.isFinishing())
                        builder.show();
                    break;
            }
            return false;
        }

    });

    /**
     * Append order defines the positions: relation 0 自己, 1 配偶; ownership 0 否, 1 是; build place 0
     * 省内, 1 省外, 2 本市; loan type 0 贷款, 1 全款. Those positions are stored in prefs and restored with
     * setSelection. It also fills fundCenterCode and acctStatusText, which initViews reads.
     */
    public void initDropdownData() {
        relationItems.add("自己");
        relationItems.add("配偶");

        houseOwnItems.add("否");
        houseOwnItems.add("是");

        buildPlaceItems.add("省内");
        buildPlaceItems.add("省外");
        buildPlaceItems.add("本市");

        loanTypeItems.add("贷款");
        loanTypeItems.add("全款");

        fundCenterCode = sqlUtil.queryNameByCode("11", "ZQYY");
        acctStatusText.replace(0, acctStatusText.length(), sqlUtil.queryNameByCode(prefs.get("acctStatus"), "ACCTSTATUS"));
    }

    /**
     * Request code 1 comes from the RyRyActivity launch in onClick. Result 1 records success, the
     * returned package number and materials, and a snapshot of the three spinners. Result 3 clears
     * uniqueNo and resets the text so checkMaterialsSelected fails until a new upload succeeds.
     * Other result codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                uploadStatusView.setText("已成功上传材料");
                uniqueNo = data.getStringExtra("uniqueNo");
                materialImages = (ArrayList<Limage>) data.getSerializableExtra("cailiao");
                // An empty list instead of null keeps the rebuild branch in onClick working, since
                // that branch only runs when the list is not null.
                if (materialImages == null) {
                    materialImages = new ArrayList<>();
                }
                savedHouseOwnValue = (String) houseOwnSpinner.getSelectedItem();
                savedBuildPlaceValue = (String) buildPlaceSpinner.getSelectedItem();
                savedRelationValue = (String) relationSpinner.getSelectedItem();
            }

            if (resultCode == 3) {
                Toast.makeText(PurchaseOthersHouseActivity.this, "材料已修改,请重新提交！", Toast.LENGTH_LONG).show();
                uploadStatusView.setText("点击提交材料");
                uniqueNo = null;
            }
        }

    }


    /**
     * Clears every upload flag, count and saved position, then starts
     * PurchaseGuaranteeFirstActivity; super is not called, so this method does not finish the
     * current activity.
     */
    @Override
    public void onBackPressed() {
        resetUploadFlags();
        startActivity(new Intent(this,
                PurchaseGuaranteeFirstActivity.class));
    }

    /**
     * Dispatches every click registered in initViews and initUploadDialog by view id; unknown ids
     * fall through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.draw_pauchase_others_back_linear:
                onBackPressed();
                break;
            case R.id.draw_pauchase_others_ed304:
                // Without a network this branch does nothing and shows no message; an unlinked
                // account gets a toast and returns; the link card binding check must also pass
                // before the upload screen opens.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    if (AppUtils.isLinked(this)) {
                        if (AppUtils.checkLinkCardBound(this)) {
                            // Once an upload has succeeded for the relation still chosen, the
                            // existing list and uniqueNo are passed on unchanged. Otherwise the
                            // list is rebuilt from the current spinners.
                            if (!"已成功上传材料".equals(uploadStatusView.getText().toString().trim())
                                    || !relationSpinner.getSelectedItem().equals(savedRelationValue)) {
                                // Example: 否, 省外, 贷款 and 配偶 give codes 12, 13, 14, 15, 16, 17, 18
                                // and 19, eight entries in all. With 是, 本市 and 自己 the list holds
                                // only 10 and 11, since 14 needs both 贷款 and a place other than
                                // 本市. All entries share one timestamp string.
                                if (materialImages != null) {
                                    materialImages.clear();
                                    String time = System.currentTimeMillis() + "";
                                    String isHouseWarrant = (String) houseOwnSpinner.getSelectedItem();
                                    String buildPlace = (String) buildPlaceSpinner.getSelectedItem();
                                    String relation = (String) relationSpinner.getSelectedItem();
                                    //规定的提取条件：
                                    //若建筑在省外，还需要额外的4类（户籍证明、住房公积金缴交证明、社保缴交证明、工资薪酬税单）
                                    //若是配偶的话需要夫妻关系证明
                                    if ("是".equals(isHouseWarrant)) {
                                        // Ownership 是 requires 10 and 11 and excludes 12 and 13,
                                        // and 否 does the reverse, matching the two branches in
                                        // isAllMaterialsUploaded.
                                        materialImages.add(new Limage("土地房屋权证",
                                                "10",
                                                new ArrayList<>(), time, null));
                                        materialImages.add(new Limage("完税证明或免税证明",
                                                "11",
                                                new ArrayList<>(), time, null));
                                    } else {
                                        materialImages.add(new Limage("购房合同",
                                                "12",
                                                new ArrayList<>(), time, null));
                                        materialImages.add(new Limage("购房发票",
                                                "13",
                                                new ArrayList<>(), time, null));
                                    }
                                    // The loan contract (14) depends on the loan type spinner and
                                    // on the build place not being 本市.
                                    if ("贷款".equals((String) loanTypeSpinner.getSelectedItem()) && !"本市".equals(buildPlace)) {
                                        materialImages.add(new Limage("借款合同",
                                                "14",
                                                new ArrayList<>(), time, null));
                                    }

                                    // Only the four 省外 entries pass "1" as the last Limage
                                    // argument; the others pass null.
                                    if ("省外".equals(buildPlace)) {
                                        materialImages.add(new Limage("户籍证明",
                                                "15",
                                                new ArrayList<>(), time, "1"));
                                        materialImages.add(new Limage("住房公积金缴交证明",
                                                "16",
                                                new ArrayList<>(), time, "1"));
                                        materialImages.add(new Limage("社保缴交证明",
                                                "17",
                                                new ArrayList<>(), time, "1"));
                                        materialImages.add(new Limage("工资薪酬税单",
                                                "18",
                                                new ArrayList<>(), time, "1"));
                                    }
                                    if ("配偶".equals(relation)) {
                                        materialImages.add(new Limage("夫妻关系证明",
                                                "19",
                                                new ArrayList<>(), time, null));
                                    }
                                    // A rebuilt list is sent without a package number, so
                                    // RyRyActivity starts a new package rather than reusing the
                                    // old one.
                                    uniqueNo = null;
                                }
                            }
                            // Started for result with request code 1, so onActivityResult receives
                            // the outcome.
                            Intent intent1 = new Intent(PurchaseOthersHouseActivity.this, RyRyActivity.class);
                            intent1.putExtra("data", materialImages);
                            intent1.putExtra("uniqueNo", uniqueNo);
                            startActivityForResult(intent1, 1);
                        }
                    } else {
                        Toast.makeText(PurchaseOthersHouseActivity.this, "获取联名卡信息失败,请稍后重试", 0).show();
                        return;
                    }
                }
                break;
            case R.id.draw_pauchase_others_rl400:// 提交数据
                // The commitment dialog appears only after the material checks pass; the request
                // itself is sent only once the user accepts it.
                if (checkMaterialsSelected()) {
                    showCommitmentDialog();
                }
                break;
            case R.id.draw_purchase_other_cancel:
                uploadDialog.dismiss();
                break;
            case R.id.draw_purchase_other_sure:
                // Only the hint changes here; the status text read by checkMaterialsSelected is
                // set only in onActivityResult and checkMaterialsSelected, so this check does not
                // enable submission.
                if (isAllMaterialsUploaded()) {
                    uploadStatusView.setHint("成功上传了证明材料");
                } else {
                    uploadStatusView.setHint("点击提交材料");
                    Toast.makeText(PurchaseOthersHouseActivity.this, "请上传所需的全部证明材料", 0).show();
                }
                uploadDialog.dismiss();
                break;

            // Dialog texts tx1 to tx10 map to file codes 10 to 19 in order, matching the prefs
            // suffixes used for flags and counts.
            case R.id.draw_other_tx1:
                openPhotoPicker("10");
                break;
            case R.id.draw_other_tx2:
                openPhotoPicker("11");
                break;
            case R.id.draw_other_tx3:
                openPhotoPicker("12");
                break;
            case R.id.draw_other_tx4:
                openPhotoPicker("13");
                break;
            case R.id.draw_other_tx5:
                openPhotoPicker("14");
                break;
            case R.id.draw_other_tx6:
                openPhotoPicker("15");
                break;
            case R.id.draw_other_tx7:
                openPhotoPicker("16");
                break;
            case R.id.draw_other_tx8:
                openPhotoPicker("17");
                break;
            case R.id.draw_other_tx9:
                openPhotoPicker("18");
                break;
            case R.id.draw_other_tx10:
                openPhotoPicker("19");
                break;

        }

    }

    /**
     * Order matters: helpers before anything using prefs, the dialog before initViews wires the
     * listeners that toggle its layouts, and initDropdownData before initViews. After that, flags
     * and counts are restored from the intent extras, which may reopen the upload dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parchase_others_house);

        AppManager.getInstance().addActivity(this);

        initHelpers();
        initUploadDialog();
        // 如果存在缓存的资料包id,就直接赋值,不用判断
        Intent intent = this.getIntent();
        if (intent.getStringExtra("FILE_TEMP_UNICODE") != null) {
            Log.e("FILE_CODE", intent.getStringExtra("FILE_TEMP_UNICODE"));
            // A cached package number from the intent replaces the static value before initViews
            // copies it into FILE_UNICODE.
            uniqueNo = intent.getStringExtra("FILE_TEMP_UNICODE");
        }
        // With no valid session, this instance starts the previous screen and then the login
        // screen, and the views are not initialised.
        if (!AppUtils.hasValidSession(this)) {
            onBackPressed();
            goToLogin();
        } else if (!getAcctStatus().equals("9")) {
            if (!AppUtils.isLinked(this)) {
                AppUtils.fetchLinkCardInfo(this, handler);
            }
            initDropdownData();
            initViews();

        } else {
            Toast.makeText(this, "您的账户已销户,无法办理此业务", 0).show();
            onBackPressed();
        }
        // 根据回传的文件大类恢复上传标志位和已上传张数
        if (intent != null) {
            try {
                String fileCode = intent.getStringExtra("FILE_CODE"); // 文件大类
                String isUploaded = intent.getStringExtra("FILE_IS_UP");
                // No FILE_CODE extra means nothing came back from the picker, so every flag, count
                // and saved position is reset.
                if (fileCode == null) {
                    // 说明没有上传图片,这个时候直接清除标志位
                    resetUploadFlags();
                } else {
                    Log.e("code", fileCode);
                    Log.e("isUp", isUploaded + "");

                    // The positions were saved by the spinner listeners before the picker opened;
                    // selecting them again makes the listeners restore the matching codes and
                    // dialog rows.
                    int relationPosition = Integer.valueOf(prefs.get("OTHER_RELATION_P"));
                    int quanPosition = Integer.valueOf(prefs.get("OTHER_QUAN_P"));
                    int buildPosition = Integer.valueOf(prefs.get("OTHER_BUILD_P"));
                    Log.e("relationPosition", prefs.get("OTHER_RELATION_P"));
                    Log.e("quanPosition", prefs.get("OTHER_QUAN_P"));
                    Log.e("buildPosition", prefs.get("OTHER_BUILD_P"));

                    relationSpinner.setSelection(relationPosition);
                    houseOwnSpinner.setSelection(quanPosition);
                    buildPlaceSpinner.setSelection(buildPosition);


                    // Only the code named by FILE_CODE can gain its flag on this return, and only
                    // when FILE_IS_UP is "1"; flags for other codes keep their earlier values.
                    if (fileCode != null
                            && fileCode.equals("10")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_10", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("11")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_11", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("12")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_12", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("13")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_13", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("14")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_14", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("15")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_15", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("16")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_16", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("17")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_17", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("18")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_18", "1");
                    }
                    if (fileCode != null
                            && fileCode.equals("19")
                            && isUploaded != null
                            && isUploaded.equals("1")) {
                        prefs.put("IS_CODE_UP_19", "1");
                    }

                    // The same step is repeated for every code from 10 to 19: if its flag is set
                    // and an UP_COUNT_nn extra of at least 0 is present, that extra is added to
                    // the stored total. Example: a total of 2 and an extra of "3" give "已上传5张". A
                    // zero total stores the extra string as it is, and a non-numeric extra throws,
                    // skipping the rest of this block.
                    if (prefs.get("IS_CODE_UP_10").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_10") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_10")) >= 0) {
                            int UP_COUNT_TOTAL_10 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_10"));
                            if (UP_COUNT_TOTAL_10 == 0) {
                                prefs.put("UP_COUNT_TOTAL_10",
                                        intent.getStringExtra("UP_COUNT_10"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_10
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_10"));
                                prefs.put("UP_COUNT_TOTAL_10",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText10.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_10") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_11").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_11") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_11")) >= 0) {
                            int UP_COUNT_TOTAL_11 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_11"));
                            if (UP_COUNT_TOTAL_11 == 0) {
                                prefs.put("UP_COUNT_TOTAL_11",
                                        intent.getStringExtra("UP_COUNT_11"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_11
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_11"));
                                prefs.put("UP_COUNT_TOTAL_11",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText11.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_11") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_12").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_12") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_12")) >= 0) {
                            int UP_COUNT_TOTAL_12 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_12"));
                            if (UP_COUNT_TOTAL_12 == 0) {
                                prefs.put("UP_COUNT_TOTAL_12",
                                        intent.getStringExtra("UP_COUNT_12"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_12
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_12"));
                                prefs.put("UP_COUNT_TOTAL_12",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText12.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_12") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_13").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_13") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_13")) >= 0) {
                            int UP_COUNT_TOTAL_13 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_13"));
                            if (UP_COUNT_TOTAL_13 == 0) {
                                prefs.put("UP_COUNT_TOTAL_13",
                                        intent.getStringExtra("UP_COUNT_13"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_13
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_13"));
                                prefs.put("UP_COUNT_TOTAL_13",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText13.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_13") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_14").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_14") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_14")) >= 0) {
                            int UP_COUNT_TOTAL_14 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_14"));
                            if (UP_COUNT_TOTAL_14 == 0) {
                                prefs.put("UP_COUNT_TOTAL_14",
                                        intent.getStringExtra("UP_COUNT_14"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_14
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_14"));
                                prefs.put("UP_COUNT_TOTAL_14",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText14.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_14") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_15").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_15") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_15")) >= 0) {
                            int UP_COUNT_TOTAL_15 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_15"));
                            if (UP_COUNT_TOTAL_15 == 0) {
                                prefs.put("UP_COUNT_TOTAL_15",
                                        intent.getStringExtra("UP_COUNT_15"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_15
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_15"));
                                prefs.put("UP_COUNT_TOTAL_15",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText15.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_15") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_16").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_16") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_16")) >= 0) {
                            int UP_COUNT_TOTAL_16 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_16"));
                            if (UP_COUNT_TOTAL_16 == 0) {
                                prefs.put("UP_COUNT_TOTAL_16",
                                        intent.getStringExtra("UP_COUNT_16"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_16
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_16"));
                                prefs.put("UP_COUNT_TOTAL_16",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText16.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_16") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_17").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_17") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_17")) >= 0) {
                            int UP_COUNT_TOTAL_17 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_17"));
                            if (UP_COUNT_TOTAL_17 == 0) {
                                prefs.put("UP_COUNT_TOTAL_17",
                                        intent.getStringExtra("UP_COUNT_17"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_17
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_17"));
                                prefs.put("UP_COUNT_TOTAL_17",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText17.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_17") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_18").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_18") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_18")) >= 0) {
                            int UP_COUNT_TOTAL_18 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_18"));
                            if (UP_COUNT_TOTAL_18 == 0) {
                                prefs.put("UP_COUNT_TOTAL_18",
                                        intent.getStringExtra("UP_COUNT_18"));
                            } else {
                                int UP_COUNT_TOTAL = UP_COUNT_TOTAL_18
                                        + Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_18"));
                                prefs.put("UP_COUNT_TOTAL_18",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText18.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_18") + "张");
                        }
                    }
                    if (prefs.get("IS_CODE_UP_19").equals("1")) {
                        if (intent.getStringExtra("UP_COUNT_19") != null
                                && Integer.valueOf(intent.getStringExtra("UP_COUNT_19")) >= 0) {
                            int UP_COUNT_TOTAL_19 = Integer.valueOf(prefs
                                    .get("UP_COUNT_TOTAL_19"));
                            if (UP_COUNT_TOTAL_19 == 0) {
                                prefs.put("UP_COUNT_TOTAL_19",
                                        intent.getStringExtra("UP_COUNT_19"));
                            } else {
                                int UP_COUNT_TOTAL = Integer.valueOf(intent
                                        .getStringExtra("UP_COUNT_19"))
                                        + UP_COUNT_TOTAL_19;
                                prefs.put("UP_COUNT_TOTAL_19",
                                        UP_COUNT_TOTAL + "");
                            }
                            countText19.setText("已上传"
                                    + prefs.get("UP_COUNT_TOTAL_19") + "张");
                        }
                    }
                    // Shown after the counts are written so the reopened dialog shows the totals
                    // for this return.
                    uploadDialog.show();

                    // 每次清除临时存储上传资料标志位
                    prefs.put("UP_TEMP_COUNT", "0");
                    // 每次都要重置一遍数据清零

                    prefs.put("UP_COUNT_10", "0");
                    // Only the per-return counts are zeroed; the UP_COUNT_TOTAL_nn values keep
                    // accumulating until resetUploadFlags runs.
                    prefs.put("UP_COUNT_11", "0");
                    prefs.put("UP_COUNT_12", "0");
                    prefs.put("UP_COUNT_13", "0");
                    prefs.put("UP_COUNT_14", "0");
                    prefs.put("UP_COUNT_15", "0");
                    prefs.put("UP_COUNT_16", "0");
                    prefs.put("UP_COUNT_17", "0");
                    prefs.put("UP_COUNT_18", "0");
                    prefs.put("UP_COUNT_19", "0");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("first", prefs.get("OTHER_IS_FIRST"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying any instance clears the shared upload state in prefs; the dialogs that are
        // still showing are then dismissed so they do not outlive the activity's window.
        resetUploadFlags();
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (postDialog != null && postDialog.isShowing()) {
            postDialog.dismiss();
        }
    }

}
