/*
 * Describes a media item sent out of band: its type, name, URL and optional width, height and
 * duration. It works both as a Smack packet extension and as an Android parcelable. toXML writes
 * one empty oob element whose attributes are only the fields that are set, and DirectOOBProvider
 * reads those attributes back. The int fields use -1 for unset.
 */
package com.jaltatia.mobile.im;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DirectOOB implements PacketExtension, Parcelable {

	public static final String NAMESPACE = "jabber:com.dt:oob";
	public static final String ELEMENT_NAME = "oob";

	private MessageType type;
	private String name;
	private String url;
	/**
	 * -1 means unset. toXML omits any of the three ints below 0, so a value of 0 is still written.
	 */
	private int width = -1;
	private int height = -1;
	private int duration = -1;

	public DirectOOB() {}

	public DirectOOB(MessageType type) {
		this.type = type;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public CharSequence toXML() {
		XmlStringBuilder sb = new XmlStringBuilder();
		sb.halfOpenElement(ELEMENT_NAME)
		.xmlnsAttribute(NAMESPACE);
		if(name != null) sb.attribute("name", name);
		if(url != null) sb.attribute("url", url);
		// The type goes out as its enum constant name in lower case, which the provider matches
		// ignoring case.
		if(getType() != null) sb.attribute("type", getType().name().toLowerCase());
		if(width > -1) sb.attribute("width", String.valueOf(width));
		if(height > -1) sb.attribute("height", String.valueOf(height));
		if(duration > -1) sb.attribute("duration", String.valueOf(duration));
		// Example: name a.png and width 100, with url and type unset, give one self-closing oob
		// element carrying only name and width attributes.
		sb.closeEmptyElement();
		return sb.toString();
	}

	public MessageType getType() {
		return type;
	}
	public void setType(MessageType type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * Returns the duration field; toString labels it len.
	 */
	public int getLen() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "DirectOOB [type=" + type + ", name=" + name + ", url=" + url
				+ ", width=" + width + ", height=" + height + ", len=" + duration + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads in the same order.
		// Changing one side alone misaligns every later field.
		dest.writeSerializable(type);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(duration);
	}

	public static final Creator<DirectOOB> CREATOR = new Creator<DirectOOB>() {
		@Override
		public DirectOOB[] newArray(int size) {
			return new DirectOOB[size];
		}

		@Override
		public DirectOOB createFromParcel(Parcel source) {
			DirectOOB oob = new DirectOOB();
			oob.setType((MessageType) source.readSerializable());
			oob.setName(source.readString());
			oob.setUrl(source.readString());
			oob.setWidth(source.readInt());
			oob.setHeight(source.readInt());
			oob.setDuration(source.readInt());
			return oob;
		}
	};

}
