/*
 * Holds the keys, the remote path and the local file of one upload, which
 * UploadFileCient.uploadFile reads through the getters; it is a plain mutable holder with no
 * checks of its own.
 */
package com.jaltatia.beans;

import java.io.File;

/**
 * 
 * 上传文件参数bean
 */
public class UploadFileBean {

	private String app_key;// 授权的key
	private String secr_key;// 授权的key
	/**
	 * Sent as the path query parameter; uploadFile answers status 612 when it is null or empty.
	 */
	private String path;// 上传文件路径
	private String forwardUrl;// 返回结果是否需要转发
	/**
	 * Must be set before uploadFile runs, which calls exists() on it and answers 612 when the file
	 * is absent.
	 */
	private File file;// 上传文件对象
	private String spaceName;//空间名，非必填
	
	public UploadFileBean(){
		
	}
	public UploadFileBean(String app_key,String secr_key){
		this.app_key=app_key;
		this.secr_key=secr_key;		
	}
	public String getApp_key() {
		return app_key;
	}
	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}
	public String getSecr_key() {
		return secr_key;
	}
	public void setSecr_key(String secr_key) {
		this.secr_key = secr_key;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getForwardUrl() {
		return forwardUrl;
	}
	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	
	
}
