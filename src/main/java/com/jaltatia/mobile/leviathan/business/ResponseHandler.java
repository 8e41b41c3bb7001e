package com.jaltatia.mobile.leviathan.business;

import com.jaltatia.mobile.leviathan.entity.ResponseEntity;

/**
 * Common business handler which parses the business data into a ResponseEntity.
 */
public class ResponseHandler extends PlainHandler {

	/**
	 * BusinessAsyncLoader uses this whenever no handler has been set.
	 */
	public ResponseHandler() {
		super(ResponseEntity.class);
	}
}
