/*
 * Binds a list of MessageInfo to list rows. getView inflates item_msgnotification only when there
 * is no recycled row, keeps the row's two TextViews in a ViewHolder stored as its tag, and
 * afterwards only sets their text. setData swaps in a whole new list and asks the list to redraw.
 * The adapter keeps the caller's list itself rather than a copy, so later changes to that list
 * show at the next refresh.
 */
package com.rd.mbservice.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.info.MessageInfo;
import com.rd.mbservice.view.listview.MyListView;

import java.util.List;

/**
 * 公告栏列表适配器: one item_msgnotification row (content and time) per MessageInfo.
 */
public class Msg_NotificationAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> infos;
	private LayoutInflater inflater;

	/**
	 * infos must not be null, because getCount, getItem and getView all read it without a check.
	 */
	public Msg_NotificationAdapter(Context _context, List<MessageInfo> _list, MyListView _listView) {
		this.context = _context;
		this.infos = _list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageInfo info = infos.get(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, which skips the findViewById
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msgnotification, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_content.setText(info.getMsgContent());
		holder.tv_time.setText(info.getCreateTime());
		return convertView;
	}

	public void setData(List<MessageInfo> _list) {
		this.infos = _list;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private TextView tv_content, tv_time;
	}
}
