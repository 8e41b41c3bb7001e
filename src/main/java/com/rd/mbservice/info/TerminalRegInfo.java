/*
 * Holds the fields for a terminal registration, with plain getters and setters. Two getters ignore
 * their stored fields: getOs always returns "Android" and getClientType always returns "D",
 * whatever setOs or setClientType stored. The isUpdate field is exposed through getUpdate and
 * setUpdate.
 */
package com.rd.mbservice.info;

/**
 * 
 * 终端注册信息
 * 
 */
public class TerminalRegInfo {
	private String appCode;// APP代码 标示是哪个应用
	private String isUpdate; // 是否更新
	private String deviceSn; // 设备SN
	private String newDeviceSn; // 新的设备号
	private String os; // 操作系统
	private String osVsersion; // 操作系统当前版本号
	private String clientType; // 移动终端标识
	private String apkCode; // 版本代码
	private String apkVersion;// app 当前版本号

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getUpdate() {
		return isUpdate;
	}

	/**
	 * Writes the isUpdate field; the parameter name differs from the field, so no this qualifier
	 * is needed.
	 */
	public void setUpdate(String update) {
		isUpdate = update;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getNewDeviceSn() {
		return newDeviceSn;
	}

	public void setNewDeviceSn(String newDeviceSn) {
		this.newDeviceSn = newDeviceSn;
	}

	/**
	 * Returns the constant, so a value passed to setOs is stored but never read back through this
	 * getter.
	 */
	public String getOs() {
		return "Android";
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVsersion() {
		return osVsersion;
	}

	public void setOsVsersion(String osVsersion) {
		this.osVsersion = osVsersion;
	}

	/**
	 * Returns the constant "D"; the clientType field set by setClientType is not read here.
	 */
	public String getClientType() {
		return "D";
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getApkCode() {
		return apkCode;
	}

	public void setApkCode(String apkCode) {
		this.apkCode = apkCode;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

}
