package com.rd.mbservice.voice.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.mbservice.voice.db.VoiceIMDBManager;
import com.rd.mbservice.voice.voip.im.BussinessIMChatActivity;

/**
 * Counts the stored doctor replies for a conversation off the UI thread and reports the count to
 * imHandler.
 */
public class FindIsExistDocotrReplyThread implements Runnable {

    private String conversationId;
    private String doctorName;
    private Handler imHandler;

    public FindIsExistDocotrReplyThread(Handler imHandler,String conversationId,String doctorName){
        this.conversationId = conversationId;
        this.doctorName = doctorName;
        this.imHandler = imHandler;
    }

    @Override
    public void run() {
        // prepare() attaches a looper to this worker thread, unless it kept one from an earlier
        // task; it is quit once the count is sent, so loop() below returns.
        if (Looper.myLooper() == null) Looper.prepare();
        int counts = VoiceIMDBManager.getInstance().findIsExistDoctorReply(conversationId,doctorName);

        Message msg = Message.obtain();
        // Receivers look for what 6; arg1 carries the count.
        msg.what = BussinessIMChatActivity.ISEXISTDOCTORREPLY;
        msg.arg1 = counts;
        imHandler.sendMessage(msg);
        Looper.myLooper().quit();
        Looper.loop();
    }

 
}
