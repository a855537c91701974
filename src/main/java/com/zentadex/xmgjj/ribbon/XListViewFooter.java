/*
 * A footer view for a list. It inflates the xlistview_footer layout into itself and lets the
 * owning list collapse or restore its content, read and set the content's bottom margin, and
 * switch the display between a ready hint, a loading spinner and a normal hint. It keeps no state
 * of its own: each call works directly on the inflated child views.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

public class XListViewFooter extends LinearLayout {
	private Context context;
	
	private View contentView;
	private View progressBar;
	private TextView hintTextView;
	
	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 初始化
	 */
	private void initView(Context context) {
		this.context = context;
		// The layout is inflated with no parent, so its root layout params are not applied; that
		// is why explicit params are set once it has been added.
		LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.xlistview_footer, null);
		addView(footerLayout);
		footerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.contentView = footerLayout.findViewById(R.id.xlistview_footer_content);
		this.progressBar = footerLayout.findViewById(R.id.xlistview_footer_progressbar);
		this.hintTextView = (TextView) footerLayout.findViewById(R.id.xlistview_footer_hint_textview);
	}
	
	/**
	 * Only the inner content collapses to zero height while the footer stays attached to the list;
	 * showContent undoes this by going back to WRAP_CONTENT.
	 */
	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}
	
	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * 获取底部距离
	 */
	public int getBottomMargin() {
		// The cast requires the content view's params to be LinearLayout.LayoutParams.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 设置底部距离
	 */
	public void setBottomMargin(int height) {
		// A negative value is ignored and the previous margin is kept, so setBottomMargin(-5)
		// changes nothing.
		if (height < 0) return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * 设置状态
	 * 
	 * @param state 1 准备, 2 加载, 其他为普通
	 */
	public void setState(int state) {
		// Every indicator is hidden first, so each branch only has to reveal its own. State 2
		// therefore shows the progress bar alone, and any value other than 1 or 2, such as 0,
		// shows the normal hint.
		hintTextView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintTextView.setVisibility(View.INVISIBLE);
		
		if (state == 1) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(R.string.xlistview_footer_hint_normal);
		}
	}
}
