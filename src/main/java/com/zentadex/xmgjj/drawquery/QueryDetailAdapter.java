/*
 * Renders QueryDetail records as rows showing account, masked names, reason name, formatted time,
 * amount and approval status. The last entry of each detail's approval list decides whether the
 * approval option row appears. drawType decides whether the transfer-in block appears. Views are
 * cached in a tag holder and rebound on every getView.
 */
package com.zentadex.xmgjj.drawquery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.List;

/**
 * 详细信息的适配器.
 * 
 */
public class QueryDetailAdapter extends BaseAdapter {

	private List<QueryDetail> details;
	private Context context;
	private LayoutInflater inflater;

	public QueryDetailAdapter(List<QueryDetail> details, Context context) {
		super();
		this.details = details;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * A null detail leaves every view unchanged, so a recycled row keeps its previous content.
	 */
	private void bindHolder(QueryDetailHolder holder, QueryDetail detail) {
		if (detail != null) {
			holder.acctText.setText(detail.getCustAcct());
			holder.nameText.setText(AppUtils.maskName(detail.getCustName()));
			// A new SqlUtil is built on each bind to look up the reason name under "ZQYY".
			holder.reasonText.setText(new SqlUtil(context).queryNameByCode(detail.getDrawReason(), "ZQYY"));

			// An input time of exactly 8 characters goes to the date-only formatter, and any other
			// length to the date-time formatter. A null time throws here.
			if (detail.getInputTime().length() == 8) {
				holder.timeText.setText(AppUtils.formatDateChinese(detail.getInputTime()));
			} else {
				holder.timeText.setText(AppUtils.formatDateTimeChinese(detail.getInputTime()));
			}

			List<QueryShenPi> list = detail.getShenPiList();
			// The latest approval record is taken as the list's last element. An empty list throws
			// IndexOutOfBoundsException, and DrawQueryActivity only opens the detail with at least
			// one record.
			QueryShenPi qi = list.get(list.size() - 1);

			holder.statusText.setText(detail.getApprStatusName());
			// Status "5" reveals the option row in red, showing the record's apprOption.
			if (qi.getApprStatus().equals("5")) {
				holder.apprOptionLayout.setVisibility(View.VISIBLE);
				holder.apprOptionText.setText(qi.getApprOption());
				holder.apprOptionText.setTextColor(Color.RED);
			}
			holder.amountText.setText(AppUtils.formatMoney(detail.getDrawAmt()));
			// drawType "1" hides the transfer-in block with GONE, so it takes no space. Any other
			// value, null included, shows it.
			if (detail.getDrawType() != null && detail.getDrawType().equals("1")) {
				holder.importLayout.setVisibility(View.GONE);
			} else {
				holder.importLayout.setVisibility(View.VISIBLE);
			}
			holder.typeText.setText(detail.getDrawTypeName());
			// Transfer-in account and name are masked by AppUtils before display, while the bank
			// name is shown as is.
			holder.targetAcctText.setText(AppUtils.maskAccountNumber(detail.getTraninAcct()));
			holder.targetNameText.setText(AppUtils.maskName(detail.getTraninAcctName()));
			holder.targetBankText.setText(detail.getTraninBank());
		}
	}

	public QueryDetail getDetail(int position) {
		return details.get(position);
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return getDetail(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueryDetail detail = details.get(position);
		QueryDetailHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.draw_query_detail_listview_item, null);
			holder = new QueryDetailHolder();

			holder.acctText = (TextView) convertView.findViewById(R.id.draw_query_detail_custAcct);
			holder.nameText = (TextView) convertView.findViewById(R.id.draw_query_detail_custName);
			holder.reasonText = (TextView) convertView.findViewById(R.id.draw_query_detail_drawReason);
			holder.timeText = (TextView) convertView.findViewById(R.id.draw_query_detail_inputTime);
			holder.statusText = (TextView) convertView.findViewById(R.id.draw_query_detail_apprStatusName);
			holder.apprTimeText = (TextView) convertView.findViewById(R.id.draw_query_detail_apprTimeYY);
			holder.apprOptionText = (TextView) convertView.findViewById(R.id.draw_query_detail_apprOption);
			holder.amountText = (TextView) convertView.findViewById(R.id.draw_query_detail_drawAmt);
			holder.targetAcctText = (TextView) convertView.findViewById(R.id.draw_query_detail_traninAcct);
			holder.targetNameText = (TextView) convertView.findViewById(R.id.draw_query_detail_traninAcctName);
			holder.targetBankText = (TextView) convertView.findViewById(R.id.draw_query_detail_traninBank);
			holder.apprOptionLayout = (LinearLayout) convertView.findViewById(R.id.draw_query_detail_apprOption_linear);
			holder.importLayout = (LinearLayout) convertView.findViewById(R.id.draw_query_detail_import_linear);
			holder.typeText = (TextView) convertView.findViewById(R.id.draw_query_detail_drawTypeName);

			convertView.setTag(holder);
		} else {
			holder = (QueryDetailHolder) convertView.getTag();
		}
		bindHolder(holder, detail);
		return convertView;
	}

	/**
	 * Holds the fourteen views found once per inflated row, so later binds skip findViewById.
	 */
	private class QueryDetailHolder {
		private TextView acctText;
		private TextView nameText;
		private TextView reasonText;
		private TextView timeText;
		private TextView statusText;
		private TextView apprTimeText;
		private TextView apprOptionText;
		private TextView amountText;
		private TextView targetAcctText;
		private TextView targetNameText;
		private TextView targetBankText;
		private LinearLayout apprOptionLayout;
		private LinearLayout importLayout;
		private TextView typeText;
	}

}
