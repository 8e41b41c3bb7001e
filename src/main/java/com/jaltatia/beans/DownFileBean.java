/*
 * Holds the keys, the source URL and the local target of one download, which
 * DownFileClient.downFile reads through the getters. Whether both keys and spaceName are filled
 * decides if downFile signs the request or fetches path as given.
 */
package com.jaltatia.beans;

/**
 * 
 * 下载文件参数bean
 */
public class DownFileBean {

	private String app_key;// 授权的key
	private String secr_key;// 授权的key
	private String path;//下载文件的semi_url/downloadUrl
	private String forwardUrl;// 返回结果是否需要转发
	/**
	 * downFile writes to savePath + fileName with no separator between them, so this needs its own
	 * trailing separator.
	 */
	private String savePath;//本地保存文件路径
	/**
	 * When null or empty, downFile uses the last segment of path instead.
	 */
	private String fileName;//文件名
	/**
	 * If this or either key is null or empty, downFile fetches path unsigned.
	 */
	private String spaceName;//图片存放空间名，非必填
	/**
	 * Added as the imgStyleName query parameter when non-empty, on both the signed and the
	 * unsigned route.
	 */
	private String imgStyleName;//图片样式名
	
	
	public DownFileBean(){
		
	}
	public DownFileBean(String app_key,String secr_key){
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
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	public void setImgStyleName(String imgStyleName) {
		this.imgStyleName = imgStyleName;
	}
	public String getImgStyleName() {
		return imgStyleName;
	}
	
	
}
