/*
 * Builds the update prompt's layout in code, with scrollable text above a row of two equal-width
 * buttons, and wraps it in an AlertDialog created once. The cancel button dismisses directly. The
 * update button forwards to whatever listener is stored at click time, so it does nothing when
 * none is set. The dialog does not close itself on update; the listener can call dismiss().
 */
package com.zentadex.xmgjj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

/**
 * 新版本提示框: 显示调用方拼好的版本信息(版本号、大小、更新日志),
 * "立即更新"按钮(id 为 R.id.version_update)调用 setUpdateListener 设置的监听, "以后再说"只关闭.
 */
public class VersionUpdateDialog {

	private AlertDialog dialog;
	private View.OnClickListener updateListener;

	public VersionUpdateDialog(Context context, String content) {
		// 16 dp in pixels, e.g. 32 px at density 2.0; the bottom padding is half of that.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad / 2);

		ScrollView scroll = new ScrollView(context);
		TextView contentText = new TextView(context);
		contentText.setText(content);
		contentText.setTextSize(15);
		scroll.addView(contentText);
		// Weight 1 gives the scroll area any spare height in the vertical column.
		root.addView(scroll, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(context);
		cancelButton.setText("以后再说");
		Button updateButton = new Button(context);
		updateButton.setText("立即更新");
		// 调用方(如 AboutUsFragment)按这个 id 识别点击的是更新按钮
		updateButton.setId(R.id.version_update);
		// Width 0 with weight 1 on both buttons splits the row evenly between them.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(updateButton, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 监听在点击时读取, 所以 show() 之后再 setUpdateListener 也有效
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updateListener != null) {
					updateListener.onClick(v);
				}
			}
		});

		dialog = new AlertDialog.Builder(context).setTitle("发现新版本").setView(root).create();
	}

	public void setUpdateListener(View.OnClickListener listener) {
		this.updateListener = listener;
	}

	public void show() {
		// A second show() while the dialog is visible does nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
