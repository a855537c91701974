/*
 * Shows four rows, for password retrieval, password change, profile change and bank card, plus a
 * back row. Each row's click goes to onClick, which opens the matching screen. Every row except
 * retrieval and back needs the user to be logged in, and otherwise shows the login-required
 * dialog. The bank card row reads the is_link and is_have_link flags that PersonalActivity stores
 * from its 5003 reply.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DialogUtil;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.ToastUtil;

/**
 * ClassName:PersonalCenter1Activity
 * Function: 找回密码、修改密码、修改资料、银行卡信息
 */
public class PersonalCenter1Activity extends Activity implements View.OnClickListener{

    private LinearLayout backLayout;
    private LinearLayout personalInfoLayout;
    private LinearLayout retrievePasswordLayout;
    private LinearLayout modifyPasswordLayout;
    private LinearLayout bankCardLayout;

    private SharedPreferencesUtil preferences;

    /**
     * preferences is created here, so initView must run before any click reaches onClick.
     */
    private void initView(){
        preferences = new SharedPreferencesUtil(this);
        personalInfoLayout = (LinearLayout) this.findViewById(R.id.personal_center_ll1);
        retrievePasswordLayout = (LinearLayout) this.findViewById(R.id.personal_center_ll2);
        modifyPasswordLayout = (LinearLayout) this.findViewById(R.id.personal_center_ll3);
        bankCardLayout = (LinearLayout) this.findViewById(R.id.personal_center_ll4);
        backLayout = (LinearLayout) this.findViewById(R.id.person_center_back_linear);

        personalInfoLayout.setOnClickListener(this);
        retrievePasswordLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.person_center_back_linear://返回
                this.onBackPressed();
                break;
            case R.id.personal_center_ll1: //找回密码
                startActivity(new Intent(this, RetrievePasswordActivity.class));
                break;
            case R.id.personal_center_ll2: //修改登录密码
                // Password change needs a logged-in user; otherwise the login-required dialog is
                // shown with no extra listener.
                if (AppUtils.isLoggedIn(this)){
                    startActivity(new Intent(this, ModifyPasswordActivity.class));
                } else {
                    DialogUtil.showLoginRequiredDialog(this, null);
                }
                break;
            case R.id.personal_center_ll3: //修改我的资料
                if (AppUtils.isLoggedIn(this)){
                    startActivity(new Intent(this, PersonalCenterActivity.class));
                } else {
                    DialogUtil.showLoginRequiredDialog(this, null);
                }
                break;
            case R.id.personal_center_ll4: //我的银行卡信息
                if (AppUtils.isLoggedIn(this)){
                    // is_link "1" means 5003 was queried. An is_have_link of "0" then gives a
                    // toast, "1" opens MyBankCardActivity, and any other value does nothing.
                    // is_link "0" gives the same toast.
                    String is_link = preferences.get("is_link");
                    if(is_link.equals("1")){
                        //已登录，已查询5003
                        String is_have_link = preferences.get("is_have_link");
                        if(is_have_link.equals("0")){
                            ToastUtil.showShortToast(this, "未查询到您绑定的银行卡信息");
                        } if(is_have_link.equals("1")){
                            //已登录，已查询5003，有绑定数据
                            startActivity(new Intent(this, MyBankCardActivity.class));
                        }
                    }
                    if(is_link.equals("0")){
                        //已登录，未查询5003
                        ToastUtil.showShortToast(this, "未查询到您绑定的银行卡信息");
                    }

                } else {
                    DialogUtil.showLoginRequiredDialog(this, null);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        AppManager.getInstance().addActivity(this);
        initView();
    }
}
