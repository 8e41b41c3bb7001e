/*
 * A plain serializable bean for one chat message: fields with getters and setters and no logic.
 * The int fields hold the codes named in the class comment, and nothing here checks that they stay
 * in range.
 */
package com.rd.mbservice.voice.model;

import java.io.Serializable;

/**
 * One chat message as stored in voice_im and shown in the chat list.
 * msgType: 0 received, 1 sent. imType: 0 text, 1 image, 2 voice. sendType: 1 failed, 2 sending, 3 sent.
 */
public class IMChatMsgDetail implements Serializable {

	/**
	 * Kept fixed, so a serialized message still reads back after compatible field changes, as long
	 * as this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String msgId;
	private String target;
	private String userName;
	private String orderId;
	private String dateCreated;
	private String fileUrl;
	private String filePath;
	private String fileVolume;
	private String msgContent;
	/**
	 * The int fields default to 0 and the booleans to false until set. For msgType and imType, 0
	 * is itself one of the listed codes.
	 */
	private int duration;
	private int msgType;
	private int imType;
	private int sendType;
	private boolean downloaded;
	private boolean isUnread;

	/**
	 * Leaves every field at its default; values come only through the setters.
	 */
	public IMChatMsgDetail() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/** The other side of the chat. */
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** The logged-in user. */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileVolume() {
		return fileVolume;
	}

	public void setFileVolume(String fileVolume) {
		this.fileVolume = fileVolume;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getImType() {
		return imType;
	}

	public void setImType(int imType) {
		this.imType = imType;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * The pair is named getIsUnread/setIsUnread, so reflection-based bean tools see a property
	 * called isUnread.
	 */
	public boolean getIsUnread() {
		return isUnread;
	}

	public void setIsUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}
}
