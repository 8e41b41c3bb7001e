/*
 * Holds one state string behind a plain getter and setter.
 */
package com.rd.mbservice.info;

public class NotificationsSetInfo {
	private String fazeState;

	public String getFazeState() {
		return fazeState;
	}

	public void setFazeState(String fazeState) {
		this.fazeState = fazeState;
	}

}
