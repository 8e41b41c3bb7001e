/*
 * Holds chat preference flags with plain getters and setters and no side effects. Notifications,
 * sound and vibration start enabled, and the speaker starts disabled.
 */
package com.jaltatia.mobile.im;

public class IMChatOptions {

	/**
	 * Left at the boolean default of false, unlike the three notice flags below, which start true.
	 */
	private boolean mUseSpeaker;
	private boolean mNotificationEnable = true;
	private boolean mNoticeBySound = true;
	private boolean mNoticeByVibrate = true;

	/**
	 * Package-private, so only classes in com.jaltatia.mobile.im create instances.
	 */
	IMChatOptions() {

	}

	public boolean isNotificationEnable() {
		return mNotificationEnable;
	}

	public void setNotificationEnable(boolean notificationEnable) {
		this.mNotificationEnable = notificationEnable;
	}

	public boolean isNoticeBySound() {
		return mNoticeBySound;
	}

	public void setNoticeBySound(boolean noticeBySound) {
		this.mNoticeBySound = noticeBySound;
	}

	public boolean isNoticeByVibrate() {
		return mNoticeByVibrate;
	}

	public void setNoticeByVibrate(boolean noticeByVibrate) {
		this.mNoticeByVibrate = noticeByVibrate;
	}

	public boolean isUseSpeaker() {
		return mUseSpeaker;
	}

	public void setUseSpeaker(boolean useSpeaker) {
		this.mUseSpeaker = useSpeaker;
	}
}
