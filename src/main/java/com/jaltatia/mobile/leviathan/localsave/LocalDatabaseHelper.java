/*
 * Database helper that binds LocalDataEntity to the file local_data.db at schema version 3 through
 * the base DAO helper.
 */
package com.jaltatia.mobile.leviathan.localsave;

import android.content.Context;

import com.jaltatia.mobile.leviathan.database.BaseDAOHelper;

class LocalDatabaseHelper extends BaseDAOHelper<LocalDataEntity> {

	// 数据库名称
	private static final String LOCAL_DATABASE_NAME = "local_data.db";

	// 数据库版本
	private static final int VERSION = 3;

	public LocalDatabaseHelper(Context context) {
		super(context, LOCAL_DATABASE_NAME, VERSION, LocalDataEntity.class);
	}

}
