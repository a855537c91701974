/*
 * Shows the app's confirmation prompts and spinner dialogs. Two static ProgressDialog fields hold
 * the current loading dialog and the current wait dialog. Each show call replaces the stored
 * reference, so the matching dismiss call reaches only the most recent one. The logout and cancel
 * confirmations both empty the stored sessionId before broadcasting, so receivers and later
 * ApiParams headers see no session. The login prompt instead opens LoginCheckActivity.
 */
package com.zentadex.xmgjj.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.zentadex.xmgjj.personal.MyApplication;
import com.zentadex.xmgjj.services.MyService;
import com.zentadex.xmgjj.view.LoginCheckActivity;

public class DialogUtil {

    /**
     * Set by showLoadingDialog and null until its first call.
     */
    private static ProgressDialog loadingDialog = null;
    private static ProgressDialog waitDialog = null;

    /**
     * 关闭进度条对话框
     */
    public static void dismissLoadingDialog() {
        // Has no null check, so showLoadingDialog must have run first in this process.
        loadingDialog.dismiss();
    }

    /**
     * 退出登录时提示
     */
    public static void showLogoutDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确认退出登录？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Empties the session through a new SharedPreferencesUtil on the dialog's
                        // context before broadcasting ACTION_EXIT_LOGIN, so receivers already see
                        // no session.
                        SharedPreferencesUtil s = new SharedPreferencesUtil(context);
                        s.putString("sessionId", "");
                        Intent logout = new Intent();
                        logout.setAction("ACTION_EXIT_LOGIN");
                        context.sendBroadcast(logout);
                        // After AppManager.exitApp, MyService is stopped through the same context
                        // and a garbage collection is requested before the dialog closes.
                        AppManager.exitApp();
                        Intent service = new Intent(context, MyService.class);
                        context.stopService(service);
                        Runtime.getRuntime().gc();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 注销提示
     *
     * @param context
     */
    public static void showCancelDialog(final Context context, final Handler handlerBank) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确认注销吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Unlike logout, this path empties the session through the shared
                        // MyApplication preferences and does not call AppManager.exitApp. The
                        // caller's handler gets message 10005 before ACTION_LOGIN_CANCLE is
                        // broadcast.
                        MyApplication.getPrefs().putString("sessionId", "");
                        handlerBank.sendEmptyMessage(10005);
                        Intent logout = new Intent("ACTION_LOGIN_CANCLE");
                        context.sendBroadcast(logout);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 显示等待对话框
     */
    public static void showWaitDialog(Context context, String info) {
        // Each call creates a new dialog and overwrites waitDialog. The message is info followed
        // by 请稍候......, so an empty info shows only that suffix. setCancelable is not called, so
        // the dialog keeps ProgressDialog's default cancel behaviour.
        waitDialog = new ProgressDialog(context);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage(info + "请稍候......");
        waitDialog.setIndeterminate(true);
        waitDialog.show();
    }

    /**
     * 关闭等待对话框
     */
    public static void dismissWaitDialog() {
        // The null check lets this be called even if showWaitDialog has never run.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * 显示加载进度对话框
     */
    public static void showLoadingDialog(Context context) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage("正在加载数据请稍候......");
        loadingDialog.setIndeterminate(true);
        // Unlike the wait dialog, this one cannot be cancelled by the user, so it stays until
        // dismissLoadingDialog is called.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 未登录时提示
     */
    public static void showLoginRequiredDialog(final Context context, Handler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您尚未登录,请先登录.");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // Confirm starts LoginCheckActivity from the given context and closes the
                        // prompt; cancel only closes it.
                        Intent login = new Intent(context, LoginCheckActivity.class);
                        context.startActivity(login);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
