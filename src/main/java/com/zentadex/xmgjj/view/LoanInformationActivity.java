/*
 * Fetches the user's loans from transaction 7008 one page at a time and lists them, with row
 * buttons that open detail, repayment-change and overdue screens for the chosen loan.
 * requestLoanList builds the request from stored identity and pageNo, sends it on a background
 * thread and posts the raw response to handler. handler runs on the main thread, parses the
 * response, and then fills or extends the adapter. onCreate shows the loading dialog and asks for
 * page 1, and onLoadMore increments pageNo before asking again. pageNo is state shared by the
 * request builder and the handler, which uses it to choose between creating and extending the
 * adapter.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentadex.xmgjj.adapter.LoanInfoQueryAdapter;
import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.infoquery.LoanDetailInfoActivity;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.ribbon.XListView;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanInformationActivity extends Activity implements AdapterView.OnItemClickListener,
        XListView.XListViewListener, XListView.XScrollListener {

    private RelativeLayout exitLayout;
    private XListView listView;
    private LoadingDialog loadingDialog;
    private NetworkClient httpClient=new NetworkClient();
    SharedPreferencesUtil prefs;

    /**
     * Page to request next. It starts at 1 and only onLoadMore changes it, so the handler's
     * pageNo==1 test identifies the first response.
     */
    private int pageNo=1;
    private final int loadMessageWhat=2;
    private LoanInfoQueryAdapter loanAdapter;
    /**
     * Holds the first page's items; the row listeners look up the clicked position in this list.
     */
    private List<LoanGjjInfo> loanList=new ArrayList<LoanGjjInfo>();

    /**
     * Created in a field initializer with no Looper argument, so it binds to the main thread that
     * constructs the activity and can touch views. Its message code must match the what value set
     * in requestLoanList.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case loadMessageWhat:
                    loadingDialog.dismiss();
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    String strJSON = msg.obj.toString();
                    JSONObject jsonObject;
                    AppUtils.handleLoginTimeout(msg.obj.toString(),LoanInformationActivity.this,LoanInformationActivity.this);
                    Log.e("7008--->",strJSON);
                    try {
                        // A missing result code or any code other than "000" shows the server
                        // message. On the first page the screen is also closed, since nothing can
                        // be listed.
                        if(JsonParser.getResCode(strJSON)==null||!JsonParser.getResCode(strJSON).equals("000")){
                            Toast.makeText(LoanInformationActivity.this, ""+JsonParser.getResMsg(strJSON), Toast.LENGTH_SHORT).show();
                            if(pageNo==1){
                                LoanInformationActivity.this.onBackPressed();
                            }
                            return;
                        }
                        try {
                            jsonObject = new JSONObject(JsonParser.extractBody(strJSON));
                            Log.e("totalNum",jsonObject.optString("totalNum"));
                            List<LoanGjjInfo> addList=new ArrayList<LoanGjjInfo>();
                            // The first page creates the adapter over loanList; later pages pass
                            // only their new items to addLoans.
                            if(pageNo==1){
                                JSONArray array=jsonObject.optJSONArray("loanInfo");
                                if (array == null) array = new JSONArray();
                                // An empty first page closes the screen but still falls through to
                                // create an empty adapter, so the listener code below finds
                                // loanAdapter set.
                                if (array.length()==0) {
                                    Toast.makeText(LoanInformationActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    LoanGjjInfo entity=JsonParser.parseLoanGjjInfo(array.optJSONObject(i));
                                    loanList.add(entity);
                                }
                                loanAdapter = new LoanInfoQueryAdapter(LoanInformationActivity.this,loanList);
                                listView.setAdapter(loanAdapter);
                            }else{
                                JSONArray array=jsonObject.optJSONArray("loanInfo");
                                if (array == null) array = new JSONArray();
                                if(array.length()==0){
                                    Toast.makeText(LoanInformationActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                                }else{
                                    for(int i=0;i<array.length();i++){
                                        LoanGjjInfo entity=JsonParser.parseLoanGjjInfo(array.optJSONObject(i));
                                        addList.add(entity);
                                    }
                                }
                                // When the page is empty, addLoans receives an empty list.
                                loanAdapter.addLoans(addList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Listeners are set again after every response. Each one opens its screen
                        // with the loan at the clicked position, passed as a Parcelable under its
                        // own key.
                        loanAdapter.setLookListener(new LoanInfoQueryAdapter.LookDetailListener() {
                            public void onLookClick(int position) {
                                // Skips the lookup when loanList is empty, since get would throw
                                // there.
                                if (loanList.size()>0) {
                                    LoanGjjInfo loanInfoItem=loanList.get(position);

                                    Intent intent=new Intent(LoanInformationActivity.this,LoanDetailInfoActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putParcelable("loanInfoItem", loanInfoItem);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });

                        // 还款事项变更信息查询
                        loanAdapter.setPayListener(new LoanInfoQueryAdapter.PayDetailListener() {
                            public void onPayClick(int position) {
                                if (loanList.size()>0) {
                                    LoanGjjInfo payLOanDetailInfo=loanList.get(position);

                                    Intent intent=new Intent(LoanInformationActivity.this,LoanDetailChangeActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putParcelable("payLOanDetail", payLOanDetailInfo);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });

                        loanAdapter.setOverdueListener(new LoanInfoQueryAdapter.OverdueDetailListener() {
                            public void onOverdueClick(int position) {
                                if (loanList.size()>0) {
                                    LoanGjjInfo overDueLoanInfo=loanList.get(position);

                                    Intent intent=new Intent(LoanInformationActivity.this,OverdueCaseInformationActivity.class);
                                    Bundle bundle=new Bundle();
                                    bundle.putParcelable("overDueLoanInfo", overDueLoanInfo);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
            }
        }
    };

    private void initServices() {
        prefs=new SharedPreferencesUtil(this);
        loadingDialog = new LoadingDialog(this,"正在加载数据,请稍等...");
    }

    private void initViews() {
        exitLayout=(RelativeLayout)findViewById(R.id.loan_information_exit);

        listView=(XListView)findViewById(R.id.loan_information_listview);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

    }


    /**
     * Adds TrsCode 7008 to the shared ApiParams header. The body carries the certificate number
     * and name from MyApplication's prefs, the current page and 20 rows per page. The network call
     * runs on a new thread, and its result comes back through handler with what set to
     * loadMessageWhat.
     */
    private void requestLoanList(){
        Map<String, String> header = new HashMap<String, String>();
        header.putAll(ApiParams.buildHeader());
        header.put("TrsCode", "7008");

        final Map<String, String> request = new HashMap<String, String>();
        request.put("certNo", MyApplication.getPrefs().getString("certNo"));

        request.put("certType", "A");
        request.put("custName", MyApplication.getPrefs().getString("custName"));

        request.put("page", String.valueOf(pageNo));
        request.put("rows", "20");

        request.put("loanStatus", "13");

        final String str = JsonUtil.buildRequest(header, request);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = httpClient.sendRequest(str, "7008");
                Message msg = new Message();
                msg.what = loadMessageWhat;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting it, so the handler treats the response as an extra
        // page and appends it.
        pageNo++;
        requestLoanList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onXScrolling(View view) {

    }
    /**
     * Shows the loading dialog before the first request; the handler dismisses it when the
     * response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_information);
        AppManager.getInstance().addActivity(this);
        initServices();
        initViews();
        loadingDialog.show();
        requestLoanList();
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
