/*
 * Holds the "resultMsg" string of a response in the field result, filled by Gson and carried
 * between Android components as a Parcelable that writes and reads only that string.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

@BusinessEntity(requestCode = "INTER30064")
public class TextConsulAcceptResult implements Parcelable {

    @SerializedName(value = "resultMsg")
    public String result;

    /**
     * The creator uses this no-argument constructor to build an empty instance before it sets
     * result from the parcel.
     */
    public TextConsulAcceptResult() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
    }

    public static final Parcelable.Creator<TextConsulAcceptResult> CREATOR = new Parcelable.Creator<TextConsulAcceptResult>() {
        @Override
        public TextConsulAcceptResult createFromParcel(Parcel source) {
            TextConsulAcceptResult acceptResult = new TextConsulAcceptResult();
            acceptResult.result = source.readString();
            return acceptResult;
        }

        @Override
        public TextConsulAcceptResult[] newArray(int size) {
            return new TextConsulAcceptResult[size];
        }
    };
}
