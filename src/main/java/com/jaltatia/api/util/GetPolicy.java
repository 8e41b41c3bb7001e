/*
 * Builds signed URLs. Each method signs the bytes of uri with DigestAuth, then appends "&token="
 * and the signature to whatever baseUrl already holds.
 */
package com.jaltatia.api.util;

import com.jaltatia.api.auth.AuthException;
import com.jaltatia.api.auth.DigestAuth;
import com.jaltatia.api.auth.Mac;

public class GetPolicy {
	public int expires;

	public GetPolicy() {

	}

	public String makeRequest(String baseUrl, Mac mac, String uri) throws AuthException {
		// getBytes uses the platform default charset, and a null mac falls back to the Config keys
		// inside DigestAuth.sign. A null baseUrl becomes the text "null" through String.valueOf.
		String token = DigestAuth.sign(mac, uri.getBytes());
		return new StringBuilder(String.valueOf(baseUrl)).append("&token=").append(
				token).toString();
	}

	public String verifyRequest(String baseUrl, Mac mac, String uri) throws AuthException {

		String token = DigestAuth.sign(mac, uri.getBytes());
		System.out.println("token:" + token);
		return new StringBuilder(String.valueOf(baseUrl)).append("&token=").append(
				token).toString();
	}

	public String makeNoneRequest(String baseUrl, Mac mac, String uri) throws AuthException {
		String token = DigestAuth.sign(mac, uri.getBytes());
		return new StringBuilder(String.valueOf(baseUrl)).append("&token=").append(
				token).toString();
	}

	public String verifyNoneRequest(String baseUrl, Mac mac, String uri) throws AuthException {
		if (expires == 0) {
			expires = 3600;
		}
		String token = DigestAuth.sign(mac, uri.getBytes());
		return new StringBuilder(String.valueOf(baseUrl)).append("&token=").append(
				token).toString();
	}

}
