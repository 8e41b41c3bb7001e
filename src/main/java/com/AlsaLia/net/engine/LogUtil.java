/*
 * The level is checked on every call against the current EngineConstants.LOG_LEVEL. With Log.WARN
 * (5), debug (3) is dropped and error (6) is still logged.
 */
package com.AlsaLia.net.engine;

import android.util.Log;

/**
 * The engine's log, through android.util.Log, dropping levels below EngineConstants.LOG_LEVEL.
 */
public class LogUtil {

	public static void debug(String tag, String msg) {
		if (EngineConstants.LOG_LEVEL <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (EngineConstants.LOG_LEVEL <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}
}
