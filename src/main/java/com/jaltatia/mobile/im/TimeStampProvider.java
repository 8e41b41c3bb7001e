/*
 * Parses the time extension back into a TimeStamp, accepting the element only when both its name
 * and its namespace match.
 */
package com.jaltatia.mobile.im;

import com.jaltatia.mobile.im.util.LogUtil;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class TimeStampProvider implements PacketExtensionProvider {

	private static final String TAG = TimeStampProvider.class.getSimpleName();

	@Override
	public PacketExtension parseExtension(XmlPullParser xpp) throws Exception {
		TimeStamp time = null;
		while (true) {
			int event = xpp.getEventType();
			switch (event) {
			case XmlPullParser.START_TAG:
				if (TimeStamp.ELEMENT_NAME.equals(xpp.getName())
						&& TimeStamp.NAMESPACE.equals(xpp.getNamespace())) {
					String date = xpp.getAttributeValue("", "timestamp");
					try {
						// A missing or non-numeric attribute throws here; the error is logged and
						// null is returned.
						time = new TimeStamp(Long.parseLong(date));
					} catch (Exception e) {
						LogUtil.log(LogUtil.Level.e, TAG, "convert time failed", e);
					}
				}
				break;
			// Stops at the first end tag, so for a self-closing time element it returns as soon as
			// that element closes.
			case XmlPullParser.END_TAG:
				return time;
			default:
				break;
			}
			xpp.next();
		}
	}

}
