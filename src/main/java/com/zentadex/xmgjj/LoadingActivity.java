/*
 * Splash screen that starts two background requests at launch while a width-fitted, centre-cropped
 * background image fades in. One request fetches the code-table dictionary under transaction code
 * 9009 and the other checks the version under 9018. Each worker thread passes its raw reply to the
 * shared handler, which runs on the main thread, writes the results to prefs and the local
 * database, and announces them with broadcasts. onCreate resets the preference flags first, so the
 * handler only ever overwrites them. After two seconds MainActivity is started whether or not
 * either reply has arrived.
 */
package com.zentadex.xmgjj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zentadex.xmgjj.entity.RecordFields;
import com.zentadex.xmgjj.entity.WorkBook;
import com.zentadex.xmgjj.parse.ResponseParser;
import com.zentadex.xmgjj.personal.MainActivity;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.MyAppUtils;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.NetworkUtil;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.SignCheck;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	
	private SharedPreferencesUtil prefs;
	private MyAppUtils appUtils;
	/**
	 * One client instance is shared by both worker threads.
	 */
	private NetworkClient httpClient = new NetworkClient();
	
	/**
	 * 初始化工具类
	 */
	private void initHelpers(){
		// Must run before requestDictionary and requestVersion, which read prefs and appUtils;
		// onCreate calls it first.
		prefs = new SharedPreferencesUtil(this);
		appUtils=new MyAppUtils(this);
	}
	
	/**
	 * 版本更新接口
	 */
	protected void requestVersion(){
		//公共头参
		HashMap<String,String> header = ApiParams.buildHeader();
		header.put("TrsCode", "9018");
		//请求体
		HashMap<String,String> requestBody = new HashMap<String,String>();
		// The installed version name is sent here and compared again with the reply in the
		// handler's case 12.
		requestBody.put("versionNo", appUtils.getVersionName()+"");
		final String requestJson = JsonUtil.buildRequest(header, requestBody);
		Log.e("versionJson", "request 9018");
		
		// The network call runs off the main thread; the reply goes back as message 12 so it is
		// processed on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = httpClient.sendRequest(requestJson, "9018");
				Message msg = new Message();
				msg.what = 12;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	@SuppressWarnings("deprecation")
    public void setScaledBackground(Activity activity, final View view, int resourceId) {
       
        Point displaySize = new Point();
        activity.getWindow().getWindowManager().getDefaultDisplay().getSize(displaySize);
        // load the original Bitmap
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId);
       
        if (bitmap != null) {
            // scale the image
            int scaledHeight = Math.round(bitmap.getHeight() * displaySize.x * 1f / bitmap.getWidth());
            final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, displaySize.x, scaledHeight, false);

            // Cropping waits for the pre-draw pass because the view's measured height is only
            // known after layout.
            view.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                           
                            if (!scaled.isRecycled()) {
                                final int vh = view.getMeasuredHeight();
                                // Trims equal bands from top and bottom: a scaled height of 1920
                                // and a view of 1800 give cy = 60, keeping rows 60 to 1859; a
                                // taller view gives a negative cy, so offset 0 keeps the whole
                                // bitmap.
                                final int cy = (scaled.getHeight() - vh) / 2;
                                Log.e("offset", ""+cy);
                                final int offset = cy < 0 ? 0 : cy;
                                
                                Bitmap croppedBmp = Bitmap.createBitmap(scaled, 0, offset,
                                        scaled.getWidth(), scaled.getHeight() - offset * 2);
                                // With offset 0 the crop covers the whole bitmap and createBitmap
                                // can return the same object, so scaled is recycled only when a
                                // separate copy was made; after that, later pre-draw calls skip
                                // the work.
                                if (!croppedBmp.equals(scaled)) {
                                    scaled.recycle();
                                    System.gc();
                                }
                               
                                view.setBackgroundDrawable(new BitmapDrawable(getResources(), croppedBmp));
                            }

                            // The listener is never removed; returning true lets the frame draw.
                            return true;
                        }
                    }
                );
        }
    }
	
	/**
	 * 请求码表数据
	 */
	protected void requestDictionary(){
		//公共头参
		HashMap<String,String> header = new HashMap<String,String>();
		header.put("ChanCode", "APP");
		header.put("TrsCent", "01");
		header.put("TrsAppType", "1");
		header.put("TrsDate", DateUtils.getCurrentDateCompact());
		header.put("TrsTime",DateUtils.getCurrentTime());
		header.put("TrsTell", "");
		// Only the three signing fields come from ApiParams.buildHeader(); the other header fields
		// are set by hand above.
		HashMap<String,String> signed = ApiParams.buildHeader();
		header.put("Nonce", signed.get("Nonce"));
		header.put("Timestamp", signed.get("Timestamp"));
		header.put("Signature", signed.get("Signature"));
		header.put("TrsCode", "9009");
		//请求体
		HashMap<String,String> requestBody = new HashMap<String,String>();
		// Sends the table version the handler last saved; when none is stored, as on a first
		// launch, "0.0" is sent.
		String versionCode = prefs.getString("versionCode");
        if(TextUtils.isEmpty(versionCode)){
        	versionCode = "0.0";
        }
		requestBody.put("versionCode", versionCode);
		
		final String requestJson = JsonUtil.buildRequest(header, requestBody);
		Log.i("TAG", requestJson);
		
		//开启线程请求
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = httpClient.sendRequest(requestJson, "9009");
				Message msg = new Message();
				msg.what = 9222;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Created on the main thread with the activity, so both cases run there; the two replies can
	 * arrive in either order.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9222:
				String response = msg.obj.toString();
				// Only result code "000" counts as success; any other code, or none, sends
				// ACTION_NO_DICTION.
				if(JsonParser.getResCode(response)!=null&&JsonParser.getResCode(response).equals("000")){
					try {
						String data= JsonUtil.extractBody(response);
						// Any updateFlag other than "1", including a missing one, leaves the
						// stored tables and versionCode untouched.
						String updateFlag="dd";
						if(data.contains("updateFlag")){
							JSONObject jsonObject = new JSONObject(data);
							updateFlag = jsonObject.getString("updateFlag");
						}
						else{
							updateFlag="dd";
						}
						if("1".equals(updateFlag)){
							//更新本地数据
							String totalNum = ResponseParser.getTotalNum(response);
							ArrayList<WorkBook> workBooks = ResponseParser.parseWorkBookList(response);
							
							SqlUtil sqlUtil = new SqlUtil(getApplicationContext());
							// Work books are saved before versionCode is stored, so if saving
							// throws, the old versionCode stays and the next launch requests the
							// tables again.
							sqlUtil.saveWorkBooks(workBooks, totalNum);
							String versionCode;
							if(data.contains("versionCode")){
								JSONObject jsonObject = new JSONObject(data);
								versionCode = String.valueOf(jsonObject.getString("versionCode"));
								prefs.putString("versionCode", versionCode);
							}
							List<RecordFields> lists = new ArrayList<RecordFields>();
							JSONObject jsonObject = new JSONObject(data);
				        	// A missing dictEntry array becomes an empty one, so the loop below
				        	// does not run.
				        	JSONArray array = jsonObject.optJSONArray("dictEntry");
				        	if (array == null) array = new JSONArray();
				        	Log.e("length", array.length()+"");
				        	if(array.length()>0)
				        	{
				        		int s = array.length();
				        		for (int i = 0; i < s; i++) {
				        			JSONObject obj = array.optJSONObject(i);
				        			RecordFields fields = new RecordFields();
				        			
				        			// Fields are mapped crosswise: seqno to title, name to code,
				        			// code to amount, dictType to remark.
				        			fields.setTitle(obj.optString("seqno"));
				        			fields.setCode(obj.optString("name"));
				        			fields.setAmount(obj.optString("code"));
				        			fields.setRemark(obj.optString("dictType"));
				        			
				        			lists.add(fields);
								}
								
				        		
				        	}
				        	
				        	// First load is marked done and ACTION_LOAD_DICTIONARY is broadcast
				        	// only after the tables are saved.
				        	prefs.putString("IS_FIRST_LOAD_APP", "0");
				        	Intent intent = new Intent("ACTION_LOAD_DICTIONARY");
				        	sendBroadcast(intent);
				        	
				        	SqlUtil sq=new SqlUtil(getBaseContext());
                            // Reads the KEEPTIME entry from the saved tables into
                            // ApiParams.pageSize; a null or non-numeric value throws
                            // NumberFormatException, which the catch below swallows after the
                            // broadcast has already gone out.
                            String time = sq.queryCodeByName("承诺书展示时间", "KEEPTIME");
                            ApiParams.pageSize = Integer.valueOf(time);
                            Log.e("timeLoading", time);
				        	
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					if(!NetworkUtil.isNetworkConnected(LoadingActivity.this)){
						Intent intent = new Intent("ACTION_NO_DICTION");
						sendBroadcast(intent);
					}else{
						Intent intent = new Intent("ACTION_NO_DICTION");
						sendBroadcast(intent);
					}
				}
				break;
			case 12:
				String versionResponse = msg.obj.toString();
				Log.e("verDataLoading", versionResponse);
				if(JsonParser.getResCode(versionResponse)!=null
						&&JsonParser.getResCode(versionResponse).equals("000")){
					String body = JsonParser.extractBody(versionResponse);
					try {
						JSONObject jsonObject = new JSONObject(body);
						String versionNo = jsonObject.optString("versionNo");
						String url = jsonObject.optString("url");
						String content = jsonObject.optString("content");
						String length = jsonObject.optString("apkSize");
						
						// Versions are compared as integers with the dots removed: a reply of
						// "2.1.0" gives 210 and an installed "2.0.5" gives 205, so the update
						// details are stored. An empty or non-numeric versionNo throws
						// NumberFormatException, leaving IS_HAVE_NEW_VERSION at the "0" set in
						// onCreate.
						int newNo = Integer.valueOf(jsonObject.optString("versionNo").replace(".", ""));
						int oldNo = Integer.valueOf(appUtils.getVersionName().replace(".", ""));
						Log.e("oldNo", oldNo+"");
						Log.e("newNo", newNo+"");
						if(newNo>oldNo){
							//有新版本需要更新
							prefs.putString("IS_HAVE_NEW_VERSION", "1");
							prefs.putString("VERSION_NO", versionNo);
							prefs.putString("VERSION_URL", url);
							prefs.putString("VERSION_CONTENT", content);
							prefs.putString("VERSION_CONTENT_LENGTH", length);
							Intent intent = new Intent("ACTION_VERSION_UPDATE_MAIN");
							sendBroadcast(intent);
						}
						else{
							prefs.putString("IS_HAVE_NEW_VERSION", "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else{
					prefs.putString("IS_HAVE_NEW_VERSION", "0");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loaning);
		AppManager.getInstance().addActivity(this);
		// Runs a SignCheck against a fixed fingerprint string before any request is made; the
		// object is not kept.
		new SignCheck(LoadingActivity.this, "97:23:5C:E6:BD:02:EA:72:66:5D:26:21:09:0B:5D:EE:FE:58:DB:2A");
		initHelpers();
		prefs.putString("zentadex", "http://www.appmaker.example");
		// These values are reset on every launch, so IS_HAVE_NEW_VERSION reads "0" until a newer
		// version is reported, and sessionId starts empty.
		prefs.putString("IS_HAVE_NEW_VERSION", "0");
		prefs.putString("IS_FIRST_LOAD", "1");
		prefs.putString("sessionId", "");
		// Both requests start before the image is set up, and their replies are handled in the
		// order they arrive.
		requestDictionary();//请求码表
		requestVersion();//请求更新
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView im = (ImageView) findViewById(R.id.load_img);
		/*
		 * 背景图
		 */
		setScaledBackground(LoadingActivity.this, im, R.drawable.loading);
		
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		// The 2000 ms fade matches the delay below, so MainActivity starts just as the image
		// reaches full opacity.
		anim.setDuration(2000);
		im.startAnimation(anim);
		
		// MainActivity is launched after two seconds whatever state the requests are in; this
		// activity is not finished here, so late replies still reach the handler.
		new Handler().postDelayed(new Runnable(){
			         public void run() {
			        	 Intent intent=new Intent(LoadingActivity.this,MainActivity.class);
			        	 startActivity(intent);
			        } },2000);
		
	}
	
	

}
