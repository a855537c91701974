/*
 * Shows one web page, whose address comes in the "url" intent extra, inside a WebView with
 * JavaScript on and cached copies preferred over the network; the exit view closes the screen
 * through the normal back action.
 */
package com.zentadex.xmgjj.guideview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentadex.xmgjj.personal.R;

public class SingleGkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gk);
		String url = getIntent().getStringExtra("url");

		final WebView webView = (WebView) findViewById(R.id.news_detail_web);

		// Link navigations are loaded into this same WebView instead of leaving the screen for
		// another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false; // 返回false
			}
		});

		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("accessibility");
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
		setting.setSavePassword(false);
		// Uses a cached copy whenever one exists, even an expired one, and goes to the network
		// only when there is none.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.loadUrl(url);

		findViewById(R.id.news_detail_exit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}
}
