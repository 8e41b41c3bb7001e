/*
 * Message extension holding a point in time, written as a time element whose timestamp attribute
 * is milliseconds since the epoch; for example, new TimeStamp(1500) gives timestamp="1500". It can
 * also be passed through an Android Parcel.
 */
package com.jaltatia.mobile.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class TimeStamp implements PacketExtension, Parcelable {

	public static final String ELEMENT_NAME = "time";
	public static final String NAMESPACE = "jabber:com.dt:time";

	private Date timestamp;

	public TimeStamp() {
		// Defaults to the current time, which createFromParcel then overwrites.
		timestamp = new Date();
	}

	public TimeStamp(long time) {
		timestamp = new Date(time);
	}

	public Date getTimeStamp() {
		return timestamp;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public CharSequence toXML() {
		XmlStringBuilder sb = new XmlStringBuilder();
		sb.halfOpenElement(ELEMENT_NAME).xmlnsAttribute(NAMESPACE);
		// A null timestamp leaves out the attribute and produces an empty element.
		if (timestamp != null) {
			sb.attribute("timestamp", String.valueOf(timestamp.getTime()));
		}
		sb.closeEmptyElement();
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the Date through Java serialisation; createFromParcel reads it back the same way.
		dest.writeSerializable(timestamp);
	}

	public static final Parcelable.Creator<TimeStamp> CREATOR = new Parcelable.Creator<TimeStamp>() {
		public TimeStamp[] newArray(int size) {
			return new TimeStamp[size];
		}

		public TimeStamp createFromParcel(Parcel source) {
			TimeStamp time = new TimeStamp();
			time.timestamp = (Date) source.readSerializable();
			return time;
		}
	};
}
