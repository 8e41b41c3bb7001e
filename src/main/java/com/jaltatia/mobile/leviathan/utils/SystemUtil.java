package com.jaltatia.mobile.leviathan.utils;

import android.os.Build;

public class SystemUtil {

	/**
	 * true on Android 3.0 (API 11) and later, which has android.animation.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
