/*
 * Feeds a ListView with repayment-trial rows: each LoanDetails entry fills the five text cells of
 * an inflated item_repayment_trial row. Rows are inflated once and then reused through a
 * ViewHolder kept in the view's tag, so findViewById runs only when the list hands in no recycled
 * row.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanDetails;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

/**
 * 贷款试算还款明细
 */
public class LoanDetailsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and indexed directly by getCount, getItem and getView, so it must be
	 * non-null; the no-argument constructor leaves it null.
	 */
	private List<LoanDetails> details;

	/**
	 * 构造函数
	 */
	public LoanDetailsAdapter(){
		
	}
	
	/**
	 * 构造函数
	 */
	public LoanDetailsAdapter(List<LoanDetails> details,Context context ){
		this.context = context;
		this.details = details;
	}
	@Override
	public int getCount() {

		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow list order rather than the entry
		// itself.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		final ViewHolder holder;
		// A null rowView means there is no recycled row, so a new one is inflated and its five
		// TextViews are cached in the holder. Otherwise the cached holder is read back from the
		// tag.
		if (rowView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent skips the parent's layout params; the lint warning for
			// this is suppressed on getView.
			rowView = LayoutInflater.from(context).inflate(R.layout.item_repayment_trial, null);
			holder.payNumView =  (TextView) rowView.findViewById(R.id.item_repayment_trial_ed1);
			holder.payAmtView =  (TextView) rowView.findViewById(R.id.item_repayment_trial_ed2);
			holder.principalView =  (TextView) rowView.findViewById(R.id.item_repayment_trial_ed3);
			holder.interestView =  (TextView) rowView.findViewById(R.id.item_repayment_trial_ed4);
			holder.residualView =  (TextView) rowView.findViewById(R.id.item_repayment_trial_ed5);
			
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// Every cell is rewritten on each bind, so a recycled row never shows the previous entry's
		// values.
		LoanDetails loan = details.get(position);
		holder.payNumView.setText(loan.getPayNum());
		holder.payAmtView.setText(loan.getMthPayAmt());
		holder.principalView.setText(loan.getMthPayPincipal());
		holder.interestView.setText(loan.getMthPayInterest());
		holder.residualView.setText(loan.getResPincipal());
		
		return rowView;

	}
	
	class ViewHolder {
		public TextView payNumView;
		public TextView payAmtView;
		public TextView principalView;
		public TextView interestView;
		public TextView residualView;
	}
	
	

}
