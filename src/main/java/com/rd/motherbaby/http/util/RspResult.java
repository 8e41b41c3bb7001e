/*
 * Serializable holder that pairs a reply's ResponseHeader with its typed data, filled by HttpApi
 * either through the setters directly or by fastjson.
 */
package com.rd.motherbaby.http.util;

import java.io.Serializable;

public class RspResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**数据部分 **/
	private T data;
	/** 返回头部 **/
	private ResponseHeader rspHeader;
	
	public ResponseHeader getRspHeader() {
		return rspHeader;
	}
	public void setRspHeader(ResponseHeader rspHeader) {
		this.rspHeader = rspHeader;
	}
	public T getData() {
		return data;
	}
	public void setData(T data) {
		this.data = data;
	}
	 
	
}
