/*
 * Collects a low-income applicant's details for an initial loan review, saves them to the server,
 * and then submits the saved application. onCreate checks two stored account flags, builds the
 * views and requests the document checklist. Typing a valid ID number fetches the borrower's loan
 * data and fills the read-only fields. Every request builds a header map and a body map, posts
 * them on a new thread and hands the raw result to the shared handler. The handler's message code
 * (12362, 12364, 12365 or 12366) chooses the branch that handles the response on the main thread,
 * and the confirm button can only submit after a save has stored the returned application code.
 */
package com.zentadex.xmgjj.neishen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.adapter.SpinnerTextAdapter;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.EditTextWithDel;
import com.zentadex.xmgjj.ribbon.Mylistview;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LowIncomeAdd extends Activity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    /**
     * One client is shared by all four request threads.
     */
    private NetworkClient networkClient = new NetworkClient();
    /**
     * Holds the REGIONTYPE dictionary names with 请选择 inserted at index 0. Both spinners use this
     * list, so index 0 is the unselected state that checkInput rejects.
     */
    private List<String> regionList;//区域类型List

    /**
     * Null until a save response carries txApplyCode. saveApply sends it back on every save, and
     * submitApply submits it as the only body field.
     */
    private String txApplyCode;//保存申请后返回的申请编号
    private Mylistview docListView;//初审材料的ListView
    /**
     * The checklist response replaces this list as a whole. DocAdapter reads this field directly,
     * so the new rows appear because the field is reassigned before setAdapter is called.
     */
    private List<CaiLiao.LoanAcceptDocBean> docList = new ArrayList<>();//初审材料请求后的集合
    /**
     * Codes of the checked documents in the order they were checked. Unchecking a row removes only
     * the first matching entry.
     */
    private List<String> selectedDocCodes = new ArrayList<>();//选中的数据
    private DocAdapter docAdapter;//初审材料的适配器
    //选择家庭其他成员
    private ArrayList<FamilyMember> familyMembers = new ArrayList<>();//家庭成员
    /**
     * Set to true only by a save response whose body contains txApplyCode. It gates the confirm
     * button, and nothing in this class sets it back to false.
     */
    private boolean saved = false;//是否已保存申请
    //存储数据
    private String custIdNo;//借款人身份证
    private String compName;//工作单位
    private String familyNum;//家庭成员人数
    private String lastYear;
    private String buildAddr;//购房地址
    private String loanBankName;//贷款银行名称
    private String loanAcct;//贷款账号
    private String loanDate;//贷款日期
    private String yearIncome;//年收入
    private String housePhone;//家庭电话
    private String mobilePhone;//手机号码
    private String certSource;//低收入证明来源
    private String street;//购房时户籍所属街道
    private String village;//购房时户籍所属居委会
    private String region;//购房时户籍所属区域
    private String otherDoc;//其他资料
    private String custName;//借款人姓名
    private String custAcct;//客户账号

    /**
     * Both are created in initUtils. sqlUtil turns display names into codes by dictionary type and
     * lists the names for one type.
     */
    private SharedPreferencesUtil spUtil;
    private SqlUtil sqlUtil;

    //控件
    private TextView familyView;
    private EditTextWithDel idNoEdit, compNameEdit, buildAddrEdit, yearIncomeEdit, housePhoneEdit, mobilePhoneEdit, villageEdit;//借款人身份证，工作单位，购房地址，年收入，家庭电话，手机号码，户籍所属居委会
    private TextView custNameView, custAcctView, familyNumView, lastYearView, loanBankView, loanAcctView, loanDateView;//借款人姓名，客户账号，家庭成员人数，lastYear，贷款银行，贷款账号，贷款日期
    private Spinner certSourceSpinner, regionSpinner;//低收入证明来源，户籍所属区域
    private EditTextWithDel streetEdit;//户籍所属街道
    /**
     * Made visible only when the checklist request succeeds, and hidden when it fails.
     */
    TextView docTitle;//材料清单
    private EditTextWithDel otherDocEdit;//其它资料
    private TextView otherDocHint;//其它资料提示

    /**
     * 网络请求,获取材料清单
     */
    private void requestDocList() {
        // handleMessage dismisses this dialog first for every response, whichever request sent it.
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.putAll(ApiParams.buildHeader());
        // Transaction 2612 fetches the checklist, and its reply is posted back under message code
        // 12366.
        map.put("TrsCode", "2612");
        map.put("TrsChildCode", "");

        HashMap<String, String> bodyMap = new HashMap<>();
        // Asks for the DOCLOANTX dictionary; the 12366 branch parses the reply body as CaiLiao.
        bodyMap.put("dictTypeCd", "DOCLOANTX");

        final String request = JsonUtil.buildRequest(map, bodyMap);
        Log.e("json", "request 2612");

        // The network call runs off the main thread, and views are touched only in the handler,
        // which receives the message on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = networkClient.post(request, "2612");
                Message message = new Message();
                message.what = 12366;
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * One listener serves the back row, the save button, the family-member label and the confirm
     * button.
     */
    @Override
    public void onClick(View view) {
        //自动收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the clicked view's window token before any action runs.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        //读取输入
        custAcct = custAcctView.getText().toString().trim();
        // Every field is re-read on every click, whichever view was tapped, so checkInput and
        // saveApply always work on the values currently on screen.
        custName = custNameView.getText().toString().trim();
        otherDoc = otherDocEdit.getText().toString().trim();
        custIdNo = idNoEdit.getText().toString().trim();
        compName = compNameEdit.getText().toString().trim();
        familyNum = familyNumView.getText().toString().trim();
        lastYear = lastYearView.getText().toString().trim();
        buildAddr = buildAddrEdit.getText().toString().trim();
        loanBankName = loanBankView.getText().toString().trim();
        loanAcct = loanAcctView.getText().toString().trim();
        loanDate = loanDateView.getText().toString().trim();
        yearIncome = yearIncomeEdit.getText().toString().trim();
        housePhone = housePhoneEdit.getText().toString().trim();
        mobilePhone = mobilePhoneEdit.getText().toString().trim();
        // The spinner items are Strings from regionList, which is why the cast works; when index 0
        // is selected the value is 请选择.
        certSource = (String) certSourceSpinner.getSelectedItem();
        region = (String) regionSpinner.getSelectedItem();
        street = streetEdit.getText().toString().trim();
        village = villageEdit.getText().toString().trim();

        switch (view.getId()) {
            case R.id.draw_low_income_back_linear:
                onBackPressed();
                break;
            case R.id.draw_low_income_btn:
                // The save request is sent only after validation passes and the user confirms in
                // this dialog. The negative button only closes the dialog and leaves saved
                // unchanged.
                if (checkInput()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton("马上提交审核", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveApply();
                        }
                    });
                    builder.setNegativeButton("以后提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setTitle("将对填写的数据进行提交！");
                    builder.setMessage("是否提交？");
                    builder.show();
                }
                break;
            case R.id.draw_low_income_traninBank:
                // The family screen opens only once the ID is present and valid, and the failures
                // show the same messages as checkInput.
                if (TextUtils.isEmpty(custIdNo)) {
                    Toast.makeText(LowIncomeAdd.this, "请输入借款人身份证！", Toast.LENGTH_SHORT).show();
                    break;
                } else if (!AppUtils.isValidIdCard(custIdNo)) {
                    Toast.makeText(LowIncomeAdd.this, "身份证号格式错误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(LowIncomeAdd.this, LoanIncomeFamily.class);
                // The current members are passed in so the family screen can show and edit them.
                // The edited list comes back in onActivityResult under request code 10.
                intent.putExtra("data", familyMembers);
                startActivityForResult(intent, 10);
                break;
            case R.id.draw_low_income_tv500:
                // Submitting needs an earlier successful save, because the submit request carries
                // only txApplyCode.
                if (saved) {
                    submitApply();
                } else {
                    Toast.makeText(this, "请先保存材料！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 检查数据可用性
     */
    private boolean checkInput() {
        // The checks run in a fixed order, stop at the first failure and show one toast for it.
        // All emptiness checks come before the ID and phone format checks: for example, an empty
        // street together with a malformed ID reports only the street.
        boolean b=false;
        if (TextUtils.isEmpty(custIdNo)) {
            Toast.makeText(LowIncomeAdd.this, "请输入借款人身份证！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(compName)) {
            Toast.makeText(LowIncomeAdd.this, "请输入工作单位！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(buildAddr)) {
            Toast.makeText(LowIncomeAdd.this, "请输入购房地址！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(yearIncome)) {
            Toast.makeText(LowIncomeAdd.this, "请输入申请人年收入！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(housePhone)) {
            Toast.makeText(LowIncomeAdd.this, "请输入家庭电话！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mobilePhone)) {
            Toast.makeText(LowIncomeAdd.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
        } else if (certSource.contains("请选择")) {
            Toast.makeText(LowIncomeAdd.this, "请选择低收入证明来源！", Toast.LENGTH_SHORT).show();
        } else if (region.contains("请选择")) {
            Toast.makeText(LowIncomeAdd.this, "请选择购房时户籍所属区域！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(street)) {
            Toast.makeText(LowIncomeAdd.this, "请输入购房时户籍所属街道！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(village)) {
            Toast.makeText(LowIncomeAdd.this, "请输入购房时户籍所属居委会！", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isValidIdCard(custIdNo)) {
            Toast.makeText(LowIncomeAdd.this, "身份证号格式错误！", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.isValidPhoneNumber(mobilePhone)) {
            Toast.makeText(LowIncomeAdd.this, "手机号格式错误！", Toast.LENGTH_SHORT).show();
        } else {
            // When code 05 is among the checked documents, the other-document text becomes
            // mandatory. The loop stops at the first 05 because one match is enough to decide.
            for (int i = 0; i < selectedDocCodes.size(); i++) {
                if ("05".equals(selectedDocCodes.get(i))) {
                    if (TextUtils.isEmpty(otherDoc)) {
                        Toast.makeText(LowIncomeAdd.this, "请输入其他资料！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    break;
                }
            }
            b= true;
        }
        return b;
    }


    /**
     * 网络请求,根据身份证号获取借款人信息,用于填写信息
     */
    private void queryByIdNo(String idCardNo) {
        // Called from the ID TextWatcher. The 12362 branch then fills the name, account, employer,
        // family count, lastYear, address, bank, loan account and loan date.
        progressDialog.show();
        //整理请求参数
        HashMap<String, String> map = new HashMap<>();
        map.putAll(ApiParams.buildHeader());
        map.put("TrsCode", "1060");
        map.put("TrsChildCode", "");

        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("custIdNo", idCardNo);

        final String request = JsonUtil.buildRequest(map, bodyMap);
        Log.e("json", "request 1060");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = networkClient.post(request, "1060");
                Message message = new Message();
                message.what = 12362;
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Created during construction, so it delivers on the main thread. It is the only place where
     * responses from all four requests are handled, and msg.what tells which request answered.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String jsonStr = null;
            JSONObject jsonObject;
            String ResCode = null;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // An empty result, or one whose head has no ResMsg, is treated as a connection
            // failure, and no branch runs.
            if (TextUtils.isEmpty(msg.obj.toString()) || TextUtils.isEmpty(JsonParser.getResMsg(msg.obj.toString()))) {
                Toast.makeText(LowIncomeAdd.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
            } else {
                // Only the head decides the outcome here; each branch extracts the body on its
                // own.
                jsonStr = JsonUtil.extractHead(msg.obj.toString());
                try {
                    jsonObject = new JSONObject(jsonStr);
                } catch (JSONException e2) {
                    Toast.makeText(LowIncomeAdd.this, "网络故障!", Toast.LENGTH_LONG).show();
                    return;
                }
                ResCode = jsonObject.optString("ResCode");

                // ResCode 014 replaces this screen with the login screen, whichever request
                // answered.
                if ("014".equals(ResCode)) {
                    Toast.makeText(LowIncomeAdd.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                    Intent intent_home = new Intent(LowIncomeAdd.this, LoginActivity.class);
                    startActivity(intent_home);
                    finish();
                } else {
                    // One builder serves every branch. Its only button dismisses the dialog and
                    // leaves this screen, so success and failure dialogs alike end the flow.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LowIncomeAdd.this);
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });

                    switch (msg.what) {
                        //网络请求,根据身份证号获取借款人信息,用于填写信息
                        case 12362:
                            String resMsg1 = "";
                            switch (ResCode) {
                                case "000"://查询成功
                                    // The body is mapped onto Income. The loan date is shown
                                    // through formatDateChinese, and saveApply later strips 年, 月
                                    // and 日 from that displayed text to build the value it sends.
                                    Income item = JSONArray.parseObject(JsonUtil.extractBody(msg.obj.toString()), Income.class);
                                    custNameView.setText(item.getCustName());
                                    custAcctView.setText(item.getCustAcct());
                                    compNameEdit.setText(item.getCompName());
                                    familyNumView.setText(item.getFamilyNum());
                                    lastYearView.setText(item.getLastYear());
                                    buildAddrEdit.setText(item.getBuildAddr());
                                    loanBankView.setText(item.getLoanBankCodeName());
                                    String date = item.getLoanDate();
                                    loanDateView.setText(AppUtils.formatDateChinese(date));
                                    loanAcctView.setText(item.getLoanAcct());
                                    break;
                                default://失败
                                    resMsg1 = jsonObject.optString("ResMsg");
                                    // A failed lookup shows a dialog, and acknowledging it leaves
                                    // the screen.
                                    builder.setTitle("提交失败");
                                    builder.setMessage("原因:" + resMsg1);
                                    builder.show();
                                    break;
                            }
                            break;
                        //网络请求,保存借款初审申请
                        case 12364:
                            String resMsg = "";
                            switch (ResCode) {
                                case "000":
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(JsonUtil.extractBody(msg.obj.toString()));
                                        // Only a body that contains txApplyCode counts as a save.
                                        // A 000 reply without it shows nothing and leaves saved
                                        // false.
                                        if (jsonObject1.toString().contains("txApplyCode")) {
                                            txApplyCode = jsonObject1.getString("txApplyCode");
                                            Toast.makeText(LowIncomeAdd.this, "保存成功!", Toast.LENGTH_SHORT).show();
                                            saved = true;
                                        }
                                    } catch (JSONException e) {
                                        Toast.makeText(LowIncomeAdd.this, "保存失败，请重试!", Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    resMsg = jsonObject.optString("ResMsg");
                                    builder.setTitle("提交失败");
                                    builder.setMessage("原因:" + resMsg);
                                    builder.show();
                                    break;
                            }
                            break;
                        //确定按钮
                        case 12365:
                            switch (ResCode) {
                                case "000":
                                    // After the submit succeeds, pressing the dialog button leaves
                                    // the screen through onBackPressed.
                                    builder.setTitle("提交成功");
                                    builder.setMessage("初审提交成功！");
                                    builder.show();
                                    break;
                                default:
                                    String resMsg2 = jsonObject.optString("ResMsg");
                                    builder.setTitle("提交失败");
                                    builder.setMessage("原因:" + resMsg2);
                                    builder.show();
                                    break;
                            }
                            break;
                        case 12366://2612
                            switch (ResCode) {
                                case "000"://查询成功
                                    // The adapter is attached only after docList is replaced, so
                                    // getCount sees the new list. If the parse returns null, the
                                    // list stays without an adapter.
                                    CaiLiao caiLiao = JSONArray.parseObject(JsonUtil.extractBody(msg.obj.toString()), CaiLiao.class);
                                    if (caiLiao != null) {
                                        docTitle.setVisibility(View.VISIBLE);
                                        docList = caiLiao.getLoanAcceptDoc();
                                        docListView.setAdapter(docAdapter);
                                    }
                                    break;
                                default://失败
                                    // A failed checklist request hides the title and then shows
                                    // the shared failure dialog.
                                    docTitle.setVisibility(View.GONE);
                                    resMsg = jsonObject.optString("ResMsg");
                                    builder.setTitle("提交失败");
                                    builder.setMessage("原因:" + resMsg);
                                    builder.show();
                                    break;
                            }
                            break;
                    }
                }

            }

        }
    };


    /**
     * 网络请求,保存借款初审申请
     */
    private void saveApply() {
        // Sends every value onClick read, plus the family members and the checked document codes,
        // as transaction 1062. The reply arrives as 12364.
        progressDialog.show();
        //整理请求参数
        HashMap<String, String> map = new HashMap<>();
        map.putAll(ApiParams.buildHeader());
        map.put("TrsCode", "1062");
        map.put("TrsChildCode", "");

        HashMap<String, String> bodyMap = new HashMap<>();
        // Null on the first save. After a successful save, the code returned by that save is sent
        // again on each later save.
        bodyMap.put("txApplyCode", txApplyCode);
        bodyMap.put("custIdNo", custIdNo);
        bodyMap.put("familyNum", familyNum);
        bodyMap.put("custName", custName);
        bodyMap.put("familyYearIncome", yearIncome);
        bodyMap.put("compName", compName);
        bodyMap.put("custAcct", custAcct);
        bodyMap.put("housePhone", housePhone);
        bodyMap.put("telphone", mobilePhone);
        // Display names are turned into codes through sqlUtil: the certificate source and the
        // region use REGIONTYPE, and the bank uses BANKCODE. The certificate source name is sent
        // as well.
        bodyMap.put("civilAffairsCode", sqlUtil.getCode(certSource, "REGIONTYPE"));
        bodyMap.put("civilAffairsCodeName", certSource);
        bodyMap.put("lastYear", lastYear);
        bodyMap.put("buildAddr", buildAddr);
        bodyMap.put("loanBankCode", sqlUtil.getCode(loanBankName, "BANKCODE"));
        bodyMap.put("loanAcct", loanAcct);
        // Removes 年, 月 and 日 from the displayed date, so the digit groups are joined without
        // separators. For example, a 4-digit year, 2-digit month and 2-digit day become one
        // 8-digit string.
        bodyMap.put("loanDate", loanDate.replace("年", "").replace("月", "").replace("日", ""));
        bodyMap.put("region", sqlUtil.getCode(region, "REGIONTYPE"));
        bodyMap.put("street", street);
        bodyMap.put("village", village);
        // remark is added only when 05 is checked, which matches the rule in checkInput.
        for (int i = 0; i < selectedDocCodes.size(); i++) {
            if ("05".equals(selectedDocCodes.get(i))) {
                bodyMap.put("remark", otherDoc);
                break;
            }
        }
        bodyMap.put("departmentCode", "ddddd");

        // The family members and the document codes enter the request through
        // buildRequestWithDocs, not through the body map.
        final String request = JsonUtil.buildRequestWithDocs(map, bodyMap, familyMembers, selectedDocCodes);
        Log.e("json", "request 1062");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = networkClient.post(request, "1062");
                Message message = new Message();
                message.what = 12364;
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 网络请求,提交初审申请,按下确定按钮
     */
    private void submitApply() {
        // Submits the saved application by its code alone as transaction 1063. The reply arrives
        // as 12365.
        progressDialog.show();
        //整理请求参数
        HashMap<String, String> map = new HashMap<>();
        map.putAll(ApiParams.buildHeader());
        map.put("TrsCode", "1063");
        map.put("TrsChildCode", "");

        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("txApplyCode", txApplyCode);

        final String request = JsonUtil.buildRequest(map, bodyMap);
        Log.e("json", "request 1063");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = networkClient.post(request, "1063");
                Message message = new Message();
                message.what = 12365;
                message.obj = result;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 comes from the family screen opened in onClick. The returned list
        // replaces the current one, and a missing list becomes an empty list so that later
        // requests and the size check have a list to work on.
        if (requestCode == 10) {
            familyMembers.clear();
            familyMembers = (ArrayList<FamilyMember>) data.getSerializableExtra("data");
            if (familyMembers == null)
                familyMembers = new ArrayList<>();
            // The label text shows whether at least one member has been added.
            if (familyMembers.size() > 0) {
                familyView.setText("查看已添加家庭成员信息");
            } else {
                familyView.setText("点击添加家庭成员信息");
            }
        }
    }

    /**
     * 初审材料的ListView适配器
     */
    class DocAdapter extends BaseAdapter {
        /**
         * Used only to inflate the row layout.
         */
        private Context context;

        DocAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the activity's docList on every call, so it always reflects the list the
            // checklist response last assigned.
            return docList.size();
        }

        @Override
        public Object getItem(int position) {
            return docList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DocViewHolder holder;
            // Rows are inflated once and reused, and their views are cached in the tag.
            if (convertView == null) {
                holder = new DocViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_add_income, null);
                holder.titleView = (TextView) convertView.findViewById(com.jph.takephoto.R.id.text);
                holder.checkBox = (CheckBox) convertView.findViewById(com.jph.takephoto.R.id.checkbox);
                convertView.setTag(holder);
            } else
                holder = (DocViewHolder) convertView.getTag();
            holder.titleView.setText(docList.get(position).getDocName());
            // A new listener is set on every bind so that it refers to this row's position.
            // Unchecking removes the code and checking appends it, and code 05 also hides or shows
            // the other-document input and its hint.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        for (int i = 0; i < selectedDocCodes.size(); i++) {
                            if (docList.get(position).getDocCode().equals(selectedDocCodes.get(i))) {
                                selectedDocCodes.remove(i);
                                break;
                            }
                        }
                        if ("05".equals(docList.get(position).getDocCode())) {
                            otherDocEdit.setVisibility(View.GONE);
                            otherDocHint.setVisibility(View.GONE);
                        }
                    } else {
                        selectedDocCodes.add(docList.get(position).getDocCode());
                        if ("05".equals(docList.get(position).getDocCode())) {
                            otherDocEdit.setVisibility(View.VISIBLE);
                            otherDocHint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches a row's title and checkbox so a reused row needs no findViewById.
         */
        class DocViewHolder {
            TextView titleView;
            CheckBox checkBox;
        }

    }

    /**
     * 获取账户状态
     */
    private String getAcctStatus() {
        // Reads the stored acctStatus value; onCreate closes the screen when it equals 9.
        return spUtil.getValue("acctStatus");
    }

    /***
     * 是否已关联联名卡
     */
    private boolean isLinked() {
        // True only when is_link is stored as 1.
        return spUtil.getValue("is_link").equals("1") ? true : false;
    }

    /**
     * Must run first in onCreate, because every request shows progressDialog and initRegionList
     * reads through sqlUtil.
     */
    private void initUtils() {
        progressDialog = new ProgressDialog(LowIncomeAdd.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
        spUtil = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
    }

    private void initRegionList() {
        // Inserting 请选择 at index 0 makes it the default selection of both spinners, which
        // checkInput rejects.
        regionList = sqlUtil.getNames("REGIONTYPE");
        regionList.add(0, "请选择");
    }

    /**
     * Binds the views and fills both spinners from regionList, so initRegionList must run before
     * this. It registers this activity as the click listener for four views and adds the ID
     * watcher. docAdapter is created here but attached only when the checklist arrives.
     */
    private void initViews() {
        // Each field is bound by the ID given in its assignment, and the ID names do not match the
        // data the views hold; for example, draw_low_income_custAcct holds the ID number.
        idNoEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_custAcct);//借款人身份证
        custNameView = (TextView) findViewById(R.id.draw_low_income_custName);//借款人名称
        custAcctView = (TextView) findViewById(R.id.draw_low_income_acctDate);//客户账号
        compNameEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_acctStatus);//工作单位
        familyNumView = (TextView) findViewById(R.id.draw_low_income_bal);//家庭成员人数
        lastYearView = (TextView) findViewById(R.id.draw_low_income_drawReason);
        buildAddrEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_closeFlag);//购房地址
        loanBankView = (TextView) findViewById(R.id.draw_low_income_relation);//贷款银行
        loanAcctView = (TextView) findViewById(R.id.draw_low_income_houseType);//贷款账号
        yearIncomeEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_cqIdNo);//年收入
        housePhoneEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_cqName);//家庭电话
        mobilePhoneEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_houseGuarNo);//手机号
        certSourceSpinner = (Spinner) findViewById(R.id.draw_low_income_czIdNo);//低收入证明来源
        regionSpinner = (Spinner) findViewById(R.id.draw_low_income_czName);//户籍所属区域
        streetEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_traninAcct);//户籍所属街道
        villageEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_traninAcctName);//户籍所属居委会
        TextView btn = (TextView) findViewById(R.id.draw_low_income_btn);//提交按钮
        TextView b = (TextView) findViewById(R.id.draw_low_income_tv500);//确定按钮

        // Both spinners list the same REGIONTYPE names from regionList.
        SpinnerTextAdapter adapter_spinner_1 = new SpinnerTextAdapter(this, regionList);
        certSourceSpinner.setAdapter(adapter_spinner_1);
        SpinnerTextAdapter adapter_spinner_2 = new SpinnerTextAdapter(this, regionList);
        regionSpinner.setAdapter(adapter_spinner_2);

        familyView = (TextView) findViewById(R.id.draw_low_income_traninBank);//点击添加家庭成员信息
        loanDateView = (TextView) findViewById(R.id.draw_low_income_houseContractNo);//贷款日期

        btn.setOnClickListener(this);
        b.setOnClickListener(this);
        familyView.setOnClickListener(this);
        findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);

        idNoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change that leaves a valid ID sends a new 1060 lookup, and the reply
                // fills the read-only fields.
                String temp = idNoEdit.getText().toString().trim();
                if (AppUtils.isValidIdCard(temp)) {
                    //网络请求,根据身份证号获取借款人信息,用于填写信息
                    queryByIdNo(temp);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otherDocEdit = (EditTextWithDel) findViewById(R.id.draw_low_income_other);
        otherDocHint = (TextView) findViewById(R.id.draw_low_income_tx102);
        docTitle = (TextView) findViewById(R.id.draw_low_income_tx101);
        docListView = (Mylistview) findViewById(R.id.cailiao);
        docAdapter = new DocAdapter(LowIncomeAdd.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_income_add);
        AppManager.getInstance().addActivity(this);

        initUtils();

        // A status of 9 or an unlinked card leaves the screen at once, without building views or
        // sending any request. Otherwise the order matters: regionList is built before initViews
        // fills the spinners, and the checklist request comes last.
        if (getAcctStatus().equals("9")) {
            Toast.makeText(LowIncomeAdd.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else if (!isLinked()) {
            Toast.makeText(LowIncomeAdd.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            initRegionList();
            initViews();
            requestDocList();//网络请求,获取材料清单
        }
    }
}
