/*
 * Lists family members, each row showing a name and two buttons. The adapter acts as the click
 * listener for every button. It forwards each click to the ItemClickListener registered through
 * setItemClickListener, and each button carries its row position as a tag so the receiver can look
 * up the member. setItemClickListener must be called before any button is clicked, because onClick
 * calls the listener without checking it.
 */
package com.zentadex.xmgjj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.FamilyContact;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

public class FamilyContactAdapter extends BaseAdapter implements
		View.OnClickListener {

	public static final class FamilyContactViewHolder {
		Button firstButton;
		Button secondButton;
		TextView memberName;
	}

	public interface ItemClickListener {
		void itemClick(View v);
	}

	private Context context;
	private List<FamilyContact> contacts;
	private ItemClickListener itemClickListener;

	public FamilyContactAdapter(List<FamilyContact> contacts, Context context) {
		this.contacts = contacts;
		this.context = context;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FamilyContactViewHolder holder;
		if (convertView == null) {
			holder = new FamilyContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_family_show, null);
			holder.firstButton = (Button) convertView
					.findViewById(R.id.item_family_name_tv);
			holder.secondButton = (Button) convertView
					.findViewById(R.id.item_family_name_tv1);
			holder.memberName = (TextView) convertView
					.findViewById(R.id.item_family_img_iv);
			convertView.setTag(holder);
		} else {
			holder = (FamilyContactViewHolder) convertView.getTag();
		}
		// The listener and the position tag are set on every bind, not only at inflation. A
		// recycled row moves to a new position, and a stale tag would point at the wrong member.
		holder.firstButton.setOnClickListener(this);
		holder.secondButton.setOnClickListener(this);
		holder.firstButton.setTag(Integer.valueOf(position));
		holder.secondButton.setTag(Integer.valueOf(position));
		holder.memberName.setText(contacts.get(position).getMemberName());

		return convertView;
	}

	/**
	 * The receiver tells the two buttons apart by the view it is given and reads the row from
	 * getTag. For example, a tag of Integer 2 means contacts.get(2), the third member.
	 */
	@Override
	public void onClick(View v) {
		itemClickListener.itemClick(v);
	}
}
