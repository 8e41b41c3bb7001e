/*
 * Turns a pushed JSON message into an Android status-bar notification. notify parses the message's
 * "notification" object with Gson into a NotificationInfo. It skips messages whose id and alert
 * text are already stored, records new ones, and then calls notifySystem. notifySystem builds a
 * Notification whose tap target depends on redirectType, and posts it under sendNo, which also
 * serves as the PendingIntent request code. sendNo is shared state: notify sets it from the send
 * number, and the "R" branch may replace it with redirectParam, so notify must run before
 * notifySystem.
 */
package com.rd.mbservice.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.rd.mbservice.R;
import com.rd.mbservice.activity.CyclopediaActivity;
import com.rd.mbservice.activity.LoginActivity;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.activity.NoticeActivity;
import com.rd.mbservice.activity.SplashActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.log.LOG;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.DB.PushClientDBManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifier {
	public static final String ORDER_ID = "YOUR_ORDER_KEY16";
	
	private Context context;
	private NotificationManager notificationManager;

	// 专家决策
	private final String TYPE_IM = "R";
	// 其他
	private final String TYPE_OTHER = "O";
	// 首页
	private final String TYPE_INDEX = "H";
	// 百科
	private final String TYPE_CYCLOPEDIA = "K";
	// 宝宝问题
	private final String TYPE_TEXT_Q = "Q";
	// 宝宝体温
	private final String TYPE_TEXT_T = "T";
	// 我的宝宝 - 宝宝档案 - 身长体重变化界面
	private final String TYPE_HELP_HL = "HL";
	// 我的宝宝 - 宝宝档案 - 成长体验界面
	private final String TYPE_HELP_UA = "UA";
	// 我的宝宝 - 宝宝档案 - 体验详细内容界面
	private final String TYPE_HELP_SX = "SX";
	// 问答
	private final String TYPE_FREEASK = "A";
	//sendNo
	private int sendNo;
	// 最后一次通知的时间
	private long mLastNotiTime;

	/**
	 * The notification manager is fetched once here and reused for every post from this instance.
	 */
	public Notifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Log.i("TEST", "Create Notifier");
	}

	/**
	 * Posts nothing when redirectType matches none of the branches, such as an unknown code.
	 * Throws when getAps() is null, because the alert text is read before any branch.
	 */
	public void notifySystem(final NotificationInfo notificationInfo){
		final String redirectType = notificationInfo.getRedirectType();
		final String redirectParam = notificationInfo.getRedirectParam();

		String alertMessage = notificationInfo.getAps().getAlert();
		Notification notification = new Notification();


		notification.icon = R.drawable.motherservice_launcher;

		//sound,vibrate,lights
		notification.defaults = Notification.DEFAULT_LIGHTS;//添加灯光的标志
		// Lights and vibration are always set, but sound is added only when more than 3000 ms have
		// passed since the last sounding post from this instance. mLastNotiTime changes only when
		// sound is added. For example, posts at 0 s, 1 s and 4 s ring at 0 s and 4 s.
		if (System.currentTimeMillis() - mLastNotiTime > 3000) {
			mLastNotiTime = System.currentTimeMillis();
			//增加声音的flag
			notification.defaults = notification.defaults|Notification.DEFAULT_SOUND;//默认添加声音的flag
		}
		notification.defaults = notification.defaults|Notification.DEFAULT_VIBRATE;//添加震动flag  
		// The notification disappears once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;  
		notification.when = System.currentTimeMillis();

		if(TYPE_IM.equals(redirectType)){	
			Log.i("LIJIAN",notification.toString());
			final String imType = notificationInfo.getImType();
			Intent intent = new Intent();
			// An empty first user-info entry sends the tap to the login screen. Otherwise it opens
			// tab 0 of MainActivity, reusing the instance on top.
			if (TextUtils.isEmpty(ConfigInfo.getUserInfo()[0])){
				intent.setClass(context, LoginActivity.class);
			}else {
				intent.setClass(context, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(MainActivity.TAB_INDEX, 0);
			}
			intent.putExtra("isNotifer", true);

			// Request code 0 with FLAG_UPDATE_CURRENT makes "R" notifications with the same target
			// share one PendingIntent. Each new one replaces the extras of the earlier ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try{
                // redirectParam becomes the notification id, so "42" posts as id 42. A value that
                // is not a number leaves the id that notify parsed.
                this.sendNo =   Integer.parseInt(redirectParam);
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }

			notification.setLatestEventInfo(context, context.getString(R.string.app_name), alertMessage, contentIntent);
			notification.tickerText = BaseApplication.getApp().getString(R.string.notification_new_message_receive);
			// Posting with an id that is already showing replaces that notification instead of
			// adding another.
			notificationManager.notify(sendNo, notification);
		}else if(TYPE_CYCLOPEDIA.equals(redirectType)){
			Intent cyclopediaIntent = new Intent();
			cyclopediaIntent.setClass(context, CyclopediaActivity.class);
			cyclopediaIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			cyclopediaIntent.putExtra("newsId", redirectParam);
			// Using sendNo as the request code keeps each article's newsId in its own
			// PendingIntent, unless two messages share a send number.
			PendingIntent cyclopediaIntentPending = PendingIntent.getActivity(context, sendNo, cyclopediaIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.tickerText = alertMessage;
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), alertMessage, cyclopediaIntentPending);
			notificationManager.notify(sendNo, notification);
		}else if(TYPE_OTHER.equals(redirectType) || TextUtils.isEmpty(redirectType)){
			// 其他
			Intent intent = new Intent();

			// Linkify is used only to test whether the text holds a web address. A null
			// redirectParam becomes "", which gives false and leads to NoticeActivity.
			SpannableString spannableString = new SpannableString(redirectParam == null ? "" : redirectParam);
            boolean isUrl = Linkify.addLinks(spannableString, Linkify.WEB_URLS);
		
			if(redirectParam!=null && isUrl){
				try{
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(redirectParam));
					}catch(Exception e){
						intent.setClass(context, NoticeActivity.class);
					}
			}
			else
				intent.setClass(context, NoticeActivity.class);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, sendNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.tickerText = alertMessage;
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), alertMessage, contentIntent);
			notificationManager.notify(sendNo, notification);
		}else if(TYPE_INDEX.equals(redirectType)){
			// 首页
			Intent intent = null;
			// Before the app has started, the tap goes through SplashActivity. Afterwards it opens
			// NoticeActivity directly.
			if(!MainActivity.isStartApp()){   //未启动
				intent = new Intent(context,SplashActivity.class); 
			}else {  //已启动
				intent = new Intent(context,NoticeActivity.class);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, sendNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);			
			notification.tickerText = alertMessage;
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), alertMessage, contentIntent);
			notificationManager.notify(sendNo, notification);
		}else if(TYPE_TEXT_Q.equals(redirectType) || TYPE_TEXT_T.equals(redirectType)){
			// 宝宝成长
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// "Q" and "T" both open tab 1 of MainActivity.
			intent.putExtra(MainActivity.TAB_INDEX, 1);
			PendingIntent contentIntent = PendingIntent.getActivity(context, sendNo, intent,PendingIntent.FLAG_UPDATE_CURRENT);			
			notification.tickerText = alertMessage;
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), alertMessage, contentIntent);
			notificationManager.notify(sendNo, notification);
		} else if(TYPE_HELP_HL.equals(redirectType) || TYPE_HELP_UA.equals(redirectType) || TYPE_HELP_SX.equals(redirectType)){
			/** 我的宝宝tab下 */
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(MainActivity.TAB_INDEX, 2);
			PendingIntent contentIntent = PendingIntent.getActivity(context, sendNo, intent,PendingIntent.FLAG_UPDATE_CURRENT);			
			notification.tickerText = alertMessage;
			// Unlike the other branches, these codes open tab 2. They show the alert as the title
			// with no body text.
			notification.setLatestEventInfo(context, alertMessage, null, contentIntent);
			notificationManager.notify(sendNo, notification);
		} else if(TYPE_FREEASK.equals(redirectType)){
			// 问答,展示至首页
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(MainActivity.TAB_INDEX, 0);
			PendingIntent contentIntent = PendingIntent.getActivity(context, sendNo, intent,PendingIntent.FLAG_UPDATE_CURRENT);			
			notification.tickerText = alertMessage;
			notification.setLatestEventInfo(context, context.getString(R.string.app_name), alertMessage, contentIntent);
			notificationManager.notify(sendNo, notification);		
		}
	}
	
	/**
	 * The send number is parsed first so that notifySystem posts under it. If it is not a number,
	 * the value left by an earlier call on this instance is kept, which is 0 for a new one. Throws
	 * JSONException when the content is not JSON or has no "notification" key.
	 */
	public void notify(String notificationId, String notificationAppKey, String notificationMsgType, String notificationMsgContent, String notificationSendNo)
			throws JSONException {
		LOG.LOG(LOG.INFO, getClass().getName(), "notify()...");
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationId="+notificationId);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationAppkey="+notificationAppKey);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationMsgType="+notificationMsgType);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationMsgContent="+notificationMsgContent);
		LOG.LOG(LOG.INFO, getClass().getName(), "notificationSendno="+notificationSendNo);
		try{
			this.sendNo =   Integer.parseInt(notificationSendNo);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }
		
		JSONObject jsonObject = new JSONObject(notificationMsgContent); 

		String IMname = "";
		
		// A "notification" value that is not an object fails this cast with a ClassCastException,
		// not a JSONException.
		JSONObject contentObject = (JSONObject)jsonObject.get("notification");
		
		if(contentObject.has("IMname")){
			IMname = contentObject.getString("IMname");
		}
		
		// getString turns the nested object back into text, which is what Gson reads.
		String content = jsonObject.getString("notification");
		NotificationInfo notificationInfo = new GsonBuilder().create().fromJson(content, NotificationInfo.class);
		notificationInfo.setIMname(IMname);
		LOG.LOG(LOG.INFO, getClass().getName(), "getPushContent="+notificationInfo.getAps().getAlert());
		PushClientDBManager pushDB = PushClientDBManager.getInstance(context);
		// A duplicate needs both the id and the alert text to match. The same id with new alert
		// text is stored and shown again.
		if (pushDB.isNotificationIdExist(notificationId, notificationInfo.getAps().getAlert())) return;
		// The record is stored before posting, so a later repeat is suppressed even if
		// notifySystem throws or posts nothing.
		pushDB.insertNotificationInfo(notificationInfo, notificationId);
		notifySystem(notificationInfo);
	}

}
