/*
 * Base for a conversation with one participant, which sends messages through a subclass and reads,
 * pages and deletes stored history. setChat must come first. It sets the context and connectivity
 * service, saves the participant in preferences named after the concrete subclass, and registers
 * this object as a connection listener. sendMessage hands each message to sendMessageInternal on a
 * worker thread. The history methods query HistoryHelper for rows in either direction between the
 * current user and the participant, and parse each stored XML back into a Smack Message. After a
 * reconnect the Chat is rebuilt from the saved participant. close undoes the registration and
 * stops the worker.
 */
package com.jaltatia.mobile.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaltatia.mobile.im.db.DBUtil;
import com.jaltatia.mobile.im.db.HistoryHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

abstract class BaseConversation implements IMConversation, ConnectionListener {

	/**
	 * Shared by all conversations, so each instance created in the process draws a distinct id
	 * until the counter wraps.
	 */
	private static AtomicInteger mId = new AtomicInteger();
	private int mConversationId;
	private Chat mChat;
	private Context mContext;
	private ThreadPoolExecutor mThreadPool;
	private ConnectivityManager mConnManager;
	 
	{
		mConversationId = generateId();
		// With an unbounded queue the pool never grows past its single core thread. Queued sends
		// therefore run one at a time in submission order.
		mThreadPool = new ThreadPoolExecutor(1, 1000, 0l, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			private long count;
			public Thread newThread(Runnable r) {
				return new Thread(r, "IM-Conversation-Thread-" + count++);
			}
		});
	}

	/**
	 * Must run before sendMessage or the history methods. It supplies the context and connectivity
	 * service they use, and registers this object for reconnect events.
	 */
	public void setChat(Chat chat, Context ctx) {
		mChat = chat;
		mContext = ctx;
		// Preferences are named after the concrete subclass, so all instances of one subclass
		// share a single stored participant: the one from the latest setChat.
		// reconnectionSuccessful reads it back.
		SharedPreferences pref = mContext.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		pref.edit().putString("participant", chat.getParticipant()).commit();
		
		mConnManager = (ConnectivityManager) getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
		
		XMPPConnection conn = IMChatManager.getInstance().getConnection();
		conn.addConnectionListener(this);
	}

	public String getJID() {
		// Returns an empty string until setChat has been called.
		return mChat == null ? "" : mChat.getParticipant();
	}

	public void sendMessage(final IMMessage message, final IMChatCallback callback) {
		message.getOrginalMessage().getPacketID();
		// Without a network, the callback hears ERROR_CONNECT_FAILED at once, yet the message is
		// still queued below.
		if(!isConnectivityAvailable() && callback != null) {
			callback.onError(IMChatCallback.ERROR_CONNECT_FAILED, "network unavailable");
		}
		// Sending happens on the pool thread, so this returns before the message goes out. The
		// subclass reports the result through the callback.
		mThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				sendMessageInternal(message, callback);
			}
		});
	}
	
	protected final boolean isConnectivityAvailable() {
		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
		NetworkInfo ni = mConnManager.getActiveNetworkInfo();
		return ni != null && ni.getState() == NetworkInfo.State.CONNECTED;
	}
	
	protected abstract void sendMessageInternal(final IMMessage message, final IMChatCallback callback);

	public List<IMMessage> getAllMessages() {
		IMChatManager imm = IMChatManager.getInstance();
		// parseName keeps only the local part of each address, the part before the @.
		String from = StringUtils.parseName(imm.getUser());
		String to = StringUtils.parseName(getJID());
		HistoryHelper dbHelper = DBUtil.getDBHelper(mContext, HistoryHelper.class);

		String selection = "(%s = ? and %s = ?) or (%s = ? and %s = ?)";
		selection = String.format(selection, "from_", "to_", "from_", "to_");
		// Messages in either direction match: for user alice and participant bob the arguments are
		// alice, bob, bob, alice. Rows come newest first, and 20 is passed as the size.
		Cursor cursor = dbHelper.getAllMessages(selection, new String[]{from, to, to, from}, "timestamp DESC", 20);
		List<IMMessage> msgList = new ArrayList<IMMessage>();
		while(cursor.moveToNext()) {
			String xml = cursor.getString(cursor.getColumnIndex("xml"));
			// parseXML returns null for an entry it can't parse, and that null is wrapped as is.
			msgList.add(new IMMessage(parseXML(xml)));
		}

		cursor.close();
		dbHelper.close();

		return msgList;
	}

	public List<IMMessage> loadMoreMessageFromDB(int startMsgId, int pageSize) {
		List<IMMessage> msgList = new ArrayList<IMMessage>();
		IMChatManager imm = IMChatManager.getInstance();
		String from = StringUtils.parseName(imm.getUser());
		String to = StringUtils.parseName(getJID());

		HistoryHelper dbHelper = DBUtil.getDBHelper(mContext, HistoryHelper.class);
		// Uses the same two-way match as getAllMessages, narrowed to rows whose id_ is at least
		// startMsgId. Rows come newest first, with pageSize passed as the size.
		String selection = "%s >= ? and ((%s = ? and %s = ?) or (%s = ? and %s = ?))";
		selection = String.format(selection, "id_", "from_", "to_", "from_", "to_");
		Cursor cursor = dbHelper.getAllMessages(selection, new String[]{String.valueOf(startMsgId), from, to, to, from}, "timestamp DESC", pageSize);
		while(cursor.moveToNext()) {
			String xml = cursor.getString(cursor.getColumnIndex("xml"));
			msgList.add(new IMMessage(parseXML(xml)));
		}
		cursor.close();
		dbHelper.close();
		return msgList;
	}

	public void removeMessage(String id) {
		HistoryHelper dbHelper = DBUtil.getDBHelper(mContext, HistoryHelper.class);
		IMChatManager imm = IMChatManager.getInstance();
		String fromTo = StringUtils.parseName(imm.getUser());
		String selection = "%s = ? and (%s = ? or %s = ?)";
		// Deletes the row with this packet id only when the current user is its sender or its
		// receiver, whoever the other party is.
		selection = String.format(selection, "packet_id", "from_", "to_");
		dbHelper.delete(selection, new String[]{id, fromTo, fromTo});
		dbHelper.close();
	}

	public void clearAllMessages() {
		HistoryHelper dbHelper = DBUtil.getDBHelper(mContext, HistoryHelper.class);
		String participant = StringUtils.parseName(mChat.getParticipant());
		IMChatManager imm = IMChatManager.getInstance();
		String username = StringUtils.parseName(imm.getUser());
		String selection = "(%s = ? and %s = ?) or (%s = ? and %s = ?);";
		selection = String.format(selection, "from_", "to_", "from_", "to_");
		// Removes every stored message between the current user and this participant, in both
		// directions. mChat must already be set.
		dbHelper.delete(selection, new String[]{username, participant, participant, username});
		dbHelper.close();
	}

	private Message parseXML(String xml) {
		Message message = null;
		BufferedReader reader = null;
		try {
			XmlPullParser xpp = PacketParserUtils.newXmppParser();
			byte[] bytes = xml.getBytes();
			reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
			xpp.setInput(reader);
			// Advancing once puts the parser on the message start tag, which is where parseMessage
			// expects to begin.
			xpp.next();
			message = PacketParserUtils.parseMessage(xpp);
		} catch (Exception e) {
			// unparseable history entries yield null
		} finally {
			try {
				if(reader != null) reader.close();
			} catch (Exception e) {
			}
		}
		return message;
	}

	/**
	 * mChat must be set. This also drops the conversation from the shared list and stops listening
	 * to the connection.
	 */
	public void close() {
		mChat.close();
		IMChatManager.mConversationList.remove(this);
		XMPPConnection conn = IMChatManager.getInstance().getConnection(); 
		conn.removeConnectionListener(this);
		// After shutdown the pool takes no new sends, though sends already queued still run.
		mThreadPool.shutdown();
	}
	
	public boolean isSendingMessage() {
		return false;
	}

	public void connected(XMPPConnection connection) {
	}

	public void authenticated(XMPPConnection connection) {
	}

	public void connectionClosed() {
	}

	public void connectionClosedOnError(Exception e) {
	}

	public void reconnectingIn(int seconds) {
	}

	public void reconnectionSuccessful() {
		// The old Chat is closed and a new one is created on the current connection for the
		// participant saved by setChat. Without a saved participant, this method throws.
		if(mChat != null) mChat.close();
		SharedPreferences pref = mContext.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
		String participant = pref.getString("participant", null);
		if(participant == null) {
			throw new RuntimeException("it's buggy, no participant.");
		} else {
			XMPPConnection conn = IMChatManager.getInstance().getConnection();
			mChat = ChatManager.getInstanceFor(conn).createChat(participant, null);
		}
	}

	public void reconnectionFailed(Exception e) {
	}
	
	protected Chat getChat() {
		return mChat;
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	protected static int generateId() {
		// At Integer.MAX_VALUE the counter restarts at 0, so ids stay non-negative instead of
		// overflowing.
		if(mId.get() == Integer.MAX_VALUE) mId.set(0);
		return mId.getAndIncrement();
	}
	
}
