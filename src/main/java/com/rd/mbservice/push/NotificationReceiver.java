package com.rd.mbservice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rd.mbservice.log.LOG;

import org.json.JSONException;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String notificatinId = intent.getStringExtra("NOTIFICATION_ID");
		final String notificatinApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
		final String notificatinTitle = intent.getStringExtra("NOTIFICATION_TITLE");
		final String notificatinMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
		final String notificatinUri = intent.getStringExtra("NOTIFICATION_URI");
		final String notificatinSendno = intent.getStringExtra("NOTIFICATION_SENDNO");
		final String notificatinAppkey = intent.getStringExtra("NOTIFICATION_APPKEY");
		final String notificatinMsgType = intent.getStringExtra("NOTIFICATION_MSGTYPE");
		final String msgContent = intent.getStringExtra("NOTIFICATION_MSGCONTENT");
		LOG.LOG(LOG.INFO, getClass().getName(), "notificatinId="+notificatinId);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificatinApiKey="+notificatinApiKey);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificatinTitle="+notificatinTitle);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificatinMessage="+notificatinMessage);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificatinUri="+notificatinUri);
		LOG.LOG(LOG.INFO, getClass().getName(), "msgContent="+msgContent);
		
		Notifier notifier = new Notifier(context);
		
		try {
			notifier.notify(notificatinId, notificatinAppkey, notificatinMsgType, msgContent, notificatinSendno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
