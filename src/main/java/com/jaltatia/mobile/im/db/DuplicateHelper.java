/*
 * Records which received chat messages have already been seen, keyed by the sender's bare address
 * and the packet ID, so a repeated delivery can be recognised. exists reports whether a message
 * was recorded, insert marks it, delete removes one mark, and deleteBefore trims marks by their
 * local receive time. Every public method is synchronized on the helper, so one shared instance
 * serialises its database access.
 */
package com.jaltatia.mobile.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 收到消息后，用于数据库存储消息ID，用于消息重复判断
 *
 */
public class DuplicateHelper extends SQLiteOpenHelper {


	private static final int DBVERSION = 5;
	private static final String DBNAME = "received_message";
	
	
	/**
	 * Package-private; DBUtil.getDBHelper reaches it reflectively through this Context signature.
	 */
	DuplicateHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	static final String SQL_CREATE = "CREATE TABLE received_message (jid TEXT, message_id TEXT, date BIGINT);";
	/**
	 * The unique (jid, message_id) index makes a second insert of the same pair fail, and
	 * SQLiteDatabase.insert then returns -1, so insert reports false for a message already marked.
	 */
	static final String SQL_CREATE_INDEX = "CREATE UNIQUE INDEX received_message_index ON received_message (jid, message_id);";

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_INDEX);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every recorded ID, so earlier messages stop counting as
		// duplicates.
		db.execSQL("drop table if exists received_message;");
		db.execSQL(SQL_CREATE);
		db.execSQL(SQL_CREATE_INDEX);
	}

	/**
	 * 判断消息是否存在
	 *
	 * @param message 消息对象
	 * @return true 存在，false不存在
	 */
	public synchronized boolean exists(Message message) {
		// The bare address drops the resource part, e.g. "user@host/phone" becomes "user@host", so
		// the same packet ID from another resource of that account still matches.
		String jid = StringUtils.parseBareAddress(message.getFrom());
		String messageId = message.getPacketID();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery("select message_id from received_message where jid = ? and message_id = ?", new String[] {jid, messageId});
		boolean exists;
		// Only whether a row exists matters; the selected column is never read.
		if(c.getCount() > 0) {
			exists = true;
		} else {
			exists = false;
		}
		c.close();
		return exists;
	}
	

	/**
	 * 插入消息ID的记录，用于标明消息已经被接收
	 *
	 * @param message 消息对象
	 * @return true 插入成功，false插入失败
	 */
	public synchronized boolean insert(Message message) {
		ContentValues cv = new ContentValues();
		cv.put("jid", StringUtils.parseBareAddress(message.getFrom()));
		cv.put("message_id", message.getPacketID());
		// Local receive time in milliseconds, which is what deleteBefore compares against, not the
		// message's own send time.
		cv.put("date", System.currentTimeMillis());
		SQLiteDatabase db = getWritableDatabase();
		return db.insert("received_message", null, cv) > -1;
	}
	
	/**
	 * 删除消息ID的记录
	 *
	 * @param message 消息对象
	 * @return true 删除成功，false删除失败
	 */
	public synchronized boolean delete(Message message) {
		String jid = StringUtils.parseBareAddress(message.getFrom());
		String messageId = message.getPacketID();
		SQLiteDatabase db = getWritableDatabase();
		int changed = db.delete("received_message", "jid = ? and message_id = ?", new String[]{jid, messageId});
		return changed > 0;
	}
	

	/**
	 * 获取消息ID记录的总数
	 *
	 * @return 记录的总数
	 */
	public synchronized int getCount() {
		String sql = "select count(*) from received_message";
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		// count(*) returns exactly one row; the guard only keeps 0 if the cursor is unexpectedly
		// empty.
		if(cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		
		Log.e("-----count::------->", count + "");
		return count;
	}
	
	/**
	 * 删除某个时间之前的消息ID记录
	 *
	 * @param time 时间
	 * @return true 删除成功，false删除失败
	 */
	public synchronized boolean deleteBefore(Date time) {
		long timeMillis = time.getTime();
		SQLiteDatabase db = getWritableDatabase();
		// The value is bound as text, but the BIGINT column has integer affinity, so SQLite
		// compares it numerically against the stored milliseconds.
		int changed = db.delete("received_message", "date < ?", new String[]{
				String.valueOf(timeMillis)
			});

		// False also when no record was older than the cutoff, not only on failure.
		return changed > 0;
	}

}
