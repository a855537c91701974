/*
 * Lets the user gather up to nine photos of a document from the camera or the album, view them in
 * a grid, upload them, and then return to the business screen that opened it. Selected photos live
 * in the static list PhotoSelection.selectedItems, which this screen, its grid adapter and the
 * album screen all read and write. Values taken from the launching intent (FILE_CODE, FILE_NAME,
 * FILE_UNICODE, ACTIVITY_TEMP_FLAG and the position flags) are stored in SharedPreferencesUtil,
 * and the upload thread, takePhoto and backToPrevious read them from there. An upload copies the
 * files, sends them on a worker thread and posts the server reply to a main-thread Handler, which
 * parses resCode and updates upFlag and the count label.
 */
package com.zentadex.xmgjj.photopicker.pactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.photopicker.putil.ImageItem;
import com.zentadex.xmgjj.photopicker.putil.PhotoSelection;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.FileUtilsApp;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.view.DeathActivity;
import com.zentadex.xmgjj.view.FromXmActivity;
import com.zentadex.xmgjj.view.LevyHouseActivity;
import com.zentadex.xmgjj.view.PurchaseGuaranteeActivity;
import com.zentadex.xmgjj.view.PurchaseOthersHouseActivity;
import com.zentadex.xmgjj.view.RepaymentCommercialLoanActivity;
import com.zentadex.xmgjj.view.ResidenceOutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 材料照片选择与上传界面
 */
public class MainActivityPhoto extends Activity implements View.OnClickListener {
	
	/**
	 * The order matters: initHelpers must create preferences before handleIntent writes to it, and
	 * the adapter only exists after initViews, so handleIntent's adapter null check skips the
	 * clear when the screen is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg_photo);
		//添加AppManager引用
		AppManager.getInstance().addActivity(this);
		initHelpers();
		handleIntent();
		rootView = getWindow().getDecorView();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// selectedItems is a static list, so it is emptied here to keep photos from showing up in
		// the next instance of this screen.
		adapter.clearAll();
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The album adds its picks to PhotoSelection.selectedItems; the grid shows them on return.
		adapter.notifyDataSetChanged();
	}
	
	//接收传递过来的值
	public void handleIntent(){
		// Each extra that is present overwrites its stored key, and an absent extra leaves the
		// earlier value in place, so the keys can carry over from a previous visit.
		Intent intent = getIntent();
		try {
			if(intent.getStringExtra("FILE_UNICODE") != null){
				preferences.putString("FILE_UNICODE", intent.getStringExtra("FILE_UNICODE"));
				Log.e("文件unicode", preferences.getString("FILE_UNICODE"));
			}
			
			if(intent.getStringExtra("FILE_CODE") != null){
				Log.e("FILE_CODE", intent.getStringExtra("FILE_CODE"));
				if(adapter != null){
					adapter.clearAll();
				}
				preferences.putString("FILE_CODE", intent.getStringExtra("FILE_CODE"));
			}
			
			if(intent.getStringExtra("FILE_NAME") != null){
				preferences.putString("FILE_NAME", intent.getStringExtra("FILE_NAME"));
			}
			
			if(intent.getStringExtra("ACTIVITY_TEMP_FLAG") != null){
				//临时存活动标识，判断从哪里返回来的
				preferences.putString("ACTIVITY_TEMP_FLAG", intent.getStringExtra("ACTIVITY_TEMP_FLAG"));
			}
			
			// For example, DeathPositionUp "2" stores DEATH_TWO "2" and DEATH_ONE "0". Any value
			// other than "1" or "2" leaves both keys unchanged; backToPrevious later uses them to
			// choose which code-48 slot receives the count.
			if(intent.getStringExtra("DeathPositionUp") != null){
				Log.e("DeathPositionUp", intent.getStringExtra("DeathPositionUp"));
				if(intent.getStringExtra("DeathPositionUp").equals("1")){
					preferences.putString("DEATH_ONE", intent.getStringExtra("DeathPositionUp"));
					preferences.putString("DEATH_TWO", "0");
				}else if(intent.getStringExtra("DeathPositionUp").equals("2")){
					preferences.putString("DEATH_TWO", intent.getStringExtra("DeathPositionUp"));
					preferences.putString("DEATH_ONE", "0");
				}
			}
			
			// The same two-slot pattern as above, here for file code 37 in the commercial-loan
			// flow: "1" selects COMMERCIAL_37_ONE and "2" selects COMMERCIAL_37_TWO.
			if(intent.getStringExtra("common37Position") != null){
				Log.e("common37Position", intent.getStringExtra("common37Position"));
				if(intent.getStringExtra("common37Position").equals("1")){
					preferences.putString("COMMERCIAL_37_ONE", intent.getStringExtra("common37Position"));
					preferences.putString("COMMERCIAL_37_TWO", "0");
				}else if(intent.getStringExtra("common37Position").equals("2")){
					preferences.putString("COMMERCIAL_37_TWO", intent.getStringExtra("common37Position"));
					preferences.putString("COMMERCIAL_37_ONE", "0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//初始化数据处理器
	private void initHelpers() {
		// The key-value store shared by the whole flow; every intent value and upload count goes
		// through it.
		preferences = new SharedPreferencesUtil(this);
		fileUtils = new FileUtilsApp(this);
		
		// Shown when an upload starts and dismissed by the handler when the upload result arrives.
		loadingDialog = new LoadingDialog(this, "正在上传,请稍等...");
	}
	
	//初始化UI组件
	public void initViews(){
		upNumText = (TextView) findViewById(R.id.main_photo_up_num);
		// An empty string means no count has been stored yet, and upCount then stays 0. The stored
		// value is the running total that the upload thread adds to.
		if(!preferences.getString("UP_COUNT").equals("")){
			upCount = Integer.valueOf(preferences.getString("UP_COUNT"));
			if(upCount > 0){
				upNumText.setText("已上传" + upCount +"张");
				upNumText.setVisibility(View.VISIBLE);
			}
		}
		backLayout = (LinearLayout) findViewById(R.id.photo_up_back_linear);
		clearButton = (Button) findViewById(R.id.main_photo_clear_btn);
		
		backLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		// 弹出框
		popupWindow = new PopupWindow(this);
		// The camera/album/cancel popup is built once here and shown at the bottom of the decor
		// view when the add tile is tapped.
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows_photo, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		// 设置 popupWindow弹出窗体的宽
		popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		// 设置 popupWindow弹出窗体的高
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set along with focusable and outside-touchable, so that
		// touching outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		
		pop_camera_btn = (Button) view.findViewById(R.id.pop_camera_btn);
		pop_choose_btn = (Button) view.findViewById(R.id.pop_choose_btn);
		pop_cancel_btn = (Button) view.findViewById(R.id.pop_cancel_btn);
		
		pop_camera_btn.setOnClickListener(this);
		pop_choose_btn.setOnClickListener(this);
		pop_cancel_btn.setOnClickListener(this);
		
		gridView = (GridView) findViewById(R.id.main_photo_gridView);
		adapter = new PhotoGridAdapter(this);
		gridView.setAdapter(adapter);
		// A position equal to the list size is the trailing add tile, which exists only while
		// fewer than nine photos are selected. With 3 photos, positions 0–2 open a full preview of
		// that file and position 3 opens the popup.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int arg2, long arg3) {
				Log.e("arg2", "arg2");
				try {
					if (arg2 == PhotoSelection.selectedItems.size()) {
						// 动画应在win.show()方法调用之前启动
						popupLayout.startAnimation(AnimationUtils.loadAnimation(MainActivityPhoto.this,
								R.anim.activity_translate_in));
						// 用于显示popupwindwo窗口
						popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
					}else {
						Intent intent = new Intent(MainActivityPhoto.this,PicturePreLookActivity.class);
						String myImgUrl = PhotoSelection.selectedItems.get(arg2).getPath();
						Log.e("path", myImgUrl);
						intent.putExtra("myImgUrl", myImgUrl);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		sendButton = (Button) findViewById(R.id.main_photo_send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCount includes the add tile while below nine, so the loop stops one short.
				// For example, 4 photos give getCount 5 and indices 0–3. At nine there is no tile,
				// so all 9 are taken. With no photos getCount is 1, the loop runs zero times, and
				// the toast is shown.
				int positions = adapter.getCount();
				Log.e("positions", "" + positions);
				//收集已选图片文件
				final List<File> selectedFiles = new ArrayList<File>();
				if(positions < 9){
					for(int i = 0; i < positions - 1; i++){
						try {
							String path = PhotoSelection.selectedItems.get(i).getPath();
							Log.e("path", path);
							selectedFiles.add(new File(path));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if(positions == 9){
					for(int i = 0; i < positions; i++){
						try {
							String path = PhotoSelection.selectedItems.get(i).getPath();
							Log.e("9path", path);
							selectedFiles.add(new File(path));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if(selectedFiles.size() < 1){
					Toast.makeText(MainActivityPhoto.this, "请选择材料", Toast.LENGTH_SHORT).show();
				}else{
					//上传图片
					loadingDialog.show();
					// The network work runs off the main thread. The selected files are copied
					// under the current FILE_CODE/FILE_NAME, the copies are listed back through
					// fileUtils, and that list is uploaded, not the originals. The reply is handed
					// to the handler because only the main thread may touch the views.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.e("FILE_NAME", preferences.getString("FILE_NAME"));
							Log.e("FILE_UNICODE", preferences.getString("FILE_UNICODE"));
							Log.e("FILE_CODE", preferences.getString("FILE_CODE"));
							//复制
							fileUtils.copyFiles(selectedFiles, preferences.getString("FILE_CODE"), preferences.getString("FILE_NAME"));
							//还是需要循环遍历一次
							List<File> files = fileUtils.listImageFiles();
							for(File file : files){
								Log.e("上传文件名字:***** ",file.getName());
							}
			 				// upCount is raised and saved before the reply comes back. For
			 				// example, a stored total of 2 plus 3 listed files stores "5" in
			 				// UP_COUNT.
			 				int count = files.size();
			 				upCount = count + upCount;
			 				preferences.putString("UP_COUNT", upCount + "");
			 				String upRes = uploader.upload(files, preferences.getString("FILE_UNICODE"), preferences.getString("FILE_CODE"));
			 				Log.e("上传结果:", upRes);
			 				// what is set to uploadMessageWhat (4545), which routes the reply to
			 				// the upload branch of handleMessage.
			 				Message msg = new Message();
							msg.what = uploadMessageWhat;
							msg.obj = upRes;
							handler.sendMessage(msg);
						}
					}).start();
				}
				
			}
		});
	}
	
	//到拍照窗口
	public void takePhoto(){
		// The photo is taken only when external storage is mounted; otherwise the method just
		// logs. The file name is FILE_NAME plus the current milliseconds plus ".jpg". An empty
		// file is created at that path, and its Uri is passed as EXTRA_OUTPUT so the camera writes
		// the full image there, where onActivityResult later looks for it.
		try {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ 
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//获取照片存取的目录
				String path = fileUtils.getPhotoDirPath();
				Log.e("存储目录path", path);
				/*照片名字为文件名加当前毫秒数*/
				imageName = preferences.getString("FILE_NAME") + System.currentTimeMillis() +".jpg";
				// The shared StringBuilder is overwritten in place, so imagePath always holds the
				// latest capture target that onActivityResult reads.
				imagePath.replace(0, imagePath.toString().length(), path + File.separator + imageName);
				
				Log.e("存储路径finalPath", imagePath.toString());
				//如果缓存已存在,删除
				File file=new File(imagePath.toString());  
				
				if (file.exists()){
					file.delete();    
				}
				file.createNewFile();
				
				imageUri=Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
			} else {    
				Log.e("内存卡", "内存卡没有准备好");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}    
	
	/**
	 * 拍照返回后把照片加入已选列表
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handled 500 ms later on the main thread. A photo is added only if fewer
		// than nine are selected, the result is RESULT_OK and the file exists. The grid shows a
		// bitmap decoded at inSampleSize 5, which the decoder may round down to 4, so a 4000×3000
		// photo gives about 1000×750. The stored path still points to the full-size file that gets
		// uploaded.
		switch (requestCode) {
		case TAKE_PHOTO_REQUEST_CODE:
			try {
			//延时500毫秒后再读取照片
				Log.e("ok", "拍照结束");
				new Handler().postDelayed(new Runnable(){   
				    public void run() {   
				    	if(PhotoSelection.selectedItems.size() < 9){
				    		if (resultCode == Activity.RESULT_OK){ 
					    		BitmapFactory.Options options = new BitmapFactory.Options();
	 							options.outHeight = 40;
	 							options.outHeight = 40;
	 							options.inJustDecodeBounds = false;
	 							options.inSampleSize = 5;
	 							
								File imageFile = new File(imagePath.toString());
								if(imageFile.exists()){
									Bitmap bitmap = BitmapFactory.decodeFile(imagePath.toString(), options);
					    			//把图片插入
					    			Log.e("确认路径finalPath", imagePath.toString());
					    			ImageItem item = new ImageItem();
									item.setBitmap(bitmap);
									item.setPath(imagePath.toString());
									item.setSelected(true);
									item.setSelected(true);
									PhotoSelection.selectedItems.add(item);
									//刷新数据源
									adapter.notifyDataSetChanged();
								}
					    	} 
				    	}
				    }   
				}, 500);
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MainActivityPhoto.this, "请确认是否给予应用拍照权限", 0).show();
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * popupwindow点击事件处理函数
	 */
	@Override
	public void onClick(View v) {
		// The album button opens AlbumActivity, which adds its picks to the shared list, and
		// onRestart refreshes the grid on return. The camera button dismisses the popup before
		// starting the capture.
		switch (v.getId()) {
		//点击显示在窗口按钮触发事件
		case R.id.pop_camera_btn:
			//照相
			popupWindow.dismiss();
			popupLayout.clearAnimation();
			takePhoto();
			break;
		case R.id.pop_choose_btn:
			//照片集
			Intent intent = new Intent(this, AlbumActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			
			popupWindow.dismiss();
			popupLayout.clearAnimation();
			break;
		case R.id.pop_cancel_btn:
			popupWindow.dismiss();
            popupLayout.clearAnimation();
			break;
			
		case R.id.photo_up_back_linear:
			//回退
			Log.e("back", "点击了返回按钮");
			backToPrevious();
			break;
			
		case R.id.main_photo_clear_btn:
			// Empties the shared selection. Photos already uploaded and the stored UP_COUNT are
			// not affected.
			adapter.clearAll();
			break;

		default:
			break;
		}

	}
	
	/**
	 * ACTIVITY_TEMP_FLAG (1–7) chooses the screen to return to. Each branch clears the grid,
	 * copies UP_COUNT into the slot key for the current FILE_CODE, and passes all of that screen's
	 * slot counts plus FILE_IS_UP (upFlag) as extras. A missing or non-numeric flag makes
	 * Integer.valueOf throw, which is caught here so nothing happens. A number outside 1–7 falls
	 * through to default. finish is not called here.
	 */
	private void backToPrevious(){
		try {
			Log.e("回去之前", preferences.getString("UP_TEMP_COUNT"));
			Intent intent = null;
			String flag = preferences.getString("ACTIVITY_TEMP_FLAG");
			
			Log.e("flag", flag);
			
			switch (Integer.valueOf(flag)) {
			//保障类
			case 1:
				adapter.clearAll();
				System.gc();
				// For example, FILE_CODE "13" with UP_COUNT "4" stores UP_COUNT_13 = "4". That
				// value then goes out as an extra together with the 12 and 19 slots.
				intent = new Intent(this, PurchaseGuaranteeActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				if(preferences.getString("FILE_CODE").equals("12")){
					preferences.putString("UP_COUNT_12", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("13")){
					preferences.putString("UP_COUNT_13", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("19")){
					preferences.putString("UP_COUNT_19", preferences.getString("UP_COUNT"));
				}
				intent.putExtra("UP_COUNT_12", preferences.getString("UP_COUNT_12"));
				intent.putExtra("UP_COUNT_13", preferences.getString("UP_COUNT_13"));
				intent.putExtra("UP_COUNT_19", preferences.getString("UP_COUNT_19"));
				startActivity(intent);
				break;
				
			//回迁类
			case 2:
				adapter.clearAll();
				System.gc();
				intent = new Intent(this, LevyHouseActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				if(preferences.getString("FILE_CODE").equals("23")){
					preferences.putString("UP_COUNT_23", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("24")){
					preferences.putString("UP_COUNT_24", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("19")){
					preferences.putString("UP_COUNT_19", preferences.getString("UP_COUNT"));
				}
				intent.putExtra("UP_COUNT_23", preferences.getString("UP_COUNT_23"));
				intent.putExtra("UP_COUNT_24", preferences.getString("UP_COUNT_24"));
				intent.putExtra("UP_COUNT_19", preferences.getString("UP_COUNT_19"));
				startActivity(intent);
				break;
				
			//购他房
			case 3:
				adapter.clearAll();
				System.gc();
				intent = new Intent(this, PurchaseOthersHouseActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				if(preferences.getString("FILE_CODE").equals("10")){
					preferences.putString("UP_COUNT_10", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("11")){
					preferences.putString("UP_COUNT_11", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("12")){
					preferences.putString("UP_COUNT_12", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("13")){
					preferences.putString("UP_COUNT_13", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("14")){
					preferences.putString("UP_COUNT_14", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("15")){
					preferences.putString("UP_COUNT_15", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("16")){
					preferences.putString("UP_COUNT_16", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("17")){
					preferences.putString("UP_COUNT_17", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("18")){
					preferences.putString("UP_COUNT_18", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("19")){
					preferences.putString("UP_COUNT_19", preferences.getString("UP_COUNT"));
				}
				intent.putExtra("UP_COUNT_10", preferences.getString("UP_COUNT_10"));
				intent.putExtra("UP_COUNT_11", preferences.getString("UP_COUNT_11"));
				intent.putExtra("UP_COUNT_12", preferences.getString("UP_COUNT_12"));
				intent.putExtra("UP_COUNT_13", preferences.getString("UP_COUNT_13"));
				intent.putExtra("UP_COUNT_14", preferences.getString("UP_COUNT_14"));
				intent.putExtra("UP_COUNT_15", preferences.getString("UP_COUNT_15"));
				intent.putExtra("UP_COUNT_16", preferences.getString("UP_COUNT_16"));
				intent.putExtra("UP_COUNT_17", preferences.getString("UP_COUNT_17"));
				intent.putExtra("UP_COUNT_18", preferences.getString("UP_COUNT_18"));
				intent.putExtra("UP_COUNT_19", preferences.getString("UP_COUNT_19"));
				startActivity(intent);
				break;
				
			//商贷类
			case 4:
				adapter.clearAll();
				System.gc();
				intent = new Intent(this, RepaymentCommercialLoanActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				intent.putExtra("COMMERCIAL_37_ONE", preferences.getString("COMMERCIAL_37_ONE"));
				intent.putExtra("COMMERCIAL_37_TWO", preferences.getString("COMMERCIAL_37_TWO"));
				
				// Code 37 has two slots, chosen by the flags set in handleIntent. For example,
				// common37Position "2" leaves COMMERCIAL_37_TWO "2", so COMMERCIAL_37_TWO_UP
				// receives UP_COUNT. The else-if chain checks the other codes only when that
				// second test fails.
				if(preferences.getString("FILE_CODE").equals("37") && preferences.getString("COMMERCIAL_37_ONE").equals("1")){
					preferences.putString("COMMERCIAL_37_ONE_UP", preferences.getString("UP_COUNT"));
				}
				if(preferences.getString("FILE_CODE").equals("37") && preferences.getString("COMMERCIAL_37_TWO").equals("2")){
					preferences.putString("COMMERCIAL_37_TWO_UP", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("14")){
					preferences.putString("UP_COUNT_14", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("19")){
					preferences.putString("UP_COUNT_19", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("15")){
					preferences.putString("UP_COUNT_15", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("16")){
					preferences.putString("UP_COUNT_16", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("17")){
					preferences.putString("UP_COUNT_17", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("18")){
					preferences.putString("UP_COUNT_18", preferences.getString("UP_COUNT"));
				}
				
				
				Log.e("FILE_CODE", preferences.getString("FILE_CODE"));
				Log.e("one", preferences.getString("COMMERCIAL_37_ONE_UP"));
				Log.e("two", preferences.getString("COMMERCIAL_37_TWO_UP"));
				intent.putExtra("COMMERCIAL_37_ONE_UP", preferences.getString("COMMERCIAL_37_ONE_UP"));
				intent.putExtra("COMMERCIAL_37_TWO_UP", preferences.getString("COMMERCIAL_37_TWO_UP"));
				
				intent.putExtra("UP_COUNT_14", preferences.getString("UP_COUNT_14"));
				intent.putExtra("UP_COUNT_19", preferences.getString("UP_COUNT_19"));
				intent.putExtra("UP_COUNT_15", preferences.getString("UP_COUNT_15"));
				intent.putExtra("UP_COUNT_16", preferences.getString("UP_COUNT_16"));
				intent.putExtra("UP_COUNT_17", preferences.getString("UP_COUNT_17"));
				intent.putExtra("UP_COUNT_18", preferences.getString("UP_COUNT_18"));
				startActivity(intent);
				break;
				
			//通用类
			case 5:
				adapter.clearAll();
				System.gc();
				intent = new Intent(this, FromXmActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				if(preferences.getString("FILE_CODE").equals("29")){
					preferences.putString("UP_COUNT_29", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("30")){
					preferences.putString("UP_COUNT_30", preferences.getString("UP_COUNT"));
				}
				intent.putExtra("UP_COUNT_29", preferences.getString("UP_COUNT_29"));
				intent.putExtra("UP_COUNT_30", preferences.getString("UP_COUNT_30"));
				startActivity(intent);
				break;
				
			//常用类
			case 6:
				adapter.clearAll();
				System.gc();
				intent = new Intent(this, ResidenceOutActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				if(preferences.getString("FILE_CODE").equals("31")){
					preferences.putString("UP_COUNT_31", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("30")){
					preferences.putString("UP_COUNT_30", preferences.getString("UP_COUNT"));
				}
				intent.putExtra("UP_COUNT_31", preferences.getString("UP_COUNT_31"));
				intent.putExtra("UP_COUNT_30", preferences.getString("UP_COUNT_30"));
				startActivity(intent);
				break;
				
			//丧亡类
			case 7:
				adapter.clearAll();
				System.gc();
				intent = new Intent(this, DeathActivity.class);
				intent.putExtra("FILE_IS_UP", upFlag.toString());
				intent.putExtra("FILE_CODE", preferences.getString("FILE_CODE"));
				
				intent.putExtra("DEATH_ONE", preferences.getString("DEATH_ONE"));
				intent.putExtra("DEATH_TWO", preferences.getString("DEATH_TWO"));
				
				// Code 48 is split into two slots by DEATH_ONE/DEATH_TWO in the same way as code
				// 37 above. Codes 49–53 each store to their own UP_COUNT key.
				if(preferences.getString("FILE_CODE").equals("48") && preferences.getString("DEATH_ONE").equals("1")){
					preferences.putString("UP_DEATH_48_ONE", preferences.getString("UP_COUNT"));
				}
				if(preferences.getString("FILE_CODE").equals("48") && preferences.getString("DEATH_TWO").equals("2")){
					preferences.putString("UP_DEATH_48_TWO", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("49")){
					preferences.putString("UP_COUNT_49", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("50")){
					preferences.putString("UP_COUNT_50", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("51")){
					preferences.putString("UP_COUNT_51", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("52")){
					preferences.putString("UP_COUNT_52", preferences.getString("UP_COUNT"));
				}else if(preferences.getString("FILE_CODE").equals("53")){
					preferences.putString("UP_COUNT_53", preferences.getString("UP_COUNT"));
				}
				
				intent.putExtra("UP_DEATH_48_ONE", preferences.getString("UP_DEATH_48_ONE"));
				intent.putExtra("UP_DEATH_48_TWO", preferences.getString("UP_DEATH_48_TWO"));
				
				intent.putExtra("UP_COUNT_49", preferences.getString("UP_COUNT_49"));
				intent.putExtra("UP_COUNT_50", preferences.getString("UP_COUNT_50"));
				intent.putExtra("UP_COUNT_51", preferences.getString("UP_COUNT_51"));
				intent.putExtra("UP_COUNT_52", preferences.getString("UP_COUNT_52"));
				intent.putExtra("UP_COUNT_53", preferences.getString("UP_COUNT_53"));
				startActivity(intent);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The back key is sent through backToPrevious so the counts reach the calling screen. super is
	 * not called, so the default back handling does not run.
	 */
	@Override
	public void onBackPressed() {
		//系统返回的
		backToPrevious();
	}
	
	/* 使用Handler分发Message */  
	Handler handler = new Handler(){  
		// The handler is created while the activity is being constructed, so it runs messages on
		// the main thread. For what 4545, resCode "000" sets upFlag to "1", deletes the copied
		// files, clears the grid and shows the stored UP_COUNT. Any other code sets upFlag to "0"
		// and deletes the copies. A reply that is not valid JSON also deletes the copies and
		// leaves upFlag as it was.
		@Override
		public void handleMessage(Message msg) {  
			switch(msg.what){
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case uploadMessageWhat:
					loadingDialog.dismiss();
					String upRes = msg.obj.toString();
					Log.e("upRes", upRes);
					try {
						//如果返回的是000
						JSONObject j0 = new JSONObject(upRes);
						Log.e("resCode", j0.optString("resCode"));
						if(j0.optString("resCode").equals("000")){
							// upFlag is rewritten in place, and backToPrevious later sends it as
							// FILE_IS_UP.
							upFlag.replace(0,
									upFlag.toString().length(), "1");
							fileUtils.deleteAllFiles();
							adapter.clearAll();
							Toast.makeText(MainActivityPhoto.this, "上传成功", Toast.LENGTH_SHORT).show();
							upNumText.setText("已上传"+ preferences.getString("UP_COUNT") +"张");
							upNumText.setVisibility(View.VISIBLE);
						}else{
							upFlag.replace(0,
									upFlag.toString().length(), "0");
							//删除文件夹下所有文件
							fileUtils.deleteAllFiles();
							Toast.makeText(MainActivityPhoto.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						fileUtils.deleteAllFiles();
					}
					break;
				default:
					break;
			}  
			super.handleMessage(msg);  
		} 	
	}; 
	
	/**
	 * Renders the shared static list, plus a trailing add tile while fewer than nine photos are
	 * selected. getItem and getItemId are not used to tell cells apart; cells are found by
	 * position only.
	 */
	public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int selectedPosition = -1;// 选中的位置

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void clearAll(){
			// Clearing the static list affects every reader of PhotoSelection.selectedItems, not
			// only this grid.
			PhotoSelection.selectedItems.clear();
			notifyDataSetChanged();
		}
		
		public void removeItem(int p){
			ImageItem item = PhotoSelection.selectedItems.get(p);
			// Removing by index shifts the later photos down one position, and the redraw rebinds
			// each cell to its new index.
			PhotoSelection.selectedItems.remove(p);
			notifyDataSetChanged();
		}

		public int getCount() {
			// For example, 0 photos give 1 cell (just the add tile), 8 give 9 cells, and 9 give 9
			// cells with no tile, so the grid never exceeds nine cells.
			return PhotoSelection.selectedItems.size() == 9 ? 9 : PhotoSelection.selectedItems.size()+1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public class ViewHolder {
			public ImageView imageView;
			public ImageView deleteView;
		}
		
		/**
		 * Recycled cells keep their views in a ViewHolder. The delete listener is set again on
		 * every bind because a recycled cell may now stand for a different position. Deletion is
		 * ignored at the add-tile position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.item_grida_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//设置删除图片的点击事件
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(PhotoSelection.selectedItems.size() > 0){
						if(position != PhotoSelection.selectedItems.size()){
							removeItem(position);
						}
					}
				}
			});
			
			// The delete icon is hidden only on the add tile. When the list is full, every cell is
			// a photo and shows the icon.
			if(PhotoSelection.selectedItems.size() < 9){
				if (position ==PhotoSelection.selectedItems.size()) {
					holder.deleteView.setVisibility(View.GONE);
				}else{
					holder.deleteView.setVisibility(View.VISIBLE);
				}
			}else{
				holder.deleteView.setVisibility(View.VISIBLE);
			}
			
			if (position == PhotoSelection.selectedItems.size()) {
				holder.imageView.setImageResource(R.drawable.icon_addpic_unfocused);
				if (position == 9) {
					holder.imageView.setVisibility(View.GONE);
				}
			} else {
				holder.imageView.setImageBitmap(PhotoSelection.selectedItems.get(position).getBitmap());
			}
			return convertView;
		}
	}

	private TextView upNumText;
	private Uri imageUri;
	private String imageName;
	/**
	 * Holds the path of the current camera target. It is mutated in place by takePhoto and read by
	 * the delayed runnable in onActivityResult.
	 */
	private StringBuilder imagePath = new StringBuilder("");	
	/**
	 * This is a constant expression, so it can serve as a case label in handleMessage; the upload
	 * thread tags its reply with it.
	 */
	private final int uploadMessageWhat = 4545;
	private FileUtilsApp fileUtils;
	/**
	 * The running total of uploaded photos, restored from UP_COUNT in initViews and raised by the
	 * upload thread.
	 */
	private int upCount = 0;
	
	private Button clearButton;
	
	private PopupWindow popupWindow =null;
	private LinearLayout popupLayout;
	
	//获取布局文件
	private View rootView;
	// 图片网格
	private GridView gridView;
	private PhotoGridAdapter adapter;// 自定义的适配器
	private LinearLayout backLayout;
	private Button pop_camera_btn;// 弹出窗口
	private Button pop_choose_btn;
	private Button pop_cancel_btn;
	
	private Button sendButton;
	
	//拍照标识
	private final int TAKE_PHOTO_REQUEST_CODE = 23432;
	private SharedPreferencesUtil preferences;
	
	/**
	 * "1" after an upload the server accepted, "0" after one it rejected. It is sent back as
	 * FILE_IS_UP.
	 */
	private StringBuilder upFlag = new StringBuilder("0");
	//加载框
	private LoadingDialog loadingDialog;
	//上传
	private NetworkClient uploader = new NetworkClient();
	
}
