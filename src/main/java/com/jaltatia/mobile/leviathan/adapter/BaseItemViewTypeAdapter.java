/*
 * Extends BaseItemAdapter with a backing list. getView inflates a row only when no recycled view
 * is offered, taking the layout registered for the row's view type, and then always calls
 * formatView to bind the item.
 */
package com.jaltatia.mobile.leviathan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter over a list of items. A row is inflated from the layout of its view type
 * (mViewTypeArr) and filled by formatView.
 */
public abstract class BaseItemViewTypeAdapter<T> extends BaseItemAdapter {
	private List<T> mItems;

	public BaseItemViewTypeAdapter(List<T> items) {
		// The list is kept as given, not copied.
		mItems = items;
	}

	/**
	 * the adapter's own list: changes to it show after notifyDataSetChanged.
	 */
	public List<T> getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// BaseAdapter's getItemViewType returns 0 unless overridden, so every row then uses the
		// @InjectLayout layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					mViewTypeArr.get(getItemViewType(position)), parent, false);
		}
		// formatView runs for recycled rows as well, so it must set every view it uses, or stale
		// values from an earlier item remain.
		formatView(position, convertView, getItem(position));
		return convertView;
	}

	protected abstract void formatView(int position, View convertView, T item);
}
