/*
 * Turns a list of account detail records into list rows, one per record, each showing account,
 * date, amount, summary and balance. getCount and getItem read the caller's list directly, so
 * changes to that list appear only after the owning view refreshes. getView inflates a row once,
 * keeps its text views in a holder stored as the row's tag, and rebinds that holder whenever the
 * row is recycled.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.AccountDetail;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.TextFormatter;

import java.util.List;

public class AccountDetailAdapter extends BaseAdapter {
    private List<AccountDetail> details = null;
    private Context context;
    
    public AccountDetailAdapter(List<AccountDetail> details, Context context){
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	AccountDetailViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // five views are looked up once. Otherwise the holder saved in the tag is reused and no
        // lookups are repeated.
        if(convertView == null){
        	holder = new AccountDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account_details, null);
			holder.custAcct = (TextView) convertView.findViewById(R.id.item_account_details_ed1);
    		holder.bankAcctDate = (TextView) convertView.findViewById(R.id.item_account_details_ed2);
    		holder.amount = (TextView) convertView.findViewById(R.id.item_account_details_ed3);
    		holder.centSumy = (TextView) convertView.findViewById(R.id.item_account_details_ed4);
    		holder.balance = (TextView) convertView.findViewById(R.id.item_account_details_ed5);
            convertView.setTag(holder);
        }else{
        	holder = (AccountDetailViewHolder) convertView.getTag();
        }
        
        AccountDetail detail = details.get(position);
        
        holder.custAcct.setText(detail.getCustAcct());
		holder.bankAcctDate.setText(AppUtils.formatDateChinese(detail.getBankAcctDate()));
		holder.centSumy.setText(detail.getCentSumy());
		
		// getAmt must hold a numeric string, because Double.valueOf throws on anything else and
		// nothing here catches it. Zero and positive amounts get a "+" prefix and blue text, so
		// "0" shows as "+" followed by the formatted zero. Negative amounts keep their own minus
		// sign and turn red. Both branches set the colour, so a recycled row never carries over
		// the previous row's colour.
		if (Double.valueOf(detail.getAmt()) >= 0) {
			holder.amount.setText("+" + TextFormatter.formatMoney(detail.getAmt()));
			holder.amount.setTextColor(Color.BLUE);
		} else {
			holder.amount.setText(TextFormatter.formatMoney(detail.getAmt()));
			holder.amount.setTextColor(Color.RED);
		}
		
		holder.balance.setText(TextFormatter.formatMoney(detail.getBal()));
        
        return convertView;
    }
    
    class AccountDetailViewHolder{
    	public TextView custAcct;
    	public TextView bankAcctDate;
    	public TextView amount;
    	public TextView centSumy;
    	public TextView balance;
    }
}
