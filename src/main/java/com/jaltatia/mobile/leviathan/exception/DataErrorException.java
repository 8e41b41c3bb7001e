/*
 * Unchecked exception for errors during data transmission. As an IllegalStateException it needs no
 * throws clause, and each constructor only forwards its message and cause.
 */
package com.jaltatia.mobile.leviathan.exception;

/**
 * 数据传输过程中发生错误<br>
 * Data transmission error
 */
public class DataErrorException extends IllegalStateException {

	private static final long serialVersionUID = -8083541112995135466L;

	public DataErrorException() {
	}

	public DataErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataErrorException(String detailMessage) {
		super(detailMessage);
	}

	public DataErrorException(Throwable cause) {
		super(cause);
	}

}
