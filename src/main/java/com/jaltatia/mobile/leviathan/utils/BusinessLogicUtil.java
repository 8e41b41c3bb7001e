/*
 * Builds request payloads that are serialized to JSON by GSONParser, and stores the token that
 * goes into every request. The token lives under TOKEN_ID in the private "cfgInfo" shared
 * preferences, so saveTokenId must run before requests carry a non-empty token. genRequestSoap
 * wraps a parameter map with a header. createRequest builds a RequestEntity, which
 * createRequestParamBuilder serializes into the "json" field of a ParamBuilder. ParamBuilder turns
 * typed values into string form parameters. startLoader starts or restarts a support-library
 * loader by id.
 */
package com.jaltatia.mobile.leviathan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.entity.PageInfo;
import com.jaltatia.mobile.leviathan.entity.RequestEntity;
import com.jaltatia.mobile.leviathan.parser.IParser;
import com.jaltatia.mobile.leviathan.parser.json.GSONParser;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BusinessLogicUtil {
	/**
	 * Preference key used by both getTokenId and saveTokenId. Its value also matches the header
	 * key written in genRequestSoap.
	 */
	public static final String TOKEN_ID = "tokenId";

	public static void startLoader(
			LoaderManager loaderManager, int id, Bundle bundle,
			LoaderManager.LoaderCallbacks<Object> callback) {
		Loader<Object> loader = loaderManager.getLoader(id);
		// When a loader already exists for this id, it is restarted so that the new bundle takes
		// effect. initLoader would reuse the existing loader and ignore the new arguments.
		if (loader != null) {
			loaderManager.restartLoader(id, bundle, callback);
		} else {
			loaderManager.initLoader(id, bundle, callback);
		}
	}

	public static String genRequestSoap(Context context, String reqCode,
			Map<String, Object> requestParam) {
		IParser parser = GSONParser.getInstance();

		Map<String, Object> requestSoap = new HashMap<String, Object>();
		// 组装请求头
		Map<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("reqCode", reqCode);
		// The request time is epoch milliseconds written as a decimal string.
		requestHeader.put("reqTime", String.valueOf(System.currentTimeMillis()));
		requestHeader.put("tokenId", getTokenId());
		// A fresh random UUID is made on each call, so every request carries its own transaction
		// id.
		requestHeader.put("transactionId", UUID.randomUUID().toString());

		// The top-level object holds two keys: "data" holds the caller's map as given, and
		// "reqHeader" holds the four header fields.
		requestSoap.put("data", requestParam);
		requestSoap.put("reqHeader", requestHeader);

		return parser.toFormattedString(requestSoap);
	}

	public static String getTokenId() {
		BaseApplication app = BaseApplication.getApp();
		// If the application instance is not yet available, this returns an empty token instead of
		// failing. saveTokenId has no such guard.
		if (app == null) {
			return "";
		}
		SharedPreferences pref = app
				.getSharedPreferences("cfgInfo", Context.MODE_PRIVATE);
		return pref.getString(TOKEN_ID, "");
	}

	public static void saveTokenId(String tokenId) {
		SharedPreferences pref = BaseApplication.getApp()
				.getSharedPreferences("cfgInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(TOKEN_ID, tokenId);
		// commit writes synchronously and returns only after the write completes.
		editor.commit();
	}

	public static RequestEntity createRequest(String reqCode, Serializable data) {
		// A null argument is replaced by an empty map, so the entity always carries a data value.
		if (data == null) {
			data = new HashMap<String, String>();
		}
		return new RequestEntity.Builder().setReqCode(reqCode)
				.setTokenId(getTokenId()).setData(data).build();
	}

	public static ParamBuilder createRequestParamBuilder(String reqCode) {
		IParser parser = GSONParser.getInstance();
		RequestEntity re = createRequest(reqCode, null);
		// The whole entity is serialized into a single required "json" parameter. More parameters
		// can be chained onto the returned builder.
		return new ParamBuilder().setParam("json",
				parser.toFormattedString(re), true);
	}

	public static ParamBuilder createRequestParamBuilder(String reqCode,
			Serializable data) {
		IParser parser = GSONParser.getInstance();
		RequestEntity re = createRequest(reqCode, data);
		return new ParamBuilder().setParam("json",
				parser.toFormattedString(re), true);
	}

	public static void addPageInfo(Map<String, Object> data, int startIndex,
			int endIndex) {
		// Putting "pageInfo" replaces any page info already in the map.
		data.put("pageInfo", new PageInfo(startIndex, endIndex));
	}

	/**
	 * Collects form parameters as strings. Each typed overload converts its value and delegates to
	 * the String overload, which applies the null and required rules in one place.
	 */
	public static class ParamBuilder {
		private Map<String, String> params;

		public ParamBuilder() {
			params = new HashMap<String, String>();
		}

		/**
		 * A null key throws NullPointerException. A required null value throws
		 * IllegalArgumentException. An optional null value is skipped, which leaves any earlier
		 * value for that key in place. A repeated key overwrites the earlier value.
		 */
		public ParamBuilder setParam(String key, String value,
				boolean isRequired) {
			if (key == null) {
				throw new NullPointerException("key is null.");
			}
			if (isRequired) {
				if (value == null) {
					throw new IllegalArgumentException(String.format(
							"%s 's value is null", key));
				}
				params.put(key, value);
			} else {
				if (value != null) {
					params.put(key, value);
				}
			}
			return this;
		}

		public ParamBuilder setParam(String key, byte value, boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, char value, boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, short value, boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, int value, boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, long value, boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, float value, boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, double value,
				boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		public ParamBuilder setParam(String key, boolean value,
				boolean isRequired) {
			return setParam(key, String.valueOf(value), isRequired);
		}

		/**
		 * A non-null object is written as its GSON JSON text. A String argument does not reach
		 * this overload, because the String overload is more specific.
		 */
		public ParamBuilder setParam(String key, Object obj, boolean isRequired) {
			IParser parser = GSONParser.getInstance();
			return setParam(key, obj == null ? null : parser.toFormattedString(obj),
					isRequired);
		}

		/**
		 * An enum is sent as its ordinal. For example, the second constant becomes "1", so
		 * reordering the constants changes the values sent.
		 */
		public ParamBuilder setParam(String key, Enum<?> value,
				boolean isRequired) {
			if (isRequired && value == null) {
				throw new IllegalArgumentException(String.format(
						"%s 's value is null", key));
			}
			if (value == null) {
				// The cast selects the String overload, which drops an optional null. A bare null
				// would match several overloads.
				return setParam(key, (String) null, isRequired);
			}
			return setParam(key, value.ordinal(), isRequired);
		}

		public ParamBuilder setParam(String key, Date value, boolean isRequired) {
			if (isRequired && value == null) {
				throw new IllegalArgumentException(String.format(
						"%s 's value is null", key));
			}
			if (value == null) {
				return setParam(key, (String) null, isRequired);
			}
			// A date is sent as epoch milliseconds through the long overload.
			return setParam(key, value.getTime(), isRequired);
		}

		public ParamBuilder setParams(Map<String, String> params) {
			// putAll overwrites keys that are already present, and these entries bypass the null
			// and required checks.
			this.params.putAll(params);
			return this;
		}

		public Map<String, String> build() {
			// This returns the builder's own map, not a copy, so later setParam calls on the same
			// builder change it.
			return this.params;
		}
	}
}
