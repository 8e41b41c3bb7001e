/*
 * Binds do-not-disturb time ranges to list rows, one row per NoticeInfo with a start line and an
 * end line. getView inflates a row only when the widget offers no recycled view, and caches the
 * two text views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 * setData replaces the list and triggers a redraw.
 */
package com.rd.mbservice.listview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.entity.NoticeInfoList;

import java.util.List;

public class NotDisturbInfoAdapter  extends BaseAdapter{
	private Context context;
	private List<NoticeInfoList.NoticeInfo> notDisturbInfos;
	public NotDisturbInfoAdapter(Context _context,List<NoticeInfoList.NoticeInfo> _notDisturbInfos){
		this.context = _context;
		this.notDisturbInfos = _notDisturbInfos;
	}
	@Override
	public int getCount() {
		return notDisturbInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return notDisturbInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final NoticeInfoList.NoticeInfo info = notDisturbInfos.get(position);
		ViewHolder holder;
		// Every view this adapter creates gets its holder tag before it is returned, so the getTag
		// cast in the else branch finds a holder on any recycled row.
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.item_not_disturb, null);
			holder = new ViewHolder();
			holder.tv_beg_time = (TextView) view.findViewById(R.id.tv_beg_time);
			holder.tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		String begTime = info.begTime;
		System.out.println("adapter__begTime______"+begTime);
		// An empty or null time clears the text rather than leaving it alone; a recycled row would
		// otherwise still show the previous item's time.
		if(!TextUtils.isEmpty(begTime)){
			holder.tv_beg_time.setText("开始时间："+begTime);
		}else{
			holder.tv_beg_time.setText(null);
		}
		String endTime = info.endTime;
		if(!TextUtils.isEmpty(endTime)){
			holder.tv_end_time.setText("结束时间："+endTime);
		}else{
			holder.tv_end_time.setText(null);
		}
		return view;
	}
	
	public void setData(List<NoticeInfoList.NoticeInfo> _notDisturbInfos){
		this.notDisturbInfos = _notDisturbInfos;
		notifyDataSetChanged();
	}

	/**
	 * Holds the two text views found once when the row is inflated.
	 */
	private static class ViewHolder{
		private TextView tv_beg_time,tv_end_time;
	}
}
