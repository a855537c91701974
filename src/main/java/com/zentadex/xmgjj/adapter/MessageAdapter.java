/*
 * Lists user messages with a title, a time, the content and an unread marker. getView reuses rows
 * through a ViewHolder kept in the tag, and bindView formats each message. addMessages appends
 * further messages, and markAsRead clears one message's unread flag. Both then call
 * notifyDataSetChanged so the visible rows rebind.
 */
package com.zentadex.xmgjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentadex.xmgjj.entity.UserMessage;
import com.zentadex.xmgjj.personal.R;
import com.zentadex.xmgjj.utils.AppUtils;

import java.util.List;

/**
 * 消息提醒列表
 * 
 */
public class MessageAdapter extends BaseAdapter {

	private List<UserMessage> messages;
	private Context context;
	private LayoutInflater inflater;

	public MessageAdapter(Context context, List<UserMessage> messages) {
		super();
		this.context = context;
		this.messages = messages;
		// Created once from the constructor's context and reused for every row inflation.
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getMessage(arg0);
	}

	public UserMessage getMessage(int arg0) {
		return messages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// The message is fetched first, so an out-of-range position throws outside bindView's
		// catch.
		UserMessage message = messages.get(arg0);
		ViewHolder holder;
		if (arg1 == null) {
			arg1 = inflater.inflate(R.layout.message_listview_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) arg1
					.findViewById(R.id.loan_draw_msg_title);
			holder.timeView = (TextView) arg1
					.findViewById(R.id.loan_draw_msg_time);
			holder.contentView = (TextView) arg1
					.findViewById(R.id.loan_draw_msg_content);
			holder.tipView = (TextView) arg1.findViewById(R.id.loan_draw_msg_tip);
			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		bindView(holder, message);
		return arg1;
	}

	private void bindView(ViewHolder vh, UserMessage msg) {
		try {
			if (msg != null) {
				vh.titleView.setText(msg.getTitle());
				// A time of exactly 8 characters goes through AppUtils.formatDateChinese; any
				// other length goes through formatDateTimeSafe. A null time throws here, and the
				// catch leaves the content and marker unbound.
				if(msg.getTime().length()==8){
					vh.timeView.setText(AppUtils.formatDateChinese(msg.getTime()));
				}else{
					vh.timeView.setText(AppUtils.formatDateTimeSafe(msg.getTime()));
				}
				vh.contentView.setText(msg.getContent());
				// Only the exact string "1" counts as unread. Read messages get INVISIBLE rather
				// than GONE, so the marker keeps its space and the row layout does not shift.
				if (msg.getUnreadFlag().equals("1"))
					vh.tipView.setVisibility(View.VISIBLE);
				else
					vh.tipView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class ViewHolder {
		private TextView titleView;
		private TextView timeView;
		private TextView contentView;
		private TextView tipView;
	}

	public void addMessages(List<UserMessage> arg) {
		// A null argument is ignored. Otherwise the messages are appended to the constructor's
		// list in place.
		if (arg != null) {
			messages.addAll(arg);
			notifyDataSetChanged();
		}
	}

	/**
	 * 标识为已读
	 */
	public void markAsRead(int position) {
		// This changes the stored entry itself, so the marker stays hidden whenever the row
		// rebinds. The position must be inside the list.
		messages.get(position).setUnreadFlag("0");
		notifyDataSetChanged();

	}
}
