/*
 * Saves one chat message detail on a worker thread, updating the row with the same message id if
 * one exists and inserting a new row otherwise. A null detail is skipped.
 */
package com.rd.mbservice.voice.thread;

import android.os.Looper;

import com.rd.mbservice.voice.db.VoiceIMDBManager;
import com.rd.mbservice.voice.model.IMChatMsgDetail;

public class MsgInsertDBThread implements Runnable {

    private IMChatMsgDetail detail;

    public MsgInsertDBThread(IMChatMsgDetail imChatMsgDetail){
        this.detail = imChatMsgDetail;
    }

	@Override
	public void run() {
		if (Looper.myLooper() == null) Looper.prepare( );
        insertVoiceMsgIntoDb();
		Looper.myLooper().quit();
		Looper.loop();
	}
	public void insertVoiceMsgIntoDb() {
        if (detail != null) {
            // A count above zero means the id is already stored, so the row is updated instead of
            // duplicated.
            int counts = VoiceIMDBManager.getInstance().queryIMMsgByMessageId(detail.getMsgId());
            if (counts > 0){
                VoiceIMDBManager.getInstance().updateIMMsgByMsgId(detail);
            }else{
                VoiceIMDBManager.getInstance().insertMsgDetail(detail);
            }
        }
    }

    public interface NotifyReloadList{
        void refresh();
    }
 
}
