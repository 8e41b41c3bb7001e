/*
 * Updates the stored row matching the detail's message id on a worker thread; unlike the insert
 * thread it never adds a row, and a null detail does nothing.
 */
package com.rd.mbservice.voice.thread;

import android.os.Looper;

import com.rd.mbservice.voice.db.VoiceIMDBManager;
import com.rd.mbservice.voice.model.IMChatMsgDetail;

public class MsgUpdateDBThread implements Runnable {

    private IMChatMsgDetail detail;

    public MsgUpdateDBThread(IMChatMsgDetail imChatMsgDetail){
        this.detail = imChatMsgDetail;
    }

	@Override
	public void run() {
		if (Looper.myLooper() == null) Looper.prepare( );
        if (detail != null) {
            VoiceIMDBManager.getInstance().updateIMMsgByMsgId(detail);
        }
		Looper.myLooper().quit();
		Looper.loop();
	}

    public interface NotifyReloadList{
        void refresh();
    }
 
}
