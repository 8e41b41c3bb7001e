package com.jaltatia.mobile.leviathan.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The class contains the detailed information when the response is fail.
 */
public class ExceptionDetail {

	/**
	 * The error message.
	 */
	@SerializedName("Message")
	public String message;

	/**
	 * The code error.
	 */
	@SerializedName("Code")
	public CodeError codeError;

	/**
	 * Gson matches the "Code" value to these constant names, so renaming a constant changes which
	 * codes are accepted.
	 */
	public enum CodeError {
		Unknown,
		ConnectFailed,
		SlowConnection,
		IllegalArgument,
		ServerInternalError,
		SessionInvalidated,
		DataVerifyFailed,
		Cancelled,
	}

	@Override
	public String toString() {
		return "ExceptionDetail [message=" + message + ", codeError=" + codeError + "]";
	}

}
