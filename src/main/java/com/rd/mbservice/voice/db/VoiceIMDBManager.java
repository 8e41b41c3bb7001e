/*
 * Keeps chat messages in the voice_im table and contact profiles in the person_info table of a
 * local SQLite database, through one shared manager object. Each public method is synchronized,
 * opens the database through openDatabase with the application context, runs one query, insert,
 * replace, update or delete, and closes the database in its finally block, so no connection stays
 * open between calls. Message reads turn each row back into an IMChatMsgDetail, and
 * insertMsgDetail first asks queryIMMsgByMessageId whether the id is already stored. Most failures
 * are printed or logged and come back as false, null or 0, but the two message deletes let
 * exceptions reach the caller.
 */
package com.rd.mbservice.voice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.PersonInfo;
import com.rd.mbservice.voice.model.IMChatMsgDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceIMDBManager {
	/**
	 * Built once from the first context passed to openDatabase and reused by every later open;
	 * later contexts are ignored.
	 */
	private static VoiceIMDBHelper databaseHelper = null;
	/**
	 * Handle for the current call only: openDatabase assigns it, and each method closes it in
	 * finally before returning.
	 */
	private SQLiteDatabase sqliteDB;
	private static VoiceIMDBManager instance = null;
	public final static int MESSAGE_TYPE_FROM = 0;
	public final static int MESSAGE_TYPE_TO = 1;

	/**
	 * Lazily creates the shared manager on first use; apart from the database handle it holds no
	 * data, so every caller sees the same stored rows.
	 */
	public static VoiceIMDBManager getInstance() {
		if (instance == null) {
			instance = new VoiceIMDBManager();
		}
		return instance;
	}

	/**
	 * Falls back to a read-only handle when the writable open throws SQLiteException, so later
	 * writes on that handle fail inside the caller's try. Any other exception is swallowed and
	 * sqliteDB keeps whatever value it had before.
	 */
	private synchronized void openDatabase(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new VoiceIMDBHelper(context);
		}
		try {
			sqliteDB = databaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			sqliteDB = databaseHelper.getReadableDatabase();
		} catch (Exception e) {
		}
	}
	
	
    /**
     * Returns true once the insert call has run without throwing; the row id returned by insert is
     * not checked.
     */
    public synchronized boolean insertMsgDetail(IMChatMsgDetail msgDetail) {
        boolean result = false;
        if (msgDetail == null) {
            return false;
        }
        // a message needs an id and must not be stored yet
        if (TextUtils.isEmpty(msgDetail.getMsgId()) || queryIMMsgByMessageId(msgDetail.getMsgId()) > 0) {
            return false;
        }
        // Target and user name fill CONTACT_ID and USER_ID, the two keys that queryIMMsg and
        // deleteIMMsg filter on.
        if (TextUtils.isEmpty(msgDetail.getTarget()) || TextUtils.isEmpty(msgDetail.getUserName())) {
            return false;
        }
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put("SENDTYPE", msgDetail.getSendType());
            values.put("MESSAGE_ID", msgDetail.getMsgId());
            values.put("CONTACT_ID", msgDetail.getTarget());
            values.put("USER_ID", msgDetail.getUserName());
            values.put("ORDER_ID", msgDetail.getOrderId());
            String last_date = msgDetail.getDateCreated();
            values.put("LAST_DATE", last_date);
            values.put("DURATION", msgDetail.getDuration());
            int msgType = msgDetail.getMsgType();
            int imType = msgDetail.getImType();
            values.put("MSG_TYPE", msgType);
            values.put("IM_TYPE", imType);
            String fileUrl = msgDetail.getFileUrl();
            // Optional columns are only written when non-empty, so a missing URL, path, size or
            // content leaves the column unset; reading it back gives null for strings and 0 for
            // numbers.
            if (!TextUtils.isEmpty(fileUrl)) {
                values.put("FIlE_URL", fileUrl);
                values.put("ISDOWNLOADED", msgDetail.isDownloaded());
            }
            String filePath = msgDetail.getFilePath();
            if (!TextUtils.isEmpty(filePath)) {
                values.put("FILE_PATH", filePath);
                // FILE_NAME keeps only the last path segment, e.g. a path ending in /voice/a1.amr
                // stores a1.amr.
                values.put("FILE_NAME", new File(filePath).getName());
            }
            String fileSize = msgDetail.getFileVolume();
            if (!TextUtils.isEmpty(fileSize)) {
                values.put("FILE_SIZE", fileSize);
            }
            String content = msgDetail.getMsgContent();
            if (!TextUtils.isEmpty(content)) {
                values.put("CONTENT", content);
            }
            // ISUNREAD is only written for rows with IM type 2 and message type 0; every other row
            // leaves it to the table's default.
            if (imType == 2 && msgType == 0) {
                values.put("ISUNREAD", msgDetail.getIsUnread());
            }
            openDatabase(MyApplication.getInstance());
            sqliteDB.insert("voice_im", null, values);
            result = true;
        } catch (Exception e) {
            Log.e("VoiceIMDBManager", "InsertDBException: " + e.toString());
        } finally {
            if (values != null) {
                values.clear();
            }
            // Unlike the read methods, this also drops the handle, so the next openDatabase call
            // always assigns a fresh one.
            if (sqliteDB != null && sqliteDB.isOpen()) {
                sqliteDB.close();
                sqliteDB = null;
            }
        }
        return result;
    }
	
	//根据联系人查询所有聊天记录
	public synchronized List<IMChatMsgDetail> queryIMMsg(String contactId, String userId) {
		// Returns null for a null contact or user, for no matching rows, or on any exception;
		// otherwise a new list in ascending LAST_DATE order. Callers must check for null rather
		// than an empty list.
		List<IMChatMsgDetail> result = null;
		if (contactId == null || userId == null) {
			return result;
		}
		result = new ArrayList<IMChatMsgDetail>();
		Cursor cursor = null;
		String where = "CONTACT_ID=? and USER_ID=?";
		String[] whereValue = { contactId, userId };
		try {
			openDatabase(MyApplication.getInstance());
			cursor = sqliteDB.query("voice_im", null, where, whereValue , null, null, "LAST_DATE ASC");
			if (cursor == null || cursor.getCount() <= 0) {
				// Returning here still runs the finally block, which closes the cursor and the
				// database.
				return null;
			}
			while (cursor.moveToNext()) {
				IMChatMsgDetail msgDetail = new IMChatMsgDetail();
				// Columns are looked up by name on every row, so the mapping does not depend on
				// column order in the table.
				String messageId = cursor.getString(cursor.getColumnIndex("MESSAGE_ID"));
				msgDetail.setMsgId(messageId);
				String target = cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
				msgDetail.setTarget(target);
				String userName = cursor.getString(cursor.getColumnIndex("USER_ID"));
				msgDetail.setUserName(userName);
				String date = cursor.getString(cursor.getColumnIndex("LAST_DATE"));
				msgDetail.setDateCreated(date);
				int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));
				msgDetail.setDuration(duration);
				int msgtype = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
				msgDetail.setMsgType(msgtype);
				int imType = cursor.getInt(cursor.getColumnIndex("IM_TYPE"));
				msgDetail.setImType(imType);
				String fileUrl = cursor.getString(cursor.getColumnIndex("FIlE_URL"));
				msgDetail.setFileUrl(fileUrl);
				String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
				msgDetail.setFilePath(filePath);
				String fileSize = cursor.getString(cursor.getColumnIndex("FILE_SIZE"));
				msgDetail.setFileVolume(fileSize);
				int isDownload = cursor.getInt(cursor.getColumnIndex("ISDOWNLOADED"));
				// Any stored value other than 0 reads as true, e.g. 1 gives downloaded, 0 or an
				// unset column gives not downloaded.
				msgDetail.setDownloaded(isDownload == 0 ? false : true);
				String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
				msgDetail.setSendType(cursor.getInt(cursor.getColumnIndex("SENDTYPE")));
				msgDetail.setMsgContent(content);
				int isUnread = cursor.getInt(cursor.getColumnIndex("ISUNREAD"));
				msgDetail.setIsUnread(isUnread == 0 ? false : true);
				result.add(msgDetail);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
		return null;
	}

	//根据订单ID查询所有聊天记录
	public synchronized List<IMChatMsgDetail> queryIMMsgByOrderId(String orderId) {
	    // Reads with the same row-to-object mapping as queryIMMsg but filters on ORDER_ID only, so
	    // messages of every contact and user under that order come back together. An empty or null
	    // order id returns null before the database is opened.
	    Log.i("JSMITH","queryIMMsgByOrderId......................................................................................" + orderId);
		List<IMChatMsgDetail> result = null;
		if (TextUtils.isEmpty(orderId)) {
			return result;
		}
		result = new ArrayList<IMChatMsgDetail>();
		Cursor cursor = null;
		String where = "ORDER_ID=?";
		String[] whereValue = { orderId };
		try {
			openDatabase(MyApplication.getInstance());
			cursor = sqliteDB.query("voice_im", null, where, whereValue , null, null, "LAST_DATE ASC");
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			while (cursor.moveToNext()) {
				IMChatMsgDetail msgDetail = new IMChatMsgDetail();
				String messageId = cursor.getString(cursor.getColumnIndex("MESSAGE_ID"));
				msgDetail.setMsgId(messageId);
				String target = cursor.getString(cursor.getColumnIndex("CONTACT_ID"));
				msgDetail.setTarget(target);
				String userName = cursor.getString(cursor.getColumnIndex("USER_ID"));
				msgDetail.setUserName(userName);
				String date = cursor.getString(cursor.getColumnIndex("LAST_DATE"));
				msgDetail.setDateCreated(date);
				int duration = cursor.getInt(cursor.getColumnIndex("DURATION"));
				msgDetail.setDuration(duration);
				int msgtype = cursor.getInt(cursor.getColumnIndex("MSG_TYPE"));
				msgDetail.setMsgType(msgtype);
				int imType = cursor.getInt(cursor.getColumnIndex("IM_TYPE"));
				msgDetail.setImType(imType);
				String fileUrl = cursor.getString(cursor.getColumnIndex("FIlE_URL"));
				msgDetail.setFileUrl(fileUrl);
				String filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
				msgDetail.setFilePath(filePath);
				String fileSize = cursor.getString(cursor.getColumnIndex("FILE_SIZE"));
				msgDetail.setFileVolume(fileSize);
				int isDownload = cursor.getInt(cursor.getColumnIndex("ISDOWNLOADED"));
				msgDetail.setDownloaded(isDownload == 0 ? false : true);
				String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
                int sendType = cursor.getInt(cursor.getColumnIndex("SENDTYPE"));
                msgDetail.setSendType(sendType);
				msgDetail.setMsgContent(content);
				int isUnread = cursor.getInt(cursor.getColumnIndex("ISUNREAD"));
				msgDetail.setIsUnread(isUnread == 0 ? false : true);
				result.add(msgDetail);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
		return null;
	}
	
	/**
	 * 判断本地数据库是否存在该消息
	 * @param messageId 消息ID
	 * @return 匹配的消息条数
	 */
	public synchronized int queryIMMsgByMessageId(String messageId) {
	    // Counts the rows carrying this message id. An empty id or any exception yields 0, which
	    // insertMsgDetail treats as "not stored yet" and goes on to insert.
	    int result = 0;
		if (TextUtils.isEmpty(messageId)) {
			return result;
		}
		Cursor cursor = null;
		String where = "MESSAGE_ID=?";
		String[] whereValue = { messageId };
		try {
			openDatabase(MyApplication.getInstance());
			cursor = sqliteDB.query("voice_im", null, where, whereValue , null, null, "LAST_DATE ASC");
			result = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
		return result;
	}

	//删除消息
	public synchronized void deleteIMMsg(String contactId, String userId) {
		// Has no catch, so a failure to open or delete reaches the caller after the finally block
		// closes the handle.
		try {
			openDatabase(MyApplication.getInstance());
			// String.valueOf turns a null id into the text "null", so a null argument only matches
			// rows whose column holds that text, never rows where the column is SQL NULL.
			sqliteDB.delete("voice_im", "CONTACT_ID = ? and USER_ID = ?", new String[]{ String.valueOf(contactId), String.valueOf(userId) });
		} finally {
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
	}
	
	/**
	 * Removes every voice_im row with this id; the same String.valueOf rule as deleteIMMsg applies
	 * to a null id, and exceptions also reach the caller.
	 */
	public synchronized void deleteIMMsgByMsgId(String msgId) {
		try {
			openDatabase(MyApplication.getInstance());
			sqliteDB.delete("voice_im", " MESSAGE_ID = ?", new String[]{ String.valueOf(msgId) });
		} finally {
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
	}
	
	 public synchronized void deleteOrderInfo(String orderId) {
	        String where = "ORDER_ID=?";
	        String[] whereValue = { orderId };
	        try {
	            openDatabase(MyApplication.getInstance());
	            // Deletes from order_info, not voice_im, so the order's messages stay in place;
	            // errors are only printed.
	            sqliteDB.delete("order_info", where, whereValue);
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            if (sqliteDB != null && sqliteDB.isOpen()) {
	                sqliteDB.close();
	            }
	        }
	    }
	 
	public synchronized void updateIMMsgByMsgId(IMChatMsgDetail msgDetail) {
        // Only ISUNREAD and SENDTYPE are rewritten, on every row matching the message id.
        // msgDetail must be non-null, because these reads run before the try block.
        ContentValues values = new ContentValues();
        values.put("ISUNREAD", msgDetail.getIsUnread());
        values.put("SENDTYPE", msgDetail.getSendType());
        try {
            openDatabase(MyApplication.getInstance());
            sqliteDB.update("voice_im", values, " MESSAGE_ID = ?", new String[]{msgDetail.getMsgId()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sqliteDB != null && sqliteDB.isOpen()) {
                sqliteDB.close();
            }
        }
    }
	
	
	public synchronized void insertPersonInfo(PersonInfo personInfo) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			// The user id fills both ID and USER_ID. replace inserts a new row or, when one of the
			// table's unique constraints conflicts, swaps out the existing row.
			values.put("ID", personInfo.getUserId());
			values.put("PIC_URL", personInfo.getPicUrl());
			values.put("AMOUNT", personInfo.getAmount());
			values.put("BOOK_STATUS", personInfo.getBookSts());
			values.put("DEPARTMENT_NAME", personInfo.getDeptName());
			values.put("HOSPITAL_NAME", personInfo.getHosName());
			values.put("JOB_TITLE", personInfo.getJobTitle());
			values.put("MSG_STATUS", personInfo.getMsgSts());
			values.put("SKILLED", personInfo.getSkilled());
			values.put("TEL_STATUS", personInfo.getTelSts());
			values.put("USER_NAME", personInfo.getUserName());
			values.put("USER_ID", personInfo.getUserId());
			values.put("NICK_NAME", personInfo.getNickName());
			
			openDatabase(MyApplication.getInstance());
			sqliteDB.replace("person_info", null, values);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
				sqliteDB = null;
			}
		}
		
	}
	
	/**
	 * Returns null when no row matches or on any exception. If several rows share the user id,
	 * each row builds a new object and the last one read is returned. The user id is copied from
	 * the parameter, not from a column.
	 */
	public synchronized PersonInfo queryPersonInfo(String userId){
		Cursor cursor = null;
		String where = "USER_ID=?";
		String[] whereValue = { userId };
		PersonInfo personInfo = null;
		try {
			openDatabase(MyApplication.getInstance());
			cursor = sqliteDB.query("person_info", null, where, whereValue, null, null, null);
			while (cursor.moveToNext()) {
				personInfo = new PersonInfo();
				personInfo.setAmount(cursor.getString(cursor.getColumnIndex("AMOUNT")));
				personInfo.setBookSts(cursor.getString(cursor.getColumnIndex("BOOK_STATUS")));
				personInfo.setDeptName(cursor.getString(cursor.getColumnIndex("DEPARTMENT_NAME")));
				personInfo.setHosName(cursor.getString(cursor.getColumnIndex("HOSPITAL_NAME")));
				personInfo.setJobTitle(cursor.getString(cursor.getColumnIndex("JOB_TITLE")));
				personInfo.setMsgSts(cursor.getString(cursor.getColumnIndex("MSG_STATUS")));
				personInfo.setSkilled(cursor.getString(cursor.getColumnIndex("SKILLED")));
				personInfo.setPicUrl(cursor.getString(cursor.getColumnIndex("PIC_URL")));
				personInfo.setTelSts(cursor.getString(cursor.getColumnIndex("TEL_STATUS")));
				personInfo.setUserName(cursor.getString(cursor.getColumnIndex("USER_NAME")));
				personInfo.setNickName(cursor.getString(cursor.getColumnIndex("NICK_NAME")));
				// Set from the argument, so the returned object's id always equals the value that
				// was queried.
				personInfo.setUserId(userId);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
		return personInfo;
	}
	
	/**
	 * 查看医生是否回复记录
	 * @param conversationId 订单ID
	 * @param doctorName 医生用户名
	 * @return 1 有回复, 0 无回复
	 */
	public synchronized int findIsExistDoctorReply(String conversationId, String doctorName) {
		// Returns 1 when at least one voice_im row has this ORDER_ID and USER_ID, otherwise 0; an
		// exception also gives 0. The finally block still closes the cursor and the database after
		// either return inside the try.
		Cursor cursor = null;
		String where = "ORDER_ID=? and USER_ID=?";
		String[] whereValue = { conversationId, doctorName };
		try {
			openDatabase(MyApplication.getInstance());
			cursor = sqliteDB.query("voice_im", null, where, whereValue, null, null, null);
			if (cursor.moveToFirst()) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (sqliteDB != null && sqliteDB.isOpen()) {
				sqliteDB.close();
			}
		}
	}

}
