/*
 * Holds one key pair in public fields and turns request bytes into "accessKey:signature" tokens.
 * Each sign call builds its own javax.crypto.Mac, so no MAC state is shared between calls.
 */
package com.jaltatia.api.auth;

import com.jaltatia.api.config.Config;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * Signs requests with an access key / secret key pair.
 */
public class Mac {

	public String accessKey;
	public String secretKey;

	public Mac(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

	/**
	 * The token "accessKey:sig", sig being the URL-safe Base64 ('-' and '_' for '+' and '/') of
	 * HmacSHA1 of data keyed with secretKey.
	 */
	public String sign(byte[] data) throws AuthException {
		try {
			// The fully qualified name is needed because this class is itself named Mac.
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(Config.CHARSET), "HmacSHA1"));
			String sig = new String(Base64.encodeBase64(mac.doFinal(data)), "US-ASCII");
			return accessKey + ":" + sig.replace('+', '-').replace('/', '_');
		} catch (Exception e) {
			// Every failure is reported as an AuthException, such as HmacSHA1 being unavailable,
			// an unsupported charset or a null secretKey.
			throw new AuthException("failed to sign", e);
		}
	}
}
