/*
 * getWritableDatabase and getReadableDatabase share one cached handle under the object's lock. The
 * writable path creates or upgrades the schema in a single transaction before caching the handle.
 * The readable path reuses any open handle, tries the writable path, and only then opens
 * read-only, which is allowed only when the schema version already matches.
 */
package com.jaltatia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;

/**
 * Works as SQLiteOpenHelper does (creates the database on first open, upgrades it when the
 * version changes), but keeps the database file at the root of the external storage (SD card)
 * instead of the app's databases directory.
 */
public abstract class SDSQLiteOpenHelper {

	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase = null;

	public SDSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * An open writable handle is reused. A read-only handle cached earlier is replaced here by a
	 * writable one.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), mFactory);
			int version = db.getVersion();
			// A fresh file reports version 0 and gets onCreate. Otherwise onUpgrade runs: a file
			// at version 1 opened by a helper at version 2 gets onUpgrade(db, 1, 2) and then
			// records 2.
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					// The version is set inside the transaction, so if onCreate or onUpgrade
					// throws, everything rolls back and the next open tries again.
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			success = true;
			return db;
		} finally {
			// On success the new handle replaces the cached one, and the old handle is closed. On
			// failure the half-opened database is closed and the exception propagates.
			if (success) {
				if (mDatabase != null && mDatabase != db && mDatabase.isOpen()) {
					mDatabase.close();
				}
				mDatabase = db;
			} else if (db != null) {
				db.close();
			}
		}
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		// Any open handle is returned, even a read-only one.
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		// Only an SQLiteException from the writable attempt leads to the read-only fallback. Any
		// other exception propagates.
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			// Fall back to a read-only handle below.
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabaseFile().getPath(), mFactory,
				SQLiteDatabase.OPEN_READONLY);
		int version = db.getVersion();
		// A read-only handle can't run onCreate or onUpgrade, so any version mismatch is an error.
		if (version != mNewVersion) {
			db.close();
			throw new SQLiteException("Can't upgrade read-only database from version "
					+ version + " to " + mNewVersion + ": " + mName);
		}
		mDatabase = db;
		return db;
	}

	private File getDatabaseFile() {
		// The database file sits directly at the external storage root.
		File dir = Environment.getExternalStorageDirectory();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, mName);
	}

}
