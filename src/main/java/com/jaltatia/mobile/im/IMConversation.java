package com.jaltatia.mobile.im;

import android.content.Context;

import java.util.List;

import org.jivesoftware.smack.Chat;

/**
 * 
 * 描述: 聊天接口. <br>
 */
public interface IMConversation {

	/**
	 * 会话过程中会使用到的context.
	 * @param chat 会话对象
	 */
	public void setChat(Chat chat,Context context);

	/**
	 * 发送消息，如遇到断网情况，在连接恢复后会重发.<br>
	 * 
	 * @param message
	 * @param cb
	 */
	public void sendMessage(IMMessage message, IMChatCallback cb);

	/**
	 * 
	 * 描述: 获取JID.
	 * @return jid地址
	 */
	public String getJID();

	/**
	 * 获取当前的所有消息.
	 * @return 所有消息
	 */
	public List<IMMessage> getAllMessages();
	
	/**
	 * 附加消息.
	 * @param offset 消息偏移值
	 * @param count 消息数量
	 */
	public List<IMMessage> loadMoreMessageFromDB(int offset, int count);

	/**
	 * 清空消息.
	 */
	public void clearAllMessages();

	/**
	 * 删除消息.
	 * @param id 待删除消息的id
	 */
	public void removeMessage(String id);

	/**
	 * 关闭当前会话.
	 */
	public void close();

	/**
	 * 是否有发送中的消息.(等待回执)
	 */
	public boolean isSendingMessage();
}
