/*
 * Wraps a Smack Message and exposes its addressing, body, packet ID and three extensions:
 * DirectOOB for image or audio details, CustomExtension for key-value pairs, and TimeStamp. The
 * message type is read from the DirectOOB extension, so the one added by createSendMessage decides
 * how addBody and the conversations treat the message.
 */
package com.jaltatia.mobile.im;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * 描述: 消息基本信息 <br>
 */
public class IMMessage {

	private Message mMessage;

	protected IMMessage(Message msg) {
		this.mMessage = msg;
	}

	/**
	 * The recipient address, taken from the stanza's to field.
	 */
	public String getReceipt() {
		return mMessage.getTo();
	}

	public void setReceipt(String jid) {
		mMessage.setTo(jid);
	}

	public String getFrom() {
		return mMessage.getFrom();
	}

	public void setFrom(String jid) {
		mMessage.setFrom(jid);
	}

	public String getBody() {
		return mMessage.getBody();
	}

	public void addBody(MessageBody body) {
		// A body is applied only when its class fits the message type. A message created as Image
		// ignores a TextMessageBody, and one with no DirectOOB or a Text one accepts only text.
		DirectOOB oob = (DirectOOB) mMessage.getExtension(DirectOOB.ELEMENT_NAME, DirectOOB.NAMESPACE);
		if (oob == null || oob.getType() == MessageType.Text) {
			if (body instanceof TextMessageBody) {
				mMessage.setBody(body.getContent());
			}
		} else {
			if (oob.getType() == MessageType.Audio) {
				if (body instanceof VoiceMessageBody) {
					VoiceMessageBody voiceBody = (VoiceMessageBody) body;
					// For media the content is a file URI, which the conversation later swaps for
					// the uploaded URL.
					oob.setUrl(body.getContent());
					oob.setDuration(voiceBody.getLen());
				}
			} else if (oob.getType() == MessageType.Image) {
				if (body instanceof ImageMessageBody) {
					ImageMessageBody imageBody = (ImageMessageBody) body;
					oob.setUrl(body.getContent());
					oob.setWidth(imageBody.getWidth());
					oob.setHeight(imageBody.getHeight());
				}
			}
		}
	}

	/**
	 * 描述: 点对点的消息包
	 */
	DirectOOB getOOB() {
		return (DirectOOB) mMessage.getExtension(DirectOOB.ELEMENT_NAME, DirectOOB.NAMESPACE);
	}

	Message getOrginalMessage() {
		return mMessage;
	}

	/**
	 * 获取消息类型.
	 */
	public MessageType getType() {
		DirectOOB oob = (DirectOOB) mMessage.getExtension(DirectOOB.ELEMENT_NAME, DirectOOB.NAMESPACE);
		// No DirectOOB means Text, so a message created with a null type reports Text.
		return oob == null ? MessageType.Text : oob.getType();
	}

	/**
	 * 获取消息id.
	 */
	public String getId() {
		// The packet ID is the key for pending messages and is what a ReceiptIQ's id must match.
		return mMessage.getPacketID();
	}

	/**
	 * 这里可以添加一些可以携带的自定义数据(key-value).
	 * 
	 * @param key
	 * @param value
	 */
	public void addExtensionValue(String key, String value) {
		CustomExtension ext = (CustomExtension) mMessage.getExtension(CustomExtension.ELEMENT_NAME,
				CustomExtension.NAMESPACE);
		// Created on first use only, so every pair goes into the same extension element.
		if (ext == null) {
			ext = new CustomExtension();
			mMessage.addExtension(ext);
		}
		ext.addAtrribute(key, value);
	}

	/**
	 * 
	 * 描述: 读取消息的某个扩展字段.
	 * 
	 * @param key
	 *            : 键
	 * @return 扩展字段的值, 没有扩展时为 null
	 */
	public String getExtensionValue(String key) {
		CustomExtension ext = (CustomExtension) mMessage.getExtension(CustomExtension.ELEMENT_NAME,
				CustomExtension.NAMESPACE);

		return ext == null ? null : ext.getAttribute(key);
	}

	/**
	 * 
	 * 描述: 获取消息属性.
	 * 
	 * @return 消息附件 @see IMMessage.Attribute
	 */
	public Attribute getAttribute() {
		DirectOOB oob = (DirectOOB) mMessage.getExtension(DirectOOB.ELEMENT_NAME, DirectOOB.NAMESPACE);
		CustomExtension ext = (CustomExtension) mMessage.getExtension(CustomExtension.ELEMENT_NAME,
				CustomExtension.NAMESPACE);
		TimeStamp ts = (TimeStamp) mMessage.getExtension(TimeStamp.ELEMENT_NAME, TimeStamp.NAMESPACE);

		String name = null;
		String uri = null;
		// When an extension is missing these defaults remain: null strings, date and map, and zero
		// sizes and duration.
		int width = 0, height = 0, duration = 0;
		Map<String, String> extensions = null;
		Date timeStamp = null;

		if (oob != null) {
			name = oob.getName();
			uri = oob.getUrl();
			width = oob.getWidth();
			height = oob.getHeight();
			duration = oob.getLen();
		}

		if (ext != null) {
			// Read-only wrapper, so callers cannot change extension data through the returned
			// attribute.
			extensions = Collections.unmodifiableMap(ext.getData());
		}

		if (ts != null) {
			timeStamp = ts.getTimeStamp();
		}

		return new Attribute(name, uri, width, height, duration, timeStamp, extensions);
	}

	@Override
	public String toString() {
		return "IMMessage{" + "mMessage=" + mMessage + '}';
	}

	public static IMMessage createSendMessage(MessageType type) {
		IMMessage message = new IMMessage(new Message());

		// A null type adds no DirectOOB, and getType then reports Text; passing Text adds a
		// DirectOOB of type Text.
		if (type != null) {
			DirectOOB oob = new DirectOOB(type);
			message.mMessage.addExtension(oob);
		}
		return message;
	}

	/**
	 * 
	 * 描述: 消息属性.
	 */
	public static class Attribute {
		/**
		 * Immutable holder built by getAttribute; all fields are public and final.
		 */
		public final String name;
		public final String uri;
		public final int width;
		public final int height;
		public final int duration;
		public final Map<String, String> extensions;
		public final Date timeStamp;

		Attribute(String name, String uri, int width, int height, int duration, Date timeStamp,
				Map<String, String> extensions) {
			this.name = name;
			this.uri = uri;
			this.width = width;
			this.height = height;
			this.duration = duration;
			this.extensions = extensions;
			this.timeStamp = timeStamp;
		}
	}
}
