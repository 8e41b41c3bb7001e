/*
 * Parses an answer element into a ReceiptIQ; for example, id="m1" code="received" gives
 * Code.Received.
 */
package com.jaltatia.mobile.im;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ReceiptIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xpp) throws Exception {
		ReceiptIQ iq = null;
		// Returns at the first end tag. A code that matches no Code name leaves the code null, and
		// a first element other than answer yields null.
		while (true) {
			int event = xpp.getEventType();
			switch (event) {
			case XmlPullParser.START_TAG:
				if (ReceiptIQ.getElementName().equals(xpp.getName())) {
					iq = new ReceiptIQ();
					iq.setId(xpp.getAttributeValue("", "id"));

					String code = xpp.getAttributeValue("", "code");
					for (ReceiptIQ.Code c : ReceiptIQ.Code.values()) {
						if (c.name().equalsIgnoreCase(code)) {
							iq.setCode(c);
							break;
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				return iq;
			default:
				break;
			}
			xpp.next();
		}
	}

}
