/*
 * Hands out the shared LocalSaveManager, created on the first call with BaseApplication.getApp()
 * as its context.
 */
package com.jaltatia.mobile.leviathan.localsave;

import com.jaltatia.mobile.leviathan.application.BaseApplication;

public class LocalSaveFactory {

	public static ILocalSave getManager() {
		return LocalSaveManager.getInstance(BaseApplication.getApp());
	}
}
