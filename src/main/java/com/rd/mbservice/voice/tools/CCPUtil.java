/*
 * Static helpers for the voice chat screens: an external-storage check, duration and timestamp
 * formatting, a new-message notification that opens the chat activity, asset sound playback, list
 * filtering, sequence strings and a reconnect-or-exit dialog. Callers share state through static
 * fields: one MediaPlayer reused for every sound, one dialog replaced on each call, the K counter,
 * and the random HOLDPLACE suffix fixed when the class loads.
 */
package com.rd.mbservice.voice.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.WindowManager;

import com.rd.mbservice.R;
import com.rd.mbservice.utils.CommonUtil;
import com.rd.mbservice.voice.model.ConversationInfo;
import com.rd.mbservice.voice.voip.im.BussinessIMChatActivity;
import com.jaltatia.mobile.im.IMMessage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.jivesoftware.smack.util.StringUtils;

public final class CCPUtil {
    /**
     * Created lazily on the first sound and reused for every later one.
     */
    static MediaPlayer mediaPlayer = null;

	public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat sequenceFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    public static boolean isExistExternalStore() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return state.equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 聊天界面获获取语音发送的时长
	 */
	public static String getCallDurationShow(long seconds) {
		// Under a minute gives 00:ss, e.g. 5 gives 00:05. From one to 59 minutes gives mm:ss, e.g.
		// 75 gives 01:15 and 725 gives 12:05. From 60 minutes the minute part becomes hh:mm, e.g.
		// 3725 gives 01:02:05; hours are padded to two digits only below 10.
		String time = "";
		if (seconds / 60 == 0) {
			String s = "0";
			if (seconds < 10) {
				s += seconds;
			} else {
				s = seconds + "";
			}

			time = "00:" + s;
		} else {
			String m = "00";
			String s = "0";
			if (seconds / 60 < 10) {
				m = "0" + seconds / 60;
			} else if (seconds / 60 > 59) {
				if (seconds / 3600 < 10) {
					m = "0" + seconds / 3600;
				} else {
					m = (seconds / 3600) + "";
				}
				if (seconds / 60 % 60 < 10) {
					m += ":0" + seconds / 60 % 60;
				} else {
					m += ":" + seconds / 60 % 60;
				}
			} else {
				m = (seconds / 60) + "";
			}
			if (seconds % 60 < 10) {
				s += seconds % 60;
			} else {
				s = seconds % 60 + "";
			}

			if (m.equals("00")) {
				time += m + ":" + s;
			} else {
				time += m + ":" + s;
			}
		}

		return time;
	}
	/**
	 * 通知栏显示有信息
	 */
	public static void showNewTextMessageNoti(Context context,IMMessage msg) {
		
		if(msg != null){
			String nickName = msg.getExtensionValue("nickName");
			String picUrl = msg.getExtensionValue("picUrl");
			String account = msg.getExtensionValue("account");

			ConversationInfo info = new ConversationInfo(null, account,nickName, picUrl);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.motherservice_launcher,
					context.getString(R.string.notification_new_message_receive), System
							.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.audioStreamType = -1;

			Intent intent = new Intent(context, BussinessIMChatActivity.class);
			intent.putExtra("conversationInfo", info);
			intent.putExtra("isNotifer", true);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its
			// extras with the newest sender's conversation.
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			String tips = null;
			if(msg.getBody() != null){
				tips = msg.getBody();
			}else{
				tips ="【语音图片消息】";
			}
			// Empty or default nicknames fall back to the account, and phone-number nicknames are
			// masked the same way: first three characters, seven asterisks, last character, e.g.
			// abcdefgh becomes abc*******h.
			if(StringUtils.isNullOrEmpty(nickName) || "百分妈咪".equals(nickName)){
				nickName = account.substring(0,3)+"*******"+account.substring(account.length()-1);
				
			}else if(CommonUtil.checkPhoneNum(nickName)){
				nickName = nickName.substring(0,3)+"*******"+nickName.substring(nickName.length()-1);
			}
			
			notification.contentIntent = contentIntent;
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, nickName);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, tips);
			// The fixed id 0 makes each new message replace the previous notification instead of
			// adding another.
			notificationManager.notify(0, notification);
		}
		
	}
	//录音提示
	public static void playNotifycationMusic(Context context, String voicePath) throws IOException {
		
	     AssetManager assetManager =context.getAssets();
		  AssetFileDescriptor fileDescriptor = assetManager.openFd(voicePath);
		  if(mediaPlayer == null) {  
	            mediaPlayer = new MediaPlayer();  
	        } else if(mediaPlayer.isPlaying()) {  
	            mediaPlayer.stop();  
	        }  
	        // reset() returns the player to the idle state setDataSource requires, whether it was
	        // new, stopped or finished.
	        mediaPlayer.reset();
	        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),fileDescriptor.getLength());
	        
	        mediaPlayer.prepare();  
	        mediaPlayer.start();  
	}
	
	 /**
	  * Returns null when either argument is null; otherwise a new list of each entry not equal to
	  * str, in order, with null entries kept, e.g. [a, b, a] without a gives [b].
	  */
	 public static ArrayList<String> removeString(List<String> strings, String str) {      
	      
	        ArrayList<String> result = null;      
	      
	        if(null == strings || null == str){      
	                return result;      
	            }      
	            
	        result = new ArrayList<String>();      
	      
	        for (String string : strings) {      
	            if(!(str.equals(string))){      
	                result.add(string);      
	            }      
	        }      
	      
	        return result;      
	    }
	 
	 /**
	  * Generated once at class load: 49 random lowercase hex digits appended to every sequence
	  * string.
	  */
	 public static final String HOLDPLACE = nextHexString(49);
	

	public static String getDateCreate(){
		// A new formatter per call; the pattern gives month, day, hours and minutes with no year.
		SimpleDateFormat dateformat= new SimpleDateFormat("MM月dd日 HH:mm", Locale.US);
		return dateformat.format(new java.util.Date());
	}

	public static String getSequenceFormat(long time) {
        java.util.Date date = new java.util.Date(time);

		// method sequenceFormat.format() isn't safe for multiThread
		String timeText = sequenceFormat.format(date);
		// The result is the yyyyMMddHHmmss time, $, the running counter K, %, HOLDPLACE, then @
		// and the raw milliseconds; K grows by one per call, so successive calls within one
		// millisecond get different counters.
		return timeText + "$" + (K++) + "%" + HOLDPLACE + "@" + time;
	}

	public static int K = 1;

    public static String nextHexString(int len) {
        byte[] buff = new byte[len];
        for (int i = 0; i < len; i++) {
            int n = nextInt(16);
            // Values 0-9 become ASCII '0'-'9' (from 48) and 10-15 become 'a'-'f' (from 97), so the
            // string is lowercase hex.
            buff[i] = (byte) (n < 10 ? n + 48 : n + 87);
        }
        return new String(buff);
    }
    public static int nextInt(int n) {
        // A new Random, seeded differently on each call.
        Random rand = new Random();
        return Math.abs(rand.nextInt()) % n;
    }

		/**
		 * Holds the one dialog registerDialog shows; the button handlers dismiss it through this
		 * field, not their own argument.
		 */
		public static Dialog dialog = null;
		public static void registerDialog( Activity activity, final ChoiceResult choiceResult) {
			String title = "提示";
			String msg = "抱歉，通讯连接错误，可能是网络异常\n您可以尝试重新连接或先退出咨询稍候再试";
			String confirm = "重新连接";
			String cancel = "退出咨询";
            try {
               // Any earlier dialog still showing is dismissed first so only one is on screen; a
               // failing dismiss is just printed.
               if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
               }
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(msg);
			// Reconnect reports exit=false and the exit button reports true; each calls back
			// before dismissing.
			builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					choiceResult.getChoiceResult(false);
					if (CCPUtil.dialog != null) {
						CCPUtil.dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					choiceResult.getChoiceResult(true);
					if (CCPUtil.dialog != null) {
						CCPUtil.dialog.dismiss();
					}
				}
			});
            dialog = builder.create();
            // Neither back nor an outside touch closes it, so the user must pick one of the two
            // buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Shown as a system alert window rather than inside the activity's own window.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}

	public interface ChoiceResult {
		// called when a dialog button is clicked; true means the user chose to exit
		public void getChoiceResult(boolean exit);
	}
}
