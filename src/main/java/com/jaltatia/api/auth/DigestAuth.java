/*
 * Signs msg with the given Mac, or with a new Mac built from the Config keys when mac is null.
 */
package com.jaltatia.api.auth;

import com.jaltatia.api.config.Config;

public class DigestAuth {

	public DigestAuth() {

	}

	public static String sign(Mac mac, byte[] msg) throws AuthException {

		if (mac == null) {
			mac = new Mac(Config.ACCESS_KEY, Config.SECRET_KEY);
		}
		return mac.sign(msg);
	}


}
