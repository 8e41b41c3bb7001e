/*
 * Unchecked exception for an HTTP 500 internal server error. As an IllegalStateException it needs
 * no throws clause, and each constructor simply forwards its message and cause to the parent.
 */
package com.jaltatia.mobile.leviathan.exception;

/**
 * 500 内部错误 <br>
 * Internal server error
 */
public class InternalServerErrorException extends IllegalStateException {

	private static final long serialVersionUID = -8083541112995135466L;

	public InternalServerErrorException() {
	}

	public InternalServerErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public InternalServerErrorException(String detailMessage) {
		super(detailMessage);
	}

	public InternalServerErrorException(Throwable cause) {
		super(cause);
	}

}
