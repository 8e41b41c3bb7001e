/*
 * Routes app log messages to Android's Log under one tag, filtering by a numeric level where a
 * lower number is more severe, and can append timestamped lines to a file. Instances from
 * getLogger carry a tag, usually a class name, and their info, warn, debug and error calls go
 * through showLog into the static LOG method. writeLog sends a labelled line to the file through
 * DEBUG, which only writes while bDebug is true.
 */
package com.rd.mbservice.log;

import android.util.Log;

import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LOG {

	/**
	 * Messages whose level number is above this are dropped; at 4, all four named levels pass.
	 */
	private static final int LOG_LEVEL = 4; // 当前打印等级

	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int TRACE = 4;
	private static final String LOGTAG = "XHClient";
	public static final boolean WRITE_LOG_FILE = false;

	private static int m_iLogLevel = LOG_LEVEL;
	private static String DEBUG_FILE = "/sdcard/xhrdv2.0/debug.log";
	private static boolean bDebug = false;

	/**
	 * Null class name or content is dropped silently. Levels 3 and 4 both go to Log.i, 2 to Log.w
	 * and 1 to Log.e; a level of 0 or below passes the filter but matches no branch, so nothing
	 * prints. Example: LOG(WARNING, "Foo", "x") prints "[Foo]x" at warn.
	 */
	public static void LOG(int iLevel, String sClassName, String sLogContent) {
		if (sClassName == null || sLogContent == null)
			return;
		if (iLevel > m_iLogLevel)
			return;

		String sLogText = "[" + sClassName + "]" + sLogContent;
		if(iLevel == TRACE || iLevel == INFO){
			Log.i(LOGTAG, sLogText);
		}else if(iLevel == WARNING){
			Log.w(LOGTAG, sLogText);
		}else if (iLevel == ERROR){
			Log.e(LOGTAG, sLogText);
		}
	}
	
	/**
	 * getLogger points this at the instance itself; showLog and writeLog read the tag through it,
	 * so it must be set before either runs.
	 */
	private LOG logger;
	private String tagNow;
	protected LOG(String tagNow){
		this.tagNow = tagNow;
	}
	
	public static LOG getLogger(Class<?> sClassName){
		return getLogger(sClassName.getName());
	}
	
	public static LOG getLogger(String tagNow){
		LOG logger = new LOG(tagNow);
		logger.setLogger(logger);
		return logger;
	}
	
	/**
	 * The stack trace goes through printStackTrace rather than the tagged Log call, and only when
	 * the level passed the check.
	 */
	public void showLog(int iLevel, String sLogContent ,Throwable e) {
		if (iLevel > LOG_LEVEL)
			return; 
		LOG.LOG(iLevel, logger.getTagNow(), sLogContent); 
		if(e!=null){
			e.printStackTrace();
		}
	}
	
	public void writeLog(int iLevel, String sLogContent ,Throwable e) {
		String levelLabel = "";
		switch (iLevel) {
		case ERROR:levelLabel = "ERROR";
			break;
		case WARNING:
			levelLabel = "WARN";	
			break;
		case INFO:
			levelLabel = "TARCE";
			break;
		case TRACE:
			levelLabel = "TARCE";
			break;

		default:
			break;
		}
		// An unlisted level leaves the label empty, giving "[]" before the text.
		LOG.DEBUG(logger.getTagNow(), "["+levelLabel+"]"+sLogContent);
	}
	
	public void info(String sLogContent ,Throwable e) {
		showLog(INFO,sLogContent, e);
	}
	public void info(String sLogContent) {
		info(sLogContent, null);
	}
	public void warn(String sLogContent ,Throwable e) {
		showLog(WARNING,sLogContent, e);
	}
	public void warn(String sLogContent) {
		warn(sLogContent, null);
	}
	public void debug(String sLogContent ,Throwable e) {
		showLog(TRACE,sLogContent, e);
	}
	public void debug(String sLogContent) {
		debug(sLogContent, null);
	}
	public void error(String sLogContent ,Throwable e) {
		showLog(ERROR,sLogContent, e);
	}
	public void error(String sLogContent) {
		error(sLogContent, null);
	}


	/**
	 * Opens the file read-write, seeks to its current length so each call appends, writes one line
	 * and closes it. Any failure, such as a missing directory, is printed and swallowed, so
	 * callers never see an exception. A line looks like "[date][Tag][WARN]text"; getBytes uses the
	 * default charset.
	 */
	public static void DEBUG(String sClassName, String sLogContent) {
		if (sClassName == null || sLogContent == null)
			return;
		if (!bDebug)
			return;
		try {
			RandomAccessFile logFile = new RandomAccessFile(DEBUG_FILE, "rw");
			logFile.seek(logFile.length());
			String sLogText = "[" + getDateString() + "][" + sClassName + "]"
					+ sLogContent + "\n";
			logFile.write(sLogText.getBytes());
			logFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if formatting fails, which then appears as "null" inside the brackets.
	 */
	private static String getDateString() {
		String sReturnString = null;
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			sReturnString = sDateFormat
					.format(Calendar.getInstance().getTime());
		} catch (Exception e) {
		}

		return sReturnString;
	}
	public String getTagNow() {
		return tagNow;
	}
	public void setLogger(LOG logger) {
		this.logger = logger;
	}
	
}
