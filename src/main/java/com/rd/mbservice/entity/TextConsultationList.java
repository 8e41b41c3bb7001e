/*
 * Models the list of consultation threads parsed by Gson from "thirdAsksList"; each thread carries
 * a subject id, mark, text, creation time, unread count and status string. Both the list and each
 * ThirdAsk are Parcelable, and the list hands element writing and reading to ThirdAsk, so the
 * write order in each writeToParcel and the read order in its creator must stay matched.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@BusinessEntity(requestCode = "INTER30062")
public class TextConsultationList implements Parcelable {
    @SerializedName("thirdAsksList")
    public List<ThirdAsk> thirdAsksList;

    public TextConsultationList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(thirdAsksList);
    }

    public static Parcelable.Creator<TextConsultationList> CREATOR =
            new Parcelable.Creator<TextConsultationList>() {
                @Override
                public TextConsultationList createFromParcel(Parcel parcel) {
                    TextConsultationList list = new TextConsultationList();
                    list.thirdAsksList = new ArrayList<TextConsultationList.ThirdAsk>();
                    // Each element is rebuilt by ThirdAsk.CREATOR into the new list created just
                    // above, since readTypedList fills the list it receives.
                    parcel.readTypedList(list.thirdAsksList, ThirdAsk.CREATOR);
                    return list;
                }

                @Override
                public TextConsultationList[] newArray(int size) {
                    return new TextConsultationList[size];
                }
            };

    public static class ThirdAsk implements Parcelable {
        /**
         * These status codes are Strings, so a comparison against status needs equals rather than
         * ==.
         */
        public static final String ANSWERED = "2";
        public static final String UNANSWERED = "1";
        @SerializedName("askSubjectId")
        public String askSubjectId;
        @SerializedName(value = "askMark")
        public String askMark;
        @SerializedName("askText")
        public String askText;
        /**
         * The JSON key is "createTime" while the field is pushTime; Gson maps by the annotation,
         * so renaming the field does not change parsing.
         */
        @SerializedName("createTime")
        public Date pushTime;
        @SerializedName("unreadCount")
        public int unreadCount;
        @SerializedName("status")
        public String status;
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(askSubjectId);
            parcel.writeString(askMark);
            parcel.writeString(this.askText);
            // pushTime goes through Java serialization, so its read must stay at this position,
            // after askText and before unreadCount.
            parcel.writeSerializable(this.pushTime);
            // unreadCount is a primitive int written with writeInt, so a JSON response without a
            // count leaves it at 0.
            parcel.writeInt(this.unreadCount);
            parcel.writeString(this.status);
        }

        public static final Creator<ThirdAsk> CREATOR = new Creator<ThirdAsk>() {
            @Override
            public ThirdAsk createFromParcel(Parcel parcel) {
                ThirdAsk thirdAsk = new ThirdAsk();
                thirdAsk.askSubjectId = parcel.readString();
                thirdAsk.askMark = parcel.readString();
                thirdAsk.askText = parcel.readString();
                thirdAsk.pushTime = (Date) parcel.readSerializable();
                thirdAsk.unreadCount = parcel.readInt();
                thirdAsk.status = parcel.readString();
                return thirdAsk;
            }

            @Override
            public ThirdAsk[] newArray(int size) {
                return new ThirdAsk[size];
            }
        };
    }
}
