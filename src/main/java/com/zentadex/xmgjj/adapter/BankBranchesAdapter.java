/*
 * Binds a list of bank branch records to list rows, each showing a branch name, phone number and
 * address. Each row is inflated once and its text views are cached in a holder kept as the row's
 * tag, so a recycled row only receives new text.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.BankBranches;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

public class BankBranchesAdapter extends BaseAdapter
{
    private List<BankBranches> branches = null;
    private Context context;
    
    
    /**
     * This constructor leaves both the list and the context unset. getCount, getItem and getView
     * rely on the list, so they work only with an adapter built through the two-argument
     * constructor.
     */
    public BankBranchesAdapter(){
    }
    
    public BankBranchesAdapter(List<BankBranches> branches, Context context){
        this.context = context;
        this.branches = branches;
    }
    
    @Override
    public int getCount() {
        return branches.size();
    }

    @Override
    public Object getItem(int position) {
        return branches.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning is silenced because the row layout is inflated with a null parent view.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	BankBranchViewHolder holder;
        // With no recycled row, a new one is inflated and its three views are looked up once.
        // Otherwise the cached holder is read back from the tag.
        if(convertView == null){
            holder = new BankBranchViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_branches, null);
			holder.bankOrgName = (TextView) convertView.findViewById(R.id.item_bank_branches_tv1);
    		holder.linkTel = (TextView) convertView.findViewById(R.id.item_bank_branches_ed2);
    		holder.orgAddr = (TextView) convertView.findViewById(R.id.item_bank_branches_ed3);
            convertView.setTag(holder);
        }else{
        	holder = (BankBranchViewHolder) convertView.getTag();
        }
        
        BankBranches branch = branches.get(position);
        
        holder.bankOrgName.setText(branch.getBankOrgName());
        holder.linkTel.setText(branch.getLinkTel());
        holder.orgAddr.setText(branch.getOrgAddr());
        
        return convertView;
    }
    
    class BankBranchViewHolder{
    	public TextView bankOrgName;
    	public TextView linkTel;
    	public TextView orgAddr;
    }

}
