package com.rd.mbservice.info;

/**
 * 公告栏消息 (INTER00031 msgList): msgType K opens the article msgLinkId, O or empty opens the link.
 */
public class MessageInfo {

	/** 消息类型 */
	private String msgType;
	/** 关联id或网址 */
	private String msgLinkId;
	/** 消息内容 */
	private String msgContent;
	/** 发布时间 */
	private String createTime;

	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgLinkId() {
		return msgLinkId;
	}
	public void setMsgLinkId(String msgLinkId) {
		this.msgLinkId = msgLinkId;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
