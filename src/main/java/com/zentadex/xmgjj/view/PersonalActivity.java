/*
 * Shows a grid of three menu items for draw applications, draw progress and rent-draw signing, and
 * fetches the user's linked bank card when needed. onCreate sets up preferences and dialogs, then
 * sends transaction 5003 on a background thread if the user is logged in and the card has not been
 * queried. resultHandler receives the 5003 reply and writes the card fields and the flags is_link
 * and is_have_link to SharedPreferences, which PersonalCenter1Activity reads later. The same
 * handler also treats message 12363, routing by its head ResCode to login, loan query, loan
 * acceptance or a failure dialog. The grid's first and third items open their screens only after
 * login and certification checks.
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
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.ToolsAdapter;
import com.zentadex.xmgjj.drawquery.DrawQueryActivity;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.CertificateDialog;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoginDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity {

    private GridView gridView;
    private RelativeLayout exitLayout;
    private CertificateDialog certificateDialog;
    private ProgressDialog progressDialog;
    /**
     * Must equal the 0x7A case in resultHandler, or the 5003 reply would be dropped.
     */
    private final int linkCardWhat = 0X7A;
    private NetworkClient requestClient = new NetworkClient();
    //网格菜单图标
    private int iconResIds[] = new int[]{
            R.mipmap.tqsl,
            R.mipmap.tqjd,
            R.mipmap.zftqqy
    };

    /**
     * The labels' order must match iconResIds and the positions 0 to 2 in the grid click switch.
     */
    private ArrayList<String> menuItems = null;
    SharedPreferencesUtil preferences = null;

    //初始化网格布局 控件
    private void initView() {
        gridView = (GridView) findViewById(R.id.personal_gd);
        exitLayout = (RelativeLayout) findViewById(R.id.personal_exit);

        menuItems = new ArrayList<String>();
        menuItems.add("提取受理");
        menuItems.add("提取进度");
        menuItems.add("租房提取签约");

    }

    //设置网格布局适配器
    private void initAdapter() {

        // The adapter pairs each label with the icon at the same index, giving three cells.
        ToolsAdapter toolsAdapter = new ToolsAdapter(PersonalActivity.this, menuItems, iconResIds);

        gridView.setAdapter(toolsAdapter);
    }


    /**
     * super.onBackPressed is not called, so the back key and the exit row open MainActivity
     * instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PersonalActivity.this, MainActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        AppManager.getInstance().addActivity(this);
        // preferences has to exist before linkCard runs below, because linkCard reads bankCode and
        // custAcct from it and the 5003 reply writes into it.
        preferences = new SharedPreferencesUtil(PersonalActivity.this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // progressDialog is only closed by the 12363 branch of resultHandler, and only when it is
        // showing.
        progressDialog.setMessage("正在处理,请稍后");

        certificateDialog = new CertificateDialog(PersonalActivity.this);
        // The 5003 query is skipped when the user is not logged in or the card was already
        // queried.
        if (AppUtils.isLoggedIn(this) && !AppUtils.isLinkCardQueried(this)) {
            linkCard();//5003
        }
        initView();
        initAdapter();
        exitLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // 监听点击事件
               onBackPressed();
           }
        });

        //网格布局点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Positions 0 and 2 check login first and certification second, showing a login or
                // certification dialog when either fails; position 1 opens the draw query with no
                // checks.
                switch (position) {
                    case 0:
                        if (AppUtils.isLoggedIn(PersonalActivity.this)) {
                            if (AppUtils.isCertified(PersonalActivity.this)){
                                Intent drawApply = new Intent(PersonalActivity.this, IndividualExtractionActivity.class);
                                startActivity(drawApply);
                            } else {
                                //未实名认证
                                certificateDialog.show();
                            }
                        } else {
                            //未登录
                            new LoginDialog(PersonalActivity.this).show();
                        }
                        break;
                    case 1:
                        Intent intent = new Intent(PersonalActivity.this, DrawQueryActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        if (AppUtils.isLoggedIn(PersonalActivity.this)) {
                            if (AppUtils.isCertified(PersonalActivity.this)){
                                Intent rent = new Intent(PersonalActivity.this, RentActivity.class);
                                startActivity(rent);
                            } else {
                                //未实名认证
                                certificateDialog.show();
                            }
                        } else {
                            //未登录
                            new LoginDialog(PersonalActivity.this).show();
                        }
                        break;
                }
            }
        });
    }

    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x7A: //5003
                    String result5003 = msg.obj.toString();
                    Log.e("login获取联名卡", "5003>>>" + result5003);
                    // Comparing from the "000" literal keeps a null reply code from throwing.
                    if ("000".equals(JsonParser.getResCode(result5003))) {
                        // is_link "1" marks that 5003 succeeded; it is written only on success,
                        // before the body is parsed.
                        preferences.save("is_link", "1");
                        String json5003 = JsonParser.extractBody(result5003);
                        Log.e("bodyStr", json5003);
                        try {
                            final JSONObject jsonObject = new JSONObject(json5003);
                            // A linkCard value longer than two characters counts as a bound card;
                            // a missing key gives "" from optString, so is_have_link becomes "0".
                            if (jsonObject.optString("linkCard").length() > 2) {
                                preferences.save("is_have_link", "1");
                            } else {
                                preferences.save("is_have_link", "0");
                            }
                            preferences.save("linkCard", jsonObject.optString("linkCard"));
                            preferences.save("linkCardName", jsonObject.optString("linkCardName"));
                            preferences.save("bankName", jsonObject.optString("bankName"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed 5003 the card fields are blanked and is_have_link set to
                        // "0", while is_link keeps whatever value it had.
                        preferences.save("linkCard", "");
                        preferences.save("linkCardName", "");
                        preferences.save("bankName", "");
                        preferences.save("is_have_link", "0");
                        Log.e("loginFail5003", String.valueOf(JsonParser.getResMsg(result5003)));
                    }
                    break;
                case 12363:
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    String result12363 = msg.obj.toString();
                    // The head part of the 12363 reply is parsed; if it is not valid JSON a
                    // network-fault toast is shown and nothing else happens.
                    String body = JsonUtil.extractHead(result12363);
                    JSONObject jsonObject1;
                    try {
                        jsonObject1 = new JSONObject(body);
                    } catch (JSONException e) {
                        Toast.makeText(PersonalActivity.this, "网络故障!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // An empty reply or empty message returns before any dialog is built.
                    if (TextUtils.isEmpty(result12363) || TextUtils.isEmpty(JsonParser.getResMsg(result12363))) {
                        Toast.makeText(PersonalActivity.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
                    // The button closes the dialog and then calls this activity's onBackPressed,
                    // which opens MainActivity.
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PersonalActivity.this.onBackPressed();
                        }
                    });

                    // "014" sends the user to log in again, "000" opens LoansqActivity with the
                    // reply body as "data", "024" opens LoanAcceptance, and any other code fills a
                    // failure dialog with the head's ResMsg.
                    String resCode = jsonObject1.optString("ResCode");
                    if ("014".equals(resCode)) {
                        Toast.makeText(PersonalActivity.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                        Intent returnLogin = new Intent(PersonalActivity.this, LoginActivity.class);
                        startActivity(returnLogin);
                        break;
                    } else if ("000".equals(resCode)) {
                        String json = JsonUtil.extractBody(result12363);
                        Intent loanQuery = new Intent(PersonalActivity.this, LoansqActivity.class);
                        loanQuery.putExtra("data", json);
                        startActivity(loanQuery);
                        break;

                    } else if ("024".equals(resCode)) {
                        Intent loanQueryAccept = new Intent(PersonalActivity.this, LoanAcceptance.class);
                        startActivity(loanQueryAccept);
                        break;
                    }

                    else {
                        builder.setTitle("提交失败");
                        builder.setMessage("原因:" + jsonObject1.optString("ResMsg"));
                    }
                    // The failure dialog is only shown while the activity is not finishing, so it
                    // is not attached to a window that is going away.
                    if (!isFinishing())
                        builder.show();
                    break;
            }
        }
    };

    //获取联名卡
    private void linkCard() {
        // The shared header fields go in first, then TrsCode 5003 is set on top of them.
        Map<String, String> publicParams = new HashMap<String, String>();
        publicParams.putAll(ApiParams.buildHeader());
        publicParams.put("TrsCode", "5003");

        Map<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("bankCode", preferences.get("bankCode"));
        bodyParams.put("custAcct", preferences.get("custAcct"));

        final String requestBody = JsonUtil.buildRequest(publicParams, bodyParams);
        // The request runs on its own thread, and its result is handed to resultHandler as
        // linkCardWhat so that the preference writes and logging happen on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result5003 = requestClient.sendRequest(requestBody, "5003");
                Log.e("login5003", result5003);
                Message msg = new Message();
                msg.what = linkCardWhat;
                msg.obj = result5003;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }
}
