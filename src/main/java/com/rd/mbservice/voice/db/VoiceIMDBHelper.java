/*
 * Keeps a local SQLite database with three tables for voice and instant-message records, order
 * account details and person profiles. SQLiteOpenHelper calls onCreate when it first opens the
 * database, and calls onUpgrade when the stored version is lower than mVersion. Both paths end in
 * createTableForVoice_IM, which runs the three CREATE TABLE IF NOT EXISTS statements.
 */
package com.rd.mbservice.voice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VoiceIMDBHelper extends SQLiteOpenHelper {

    public static final String TABLES_NAME_VOICE_IM = "voice_im";
    public static final String TABLES_ORDER_INFO = "order_info";
    public static final String TABLES_PERSON_INFO = "person_info";
    static private final String DATABASE_NAME = "voice_im.db";
    /**
     * Schema version given to SQLiteOpenHelper. Raising it makes existing installs run onUpgrade,
     * which wipes all three tables.
     */
    private static int mVersion = 5;

    /**
     * Opens the same database file and version as the one-argument constructor, whatever arguments
     * are passed.
     */
    public VoiceIMDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, null, mVersion);
    }

    public VoiceIMDBHelper(Context context) {
        super(context, DATABASE_NAME, null, mVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            createTableForVoice_IM(db);
        } catch (Exception e) {
        }
    }

    /**
     * IF NOT EXISTS lets this run without error against a database that already has these tables.
     */
    private void createTableForVoice_IM(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLES_NAME_VOICE_IM + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, ORDER_ID TEXT, MESSAGE_ID TEXT, THREAD_ID INTEGER," +
                "CONTACT_ID TEXT, USER_ID TEXT, LAST_DATE TEXT, DURATION LONG, MSG_TYPE INTEGER, IM_TYPE INTEGER, FIlE_URL TEXT, FILE_PATH TEXT, FILE_NAME TEXT, FILE_SIZE TEXT, " +
                "CONTENT TEXT, ISUNREAD INTEGER, " + "SENDTYPE INTEGER,ISDOWNLOADED INTEGER)";
        String sqlOrder = "CREATE TABLE IF NOT EXISTS order_info (ID INTEGER PRIMARY KEY AUTOINCREMENT, ORDER_ID TEXT, VOIP_ACCOUNT TEXT,TARGET_ID TEXT, SUB_ACCOUNT TEXT, SUB_TOKEN TEXT, VOIP_PWD TEXT)";
        Log.i(getClass().getName(), " createTableForVoiceMessage : " + sql);

        // ID has no AUTOINCREMENT here. As an INTEGER PRIMARY KEY it aliases the rowid, so a freed
        // largest value may be reused.
        String sqlPersonInfo = "CREATE TABLE IF NOT EXISTS person_info (ID INTEGER PRIMARY KEY ,USER_ID TEXT, USER_NAME TEXT,NICK_NAME TEXT, PIC_URL TEXT," +
                "AMOUNT TEXT, JOB_TITLE TEXT, HOSPITAL_NAME TEXT, DEPARTMENT_NAME, SKILLED TEXT, TEL_STATUS TEXT, BOOK_STATUS TEXT, MSG_STATUS TEXT)";
        db.execSQL(sql);
        db.execSQL(sqlOrder);
        db.execSQL(sqlPersonInfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades discard all stored data and rebuild the tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLES_NAME_VOICE_IM);
        db.execSQL("DROP TABLE IF EXISTS order_info");
        db.execSQL("DROP TABLE IF EXISTS " + TABLES_PERSON_INFO);
        // The tables are dropped first so that the IF NOT EXISTS creates build the current columns
        // instead of keeping the old ones.
        createTableForVoice_IM(db);
    }

}
