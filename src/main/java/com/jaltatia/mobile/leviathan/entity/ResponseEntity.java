/*
 * Represents a server response as a header plus a Parcelable body, mapped from the JSON keys
 * "rspHeader" and "data". Both parts go through an Android Parcel, with the header written before
 * the body. Callers fetch the body in a typed form with getData. Header fields are written and
 * read in one fixed order, which the CREATOR must mirror.
 */
package com.jaltatia.mobile.leviathan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;

import java.util.Date;

public class ResponseEntity implements Parcelable {

	public static final Parcelable.Creator<ResponseEntity> CREATOR = new Creator<ResponseEntity>() {
		@Override
		public ResponseEntity[] newArray(int size) {
			return new ResponseEntity[size];
		}

		@Override
		public ResponseEntity createFromParcel(Parcel source) {
			ResponseEntity entity = new ResponseEntity();
			entity.header = source.readParcelable(ResponseHeader.class.getClassLoader());
			// The body's concrete class is recorded by writeParcelable and loaded here through
			// ResponseEntity's class loader.
			entity.data = source.readParcelable(ResponseEntity.class.getClassLoader());
			return entity;
		}
	};

	@SerializedName("rspHeader")
	public ResponseHeader header;

	@SerializedName("data")
	public Parcelable data;

	/**
	 * Class.cast returns null when data is null and throws ClassCastException when data is of
	 * another type.
	 */
	public <T extends Parcelable> T getData(Class<T> clazz) {
		return clazz.cast(data);
	}

	public static class ResponseHeader implements Parcelable {

		public static final Parcelable.Creator<ResponseHeader> CREATOR = new Creator<ResponseEntity.ResponseHeader>() {

			@Override
			public ResponseHeader[] newArray(int size) {
				return new ResponseHeader[size];
			}

			@Override
			public ResponseHeader createFromParcel(Parcel source) {
				ResponseHeader header = new ResponseHeader();
				header.reqCode = source.readString();
				// The enum is carried by Java serialization and cast back, so the value comes back
				// as the same constant.
				header.rspCode = (ProtocolCode) source.readSerializable();
				header.rspDesc = source.readString();
				header.rspTime = (Date) source.readSerializable();
				header.tokenId = source.readString();
				header.transactionId = source.readString();
				return header;
			}
		};

		@SerializedName("reqCode")
		public String reqCode;

		@SerializedName("rspCode")
		public ProtocolCode rspCode;

		/**
		 * Not written to or read from the parcel, so it comes back null after a parcel round trip.
		 */
		public Enum<?> externalRspCode;

		@SerializedName("rspDesc")
		public String rspDesc;

		@SerializedName("rspTime")
		public Date rspTime;

		@SerializedName("tokenId")
		public String tokenId;

		@SerializedName("transactionId")
		public String transactionId;

		@Override
		public String toString() {
			return "ResponseHeader [reqCode=" + reqCode + ", rspCode=" + rspCode + ", rspDesc=" + rspDesc + ", rspTime=" + rspTime + ", tokenId=" + tokenId + ", transactionId=" + transactionId + "]";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This order must match the reads in CREATOR exactly: reqCode, rspCode, rspDesc,
			// rspTime, tokenId, transactionId.
			dest.writeString(reqCode);
			dest.writeSerializable(rspCode);
			dest.writeString(rspDesc);
			dest.writeSerializable(rspTime);
			dest.writeString(tokenId);
			dest.writeString(transactionId);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(header, flags);
		dest.writeParcelable(data, flags);
	}

	@Override
	public String toString() {
		return "ResponseEntity [header=" + header + ", data=" + data + "]";
	}

}
