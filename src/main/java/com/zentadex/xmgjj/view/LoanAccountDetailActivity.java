/*
 * Shows a paged list of loan account detail records fetched with transaction code 7006. onCreate
 * sets up the helpers and views, shows the loading dialog and calls loadData. loadData reads the
 * loan info and date range from the intent extras, posts a request for page pageNo on a worker
 * thread, and hands the response string to the handler as message 7. The handler runs on the main
 * thread and either replaces the list (page 1) or appends to the adapter (later pages).
 * Pull-to-refresh resets pageNo to 1, load-more increments it, and a failed later page rolls it
 * back.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.LoanDetailAdapter;
import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.entity.LoanInfoDetail;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 贷款账户明细 7006 */
public class LoanAccountDetailActivity extends Activity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        XListView.XListViewListener {

    private XListView listView;
    private SharedPreferencesUtil preferences;
    private LoadingDialog loadingDialog;
    /**
     * Page number sent by the next loadData call. onRefresh sets it to 1 and onLoadMore increments
     * it before loading. The handler decrements it when a later page fails, and it uses the value
     * to choose between replacing and appending.
     */
    private int pageNo = 1;
    private NetworkClient requester = new NetworkClient();
    private LoanDetailAdapter adapter;
    private RelativeLayout exitLayout;
    /**
     * Backing list for the adapter built on page 1. It is cleared at each successful first page,
     * so a refresh does not duplicate rows.
     */
    private List<LoanInfoDetail> detailList = new ArrayList<LoanInfoDetail>();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. That lets handleMessage update views with results from the worker
     * thread.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 7:
                // Every response closes the dialog and both list indicators, whether onCreate,
                // onRefresh or onLoadMore started the load.
                loadingDialog.dismiss();
                listView.stopLoadMore();
                listView.stopRefresh();
                String response = msg.obj.toString();
                Log.e("7006data", response);
                List<LoanInfoDetail> list = new ArrayList<LoanInfoDetail>();
                // A result code of "000" means success. A null code is treated as a network
                // failure, and any other code shows the server's own message.
                if (JsonParser.getResCode(response) != null
                        && JsonParser.getResCode(response).equals("000")) {

                    if (pageNo == 1) {
                        String body = JsonParser.extractBody(response);
                        JSONObject object;
                        try {
                            object = new JSONObject(body);
                            JSONArray array = object.optJSONArray("loanDetail");
                            // A missing "loanDetail" array is treated like an empty one.
                            if (array == null) array = new JSONArray();
                            Log.e("7006page1length", array.length() + "");
                            // An empty first page leaves nothing to show, so the screen closes
                            // after the toast.
                            if (array.length() < 1) {
                                Toast.makeText(LoanAccountDetailActivity.this,
                                        "没有查询到数据", 0).show();
                                onBackPressed();
                                return;
                            }
                            // a first page replaces whatever was shown before
                            detailList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                // 取数据
                                LoanInfoDetail detail = JsonParser
                                        .parseLoanInfoDetail(array
                                                .optJSONObject(i));
                                detailList.add(detail);
                                // A new adapter over detailList is set after each added item. The
                                // one left after the loop is the adapter that later pages append
                                // to through addDetails.
                                adapter = new LoanDetailAdapter(detailList,
                                        LoanAccountDetailActivity.this);
                                listView.setAdapter(adapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e("7006page", pageNo + "");
                        String body = JsonParser.extractBody(response);
                        JSONObject object;
                        try {
                            object = new JSONObject(body);
                            JSONArray array = object.optJSONArray("loanDetail");
                            if (array == null) array = new JSONArray();
                            // An empty later page only shows a no-more-data toast, and the rows
                            // already shown stay as they are.
                            if (array.length() < 1) {
                                Toast.makeText(LoanAccountDetailActivity.this,
                                        "没有更多数据了", 0).show();
                                return;
                            }
                            LoanInfoDetail loanInfoDetail;
                            for (int i = 0; i < array.length(); i++) {
                                // 取数据
                                loanInfoDetail = JsonParser
                                        .parseLoanInfoDetail(array
                                                .optJSONObject(i));
                                list.add(loanInfoDetail);
                            }
                            // Only reached for pageNo above 1, so the adapter was already created
                            // by a successful first page.
                            adapter.addDetails(list);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (JsonParser.getResCode(response) == null) {
                    Toast.makeText(LoanAccountDetailActivity.this,
                            "网络连接中断或连接服务器失败,请稍后重试", 0).show();
                    // A failed first page closes the screen. A failed later page moves pageNo
                    // back, so the next load-more asks for it again: if page 3 fails, pageNo drops
                    // to 2 and onLoadMore requests 3.
                    if (pageNo == 1) {
                        onBackPressed();
                        return;
                    }
                    pageNo -= 1;
                } else {
                    Toast.makeText(LoanAccountDetailActivity.this,
                            JsonParser.getResMsg(response), 0).show();
                    if (pageNo == 1) {
                        onBackPressed();
                        return;
                    }
                    pageNo -= 1;
                }
                break;

            default:
                break;
            }

        }
    };

    private void initHelpers() {
        preferences = new SharedPreferencesUtil(this);
        loadingDialog = new LoadingDialog(this, "正在加载数据,请稍等");
    }

    private void loadData() {
        Bundle b = getIntent().getExtras();
        // With no extras, no request is sent.
        if (b != null) {
            LoanGjjInfo loanDetailGjjInfo = (LoanGjjInfo) b.getParcelable("loanDetailGjjInfo");
            String startTime = b.getString("loanStartTime");
            String endTime = b.getString("loanEndTime");
            Log.e("startTime", startTime);
            Log.e("endTime", endTime);
            Map<String, String> headers = new HashMap<String, String>();
            headers.putAll(ApiParams.buildHeader());
            headers.put("TrsCode", "7006");
            // TrsTell carries the certNo value stored in shared preferences.
            headers.put("TrsTell", preferences.get("certNo"));
            Map<String, String> body = new HashMap<String, String>();
            body.put("bankCode", loanDetailGjjInfo.getText22());
            body.put("loanAcct", loanDetailGjjInfo.getText1());
            // The dates are passed as received. LoanDetailChangeActivity sends them with the
            // dashes removed.
            body.put("beginDate", startTime);
            body.put("endDate", endTime);
            body.put("idNo", loanDetailGjjInfo.getText17());
            // Pages hold 20 rows. pageNo is read here, on the main thread, before the worker
            // starts.
            body.put("rows", "20");
            body.put("page", String.valueOf(pageNo));
            final String request = JsonUtil.buildRequest(headers, body);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // post is called off the main thread. The message code 7 matches the handler's
                    // only handled case.
                    String response = requester.post(request, "7006");
                    Message msg = new Message();
                    msg.what = 7;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            }).start();
        }

    }

    private void initViews() {
        exitLayout = (RelativeLayout) findViewById(R.id.loan_account_detail_exit);
        listView = (XListView) findViewById(R.id.loan_account_detail_listview);
        // Pull refresh and load more call onRefresh and onLoadMore through the XListViewListener
        // registered on the next line.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {

        Date date = new Date(System.currentTimeMillis());
        // The refresh time is shown to the second, in the yyyy-MM-dd HH:mm:ss pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = formatter.format(date);
        listView.setRefreshTime(dateText);
        pageNo = 1;
        loadData();

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before loading. The handler undoes this on failure.
        pageNo += 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_account_detail);
        AppManager.getInstance().addActivity(this);
        initHelpers();
        initViews();
        // The dialog is shown only for the first load, and the handler dismisses it.
        loadingDialog.show();
        loadData();
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
