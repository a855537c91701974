/*
 * Lists LoanGjjInfo loan records in a ListView. getView reuses rows through a ViewHolder kept in
 * the tag and hands each record to bindView. bindView reads the stored customer name from
 * SharedPreferencesUtil under the key custName, shows it masked, picks the role title by matching
 * that name, and fills the bank, flag, address and status cells. addInfos appends further records
 * to the same list and refreshes the view.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.LoanGjjInfo;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.SharedPreferencesUtil;

import java.util.List;

/*************************
 * 
 * 贷款查询GJJ listview的adapter
 * 
 */
public class LoanGjjInfoAdapter extends BaseAdapter {

	private List<LoanGjjInfo> infos;
	private Context context;
	/**
	 * Created once from the constructor's context and reused for every inflation.
	 */
	private LayoutInflater inflater;

	public LoanGjjInfoAdapter(List<LoanGjjInfo> infos, Context context) {
		super();
		this.infos = infos;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getInfo(arg0);
	}

	public LoanGjjInfo getInfo(int arg0) {
		return infos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// The record is fetched before the holder, so an out-of-range position throws here,
		// outside bindView's catch.
		final LoanGjjInfo loan = infos.get(arg0);
		ViewHolder holder;
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.loan_gjj_info_item, null);
			holder.titleView = (TextView) arg1
					.findViewById(R.id.loan_gjj_name_title);
			holder.custNameView = (TextView) arg1
					.findViewById(R.id.loan_gjj_custName);
			holder.bankNameView = (TextView) arg1
					.findViewById(R.id.loan_gjj_bankName);
			holder.pubFlagNameView = (TextView) arg1
					.findViewById(R.id.loan_gjj_busiPubFlagName);
			holder.houseAddrView = (TextView) arg1
					.findViewById(R.id.loan_gjj_houseAddr);
			holder.statusLayout = (LinearLayout) arg1
					.findViewById(R.id.loan_gjj_status_linear);
			holder.statusNameView = (TextView) arg1
					.findViewById(R.id.loan_gjj_status_name);

			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		bindView(holder, loan);
		return arg1;
	}

	private void bindView(ViewHolder vh, LoanGjjInfo loan) {
		try {
			if (loan != null) {
				// The name is read from preferences on every bind, so rows pick up a changed
				// stored name the next time they rebind.
				String custName = new SharedPreferencesUtil(context)
						.getString("custName");
				vh.custNameView.setText(AppUtils.maskName(custName));
				// The title is the stored name's role in this loan. text23 to text26 are checked
				// in that order and the first match wins. With no match the title keeps its
				// earlier text. A null field does not match.
				if (TextUtils.equals(loan.getText23(), custName)) {
					vh.titleView.setText("主借款人:");
				} else if (TextUtils.equals(loan.getText24(), custName)) {
					vh.titleView.setText("主借款人配偶:");
				} else if (TextUtils.equals(loan.getText25(), custName)) {
					vh.titleView.setText("第三方借款人:");
				} else if (TextUtils.equals(loan.getText26(), custName)) {
					vh.titleView.setText("第三方借款人配偶:");
				}

				vh.bankNameView.setText(loan.getText19());
				vh.pubFlagNameView.setText(loan.getText28());
				vh.houseAddrView.setText(loan.getText6());
				vh.statusNameView.setText(loan.getText27());
				// The status row is shown only when text30 is exactly "13" and is hidden in every
				// other case, null included, so a recycled row never keeps a stale visible state.
				if ("13".equals(loan.getText30())) {
					vh.statusLayout.setVisibility(View.VISIBLE);
				} else {
					vh.statusLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// The exception is only printed, and the cells after the failing call stay unbound.
			e.printStackTrace();
		}

	}

	private class ViewHolder {
		private TextView titleView;
		private TextView custNameView;
		private TextView bankNameView;
		private TextView pubFlagNameView;
		private TextView houseAddrView;
		private LinearLayout statusLayout;
		private TextView statusNameView;
	}

	public void addInfos(List<LoanGjjInfo> arg) {
		// A null argument is ignored. Otherwise the records are appended to the very list given to
		// the constructor, so that list must support addAll.
		if (arg != null) {
			infos.addAll(arg);
			// notifyDataSetChanged makes the ListView ask for its rows again, which covers the
			// appended records.
			notifyDataSetChanged();

		}
	}

}
