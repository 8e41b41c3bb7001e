/*
 * Callback that receives each incoming chat message as an IMChatMsgDetail.
 */
package com.rd.mbservice.voice.model;

public interface MessageInterface {
    void onMsgReceiver(IMChatMsgDetail imChatMsgDetail);
}
