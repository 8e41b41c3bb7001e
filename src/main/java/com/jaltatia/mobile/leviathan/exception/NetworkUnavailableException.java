/*
 * Checked IOException raised when no network connection is available, so callers must catch or
 * declare it. The four constructors forward message and cause unchanged to IOException.
 */
package com.jaltatia.mobile.leviathan.exception;

import java.io.IOException;

/**
 * 网络不可用<br>
 * 
 * <br>
 * When there is no available network connection
 */
public class NetworkUnavailableException extends IOException {

	private static final long serialVersionUID = -5062207976771975525L;

	public NetworkUnavailableException() {
	}

	public NetworkUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetworkUnavailableException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkUnavailableException(Throwable cause) {
		super(cause);
	}

}
