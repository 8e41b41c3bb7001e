/*
 * Holds a start and end index pair that can be mapped by Gson and passed through an Android
 * Parcel. writeToParcel writes startIndex and then endIndex, and CREATOR reads them back in the
 * same order.
 */
package com.jaltatia.mobile.leviathan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PageInfo implements Parcelable {

	public static final Parcelable.Creator<PageInfo> CREATOR = new Creator<PageInfo>() {

		@Override
		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}

		@Override
		public PageInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readInt becomes start and the
			// second becomes end, matching the write order.
			return new PageInfo(source.readInt(), source.readInt());
		}
	};

	@SerializedName("startIndex")
	public int startIndex;

	@SerializedName("endIndex")
	public int endIndex;

	public PageInfo(int start, int end) {
		startIndex = start;
		endIndex = end;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(startIndex);
		dest.writeInt(endIndex);
	}
}
