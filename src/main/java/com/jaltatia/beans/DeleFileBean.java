/*
 * Holds the keys and the target of one delete request, which DeleFileClient.deleteFile reads
 * through the getters; it is a plain mutable holder with no checks of its own.
 */
package com.jaltatia.beans;

/**
 * 
 * 删除文件参数bean
 */
public class DeleFileBean {

	private String app_key;// 授权的key
	private String secr_key;// 授权的key
	private String url;// 删除文件的url
	/**
	 * When this is null or empty, deleteFile sends "false" in its place.
	 */
	private String forwardUrl;// 返回结果是否需要转发
	private String spaceName;// 访问空间名，非必填
	
	public DeleFileBean(){
		
	}
	/**
	 * Sets only the two keys; url must still be set before deleteFile, which answers status 404
	 * when it is null or empty.
	 */
	public DeleFileBean(String app_key,String secr_key){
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
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getForwardUrl() {
		return forwardUrl;
	}
	public void setForwardUrl(String forwardUrl) {
		this.forwardUrl = forwardUrl;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	
	
}
