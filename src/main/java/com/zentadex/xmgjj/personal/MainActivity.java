/*
 * Hosts the three-tab main screen and runs start-up. onCreate registers four broadcast receivers,
 * starts MyService, shows a loading dialog, builds the ViewPager and then asks for storage
 * permission. The loading dialog closes when one of the dictionary broadcasts arrives, or when a
 * 500 ms poll sees the IS_FIRST_LOAD_APP preference set to "0". After permission is granted, a new
 * version recorded in preferences can bring up the update dialog. Its button starts an APK
 * download on a background thread, which reports back through updateHandler, and updateHandler
 * finally opens the system installer. doClick and the page listener keep the radio buttons and the
 * pager pages in step in both directions.
 */
package com.zentadex.xmgjj.personal;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.fragment.AboutUsFragment;
import com.zentadex.xmgjj.fragment.AccountFragment;
import com.zentadex.xmgjj.fragment.ConvenienceServicesFragment;
import com.zentadex.xmgjj.services.MyService;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DownDialog;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SimpleMessageDialog;
import com.zentadex.xmgjj.utils.VersionUpdateDialog;
import com.zentadex.xmgjj.view.NoticeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

  /**
   * Set by the first back press and cleared by a Runnable posted for 3 s later; a second press
   * while it is true exits the app.
   */
  private boolean exitPending;
  private ViewPager viewPager;
  private RadioButton newsRadio, toolsRadio, aboutRadio;
  /**
   * MainPagerAdapter reads pages from this list. setupViewPager replaces the list before it
   * creates the adapter, and the list order gives the page indexes 0 to 2 that match the radio
   * buttons.
   */
  private List<Fragment> fragments = new ArrayList<Fragment>();
  private MyDicBroad noDictionaryReceiver;// 没有承诺书字典
  private LoginNewsMostBroad loginNewsReceiver;// 新消息广播
  private LoanOkBroad loanOkReceiver;// 需要加载字典广播
  private NotNeedLoanDicBroad notNeedLoanReceiver;// 无需加载字典广播
  private SharedPreferencesUtil prefs;
  /**
   * The receivers are registered before this is created, but broadcasts reach them on the main
   * thread only after onCreate returns, so they find it set.
   */
  private LoadingDialog loadingDialog;

  private VersionUpdateDialog updateDialog;
  private DownDialog downloadDialog;
  /**
   * Taken from the VERSION_URL preference in showUpdateDialog and read later by the download
   * thread.
   */
  private String apkUrl;
  private NetworkClient apkDownloader = new NetworkClient();
  /**
   * Bound to the main looper when the activity is built; it drives the first-load poll and is
   * cleared in onDestroy so the poll stops with the activity.
   */
  private Handler firstLoadPollHandler = new Handler();

  /**
   * Created in an Activity field, so it runs on the main thread; messages posted from the
   * background download can therefore update dialogs here.
   */
  Handler updateHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1234:// 正在下载
          // arg1 is a percentage that goes to the progress bar and also to the message text, e.g.
          // 42 is shown as "42%".
          int p = msg.arg1;
          downloadDialog.setProgress(p);
          downloadDialog.setMessage(p + "%");
          break;
        case 1:// 下载完毕
          downloadDialog.dismiss();
          // The installer opens only when external storage is mounted and the file exists at the
          // storage root, named from the same app name that was passed to downloadFile plus
          // ".apk".
          if (Environment.getExternalStorageState().equals(
              Environment.MEDIA_MOUNTED)) {
            String apkName = "厦门公积金";
            String tmpPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
            String saveFileName = apkName + ".apk";
            File parentFile = new File(tmpPath + File.separator);
            File file = new File(parentFile, saveFileName);

            if (file.exists() && file.getName().endsWith(".apk")) {

              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              if (Build.VERSION.SDK_INT >= 24) {
                Uri uriForFile = FileProvider.getUriForFile(MainActivity.this,
                        "com.zentadex.xmgjj.personal.fileprovider", file);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
              } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
              }
              MainActivity.this.startActivity(intent);// 跳出安装界面
            }
          }
          break;
        case 333331:
          Toast.makeText(MainActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
          break;
        case 3331:
          SimpleMessageDialog noSDDialog = new SimpleMessageDialog(
              MainActivity.this, "没有存储卡");
          noSDDialog.show();
          break;
      }
      super.handleMessage(msg);
    }
  };

  /** 新消息广播 */
  public class LoginNewsMostBroad extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle b = intent.getExtras();
      if (b != null) {
        final UserMessage message = (UserMessage) b.getParcelable("msgLogin");
        if (message != null && message.getContent().length() > 0) {
          Log.e("msgLogin", message.getContent());
          AlertDialog.Builder builder = new AlertDialog.Builder(
              MainActivity.this);
          builder.setMessage("您有新消息,是否立即查看?");
          builder.setTitle("新消息提醒");
          // Without this, a tap outside the dialog would dismiss it.
          builder.setCancelable(false);// 此方法设置为false点击其他位置dialog不消失
          builder.setPositiveButton("立即查看",
              new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent(MainActivity.this,
                      NoticeActivity.class);
                  Bundle bun = new Bundle();
                  // The same message object is passed on to NoticeActivity under the key
                  // "LoginNewsMost".
                  bun.putParcelable("LoginNewsMost", message);
                  intent.putExtras(bun);
                  startActivity(intent);

                }

              });
          builder.setNegativeButton("稍后再说",
              new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();

                }
              });
          builder.show();
        }
      }
    }
  }

  /** 有数据字典啦，无需再加载啦 */
  public class NotNeedLoanDicBroad extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String act = intent.getAction();
      Log.e("NotNeedIntent", act);
      loadingDialog.dismiss();
    }
  }

  /** 需要加载字典，而且加载完成啦 */
  public class LoanOkBroad extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String act = intent.getAction();
      Log.e("LoanOkIntent", act);
      loadingDialog.dismiss();
    }
  }

  /** 没有承诺书字典信息 */
  public class MyDicBroad extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle("提示");
      builder.setMessage("连接服务器失败,请稍后再试");
      builder.setPositiveButton("我知道了",
          new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              AppManager.exitApp();

            }

          });
      builder.show();
    }
  }


  /**
   * Explains why storage access is needed, then opens this app's system settings page with request
   * code 1; onActivityResult uses that code to check the permission again when the user comes
   * back.
   */
  private void showStoragePermissionDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    builder.setCancelable(false);
    builder.setMessage("厦门公积金需要你授予存储空间权限，否则将无法正常使用.");
    builder.setPositiveButton("我知道了",
        new android.content.DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 1);
          }
        });
    builder.create().setCanceledOnTouchOutside(false);
    builder.show();
  }

  /**
   * Shown from onCreate when there is no network; its only button exits the app.
   */
  private void showConnectFailDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    builder.setMessage("连接服务器失败,请稍后再试");
    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppManager.exitApp();
      }
    });
    builder.show();
  }

  /**
   * Builds the update text from the preferences that MyApplication stores when the server reports
   * a newer version. A missing or non-numeric size is caught and leaves size at 0, so the dialog
   * still opens.
   */
  private void showUpdateDialog() {
    String verNo = prefs.getValue("VERSION_NO");
    String verContent = prefs.getValue("VERSION_CONTENT");
    String clen = prefs.getValue("VERSION_CONTENT_LENGTH");

    long size = 0;

    try {
      size = Long.valueOf(clen);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    apkUrl = prefs.getValue("VERSION_URL");

    String verContentWithVerNo = "版本号:    " + verNo + "\r\n大小:约"
        + AppUtils.bytesToMegabytes(size) + "M\r\n更新日志:\r\n" + verContent;
    updateDialog = new VersionUpdateDialog(this, verContentWithVerNo);
    updateDialog.show();
    updateDialog.setUpdateListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startApkDownload();
      }
    });
  }

  /**
   * downloadDialog must already exist, since onCreate creates it. The network call runs off the
   * main thread, and progress and completion come back as messages on updateHandler.
   */
  private void startApkDownload() {
    downloadDialog.show();
    updateDialog.dismiss();
    new Thread(new Runnable() {
      @Override
      public void run() {
        apkDownloader.downloadFile(apkUrl, "厦门公积金", updateHandler);
      }
    }).start();
  }

  /**
   * The action strings must match the ones MyApplication broadcasts. Each receiver is kept in a
   * field so that onDestroy can unregister the same instance.
   */
  private void registerReceivers() {
    // 注册接收者
    IntentFilter intentFilter;// 过滤器
    noDictionaryReceiver = new MyDicBroad();
    intentFilter = new IntentFilter("ACTION_NO_DICTION");
    registerReceiver(noDictionaryReceiver, intentFilter);
    loginNewsReceiver = new LoginNewsMostBroad();
    intentFilter = new IntentFilter("ACTION_LOGIN_MOST_NEWS");
    registerReceiver(loginNewsReceiver, intentFilter);
    loanOkReceiver = new LoanOkBroad();
    intentFilter = new IntentFilter("ACTION_LOAD_DICTIONARY");
    registerReceiver(loanOkReceiver, intentFilter);
    notNeedLoanReceiver = new NotNeedLoanDicBroad();
    intentFilter = new IntentFilter("ACTION_DONNEED_DICTION");
    registerReceiver(notNeedLoanReceiver, intentFilter);
  }

  /**
   * Checks the radio button that matches each page a swipe lands on; positions above 2 change
   * nothing.
   */
  private void setupPageListener() {
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageSelected(int position) {
        switch (position) {
          case 0:
            newsRadio.setChecked(true);
            break;
          case 1:
            toolsRadio.setChecked(true);
            break;
          case 2:
            aboutRadio.setChecked(true);
            break;
        }
      }
    });
  }

  /**
   * The order of the adds sets the page index: 0 is the account page, 1 services and 2 about,
   * matching doClick and the page listener. An offscreen limit of 3 keeps all three pages alive
   * once they are built.
   */
  private void setupViewPager() {
    FragmentManager fm = getSupportFragmentManager();
    fragments = new ArrayList<Fragment>();

    fragments.add(new AccountFragment(MainActivity.this));
    fragments.add(new ConvenienceServicesFragment(MainActivity.this));
    fragments.add(new AboutUsFragment(MainActivity.this));

    MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(fm);
    viewPager.setAdapter(mainPagerAdapter);
    viewPager.setOffscreenPageLimit(3);
    viewPager.setCurrentItem(0);
    mainPagerAdapter.notifyDataSetChanged();
  }

  private void findViews() {
    viewPager = (ViewPager) findViewById(R.id.vp_main);
    newsRadio = (RadioButton) findViewById(R.id.rd_main_news);
    toolsRadio = (RadioButton) findViewById(R.id.rd_main_tools);
    aboutRadio = (RadioButton) findViewById(R.id.rd_main_us);
  }

  /**
   * Runs once the permission is held. The update dialog appears only while IS_FIRST_LOAD is "1"
   * and AppUtils.hasNewVersion agrees; the flag then drops to "0", so the offer is made once. If
   * there is no new version, the flag stays "1" and the check runs again on later grants.
   */
  void onStoragePermissionGranted() {
    if (prefs.getValue("IS_FIRST_LOAD").equals("1")) {
      if (AppUtils.hasNewVersion(this)) {
        showUpdateDialog();
        prefs.putValue("IS_FIRST_LOAD", "0");
      }
    }
  }

  /**
   * A refusal and a never-ask-again refusal both lead to the same settings prompt.
   */
  void onStoragePermissionDenied() {
    showStoragePermissionDialog();
  }

  void onStoragePermissionNeverAskAgain() {
    showStoragePermissionDialog();
  }

  /**
   * Handles clicks from the three radio buttons by id; the page listener then checks the matching
   * button, and any other id does nothing.
   */
  public void doClick(View view) {
    switch (view.getId()) {
      case R.id.rd_main_news:
        viewPager.setCurrentItem(0);
        break;
      case R.id.rd_main_tools:
        viewPager.setCurrentItem(1);
        break;
      case R.id.rd_main_us:
        viewPager.setCurrentItem(2);
        break;
    }
  }

  /**
   * Request code 1 comes from the settings screen that showStoragePermissionDialog opens. The
   * permission is checked again on return, so a user who still refuses sees the prompt again.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1) {
      StoragePermissionHelper.requestStoragePermission(this);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The first press only shows a warning and arms exitPending for 3000 ms. A second press within
   * that window clears the stored sessionId, exits through AppManager and stops MyService.
   */
  @Override
  public void onBackPressed() {
    if (!exitPending) {
      Toast.makeText(getApplicationContext(), "再点击一次则退出", Toast.LENGTH_LONG)
          .show();
      exitPending = true;
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          exitPending = false;
        }
      }, 3000);
      return;
    }
    prefs.putValue("sessionId", "");// 删除会话id
    AppManager.exitApp();
    stopService(new Intent(this, MyService.class));
    Runtime.getRuntime().gc();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    registerReceivers();
    AppManager.getInstance().addActivity(this);
    startService(new Intent(this, MyService.class));

    prefs = new SharedPreferencesUtil(this);

    // With no network the exit dialog is shown, but setup still runs underneath it.
    if (!NetworkUtil.isNetworkConnected(this)) {
      showConnectFailDialog();
    }

    loadingDialog = new LoadingDialog(this, "正在连接服务器,请稍等");
    loadingDialog.show();

    downloadDialog = new DownDialog(this);

    findViews();
    setupViewPager();
    setupPageListener();

    // MyApplication sets IS_FIRST_LOAD_APP to "0" once the dictionary data has been saved; if that
    // has already happened, the loading dialog closes at once.
    if (prefs.getValue("IS_FIRST_LOAD_APP").equals("0")) {
      loadingDialog.dismiss();
    }

    // Otherwise the Runnable posts itself again until the flag reads "0"; onDestroy removes it so
    // it can't outlive the activity.
    firstLoadPollHandler.postDelayed(new Runnable() {
      public void run() {
        // 每500毫秒检查一次首次加载是否完成
        if (prefs.getValue("IS_FIRST_LOAD_APP").equals("0")) {
          loadingDialog.dismiss();
          return;
        }
        firstLoadPollHandler.postDelayed(this, 500);
      }
    }, 500);

    // Requested last, so a result delivered at once can rely on prefs, the dialogs and the pager
    // already being set up.
    StoragePermissionHelper.requestStoragePermission(this);
  }

  /**
   * Unregisters the same four receivers that registerReceivers created and stops the first-load
   * poll.
   */
  @Override
  protected void onDestroy() {
    Log.e("销毁", "开始销毁");
    // 注销广播接收者
    unregisterReceiver(noDictionaryReceiver);
    unregisterReceiver(loginNewsReceiver);
    unregisterReceiver(loanOkReceiver);
    unregisterReceiver(notNeedLoanReceiver);
    firstLoadPollHandler.removeCallbacksAndMessages(null);
    loadingDialog.dismiss();
    super.onDestroy();
  }

  /**
   * Serves pages directly from the activity's fragments list.
   */
  private class MainPagerAdapter extends FragmentPagerAdapter {

    private MainPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
      // -2 is PagerAdapter.POSITION_NONE.
      return -2;// 刷新时始终重建页面
    }

    @Override
    public Fragment getItem(int arg0) {
      return fragments.get(arg0);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }
  }

  /**
   * Hands the result to StoragePermissionHelper, which acts only on request code 0.
   */
  @Override
  public void onRequestPermissionsResult(
          int requestCode,
          String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    StoragePermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
  }
}
