/*
 * Shows one service-guide entry. It takes a ServiceGuideD.sGuideD from extra "ABCDONE" and a title
 * from extra "ABCDTWO", puts the title in the header and loads the entry's URL into a WebView. The
 * back row just calls onBackPressed.
 */
package com.zentadex.xmgjj.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.ServiceGuideD;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppManager;

public class NewsDetailActivity extends Activity {
	
	private String title;
	private ServiceGuideD.sGuideD guideDetail;
	private WebView webView;
	private TextView titleView;
	private LinearLayout backLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		AppManager.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		// Both extras must be present before initViews runs, because it reads title and
		// guideDetail.
		guideDetail = (ServiceGuideD.sGuideD)intent.getSerializableExtra("ABCDONE");
		title = intent.getStringExtra("ABCDTWO");
		
		initViews();
	}
	
	private void initViews(){
		titleView = (TextView)findViewById(R.id.news_detail_tv);
		titleView.setText(title);
		
		webView = (WebView)findViewById(R.id.news_detail_web);
		// These three named JavaScript interfaces are removed before any page loads, so content
		// shown here cannot reach them. Saving form passwords is also turned off for this WebView.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("accessibility");
		webView.getSettings().setSavePassword(false);
		webView.loadUrl(guideDetail.getUrl());
		
		backLayout = (LinearLayout)findViewById(R.id.news_detail_back_linear);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
