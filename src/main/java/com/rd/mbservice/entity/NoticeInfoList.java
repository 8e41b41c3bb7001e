/*
 * Holds a list of time windows, each an id with begin and end time strings, that Gson fills from
 * the "notDisturbList" JSON key and that Android can pass between components as a Parcelable. The
 * outer list writes its elements with writeTypedList, and its creator rebuilds them through the
 * nested type's CREATOR, so each writer and its matching reader must keep the same field order.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

import java.util.ArrayList;
import java.util.List;

@BusinessEntity(requestCode = "INTER30066")
public class NoticeInfoList implements Parcelable {
    @SerializedName("notDisturbList")
    public List<NoticeInfo> noticeInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList calls each element's writeToParcel in turn, so the element write order
        // must match what NoticeInfo.CREATOR reads.
        dest.writeTypedList(noticeInfos);
    }

    public static final Creator<NoticeInfoList> CREATOR = new Creator<NoticeInfoList>() {

        @Override
        public NoticeInfoList[] newArray(int size) {
            return new NoticeInfoList[size];
        }

        @Override
        public NoticeInfoList createFromParcel(Parcel source) {
            NoticeInfoList noticeInfoList = new NoticeInfoList();
            // readTypedList adds into the list it is given, so a new ArrayList is created first
            // rather than leaving the field null.
            noticeInfoList.noticeInfos = new ArrayList<>();
            source.readTypedList(noticeInfoList.noticeInfos, NoticeInfo.CREATOR);
            return noticeInfoList;
        }
    };

    public static class NoticeInfo implements Parcelable {
        @SerializedName("disturbId")
        public String notDisturbId;
        @SerializedName("begTime")
        public String begTime;
        @SerializedName("endTime")
        public String endTime;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written as id, begin, end, and createFromParcel reads them in that
            // order; swapping either side would shift each value into the wrong field.
            dest.writeString(notDisturbId);
            dest.writeString(begTime);
            dest.writeString(endTime);
        }

        public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {

            @Override
            public NoticeInfo[] newArray(int size) {
                return new NoticeInfo[size];
            }

            @Override
            public NoticeInfo createFromParcel(Parcel source) {
                NoticeInfo noticeInfo = new NoticeInfo();
                noticeInfo.notDisturbId = source.readString();
                noticeInfo.begTime = source.readString();
                noticeInfo.endTime = source.readString();
                return noticeInfo;
            }
        };
    }
}
