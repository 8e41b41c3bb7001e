/*
 * Thin wrapper over the Engine singleton. Each method builds an Apache HttpPost or HttpGet for the
 * URL, hands it to the matching plain or SSL Engine call, and returns the raw response bytes.
 * Exceptions are not caught here and go to the caller.
 */
package com.rd.motherbaby.http.util;

import com.AlsaLia.net.engine.Engine;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

public class NetManager {
	/**
	 * post请求
	 * 
	 * @param url
	 *            请求地址
	 * @param requestParams
	 *            所要传输的数据
	 */

	public byte[] postRequest(String url, List<NameValuePair> requestParams)
			throws Exception {
		// The request parameters travel separately and are given to Engine together with the bare
		// HttpPost.
		HttpPost httpPost = new HttpPost(url);
		return Engine.getInstance().requestByHttpPost(httpPost, requestParams);
	}

	/**
	 * get请求
	 */

	public byte[] getRequest(String url) throws Exception {
		HttpGet httpGet = new HttpGet(url);
		return Engine.getInstance().querryResByHttp(httpGet);
	}

	/**
	 * HTTPS post 请求
	 */

	public byte[] postSSLRequest(String url, List<NameValuePair> requestParams)
			throws Exception {
		HttpPost httpPost = new HttpPost(url);
		return Engine.getInstance().requestBySSLHttpPost(httpPost,
				requestParams);
	}

	/**
	 * HTTPS get 请求
	 */

	public byte[] getSSLRequest(String url) throws Exception {
		HttpGet httpGet = new HttpGet(url);
		return Engine.getInstance().querryResBySSLHttp(httpGet);
	}

}
