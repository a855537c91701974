/*
 * Shows one local image full screen in a black, title-less ImageView built in code, scaled to fit,
 * and closes on a tap. onCreate reads the path from the intent extra and hands it to
 * decodeForScreen, then shows either the bitmap or a short toast. The decoded bitmap is kept in a
 * field so onDestroy can detach it from the view and recycle it. decodeForScreen first reads only
 * the image bounds, then picks a power-of-two sample size against the longer screen side, then
 * decodes for real. It returns null on a missing file, a failed decode or running out of memory.
 */
package com.zentadex.xmgjj.photopicker.pactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * 大图浏览: 全屏显示一张本地图片, 路径由调用方以 "myImgUrl" 传入; 点击图片或返回键关闭。
 */
public class PicturePreLookActivity extends Activity {

	private ImageView imageView;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		imageView = new ImageView(this);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		//点击关闭
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(imageView);

		String path = getIntent().getStringExtra("myImgUrl");
		Log.e("myImgUrl", "" + path);
		bitmap = decodeForScreen(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按屏幕大小缩小采样读取图片, 避免大图占满内存; 文件不存在或无法解码时返回 null。
	 */
	private Bitmap decodeForScreen(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
			int sample = 1;
			// Example: a 4000x3000 photo on a 1080x1920 screen gives maxSide 1920. 4000/2 = 2000 ≥
			// 1920, so sample becomes 2; 4000/4 = 1000 < 1920 stops the loop, giving a 2000x1500
			// bitmap. If the bounds couldn't be read, the sizes are negative, the loop never runs
			// and the second decode returns null. The maxSide > 0 test stops an endless loop on a
			// zero-sized display.
			while (maxSide > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// Detach first so the view never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
}
