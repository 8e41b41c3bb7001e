/*
 * Wraps the single "operateResult" string of a response so Gson can fill it and Android can parcel
 * it; writeToParcel and the creator each move just that one string.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

@BusinessEntity(requestCode = "INTER30068")
public class NoticeSwitcherStatusSet implements Parcelable {
    @SerializedName("operateResult")
    public String operateResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and the creator's readString returns it as null, so an absent
        // result comes through the round trip unchanged.
        dest.writeString(operateResult);
    }

    public static final Creator<NoticeSwitcherStatusSet> CREATOR = new Creator<NoticeSwitcherStatusSet>() {

        @Override
        public NoticeSwitcherStatusSet[] newArray(int size) {
            return new NoticeSwitcherStatusSet[size];
        }

        @Override
        public NoticeSwitcherStatusSet createFromParcel(Parcel source) {
            NoticeSwitcherStatusSet noticeSwitcherStatusSet = new NoticeSwitcherStatusSet();
            noticeSwitcherStatusSet.operateResult = source.readString();
            return noticeSwitcherStatusSet;
        }
    };
}
