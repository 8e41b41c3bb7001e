/*
 * Wraps an ExpandableListAdapter so it can travel as a Parcelable. writeToParcel writes the
 * adapter's class and then a Bundle built by Util.save2State from its Restore fields. CREATOR
 * reads the two back in that order, builds a fresh instance through the public no-argument
 * constructor and refills it with Util.loadFromState.
 */
package com.jaltatia.mobile.leviathan.restoreinstance;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ExpandableListAdapter;

import com.jaltatia.mobile.leviathan.application.BaseApplication;

import java.lang.reflect.Constructor;

/**
 * Adapter 包装类
 *
 */
class WrappedExpandableAdapter implements Parcelable{
	/**
	 * The adapter's @Restore fields go into the parcel; its class rebuilds it on unparcelling.
	 */
	private ExpandableListAdapter mAdapter;
	private Class<?> mClass;
	
	/**
	 * Lets only CREATOR build an empty wrapper before filling both fields.
	 */
	@SuppressWarnings("unused")
	private WrappedExpandableAdapter() {}
	
	public WrappedExpandableAdapter(ExpandableListAdapter adapter) {
		// The runtime class is recorded, so a subclass is rebuilt as itself; adapter must be
		// non-null.
		mClass = adapter.getClass();
		mAdapter = adapter;
	}
	
	public ExpandableListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 将类信息保存
		dest.writeSerializable(mClass);
		
		Bundle bundle = new Bundle();
		Util.save2State(mAdapter, bundle);
		
		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<WrappedExpandableAdapter> CREATOR 
		= new Parcelable.Creator<WrappedExpandableAdapter>() {

		@Override
		public WrappedExpandableAdapter[] newArray(int size) {
			return new WrappedExpandableAdapter[size];
		}

		@Override
		public WrappedExpandableAdapter createFromParcel(Parcel source) {
			WrappedExpandableAdapter adapter = new WrappedExpandableAdapter();
			adapter.mClass = (Class<?>) source.readSerializable();
			try {
				// getConstructor finds only a public no-argument constructor.
				Constructor<?> con = adapter.mClass.getConstructor();
				
				adapter.mAdapter = (ExpandableListAdapter) con.newInstance();
				
				// The class loader lets the Bundle unparcel this app's Parcelable field values.
				Bundle bundle = source.readBundle(WrappedExpandableAdapter.class.getClassLoader());
		
				
				Util.loadFromState(adapter.mAdapter, bundle);
			} catch (Exception e) {
				// Failures are logged instead of thrown, so the wrapper is still returned, with a
				// null adapter if construction failed.
				Log.e(BaseApplication.TAG, "create WrappedExpandableAdapter failed.", e);
			}
			return adapter;
		}
	};

}
