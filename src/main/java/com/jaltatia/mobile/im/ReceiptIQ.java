/*
 * Acknowledgement IQ that names a message by id and carries a status code, serialised as an answer
 * element; for example, Received is written as code="received". The code must be set before
 * serialising.
 */
package com.jaltatia.mobile.im;

import org.jivesoftware.smack.packet.IQ;

/**
 * 收到消息后的应答包.
 * 
 */
public class ReceiptIQ extends IQ {
	/**
	 * This is static, so setNAMESPACE changes the namespace for every instance.
	 */
	public static String NAMESPACE = "jabber:com.dt:answer";
	/**
	 * ID of the acknowledged message, separate from this IQ's own packet ID.
	 */
	private String id;
	private Code code;

	public String getNAMESPACE() {
		return NAMESPACE;
	}

	public void setNAMESPACE(String namespace) {
		NAMESPACE = namespace;
	}

	@Override
	public CharSequence getChildElementXML() {
		return "<" + getElementName() + " xmlns=\"" + NAMESPACE + "\" " + "id=\"" + id + "\" "
				+ "code=\"" + code.name().toLowerCase() + "\" />";
	}

	public static String getElementName() {
		return "answer";
	}

	public static enum Code {
		// 无回执
		No,
		// 已收取
		Received,
		// 已离线
		Offline,
		// 已中断
		Interrupt,
	}

	public Code getCode() {
		return code;
	}

	public void setCode(Code code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

}
