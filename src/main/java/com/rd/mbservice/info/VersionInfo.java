/*
 * Holds one version-check result as seven Strings with plain accessors and no parsing.
 * isNeedUpdate and versionNum are text rather than boolean or number, so any comparison has to be
 * done by the caller. versionFile and versionFileName are separate fields, set and read
 * independently.
 */
package com.rd.mbservice.info;

/**
 * 检测更新
 * 
 */
public class VersionInfo {

	private String apkName;// APK名称
	private String apkCode; // APK代码
	private String versionNum;// App 版本代码
	private String versionDesc;// 版本描述
	private String versionFile;
	/**
	 * A String, not a boolean, so the accessors do not interpret it; any meaning comes from
	 * comparing its text.
	 */
	private String isNeedUpdate;// 是否需要更新
	private String versionFileName;// 版本文件名称
	
	public String getVersionFileName() {
		return versionFileName;
	}

	public void setVersionFileName(String versionFileName) {
		this.versionFileName = versionFileName;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getVersionFile() {
		return versionFile;
	}

	public void setVersionFile(String versionFile) {
		this.versionFile = versionFile;
	}

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkCode() {
		return apkCode;
	}

	public void setApkCode(String apkCode) {
		this.apkCode = apkCode;
	}

	public String getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public void setIsNeedUpdate(String isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

}
