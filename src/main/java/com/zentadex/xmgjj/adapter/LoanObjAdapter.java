/*
 * Shows LoanObj entries as title/content rows of item_loan_num. Inflated rows are reused through a
 * ViewHolder kept in the view's tag.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanObj;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

/**
 * 贷款信息列表（标题/内容）
 */
public class LoanObjAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and indexed directly, so it must be non-null; the no-argument constructor
	 * leaves it null.
	 */
	private List<LoanObj> items;

	/**
	 * 构造函数
	 */
	public LoanObjAdapter(){
		
	}
	
	/**
	 * 构造函数
	 */
	public LoanObjAdapter(List<LoanObj> items,Context context ){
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
	public View getView(int position, View rowView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when none is recycled; otherwise its cached holder is reused.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.item_loan_num, null);
			holder.titleView =  (TextView) rowView.findViewById(R.id.loan_num_tv_1);
			holder.contentView =  (TextView) rowView.findViewById(R.id.loan_num_tv_2);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Both cells are rewritten on each bind, so recycled rows show only the current entry.
		LoanObj loanObj = items.get(position);
		holder.titleView.setText(loanObj.getTitle());
		holder.contentView.setText(loanObj.getContent());
		
		return rowView;

	}
	
	class ViewHolder {
		public TextView titleView;
		public TextView contentView;
	}
	
	

}
