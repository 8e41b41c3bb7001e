/*
 * Base for list adapters whose rows come from per-view-type layouts. The layout ids sit in
 * mViewTypeArr, keyed by view type, and are filled at construction by injection.
 */
package com.jaltatia.mobile.leviathan.adapter;

import android.util.SparseIntArray;
import android.widget.BaseAdapter;

import com.jaltatia.mobile.leviathan.inject.InjectUtil;

/**
 * An adapter whose rows are inflated from the layout of their view type. InjectUtil.inject, run
 * when the adapter is made, puts the class's @InjectLayout at view type 0 and fills its
 * @InjectObject and @InjectResource fields.
 */
public abstract class BaseItemAdapter extends BaseAdapter {
	/** layout id of each view type */
	protected SparseIntArray mViewTypeArr = new SparseIntArray();

	public BaseItemAdapter() {
		InjectUtil.inject(this);
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires a view type count of at least 1, so 1 is returned even when no layout
		// is registered. Three registered layouts give 3.
		return Math.max(1, mViewTypeArr.size());
	}
}
