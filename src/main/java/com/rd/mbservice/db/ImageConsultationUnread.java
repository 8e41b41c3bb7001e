package com.rd.mbservice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * The last message and unread count of one image consultation (chat) between the partner orderId
 * and the own IM account imAcount, kept in im_unread.db.
 */
public class ImageConsultationUnread {

	private static final String TABLE = "image_consultation_unread";

	public String orderId;
	public String imAcount;
	public String nickName;
	public String phoUrl;
	public String lastMessage;
	public Date updateDate;
	public int imType;
	public int unreadCount;

	private SQLiteDatabase db;

	public void openDB(Context context) {
		db = new SQLiteOpenHelper(context.getApplicationContext(), "im_unread.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				database.execSQL("CREATE TABLE " + TABLE + " (ORDER_ID TEXT, IM_ACOUNT TEXT, NICK_NAME TEXT, PHO_URL TEXT,"
						+ " LAST_MESSAGE TEXT, UPDATE_DATE INTEGER, IM_TYPE INTEGER, UNREAD_COUNT INTEGER,"
						+ " PRIMARY KEY (ORDER_ID, IM_ACOUNT))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** Loads the stored row of (orderId, imAcount) into the fields; leaves them as they are if none. */
	public void findContactLastData() {
		Cursor cursor = db.query(TABLE, null, "ORDER_ID=? and IM_ACOUNT=?", new String[] { orderId, imAcount }, null, null,
				null);
		try {
			if (cursor.moveToFirst()) {
				nickName = cursor.getString(cursor.getColumnIndex("NICK_NAME"));
				phoUrl = cursor.getString(cursor.getColumnIndex("PHO_URL"));
				lastMessage = cursor.getString(cursor.getColumnIndex("LAST_MESSAGE"));
				updateDate = cursor.isNull(cursor.getColumnIndex("UPDATE_DATE")) ? null
						: new Date(cursor.getLong(cursor.getColumnIndex("UPDATE_DATE")));
				imType = cursor.getInt(cursor.getColumnIndex("IM_TYPE"));
				unreadCount = cursor.getInt(cursor.getColumnIndex("UNREAD_COUNT"));
			}
		} finally {
			cursor.close();
		}
	}

	/** zero: the chat is open, so the count goes to 0; else one more unread message. */
	public void increaseCount(boolean zero) {
		unreadCount = zero ? 0 : unreadCount + 1;
		update();
	}

	public void update() {
		ContentValues values = new ContentValues();
		values.put("ORDER_ID", orderId);
		values.put("IM_ACOUNT", imAcount);
		values.put("NICK_NAME", nickName);
		values.put("PHO_URL", phoUrl);
		values.put("LAST_MESSAGE", lastMessage);
		values.put("UPDATE_DATE", updateDate == null ? null : updateDate.getTime());
		values.put("IM_TYPE", imType);
		values.put("UNREAD_COUNT", unreadCount);
		db.replace(TABLE, null, values);
	}

	public void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
