/*
 * Shows loan-process records in a ListView, one item_loanflow_info row with nine text cells per
 * LoanFlow. getView reuses rows through a ViewHolder kept in the tag. It copies bank, branch,
 * organisation, address, status and loan code as they are. It passes the customer name,
 * certificate number and accept date through AppUtils.maskName, TextFormatter.maskIdCard and
 * DateUtils.parseDateToChinese before display. Any exception during binding is printed, and the
 * row is still returned, partly filled.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanFlow;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.DateUtils;
import com.zentadex.xmgjj.utils.TextFormatter;

import java.util.List;

/**
 * Item：贷款流程信息
 */
public class LoanFlowAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference and indexed by getCount, getItem and getView, so it must be non-null; the
	 * no-argument constructor leaves it null.
	 */
	private List<LoanFlow> loanFlows;

	/**
	 * 构造函数
	 */
	public LoanFlowAdapter() {

	}

	/**
	 * 构造函数
	 */
	public LoanFlowAdapter(List<LoanFlow> list, Context context) {
		this.context = context;
		loanFlows = list;
	}

	@Override
	public int getCount() {
		return loanFlows.size();
	}

	@Override
	public Object getItem(int position) {
		return loanFlows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		final ViewHolder holder;
		// A null rowView means a new row is inflated and its nine TextViews are cached. Otherwise
		// the holder stored in the tag is reused.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(
					R.layout.item_loanflow_info, null);
			holder.loanCodeView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed1);
			holder.bankNameView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed2);
			holder.branchNameView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed3);
			holder.bankOrgNameView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed4);
			holder.custNameView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed5);
			holder.certNoView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed6);
			holder.acceptDateView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed7);
			holder.houseAddrView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed8);
			holder.loanStatusView = (TextView) rowView
					.findViewById(R.id.item_loanflow_info_ed9);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// The plain fields are set first, so they are already shown if a later formatting call
		// throws.
		try {
			LoanFlow loanFlow = loanFlows.get(position);
			holder.bankNameView.setText(loanFlow.getBankName());
			holder.branchNameView.setText(loanFlow.getBranchName());
			holder.bankOrgNameView.setText(loanFlow.getBankOrgName());
			holder.houseAddrView.setText(loanFlow.getHouseAddr());
			holder.loanStatusView.setText(loanFlow.getLoanStatusName());
			holder.loanCodeView.setText(loanFlow.getLoanCode());
			// The three formatted cells are blanked before formatting. If, for example, maskIdCard
			// throws, the certificate and date cells of a recycled row stay empty instead of
			// showing another record's values.
			holder.custNameView.setText("");
			holder.certNoView.setText("");
			holder.acceptDateView.setText("");
			holder.custNameView.setText(AppUtils.maskName(loanFlow
					.getCustName()));
			holder.certNoView.setText(TextFormatter.maskIdCard(loanFlow
					.getCertNo()));
			holder.acceptDateView.setText(DateUtils.parseDateToChinese(loanFlow
					.getAcceptDate()));

		} catch (Exception e) {
			// The exception is only printed; getView still returns the row.
			e.printStackTrace();
		}
		return rowView;

	}

	class ViewHolder {
		public TextView loanCodeView;
		public TextView bankNameView;
		public TextView branchNameView;
		public TextView bankOrgNameView;
		public TextView custNameView;
		public TextView certNoView;
		public TextView acceptDateView;
		public TextView houseAddrView;
		public TextView loanStatusView;
	}

}
