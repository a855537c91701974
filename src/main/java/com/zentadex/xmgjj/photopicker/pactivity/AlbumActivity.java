/*
 * Shows device images in a three-column grid, lets the user check some, and on confirm appends
 * them to the shared static list PhotoSelection.selectedImages. loadImages fills imagePaths when
 * the page is created and again after the permission answer. Checks stay in checkedPaths until
 * confirm turns each one into an ImageItem with its own thumbnail. toggle and confirm both count
 * the shared list plus the local checks against MAX_COUNT. Grid cells read imagePaths,
 * checkedPaths and the shared list on every bind, so each change is followed by
 * notifyDataSetChanged and updateTitle.
 */
package com.zentadex.xmgjj.photopicker.pactivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentadex.xmgjj.photopicker.putil.ImageItem;
import com.zentadex.xmgjj.photopicker.putil.PhotoSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册选图: 列出设备图片(媒体库 + 公共 Pictures/DCIM 目录), 勾选后点"完成"把所选图片以 ImageItem
 * 加入 PhotoSelection.selectedImages 并关闭; 连同已选的最多 9 张。"返回"不做改动直接关闭。
 */
public class AlbumActivity extends Activity {

	/** 已选图片的上限(与选图页网格一致) */
	private static final int MAX_COUNT = 9;
	/** 缩略图最长边(像素), 缩略图也随 ImageItem 传回选图页 */
	private static final int THUMB_SIZE = 160;
	private static final int REQUEST_READ_STORAGE = 101;

	private final List<String> imagePaths = new ArrayList<String>();	//设备图片路径
	private final Set<String> checkedPaths = new LinkedHashSet<String>();	//本页勾选的路径(按勾选顺序)
	/**
	 * The default size measure counts entries, so the cache holds at most 80 decoded thumbnails
	 * and drops the least recently used beyond that.
	 */
	private final LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(80);

	private AlbumAdapter adapter;
	private TextView titleText;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(buildViews());

		// The permission request is asynchronous, so the loadImages call below runs at once and
		// may find nothing; the result callback then loads again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
		}
		loadImages();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Reloads whether or not the permission was granted, because grantResults is not
		// inspected; after a denial the list simply comes back as it was.
		if (requestCode == REQUEST_READ_STORAGE) {
			loadImages();
		}
	}

	private int dp(int value) {
		// Converts dp to pixels and truncates the result; for example, dp(8) at density 2.0 gives
		// 16.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 代码构建界面: 顶部 返回 / 标题 / 完成, 下方图片网格。
	 */
	private View buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(dp(8), dp(4), dp(8), dp(4));

		Button backButton = new Button(this);
		backButton.setText("返回");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without touching checkedPaths or the shared list, so nothing checked on
				// this page is kept.
				finish();
			}
		});
		bar.addView(backButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		titleText = new TextView(this);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setTextColor(Color.BLACK);
		bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		Button okButton = new Button(this);
		okButton.setText("完成");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		bar.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		emptyText = new TextView(this);
		emptyText.setText("没有找到图片");
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setPadding(0, dp(24), 0, dp(24));
		emptyText.setVisibility(View.GONE);
		root.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		GridView gridView = new GridView(this);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(dp(4));
		gridView.setVerticalSpacing(dp(4));
		gridView.setPadding(dp(4), dp(4), dp(4), dp(4));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		adapter = new AlbumAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes imagePaths directly, which works because the adapter
				// reports imagePaths.size() as its count.
				toggle(imagePaths.get(position));
			}
		});
		root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/**
	 * 读取设备图片列表: 先查媒体库, 再补上公共 Pictures、DCIM 目录下的图片文件(去重), 新的在前。
	 */
	private void loadImages() {
		// An insertion-ordered set: media store paths come first in query order, and a scanned
		// file whose absolute path is already present is not added a second time.
		Set<String> paths = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA}, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Keeps only rows whose file still exists on disk, so stale media store rows
					// do not reach the grid.
					if (path != null && new File(path).isFile()) {
						paths.add(new File(path).getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			// A failed query is logged and the method goes on to the directory scan, so the list
			// can still be filled from files.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		List<File> files = new ArrayList<File>();
		try {
			// Depth 3 scans each folder itself plus three levels of subfolders, because the
			// recursion returns once depth drops below zero.
			collectImageFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 3);
			collectImageFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File[] sorted = files.toArray(new File[files.size()]);
		Arrays.sort(sorted, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Keeps the difference as a long and returns only its sign, which avoids the int
				// overflow that casting the difference could cause. A newer a sorts first: with
				// a=2000 and b=1000, d is -1000 and the result is -1. Equal times fall back to
				// name order.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : (d < 0 ? -1 : a.getName().compareTo(b.getName()));
			}
		});
		for (File file : sorted) {
			paths.add(file.getAbsolutePath());
		}

		imagePaths.clear();
		imagePaths.addAll(paths);
		// Drops checks for images that are no longer listed after a reload, so confirm cannot add
		// a path the grid no longer shows.
		checkedPaths.retainAll(paths);
		emptyText.setVisibility(imagePaths.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void collectImageFiles(File dir, List<File> out, int depth) {
		if (dir == null || depth < 0) {
			return;
		}
		File[] children = dir.listFiles();
		// listFiles returns null for an unreadable File or one that is not a directory, so such a
		// folder is skipped.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (!child.getName().startsWith(".")) {
					collectImageFiles(child, out, depth - 1);
				}
			} else if (isImageFile(child.getName())) {
				out.add(child);
			}
		}
	}

	private static boolean isImageFile(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".bmp") || lower.endsWith(".gif") || lower.endsWith(".webp");
	}

	/** 该路径是否已在选图页的已选列表中 */
	private static boolean isAlreadySelected(String path) {
		// Compares path strings, so the same file reached through a different path string is not
		// recognised as already selected.
		for (ImageItem item : PhotoSelection.selectedImages) {
			if (path.equals(item.getPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 勾选/取消一张图片; 连同已选列表超过 9 张时不再勾选。
	 */
	private void toggle(String path) {
		// Unchecking is tested first so that it always works, even when the limit has been
		// reached.
		if (checkedPaths.contains(path)) {
			checkedPaths.remove(path);
		} else if (isAlreadySelected(path)) {
			Toast.makeText(this, "该图片已选择", Toast.LENGTH_SHORT).show();
			return;
		} else if (PhotoSelection.selectedImages.size() + checkedPaths.size() >= MAX_COUNT) {
			Toast.makeText(this, "最多只能选择" + MAX_COUNT + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			checkedPaths.add(path);
		}
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	private void updateTitle() {
		titleText.setText("相册(" + (PhotoSelection.selectedImages.size() + checkedPaths.size())
				+ "/" + MAX_COUNT + ")");
	}

	/**
	 * 完成: 把勾选的图片加入 PhotoSelection.selectedImages 后关闭, 选图页回到前台时刷新网格。
	 */
	private void confirm() {
		for (String path : checkedPaths) {
			// The shared list may have grown since the user checked, so the limit and duplicates
			// are checked again here. Iteration follows check order, so the earliest checks win
			// when the limit cuts in.
			if (PhotoSelection.selectedImages.size() >= MAX_COUNT) {
				break;
			}
			if (isAlreadySelected(path)) {
				continue;
			}
			ImageItem item = new ImageItem();
			item.setPath(path);
			// Decodes a new thumbnail instead of taking one from thumbCache, so the ImageItem's
			// bitmap is unaffected by cache eviction or by evictAll in onDestroy; it is null if
			// decoding fails.
			item.setBitmap(decodeThumbnail(path));
			item.setSelected(true);
			PhotoSelection.selectedImages.add(item);
		}
		checkedPaths.clear();
		finish();
	}

	/**
	 * 缩小采样读取缩略图(最长边约 THUMB_SIZE), 无法解码时返回 null。
	 */
	private static Bitmap decodeThumbnail(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image bounds and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample while one more halving would still reach THUMB_SIZE. A 4000x3000
			// photo stops at 16, because 4000/32=125 is below 160, and decodes to about 250 pixels
			// on its longest side.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves
			// thumbnail memory.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap getThumbnail(String path) {
		Bitmap bitmap = thumbCache.get(path);
		// Decodes on a cache miss and caches only successful results, so a path that fails to
		// decode is tried again on every bind.
		if (bitmap == null) {
			bitmap = decodeThumbnail(path);
			if (bitmap != null) {
				thumbCache.put(path, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// Releases the cache's references when the page is destroyed.
		thumbCache.evictAll();
		super.onDestroy();
	}

	/**
	 * 图片网格适配器: 每格一张缩略图, 右上角复选框显示勾选状态(已在选图页的图片也显示为勾选)。
	 */
	private class AlbumAdapter extends BaseAdapter {

		private final Context context;

		AlbumAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				FrameLayout cell = new FrameLayout(context);
				int size = dp(110);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				holder = new ViewHolder();
				holder.imageView = new ImageView(context);
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imageView.setBackgroundColor(Color.LTGRAY);
				cell.addView(holder.imageView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				holder.checkBox = new CheckBox(context);
				//只显示状态, 点击由网格条目处理
				holder.checkBox.setClickable(false);
				holder.checkBox.setFocusable(false);
				cell.addView(holder.checkBox, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.RIGHT));
				cell.setTag(holder);
				convertView = cell;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = imagePaths.get(position);
			holder.imageView.setImageBitmap(getThumbnail(path));
			// Images already in the shared list show as checked, but tapping one only shows the
			// already-selected message.
			holder.checkBox.setChecked(checkedPaths.contains(path) || isAlreadySelected(path));
			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
