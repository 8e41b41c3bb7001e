/*
 * The class has only getters, so the log folder and log level are fixed once the app builds the
 * object. The engine copies them into EngineConstants.logDir and EngineConstants.LOG_LEVEL.
 */
package com.AlsaLia.net.engine;

/**
 * What the app gives the engine at init, through AppApiInterface.getEngineConfigInfo().
 */
public class EngineConfigInfo {

	private String logPath;
	private int LOG_LEVEL;

	/** logLevel: the lowest android.util.Log level the engine logs, e.g. Log.DEBUG. */
	public EngineConfigInfo(String logPath, int logLevel) {
		this.logPath = logPath;
		this.LOG_LEVEL = logLevel;
	}

	public String getLogPath() {
		return logPath;
	}

	public int getLOG_LEVEL() {
		return LOG_LEVEL;
	}
}
