/*
 * Binds service-guide entries to list rows. Each row shows only the entry's name in the single
 * text view of the inflated row layout. Rows are reused through a holder kept in the view tag, so
 * findViewById runs once per inflated row.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.ServiceGuideD;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

/**
 * 服务指南列表适配器.
 */
public class ServiceGuideAdapter extends BaseAdapter {

	private Context context;
	private List<ServiceGuideD.sGuideD> items;

	/**
	 * Leaves items and context null, so getCount and getView need the two-argument constructor.
	 */
	public ServiceGuideAdapter() {
		super();
	}

	public ServiceGuideAdapter(List<ServiceGuideD.sGuideD> items, Context context) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceGuideHolder holder;
		if (convertView == null) {
			holder = new ServiceGuideHolder();
			// Inflating with a null root means the row's root layout attributes are not applied
			// from a parent. The holder then caches the name view so later rebinds only set text.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_service_guide, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_service_guide_tv1);
			convertView.setTag(holder);
		} else {
			holder = (ServiceGuideHolder) convertView.getTag();
		}
		ServiceGuideD.sGuideD d = items.get(position);
		holder.nameText.setText(d.getName());
		return convertView;
	}

	class ServiceGuideHolder {
		public TextView nameText;
	}
}
