/*
 * Lists loan repayment records, each showing date, summary, amount and remaining balance. The
 * adapter grows its own list through addDetails, which appends a page of records and refreshes the
 * view, so the list given to the constructor must be modifiable. getView reuses a cached holder
 * for each row and hands it to bindView together with the record at that position.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanInfoDetail;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.List;

public class LoanDetailAdapter extends BaseAdapter {

	private Context context;
	private List<LoanInfoDetail> details;

	public LoanDetailAdapter(List<LoanInfoDetail> details, Context context) {
		this.context = context;
		this.details = details;
	}

	/**
	 * An amount that does not parse is treated as 0, so it shows in red with no sign. Zero is red
	 * here too, whereas AccountDetailAdapter marks zero with "+". Other exceptions are printed,
	 * and the fields not yet filled stay blank.
	 */
	private void bindView(LoanDetailViewHolder holder, LoanInfoDetail detail) {
		// Clearing the fields first means a recycled row shows blanks, rather than another
		// record's text, when detail is null or a later step throws.
		holder.bankAcctDate.setText("");
		holder.bankSumy.setText("");
		holder.amount.setText("");
		holder.loanBal.setText("");
		try {
			if (detail != null) {
				holder.bankAcctDate.setText(AppUtils.formatDateChinese(detail.getBankAcctDate()));
				holder.bankSumy.setText(detail.getBankSumy());
				double amount = 0;
				try {
					amount = Double.valueOf(detail.getAmount());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// For example, "150.00" parses to 150, so a "+" is prepended before formatting and
				// the text is blue, while "-20" is shown red. The sign is added to the raw string
				// before formatMoney runs, not to the formatted result.
				if (amount > 0) {
					holder.amount.setText(AppUtils.formatMoney("+" + detail.getAmount()));
					holder.amount.setTextColor(Color.BLUE);
				} else {
					holder.amount.setText(AppUtils.formatMoney(detail.getAmount()));
					holder.amount.setTextColor(Color.RED);
				}

				holder.loanBal.setText(AppUtils.formatMoney(detail.getLoanBal()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LoanInfoDetail getDetailAt(int position) {
		return details.get(position);
	}

	/**
	 * A null page is ignored. A non-null page is appended as it is, even if it is empty or repeats
	 * records already in the list, and the view is refreshed.
	 */
	public void addDetails(List<LoanInfoDetail> details) {
		if (details != null) {
			this.details.addAll(details);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return getDetailAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoanDetailViewHolder mHolder;
		// The record is fetched before any view work, so a position outside the list fails before
		// anything is inflated.
		LoanInfoDetail detail = details.get(position);
		if (convertView == null) {
			mHolder = new LoanDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_loan_account_details, null);

			mHolder.bankAcctDate = (TextView) convertView.findViewById(R.id.loan_pay_detail_bankAcctDate);
			mHolder.bankSumy = (TextView) convertView.findViewById(R.id.loan_pay_detail_bankSumy);
			mHolder.amount = (TextView) convertView.findViewById(R.id.loan_pay_detail_amount);
			mHolder.loanBal = (TextView) convertView.findViewById(R.id.loan_pay_detail_loanBal);

			convertView.setTag(mHolder);
		} else {
			mHolder = (LoanDetailViewHolder) convertView.getTag();
		}
		bindView(mHolder, detail);
		return convertView;
	}

	private class LoanDetailViewHolder {
		public TextView bankAcctDate;
		public TextView bankSumy;
		public TextView amount;
		public TextView loanBal;
	}
}
