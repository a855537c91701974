/*
 * Generic RecyclerView holder that inflates a layout resource with the parent's context without
 * attaching it; subclasses override bind to fill the views for the item at an index, and the base
 * bind does nothing.
 */
package com.zentadex.xmgjj.image;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * base viewHolder
 */

public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(int layout, ViewGroup parent) {
        super(
                ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(layout, parent, false)
        );
    }

    /**
     * 将数据绑定到这里
     *
     * @param data
     * @param index
     */
    public void bind(T data, int index) {

    }
}
