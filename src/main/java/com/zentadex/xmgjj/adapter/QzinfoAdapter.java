/*
 * Shows Qzinfo records as rows of four text cells plus a detail control, and routes detail clicks
 * to a QzinfoItemClickListener. getView tags the detail TextView with its row position and makes
 * the adapter its click listener. onClick passes that view on, so the listener reads the position
 * from the view's tag to find the record.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.Qzinfo;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

/**
 * Qzinfo 列表
 */
public class QzinfoAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<Qzinfo> qzinfos;
	/**
	 * onClick calls this listener directly, so it must be set with setItemClickListener before any
	 * detail control can be clicked.
	 */
	private QzinfoItemClickListener itemClickListener;
	/**
	 * 构造函数
	 */
	public QzinfoAdapter() {

	}

	public interface QzinfoItemClickListener {
		void itemQzinfoClick(View v);
	}

	public void setItemClickListener(
			QzinfoItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 构造函数
	 */
	public QzinfoAdapter(List<Qzinfo> qzinfos, Context context) {
		this.context = context;
		// Held by reference and indexed directly, so it must be non-null; the no-argument
		// constructor leaves it null.
		this.qzinfos = qzinfos;
	}


	@Override
	public int getCount() {

		return qzinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return qzinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its cells cached only when none is recycled; otherwise the
		// holder from the tag is reused.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.item_qzinfo_details, null);
			holder.qzhView = (TextView) rowView
					.findViewById(R.id.item_qzinfo_details_ed1);
			holder.fwzlView = (TextView) rowView
					.findViewById(R.id.item_qzinfo_details_ed2);
			holder.fwytView = (TextView) rowView
					.findViewById(R.id.item_qzinfo_details_ed3);
			holder.jzmjView = (TextView) rowView
					.findViewById(R.id.item_qzinfo_details_ed4);
			holder.detailButton = (TextView) rowView
					.findViewById(R.id.item_qzinfo_details_tv5);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		Qzinfo mQzinfo = qzinfos.get(position);
		holder.qzhView.setText(mQzinfo.getQzh());
		holder.fwzlView.setText(mQzinfo.getFwzl());
		holder.fwytView.setText(mQzinfo.getFwyt());
		holder.jzmjView.setText(mQzinfo.getJzmj());
		// The position tag is refreshed on every bind because rows are recycled. It is stored as a
		// boxed Integer, which is what the listener gets from getTag.
		holder.detailButton.setTag(position);
		// The listener is always this adapter, so setting it again on each bind only replaces it
		// with itself.
		holder.detailButton.setOnClickListener(this);

		return rowView;

	}


	@Override
	public void onClick(View arg0) {
		// This receives the detail TextView tagged in getView, not the row.
		itemClickListener.itemQzinfoClick(arg0);
	}

	class ViewHolder {
		public TextView qzhView;
		public TextView fwzlView;
		public TextView fwytView;
		public TextView jzmjView;
		public TextView detailButton;
	}

}
