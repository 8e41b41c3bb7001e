/*
 * Carries one chat message record: sender account, creation time, order number, target, outgoing
 * and incoming text, user name, picture URL, and two integer type codes. It implements
 * Serializable, so an instance can be written whole as long as its fields are Strings and ints, as
 * they are here. The accessors do no checking or conversion.
 */
package com.rd.mbservice.info;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; changing the
 * fields changes that computed id.
 */
public class IMInfo implements Serializable{
	// 当前登录用户的账号（自己）
	private String someOne;
	//发送消息的时间
	private String dateCreate;
	//订单编号
	private String orderId;
    /**
     * Kept separately from someOne, which the existing comment gives as the logged-in user's own
     * account.
     */
    private String targetId;
	//消息的内容,发送的消息
    private String msgContentFrom;
    //接收的消息
    private String msgContentTo;
    private String userName;
    /**
     * Both type codes are ints, so they read as 0 until set rather than null.
     */
    private int imType;
    private int msgType;
    //自己的头像
    private String picUrl;
    
	public String getTargetId() {
		return targetId;
	}
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	public String getMsgContentFrom() {
		return msgContentFrom;
	}
	public void setMsgContentFrom(String msgContentFrom) {
		this.msgContentFrom = msgContentFrom;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getMsgContentTo() {
		return msgContentTo;
	}
	public void setMsgContentTo(String msgContentTo) {
		this.msgContentTo = msgContentTo;
	}
	public int getImType() {
		return imType;
	}
	public void setImType(int imType) {
		this.imType = imType;
	}
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSomeOne() {
		return someOne;
	}
	public void setSomeOne(String someOne) {
		this.someOne = someOne;
	}
	public String getDateCreate() {
		return dateCreate;
	}
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
    
    

}
