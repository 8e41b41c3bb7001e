/*
 * Stand-in for the Umeng analytics SDK, an outside reporting service that can't be had here.
 * It keeps the called members and reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
