/*
 * Lists a customer's loans as numbered rows, each with three buttons whose clicks are reported
 * back to the caller. Each row's ViewHolder holds its text cells, its buttons and the position the
 * row currently shows; getView refreshes that position on every bind. A button click passes the
 * position to whichever of PayDetailListener, OverdueDetailListener or LookDetailListener has been
 * set. bindView fills the role label, masked stored name, address and bank, and addLoans appends
 * more loans and refreshes the list.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 贷款查询
 */
public class LoanInfoQueryAdapter extends BaseAdapter {
	/**
	 * Each callback receives the adapter position of the row whose button was pressed; getLoan
	 * maps that position back to the record.
	 */
	public interface OverdueDetailListener {
		public void onOverdueClick(int position);
	}

	public interface LookDetailListener {
		public void onLookClick(int position);
	}

	public interface PayDetailListener {
		public void onPayClick(int position);
	}

	private LayoutInflater inflater;
	/**
	 * The caller's list, held by reference. addLoans appends to it in place.
	 */
	private List<LoanGjjInfo> loans;
	
	private Context context;
	/**
	 * Each of the three listeners may stay null; clicks on its button are then ignored.
	 */
	private PayDetailListener payListener;
	private OverdueDetailListener overdueListener;
	private LookDetailListener lookListener;

	public LoanInfoQueryAdapter(Context context, List<LoanGjjInfo> loans) {
		super();
		this.context = context;
		this.loans = loans;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return loans.size();
	}

	@Override
	public Object getItem(int position) {
		return getLoan(position);
	}

	public LoanGjjInfo getLoan(int position) {
		return loans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setLookListener(LookDetailListener lookListener) {
		this.lookListener = lookListener;
	}

	public void setOverdueListener(OverdueDetailListener overdueListener) {
		this.overdueListener = overdueListener;
	}

	public void setPayListener(PayDetailListener payListener) {
		this.payListener = payListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The record is fetched first, so an out-of-range position throws before any row is
		// inflated or reused.
		final LoanGjjInfo loan = loans.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.loan_info_query_item, null);
			holder.numView = (TextView) convertView
					.findViewById(R.id.loan_info_num);
			holder.classView = (TextView) convertView
					.findViewById(R.id.loan_info_id_class);
			holder.custNameView = (TextView) convertView
					.findViewById(R.id.loan_info_custName);
			holder.houseAddrView = (TextView) convertView
					.findViewById(R.id.loan_info_houseAddr);
			holder.bankNameView = (TextView) convertView
					.findViewById(R.id.loan_info_bankName);
			holder.payButton = (Button) convertView
					.findViewById(R.id.loan_info_pay_dai_detail_btn);
			holder.overdueButton = (Button) convertView
					.findViewById(R.id.loan_info_overdue_detail_btn);
			holder.lookButton = (Button) convertView
					.findViewById(R.id.loan_info_look_detail_btn);

			convertView.setTag(holder);

			// Click handlers are attached once per inflated row and read the row's current position
			// from the holder. The listener fields are read at click time, so a listener set later still
			// takes effect.
			holder.payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (payListener != null) {
						payListener.onPayClick(holder.position);
					}
				}
			});
			holder.overdueButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (overdueListener != null)
						overdueListener.onOverdueClick(holder.position);
				}
			});
			holder.lookButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (lookListener != null)
						lookListener.onLookClick(holder.position);
				}
			});

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position must be written on every bind, not only at inflation, because a recycled
		// row keeps its click handlers and they read this field. Without it, a click would report
		// the row's earlier position.
		holder.position = position;
		// The label counts from one: position 0 reads "贷 款  1", position 4 reads "贷 款  5". It
		// is written on every bind.
		holder.numView.setText("贷 款  " + (position + 1));
		bindView(holder, loan);
		return convertView;
	}

	private void bindView(ViewHolder holder, LoanGjjInfo loan) {
		try {
			// The stored customer name decides the role label. text23 to text26 are tried in that
			// order, the first match wins, and with no match the label keeps its earlier text. Any
			// exception is printed and the rest of the row stays unbound.
			String custName = new SharedPreferencesUtil(context).getString("custName");
			if (TextUtils.equals(loan.getText23(), custName)) {
				holder.classView.setText("主借款人:");
			} else if (TextUtils.equals(loan.getText24(), custName)) {
				holder.classView.setText("主借款人配偶:");
			} else if (TextUtils.equals(loan.getText25(), custName)) {
				holder.classView.setText("第三方借款人:");
			} else if (TextUtils.equals(loan.getText26(), custName)) {
				holder.classView.setText("第三方借款人配偶:");
			}

			// The masked name comes from preferences, not from the loan record, so every row shows
			// the same name.
			holder.custNameView.setText(AppUtils.maskName(custName));
			holder.houseAddrView.setText(loan.getText6());
			holder.bankNameView.setText(loan.getText19());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ViewHolder {
		TextView numView;
		TextView classView;
		TextView custNameView;
		TextView houseAddrView;
		TextView bankNameView;
		Button payButton;
		Button overdueButton;
		Button lookButton;
		/**
		 * The position the row currently displays, kept for the button handlers.
		 */
		int position;
	}

	public void addLoans(List<LoanGjjInfo> arg) {
		// A null argument is ignored. Otherwise the list is extended in place and the ListView is
		// told to rebind.
		if (arg != null) {
			loans.addAll(arg);
			notifyDataSetChanged();
		}

	}
}
