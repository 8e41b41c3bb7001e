/*
 * Gson fills alert by field name; there is no setter.
 */
package com.rd.mbservice.push;

/**
 * The "aps" part of a push's notification (Gson bean): alert is the text the notification shows.
 */
public class Aps {
	private String alert;

	public String getAlert() {
		return alert;
	}

}
