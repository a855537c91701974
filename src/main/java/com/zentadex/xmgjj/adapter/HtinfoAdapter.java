/*
 * Lists housing contract records, each row showing contract number, location, usage and area, plus
 * one clickable text view. Clicks on that view reach the adapter's onClick, which passes them on
 * to the HtinfoClickListener set through setHtinfoClickListener. The view's tag holds the row
 * position so the listener can find the record. The listener must be set before any row is
 * clicked.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.Htinfo;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

public class HtinfoAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Htinfo> htinfos = null;
	private HtinfoClickListener htinfoClickListener;

	/**
	 * This constructor leaves both the list and the context unset, so the list accessors work only
	 * with an adapter built through the two-argument constructor.
	 */
	public HtinfoAdapter() {

	}

	public interface HtinfoClickListener {
		void itemHtinfoClick(View v);
	}

	public HtinfoAdapter(List<Htinfo> htinfos, Context context) {
		this.context = context;
		this.htinfos = htinfos;
	}

	public void setHtinfoClickListener(HtinfoClickListener htinfoClickListener) {
		this.htinfoClickListener = htinfoClickListener;
	}

	@Override
	public int getCount() {
		return htinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return htinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HtinfoViewHolder holder;
		// A new row is inflated and its five views cached in a holder only when nothing is
		// available for reuse. Otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new HtinfoViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_htinfo_details, null);
			holder.contractNumber = (TextView) convertView
					.findViewById(R.id.item_htinfo_details_ed1);
			holder.location = (TextView) convertView
					.findViewById(R.id.item_htinfo_details_ed2);
			holder.usage = (TextView) convertView
					.findViewById(R.id.item_htinfo_details_ed3);
			holder.area = (TextView) convertView
					.findViewById(R.id.item_htinfo_details_ed4);
			holder.actionView = (TextView) convertView
					.findViewById(R.id.item_htinfo_details_tv5);
			convertView.setTag(holder);
		} else {
			holder = (HtinfoViewHolder) convertView.getTag();
		}

		Htinfo htinfo = htinfos.get(position);

		holder.contractNumber.setText(htinfo.getHth());
		holder.location.setText(htinfo.getFwzl());
		holder.usage.setText(htinfo.getFwyt());
		holder.area.setText(htinfo.getJzmj());
		// The tag and listener are reapplied on every bind, so a recycled row reports its current
		// position rather than the position it was first built for.
		holder.actionView.setTag(Integer.valueOf(position));
		holder.actionView.setOnClickListener(this);
		return convertView;
	}

	class HtinfoViewHolder {
		public TextView contractNumber;
		public TextView location;
		public TextView usage;
		public TextView area;
		public TextView actionView;
	}

	/**
	 * The view passed on carries the position tag. For example, a tag of Integer 3 points the
	 * listener at htinfos.get(3).
	 */
	@Override
	public void onClick(View v) {
		htinfoClickListener.itemHtinfoClick(v);
	}
}
