/*
 * Shows a month-by-month repayment schedule from LoanD entries, grouped into years of twelve rows.
 * Rows are reused through a ViewHolder stored under the keyed tag R.id.tag_first. Each bind
 * decides from the position alone whether the row opens a year, then fills the month label and
 * three amount cells.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanD;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

/**
 * 贷款月还款明细
 */
public class LoanMonthAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and indexed directly, so it must be non-null; the no-argument constructor
	 * leaves it null.
	 */
	private List<LoanD> loanDetails;

	/**
	 * 构造函数
	 */
	public LoanMonthAdapter() {

	}

	/**
	 * 构造函数
	 */
	public LoanMonthAdapter(Context context, List<LoanD> list) {
		this.context = context;
		loanDetails = list;
	}

	@Override
	public int getCount() {

		return loanDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return loanDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "InflateParams", "ViewTag" })
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		final ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.item_month_loan1, null);
			holder.monthView = (TextView) rowView.findViewById(R.id.month_loan1_tv_1);
			holder.monthBView = (TextView) rowView.findViewById(R.id.month_loan1_tv_2);
			holder.monthIView = (TextView) rowView.findViewById(R.id.month_loan1_tv_3);
			holder.monthYView = (TextView) rowView.findViewById(R.id.month_loan1_tv_4);
			holder.yearView = (TextView) rowView.findViewById(R.id.month_loan1_tv);
			holder.yearLayout = (RelativeLayout) rowView.findViewById(R.id.month_loan1_rl1);
				
			// The holder is stored under the key R.id.tag_first and read back with the same key.
			// The two must match, or getTag returns null for a recycled row.
			rowView.setTag(R.id.tag_first, holder);
		} else {
			holder = (ViewHolder) rowView.getTag(R.id.tag_first);
		}
		// Positions 0, 12, 24 and so on start a year, and both the year text and its layout are
		// shown there. The other eleven rows of each year hide them. Both branches set visibility,
		// so a recycled row never keeps a stale header.
		if (position % 12 == 0) {
			holder.yearView.setVisibility(View.VISIBLE);
			holder.yearLayout.setVisibility(View.VISIBLE);
			// The text set here is replaced below, where the year label is always recomputed.
			holder.yearView.setText("第" + position % 12 + "年");
		} else {
			holder.yearView.setVisibility(View.GONE);
			holder.yearLayout.setVisibility(View.GONE);
		}
		LoanD loanD = loanDetails.get(position);
		// The year counts from one. Position 0 gives 第1年, position 12 gives 第2年 and position 25
		// gives 第3年. The label is written on every row, even where it is hidden.
		holder.yearView.setText("第" + (position / 12 + 1)+"年");
		// The month number comes from the entry's own getMonth, not from the position.
		holder.monthView.setText("第" + loanD.getMonth()+ "月");
		holder.monthBView.setText(loanD.getMonthB());
		holder.monthIView.setText(loanD.getMonthI());
		holder.monthYView.setText(loanD.getMonthY());
		return rowView;

	}

	class ViewHolder {
		public TextView monthView;
		public TextView monthBView;
		public TextView monthIView;
		public TextView monthYView;
		/**年**/
		public TextView yearView;
		public RelativeLayout yearLayout;
	}

}
