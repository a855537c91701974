/*
 * Shows a paged list of loan applications fetched with transaction 1058, filtered by the bank and
 * date range passed in the Intent and by status "01". onCreate checks the stored account status
 * and link flag, then sets up the list and asks for page 1, and each pull-up load asks for the
 * next page of 10 rows. Requests run on a worker thread and hand the raw response to a Handler on
 * the UI thread, which appends rows, notes the last page and steps pageNo back when a page fails.
 * Tapping a row opens the single-record screen with that row passed as a Serializable extra.
 */
package com.zentadex.xmgjj.neishen;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;
import com.zentadex.xmgjj.view.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内审：贷款收入更新列表
 */
public class LoanIncomeUpdate extends Activity implements View.OnClickListener, XListView.XListViewListener {
    private ProgressDialog progressDialog;
    private SharedPreferencesUtil prefs = null;
    private SqlUtil sqlUtil;
    private List<IncomeWh.ApplyInf> applyInfos = new ArrayList<>();
    private ApplyInfAdapter adapter;
    private NetworkClient requester = new NetworkClient();
    /**
     * Holds the page last requested: it is raised before a load and lowered again when that page
     * fails, so the next pull-up asks for the same page.
     */
    private int pageNo = 1;//列表数据加载页数
    /**
     * Cleared once the server marks a page as last, after which onLoadMore sends no more requests.
     */
    private boolean hasMore = true;//是否还有更多数据


    private String getAcctStatus() {
        return prefs.getString("acctStatus");
    }

    /**
     * Only the exact string "1" counts as linked.
     */
    private boolean isLinked() {
        return prefs.getString("is_link").equals("1");
    }

    /**
     * Must run before getAcctStatus or isLinked, because prefs starts as null; onCreate calls it
     * first.
     */
    private void initHelpers() {
        prefs = new SharedPreferencesUtil(this);
        sqlUtil = new SqlUtil(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在处理,请稍后");
    }

    private void initView() {
        XListView listView = (XListView) findViewById(R.id.listview);
        // Pull-to-refresh is off and load-more is on, so onLoadMore is the only way further pages
        // are requested.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        adapter = new ApplyInfAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LoanIncomeUpdate.this, LowIncomeUpdateSigle.class);
                Bundle bundle = new Bundle();
                // The position indexes applyInfos directly, and the cast needs each ApplyInf to be
                // Serializable for the Bundle.
                bundle.putSerializable("info", (Serializable) applyInfos.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        findViewById(R.id.draw_low_income_back_linear).setOnClickListener(this);
    }

    /**
     * Builds the request for page pageNo. With no bank name in the Intent it sends an empty
     * loanBank; otherwise it looks up the name's BANKCODE code through SqlUtil. The dates are sent
     * as given, and LoanIncomeWh passes empty strings when none were picked.
     */
    private void loadData() {
        progressDialog.show();
        HashMap<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "1058");
        header.put("TrsChildCode", "");
        HashMap<String, String> body = new HashMap<String, String>();
        if (TextUtils.isEmpty(getIntent().getStringExtra("bank"))) {
            body.put("loanBank", "");
        } else {
            body.put("loanBank", sqlUtil.queryCodeByName(getIntent().getStringExtra("bank"), "BANKCODE"));
        }
        body.put("txStatus", "01");
        body.put("page", pageNo + "");
        body.put("rows", "10");
        body.put("inputBeginDate", getIntent().getStringExtra("start"));
        body.put("inputEndDate", getIntent().getStringExtra("end"));
        final String json = JsonUtil.buildRequest(header, body);
        Log.e("json", "request 1058");
        // The network call runs off the UI thread, and the response comes back as message 12362,
        // the only value the handler acts on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String respond = requester.request(json, "1058");
                Message message = new Message();
                message.what = 12362;
                message.obj = respond;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            pageNo++;
            loadData();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the adapter, toasts and dialogs. The checks run in order: unparsable head,
     * then empty response or ResMsg, then session timeout, then the result code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so that no early return leaves the spinner on screen.
            if (progressDialog.isShowing()) progressDialog.dismiss();
            JSONObject jsonResult;
            String respond = msg.obj.toString();
            String resHead = JsonUtil.extractHead(respond);
            try {
                jsonResult = new JSONObject(resHead);
            } catch (JSONException e) {
                // pageNo is only stepped back above 1, so a failed first page never drives it to
                // 0.
                if (pageNo > 1) {
                    pageNo--;
                }
                Toast.makeText(LoanIncomeUpdate.this, "网络故障!", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(respond) || TextUtils.isEmpty(JsonParser.getResMsg(respond))) {
                if (pageNo > 1) {
                    pageNo--;
                }
                Toast.makeText(LoanIncomeUpdate.this, "服务器连接失败!", Toast.LENGTH_LONG).show();
                return;
            }
            final String code = jsonResult.optString("ResCode");
            // Code "014" is treated as an expired session: the user is sent to login and this
            // screen is finished.
            if ("014".equals(code)) {
                Toast.makeText(LoanIncomeUpdate.this, "操作超时,请重新登录!", Toast.LENGTH_LONG).show();
                Intent i = new Intent(LoanIncomeUpdate.this, LoginActivity.class);
                startActivity(i);
                finish();
                return;
            }
            // One builder serves both the success and failure dialogs. Its button leaves the
            // screen when on page 1 and otherwise steps pageNo back.
            AlertDialog.Builder builder = new AlertDialog.Builder(LoanIncomeUpdate.this);
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pageNo == 1) {
                        onBackPressed();
                    } else {
                        pageNo--;
                    }
                    dialog.dismiss();
                }
            });
            switch (msg.what) {
                case 12362:
                    switch (code) {
                        case "000":
                            // The response body is parsed into IncomeWh, and its rows and
                            // last-page flag are read below.
                            IncomeWh wh = JSONArray.parseObject(JsonUtil.extractBody(respond), IncomeWh.class);
                            if (wh != null) {
                                // Rows are appended for every page. A last-page flag also stops
                                // further loading and reports that there is no more data.
                                if (wh.getTxApplyInf() != null) {
                                    applyInfos.addAll(wh.getTxApplyInf());
                                    adapter.notifyDataSetChanged();
                                }
                                if ("true".equals(wh.getIsLast())) {
                                    hasMore = false;
                                    // An empty first page gets a dialog whose button leaves the
                                    // screen. A later or non-empty last page only gets a toast.
                                    if (pageNo == 1 && applyInfos.isEmpty()) {
                                        builder.setTitle("提交成功");
                                        builder.setMessage("没有更多数据");
                                        builder.show();
                                    } else {
                                        Toast.makeText(LoanIncomeUpdate.this, "没有更多数据!", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            break;
                        default:
                            // Any other code is a failure: page 1 shows ResMsg in a dialog that
                            // leaves the screen, and later pages show a toast and step back so the
                            // next pull-up retries.
                            String resMsg = jsonResult.optString("ResMsg");
                            if (pageNo == 1) {
                                builder.setTitle("提交失败");
                                builder.setMessage("原因:" + resMsg);
                                builder.show();
                            } else {
                                Toast.makeText(LoanIncomeUpdate.this, resMsg, Toast.LENGTH_LONG).show();
                            }
                            if (pageNo > 1)
                                pageNo--;
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Reads applyInfos directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread, as the handler does.
     */
    class ApplyInfAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applyInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return applyInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, which skips inflating and looking up
            // views again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LoanIncomeUpdate.this).inflate(R.layout.adapter_loan_update, null);
                holder.relationView = (TextView) convertView.findViewById(R.id.tv_relation);
                holder.idView = (TextView) convertView.findViewById(R.id.left_traninAcctid);
                holder.nameView = (TextView) convertView.findViewById(R.id.left_traninAcctName);
                holder.addressView = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            IncomeWh.ApplyInf info = applyInfos.get(position);
            holder.relationView.setText(info.getTxApplyCode());
            holder.idView.setText(info.getCustIdNo());
            holder.nameView.setText(info.getCustName());
            return convertView;
        }

        class ViewHolder {
            TextView relationView;
            TextView idView;
            TextView nameView;
            TextView addressView;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.draw_low_income_back_linear:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_update);
        AppManager.getInstance().addActivity(this);
        initHelpers();
        if (!getAcctStatus().equals("9")) {
            if (isLinked()) {
                initView();
                loadData();
            } else {
                Toast.makeText(LoanIncomeUpdate.this, "获取联名卡失败,请稍后重试", Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else {
            Toast.makeText(LoanIncomeUpdate.this, "您的账户已销户，无法办理该业务", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }
}
