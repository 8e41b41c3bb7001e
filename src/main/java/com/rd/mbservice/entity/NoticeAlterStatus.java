package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

/**
 * Response entity for request code INTER30067 (add, change or delete a do-not-disturb period). It
 * carries only the operateResult string from the server.
 */
@BusinessEntity(requestCode = "INTER30067")
public class NoticeAlterStatus implements Parcelable {
    @SerializedName("operateResult")
    public String operateResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operateResult);
    }

    public static final Creator<NoticeAlterStatus> CREATOR = new Creator<NoticeAlterStatus>() {

        @Override
        public NoticeAlterStatus[] newArray(int size) {
            return new NoticeAlterStatus[size];
        }

        @Override
        public NoticeAlterStatus createFromParcel(Parcel source) {
            NoticeAlterStatus noticeAlterStatus = new NoticeAlterStatus();
            noticeAlterStatus.operateResult = source.readString();
            return noticeAlterStatus;
        }
    };
}
