/*
 * A serializable bean for the reply header's code and description, which fastjson fills through
 * the setters.
 */
package com.rd.motherbaby.http.util;

import java.io.Serializable;

/**
 * 返回头部 (rspHeader) as HttpApi parses it with fastjson.
 */
public class ResponseHeader implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 应答码 */
	private String rspCode;
	/** 应答描述 */
	private String rspDesc;

	public String getRspCode() {
		return rspCode;
	}
	public void setRspCode(String rspCode) {
		this.rspCode = rspCode;
	}
	public String getRspDesc() {
		return rspDesc;
	}
	public void setRspDesc(String rspDesc) {
		this.rspDesc = rspDesc;
	}
}
