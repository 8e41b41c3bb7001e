/*
 * Plain-text body; addBody sets its content as the message body.
 */
package com.jaltatia.mobile.im;

public class TextMessageBody implements MessageBody {

	private String mContent;

	public TextMessageBody(String content) {
		this.mContent = content;
	}

	@Override
	public String getContent() {
		return mContent;
	}

}
