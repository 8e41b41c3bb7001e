/*
 * Parses an oob element into a DirectOOB, reading all of its data from the attributes of the start
 * tag. Parsing returns at the first end tag, which for the empty oob element is its own.
 */
package com.jaltatia.mobile.im;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DirectOOBProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception{
		DirectOOB oob = null;
		while(true) {
			int event = xpp.getEventType();
			switch(event) {
			case XmlPullParser.START_TAG:
				if(DirectOOB.ELEMENT_NAME.equals(xpp.getName())) {
					oob = new DirectOOB();
					String type = xpp.getAttributeValue("", "type");
					// The type is matched against the MessageType constant names ignoring case, so
					// a value Foo would match a constant FOO. An unknown or missing value leaves
					// the type null.
					for(MessageType t : MessageType.values()) {
						if(t.name().equalsIgnoreCase(type)) {
							oob.setType(t);
							break;
						}
					}
					oob.setName(xpp.getAttributeValue("", "name"));
					oob.setUrl(xpp.getAttributeValue("", "url"));

					String width = xpp.getAttributeValue("", "width");
					// A missing or empty numeric attribute keeps the -1 default. A non-numeric
					// value makes parseInt throw NumberFormatException out of this method.
					if(!TextUtils.isEmpty(width))
						oob.setWidth(Integer.parseInt(width));

					String height = xpp.getAttributeValue("", "height");
					if(!TextUtils.isEmpty(height))
						oob.setHeight(Integer.parseInt(height));

					String duration = xpp.getAttributeValue("", "duration");
					if(!TextUtils.isEmpty(duration))
						oob.setDuration(Integer.parseInt(duration));
				}
				break;
			case XmlPullParser.END_TAG:
				// Any end tag ends parsing, so one that comes before an oob start tag gives a null
				// result.
				return oob;
			}
			xpp.next();
		}
	}

}
