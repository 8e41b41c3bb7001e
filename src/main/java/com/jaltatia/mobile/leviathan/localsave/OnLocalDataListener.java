/*
 * Callback run after stored local data has been written back into an activity.
 */
package com.jaltatia.mobile.leviathan.localsave;

public interface OnLocalDataListener {
	void onLocalDataLoaded();
}
