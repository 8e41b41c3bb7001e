/*
 * Stand-in for the TalkingData analytics SDK, an outside reporting service that can't be had here.
 * It keeps the called members and reports nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

	public static boolean LOG_ON = true;

	public static void init(Context context, String appId, String channelId) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
