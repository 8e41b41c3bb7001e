/*
 * Builds http URLs by plain joining, with no encoding: domain/path for images and domain?params
 * otherwise.
 */
package com.jaltatia.api.util;

import org.apache.commons.codec.EncoderException;

public class URLUtils {

	public static String makeImgBaseUrl(String domain, String uri_or_url) throws EncoderException {

		return "http://" + domain + "/" + uri_or_url;
	}

	public static String makeBaseUrl(String domain, String params) throws EncoderException {

		return "http://" + domain + "?" + params;
	}
}
