/*
 * Checked IOException marking a slow 2G connection. Unlike the IllegalStateException-based errors,
 * callers must handle or declare it, and the constructors only forward message and cause.
 */
package com.jaltatia.mobile.leviathan.exception;

import java.io.IOException;

/**
 * 2G慢连接<br>
 */
public class TwoGSlowConnectionException extends IOException {

	private static final long serialVersionUID = -5062207976771975525L;

	public TwoGSlowConnectionException() {
	}

	public TwoGSlowConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public TwoGSlowConnectionException(String detailMessage) {
		super(detailMessage);
	}

	public TwoGSlowConnectionException(Throwable cause) {
		super(cause);
	}

}
