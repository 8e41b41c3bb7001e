/*
 * Reads and writes push notification records in the push_client table through one shared instance.
 * Each public method is synchronized, opens the database through openDatabase, runs one query,
 * insert or delete, and closes the database in finally, so no connection stays open between calls.
 * The helper is chosen on the first open and then kept: the external-storage helper when storage
 * is mounted, otherwise the internal one. Failures are caught and reported as false or an empty
 * result, not thrown.
 */
package com.jaltatia.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.rd.mbservice.push.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class PushClientDBManager {

	private static PushClientDBManager instance = null;
	private PushClientDBHelper databaseHelper = null;
	private SQLiteDatabase sqliteDB = null;
	/**
	 * Static and overwritten by every getInstance call, but openDatabase reads it only when it
	 * builds the helper, so later contexts do not change which database is used.
	 */
	private static Context mContext = null;
	private PushClientSDDBHelper databaseSDHelper = null;

	public static PushClientDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new PushClientDBManager();
		}

		mContext = context;

		return instance;
	}

	/**
	 * Once a helper exists the storage check is skipped, so a later change in storage state does
	 * not move the data. A writable handle is tried first; a read-only one is taken only on
	 * SQLiteException.
	 */
	private synchronized void openDatabase() {
		if (databaseHelper == null && databaseSDHelper == null) {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				databaseSDHelper = new PushClientSDDBHelper(mContext);
			} else {
				databaseHelper = new PushClientDBHelper(mContext);
			}
		}

		try {
			sqliteDB = databaseSDHelper == null ? databaseHelper. getWritableDatabase()
					: databaseSDHelper.getWritableDatabase();
		} catch (SQLiteException exception) {
			sqliteDB = databaseSDHelper == null ? databaseHelper.getReadableDatabase()
					: databaseSDHelper.getReadableDatabase();
		} catch (Exception exception) {
		}
	}

	/**
	 * 判断notification的id是否存在
	 * @param notificationId String
	 * @param alert String
	 * @return false：不存在；true：存在
	 */
	public synchronized boolean isNotificationIdExist(String notificationId, String alert) {
		Cursor cursor = null;
		boolean exists = false;
		// Both columns must match. whereArgs lists alert first to follow the placeholder order, so
		// a row with the same id but another alert counts as absent.
		String whereClause = "NOTIFICATION_ALERT = ? and NOTIFICATION_ID = ?";
		String[] whereArgs = { alert,notificationId };
		try {
			openDatabase();
			cursor = sqliteDB.query(PushClientDBHelper.TABLES_NAME__PUSH_CLIENT,
					null, whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				if(cursor.getCount() > 0){
					exists = true;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
		return exists;
	}
	
	/**
	 * 插入一个新的NotificationInfo数据
	 * @param notificationInfo
	 * @param notificationId
	 * @return false：失败；true：成功
	 */
	public synchronized boolean insertNotificationInfo(NotificationInfo notificationInfo,String notificationId){
		boolean bExecSuccess = false;
		if (notificationInfo == null) {
			Log.i(getClass().getName(), "notificationInfo is null");			
		}else if(TextUtils.isEmpty(notificationId)){
			Log.i(getClass().getName(),	" notificationId is null");
		}else{
			
			ContentValues newValues = null;
			try {
				newValues = new ContentValues();
				newValues.put("NOTIFICATION_ALERT", notificationInfo.getAps()
						.getAlert());
				//放入推送消息的id
				newValues.put("NOTIFICATION_ID", notificationId);
				newValues.put("PUSH_DATE", notificationInfo.getPushDate());
				
				openDatabase();				
				// The only unique column is the generated _ID, so replace finds no conflict and
				// adds a row; calling this twice with the same values stores two rows.
				sqliteDB.replace(PushClientDBHelper.TABLES_NAME__PUSH_CLIENT,
						null, newValues);															
				bExecSuccess = true;
			} catch (Exception exception) {
			} finally {
				if (newValues != null) {
					newValues.clear();
				}
				if (sqliteDB != null && sqliteDB.isOpen()) {
					sqliteDB.close();
					sqliteDB = null;
				}
			}
		}
		
		return bExecSuccess;
		
	}
	
	/**
	 * 根据时间删除表中小于等于该时间的所有数据
	 * @param pushDate
	 * @return false：失败；true：成功
	 */
	public synchronized boolean deleteNotificationIds(String pushDate){
		boolean bExecSuccess = false;
		// datetime() normalises both sides before comparing, so rows dated at or before pushDate
		// are removed. A date that datetime() cannot parse gives NULL, and the comparison is then
		// not true, so no row is deleted on its account.
		String whereClause = "datetime(PUSH_DATE) <= datetime(?) ";		
		String[] whereArgs = { pushDate };
		try {
			openDatabase();
			sqliteDB.delete(PushClientDBHelper.TABLES_NAME__PUSH_CLIENT, whereClause, whereArgs);	
			bExecSuccess = true;
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
		return bExecSuccess;
	}
	
	public synchronized void queryNotification(String pushDate){
		
		// Only the date is a bound argument; the alert and id conditions are fixed values in the
		// SQL text.
		String whereClause = "  (datetime(PUSH_DATE) = datetime(?) or NOTIFICATION_ALERT = 1038)  and NOTIFICATION_ID = 6176 ";
		String[] whereArgs = { pushDate };
		Cursor cursor = null;
		List<String> pushDates = new ArrayList<String>();
		List<String> notificationIds = new ArrayList<String>();
		List<String> alerts = new ArrayList<String>();
		
		try {
			openDatabase();
			 cursor = sqliteDB.query(PushClientDBHelper.TABLES_NAME__PUSH_CLIENT,
					null, whereClause, whereArgs, null, null, null);
			if (cursor != null) {
				if(cursor.getCount() > 0){
					// Fills three parallel lists, so index i of each list holds values from the
					// same row. The lists are local to this method.
					while (cursor.moveToNext()) {
						pushDates.add(cursor.getString(cursor.getColumnIndex("PUSH_DATE")));
						notificationIds.add(cursor.getString(cursor.getColumnIndex("NOTIFICATION_ID")));
						alerts.add(cursor.getString(cursor.getColumnIndex("NOTIFICATION_ALERT")));
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
	}
	
	
}
