package com.jaltatia.mobile.leviathan.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database that keeps the rows of one @DatabaseTable class. The tables are made on
 * demand by the DAO (IDAO.createTable); a new version drops them so they are made again.
 */
public class BaseDAOHelper<T> extends SQLiteOpenHelper {

	private Class<T> mClass;

	public BaseDAOHelper(Context context, String dbName, int version, Class<T> clazz) {
		super(context, dbName, null, version);
		mClass = clazz;
	}

	public Class<T> getEntityClass() {
		return mClass;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		BaseDAO.dropTables(db, mClass);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		BaseDAO.dropTables(db, mClass);
	}
}
