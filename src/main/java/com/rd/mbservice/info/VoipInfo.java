/*
 * Holds a doctor-side set and a patient-side set of VoIP call details with plain accessors. The
 * doc-prefixed and user-prefixed fields mirror each other: id, sub-account sid, sub token, VoIP
 * account, password, name and picture URL. Only the patient side has a nickname. All fields are
 * Strings that read as null until set, and nothing checks that the two sides are consistent.
 */
package com.rd.mbservice.info;

public class VoipInfo {
	/**
	 * Doctor-side fields run from here to docPicUrl; each matches the user-prefixed field of the
	 * same role below.
	 */
	private String docId; // 医生用户ID
	private String docSubAccountSid;// 医生Voip账号
	private String docSubToken;// 医生验证码
	private String docVoipAccount;// 医生voip主账号
	private String docViopPwd;// 医生voip密码
	private String docName;// 医生姓名
	private String docPicUrl;// 医生头像
	/**
	 * Patient-side fields mirror the doctor block in the same order, followed by userNickname.
	 */
	private String userId; // 患者用户ID
	private String userSubAccountSid;// 患者voip账号
	private String userSubToken; // 患者验证码
	private String userVoipAccount;// 患者voip主账号
	private String userViopPwd;// 患者voip密码
	private String userName; // 患者名字
	private String userPicUrl; // 患者头像
	/**
	 * This field has no doctor-side counterpart.
	 */
	private String userNickname; // 患者昵称
	
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getDocSubAccountSid() {
		return docSubAccountSid;
	}
	public void setDocSubAccountSid(String docSubAccountSid) {
		this.docSubAccountSid = docSubAccountSid;
	}
	public String getDocSubToken() {
		return docSubToken;
	}
	public void setDocSubToken(String docSubToken) {
		this.docSubToken = docSubToken;
	}
	public String getDocVoipAccount() {
		return docVoipAccount;
	}
	public void setDocVoipAccount(String docVoipAccount) {
		this.docVoipAccount = docVoipAccount;
	}
	public String getDocViopPwd() {
		return docViopPwd;
	}
	public void setDocViopPwd(String docViopPwd) {
		this.docViopPwd = docViopPwd;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDocPicUrl() {
		return docPicUrl;
	}
	public void setDocPicUrl(String docPicUrl) {
		this.docPicUrl = docPicUrl;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserSubAccountSid() {
		return userSubAccountSid;
	}
	public void setUserSubAccountSid(String userSubAccountSid) {
		this.userSubAccountSid = userSubAccountSid;
	}
	public String getUserSubToken() {
		return userSubToken;
	}
	public void setUserSubToken(String userSubToken) {
		this.userSubToken = userSubToken;
	}
	public String getUserVoipAccount() {
		return userVoipAccount;
	}
	public void setUserVoipAccount(String userVoipAccount) {
		this.userVoipAccount = userVoipAccount;
	}
	public String getUserViopPwd() {
		return userViopPwd;
	}
	public void setUserViopPwd(String userViopPwd) {
		this.userViopPwd = userViopPwd;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPicUrl() {
		return userPicUrl;
	}
	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
	
}
