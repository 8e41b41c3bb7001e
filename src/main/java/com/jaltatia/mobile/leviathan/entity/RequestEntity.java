/*
 * Represents a request as a header plus a serializable body, mapped to the JSON keys "reqHeader"
 * and "data" and able to travel through an Android Parcel. Each Parcelable writes its fields in a
 * fixed order, and its CREATOR reads them back in that same order. The Builder fills one entity
 * step by step and rejects it at build time if the request code or token id is missing.
 */
package com.jaltatia.mobile.leviathan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.parser.json.YYYYDate;
import com.jaltatia.mobile.leviathan.utils.BusinessLogicUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * HTTP Request Entity. <br/>
 * It contains the rquest header and body data information.
 */
public class RequestEntity implements Parcelable {

	public static final Parcelable.Creator<RequestEntity> CREATOR = new Creator<RequestEntity>() {

		@Override
		public RequestEntity[] newArray(int size) {
			return new RequestEntity[size];
		}

		@Override
		public RequestEntity createFromParcel(Parcel source) {
			RequestEntity entity = new RequestEntity();
			// Reads the header first and then the body, the same order writeToParcel uses;
			// swapping them would misread the parcel.
			entity.reqHeader = source.readParcelable(ReqHeader.class.getClassLoader());
			entity.data = source.readSerializable();
			return entity;
		}
	};

	@SerializedName("reqHeader")
	public ReqHeader reqHeader = new ReqHeader();

	@SerializedName("data")
	public Serializable data;

	public static class ReqHeader implements Parcelable {

		public static final Parcelable.Creator<ReqHeader> CREATOR = new Creator<ReqHeader>() {

			@Override
			public ReqHeader[] newArray(int size) {
				return new ReqHeader[size];
			}

			@Override
			public ReqHeader createFromParcel(Parcel source) {
				ReqHeader reqHeader = new ReqHeader();
				reqHeader.reqCode = source.readString();
				reqHeader.reqTime = (YYYYDate) source.readSerializable();
				reqHeader.tokenId = source.readString();
				reqHeader.transactionId = source.readString();
				return reqHeader;
			}
		};

		@SerializedName("reqCode")
		public String reqCode;

		@SerializedName("reqTime")
		public YYYYDate reqTime = new YYYYDate();

		@SerializedName("tokenId")
		public String tokenId;

		/**
		 * Each new header gets its own random UUID string by default, so two requests differ
		 * unless the id is set explicitly.
		 */
		@SerializedName("transactionId")
		public String transactionId = UUID.randomUUID().toString();

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(reqCode);
			// The date is written with Java serialization and cast back to YYYYDate on read.
			dest.writeSerializable(reqTime);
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
		dest.writeParcelable(reqHeader, flags);
		dest.writeSerializable(data);
	}

	/**
	 * Request entity builder.
	 */
	public static class Builder {

		/**
		 * The builder creates this entity once and returns that same instance from every build
		 * call, so setters called after build still change the returned object.
		 */
		private RequestEntity mEntity;

		public Builder() {
			mEntity = new RequestEntity();
			mEntity.reqHeader = new ReqHeader();
		}

		public Builder setReqCode(String reqCode) {
			mEntity.reqHeader.reqCode = reqCode;
			return this;
		}

		public Builder setReqTime(YYYYDate reqTime) {
			mEntity.reqHeader.reqTime = reqTime;
			return this;
		}

		public Builder setTokenId(String tokenId) {
			mEntity.reqHeader.tokenId = tokenId;
			return this;
		}

		public Builder setTransactionId(String transactionId) {
			mEntity.reqHeader.transactionId = transactionId;
			return this;
		}

		public Builder setData(Serializable data) {
			mEntity.data = data;
			return this;
		}

		public Builder setData(BusinessLogicUtil.ParamBuilder data) {
			// Copies the map produced by the parameter builder into a HashMap, which is
			// Serializable and therefore fits the data field.
			mEntity.data = new HashMap<>(data.build());
			return this;
		}

		/**
		 * Only reqCode and tokenId are checked; transactionId and reqTime keep their defaults
		 * unless they were set.
		 */
		public RequestEntity build() {
			if (mEntity.reqHeader.reqCode == null) {
				throw new IllegalArgumentException("request code is null.");
			}

			if (mEntity.reqHeader.tokenId == null) {
				throw new IllegalArgumentException("token id is null.");
			}

			return mEntity;
		}
	}
}
