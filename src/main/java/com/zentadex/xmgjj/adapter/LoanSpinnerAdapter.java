/*
 * Supplies loan accounts to a list or dropdown, each row showing the account name. getView gets an
 * inflater from the context on every call, reuses the row's cached holder when it can and binds
 * the loan at that position. Only getView is overridden, and BaseAdapter's getDropDownView
 * delegates to it, so dropdown rows use the same layout.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.Loan;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

public class LoanSpinnerAdapter extends BaseAdapter {
	private List<Loan> loans = null;
	private Context context;
	private LayoutInflater inflater;

	public LoanSpinnerAdapter(Context context, List<Loan> loans) {
		this.loans = loans;
		this.context = context;
	}

	private class LoanSpinnerViewHolder {
		TextView accountName;
	}

	/**
	 * A null loan is skipped, which leaves a recycled row showing its previous text.
	 */
	private void bindLoan(Loan item, LoanSpinnerViewHolder holder) {

		if (item != null) {
			holder.accountName.setText(item.getAccountName());
		}

	}

	public Loan getLoanAt(int position) {
		return loans.get(position);
	}

	@Override
	public int getCount() {
		return loans.size();
	}

	@Override
	public Object getItem(int position) {
		return getLoanAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoanSpinnerViewHolder viewHolder;
		Loan loan = loans.get(position);
		inflater = LayoutInflater.from(context);
		if (convertView == null) {
			viewHolder = new LoanSpinnerViewHolder();
			convertView = inflater.inflate(R.layout.loan_spinner_item, null);
			viewHolder.accountName = (TextView) convertView.findViewById(R.id.loan_account);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LoanSpinnerViewHolder) convertView.getTag();
		}
		bindLoan(loan, viewHolder);
		return convertView;
	}

}
