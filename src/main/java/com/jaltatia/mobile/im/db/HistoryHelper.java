/*
 * Stores chat messages as rows holding the packet ID, the message type's name, sender, receiver,
 * timestamp in milliseconds and the raw XML, each keyed by an autoincrement row id. insert writes
 * one message and exists looks one up by packet ID. getAllMessages and delete take WHERE clauses
 * built by the caller, and getCount totals the rows. Methods are synchronized on the instance, and
 * a schema version change drops all stored history.
 */
package com.jaltatia.mobile.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltatia.mobile.im.IMChatManager;
import com.jaltatia.mobile.im.MessageType;

import java.util.Date;

/**
 * 消息数据库存储类，用于存储消息内容
 *
 */
public final class HistoryHelper extends SQLiteOpenHelper {

	/** 消息发送者 */
	public static final String COLUMN_FROM = "from_";
	/** 消息接收着 */
	public static final String COLUMN_TO = "to_";
	/** 消息包ID */
	public static final String COLUMN_PACKET_ID = "packet_id";
	/** 消息ID */
	public static final String COLUMN_ID = "id_";
	/** 消息类型 */
	public static final String COLUMN_TYPE = "type";
	/** 消息时间 */
	public static final String COLUMN_TIME_STAMP = "timestamp";
	/** 消息内容XML */
	public static final String COLUMN_XML = "xml";

	/**
	 * Raising this makes onUpgrade drop and recreate the table, losing all stored messages.
	 */
	private static final int DBVERSION = 7;
	private static final String DBNAME = "message_history";
	private static final String TABLE_NAME = "message_history";

	HistoryHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	private static final String SQL_CREATE =  String.format("CREATE TABLE %s (%s INTEGER primary key autoincrement, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s BIGINT, %s TEXT);",
			TABLE_NAME, COLUMN_ID, COLUMN_PACKET_ID, COLUMN_TYPE, COLUMN_FROM, COLUMN_TO, COLUMN_TIME_STAMP, COLUMN_XML);

	/**
	 * Because id_ is already unique on its own, this index never rejects a row, so the same packet
	 * ID can be stored twice. The index name matches DuplicateHelper's, which is harmless because
	 * each helper has its own database file.
	 */
	private static final String SQL_CREATE_INDEX = String.format("CREATE UNIQUE INDEX received_message_index ON %s (%s, %s, %s, %s, %s, %s);",
			TABLE_NAME, COLUMN_ID, COLUMN_PACKET_ID, COLUMN_FROM, COLUMN_TO, COLUMN_TIME_STAMP,  COLUMN_FROM);


	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_INDEX);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(String.format("drop table if exists %s;", TABLE_NAME));
		// Reuses onCreate after the drop so the new table and index always match the current
		// definitions.
		onCreate(db);
	}

	/**
	 * 判断指定的消息ID的消息记录是否存在
	 *
	 * @param id 消息ID
	 * @return true 存在，false 不存在
	 */
	public synchronized boolean exists(String id) {
		IMChatManager.getInstance().getUser();

		SQLiteDatabase db = getReadableDatabase();

		// Matches on packet ID alone, across every sender and receiver.
		Cursor c = db.query(TABLE_NAME, null, COLUMN_PACKET_ID + "=?", new String[]{id}, null, null, null);
		boolean exists;
		if(c.getCount() > 0) {
			exists = true;
		} else {
			exists = false;
		}
		c.close();
		return exists;
	}


	/**
	 * 插入消息内容
	 *
	 * @param id 消息包的ID
	 * @param type 消息类型
	 * @param from 发送者
	 * @param to 接收者
	 * @param timestamp 时间戳
	 * @param xml 消息内容的XML
	 * @return true 插入成功，false 插入失败
	 */
	public synchronized boolean insert(String id, MessageType type, String from, String to, Date timestamp, String xml) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_PACKET_ID, id);
		// Stored as the text from type.name(), so queries on COLUMN_TYPE must compare against that
		// text.
		cv.put(COLUMN_TYPE, type.name());
		cv.put(COLUMN_FROM, from);
		cv.put(COLUMN_TO, to);
		// Stored as epoch milliseconds; a null timestamp throws NullPointerException here, before
		// anything is written.
		cv.put(COLUMN_TIME_STAMP, timestamp.getTime());
		cv.put(COLUMN_XML, xml);

		SQLiteDatabase db = getWritableDatabase();

		return db.insert(TABLE_NAME, null, cv) > -1;
	}

	/**
	 * 获取符合条件的消息
	 *
	 * @param selection 查询语句
	 * @param selectionArgs 查询参数
	 * @param orderBy 排序语句
	 * @param limit 返回结果的数量
	 * @return Cursor 数据库查询结果的游标
	 */
	public synchronized Cursor getAllMessages(String selection, String[] selectionArgs, String orderBy, int limit) {
		SQLiteDatabase db = getReadableDatabase();
		// A null selection returns all rows, and a negative limit means no limit in SQLite. The
		// caller owns the returned cursor and must close it.
		return db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy, String.valueOf(limit));
	}

	/**
	 * 删除数据库消息记录
	 *
	 * @param selection 查询语句
	 * @param selectionArgs 查询参数
	 * @return true 删除成功，false 删除失败
	 */
	public synchronized boolean delete(String selection, String[] selectionArgs) {
		SQLiteDatabase db = getWritableDatabase();
		// A null selection deletes every row; the result is false when nothing matched.
		int changed = db.delete(TABLE_NAME, selection, selectionArgs);
		return changed > 0;
	}

	/**
	 * 获取消息记录的总数
	 *
	 * @return 消息记录的总数
	 */
	public synchronized int getCount() {
		// count(id_) equals the row count because the primary key id_ is never null.
		String sql = String.format("select count(%s) from %s", COLUMN_ID, TABLE_NAME);

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		return count;
	}
}
