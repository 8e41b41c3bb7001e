/*
 * Rebuilds a CustomExtension from the pull parser by walking events until the closing string-list
 * tag. The dt-extension start tag creates the instance and string-list switches reading on. Each
 * later start tag then becomes a key, with its text as the value.
 */
package com.jaltatia.mobile.im;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

class CustomExtensionProvider implements PacketExtensionProvider {

	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception{
		CustomExtension extension = null;
		boolean hasData = false;
		while(true) {
			int event = xpp.getEventType();
			switch(event) {
			case XmlPullParser.START_TAG:
				if(CustomExtension.ELEMENT_NAME.equals(xpp.getName())) {
					extension = new CustomExtension();
				} else if("string-list".equals(xpp.getName())) {
					hasData = true;
				} else if(hasData) {
					String key = xpp.getName();
					// nextText leaves the parser on this child's end tag, which is not
					// string-list, so the loop moves on to the next entry.
					String value = xpp.nextText();
					extension.addAtrribute(key, value);
				}
				break;
			case XmlPullParser.END_TAG:
				if("string-list".equals(xpp.getName())) {
					// Parsing stops on the end of string-list, before the closing dt-extension
					// tag.
					return extension;
				}
				break;
			default:
			}
			xpp.next();
		}
	}

}
