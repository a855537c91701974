/*
 * Fetches the list of image paths for the image type number passed in the launching Intent, then
 * shows those images one at a time, downloading each one only when it is needed. initViews sizes
 * the image box and calls loadImageList, which sends the request on a worker thread and hands the
 * reply to handler on the main thread. handler fills imagePaths from ROOT.BODY.files and starts an
 * ImageLoadTask for currentIndex. The next button advances currentIndex and starts another task,
 * and each task disables that button while it runs.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.ApiParams;
import com.zentadex.xmgjj.utils.JsonParser;
import com.zentadex.xmgjj.utils.JsonUtil;
import com.zentadex.xmgjj.utils.NetworkClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 图像浏览一次展示一张
 */
public class YantuActivity extends Activity implements View.OnClickListener {
	// 记录交易码
	private String trsCode = "9026";
	//记录图片编号
	private String imageTypeNo;
	private NetworkClient apiClient = new NetworkClient();
	// 显示的图片指示
	private int currentIndex = 0;
	// 该参保人全部图片路径
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * The params of the rel container, resized in initViews. showBitmap compares each image's
	 * intrinsic size against this width and height.
	 */
	private FrameLayout.LayoutParams imageLayoutParams;
	private TextView nextButton;
	// 获取网络图片信息
	private Bitmap downloadBitmap(String url) {
		// Stays null if connecting, reading or decoding throws, because every exception is caught
		// and dropped, so callers must handle a null result.
		Bitmap btmp = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			btmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}
		return btmp;
	}

	// 加载图片的异步线程
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			return loadBitmap(urls);
		}

		/**
		 * 加载当前下标对应的图片，传入的url参数不使用
		 */
		private Bitmap loadBitmap(String... urls) {
			// currentIndex is read on the background thread when the task runs. Because next is
			// unclickable during a task, the next button cannot move the index during a load.
			return downloadBitmap(imagePaths.get(currentIndex));
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
			// Blocking next stops a second, overlapping load from being started while this one
			// runs.
			nextButton.setClickable(false);
		}

		/**
		 * 加载进imageview
		 */
		private void showBitmap(Bitmap bm) {
			super.onPostExecute(bm);
			// Re-enabled even when bm is null, so a failed download still lets the user move on.
			nextButton.setClickable(true);
			if (bm != null) {
				hideProgress();
				imageView.setImageBitmap(bm);
				Drawable d = imageView.getDrawable();
				if (d != null) {
					// 图片的实际宽、高
					int intrinsicwidth = d.getIntrinsicWidth();
					int intrinsicheight = d.getIntrinsicHeight();
					// Example: a 1080x1920 screen gives an 864x1280 box. A 1000x800 image is wider
					// than the box, so CENTER_INSIDE shrinks it to fit. A 600x400 image fits, so
					// FIT_CENTER scales it up evenly to fill the box.
					if (intrinsicwidth > imageLayoutParams.width
							|| intrinsicheight > imageLayoutParams.height) {
						// 基准是宽或高，哪个超过了，就让图片缩小到ImageView的宽或高，一定要测量小的那个
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					} else {
						// 都小于imageview的宽高，就拉伸
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}

			}
		}

	}

	/**
	 * A Handler built without a Looper binds to the creating thread, here the main thread, so
	 * handleMessage can update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Removes the spinner shown by loadImageList before any branch runs.
			hideProgress();
			String info = msg.obj.toString();
			String head = JsonUtil.extractHead(info);

			JSONObject jsonObject = null;
			try {
				// If the head is not valid JSON, the reply is treated as a network fault and
				// nothing else is processed.
				jsonObject = new JSONObject(head);
			} catch (JSONException e) {
				Toast.makeText(YantuActivity.this, "网络故障!", Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (!TextUtils.isEmpty(info)
					&& !TextUtils.isEmpty(JsonParser.getResMsg(info))) {
				String resCode = jsonObject.optString("ResCode");
				// Per the toast, this code means the session timed out, so the user is sent to
				// login and this screen closes.
				if ("014".equals(resCode)) {
					Toast.makeText(YantuActivity.this, "操作超时,请重新登录!",
							Toast.LENGTH_LONG).show();
					startActivity(new Intent(YantuActivity.this,
							LoginActivity.class));
					YantuActivity.this.finish();
				} else {
					switch (msg.what) {
					// Matches the what value set by the worker thread in loadImageList.
					case 12362:
						if (resCode.equals("000")) {
							JSONArray files = null;
							try {
								JSONObject jo;
								jo = new JSONObject(info);
								JSONObject root = jo.getJSONObject("ROOT");
								JSONObject body = root.getJSONObject("BODY");
								files = body.getJSONArray("files");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (files != null) {
								for (int i = 0; i < files.length(); i++) {
									JSONObject jsonObject2;
									try {
										jsonObject2 = files.getJSONObject(i);
										// An entry without filePath is skipped. The others are
										// appended in array order, so index 0 is the first file.
										imagePaths.add(jsonObject2.getString("filePath"));
									} catch (JSONException e) {
									}
								}
								if (!imagePaths.isEmpty()) {
									// Only the first image is loaded here. The rest load one at a
									// time through the next button.
									new ImageLoadTask().execute(imagePaths.get(currentIndex));
								}
							}
						} else {
							String message = jsonObject.optString("ResMsg");
							Toast.makeText(YantuActivity.this, message,
									Toast.LENGTH_SHORT).show();
							// Any result code other than 000 shows ResMsg and leaves the screen.
							onBackPressed();
						}
						break;
					}
				}
			} else {
				Toast.makeText(YantuActivity.this, "服务器连接失败!",
						Toast.LENGTH_LONG).show();
			}
		};
	};

	private void initViews() {
		findViewById(R.id.shang).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		nextButton = (TextView)findViewById(R.id.next);
		Intent intent = getIntent();
		imageTypeNo = intent.getStringExtra("imgTypeNo");
		imageView = (ImageView) findViewById(R.id.yan_image);
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
		// 设置imagview的大小,以平铺imageview为准
		imageLayoutParams = (FrameLayout.LayoutParams) rel.getLayoutParams();
		// Integer arithmetic: 1080*4/5 = 864 and 1920*2/3 = 1280.
		imageLayoutParams.width = getDisplayMetrics().widthPixels * 4 / 5;
		imageLayoutParams.height = getDisplayMetrics().heightPixels * 2 / 3;
		// 将测量好大小的layoutparams应用到rel上
		rel.setLayoutParams(imageLayoutParams);
		// Called after imageTypeNo is read above, because the request body needs it.
		loadImageList();
	}

	/**
	 * 加载该参保人的全部图片路径
	 */
	private void loadImageList() {
		showProgress();
		HashMap<String, String> header = new HashMap<String, String>();
		header.putAll(ApiParams.buildHeader());
		header.put("TrsCode", trsCode);
		header.put("unitCode", "XMGJJ");
		header.put("TrsChildCode", "");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("imgTypeNo", imageTypeNo);
		final String request = JsonUtil.buildRequest(header, body);
		// The network call runs off the main thread, and its reply returns through handler as a
		// Message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = apiClient.sendRequest(request, trsCode);
				Message msg = new Message();
				msg.what = 12362;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}).start();
		
	}

	ProgressBar progressBar = null;// 加载进度条
	ViewGroup progressContainer = null;// 进度条容器

	private void showProgress() {
		// Each call adds a new bar to rel, and progressBar refers to the latest one, which is the
		// bar hideProgress removes.
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, so the rule is switched on.
		progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);// 居中
		progressLayoutParams.setMargins(0, 150, 0, 150);// 边距
		progressBar.setVisibility(View.VISIBLE);
		progressContainer = (ViewGroup) findViewById(R.id.rel);
		progressContainer.addView(progressBar, progressLayoutParams);
	}

	/**
	 * 隐藏加载进度
	 */
	private void hideProgress() {
		// The null check, plus clearing the field, makes repeated calls do nothing after the
		// first.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			progressContainer.removeView(progressBar);
			progressBar = null;
		}
	}

	private ImageView imageView;

	/*
	 * 获取屏幕信息
	 */
	public DisplayMetrics getDisplayMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shang:
			// The shang button acts as back.
			onBackPressed();
			break;
		case R.id.next:
			currentIndex++;
			// Example: with 3 paths and currentIndex at 2, next makes it 3, which is greater than
			// 2, so the toast shows, the index returns to 2 and no task starts.
			if (currentIndex > imagePaths.size() - 1) {
				Toast.makeText(this, "已经是最后一张了！", Toast.LENGTH_SHORT).show();
				currentIndex--;
			} else {
				new ImageLoadTask().execute(imagePaths.get(currentIndex));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews finds views by id.
		setContentView(R.layout.activity_yangtu);
		initViews();
	}
}
