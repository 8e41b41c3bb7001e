/*
 * These static fields are shared by every engine class and carry no synchronization. LogUtil reads
 * LOG_LEVEL on every call, so a change affects the next log line; the other helpers in these files
 * read LogTag each time they log.
 */
package com.AlsaLia.net.engine;

import android.util.Log;

import org.json.JSONObject;

/**
 * The engine's settings and the values init() gathers, as static fields the app may change before
 * init.
 */
public class EngineConstants {

	/**
	 * Every LogUtil call made by the engine helpers uses this tag.
	 */
	public static String LogTag = "AlsaLiaEngine";
	public static int versionCode = 1;

	/** Set by init: the device id, the screen size as width_height and the app arguments. */
	public static String deviceId;
	public static String resolution;
	public static JSONObject serverConfig;

	/** From EngineConfigInfo: the log folder and the lowest android.util.Log level written. */
	public static String logDir;
	/**
	 * With Log.DEBUG (3) as the default, both debug (3) and error (6) output pass the filter in
	 * LogUtil.
	 */
	public static int LOG_LEVEL = Log.DEBUG;

	/** Milliseconds between progress reports; a whole number of seconds, at least 1000. */
	public static int progressInterval = 1000;
	public static int maxDownlodTaskRunning = 3;
	/** Queue index for tasks the engine adds itself; -1 appends. */
	public static int defaultLocation = -1;
	/** Whether a task asks the p2sp service for a fast URL once it knows the file size. */
	public static boolean p2spEnabled = true;
}
