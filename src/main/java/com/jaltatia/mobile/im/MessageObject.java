/*
 * Send record for one message: its callback, its send time and how many resends it has had.
 */
package com.jaltatia.mobile.im;

class MessageObject {
	public IMMessage message;
	public IMChatCallback callback;
	public long sentTime;
	public int retryCount;
}
