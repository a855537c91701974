// Stand-in for the rollviewpager library's RollPagerView, not served by any registry; only the members this app calls.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A banner: a {@link ViewPager} over the pages of its adapter that turns to the next page by itself
 * every play delay (after the last page it goes back to the first). It pauses while a finger is on
 * it and while it is off the window. With wrap_content height it is as tall as its tallest page.
 */
public class RollPagerView extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            schedulePlay();
        }
    };
    private PagerAdapter adapter;
    /** Time each page stays, in ms; 0 means no auto-play. */
    private int playDelay;
    /** Time a page turn takes, in ms; 0 means the pager's own speed. */
    private int animationDuration;
    private boolean attached;
    private boolean touching;
    /** True while a turn made here is starting, so the scroller uses the set time. */
    private boolean turning;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            schedulePlay();
        }
    };

    /**
     * The XML attributes reach only FrameLayout, whereas rollviewpager reads the play delay and
     * hint settings from them. This stub therefore starts with no auto-play until setPlayDelay is
     * called, and it never draws a page-indicator hint.
     */
    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        installTurnScroller();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        pager.setAdapter(adapter);
        schedulePlay();
    }

    /** Sets how long each page stays before the next one comes, in milliseconds. */
    public void setPlayDelay(int delay) {
        playDelay = Math.max(0, delay);
        schedulePlay();
    }

    /** Sets how long turning to the next page takes, in milliseconds. */
    public void setAnimationDurtion(int duration) {
        animationDuration = Math.max(0, duration);
    }

    private void schedulePlay() {
        handler.removeCallbacks(turnPage);
        if (playDelay > 0 && attached && !touching) {
            handler.postDelayed(turnPage, playDelay);
        }
    }

    private void showNextPage() {
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int next = (pager.getCurrentItem() + 1) % adapter.getCount();
        turning = true;
        try {
            pager.setCurrentItem(next, true);
        } finally {
            turning = false;
        }
    }

    /**
     * Gives the pager a scroller that takes the set animation time for the turns made here;
     * scrolls started by a swipe keep the time the pager asks for. Without access to the pager's
     * scroller the turns keep the pager's own speed.
     */
    private void installTurnScroller() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy,
                            turning && animationDuration > 0 ? animationDuration : duration);
                }
            });
        } catch (Exception e) {
            Log.w("RollPagerView", "page turns keep the pager's own speed", e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            schedulePlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            schedulePlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedulePlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        schedulePlay();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            int pageWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // the pager adds its pages when it is first measured
            pager.measure(pageWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            int tallest = 0;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                page.measure(pageWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                tallest = Math.max(tallest, page.getMeasuredHeight());
            }
            int height = tallest + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
