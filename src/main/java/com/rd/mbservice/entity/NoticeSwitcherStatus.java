/*
 * Carries one string, the "fazeState" value parsed by Gson from a response, and lets it travel
 * between Android components as a Parcelable by writing and reading that single string.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

@BusinessEntity(requestCode = "INTER30073")
public class NoticeSwitcherStatus implements Parcelable {
    @SerializedName("fazeState")
    public String fazeState;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only fazeState is parcelled, so a new field must be written here and read back in the
        // creator at the same position.
        dest.writeString(fazeState);
    }

    public static final Creator<NoticeSwitcherStatus> CREATOR = new Creator<NoticeSwitcherStatus>() {

        @Override
        public NoticeSwitcherStatus[] newArray(int size) {
            return new NoticeSwitcherStatus[size];
        }

        @Override
        public NoticeSwitcherStatus createFromParcel(Parcel source) {
            NoticeSwitcherStatus noticeSwitcherStatus = new NoticeSwitcherStatus();
            noticeSwitcherStatus.fazeState = source.readString();
            return noticeSwitcherStatus;
        }
    };
}
