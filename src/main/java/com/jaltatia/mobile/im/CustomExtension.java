/*
 * Carries a map of string keys to string values inside a Smack packet extension and across Android
 * parcels. toXML writes each entry as a child element, named by its key, under a string-list
 * element. CustomExtensionProvider reads these back into the map. Entries come out in HashMap
 * order.
 */
package com.jaltatia.mobile.im;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmlStringBuilder;

class CustomExtension implements PacketExtension, Parcelable {

	public static final String NAMESPACE = "jabber:com.dt:extension";
	public static final String ELEMENT_NAME = "dt-extension";

	private Map<String, String> data = new HashMap<String, String>();

	public CustomExtension(){}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void addAtrribute(String key, String value) {
		data.put(key, value);
	}

	public String getAttribute(String key) {
		return data.get(key);
	}

	/**
	 * Returns the map itself, so changes made through it show up in later XML and parcels.
	 */
	Map<String, String> getData() {
		return data;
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
		.xmlnsAttribute(NAMESPACE)
		.rightAngelBracket();
		sb.openElement("string-list");
		for(Map.Entry<String, String> entry : data.entrySet()) {
			sb.optElement(entry.getKey(), entry.getValue());
		}
		sb.closeElement("string-list");
		sb.closeElement(ELEMENT_NAME);
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeMap here pairs with readHashMap in CREATOR, which replaces the whole map.
		dest.writeMap(data);
	}

	public static final Creator<CustomExtension> CREATOR = new Creator<CustomExtension>() {
		@Override
		public CustomExtension[] newArray(int size) {
			return new CustomExtension[size];
		}

		@SuppressWarnings("unchecked")
		@Override
		public CustomExtension createFromParcel(Parcel source) {
			CustomExtension extension = new CustomExtension();
			extension.data = source.readHashMap(HashMap.class.getClassLoader());
			return extension;
		}
	};

}
