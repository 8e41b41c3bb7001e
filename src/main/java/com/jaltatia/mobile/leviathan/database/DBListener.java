package com.jaltatia.mobile.leviathan.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Callbacks for database lifecycle events; each one receives the open database to run its schema
 * statements on.
 */
public interface DBListener {
	/**
	 * when db is created.
	 * 
	 * @param db
	 */
	void onDBCreate(SQLiteDatabase db);

	/**
	 * when db is upgraded. newVersion > oldVersion.
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * when db is downgraded. newVersion < oldVersion.
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	void onDBDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
