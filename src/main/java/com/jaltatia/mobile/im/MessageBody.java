/*
 * Content source that IMMessage.addBody copies into a message, either text or a file URI.
 */
package com.jaltatia.mobile.im;

public interface MessageBody {
	public String getContent();
}
