/*
 * A pull-down header for a list. The caller sets its visible height directly, and its arrow, hint
 * text and progress bar reflect one of three states: 0 normal, 1 ready, 2 loading. The inflated
 * container starts at zero height. Bottom gravity keeps its content pinned to the lower edge, so
 * growing the height reveals the content from the bottom. setState compares the requested state
 * with the stored one to choose which arrow rotation to play, so every state change must go
 * through it.
 */
package com.zentadex.xmgjj.ribbon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

public class XListViewHeader extends LinearLayout {
	/**
	 * Because the header starts as normal, a first setState(0) returns straight away and changes
	 * nothing.
	 */
	private int state = STATE_NORMAL;
	
	private LinearLayout container;
	
	private ImageView arrow;
	private TextView hintTextView;
	private ProgressBar progressBar;

	/**
	 * Length in milliseconds of both arrow rotations.
	 */
	private final int rotateDuration = 180;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	
	/**
	 * 普通
	 */
	private static final int STATE_NORMAL = 0;
	
	/**
	 * 准备
	 */
	private static final int STATE_READY = 1;
	
	/**
	 * 加载
	 */
	private static final int STATE_LOADING = 2;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// A height of zero means the header takes no space until setVisiableHeight is called.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container, lp);
		
		// With bottom gravity, a header 20 px tall shows the bottom 20 px of the content rather
		// than the top.
		setGravity(Gravity.BOTTOM);
		
		arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		
		// Both rotations turn about the arrow's own centre. fillAfter keeps the arrow flipped
		// after the up rotation until the down rotation runs or the animation is cleared.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}
	
	public int getVisiableHeight() {
		// This returns the height last set in the layout params (0 at first), not the measured
		// height.
		return container.getLayoutParams().height;
	}

	public void setState(int state) {
		// Repeating the current state does nothing, so calls that repeat the same state do not
		// restart the arrow animation.
		if (state == this.state) return;
		
		// Loading hides the arrow and clears its rotation; the other two states show the arrow and
		// hide the spinner.
		if (state == STATE_LOADING) {
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch (state) {
		case STATE_NORMAL:
			// Ready to normal plays the down rotation. Loading to normal only clears the
			// animation, so the arrow reappears unrotated.
			if (this.state == STATE_READY) {
				arrow.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_LOADING) {
				arrow.clearAnimation();
			}
			hintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				// Any leftover rotation is cleared before the up rotation starts, so it always
				// begins from the upright position.
				arrow.clearAnimation();
				arrow.startAnimation(rotateUpAnimation);
				hintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_LOADING:
			hintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}

		// The new state is stored only after the switch, because the branches above compare it
		// with the previous state.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// A negative height is clamped, so -20 becomes 0.
		if (height < 0) height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}
}
