/*
 * Checked exception thrown by Mac.sign, keeping the underlying crypto or encoding failure as its
 * cause.
 */
package com.jaltatia.api.auth;

/**
 * Raised when a request can't be signed.
 */
public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
