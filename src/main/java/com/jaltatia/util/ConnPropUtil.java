package com.jaltatia.util;

/**
 * Connection settings of the file clients, read from Java system properties named "jaltatia." +
 * key: "uploadUrl" (UploadFileCient, UploadFileForAndroidCient) and "delUrl" (DeleFileClient).
 * Each value is host[:port]/path with no scheme, because URLUtils prepends "http://"; for example
 * -Djaltatia.uploadUrl=127.0.0.1:8080/upload. An unset key gives null.
 */
public class ConnPropUtil {

	public static final String PREFIX = "jaltatia.";

	public static String getValue(String key) {
		return System.getProperty(PREFIX + key);
	}
}
