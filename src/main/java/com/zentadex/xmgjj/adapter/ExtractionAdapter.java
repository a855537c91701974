/*
 * Shows a list of plain strings, one per row, each in a single text view. getItem returns the
 * string itself, and the item id is simply the position.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

import java.util.ArrayList;

public class ExtractionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> items = null;

	public ExtractionAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row gets a holder attached here. Both paths then read the holder
		// back from the tag, so the tag must always be set before that lookup.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_individual_extraction, null);
			ExtractionViewHolder holder = new ExtractionViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.item_individual_extraction_tv1);
			convertView.setTag(holder);
		}
		ExtractionViewHolder holder = (ExtractionViewHolder) convertView.getTag();
		holder.label.setText(items.get(position));
		return convertView;
	}
	
	class ExtractionViewHolder{
		 TextView label;
	}
}
