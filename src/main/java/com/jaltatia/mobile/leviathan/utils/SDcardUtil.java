/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.jaltatia.mobile.leviathan.utils;

import android.os.Environment;

public class SDcardUtil {
	public static boolean isSDcardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}
