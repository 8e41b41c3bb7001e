/*
 * Creates and opens the SQLite database file that records received push notifications. It has one
 * push_client table with an auto-numbered _ID plus alert, notification id, push date and one more
 * column, all stored as TEXT.
 */
package com.jaltatia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushClientDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = ".push_client_for_fansphone.db";
	private static int mVersion = 1; 
    public static final String TABLES_NAME__PUSH_CLIENT = "push_client";
    
	/**
	 * The name and version arguments are not used; like the other constructor, this one always
	 * opens the fixed file name at version 1.
	 */
	public PushClientDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, mVersion);		
	}
	public PushClientDBHelper(Context context) {
		super(context, DATABASE_NAME, null, mVersion);		
	}
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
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
