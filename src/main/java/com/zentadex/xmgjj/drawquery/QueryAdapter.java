/*
 * Renders draw-query entries as list rows showing serial, approval status name, reason and input
 * time, reusing rows through a tag holder. The reason code becomes a display name through SqlUtil,
 * and the time is formatted by AppUtils.
 */
package com.zentadex.xmgjj.drawquery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;
import com.zentadex.xmgjj.utils.SqlUtil;

import java.util.List;

/**
 * 提取查询适配器.
 * 
 */
public class QueryAdapter extends BaseAdapter {
	private List<QueryEntity> entities;//实体类的list集合
	private Context context;
	private LayoutInflater inflater;//布局填充器
	/**
	 * Created once in the constructor and shared by every bind rather than built per row.
	 */
	private SqlUtil sqlUtil;

	public QueryAdapter(List<QueryEntity> entities, Context context) {
		super();
		this.entities = entities;
		this.context = context;
		inflater = LayoutInflater.from(context);
		sqlUtil = new SqlUtil(context);
	}

	/**
	 * 初始化item的数据并显示
	 * @param holder
	 * @param entity
	 */
	private void bindEntity(QueryHolder holder, QueryEntity entity) {
		holder.serialText.setText(entity.getDrawSerial());
		holder.statusText.setText(entity.getApprStatusName());
		// The stored drawReason code is looked up with the fixed argument "ZQYY" to get the text
		// shown.
		holder.reasonText.setText(sqlUtil.queryNameByCode(entity.getDrawReason(), "ZQYY"));

		holder.timeText.setText(AppUtils.formatDateTimeSafe(entity.getInputTime()));
	}

	/**
	 * Same element as getItem, but typed, so callers need no cast.
	 */
	public QueryEntity getEntity(int position) {
		return entities.get(position);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// getView()方法的实现
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QueryEntity entity = entities.get(position);
		QueryHolder holder;
		if (convertView == null) {
			holder = new QueryHolder();
			convertView = inflater.inflate(R.layout.draw_query_listview_item, null);
			holder.serialText = (TextView) convertView.findViewById(R.id.draw_query_serial);
			holder.statusText = (TextView) convertView.findViewById(R.id.draw_query_status_name);
			holder.reasonText = (TextView) convertView.findViewById(R.id.draw_query_reason);
			holder.timeText = (TextView) convertView.findViewById(R.id.draw_query_input_time);
			convertView.setTag(holder);
		} else {
			holder = (QueryHolder) convertView.getTag();
		}
		// All four texts are rewritten on every bind, so a recycled row shows no values from its
		// previous entry.
		bindEntity(holder, entity);
		return convertView;
	}

	// 列表项控件
	private class QueryHolder {
		TextView serialText;
		TextView statusText;
		TextView reasonText;
		TextView timeText;
	}

}
