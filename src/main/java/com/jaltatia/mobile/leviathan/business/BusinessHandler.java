package com.jaltatia.mobile.leviathan.business;

import android.util.Log;

import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.exception.DataErrorException;
import com.jaltatia.mobile.leviathan.exception.HttpNotFoundException;
import com.jaltatia.mobile.leviathan.exception.InternalServerErrorException;
import com.jaltatia.mobile.leviathan.net.HttpResult;
import com.jaltatia.mobile.leviathan.parser.IParser;
import com.jaltatia.mobile.leviathan.parser.json.GSONParser;

import java.net.HttpURLConnection;

/**
 * A business handler process the transformation of business data for concrete
 * parser and returns a business bean. The flow of the transformation as follows:
 * 
 * 1. Check the http response code; if it is not 200 the server gave a bad
 * response and a matching exception is thrown.
 * 
 * 2. Parse the returned content to business bean object. Runtime exceptions
 * thrown while parsing are passed on to the caller.
 * 
 * 3. Return the business bean.
 * 
 */
public abstract class BusinessHandler {
	/**
	 * A null result returns null. Only 200 is parsed. 404 and 500 throw their own exceptions, and
	 * every other code throws DataErrorException, including other 2xx codes.
	 */
	public Object handleResult(HttpResult result) {
		long startTime = System.currentTimeMillis();
		Object data = null;
		if (result != null) {
			int responseCode = result.getResponseCode();

			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				IParser parser = getParser();
				data = parse(parser, result);
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				Log.e(BaseApplication.TAG, "returned result------> "
						+ result.getContent());
				throw new HttpNotFoundException();
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				Log.e(BaseApplication.TAG, "returned result------> "
						+ result.getContent());
				throw new InternalServerErrorException();
			default:
				Log.d(BaseApplication.TAG, "returned result-----> "
						+ result.getContent());
				throw new DataErrorException();
			}
		}

		// This is logged only when no exception was thrown.
		Log.i(BaseApplication.TAG,
				String.format("parsing data costs: %d milliseconds",
						System.currentTimeMillis() - startTime));
		return data;
	}

	protected abstract Object parse(IParser parser, HttpResult result);

	/**
	 * Subclasses may override this to use a parser other than the shared GSON parser.
	 */
	protected IParser getParser() {
		return GSONParser.getInstance();
	}
}
