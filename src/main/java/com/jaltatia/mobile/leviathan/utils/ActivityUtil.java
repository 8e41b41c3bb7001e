/*
 * Helpers that look past a HeaderViewListAdapter wrapper on an AbsListView, giving either the
 * wrapped adapter or the number of rows that are not headers or footers.
 */
package com.jaltatia.mobile.leviathan.utils;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

public class ActivityUtil {
	/**
	 * 获取真实的ListAdapter
	 * 
	 * @param lv
	 * @return 真实的ListAdapter，不会是HeaderViewListAdapter
	 */
	public static <T extends ListAdapter> T getRealAdapter(AbsListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			// The cast is unchecked, so if the caller asks for the wrong T, a ClassCastException
			// is raised at the caller's assignment.
			return (T) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		} else {
			return (T) adapter;
		}
	}

	public static int getContentCount(AbsListView lv) {
		ListAdapter la = lv.getAdapter();
		int count = 0;
		if (la instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter hvla = (HeaderViewListAdapter) la;
			// Example: 12 rows with 1 header and 2 footers give 9 content rows. Without a wrapper,
			// the view's own count is used as is.
			count = hvla.getCount() - hvla.getHeadersCount()
					- hvla.getFootersCount();
		} else {
			count = lv.getCount();
		}
		return count;
	}
}
