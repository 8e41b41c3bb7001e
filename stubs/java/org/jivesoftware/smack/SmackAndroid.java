/*
 * Stand-in for asmack's org.jivesoftware.smack.SmackAndroid, which no served Smack 4.0 jar has.
 * IMChatManager.init calls SmackAndroid.init(Context). Here it only names a debugger that works
 * without a display, since the connection is built with the debugger on.
 */
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private static SmackAndroid instance;

	private SmackAndroid() {
	}

	public static synchronized SmackAndroid init(Context ctx) {
		if (System.getProperty("smack.debuggerClass") == null) {
			System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
		}
		if (instance == null) {
			instance = new SmackAndroid();
		}
		return instance;
	}
}
