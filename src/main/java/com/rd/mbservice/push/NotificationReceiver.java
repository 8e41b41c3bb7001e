/*
 * Receives a push broadcast, reads its extras, logs some of them, and hands the id, app key,
 * message type, message content and send number to a new Notifier. The title, message, URI and API
 * key extras are only logged. The content extra is the JSON text that Notifier parses. A
 * JSONException thrown by Notifier.notify is only printed, so a malformed message is dropped and
 * nothing is shown.
 */
package com.rd.mbservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rd.mbservice.log.LOG;

import org.json.JSONException;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String notificationId = intent.getStringExtra("NOTIFICATION_ID");
		final String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
		final String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
		final String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
		final String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
		final String notificationSendno = intent.getStringExtra("NOTIFICATION_SENDNO");
		final String notificationAppkey = intent.getStringExtra("NOTIFICATION_APPKEY");
		final String notificationMsgType = intent.getStringExtra("NOTIFICATION_MSGTYPE");
		final String msgContent = intent.getStringExtra("NOTIFICATION_MSGCONTENT");
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationId="+notificationId);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationApiKey="+notificationApiKey);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationTitle="+notificationTitle);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationMessage="+notificationMessage);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationUri="+notificationUri);
		LOG.LOG(LOG.INFO, getClass().getName(), "msgContent="+msgContent);
		
		// A fresh Notifier is built for each broadcast, so its last-notification time starts at
		// zero. On this path the three-second sound check in notifySystem therefore always passes.
		Notifier notifier = new Notifier(context);
		
		try {
			notifier.notify(notificationId, notificationAppkey, notificationMsgType, msgContent, notificationSendno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
