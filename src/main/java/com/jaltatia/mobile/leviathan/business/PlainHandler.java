/*
 * Parses a response body into the class given to the constructor, which rejects null, using the
 * parser from the base handler. Logs the body at debug level for 200 and at error level otherwise.
 */
package com.jaltatia.mobile.leviathan.business;

import android.util.Log;

import com.jaltatia.mobile.leviathan.net.HttpResult;
import com.jaltatia.mobile.leviathan.parser.IParser;

import java.net.HttpURLConnection;

public class PlainHandler extends BusinessHandler {
	private Class<?> mClass;
	private static final String TAG = "Business_Packet";

	public PlainHandler(Class<?> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("clazz is null");
		}
		mClass = clazz;
	}

	@Override
	protected Object parse(IParser parser, HttpResult result) {
		String content = result.getContent();
		if (result.getResponseCode() == HttpURLConnection.HTTP_OK)
			Log.d(TAG, "returned result------> " + content);
		else
			Log.e(TAG, "returned result------> " + content);
		// Whatever parseFrom returns is passed on as is; a null becomes an Unknown error in the
		// loader.
		return parser.parseFrom(content, mClass);
	}
}
