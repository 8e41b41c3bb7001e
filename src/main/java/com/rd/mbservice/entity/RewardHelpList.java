/*
 * Models a list of paid help entries read by Gson from "helpInfoList", each with id, description,
 * price, phone, creation time and a status enum, and lets the whole list be parcelled. Strings and
 * the price use typed Parcel calls, while the Date and the enum go through Java serialization.
 * HelpStatus.Parser turns a numeric JSON status into an enum constant by position, and it only
 * takes effect on a Gson instance that has it registered for HelpStatus.
 */
package com.rd.mbservice.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.jaltatia.mobile.leviathan.business.annotation.BusinessEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@BusinessEntity(requestCode = "INTER230080")
public class RewardHelpList implements Parcelable {

    @SerializedName("helpInfoList")
    public List<RewardHelp> helpList;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element writes itself through RewardHelp.writeToParcel, and the creator below reads
        // them back with RewardHelp.CREATOR.
        dest.writeTypedList(helpList);
    }

    public static final Creator<RewardHelpList> CREATOR = new Creator<RewardHelpList>() {

        @Override
        public RewardHelpList createFromParcel(Parcel source) {
            RewardHelpList rewardHelpList = new RewardHelpList();
            rewardHelpList.helpList = new ArrayList<>();
            source.readTypedList(rewardHelpList.helpList, RewardHelp.CREATOR);
            return rewardHelpList;
        }

        @Override
        public RewardHelpList[] newArray(int size) {
            return new RewardHelpList[size];
        }
    };

    public static class RewardHelp implements Parcelable {
        @SerializedName("helpId")
        public String id;
        @SerializedName("describe")
        public String describe;
        @SerializedName("helpPrice")
        public double price;
        @SerializedName("helpTel")
        public String tel;
        @SerializedName("createTime")
        public Date createTime;
        @SerializedName("helpStatus")
        public HelpStatus status;

        public enum HelpStatus {
            /**
             * Declaration order is part of the JSON contract: Parser maps a number to the constant
             * at that index, so reordering or inserting constants changes what every incoming
             * status means.
             */
            Reserved, Pending_Resolve, Pending_Confirm, Pending_Evaluation, Resolved, Expired, Invalid;

            public static class Parser implements JsonDeserializer<HelpStatus> {

                @Override
                public HelpStatus deserialize(JsonElement jsonElement, Type type,
                                           JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                    // A non-primitive element such as an object, an array or JSON null skips the
                    // lookup, so status can be null after parsing.
                    HelpStatus helpStatus = null;
                    if (jsonElement.isJsonPrimitive()) {
                        // Example: a JSON value of 2 selects values()[2], which is
                        // Pending_Confirm; a number below 0 or above 6 throws
                        // ArrayIndexOutOfBoundsException, and a non-numeric string fails inside
                        // getAsInt.
                        helpStatus = HelpStatus.values()[jsonElement.getAsInt()];
                    }
                    return helpStatus;
                }
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(describe);
            // price is a primitive double written with writeDouble, so it cannot be null; an
            // absent JSON price leaves it at 0.0.
            dest.writeDouble(price);
            dest.writeString(tel);
            // Date and the enum are Serializable, so they go through writeSerializable and must be
            // read back with readSerializable and a cast, at this same position.
            dest.writeSerializable(createTime);
            dest.writeSerializable(status);
        }

        public static final Creator<RewardHelp> CREATOR = new Creator<RewardHelp>() {

            @Override
            public RewardHelp[] newArray(int size) {
                return new RewardHelp[size];
            }

            @Override
            public RewardHelp createFromParcel(Parcel source) {
                RewardHelp rewardHelp = new RewardHelp();
                rewardHelp.id = source.readString();
                rewardHelp.describe = source.readString();
                rewardHelp.price = source.readDouble();
                rewardHelp.tel = source.readString();
                rewardHelp.createTime = (Date) source.readSerializable();
                rewardHelp.status = (HelpStatus) source.readSerializable();
                return rewardHelp;
            }
        };
    }
}
