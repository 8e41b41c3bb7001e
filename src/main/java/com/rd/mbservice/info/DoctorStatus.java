/*
 * Holds three status strings and a VisitsInfo, with plain getters and setters that store and
 * return values unchanged.
 */
package com.rd.mbservice.info;

public class DoctorStatus {

	private String telSts;
	private String viewSts;
	private String msgSts;
	/**
	 * Nested object, null until setVisitsInfo is called.
	 */
	private VisitsInfo visitsInfo;

	public String getTelSts() {
		return telSts;
	}

	public void setTelSts(String telSts) {
		this.telSts = telSts;
	}

	public String getViewSts() {
		return viewSts;
	}

	public void setViewSts(String viewSts) {
		this.viewSts = viewSts;
	}

	public String getMsgSts() {
		return msgSts;
	}

	public void setMsgSts(String msgSts) {
		this.msgSts = msgSts;
	}

	public VisitsInfo getVisitsInfo() {
		return visitsInfo;
	}

	public void setVisitsInfo(VisitsInfo visitsInfo) {
		this.visitsInfo = visitsInfo;
	}

}
