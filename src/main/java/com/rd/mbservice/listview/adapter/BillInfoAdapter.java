/*
 * Feeds a list widget with settlement records: each row shows one line built from type, amount and
 * status, and one line with the settle time, read by position from the held SettleInfo list.
 * setData swaps that list and asks the widget to redraw; the list must be non-null, since getCount
 * reads its size.
 */
package com.rd.mbservice.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.info.SettleInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BillInfoAdapter extends BaseAdapter {
	private Context context;
	private List<SettleInfo> settleInfos;
	public BillInfoAdapter(Context _context,List<SettleInfo> _settleInfos){
		context = _context;
		settleInfos = _settleInfos;
	}
	@Override
	public int getCount() {
		return settleInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return settleInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the inflated row is reused; both text views are looked up again on every bind. The
		// time line passes getSettleDate to new Date, so it is read as milliseconds since the
		// epoch and formatted as yyyy-MM-dd HH:mm in the device time zone.
		SettleInfo info = settleInfos.get(position);
		if (convertView == null) { // the row layout holding rl_item_bill_info
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msgnotification, null);
		}
		((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getConsumeType() + "  " + info.getSettleAmount() + "元  " + info.getSettleStatus());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(info.getSettleDate())));
		return convertView;
	}
	
	public void setData(List<SettleInfo> _settleInfos){
		this.settleInfos  = _settleInfos;
		// notifyDataSetChanged makes the widget call getCount and getView again against the new
		// list; without it the rows keep showing the old data.
		notifyDataSetChanged();
	}
	private static class ViewHolder{
		private ImageView iv_bill_image;
		private TextView tv_bill_status,tv_bill_date,tv_bill_type,tv_bill_amount;
	}
}
