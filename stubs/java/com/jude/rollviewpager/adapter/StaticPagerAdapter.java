// Stand-in for the rollviewpager library's StaticPagerAdapter, not served by any registry; only the members this app calls.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are plain views: a subclass says how many pages there are
 * ({@link #getCount()}) and builds the view of each ({@link #getView(ViewGroup, int)}).
 * After notifyDataSetChanged() every page is built again from the current data.
 */
public abstract class StaticPagerAdapter extends PagerAdapter {

    /** Builds the view shown for page position. */
    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // pages are rebuilt from the adapter's data on every change
        return POSITION_NONE;
    }
}
