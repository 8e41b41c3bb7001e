/*
 * Android Service that keeps one IMReceiver registered for the four IMChatManager actions from
 * onCreate until onDestroy. It cannot be bound, because onBind returns null.
 */
package com.rd.mbservice.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.rd.mbservice.receiver.IMReceiver;
import com.jaltatia.mobile.im.IMChatManager;

public class IMService extends Service {
	
	   private IMReceiver imReceiver; 
	   private IntentFilter filter ;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LIJIAN", "IMService  onStart.....................");
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		Log.i("LIJIAN", "IMService  onCreate.....................");
		
		// Created on the service's main thread, so the receiver's Handler posts its download
		// results to the main looper.
		imReceiver = new IMReceiver();  
                  
        filter = new IntentFilter(IMChatManager.getMessageAction());
        filter.addAction(IMChatManager.getPresenceAction()); 
        filter.addAction(IMChatManager.getReceiptAction()); 
        filter.addAction(IMChatManager.getNoticeAction()); 
		  //注册广播接收者
        registerReceiver(imReceiver, filter);
        // the offline messages that came with a login before this receiver was registered
        IMChatManager.getInstance().fetchOfflineMessage();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		 // Pairs with the registerReceiver call in onCreate; the same instance must be passed
		 // back.
		 unregisterReceiver(imReceiver);
		Log.i("LIJIAN", "IMService  onDestroy.....................");
		super.onDestroy();
	}

}
