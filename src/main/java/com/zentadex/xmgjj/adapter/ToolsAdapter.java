/*
 * Fills a grid from two parallel inputs, where position i pairs names.get(i) with the drawable id
 * icons[i]. A zero id turns the cell into an invisible placeholder. Rows are reused through a tag
 * holder.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;

import java.util.ArrayList;

/**
 * 公积金小工具GridView的适配器.
 *
 */
public class ToolsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> names = null;
	private int[] icons = null;
	
	/**
	 * icons must hold at least names.size() entries, because getCount follows names while getView
	 * indexes icons at every position.
	 */
	public ToolsAdapter(Context context, ArrayList<String> names,
			int[] icons) {
		super();
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_tools_show, null);
			ToolsHolder holder = new ToolsHolder();
			holder.icon = (ImageView) view.findViewById(R.id.item_tools_img_iv);
			holder.name = (TextView) view.findViewById(R.id.item_tools_name_tv);
			view.setTag(holder);
		}
		ToolsHolder holder = (ToolsHolder) view.getTag();
		// For example, icons {a, b, 0} with three names shows two tiles and an empty third cell.
		// That cell still takes grid space, because INVISIBLE keeps its layout size, unlike GONE.
		if(icons[position]==0){
			holder.icon.setVisibility(View.INVISIBLE);
			holder.name.setVisibility(View.INVISIBLE);
		}else{
			// Visibility is reset every time because a recycled view may come from a hidden
			// placeholder cell.
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(icons[position]);
			holder.name.setText(names.get(position));
		}
		return view;
	}
	
	class ToolsHolder {
		ImageView icon;
		TextView name;
	}
}
