/*
 * Kinds of message; Image and Audio carry their media through a DirectOOB extension.
 */
package com.jaltatia.mobile.im;

public enum MessageType {
	Text, Image, Audio
}
