/*
 * Unchecked exception for a requested resource that does not exist (HTTP 404). Its constructors
 * only forward message and cause to IllegalStateException.
 */
package com.jaltatia.mobile.leviathan.exception;

/**
 * 404 请求的资源不存在
 */
public class HttpNotFoundException extends IllegalStateException {

	private static final long serialVersionUID = -8083541112995135466L;

	public HttpNotFoundException() {
	}

	public HttpNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public HttpNotFoundException(Throwable cause) {
		super(cause);
	}

}
