package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.rd.mbservice.enums.RobStatus;
import com.rd.mbservice.enums.RobType;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单列表: 图文咨询 (INTER30060) 与电话咨询 (INTER30056). robType and robStatus come as numbers
 * and need RobType.Parser and RobStatus.Parser registered with the GSON parser.
 */
@BusinessEntity(requestCode = { "INTER30060", "INTER30056" })
public class RobOrderList implements Parcelable {
	@SerializedName("orderList")
	public List<RobOrder> orderList;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(orderList);
	}

	public static final Creator<RobOrderList> CREATOR = new Creator<RobOrderList>() {

		@Override
		public RobOrderList createFromParcel(Parcel source) {
			RobOrderList list = new RobOrderList();
			list.orderList = new ArrayList<RobOrder>();
			source.readTypedList(list.orderList, RobOrder.CREATOR);
			return list;
		}

		@Override
		public RobOrderList[] newArray(int size) {
			return new RobOrderList[size];
		}
	};

	public static class RobOrder implements Parcelable {
		@SerializedName("orderId")
		public String orderId;
		@SerializedName("age")
		public String age;
		@SerializedName("pregWeek")
		public String pregWeek;
		@SerializedName("desc")
		public String desc;
		@SerializedName("robType")
		public RobType robType;
		@SerializedName("robStatus")
		public RobStatus robStatus;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(orderId);
			dest.writeString(age);
			dest.writeString(pregWeek);
			dest.writeString(desc);
			dest.writeSerializable(robType);
			dest.writeSerializable(robStatus);
		}

		public static final Creator<RobOrder> CREATOR = new Creator<RobOrder>() {

			@Override
			public RobOrder createFromParcel(Parcel source) {
				RobOrder order = new RobOrder();
				order.orderId = source.readString();
				order.age = source.readString();
				order.pregWeek = source.readString();
				order.desc = source.readString();
				order.robType = (RobType) source.readSerializable();
				order.robStatus = (RobStatus) source.readSerializable();
				return order;
			}

			@Override
			public RobOrder[] newArray(int size) {
				return new RobOrder[size];
			}
		};
	}
}
