/*
 * Lists regulation news items by title, one row per NewsInfo, reusing recycled rows through a
 * ViewHolder kept in each view's tag. The inflater is created once in the constructor from the
 * given context and used for every new row. setData swaps in a new list and redraws.
 */
package com.rd.mbservice.listview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.mbservice.R;
import com.rd.mbservice.info.NewsInfo;

import java.util.List;

/**
 * 法规说明列表适配器
 */
public class RegulationInfoAdapter extends BaseAdapter {
	private Context context;
	private List<NewsInfo> infos;
	private LayoutInflater inflater;
	private ListView listView;
	
	public RegulationInfoAdapter(Context _context,List<NewsInfo> _list,ListView _listView){
		this.context=_context;
		this.infos=_list;
		this.listView=_listView;
		this.inflater=LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsInfo newsInfo=infos.get(position);
		ViewHolder holder;
		// New rows get their holder tag before being returned, so the cast in the else branch
		// finds a holder on any view this adapter made.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_regulation_explain, null);
			holder=new ViewHolder();
			holder.tv_regulation_title=(TextView) convertView.findViewById(R.id.tv_regulation_title);
			
			convertView.setTag(holder); 
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		String title=newsInfo.getNewsTitle();
		// When the title is null or empty, setText is skipped and the view keeps whatever text it
		// already held, which for a recycled row is the earlier item's title.
		if(!TextUtils.isEmpty(title)){
			holder.tv_regulation_title.setText(title);
		}
		return convertView;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged so the widget rereads the count and rebinds
	 * its rows.
	 */
	public void setData(List<NewsInfo> _list){
		this.infos = _list;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		/**
		 *法规标题
		 */
		private TextView tv_regulation_title;

	}

}
