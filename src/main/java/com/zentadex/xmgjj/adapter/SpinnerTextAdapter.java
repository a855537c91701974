/*
 * Supplies spinner rows from a list of strings, inflating a one-text-view layout and reusing it
 * through a tag holder. updateItems swaps in a new list and refreshes attached views.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

import java.util.List;

public class SpinnerTextAdapter extends BaseAdapter {
	private List<String> items = null;
	private Context context;
	
	public SpinnerTextAdapter(Context context,List<String> items) {
		super();
		this.context = context;
		this.items = items;
	}

	/**
	 * A null list is ignored and the current items stay. Otherwise the reference is replaced and
	 * notifyDataSetChanged redraws.
	 */
	public void updateItems(List<String> items) {
		if (items != null) {
			this.items = items;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_spinner_show, null);
			SpinnerHolder holder = new SpinnerHolder();
			holder.label = (TextView) view.findViewById(R.id.item_spinner_tv);
			view.setTag(holder);
		}
		SpinnerHolder holder = (SpinnerHolder) view.getTag();
		// TextUtils.isEmpty is true for null or "", and the label is then left untouched, so a
		// reused view keeps its earlier text.
		if (!TextUtils.isEmpty(items.get(position))) {
			// Only row 0 whose text contains "请选择" is made focusable. Every other row sets it
			// false explicitly, because a recycled view keeps its earlier state.
			if(position==0&&items.get(position).contains("请选择")){
				holder.label.setFocusable(true);
			}else {
				holder.label.setFocusable(false);
			}
			holder.label.setText((items.get(position)));
		}
		return view;
	}

	class SpinnerHolder {
		TextView label;
	}
}
