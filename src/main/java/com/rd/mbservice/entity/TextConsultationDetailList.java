/*
 * Represents the messages of one text consultation, read by Gson from "askMsgInfoList", each with
 * id, sender, text, send time, picture URL and type, plus an isSending flag. Message equality and
 * hashing depend only on msgId, so collections treat two entries with the same id as one message
 * whatever their other fields. The outer list and each message are parcelled field by field, and
 * each creator reads in the exact order its writer uses.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@BusinessEntity(requestCode = "INTER30063")
public class TextConsultationDetailList implements Parcelable {

    @SerializedName("askMsgInfoList")
    public List<AskMessageDetail> list;

    public TextConsultationDetailList() {

    }

    public static class AskMessageDetail implements Parcelable {

        @SerializedName("msgId")
        public String msgId;
        @SerializedName("sender")
        public String sender;
        @SerializedName("msgText")
        public String msgText;
        @SerializedName("sendTime")
        public Date sendTime;
        @SerializedName("docPicUrl")
        public String docPicUrl;
        @SerializedName("type")
        public String type;        
        /**
         * isSending has no SerializedName, so Gson can only match it by its own field name; it is
         * still parcelled below as an int.
         */
        public boolean isSending;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AskMessageDetail that = (AskMessageDetail) o;

            // Only msgId takes part in equality, so two messages whose msgId is null count as
            // equal, which fits hashCode returning 0 for both.
            if (msgId != null ? !msgId.equals(that.msgId) : that.msgId != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals: the same msgId gives the same hash, so HashSet or
            // HashMap lookups find a message by its id alone.
            return msgId != null ? msgId.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(msgId);
            dest.writeString(sender);
            dest.writeString(msgText);
            // sendTime is a Date, so it is written with writeSerializable and must be read with
            // readSerializable at this same position, between msgText and docPicUrl.
            dest.writeSerializable(sendTime);
            dest.writeString(docPicUrl);
            dest.writeString(type);
            // The flag is stored as 1 or 0, and the creator treats only 1 as true.
            dest.writeInt(this.isSending ? 1 : 0);
        }

        public static final Parcelable.Creator<AskMessageDetail> CREATOR = new Parcelable.Creator<AskMessageDetail>() {
            @Override
            public AskMessageDetail createFromParcel(Parcel source) {
                AskMessageDetail messageDetail = new AskMessageDetail();
                messageDetail.msgId = source.readString();
                messageDetail.sender = source.readString();
                messageDetail.msgText = source.readString();
                messageDetail.sendTime = (Date)source.readSerializable();
                messageDetail.docPicUrl = source.readString();
                messageDetail.type = source.readString();
                messageDetail.isSending = source.readInt() == 1;
                return messageDetail;
            }

            @Override
            public AskMessageDetail[] newArray(int size) {
                return new AskMessageDetail[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
    }

    public static final Parcelable.Creator<TextConsultationDetailList> CREATOR = new Parcelable.Creator<TextConsultationDetailList>() {
        @Override
        public TextConsultationDetailList createFromParcel(Parcel source) {
            TextConsultationDetailList detailList = new TextConsultationDetailList();
            // readTypedList adds into the list it is given, so the list is created before the
            // call.
            detailList.list = new ArrayList<AskMessageDetail>();
            source.readTypedList(detailList.list, AskMessageDetail.CREATOR);
            return detailList;
        }

        @Override
        public TextConsultationDetailList[] newArray(int size) {
            return new TextConsultationDetailList[size];
        }
    };
}
