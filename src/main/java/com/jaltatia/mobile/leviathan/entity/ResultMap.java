package com.jaltatia.mobile.leviathan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a String-to-String HashMap that can be passed through an Android Parcel. writeToParcel
 * writes the whole map in one call. CREATOR reads the entries back into a new, empty ResultMap.
 */
public class ResultMap extends HashMap<String, String> implements Parcelable {

	public static final Parcelable.Creator<ResultMap> CREATOR = new Creator<ResultMap>() {

		@Override
		public ResultMap[] newArray(int size) {
			return new ResultMap[size];
		}

		@Override
		public ResultMap createFromParcel(Parcel parcel) {
			ResultMap map = new ResultMap();
			// Fills the fresh map in place; entry values are resolved with ResultMap's class
			// loader.
			parcel.readMap(map, ResultMap.class.getClassLoader());
			return map;
		}
	};

	public ResultMap() {
		super();
	}

	public ResultMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public ResultMap(int capacity) {
		super(capacity);
	}

	public ResultMap(Map<? extends String, ? extends String> map) {
		super(map);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeMap(this);
	}
}
