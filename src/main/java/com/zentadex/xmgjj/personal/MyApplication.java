/*
 * Holds process-wide state and turns server replies into stored data and broadcasts. In
 * serverHandler, a reply for what 9222 saves work books to the database, sets IS_FIRST_LOAD_APP to
 * "0" and broadcasts ACTION_LOAD_DICTIONARY; a failed reply broadcasts ACTION_NO_DICTION instead.
 * A message for what 344 broadcasts ACTION_DONNEED_DICTION, and what 12 compares version numbers
 * and stores any update details in preferences. MainActivity listens for these actions and reads
 * the same preferences. The static accessors build new helpers over appContext, so they work only
 * after onCreate has run.
 */
package com.zentadex.xmgjj.personal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zentadex.xmgjj.entity.RecordFields;
import com.zentadex.xmgjj.entity.WorkBook;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.MyAppUtils;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

  /**
   * Set in onCreate; every static getter depends on it.
   */
  public static Context appContext;// 全局的context
  /**
   * These static flags are reset to their starting values in onCreate each time the process
   * starts.
   */
  public static boolean initialized = true;
  public static boolean isSyncing = false;
  public static boolean isLoggedIn = false;
  public static boolean isUpdating = false;
  private SharedPreferencesUtil prefs;
  private MyAppUtils appUtils;
  private NetworkClient fileDownloader = new NetworkClient();


  /**
   * Created as an Application field, so it runs on the main looper; for codes 9222 and 12, msg.obj
   * carries the raw response text.
   */
  Handler serverHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      String strResult;// 返回结果
      switch (msg.what) {
        case 9222:// 获取比对承诺书组和字典
          strResult = msg.obj.toString();
          // Only a result code of "000" counts as success; any other code, including a missing
          // one, takes the failure branch.
          if (JsonParser.getResCode(strResult) != null && JsonParser.getResCode(
                  strResult).equals("000")) {
            try {
              // 1.处理承诺书列表数据
              String totalNum = ResponseParser.getTotalNum(strResult);
              ArrayList<WorkBook> records = ResponseParser.parseWorkBookList(strResult);// 获取记录列表
              // 保存到数据库中
              SqlUtil sqlUtil = new SqlUtil(getApplicationContext());
              sqlUtil.saveWorkBooks(records, totalNum);

              // 2.处理字典数据
              List<RecordFields> recordsDic = new ArrayList<RecordFields>();
              // Dictionary entries come from the dictEntry array in the response body, and a
              // missing array is treated as empty. The mapping is seqno to title, name to code,
              // code to amount and dictType to remark.
              String dics = JsonUtil.extractBody(strResult);
              JSONObject dicJson = new JSONObject(dics);
              JSONArray dicArr = dicJson.optJSONArray("dictEntry");
              if (dicArr == null) dicArr = new JSONArray();
              Log.e("length", dicArr.length() + "");
              if (dicArr.length() > 0) {
                for (int j = 0, lj = dicArr.length(); j < lj; j++) {
                  JSONObject jsonObject2 = dicArr.optJSONObject(j);
                  RecordFields item = new RecordFields();
                  item.setTitle(jsonObject2.optString("seqno"));
                  item.setCode(jsonObject2.optString("name"));
                  item.setAmount(jsonObject2.optString("code"));
                  item.setRemark(jsonObject2.optString("dictType"));
                  recordsDic.add(item);
                }
              }

              // 3.首次加载完成
              prefs.putValue("IS_FIRST_LOAD_APP", "0");
              Intent intent = new Intent("ACTION_LOAD_DICTIONARY");
              sendBroadcast(intent);

            } catch (JSONException e) {
              e.printStackTrace();
            }

            // Runs even when parsing failed. A missing or non-numeric KEEPTIME value is caught and
            // leaves ApiParams.pageSize as it was.
            try {
              SqlUtil sql = new SqlUtil(
                      getBaseContext());
              String timeStr = sql.queryValue("承诺书展示时间", "KEEPTIME");
              ApiParams.pageSize = Integer.valueOf(timeStr);
              Log.e("time", timeStr);
            } catch (Exception ex) {
              ex.printStackTrace();
            }

          } else {
            // Both branches send ACTION_NO_DICTION, which MainActivity answers with an exit
            // dialog; they differ only in the context that sends it.
            if (!NetworkUtil.isNetworkConnected(MyApplication.getAppContext())) {
              // 正在加载字典，处理稍后再试弹框的问题
              Intent intent = new Intent("ACTION_NO_DICTION");
              MyApplication.getAppContext().sendBroadcast(intent);
            } else {
              // 网络貌似良好
              Intent intent = new Intent("ACTION_NO_DICTION");
              sendBroadcast(intent);

            }
          }
          break;

        case 344:// 有数据字典
          Intent intent = new Intent("ACTION_DONNEED_DICTION");
          sendBroadcast(intent);
          break;

        case 12:// 版本更新
          strResult = msg.obj.toString();
          Log.e("verData", strResult);

          if (JsonParser.getResCode(strResult) != null && JsonParser.getResCode(
                  strResult).equals("000")) {
            String verData = JsonParser.extractBody(strResult);

            try {
              JSONObject verJson = new JSONObject(verData);
              String versionNo = verJson.optString("versionNo");
              String url = verJson.optString("url");
              String contentText = verJson.optString("content");
              String apkSize = verJson.optString("apkSize");

              // Versions are compared as integers with the dots removed: an installed "1.2.3"
              // gives 123 and a server "1.3.0" gives 130, so 130 > 123 stores the update.
              int oldNo = Integer
                      .valueOf(appUtils.getVersionName().replace(".", ""));
              int newNo = Integer.valueOf(verJson.optString(
                      "versionNo").replace(".", ""));
              Log.e("oldNo", oldNo + "");
              Log.e("newNo", newNo + "");

              if (newNo > oldNo) {
                // 存储
                prefs.putValue("IS_HAVE_NEW_VERSION", "1");
                prefs.putValue("VERSION_NO", versionNo);
                prefs.putValue("VERSION_URL", url);
                prefs.putValue("VERSION_CONTENT", contentText);
                prefs.putValue("VERSION_CONTENT_LENGTH", apkSize);
                Log.e("有新版本哦", "?????");
                Intent intentVer = new Intent("ACTION_VERSION_UPDATE_MAIN");
                sendBroadcast(intentVer);
              } else {
                prefs.putValue("IS_HAVE_NEW_VERSION", "0");
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
          }
          break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Returns a new helper over appContext on each call; getPrefs and getGlobalData just delegate
   * here.
   */
  public static SharedPreferencesUtil getSharedPreferencesUtil() {
    return new SharedPreferencesUtil(appContext);
  }

  /** 应用设置存储(与 getSharedPreferencesUtil 同一份数据) */
  public static SharedPreferencesUtil getPrefs() {
    return getSharedPreferencesUtil();
  }

  /** 跨界面传递的数据, 存放在应用设置中 */
  public static SharedPreferencesUtil getGlobalData() {
    return getSharedPreferencesUtil();
  }

  public static Context getAppContext() {
    return appContext;
  }

  /**
   * Returns a new SqlUtil on each call; getDictManager delegates here.
   */
  public static SqlUtil getSqlUtil() {
    return new SqlUtil(appContext);
  }

  /** 数据字典(与 getSqlUtil 相同) */
  public static SqlUtil getDictManager() {
    return getSqlUtil();
  }
  @Override
  public void onCreate() {
    // Set first, because prefs and appUtils below read it through getAppContext.
    appContext = this.getBaseContext();
    initialized = true;
    isSyncing = false;
    isLoggedIn = false;
    isUpdating = false;
    prefs = new SharedPreferencesUtil(getAppContext());
    appUtils = new MyAppUtils(getAppContext());
    super.onCreate();
  }


}
