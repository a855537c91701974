/*
 * Shows a mixed list of house records, using one row layout for property items and another for
 * contract items. getItemViewType sorts each item by its runtime class into type 0, 1 or 2.
 * getViewTypeCount reports three types, so the list only hands back a recycled row of the same
 * type. getView inflates the matching layout, caches a holder under a type-specific tag key and
 * calls the matching bind method, which checks the class again before casting.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.EntityMarker;
import com.zentadex.xmgjj.entity.HouseContractInfo;
import com.zentadex.xmgjj.entity.HousePropertyInfo;
import com.zentadex.xmgjj.personal.R;

import java.util.List;

public class HouseInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<EntityMarker> items;
	private Context context;

	public HouseInfoAdapter(List<EntityMarker> items, Context context) {
		this.items = items;
		this.context = context;
	}

	/**
	 * The two holders have identical fields but are separate classes. A holder read from a tag
	 * must therefore be cast to the class that matches the row's layout.
	 */
	private class PropertyViewHolder {
		TextView number;
		TextView address;
		TextView purpose;
		TextView area;
	}

	private class ContractViewHolder {
		TextView number;
		TextView address;
		TextView purpose;
		TextView area;
	}

	/**
	 * Fills the holder only when the item is a HousePropertyInfo; any other item leaves the views
	 * untouched. Exceptions are printed and swallowed, so a bind that fails partway leaves the row
	 * with partly updated text.
	 */
	private void bindPropertyView(PropertyViewHolder holder, EntityMarker item) {
		try {
			if (item instanceof HousePropertyInfo) {
				HousePropertyInfo house = (HousePropertyInfo) item;
				holder.number.setText(house.getCertNo());
				holder.address.setText(house.getAddress());
				holder.purpose.setText(house.getArea());
				holder.area.setText(house.getBuildYear());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same pattern for contract items: it binds only a HouseContractInfo, and a
	 * failure is printed rather than passed to the caller.
	 */
	private void bindContractView(ContractViewHolder holder, EntityMarker item) {
		try {
			if (item instanceof HouseContractInfo) {
				HouseContractInfo contract = (HouseContractInfo) item;
				holder.number.setText(contract.getContractNo());
				holder.address.setText(contract.getAddress());
				holder.purpose.setText(contract.getPurpose());
				holder.area.setText(contract.getArea());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EntityMarker getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list uses these numbers as indexes into its recycling pools, so each one must stay below
	 * getViewTypeCount. Adding a new item class would need a new number and a count of four.
	 */
	@Override
	public int getItemViewType(int position) {
		EntityMarker currentItem = items.get(position);
		if (currentItem instanceof HousePropertyInfo) {
			return 0;
		} else if (currentItem instanceof HouseContractInfo) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EntityMarker item = items.get(position);
		PropertyViewHolder propertyViewHolder;
		ContractViewHolder contractViewHolder;
		int type = getItemViewType(position);
		Log.e("size", "" + getCount());
		Log.e("type", "" + type);
		if (type == 0) {
			if (convertView == null) {
				propertyViewHolder = new PropertyViewHolder();
				inflater=LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.loan_regular_house_item_property, null);
				propertyViewHolder.number = (TextView) convertView
						.findViewById(R.id.regular_property_num);
				propertyViewHolder.address = (TextView) convertView
						.findViewById(R.id.regular_property_address);
				propertyViewHolder.purpose = (TextView) convertView
						.findViewById(R.id.regular_property_purpose);
				propertyViewHolder.area = (TextView) convertView
						.findViewById(R.id.regular_property_area);
				// Holders are stored with the keyed setTag, whose key must be an id resource. Each
				// type uses its own key, and because a recycled row always has the same type, the
				// matching getTag finds the holder stored under that key.
				convertView.setTag(R.id.regular_property_type1,
						propertyViewHolder);
			} else {
				propertyViewHolder = (PropertyViewHolder) convertView
						.getTag(R.id.regular_property_type1);
			}
			bindPropertyView(propertyViewHolder, item);
		} else if (type == 1) {
			if (convertView == null) {
				contractViewHolder = new ContractViewHolder();
				inflater=LayoutInflater.from(context);
				convertView = inflater.inflate(
						R.layout.loan_regular_house_item_contract, null);
				contractViewHolder.number = (TextView) convertView
						.findViewById(R.id.regular_contract_num);
				contractViewHolder.address = (TextView) convertView
						.findViewById(R.id.regular_contract_address);
				contractViewHolder.purpose = (TextView) convertView
						.findViewById(R.id.regular_contract_purpose);
				contractViewHolder.area = (TextView) convertView
						.findViewById(R.id.regular_contract_area);
				convertView.setTag(R.id.regular_property_type2, contractViewHolder);
			} else {
				contractViewHolder = (ContractViewHolder) convertView
						.getTag(R.id.regular_property_type2);
			}
			bindContractView(contractViewHolder, item);
		}

		// For any item that is neither type 0 nor type 1, the view passed in is returned as it is,
		// with nothing bound.
		return convertView;
	}

}
