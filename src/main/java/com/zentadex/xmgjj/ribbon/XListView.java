/*
 * Extends ListView with pull-down refresh and pull-up load-more. At the top of the list, touch
 * moves grow the header's visible height; at the end, they grow the footer's bottom margin, both
 * at 1/1.8 of the finger distance. On release, passing a threshold calls onRefresh or onLoadMore
 * on the XListViewListener, and a Scroller animates the view back through computeScroll. The list
 * registers itself as its own scroll listener and passes events on to the one given to
 * setOnScrollListener. Callers end each cycle with stopRefresh or stopLoadMore.
 */
package com.zentadex.xmgjj.ribbon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * -1 marks that no previous touch position is known; every gesture end resets it.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private OnScrollListener scrollListener;
	private XListViewListener listener;

	// -- header view
	private XListViewHeader header;
	private RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * Measured once from headerContent after its first layout; it stays 0 until then.
	 */
	private int headerHeight;
	private boolean pullRefreshEnabled = true;
	private boolean refreshing = false;
	// -- footer view
	private XListViewFooter footer;
	private boolean pullLoadEnabled;
	private boolean loading;
	private boolean footerAdded = false;

	/** totalItemCount as reported by onScroll(...totalItemCount) */
	private int totalItemCount;

	// which view the scroller is moving back: header or footer
	private int scrollTarget;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * deltaY arrives already divided by OFFSET_RADIO. The state becomes 1 past headerHeight and 0
	 * otherwise, and is left alone while refreshing. setSelection(0) keeps the list at the top
	 * while the header grows.
	 */
	private void updateHeader(float deltaY) {
		header.setVisiableHeight((int) deltaY + header.getVisiableHeight());
		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisiableHeight() > headerHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
		setSelection(0);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header
				.findViewById(R.id.xlistview_header_time);
		footer = new XListViewFooter(context);
		header.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	/**
	 * Same scheme as updateHeader with a fixed threshold of 50: a margin of 60 sets state 1, and
	 * 40 sets state 0.
	 */
	private void updateFooter(float deltaY) {
		int bottomMargin = footer.getBottomMargin() + (int) deltaY;
		if (pullLoadEnabled && !loading) {
			if (bottomMargin > 50) {
				footer.setState(1);

			}
			else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(bottomMargin);
	}

	private void notifyScrollListener() {
		if (scrollListener instanceof XScrollListener)
			((XScrollListener) scrollListener).onXScrolling(this);
	}

	/**
	 * Targets headerHeight while a refresh runs and the header is taller, otherwise 0. With
	 * headerHeight 100 and visible height 150 during a refresh, the scroll runs from 150 by -50
	 * over 400 ms; without a refresh, it runs by -150.
	 */
	private void resetHeader() {
		int visiableHeight = header.getVisiableHeight();
		if (visiableHeight == 0 || refreshing && visiableHeight <= headerHeight) {
			return;
		}
		int finalHeight = 0;
		/**
		 * default:normal status
		 **/
		if (refreshing && visiableHeight > headerHeight) {
			finalHeight = headerHeight;
		}
		scrollTarget = SCROLLBACK_HEADER;
		scroller.startScroll(0, visiableHeight, 0, finalHeight - visiableHeight,
				400);
		invalidate();
	}

	private void resetFooter() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollTarget = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	private void startLoadMore() {
		loading = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public interface XListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			resetHeader();
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(0);
		}
	}


	/**
	 * Each frame writes the Scroller's current value to the view named by scrollTarget, and
	 * invalidates again until the animation ends.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == SCROLLBACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Cached so onTouchEvent can tell when the last position, footer view included, is
		// visible.
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(arg0, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}

	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers gestures whose ACTION_DOWN never reached this view, so the first delta is not
		// measured from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				// A 90-unit finger move adds 90 / 1.8 = 50 to the header height. The footer gets
				// the negated delta, so an upward drag grows its margin.
				updateHeader(deltaY / OFFSET_RADIO);
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooter(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, such as up or cancel, ends the gesture. It starts a refresh or load if
		// its threshold was passed, then animates the view back.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnabled
						&& header.getVisiableHeight() > headerHeight) {
					refreshing = true;
					header.setState(2);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeader();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				if (pullLoadEnabled && (footer.getBottomMargin() > 50)
						&& !loading) {
					startLoadMore();
				}
				resetFooter();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter is set, so replacing the adapter does
		// not add it again.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the listener instead of registering it, because init made this view the real
		// scroll listener, which passes events on from onScroll and onScrollStateChanged.
		scrollListener = l;
	}

	/**
	 * Disabling hides the footer content and removes its click handler. Enabling resets loading
	 * and also lets a tap on the footer start loading.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hideContent();
			footer.setOnClickListener(null);
			setFooterDividersEnabled(false);
		}else {
			loading = false;
			footer.showContent();
			footer.setState(0);
			setFooterDividersEnabled(true);
			footer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!loading) {
						startLoadMore();
					}
				}
			});
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(INVISIBLE);
		} else {
			headerContent.setVisibility(VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}
	public interface XScrollListener extends OnScrollListener {
		void onXScrolling(View view);
	}
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	

}
