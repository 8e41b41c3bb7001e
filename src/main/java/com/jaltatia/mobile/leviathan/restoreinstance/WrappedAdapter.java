package com.jaltatia.mobile.leviathan.restoreinstance;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.jaltatia.mobile.leviathan.restoreinstance.annotation.Restore;
import com.jaltatia.mobile.leviathan.restoreinstance.annotation.RestoreInstanceState;

/**
 * Adapter 包装类
 *
 */
@RestoreInstanceState
class WrappedAdapter implements Parcelable{
	/**
	 * Holds an Adapter as a Parcelable. A HeaderViewListAdapter is unwrapped to its inner adapter,
	 * whose class (public, with a public no-arg constructor) is rebuilt on unparcelling.
	 */
	@Restore
	private Adapter mAdapter;
	@Restore
	private Class<?> mClass;
	
	@SuppressWarnings("unused")
	private WrappedAdapter() {}
	
	public WrappedAdapter(Adapter adapter) {
		if(adapter instanceof HeaderViewListAdapter) {
			mAdapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
		} else {
			mAdapter = adapter;
		}
		
		mClass = mAdapter.getClass();
		
	}
	
	public Adapter getAdapter() {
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
		// The adapter's own @Restore fields; its class rebuilds it on the other side.
		Util.save2State(mAdapter, bundle);
		
		dest.writeBundle(bundle);
	}

	public static final Parcelable.Creator<WrappedAdapter> CREATOR 
		= new Parcelable.Creator<WrappedAdapter>() {

		@Override
		public WrappedAdapter[] newArray(int size) {
			return new WrappedAdapter[size];
		}

		@Override
		public WrappedAdapter createFromParcel(Parcel source) {
			WrappedAdapter adapter = new WrappedAdapter();
			// Read order mirrors writeToParcel: the class first, then the bundle.
			adapter.mClass = (Class<?>) source.readSerializable();
			Bundle bundle = source.readBundle();
			// Lets Parcelable and Serializable entries resolve against this class loader.
			bundle.setClassLoader(WrappedAdapter.class.getClassLoader());
			try {
				adapter.mAdapter = (Adapter) adapter.mClass.getConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Util.loadFromState(adapter.mAdapter, bundle);
			return adapter;
		}
	};

}
