/*
 * Builds a fixed menu of six entries from a built-in list of names and a parallel array of icon
 * resources. The entry at position n uses itemNames.get(n) and itemIcons[n], so the two must keep
 * the same length and order. An icon value of 0 marks a blank cell, whose icon and name are hidden
 * but which still takes up space in the menu.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

import java.util.ArrayList;

public class InformationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> itemNames = null;
	/**
	 * Each entry lines up with a name added in the constructor. The trailing 0 pairs with the last
	 * name and turns that cell into an empty placeholder.
	 */
	private int[] itemIcons = new int[] { R.mipmap.xxjcxx, R.mipmap.xxjctqmx,
			R.mipmap.xxdkxx, R.mipmap.tqjd, R.mipmap.dkjd, 0 };

	public InformationAdapter(Context context) {
		this.context = context;
		itemNames = new ArrayList<String>();
		itemNames.add("缴存信息");
		itemNames.add("缴存提取明细");
		itemNames.add("贷款信息");
		itemNames.add("提取进度");
		itemNames.add("贷款进度");
		itemNames.add("ddd");
	}

	@Override
	public int getCount() {
		return itemNames.size();
	}

	@Override
	public Object getItem(int position) {
		return itemNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_tools_show, null);
			InformationViewHolder holder = new InformationViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_tools_img_iv);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_tools_name_tv);
			convertView.setTag(holder);
		}
		InformationViewHolder holder = (InformationViewHolder) convertView
				.getTag();
		// Visibility is set in both branches because a recycled row may come from a hidden cell.
		// INVISIBLE is used rather than GONE so the blank cell keeps the same size as the others.
		if (itemIcons[position] == 0) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.name.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(itemIcons[position]);
			holder.name.setText(itemNames.get(position));
		}
		return convertView;
	}

	class InformationViewHolder {
		ImageView icon;
		TextView name;
	}

}
