/*
 * Displays an image file, passed by path, in a panel sized to the screen, and lets the user close
 * it or ask the server to delete it. initViews reads the extras, sizes the panel and loads the
 * image. A delete click shows a spinner, and requestDelete sends trade 9027 on a background
 * thread. The handler receives the reply on the main thread and either returns to login or
 * finishes with a result the caller can use to drop the item.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends Activity implements View.OnClickListener  {

	private ProgressDialog loadingDialog;
	private NetworkClient httpClient = new NetworkClient();
	/**
	 * Used both as the TrsCode field and as the second argument to httpClient.send, so the two
	 * always match.
	 */
	private String tradeCode = "9027";

	private File file;
	private String fileType;
	private String uniqueNo;

	private void initViews() {
		
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage("正在处理,请稍后");
		
		String path = getIntent().getStringExtra("path");
		// Read here and echoed back in the success result so the caller knows which item was
		// deleted; it defaults to 0 when the extra is absent.
		position = getIntent().getIntExtra("position", 0);
		fileType = getIntent().getStringExtra("fileType");
		uniqueNo = getIntent().getStringExtra("uniqueNo");
		
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);

		// Kept as a field because requestDelete builds the server file name from file.getName(); a
		// missing "path" extra makes new File(null) throw NullPointerException.
		file = new File(path);

		RelativeLayout re = (RelativeLayout) findViewById(R.id.rel);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) re
				.getLayoutParams();
		// Integer division truncates; on a 1080x1920 screen the panel becomes 864 wide (1080*4/5)
		// and 1280 high (1920*2/3).
		params.width = getScreenMetrics().widthPixels * 4 / 5;
		params.height = getScreenMetrics().heightPixels * 2 / 3;
		re.setLayoutParams(params);

		ImageView iv = (ImageView) findViewById(R.id.imgShow1);

		Glide.with(this).load(file).into(iv);
		
		// If the ImageView holds no drawable yet at this point, the scale type is left as the
		// layout sets it.
		Drawable drawable = iv.getDrawable();
        if (drawable != null) {
            int mDrawableWidth = drawable.getIntrinsicWidth();
            int mDrawableHeight = drawable.getIntrinsicHeight();
        	// An image that fits inside the panel, say 500x400 against 864x1280, gets FIT_CENTER
        	// and is scaled up to fill; a larger one gets CENTER_INSIDE and is only scaled down.
        	if (mDrawableWidth <= params.width && mDrawableHeight <= params.height) {
        		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
        }
	}

	private int position;

	private void requestDelete() {
		String imgTypeNo2=getIntent().getStringExtra("imgTypeNo2");
		
		HashMap<String, String> main = new HashMap<String, String>();
		main.putAll(ApiParams.buildHeader());
		main.put("TrsCode", tradeCode);
		main.put("TrsChildCode", "");
		
		HashMap<String, String> sub = new HashMap<String, String>();
		sub.put("busiType", "0");
		sub.put("uniqueNo", uniqueNo);
		sub.put("fileType", fileType);
		// Example: fileType "A", imgTypeNo2 "3" and file x.jpg give "A_3_x.jpg"; a missing
		// imgTypeNo2 extra concatenates as the text "null".
		sub.put("fileName", fileType + "_" + imgTypeNo2 + "_" + file.getName());
		
		final String requestBody = JsonUtil.buildRequest(main, sub);
		 
		 // The network call runs off the main thread; the Handler field, created with the
		 // activity, delivers the reply back on the main thread.
		 new java.lang.Thread(new Runnable() {
			
			@Override
			public void run() {
				String response = httpClient.send(requestBody, tradeCode);
				Message msg = new Message();
				msg.what = 12362;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		}).start();
	}

	public DisplayMetrics getScreenMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			onBackPressed();
			break;

		case R.id.delete:
			loadingDialog.show();
			requestDelete();
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any parsing so the spinner goes away on every path, including a
			// parse failure.
			if (loadingDialog.isShowing()) loadingDialog.dismiss();
			
			String response = msg.obj.toString();
			String returnString = JsonUtil.extractHead(response);
			JSONObject json;
			
			try {
				json = new JSONObject(returnString);
			} catch (JSONException e) {
				Toast.makeText(DialogActivity.this, "网络故障!", Toast.LENGTH_LONG)
				.show();
				return;
			}
			
			String resCode = json.optString("ResCode");
			
			// Checked before the switch, so this code ends the screen and opens LoginActivity
			// whatever request produced the reply.
			if ("014".equals(resCode)) {
				Toast.makeText(DialogActivity.this, "操作超时,请重新登录!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(DialogActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}
			
			switch (msg.what) {
			case 12362:
				
				if (resCode.equals("000")) {
					
					Toast.makeText(DialogActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent();
					
					intent.putExtra("position", position);
					intent.putExtra("pPostion", getIntent().getIntExtra("pPostion", 0));
					
					// Result code 1 carries position and pPostion (default 0) back to the caller
					// before the screen closes.
					setResult(1, intent);
					onBackPressed();
				} else {
					
					Toast.makeText(DialogActivity.this, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_layout);

		// initViews must follow setContentView because it looks up views from this layout.
		initViews();
	}
}
