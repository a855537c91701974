/*
 * Lets the user collect up to nine photos, from the camera or an album screen, in a grid backed by
 * the static list PhotoSelection.selectedImages. The user can either send the whole list back to
 * the caller as a result, or go back, which clears the list and opens one of seven follow-up
 * screens chosen by a stored flag. SharedPreferencesUtil holds the intent extras and the
 * per-file-code upload counts that those screens receive. onCreate must call initHelpers before
 * readIntentExtras and initViews, because both of those use prefs. A photo path written by
 * takePhoto is read back later in onActivityResult.
 */
package com.zentadex.xmgjj.view;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.photopicker.pactivity.AlbumActivity;
import com.zentadex.xmgjj.photopicker.pactivity.PicturePreLookActivity;
import com.zentadex.xmgjj.photopicker.putil.ImageItem;
import com.zentadex.xmgjj.photopicker.putil.PhotoSelection;
import com.zentadex.xmgjj.utils.AppManager;
import com.zentadex.xmgjj.utils.FileUtilsApp;
import com.zentadex.xmgjj.utils.LoadingDialog;
import com.zentadex.xmgjj.utils.NetworkClient;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back area, the clear button and the three popup buttons. The
 * grid and the send button get their own listeners.
 */
public class MainActivityPhoto2 extends Activity implements OnClickListener {

	private GridView gridView;
	private PhotoGridAdapter adapter;

	private View rootView; // 根视图
	private LinearLayout backLayout;// 返回牌按钮
	private PopupWindow popupWindow; // 弹出窗体
	private LinearLayout popupLayout; // 包裹的布局

	private SharedPreferencesUtil prefs;
	private FileUtilsApp fileUtils;
	
	private TextView upCountText;// 已上传图片数量
	private Button clearButton;// 清除选中图片按钮
	private Button sendButton;// 传递选中图片去上传页面
	private LoadingDialog loadingDialog;// 上传dialog
	/**
	 * Message code that handleMessage treats as an upload response. It only needs to differ from
	 * the other handled code, 0x01.
	 */
	private final int uploadWhat = 4545;

	/**
	 * 初始化工具类
	 */
	private void initHelpers() {
		// Creates prefs, fileUtils and the dialog. Later steps such as readIntentExtras,
		// initViews, takePhoto and the handler all dereference these fields, so this must run
		// first.
		prefs = new SharedPreferencesUtil(this);	
		fileUtils = new FileUtilsApp(this);
		loadingDialog = new LoadingDialog(this, "正在上传,请稍等...");
	}

	/**
	 * 跳转页面
	 */
	// 进入下一步的标识
	private void openNextActivity() {
		// Parses ACTIVITY_TEMP_FLAG to choose the screen to return to. A missing or non-numeric
		// flag makes Integer.valueOf throw, the catch swallows it, and nothing opens; a number
		// outside 1–7 also does nothing. The activity itself is not finished here.
		try {
			Log.e("回去之前", prefs.getString("UP_TEMP_COUNT"));
			String flag = prefs.getString("ACTIVITY_TEMP_FLAG");
			Log.e("flag", flag);
			// ACTIVITY_TEMP_FLAG = 1
			switch (Integer.valueOf(flag)) {
			case 1:
				adapter.clearAll();
				System.gc();
				// 跳转购购房申请
				Intent imageIntent = new Intent(MainActivityPhoto2.this,
						PurchaseGuaranteeActivity.class);
				// uploadedFlag is "1" only if a "000" upload response arrived during this
				// activity's lifetime; otherwise it stays at its initial "0".
				imageIntent.putExtra("FILE_IS_UP", uploadedFlag
						.toString());
				imageIntent.putExtra("FILE_CODE", prefs
						.getString("FILE_CODE"));

				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("12")) {
					prefs.putString("UP_COUNT_12",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("13")) {
					prefs.putString("UP_COUNT_13",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("19")) {
					prefs.putString("UP_COUNT_19",
							prefs.getString("UP_COUNT"));
				}

				imageIntent.putExtra("UP_COUNT_12",
						prefs.getString("UP_COUNT_12"));
				imageIntent.putExtra("UP_COUNT_13",
						prefs.getString("UP_COUNT_13"));
				imageIntent.putExtra("UP_COUNT_19",
						prefs.getString("UP_COUNT_19"));
				startActivity(imageIntent);
				break;
			// ACTIVITY_TEMP_FLAG = 2
			case 2:
				adapter.clearAll();
				System.gc();
				// 跳转提留房屋
				Intent levyIntent = new Intent(MainActivityPhoto2.this,
						LevyHouseActivity.class);
				levyIntent.putExtra("FILE_IS_UP", uploadedFlag
						.toString());
				levyIntent.putExtra("FILE_CODE", prefs
						.getString("FILE_CODE"));

				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("23")) {
					prefs.putString("UP_COUNT_23",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("24")) {
					prefs.putString("UP_COUNT_24",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("19")) {
					prefs.putString("UP_COUNT_19",
							prefs.getString("UP_COUNT"));
				}

				levyIntent.putExtra("UP_COUNT_23",
						prefs.getString("UP_COUNT_23"));
				levyIntent.putExtra("UP_COUNT_24",
						prefs.getString("UP_COUNT_24"));
				levyIntent.putExtra("UP_COUNT_19",
						prefs.getString("UP_COUNT_19"));
				startActivity(levyIntent);
				break;
			// ACTIVITY_TEMP_FLAG = 3
			case 3:
				adapter.clearAll();
				System.gc();
				// 跳转购他人房屋
				Intent ohterhouseIntent = new Intent(MainActivityPhoto2.this,
						PurchaseOthersHouseActivity.class);
				ohterhouseIntent.putExtra("FILE_IS_UP", uploadedFlag
						.toString());
				ohterhouseIntent.putExtra("FILE_CODE", prefs
						.getString("FILE_CODE"));
				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("10")) {
					prefs.putString("UP_COUNT_10",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("11")) {
					prefs.putString("UP_COUNT_11",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("12")) {
					prefs.putString("UP_COUNT_12",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("13")) {
					prefs.putString("UP_COUNT_13",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("14")) {
					prefs.putString("UP_COUNT_14",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("15")) {
					prefs.putString("UP_COUNT_15",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("16")) {
					prefs.putString("UP_COUNT_16",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("17")) {
					prefs.putString("UP_COUNT_17",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("18")) {
					prefs.putString("UP_COUNT_18",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("19")) {
					prefs.putString("UP_COUNT_19",
							prefs.getString("UP_COUNT"));
				}

				ohterhouseIntent.putExtra("UP_COUNT_10",
						prefs.getString("UP_COUNT_10"));
				ohterhouseIntent.putExtra("UP_COUNT_11",
						prefs.getString("UP_COUNT_11"));
				ohterhouseIntent.putExtra("UP_COUNT_12",
						prefs.getString("UP_COUNT_12"));
				ohterhouseIntent.putExtra("UP_COUNT_13",
						prefs.getString("UP_COUNT_13"));
				ohterhouseIntent.putExtra("UP_COUNT_14",
						prefs.getString("UP_COUNT_14"));
				ohterhouseIntent.putExtra("UP_COUNT_15",
						prefs.getString("UP_COUNT_15"));
				ohterhouseIntent.putExtra("UP_COUNT_16",
						prefs.getString("UP_COUNT_16"));
				ohterhouseIntent.putExtra("UP_COUNT_17",
						prefs.getString("UP_COUNT_17"));
				ohterhouseIntent.putExtra("UP_COUNT_18",
						prefs.getString("UP_COUNT_18"));
				ohterhouseIntent.putExtra("UP_COUNT_19",
						prefs.getString("UP_COUNT_19"));
				startActivity(ohterhouseIntent);

				break;
			// ACTIVITY_TEMP_FLAG = 4
			case 4:
				adapter.clearAll();
				System.gc();
				// 跳转商贷还贷
				Intent repaymentIntent = new Intent(MainActivityPhoto2.this,
						RepaymentCommercialLoanActivity.class);
				repaymentIntent.putExtra("FILE_IS_UP", uploadedFlag
						.toString());

				repaymentIntent.putExtra("FILE_CODE", prefs
						.getString("FILE_CODE"));

				repaymentIntent.putExtra("COMMERCIAL_37_ONE", prefs
						.getString("COMMERCIAL_37_ONE"));
				repaymentIntent.putExtra("COMMERCIAL_37_TWO", prefs
						.getString("COMMERCIAL_37_TWO"));
				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("37")
						&& prefs.getString(
								"COMMERCIAL_37_ONE").equals(
								"1")) {
					prefs
							.putString(
									"COMMERCIAL_37_ONE_UP",
									prefs
											.getString("UP_COUNT"));
				}
				// This if starts a new chain. When FILE_CODE is 37, none of the else-if codes can
				// match anyway, so the split does not change which single key gets updated.
				if (prefs.getString("FILE_CODE")
						.equals("37")
						&& prefs.getString(
								"COMMERCIAL_37_TWO").equals(
								"2")) {
					prefs
							.putString(
									"COMMERCIAL_37_TWO_UP",
									prefs
											.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("14")) {
					prefs.putString("UP_COUNT_14",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("19")) {
					prefs.putString("UP_COUNT_19",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("15")) {
					prefs.putString("UP_COUNT_15",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("16")) {
					prefs.putString("UP_COUNT_16",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("17")) {
					prefs.putString("UP_COUNT_17",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("18")) {
					prefs.putString("UP_COUNT_18",
							prefs.getString("UP_COUNT"));
				}

				Log.e("FILE_CODE", prefs.getString("FILE_CODE"));
				Log.e("one", prefs.getString("COMMERCIAL_37_ONE_UP"));
				Log.e("two", prefs.getString("COMMERCIAL_37_TWO_UP"));

				repaymentIntent.putExtra("COMMERCIAL_37_ONE_UP",
						prefs.getString("COMMERCIAL_37_ONE_UP"));
				repaymentIntent.putExtra("COMMERCIAL_37_TWO_UP",
						prefs.getString("COMMERCIAL_37_TWO_UP"));

				repaymentIntent.putExtra("UP_COUNT_14",
						prefs.getString("UP_COUNT_14"));
				repaymentIntent.putExtra("UP_COUNT_19",
						prefs.getString("UP_COUNT_19"));
				repaymentIntent.putExtra("UP_COUNT_15",
						prefs.getString("UP_COUNT_15"));
				repaymentIntent.putExtra("UP_COUNT_16",
						prefs.getString("UP_COUNT_16"));
				repaymentIntent.putExtra("UP_COUNT_17",
						prefs.getString("UP_COUNT_17"));
				repaymentIntent.putExtra("UP_COUNT_18",
						prefs.getString("UP_COUNT_18"));
				startActivity(repaymentIntent);
				break;
			// ACTIVITY_TEMP_FLAG = 5
			case 5:
				adapter.clearAll();
				System.gc();
				// 跳转本行转入(29,30)
				Intent localIntent = new Intent(MainActivityPhoto2.this,
						FromXmActivity.class);
				// FILE_IS_UP is sent as "1" or "0", the string form of uploadedFlag.
				localIntent.putExtra("FILE_IS_UP", uploadedFlag.toString());
				localIntent.putExtra("FILE_CODE", prefs
						.getString("FILE_CODE"));
				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("29")) {
					prefs.putString("UP_COUNT_29",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("30")) {
					prefs.putString("UP_COUNT_30",
							prefs.getString("UP_COUNT"));
				}

				localIntent.putExtra("UP_COUNT_29",
						prefs.getString("UP_COUNT_29"));
				localIntent.putExtra("UP_COUNT_30",
						prefs.getString("UP_COUNT_30"));
				startActivity(localIntent);
				break;
			// ACTIVITY_TEMP_FLAG = 6
			case 6:
				adapter.clearAll();
				System.gc();
				// 跳转账户转入(31,30)
				Intent routIntent = new Intent(MainActivityPhoto2.this,
						ResidenceOutActivity.class);
				routIntent.putExtra("FILE_IS_UP", uploadedFlag.toString());
				routIntent.putExtra("FILE_CODE", prefs
						.getString("FILE_CODE"));
				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("31")) {
					prefs.putString("UP_COUNT_31",
							prefs.getString("UP_COUNT"));
				} else if (prefs.getString("FILE_CODE")
						.equals("30")) {
					prefs.putString("UP_COUNT_30",
							prefs.getString("UP_COUNT"));
				}

				routIntent.putExtra("UP_COUNT_31",
						prefs.getString("UP_COUNT_31"));
				routIntent.putExtra("UP_COUNT_30",
						prefs.getString("UP_COUNT_30"));
				startActivity(routIntent);
				break;

			// ACTIVITY_TEMP_FLAG = 7
			case 7:
				adapter.clearAll();
				System.gc();
				// 跳转死亡(48,49,50,51,52,53)
				Intent deathIntent = new Intent(MainActivityPhoto2.this,
						DeathActivity.class);
				deathIntent.putExtra("FILE_IS_UP", uploadedFlag.toString());
				deathIntent.putExtra("FILE_CODE",  prefs
						.getString("FILE_CODE"));
				deathIntent.putExtra("DEATH_ONE", prefs
						.getString("DEATH_ONE"));
				deathIntent.putExtra("DEATH_TWO", prefs
						.getString("DEATH_TWO"));
				// 以下是计数器
				if (prefs.getString("FILE_CODE")
						.equals("48")
						&& prefs.getString(
								"DEATH_ONE").equals(
								"1")) {
					prefs
							.putString(
									"UP_DEATH_48_ONE",
									prefs
											.getString("UP_COUNT"));
				}
				if (prefs.getString("FILE_CODE")
						.equals("48")
						&& prefs.getString(
								"DEATH_TWO").equals(
								"2")) {
					prefs
							.putString(
									"UP_DEATH_48_TWO",
									prefs
											.getString("UP_COUNT"));
				}else if (prefs.getString("FILE_CODE")
						.equals("49")) {
					prefs.putString("UP_COUNT_49",
							prefs.getString("UP_COUNT"));
				}else if (prefs.getString("FILE_CODE")
						.equals("50")) {
					prefs.putString("UP_COUNT_50",
							prefs.getString("UP_COUNT"));
				}else if (prefs.getString("FILE_CODE")
						.equals("51")) {
					prefs.putString("UP_COUNT_51",
							prefs.getString("UP_COUNT"));
				}else if (prefs.getString("FILE_CODE")
						.equals("52")) {
					prefs.putString("UP_COUNT_52",
							prefs.getString("UP_COUNT"));
				}else if (prefs.getString("FILE_CODE")
						.equals("53")) {
					prefs.putString("UP_COUNT_53",
							prefs.getString("UP_COUNT"));
				}

				deathIntent.putExtra("UP_DEATH_48_ONE",
						prefs.getString("UP_DEATH_48_ONE"));
				deathIntent.putExtra("UP_DEATH_48_TWO",
						prefs.getString("UP_DEATH_48_TWO"));
				deathIntent.putExtra("UP_COUNT_49",
						prefs.getString("UP_COUNT_49"));
				deathIntent.putExtra("UP_COUNT_50",
						prefs.getString("UP_COUNT_50"));
				deathIntent.putExtra("UP_COUNT_51",
						prefs.getString("UP_COUNT_51"));
				deathIntent.putExtra("UP_COUNT_52",
						prefs.getString("UP_COUNT_52"));
				deathIntent.putExtra("UP_COUNT_53",
						prefs.getString("UP_COUNT_53"));
				startActivity(deathIntent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取第一个界面传递过来的数据
	 * 
	 */
	public void readIntentExtras() {
		// Copies each extra into prefs only when present. A value from an earlier visit therefore
		// survives if the caller leaves that extra out.
		Intent intent = this.getIntent();
		try {
			// 传入文件unicode
			if (intent.getStringExtra("FILE_UNICODE") != null) {
				prefs.putString("FILE_UNICODE", intent
						.getStringExtra("FILE_UNICODE"));
				Log.e("文件unicode", prefs.getString("FILE_UNICODE"));
			}

			// 传入文件code
			if (intent.getStringExtra("FILE_CODE") != null) {
				Log.e("FILE_CODE", intent.getStringExtra("FILE_CODE"));
				// When onCreate calls this, initViews has not run yet, so adapter is still null.
				// This check avoids a NullPointerException, and the selection is not cleared at
				// that point.
				if (adapter != null) {
					adapter.clearAll();
				}
				prefs
						.putString("FILE_CODE", intent
								.getStringExtra("FILE_CODE"));
			}

			// 传入文件name
			if (intent.getStringExtra("FILE_NAME") != null) {
				prefs
						.putString("FILE_NAME", intent
								.getStringExtra("FILE_NAME"));
			}

			// 传入下一页面的标识
			if (intent.getStringExtra("ACTIVITY_TEMP_FLAG") != null) {
				prefs
						.putString("ACTIVITY_TEMP_FLAG", intent
								.getStringExtra("ACTIVITY_TEMP_FLAG"));
			}

			// 传入死亡标识
			if (intent.getStringExtra("DeathPositionUp") != null) {

				Log.e("DeathPositionUp", intent
						.getStringExtra("DeathPositionUp"));

				// "1" stores DEATH_ONE="1" and DEATH_TWO="0"; "2" stores the reverse. Any other
				// value leaves both keys unchanged.
				if (intent.getStringExtra("DeathPositionUp").equals(
						"1")) {
					prefs.putString("DEATH_ONE", intent
							.getStringExtra("DeathPositionUp"));
					prefs.putString("DEATH_TWO", "0");
				} else if (intent.getStringExtra("DeathPositionUp")
						.equals("2")) {
					prefs.putString("DEATH_TWO", intent
							.getStringExtra("DeathPositionUp"));
					prefs.putString("DEATH_ONE", "0");
				}

			}

			// 传入37状态标识
			if (intent.getStringExtra("common37Position") != null) {

				Log.e("common37Position", intent
						.getStringExtra("common37Position"));

				// Same scheme as the death flag: "1" or "2" selects which COMMERCIAL_37 key holds
				// the value, and the other is reset to "0".
				if (intent.getStringExtra("common37Position").equals(
						"1")) {
					prefs.putString("COMMERCIAL_37_ONE", intent
							.getStringExtra("common37Position"));
					prefs.putString("COMMERCIAL_37_TWO", "0");
				} else if (intent.getStringExtra("common37Position")
						.equals("2")) {
					prefs.putString("COMMERCIAL_37_TWO", intent
							.getStringExtra("common37Position"));
					prefs.putString("COMMERCIAL_37_ONE", "0");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void initViews() {
		// 已经上传几张
		upCountText = (TextView) findViewById(R.id.main_photo_up_num);
		// The label is shown only when a non-empty stored count parses above zero. For example,
		// "3" shows 已上传3张, while "0" leaves the layout's default visibility.
		if (!prefs.getString("UP_COUNT").equals("")) {
			upCount = Integer.valueOf(prefs.getString("UP_COUNT"));
			if (upCount > 0) {
				upCountText.setText("已上传" + upCount + "张");
				upCountText.setVisibility(View.VISIBLE);
			}
		}

		backLayout = (LinearLayout) findViewById(R.id.photo_up_back_linear);
		clearButton = (Button) findViewById(R.id.main_photo_clear_btn);
		backLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		// 由条目编辑窗口
		popupWindow = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows_photo, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Setting a background drawable, together with focusable and outside-touchable, lets a
		// touch outside the popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		Button bt1 = (Button) view.findViewById(R.id.pop_camera_btn);
		Button bt2 = (Button) view.findViewById(R.id.pop_choose_btn);
		Button bt3 = (Button) view.findViewById(R.id.pop_cancel_btn);
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);

		// 选中了的图片
		gridView = (GridView) findViewById(R.id.main_photo_gridView);
		adapter = new PhotoGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Log.e("arg2", "arg2");
				try {
					// 最后一个＋图标
					if (position == PhotoSelection.selectedImages.size()) {
						popupLayout.startAnimation(AnimationUtils.loadAnimation(
								MainActivityPhoto2.this,
								R.anim.activity_translate_in));
						popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0,
								0);
					} else {
						// 大图浏览查看
						Intent intent = new Intent(MainActivityPhoto2.this,
								PicturePreLookActivity.class);
						String path = PhotoSelection.selectedImages.get(position)
								.getPath();
						Log.e("path", path);
						intent.putExtra("myImgUrl", path);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// 传值到主页面
		sendButton = (Button) findViewById(R.id.main_photo_send_btn);
		sendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With at least one image, the whole shared list is returned as result code 1
				// under "data_photo". putParcelableArrayListExtra compiles only because
				// selectedImages is an ArrayList of a Parcelable type.
				if (PhotoSelection.selectedImages.size() < 1) {
					Toast.makeText(MainActivityPhoto2.this, "请选择材料", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent it = new Intent();
					it.putParcelableArrayListExtra(
							"data_photo",
							PhotoSelection.selectedImages);
					setResult(1, it);
					finish();
				}
			}
		});

	}

	/**
	 * Request code that onActivityResult matches to recognise the camera's return.
	 */
	private final int REQUESTCODECAMMER = 23432; // 相机请求code
	/**
	 * Kept as a field so the path written in takePhoto is still available when the delayed
	 * runnable in onActivityResult decodes the file.
	 */
	private StringBuilder photoPath = new StringBuilder("");// 保存最终图片路径
	private String fileName;// 文件名称
	private Uri photoUri;

	// 拍照片
	public void takePhoto() {
		try {
			// Runs only when external storage is mounted. The file name is FILE_NAME followed by
			// the current millisecond time and ".jpg", inside the photo directory from fileUtils,
			// so each capture gets a new name.
			String SDCardSate = Environment.getExternalStorageState();
			if (SDCardSate.equals(android.os.Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				String sssr = fileUtils.getPhotoDirPath();
				Log.e("存储目录path", sssr);
				fileName = prefs.getString("FILE_NAME")
						+ System.currentTimeMillis() + ".jpg";
				// Replaces the whole buffer, so photoPath always holds the latest capture's path.
				photoPath.replace(0, photoPath.toString().length(),
						sssr + File.separator + fileName);
				Log.e("存储路径finalPath", photoPath.toString());

				File picPath = new File(photoPath.toString());
				if (picPath.exists()) {
					picPath.delete();
				}
				// An empty file is created first, and its URI is passed as EXTRA_OUTPUT so the
				// camera app writes the full-size image there instead of returning a thumbnail.
				picPath.createNewFile();
				photoUri = Uri.fromFile(picPath);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, REQUESTCODECAMMER);
			} else {
				Log.e("内存卡", "内存卡没有准备好");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUESTCODECAMMER: // 拍照
			try {
				Log.e("ok", "拍照结束");
				// The work is posted to run 500 ms later on the main thread. It adds an image only
				// when fewer than nine are selected, the result code is -1 (Activity.RESULT_OK),
				// and the file exists.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// 检测容器个数
						if (PhotoSelection.selectedImages.size() < 9) {
							if (resultCode == -1) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.outHeight = 40;
								options.outHeight = 40;
								options.inJustDecodeBounds = false;
								// A sample size above 1 makes BitmapFactory decode a smaller
								// bitmap than the full photo. That keeps grid thumbnails cheaper
								// to hold in memory.
								options.inSampleSize = 5;
								File f = new File(photoPath.toString());
								if (f.exists()) {
									Bitmap bb = BitmapFactory.decodeFile(
											photoPath.toString(), options);
									Log.e("确认路径finalPath", photoPath.toString());
									ImageItem ii = new ImageItem();
									ii.setBitmap(bb);
									ii.setPath(photoPath.toString());
									ii.setSelected(true);
									ii.setSelected(true);
									// 注意，可在此添加到PhotoSelection容器进行页面适配
									PhotoSelection.selectedImages.add(ii);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}, 500);
			} catch (Exception e) {
				e.printStackTrace();
				// Only exceptions thrown while scheduling reach this catch. Work inside run()
				// happens later, outside this try.
				Toast.makeText(this, "请确认是否给予应用拍照权限", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	// 物理返回键触发的函数
	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes this activity directly. It runs the
		// same navigation as the back area.
		openNextActivity();
	}

	private NetworkClient tempStore = new NetworkClient();
	/**
	 * A mutable holder whose content is swapped between "0" and "1", and sent as FILE_IS_UP by
	 * openNextActivity.
	 */
	private StringBuilder uploadedFlag = new StringBuilder("0"); // 最终上传成功的标识
	private int upCount = 0;// 已上传数量

	/**
	 * Handler信息处理
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 更改状态
			case 0x01:
				adapter.notifyDataSetChanged();
				break;

			case uploadWhat:
				// The dialog is dismissed before parsing, so it closes whatever the response
				// contains.
				loadingDialog.dismiss();
				String res = msg.obj.toString();
				Log.e("upRes", res);
				try {
					JSONObject jObj = new JSONObject(res);
					Log.e("resCode", jObj.optString("resCode"));
					// resCode "000" marks success: set the flag to "1", delete the files via
					// fileUtils, clear the selection and show the count. Any other code sets the
					// flag to "0" and deletes the files. Unparseable JSON deletes the files but
					// leaves the flag as it was.
					if (jObj.optString("resCode").equals("000")) {
						// 标记为上传成功
						uploadedFlag.replace(0, uploadedFlag.toString()
								.length(), "1");
						// 清空选中容器
						fileUtils.deleteAllFiles();
						adapter.clearAll();
						Toast.makeText(MainActivityPhoto2.this, "上传成功", Toast.LENGTH_SHORT)
								.show();

						// 刷新页面
						upCountText.setText("已上传"
								+ prefs.getString("UP_COUNT") + "张");
						upCountText.setVisibility(View.VISIBLE);

					} else {
						uploadedFlag.replace(0, uploadedFlag.toString()
								.length(), "0");// 命名为失败
						fileUtils.deleteAllFiles();
						Toast.makeText(MainActivityPhoto2.this, "上传失败,请重新上传",
								Toast.LENGTH_SHORT).show();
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

	@Override
	public void onClick(View v) {
		// Each popup button dismisses the popup and clears its slide-in animation before acting,
		// so the next showing starts the animation fresh.
		switch (v.getId()) {
		case R.id.photo_up_back_linear: // 返回
			Log.e("back", "点击了返回按钮");
			// 跳转回主页面，并且更改上传状态
			openNextActivity();
			break;
		case R.id.main_photo_clear_btn: // 用户点击清楚按钮时
			adapter.clearAll();
			break;

		case R.id.pop_choose_btn: // 用户点击选择相册
			// The album is opened with startActivity, not for a result. The grid picks up its
			// changes to the shared list through onRestart.
			Intent intent = new Intent(this, AlbumActivity.class);
			this.startActivity(intent);
			overridePendingTransition(R.anim.activity_translate_in,
					R.anim.activity_translate_out);
			popupWindow.dismiss();
			popupLayout.clearAnimation();
			break;
		case R.id.pop_camera_btn: // 用户点击选择拍照
			popupWindow.dismiss();
			popupLayout.clearAnimation();
			takePhoto();
			break;
		case R.id.pop_cancel_btn: // 用户点击取消按钮
			popupWindow.dismiss();
			popupLayout.clearAnimation();
			break;
		default:
			break;
		}
	}

	// 图片适配器
	public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器

		private int selectedPosition = -1;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);

		}

		/**
		 * Clears the static list itself, not a copy. Every screen that reads
		 * PhotoSelection.selectedImages sees it empty afterwards.
		 */
		public void clearAll() {
			PhotoSelection.selectedImages.clear();
			notifyDataSetChanged();
		}

		public void removeAt(int index) {
			ImageItem item = PhotoSelection.selectedImages.get(index);
			PhotoSelection.selectedImages.remove(index);
			notifyDataSetChanged();
		}
		
		public int getCount() {
			// Adds one cell for the add tile until nine images are held. For example, 3 images
			// give 4 cells (0–2 images, 3 the add tile); 9 images give 9 cells and no add tile.
			return (PhotoSelection.selectedImages.size() == 9) ? 9
					: (PhotoSelection.selectedImages.size() + 1);
		}

		/**
		 * Returns placeholder values. The click listeners index the shared list by position
		 * instead of using these.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Views are recycled through ViewHolder. That is why the delete listener and the
		 * visibilities are set again on every bind: a reused view still carries the previous
		 * position's state.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.item_grida_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 删除单个条目
			holder.deleteButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (PhotoSelection.selectedImages.size() > 0
									&& position != PhotoSelection.selectedImages
											.size()) {
								removeAt(position);
							}
						}
					});

			// 判断删除按钮显示
			if (PhotoSelection.selectedImages.size() < 9) {
				// 如果当前位置是最后一个添加按钮，则隐藏删除按钮
				if (position == PhotoSelection.selectedImages.size()) {
					holder.deleteButton.setVisibility(View.GONE);
				} else {
					holder.deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				// 已经选满9张，增加上传按钮消失，但是删除按钮显示
				holder.deleteButton.setVisibility(View.VISIBLE);
			}

			// 判断加号显示
			if (position == PhotoSelection.selectedImages.size()) {
				// 加号图标默认，不应该被选中
				holder.image
						.setImageResource(R.drawable.icon_addpic_unfocused);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(PhotoSelection.selectedImages
						.get(position).getBitmap());
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public ImageView deleteButton;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg_photo);
		// The layout must be set before readIntentExtras and initViews. initViews looks up views
		// by id, and rootView must exist before the popup can be shown against it.
		AppManager.getInstance().addActivity(this); // 加入管理器

		// 初始化帮助类
		initHelpers();
		// 接收传递的数据
		readIntentExtras();

		// This is the attached content view of the window, used only as the parent view for
		// showAtLocation.
		rootView = findViewById(android.R.id.content);
		initViews();
	}

	// 销毁时候清空容器数值
	protected void onDestroy() {
		// The list is static and outlives this activity. Clearing it here makes the next instance
		// start empty.
		adapter.clearAll();
		super.onDestroy();
	}

	// 从相册返回时刷新网格
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from the album or preview screen, which may have changed the shared
		// list while this activity was stopped.
		adapter.notifyDataSetChanged();
	}
}
