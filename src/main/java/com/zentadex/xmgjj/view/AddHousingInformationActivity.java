/*
 * Shows a form for supplementary house-purchase details and submits it to the server as
 * transaction 7002. onCreate reads the source flag, loads dictionary name lists from the local SQL
 * helper and binds the views, whose spinners are filled from those lists. When the source is a
 * Qzinfo, the build address is prefilled from it. submit maps each spinner's selected name back to
 * its dictionary code, builds the header, body and nested industry maps, and sends the JSON on a
 * worker thread. The worker posts the raw reply and then an outcome code to the main-thread
 * handler, which shows the server message and opens AddLoanInformationActivity.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.entity.Qzinfo;
import com.zentadex.xmgjj.entity.ReturnHead;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * @see 补充购房信息
 */
public class AddHousingInformationActivity extends Activity {

    /**
     * One client shared by every worker thread that submit starts.
     */
    private NetworkClient client = new NetworkClient();
    /**
     * Written on the worker thread before the 10000 or 10086 message is sent, so the handler can
     * read the server message from it.
     */
    public ReturnHead response;
    private Intent intent;
    /**
     * Value of the "ABCDTWO" extra; "100" and "101" choose which entity bindViews reads from the
     * "ABCDONE" extra.
     */
    private String sourceFlag;
    private Qzinfo qzInfo;
    private Htinfo htInfo;

    /**
     * Display names per dictionary type, filled by loadDictionaries; each list backs one spinner
     * adapter, so the list order is the spinner's item order.
     */
    private ArrayList<String> buildTypeItems;
    private ArrayList<String> dbfsItems;
    private ArrayList<String> dbsxItems;
    private ArrayList<String> yesNoItems;
    private ArrayList<String> industryTypeItems;
    private ArrayList<String> personTypeItems;
    private ArrayList<String> certTypeItems;

    // 楼盘信息
    private EditText buildNameInput;
    private Spinner buildTypeSpinner;
    private EditText compNameInput;
    private EditText buildBldNoInput;
    private EditText buildAddrInput;

    // 担保信息
    private EditText assureOrgNameInput;
    private EditText assureOrgCodeInput;
    private Spinner assureWaySpinner;
    private Spinner assureTimeSpinner;

    // 购房信息
    private EditText contractNoInput;
    private EditText houseAreaInput;
    private EditText totalPriceInput;
    private EditText unitPriceInput;
    private EditText firstPayAmtInput;
    private EditText firstPayRateInput;
    private EditText houseAddrInput;
    private EditText houseWarrantNoInput;
    private EditText houseWarrantDateInput;
    private EditText assessPriceInput;
    private EditText backTimeInput;
    private Spinner industryTypeSpinner;
    private Spinner isDefaultAssureSpinner;

    // 行业信息
    private Spinner personTypeSpinner;
    private Spinner certTypeSpinner;
    private EditText industryCertNoInput;
    private EditText industryNameInput;
    private EditText industryRateInput;

    private EditText extraInputOne;
    private EditText extraInputTwo;
    private Spinner extraSpinnerOne;
    private Spinner extraSpinnerTwo;

    private TextView submitButton;

    /**
     * Must run before bindViews, because the adapters built there wrap these lists; a null list
     * would leave its spinner without an adapter backing.
     */
    private void loadDictionaries() {
        buildTypeItems = MyApplication.getSqlUtil().queryNamesByType("BUILDTYPE");
        dbfsItems = MyApplication.getSqlUtil().queryNamesByType("DBFS");
        yesNoItems = MyApplication.getSqlUtil().queryNamesByType("YESNO");
        dbsxItems = MyApplication.getSqlUtil().queryNamesByType("DBSX");
        industryTypeItems = MyApplication.getSqlUtil().queryNamesByType("INDUSTRYTYPE");
        personTypeItems = MyApplication.getSqlUtil().queryNamesByType("PERSONTYPE");
        certTypeItems = MyApplication.getSqlUtil().queryNamesByType("CERTTYPE");
    }

    /**
     * Depends on intent and sourceFlag being set in onCreate first. The submit button is found
     * here, so its listener can only be attached after this method returns.
     */
    private void bindViews() {
        buildNameInput = (EditText) findViewById(R.id.add_housing_information_ed1);
        buildTypeSpinner = (Spinner) findViewById(R.id.add_housing_information_ed2);
        ArrayAdapter<String> buildTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show,
                buildTypeItems);
        buildTypeSpinner.setAdapter(buildTypeAdapter);
        compNameInput = (EditText) findViewById(R.id.add_housing_information_ed3);
        buildBldNoInput = (EditText) findViewById(R.id.add_housing_information_ed4);
        buildAddrInput = (EditText) findViewById(R.id.add_housing_information_ed5);

        assureOrgNameInput = (EditText) findViewById(R.id.add_housing_information_ed6);
        assureOrgCodeInput = (EditText) findViewById(R.id.add_housing_information_ed7);
        assureWaySpinner = (Spinner) findViewById(R.id.add_housing_information_ed8);
        ArrayAdapter<String> dbfsAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, dbfsItems);
        assureWaySpinner.setAdapter(dbfsAdapter);
        assureTimeSpinner = (Spinner) findViewById(R.id.add_housing_information_ed9);
        ArrayAdapter<String> dbsxAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, dbsxItems);
        assureTimeSpinner.setAdapter(dbsxAdapter);

        contractNoInput = (EditText) findViewById(R.id.add_housing_information_ed10);
        houseAreaInput = (EditText) findViewById(R.id.add_housing_information_ed11);
        totalPriceInput = (EditText) findViewById(R.id.add_housing_information_ed12);
        unitPriceInput = (EditText) findViewById(R.id.add_housing_information_ed13);
        firstPayAmtInput = (EditText) findViewById(R.id.add_housing_information_ed14);
        firstPayRateInput = (EditText) findViewById(R.id.add_housing_information_ed15);
        houseAddrInput = (EditText) findViewById(R.id.add_housing_information_ed16);
        houseWarrantNoInput = (EditText) findViewById(R.id.add_housing_information_ed17);
        houseWarrantDateInput = (EditText) findViewById(R.id.add_housing_information_ed18);
        assessPriceInput = (EditText) findViewById(R.id.add_housing_information_ed19);
        backTimeInput = (EditText) findViewById(R.id.add_housing_information_ed20);
        industryTypeSpinner = (Spinner) findViewById(R.id.add_housing_information_ed21);
        ArrayAdapter<String> industryTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show,
                industryTypeItems);
        industryTypeSpinner.setAdapter(industryTypeAdapter);

        isDefaultAssureSpinner = (Spinner) findViewById(R.id.add_housing_information_ed22);
        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, yesNoItems);
        isDefaultAssureSpinner.setAdapter(yesNoAdapter);
        personTypeSpinner = (Spinner) findViewById(R.id.add_housing_information_ed23);
        ArrayAdapter<String> personTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show,
                personTypeItems);
        personTypeSpinner.setAdapter(personTypeAdapter);
        certTypeSpinner = (Spinner) findViewById(R.id.add_housing_information_ed24);
        ArrayAdapter<String> certTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_show, certTypeItems);
        certTypeSpinner.setAdapter(certTypeAdapter);
        industryCertNoInput = (EditText) findViewById(R.id.add_housing_information_ed25);
        industryNameInput = (EditText) findViewById(R.id.add_housing_information_ed26);
        industryRateInput = (EditText) findViewById(R.id.add_housing_information_ed27);

        extraInputOne = (EditText) findViewById(R.id.add_housing_information_ed101);
        extraInputTwo = (EditText) findViewById(R.id.add_housing_information_ed102);
        // These two spinners reuse the same adapter objects as the assure-way and assure-time
        // spinners, so they list the same items.
        extraSpinnerOne = (Spinner) findViewById(R.id.add_housing_information_ed103);
        extraSpinnerTwo = (Spinner) findViewById(R.id.add_housing_information_ed104);
        extraSpinnerOne.setAdapter(dbfsAdapter);
        extraSpinnerTwo.setAdapter(dbsxAdapter);

        // Both checks compare the same flag, so at most one branch runs; null or any other value
        // leaves both entities null.
        if ("100".equals(sourceFlag)) {// 合同
            htInfo = (Htinfo) intent.getSerializableExtra("ABCDONE");
        }
        if ("101".equals(sourceFlag)) {// 权证
            qzInfo = (Qzinfo) intent.getSerializableExtra("ABCDONE");

            // Requires the caller to put a Qzinfo under "ABCDONE" whenever the flag is "101",
            // since the cast result is dereferenced straight away.
            buildAddrInput.setText(qzInfo.getFwzl());
        }

        submitButton = (TextView) findViewById(R.id.add_housing_information_btn);
    }

    /**
     * Every spinner needs a selected item: getSelectedItem returns null on an empty adapter, and
     * toString would then throw. Each name is turned back into its code under the same dictionary
     * type it was loaded with. For example, the selected BUILDTYPE name is looked up with
     * queryCodeByName(name, "BUILDTYPE"), and the result goes into the body as buildType.
     */
    protected void submit() {
        String buildType = MyApplication.getSqlUtil().queryCodeByName(buildTypeSpinner.getSelectedItem().toString(),
                "BUILDTYPE");
        String assureWay = MyApplication.getSqlUtil().queryCodeByName(assureWaySpinner.getSelectedItem().toString(),
                "DBFS");
        String assureTime = MyApplication.getSqlUtil().queryCodeByName(assureTimeSpinner.getSelectedItem().toString(),
                "DBSX");
        String industryType = MyApplication.getSqlUtil().queryCodeByName(industryTypeSpinner.getSelectedItem()
                .toString(), "INDUSTRYTYPE");
        String isDefaultAssure = MyApplication.getSqlUtil().queryCodeByName(isDefaultAssureSpinner.getSelectedItem()
                .toString(), "YESNO");
        String personType = MyApplication.getSqlUtil().queryCodeByName(personTypeSpinner.getSelectedItem().toString(),
                "PERSONTYPE");
        String industryCertType = MyApplication.getSqlUtil().queryCodeByName(certTypeSpinner.getSelectedItem()
                .toString(), "CERTTYPE");

        // Starts from the shared header fields and sets TrsCode to the same "7002" that is passed
        // to client.request below.
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "7002");

        HashMap<String, Object> body = new HashMap<String, Object>();

        // Text fields are sent as typed, with no trimming or checks, so an empty field is sent as
        // an empty string.
        body.put("loanCode", MyApplication.getPrefs().get("loanCode"));
        body.put("buildName", buildNameInput.getText().toString());
        body.put("buildType", buildType);
        body.put("compName", compNameInput.getText().toString());
        body.put("buildBldNo", buildBldNoInput.getText().toString());
        body.put("buildAddr", buildAddrInput.getText().toString());
        body.put("assureOrgName", assureOrgNameInput.getText().toString());
        body.put("assureOrgCode", assureOrgCodeInput.getText().toString());
        body.put("assureWay", assureWay);
        body.put("assureTime", assureTime);
        body.put("contractNo", contractNoInput.getText().toString());
        body.put("houseArea", houseAreaInput.getText().toString());
        body.put("totalPrice", totalPriceInput.getText().toString());
        body.put("unitPrice", unitPriceInput.getText().toString());
        body.put("firstPayAmt", firstPayAmtInput.getText().toString());
        body.put("firstPayRate", firstPayRateInput.getText().toString());
        body.put("houseAddr", houseAddrInput.getText().toString());
        body.put("houseWarrantNo", houseWarrantNoInput.getText().toString());
        body.put("houseWarrantDate", houseWarrantDateInput.getText().toString());
        body.put("assessPrice", assessPriceInput.getText().toString());
        body.put("backTime", backTimeInput.getText().toString());
        body.put("industryType", industryType);
        body.put("isDefaultAssure", isDefaultAssure);

        // The industry fields go into a nested map stored under the body key "industry".
        HashMap<String, String> industry = new HashMap<String, String>();
        industry.put("personType", personType);
        industry.put("industryCertType", industryCertType);
        industry.put("industryCertNo", industryCertNoInput.getText().toString());
        industry.put("industryName", industryNameInput.getText().toString());
        industry.put("industryRate", industryRateInput.getText().toString());
        body.put("industry", industry);

        // The third argument names the body key that holds the nested industry map, so the two
        // must be changed together.
        final String sendData = JsonUtil.buildRequestWithList(header, body, "industry");

        // The request runs off the main thread. Each tap starts a new thread, so repeated taps
        // send repeated requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = client.request(sendData, "7002");

                    // The raw reply is posted first, as 9999, so the handler runs the
                    // login-timeout check before it handles the outcome message. Both messages
                    // come from one thread to one handler, so they are handled in that order.
                    Message msg = new Message();
                    msg.what = 9999;
                    msg.obj = result;
                    handler.sendMessage(msg);

                    // 处理返回的最外层
                    response = ResponseParser.parseReturnHead(result);
                    // "000" means success; any other code, including null, goes to the 10086
                    // branch.
                    if ("000".equals(response.getResCode())) {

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

    /**
     * Created as a field initialiser while the activity is built on the main thread, so the
     * no-argument Handler binds to the main looper and can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 9999:
                AppUtils.handleLoginTimeout(msg.obj.toString(), AddHousingInformationActivity.this,
                        AddHousingInformationActivity.this);
                break;
            // The failure and success branches do the same thing: they toast response's message
            // and open AddLoanInformationActivity on top of this one.
            case 10086:
                ToastUtil.showShortToast(AddHousingInformationActivity.this, response.getResMsg());
                Intent loan = new Intent(AddHousingInformationActivity.this, AddLoanInformationActivity.class);
                startActivity(loan);
                break;
            case 10000:
                ToastUtil.showShortToast(AddHousingInformationActivity.this, response.getResMsg());
                Intent loan2 = new Intent(AddHousingInformationActivity.this, AddLoanInformationActivity.class);
                startActivity(loan2);
                break;
            }
        }
    };

    /**
     * Order matters: the intent extras must be read before bindViews, loadDictionaries must run
     * before bindViews, and the listener can only be set once bindViews has found the button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_housing_information);
        // Registers this activity with the app-wide AppManager.
        AppManager.getInstance().addActivity(this);

        intent = getIntent();
        sourceFlag = intent.getStringExtra("ABCDTWO");

        loadDictionaries();
        bindViews();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
}
