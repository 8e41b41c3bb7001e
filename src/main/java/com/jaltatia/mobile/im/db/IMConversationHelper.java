/*
 * Maps an integer conversation ID to the participant of a one-to-one chat, in a database of its
 * own. insert records a pair, getParticipant reads it back, and getParticipantAndDelete reads then
 * removes it, so each mapping can be consumed once. These methods are not synchronized, unlike the
 * other helpers here.
 */
package com.jaltatia.mobile.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 有关对IMConversationHelper数据库的操作
 * 
 *
 */
public class IMConversationHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "IMConversation.db";
	private static final int VERSION = 1;
	private static final String TABLE_NAME = "conversation_id";

	IMConversationHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * 插入会话
	 *
	 * @param conversationId 会话ID
	 * @param participant 单聊会话者
	 * @return 插入记录的行ID，失败时为-1
	 */
	public long insert(int conversationId, String participant) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// id is declared unique, so inserting an existing conversation ID fails with -1 rather
		// than replacing the participant.
		cv.put("id", conversationId);
		cv.put("participant", participant);
		
		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * 删除会话
	 *
	 * @param conversationId 会话ID
	 * @return 删除的记录数
	 */
	public long deleteById(int conversationId) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_NAME, "id = ?", new String[] {String.valueOf(conversationId)});
	}

	/**
	 * 获取会话对象
	 *
	 * @param conversationId 会话ID
	 * @return 会话的单聊的对象是谁
	 */
	public String getParticipant(int conversationId) {
		SQLiteDatabase db = getWritableDatabase();
		// Column 1 is participant because of this projection order. The limit of "1" returns at
		// most one row, matching id's uniqueness.
		Cursor cursor = db.query(TABLE_NAME, new String[]{"id", "participant"}, "id = ?", new String[] {String.valueOf(conversationId)}, null, null, null, "1");

		String participant = null;

		if(cursor.moveToFirst()) {
			participant = cursor.getString(1);
		}
		cursor.close();

		return participant;
	}
	
	/**
	 * 获取会话对象并删除该会话
	 *
	 * @param conversationId 会话ID
	 * @return 会话的单聊的对象
	 */
	public String getParticipantAndDelete(int conversationId) {
		// Reads before deleting; for an unknown ID this returns null and the delete removes
		// nothing.
		String participant = getParticipant(conversationId);
		deleteById(conversationId);
		return participant;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// %S upper-cases the formatted name to CONVERSATION_ID. SQLite identifiers are
		// case-insensitive, so the lower-case name used elsewhere still finds the table.
		// participant is NOT NULL, so an insert with a null participant returns -1.
		String sql = "CREATE TABLE %S (id INTEGER unique NOT NULL, participant TEXT NOT NULL);";
		String indexSql = "CREATE UNIQUE INDEX index_%s_id ON %s(%s);";

		sql = String.format(sql, TABLE_NAME);
		indexSql = String.format(indexSql, TABLE_NAME, TABLE_NAME, "id");

		db.execSQL(sql);
		db.execSQL(indexSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		String indexSql = "DROP INDEX IF EXISTS index_%s_id;";

		// String.format ignores surplus arguments; only the first fills the placeholder.
		indexSql = String.format(indexSql, TABLE_NAME, TABLE_NAME, "id");
		db.execSQL(indexSql);

		String sql = "DROP TABLE IF EXISTS %s";
		sql = String.format(sql, TABLE_NAME);
		// Dropping the table discards every stored mapping before onCreate rebuilds it empty.
		db.execSQL(sql);

		onCreate(db);

	}

}
