/*
 * Holds one pushed notification. Notifier.notify fills it with Gson from the message's
 * "notification" object, stores it in the push database and passes it to notifySystem. Gson
 * matches JSON keys to these field names, so renaming a field changes which key fills it.
 */
package com.rd.mbservice.push;

import java.util.List;

public class NotificationInfo {
	/**
	 * Must be present in every message, because notify and notifySystem both read
	 * getAps().getAlert() without a null check.
	 */
	private Aps aps;
	/**
	 * Chooses which screen notifySystem opens. A null or empty value is treated like "O".
	 */
	private String redirectType;
	/**
	 * The meaning depends on redirectType: a number used as the notification id for "R", a newsId
	 * for "K", and a web address or plain text for "O".
	 */
	private String redirectParam;
	private String pushDate;
	private int days;
	private String times;
	private String content;
	private String imType;
	private String imContent;
	private String picUrl;
	/**
	 * Gson fills this from the key of the same name, and notify then overwrites it. A message
	 * without that key ends up with "" here instead of null.
	 */
	private String IMname;
	private String name;
	List<NotificationInfo> notificationInfoList;
	
	public Aps getAps() {
		return aps;
	}
	public void setAps(Aps aps) {
		this.aps = aps;
	}
	public String getRedirectType() {
		return redirectType;
	}
	public void setRedirectType(String redirectType) {
		this.redirectType = redirectType;
	}
	public String getRedirectParam() {
		return redirectParam;
	}
	public void setRedirectParam(String redirectParam) {
		this.redirectParam = redirectParam;
	}
	public String getPushDate() {
		return pushDate;
	}
	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getImType() {
		return imType;
	}
	public void setImType(String imType) {
		this.imType = imType;
	}
	public String getImContent() {
		return imContent;
	}
	public void setImContent(String imContent) {
		this.imContent = imContent;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getIMname() {
		return IMname;
	}
	public void setIMname(String iMname) {
		IMname = iMname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
