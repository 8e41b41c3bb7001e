/*
 * Sends a message and throwable to the android.util.Log method that matches the chosen Level.
 */
package com.jaltatia.mobile.im.util;

import android.util.Log;

public class LogUtil {

	public enum Level {
		d, e, i, v, w
	};

	public static void log(Level logLevel, String tag, String msg, Throwable tr) {
		switch (logLevel)
		{
			case d:
			{
				Log.d(tag, msg, tr);
				break;
			}
			case e:
			{
				Log.e(tag, msg, tr);
				break;
			}
			case i:
			{
				Log.i(tag, msg, tr);
				break;
			}

			case v:
			{
				Log.v(tag, msg, tr);
				break;
			}

			case w:
			{
				Log.w(tag, msg, tr);
				break;
			}

			// Reached only by a Level constant without its own case, which is then logged as an
			// error. A null level throws NullPointerException at the switch instead.
			default:
			{
				Log.e(tag, msg, tr);
				break;
			}
		}
	}
}
