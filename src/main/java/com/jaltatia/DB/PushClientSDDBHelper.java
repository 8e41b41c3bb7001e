/*
 * Defines the same push_client database and table as PushClientDBHelper, but through
 * SDSQLiteOpenHelper. PushClientDBManager uses this helper when external storage is mounted.
 */
package com.jaltatia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class PushClientSDDBHelper extends SDSQLiteOpenHelper{

	
	private static final String DATABASE_NAME = ".push_client_for_fansphone.db";
	private static int mVersion = 1; 
    public static final String TABLES_NAME__PUSH_CLIENT = "push_client";
    
	/**
	 * As in PushClientDBHelper, name and version are not used; the file name and version 1 are
	 * fixed.
	 */
	public PushClientSDDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, mVersion);		
	}
	public PushClientSDDBHelper(Context context) {
		super(context, DATABASE_NAME, null, mVersion);		
	}
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// This schema must stay identical to PushClientDBHelper's, since PushClientDBManager runs
		// the same queries against whichever helper it picked.
		String sql = "CREATE TABLE IF NOT EXISTS "+TABLES_NAME__PUSH_CLIENT+" " 
				+"("
				+" _ID INTEGER PRIMARY KEY AUTOINCREMENT," 
				+"NOTIFICATION_ALERT TEXT, "
				+"NOTIFICATION_ID TEXT, "
				+"PUSH_DATE TEXT, "								
				+"ALTERNATE_ROW TEXT"			
				+")";
		sqLiteDatabase.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {		
	}

}
