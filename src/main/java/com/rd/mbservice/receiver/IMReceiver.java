/*
 * Rebroadcasts the four IMChatManager actions (new message, presence, receipt and notice) as this
 * app's own intent actions, and keeps ConfigInfo's IM login status in step with them. A new
 * message is looked up by id, kept in received and passed to a ReceiveMessageThread on the
 * MultithreadManager pool. That thread reports back through msgHandler, which writes the unread
 * record, may show a notification and then broadcasts IMRECEIVERACTION. The context field is set
 * only in onReceive, so the handler works only after onReceive has run at least once.
 */
package com.rd.mbservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.db.ImageConsultationUnread;
import com.rd.mbservice.utils.MultithreadManager;
import com.rd.mbservice.voice.model.IMChatMsgDetail;
import com.rd.mbservice.voice.thread.ReceiveMessageThread;
import com.rd.mbservice.voice.tools.CCPUtil;
import com.jaltatia.mobile.im.IMChatCallback;
import com.jaltatia.mobile.im.IMChatManager;
import com.jaltatia.mobile.im.IMMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives IM messages, presence changes, receipts and notices and rebroadcasts them.
 *
 */
public class IMReceiver extends BroadcastReceiver{

	private Context context;
	ImageConsultationUnread icUnread = new ImageConsultationUnread ();
	
	/**
	 * Built without a Looper, so it binds to the thread that creates the receiver (IMService does
	 * this in onCreate). handleMessage therefore runs there, not on the worker thread.
	 */
	private Handler msgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DOWNLOADFAILED:
				break;
			case DOWNLOADSUCCESS:
				// The message is rebroadcast only after a DOWNLOADSUCCESS report; a DOWNLOADFAILED
				// report sends nothing.
				Intent bcIntent = new Intent(IMRECEIVERACTION);
				IMChatMsgDetail msgDetail = (IMChatMsgDetail) msg.obj;
				// Takes back the IMMessage stored under this id in onReceive, which also frees
				// that map entry.
				IMMessage message = received.remove(msgDetail.getMsgId());
				bcIntent.putExtra(IM_CHAT_MSG, msgDetail);
				boolean isRunningAtFront = MyApplication.isActivityRunning(context, "BussinessIMChatActivity");
				// The count goes in with isZero true only when BussinessIMChatActivity is running
				// and showing this very conversation. Otherwise a notification is shown and the
				// count is raised.
				if (isRunningAtFront && MyApplication.CURRENTCONVERSATIONID.equals(msgDetail.getTarget()))   {
					insertUnreadMsgCount(message , true);
				}else {
					CCPUtil.showNewTextMessageNoti(context, message);
					insertUnreadMsgCount(message , false);
				}
				context.sendBroadcast(bcIntent);
				break;
			}
		}
	};
	private IMMessage message;
	/** Messages being stored by ReceiveMessageThread, by id. */
	private Map<String, IMMessage> received = new HashMap<String, IMMessage>();
	public static final String IM_CHAT_MSG = "imChatMsg";
	public static String IMRECEIVERACTION = "com.jaltatia.im.message.received";
	public static String IMRECEIVERACTION_CONNECT_SUCCESS = "com.jaltatia.im.message.received.connect.success";
	public static String IMRECEIVERACTION_CONNECT_FAILED = "com.jaltatia.im.message.received.connect.failed";
	public static String IMRECEIVERACTION_CONNECT_OFFLINE = "com.jaltatia.im.message.received.connect.offline";
	public static String IMRECEIVERACTION_CONNECT_CLOSED = "com.jaltatia.im.message.received.connect.closed";
	public static String IMRECEIVERATION_IM_RECEIPT = "com.jaltatia.im.message.received.receipt";
	public static String IMRECEIVERATION_IM_RECONNECT_IN = "com.jaltatia.im.message.received.reconnect_in";
	public static final int DOWNLOADSUCCESS = 4;
	public static final int DOWNLOADFAILED = 5;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		String msgId = intent.getStringExtra(IMChatManager.MESSAGE_ID);
		// Resolved before the action is checked, so message is looked up for every action, even
		// those that do not use it.
		message = IMChatManager.getInstance().getMessage(msgId);
		if (IMChatManager.getMessageAction().equals(intent.getAction())) {
			if(message != null){
				// Stored before the thread is submitted, so the entry already exists when
				// msgHandler looks it up by id.
				received.put(msgId, message);
				MultithreadManager.getInstance().submit(new ReceiveMessageThread(msgHandler, message));
			}
		}else if (IMChatManager.getPresenceAction().equals(intent.getAction())) {
		    String currentAccount = IMChatManager.getInstance().getUser();
			if(!TextUtils.isEmpty(currentAccount)){
				String from = intent.getStringExtra(IMChatManager.FROM);
				boolean available = intent.getBooleanExtra(IMChatManager.AVAILABLE, false);
				// The user is taken as logged out elsewhere when an unavailable presence arrives
				// from an address that the current account starts with.
				if (IMChatManager.getInstance().getUser().startsWith(from)&&!available){
					Log.e("---------->", "已被踢了");
					ConfigInfo.setLoginIMStatus(false);
					context.sendBroadcast(new Intent(IMRECEIVERACTION_CONNECT_OFFLINE));
				}
			}
		} else if (IMChatManager.getReceiptAction().equals(intent.getAction())) {
			Intent receiptIntent = new Intent(IMRECEIVERATION_IM_RECEIPT);
			receiptIntent.putExtra(IMChatManager.MESSAGE_ID, msgId);
			context.sendBroadcast( receiptIntent);
		} else if (IMChatManager.getNoticeAction().equals(intent.getAction())) {
			// Both extras default to -1 when absent, so a notice carrying only one of them still
			// goes through every check below.
			int error = intent.getIntExtra(IMChatManager.ERROR, -1);
			int notice = intent.getIntExtra(IMChatManager.NOTICE, -1);
			if(notice == IMChatCallback.RECONNECTION_SUCCESSFUL){ //登录成功
				ConfigInfo.setLoginIMStatus(true);
				context.sendBroadcast(new Intent(IMRECEIVERACTION_CONNECT_SUCCESS));
			}else if( error == IMChatCallback.ERROR_CONNECTION_BROKEN || notice == IMChatCallback.RECONNECTION_IN || error == IMChatCallback.RECONNECTION_FIALED){
				ConfigInfo.setLoginIMStatus(false);
				context.sendBroadcast(new Intent(IMRECEIVERACTION_CONNECT_FAILED));
			}
			// This check runs apart from the one above, so a single notice can yield two
			// broadcasts. For example, a RECONNECTION_SUCCESSFUL notice together with an
			// ERROR_CONNECTION_KICKED error sends both connect-success and offline.
			if(error == IMChatCallback.ERROR_CONNECTION_KICKED ){
				ConfigInfo.setLoginIMStatus(false);
				context.sendBroadcast(new Intent(IMRECEIVERACTION_CONNECT_OFFLINE));
			}else if(error == IMChatCallback.ERROR_CONNECTION_CLOSED){
				ConfigInfo.setLoginIMStatus(false);
				context.sendBroadcast(new Intent(IMRECEIVERACTION_CONNECT_CLOSED));
			}
		}
	}
	
	
	
	/**
	 * Fills a fresh ImageConsultationUnread from the message's extension values "account",
	 * "target", "nickName" and "picUrl", plus its body, time and type ordinal. findContactLastData
	 * runs after openDB and before the remaining fields are set. isZero is passed to increaseCount
	 * unchanged, and the database is closed again before returning.
	 */
	protected void insertUnreadMsgCount(IMMessage message, boolean isZero) {
		ImageConsultationUnread icUnread = new ImageConsultationUnread ();
		icUnread.orderId = message.getExtensionValue("account");
		icUnread.imAcount = message.getExtensionValue("target");
		icUnread.openDB(context);  
		icUnread.findContactLastData();
		icUnread.nickName = message.getExtensionValue("nickName");
		icUnread.phoUrl = message.getExtensionValue("picUrl");
		icUnread.lastMessage = message.getBody();
		icUnread.updateDate = new Date();
		icUnread.imType = message.getType().ordinal();
		icUnread.increaseCount(isZero);
		icUnread.closeDB();
	}


}
