/*
 * Builds the account home screen: a rolling image banner, five shortcut tiles, a three-column menu
 * grid and a login/logout label that gates most entries on the current session. The banner first
 * shows rows cached in SharedPreferences, then a background thread posts trade code 9029 with the
 * cached version, and the handler caches and shows any newer rows. Four broadcast receivers, plus
 * onResume and onActivityResult, keep the label text in step with the session. onCreateView sets
 * everything up in a fixed order, and onDestroyView unregisters the receivers that onCreateView
 * registered.
 */
package com.zentadex.xmgjj.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.zentadex.xmgjj.adapter.MenuAdapter;
import com.zentadex.xmgjj.entity.LunBo;
import com.zentadex.xmgjj.entity.Menu;
import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.userview.UserCertificateActivity;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.LoginDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.WeakPwdDialog;
import com.zentadex.xmgjj.view.BankActivity;
import com.zentadex.xmgjj.view.ImageClickActivity;
import com.zentadex.xmgjj.view.InformationBankCard;
import com.zentadex.xmgjj.view.InformationPassword;
import com.zentadex.xmgjj.view.LoginCheckActivity;
import com.zentadex.xmgjj.view.NoticeActivity;
import com.zentadex.xmgjj.view.PersonalActivity;
import com.zentadex.xmgjj.view.UnitActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Context constructor is the one that sets context. A fragment recreated through the empty
 * constructor takes context from its activity in onCreateView, and the dialogs, intents and
 * receiver registration below all read it.
 */
@SuppressLint("ValidFragment")
public class AccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled in initViews from the "BANKCODE" query on the application's SQL helper and wrapped by
     * adapter.
     */
    public ArrayList bankCodes;
    /**
     * Rows the banner pages over; BannerAdapter reads this field on each call, so it is kept
     * non-null and replacing it is enough before notifyDataSetChanged.
     */
    private List<LunBo.RowBean> lunbos = new ArrayList<>();
    private TextView main_login;
    private View view;
    private LayoutInflater layoutInflater;
    /**
     * Button that SmsCountDownTimer relabels and locks; it must be assigned before the timer runs.
     */
    public Button sendCodeButton;
    private ExitReceiver exitReceiver;
    private loginOkReceiver loginOkReceiver;
    private ModifyReceiver modifyReceiver;
    private SessionPastBroad sessionPastReceiver;
    private LoginDialog loginDialog;
    private WeakPwdDialog weakPwdDialog;
    private BannerAdapter bannerAdapter;
    /**
     * Created in initBanner; checkVersion, the handler, the menu click for position 0 and
     * onActivityResult all read it, so initBanner must run before any of them.
     */
    private SharedPreferencesUtil sp;

    public AccountFragment() {
    }


    /**
     * Spinner adapter over bankCodes, using the item_spinner_show row layout.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Sixty-second countdown built in initViews that drives sendCodeButton.
     */
    private SmsCountDownTimer smsCountDownTimer;
    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment, and checkVersion's worker thread hands its result here instead of touching
     * views itself.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Only 9222 (banner response) and 10005 (reset label to login) are handled; any other what
        // value is ignored.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // msg.obj is the raw response string from requestHelper.post; an empty result
                // leaves the banner and the cache unchanged.
                case 9222:
                    String result = msg.obj.toString();
                    if (!TextUtils.isEmpty(result)) {
                        String resCode = JsonParser.getResCode(result);
                        // A response whose code is not "000" is dropped, so the cached version and
                        // content survive a failed request.
                        if (resCode != null && resCode.equals("000")) {
                            String body = JsonUtil.extractBody(result);
                            LunBo lunBo = JSONObject.parseObject(body, LunBo.class);
                            if (lunBo != null) {
                                // The version and body are cached before the flag is checked, so
                                // the next checkVersion sends this version even if the rows are
                                // not replaced now.
                                sp.put("img_versionCode", lunBo.getVersion());
                                sp.put("img_content", body);
                                String flag = lunBo.getFlag();
                                // Only flag "0" replaces the shown rows; any other flag keeps the
                                // current pages.
                                if (flag.equals("0")) {
                                    lunbos = lunBo.getRow();
                                    // A body with no rows becomes an empty list, so getCount
                                    // returns 0 instead of failing.
                                    if (lunbos == null)
                                        lunbos = new ArrayList<>();
                                    bannerAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }
                    break;
                // Sets the label to the login text.
                case 10005:
                    main_login.setText("登录");
                    break;
            }
        }
    };
    /**
     * Host context for dialogs, intents and receiver registration; see the class comment for how
     * it is filled.
     */
    private Context context;

    /**
     * Ticks once per interval and unlocks the button when finished.
     */
    public class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture,
                                 long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setClickable(true);
        }

        /**
         * Integer division drops the fraction: with 45,300 ms left the button reads "45秒" and
         * stays unclickable.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }
    /**
     * Client whose post call blocks, which is why checkVersion calls it off the main thread.
     */
    private NetworkClient requestHelper = new NetworkClient();

    @SuppressLint("ValidFragment")
    public AccountFragment(Context context) {
        this.context = context;
    }

    /**
     * Shown from menu position 0 when the cached "is_have_link" flag is "0", before any login
     * check; confirming opens the bank-card binding screen.
     */
    private void showBindCardDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示").
                setMessage("未查询到您的公积金联名卡信息，请您绑定银行卡，绑定后自动完成实名。为了保证您的公积金能够顺利到账，请确认：\n" +
                        "1、此次绑定的银行卡为您本人的银行卡;\n" +
                        "2、该银行卡为本市发行的储蓄卡;\n" +
                        "3、该银行卡属于I类账户，确保无转入限额。\n").
                setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(context, InformationBankCard.class);
                        // operType is sent as the string "1", and the result returns with request
                        // code 1000.
                        i.putExtra("operType", 1 + "");
                        startActivityForResult(i, 1000);
                    }
                }).show();
    }

    /**
     * On "ACTION_LOGIN_OK" switches the label to the logout text.
     */
    public class loginOkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            main_login.setText("注销");
        }

    }

    /**
     * Shows cached rows at once so the banner is not empty while checkVersion's request is in
     * flight.
     */
    private void initBanner() {
        sp = new SharedPreferencesUtil(getActivity());
        String img_content = sp.get("img_content");
        if (!TextUtils.isEmpty(img_content)) {
            LunBo lunBo = JSONObject.parseObject(img_content, LunBo.class);
            // Rows come from the same JSON body the handler caches under "img_content".
            lunbos = lunBo.getRow();
            if (lunbos == null)
                lunbos = new ArrayList<>();
        }
        RollPagerView roll = (RollPagerView) view.findViewById(R.id.roll);
        // Each page stays 3000 ms and the slide animation takes 500 ms.
        roll.setPlayDelay(3000);
        roll.setAnimationDurtion(500);
        // bannerAdapter is only assigned here, so the handler's notifyDataSetChanged needs
        // initBanner to have run first.
        roll.setAdapter(bannerAdapter = new BannerAdapter());

    }

    /**
     * Sends the cached banner version so the server can answer with a newer set; the reply arrives
     * on the handler as message 9222.
     */
    private void checkVersion() {
        HashMap<String, String> head = ApiParams.buildHeader();
        head.put("TrsCode", "9029");
        final HashMap<String, String> body = new HashMap<>();
        String versionCode = sp.get("img_versionCode");
        // With nothing cached, "0.0" is sent as the version.
        body.put("versionCode", TextUtils.isEmpty(versionCode) ? "0.0" : versionCode);
        final String dataJson = JsonUtil.buildRequest(head, body);
        Log.e("versionJson", "request 9029");
        // A new thread per call; nothing cancels it, so the reply can arrive after the view is
        // gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = requestHelper.post(dataJson, "9029");
                // what 9222 routes the raw result to the banner branch of handleMessage.
                Message msg = new Message();
                msg.what = 9222;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * On "ACTION_CHANGE_PWD" sets the label back to the login text.
     */
    private class ModifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            main_login.setText("登录");
        }

    }

    /*
     * 监听 再次登录 广播
     */
    private class SessionPastBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            main_login.setText("登录");
        }
    }

    /*
     * 监听 退出登录广播
     */
    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            main_login.setText("登录");
        }
    }

    /**
     * Needs view already inflated and context set, since every findViewById and dialog below uses
     * them.
     */
    private void initViews() {
        // 1 × 60 × 1000 = 60,000 ms in 1000 ms steps, so roughly sixty ticks.
        smsCountDownTimer = new SmsCountDownTimer(1 * 60 * 1000, 1000);
        bankCodes = MyApplication.getSqlUtil().queryList("BANKCODE");
        adapter = new ArrayAdapter<String>(context, R.layout.item_spinner_show,
                bankCodes);
        main_login = (TextView) view.findViewById(R.id.main_login);
        LinearLayout main_shi_linear = (LinearLayout) view.findViewById(R.id.main_shi_linear);
        LinearLayout main_draw_linear = (LinearLayout) view.findViewById(R.id.main_draw_linear);
        LinearLayout main_loan_linear = (LinearLayout) view.findViewById(R.id.main_loan_linear);
        LinearLayout main_msg_query_linear = (LinearLayout) view.findViewById(R.id.main_msg_query_linear);
        LinearLayout main_msg_center_linear = (LinearLayout) view.findViewById(R.id.main_msg_center_linear);

        main_shi_linear.setOnClickListener(this);
        main_draw_linear.setOnClickListener(this);
        main_loan_linear.setOnClickListener(this);
        main_msg_query_linear.setOnClickListener(this);
        main_msg_center_linear.setOnClickListener(this);
        loginDialog = new LoginDialog(context);
        weakPwdDialog = new WeakPwdDialog(context);
        // 登录
        main_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a valid session opens the login screen for a result; with one shows the
                // cancel dialog, which receives the handler.
                boolean isValid = AppUtils.hasValidSession(context);
                if (!isValid) {
                    Intent i = new Intent(context, LoginCheckActivity.class);
                    startActivityForResult(i, 1000);
                } else {
                    DialogUtil.showCancelDialog(context, handler);
                }
            }
        });
        // The order of these adds fixes the positions that onMenuClick switches on: 0
        // certification, 1 withdrawal, 2 loan, 3 query, 4 message center.
        List<Menu> menuList = new ArrayList<>();
        menuList.add(new Menu(R.mipmap.smrz, "实名认证"));
        menuList.add(new Menu(R.mipmap.tqyw, "提取业务"));
        menuList.add(new Menu(R.mipmap.dkyw2, "贷款业务"));
        menuList.add(new Menu(R.mipmap.xxcx, "信息查询"));
        menuList.add(new Menu(R.mipmap.xxzx, "消息中心"));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.personal_gd);
        // Three columns, so the five entries lay out as a row of three and a row of two.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        MenuAdapter menuAdapter = new MenuAdapter(menuList);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setClickListener(new MenuAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(View view) {
                // The adapter position of the clicked child picks the branch; a position outside
                // 0–4 does nothing.
                int position = recyclerView.getChildAdapterPosition(view);
                Intent intent;
                switch (position) {
                    case 0:
                        // Checked before the session, so a user with this flag set to "0" sees the
                        // binding dialog even when logged out.
                        String isHaveLink = sp.get("is_have_link");
                        if (isHaveLink.equals("0")) {
                            showBindCardDialog();
                            return;
                        }
                        // Logged in and not certified opens certification; already certified shows
                        // a non-cancelable notice; logged out shows loginDialog.
                        boolean loginFlag = AppUtils.hasValidSession(context);
                        if (loginFlag) {
                            if (!AppUtils.isCertificated(context)) {
                                Intent i = new Intent(context, UserCertificateActivity.class);
                                context.startActivity(i);
                            } else {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                dialog.setTitle("提示");
                                dialog.setMessage("您已经实名认证过了,无需再次认证");
                                dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            }

                        } else {
                            loginDialog.show();
                        }
                        break;
                    case 1:
                        // Positions 1 to 4 share one pattern: no session shows loginDialog,
                        // isPasswordStrong returning true shows weakPwdDialog, and false opens the
                        // entry's activity.
                        boolean loginOk = AppUtils.hasValidSession(context);
                        if (loginOk) {
                            boolean passwordWeak = AppUtils
                                    .isPasswordStrong(context);
                            if (!passwordWeak) {
                                intent = new Intent(context,
                                        PersonalActivity.class);
                                startActivity(intent);
                            } else {
                                weakPwdDialog.show();
                            }
                        } else {
                            loginDialog.show();
                        }
                        break;
                    case 2:
                        boolean is = AppUtils.hasValidSession(context);
                        if (is) {
                            boolean passwordWeak = AppUtils
                                    .isPasswordStrong(context);
                            if (!passwordWeak) {
                                intent = new Intent(context, UnitActivity.class);
                                startActivity(intent);
                            } else {
                                weakPwdDialog.show();

                            }
                        } else {
                            loginDialog.show();
                        }
                        break;
                    case 3:
                        boolean flag = AppUtils.hasValidSession(context);
                        if (flag) {
                            boolean weak = AppUtils
                                    .isPasswordStrong(context);
                            if (!weak) {
                                intent = new Intent(context, BankActivity.class);
                                startActivity(intent);
                            } else {
                                weakPwdDialog.show();
                            }
                        } else {
                            loginDialog.show();
                        }
                        break;
                    case 4:
                        boolean b = AppUtils.hasValidSession(context);
                        if (b) {
                            boolean weak = AppUtils
                                    .isPasswordStrong(context);
                            if (!weak) {
                                intent = new Intent(context,
                                        NoticeActivity.class);
                                startActivity(intent);
                            } else {
                                weakPwdDialog.show();
                            }
                        } else {
                            loginDialog.show();
                        }
                        break;
                }
            }
        });
    }

    // 初始化广播
    private void registerReceivers() {
        // Each receiver is registered on context here and unregistered in onDestroyView; since
        // onCreateView runs once per view, every view has exactly one registration of each.
        loginOkReceiver = new loginOkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_LOGIN_OK");
        context.registerReceiver(loginOkReceiver, intentFilter);
        modifyReceiver = new ModifyReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("ACTION_CHANGE_PWD");
        context.registerReceiver(modifyReceiver, intent);
        exitReceiver = new ExitReceiver();
        IntentFilter it = new IntentFilter("ACTION_EXIT_LOGIN");
        context.registerReceiver(exitReceiver, it);
        sessionPastReceiver = new SessionPastBroad();
        IntentFilter itt = new IntentFilter("ACTION_RE_LOGIN");
        context.registerReceiver(sessionPastReceiver, itt);
    }

    /**
     * Reached from onActivityResult when the cached user level is "1"; confirming opens the
     * password-information screen with request code 1000.
     */
    public void showCompleteInfoDialog() {
        android.app.AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("为了您的个人公积金账户信息安全，请您完善用户信息!")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, InformationPassword.class);
                        startActivityForResult(intent, 1000);
                    }
                }).create();
        dialog.show();
    }

    /**
     * The switch is on resultCode, so any screen started for a result that returns 1000 or 1001
     * triggers these branches, whatever request code it was started with.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1000:
                // Result 1000 reads the cached "USER_LEVEL"; level "1" prompts the user to
                // complete their information.
                String level = sp.get("USER_LEVEL");
                Log.e("TAG", "userLevel--->>>" + level);
                if (level.equals("1")) {
                    showCompleteInfoDialog();
                }
                break;
            case 1001:
                main_login.setText("注销");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the five tiles; their checks differ from the menu grid's, as noted per case.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            // Withdrawal and loan tiles need only a valid session; no password check is made
            // before opening them.
            case R.id.main_draw_linear:
                boolean loginOk = AppUtils.hasValidSession(context);
                if (loginOk) {
                    startActivity(new Intent(context, PersonalActivity.class));
                } else {
                    loginDialog.show();
                }
                break;
            case R.id.main_loan_linear:
                boolean flag = AppUtils.hasValidSession(context);
                if (flag) {
                    startActivity(new Intent(context, UnitActivity.class));
                } else {
                    loginDialog.show();
                }
                break;
            // Query and message-center tiles add the isPasswordStrong check: true shows
            // weakPwdDialog, false opens the screen.
            case R.id.main_msg_query_linear:
                boolean is = AppUtils.hasValidSession(context);
                if (is) {
                    boolean passwordWeak = AppUtils
                            .isPasswordStrong(context);
                    if (!passwordWeak) {
                        Intent i = new Intent(context, BankActivity.class);
                        startActivity(i);
                    } else {
                        weakPwdDialog.show();
                    }
                } else {
                    loginDialog.show();
                }
                break;
            case R.id.main_msg_center_linear:
                boolean iss = AppUtils.hasValidSession(context);
                if (iss) {
                    boolean passwordWeak = AppUtils
                            .isPasswordStrong(context);
                    if (!passwordWeak) {
                        Intent i = new Intent(context, NoticeActivity.class);
                        startActivity(i);
                    } else {
                        weakPwdDialog.show();
                    }
                } else {
                    loginDialog.show();
                }
                break;
            // Same certification flow as menu position 0, but without the "is_have_link" check.
            case R.id.main_shi_linear:
                boolean b = AppUtils.hasValidSession(context);
                if (b) {
                    boolean isCertificate = AppUtils.isCertificated(context);
                    if (!isCertificate) {
                        Intent i = new Intent(context, UserCertificateActivity.class);
                        context.startActivity(i);
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle("提示");
                        dialog.setMessage("您已经实名认证过了,无需再次认证");
                        dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    loginDialog.show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * The steps run in order: initViews finds main_login and builds the dialogs, registerReceivers
     * needs context, initBanner creates sp and bannerAdapter, and checkVersion reads sp.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        view = inflater.inflate(R.layout.activity_main_fragment2, null);
        layoutInflater = inflater;
        // The Context constructor's value wins; otherwise the host activity is used.
        if (context == null) {
            context = getActivity();
        }
        initViews();
        registerReceivers();
        initBanner();
        checkVersion();
        return view;
    }

    /**
     * Unregisters against the same context used in registerReceivers; calling this without a
     * matching registration would throw IllegalArgumentException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(loginOkReceiver);
        context.unregisterReceiver(modifyReceiver);
        context.unregisterReceiver(exitReceiver);
        context.unregisterReceiver(sessionPastReceiver);
    }

    /**
     * Recomputes the label from hasValidSession on every resume, which covers session changes made
     * while this fragment was hidden.
     */
    @Override
    public void onResume() {
        boolean valid = AppUtils.hasValidSession(context);
        if (valid) {
            main_login.setText("注销");
        } else {
            main_login.setText("登录");
        }
        super.onResume();
    }

    /**
     * Builds one full-size image page per row of lunbos.
     */
    private class BannerAdapter extends StaticPagerAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so swapping the list and notifying is enough to change
            // the page count.
            return lunbos.size();
        }

        @Override
        public View getView(ViewGroup viewGroup, int i) {
            ImageView view = new ImageView(viewGroup.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The row is captured as final so the click listener opens this page's target.
            final LunBo.RowBean rowBean = lunbos.get(i);
            Glide.with(getActivity())
                    .load(rowBean.getImgUrl())
                    .placeholder(R.drawable.loading)
                    .into(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Click type "1" opens clickUrl with the VIEW action, "2" opens
                    // ImageClickActivity with clickContent as the "data" extra, and any other type
                    // ignores the tap.
                    if (rowBean.getClickType().equals("1")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(rowBean.getClickUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    } else if (rowBean.getClickType().equals("2")) {
                        Intent intent = new Intent(getActivity(), ImageClickActivity.class);
                        intent.putExtra("data",rowBean.getClickContent());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    }
}
