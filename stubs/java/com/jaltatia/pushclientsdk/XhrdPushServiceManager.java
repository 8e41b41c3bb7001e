/*
 * Stand-in for the push SDK's service manager. There is no push server here: startService() starts
 * nothing, and pushes reach the app only as the SDK's broadcast (see the manifest's receiver).
 */
package com.jaltatia.pushclientsdk;

import android.content.Context;

public class XhrdPushServiceManager {

	public XhrdPushServiceManager(Context context) {
	}

	public void startService() {
	}
}
