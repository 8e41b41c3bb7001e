/*
 * Deletes a remote file with a signed POST. deleteFile checks the keys and url in a DeleFileBean,
 * builds a sorted query from url, forwardUrl and the current time in seconds, signs it with a Mac
 * through URLUtils.makeBaseUrl and GetPolicy.makeRequest, and posts to the address read from the
 * delUrl property. The JSON reply becomes the result map, with the HTTP code added under "status";
 * local checks and failures put their own code and a "result" message there instead.
 */
package com.jaltatia.client;

import com.jaltatia.api.auth.AuthException;
import com.jaltatia.api.auth.Mac;
import com.jaltatia.api.config.Config;
import com.jaltatia.api.util.GetPolicy;
import com.jaltatia.api.util.URLUtils;
import com.jaltatia.beans.DeleFileBean;
import com.jaltatia.util.ConnPropUtil;
import com.jaltatia.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class DeleFileClient {

	/**<h3>删除文件</h3><br/>
	 * @param bean:
	 * @return
	 */
	public static Map<String, Object> deleteFile(DeleFileBean bean){
		Map<String, Object> resultMap=new HashMap<String, Object>();
		Map<String, Object> queryMap=new TreeMap<String, Object>();//另建一个map用于请求其时的map
		String url="";
		// Missing keys stop here with 401 before the delUrl property is read.
		if(bean.getApp_key()==null||"".equals(bean.getApp_key())||bean.getSecr_key()==null||"".equals(bean.getSecr_key())){
			resultMap.put("status", 401);
			resultMap.put("result", "upload token is not specified");
			return resultMap;
		}else{
			url=ConnPropUtil.getValue("delUrl");
		}
		String query="";//http请求参数，token后面的参数
		
		// A missing url gives 404 without any network call.
		if(bean.getUrl()==null||"".equals(bean.getUrl())){
			resultMap.put("status", 404);
			resultMap.put("result", "resource is not exist");
			return resultMap;
		}else{
			queryMap.put("url", bean.getUrl());
			
		}
		if(bean.getForwardUrl()==null||"".equals(bean.getForwardUrl())){
			queryMap.put("forwardUrl", "false");
		}else{
			queryMap.put("forwardUrl", bean.getForwardUrl());
		}
		// Current time in whole seconds since the epoch, cast to int.
		queryMap.put("e", (int) (System.currentTimeMillis() / 1000));
		// The TreeMap keeps keys sorted, so query is always e=<seconds>&forwardUrl=false&url=<url>.
		// Since e is always present, there is always a trailing '&' to cut.
		if (queryMap.size() > 0) {
			Set<String> queryKey = queryMap.keySet();
			Iterator<String> queryIter = queryKey.iterator();
			while (queryIter.hasNext()) {
				String key = queryIter.next();
				query += key;
				query += "=";
				query += queryMap.get(key);
				query += "&";
			}
		}
		// Cuts the trailing '&', e.g. "e=1700000000&forwardUrl=false&url=a/b&" becomes
		// "e=1700000000&forwardUrl=false&url=a/b".
		query=query.substring(0,query.lastIndexOf("&"));
		
		// These Config fields are static, so each call overwrites them for every caller. The Mac
		// takes this call's keys, which another thread's call can't change.
		Config.ACCESS_KEY = bean.getApp_key();// 设置AK
		Config.SECRET_KEY = bean.getSecr_key();// 设置SK
		Mac mac = new Mac(bean.getApp_key(), bean.getSecr_key());	
		
		//baseUrl计算
		String baseUrl="";
		try {
			// If encoding fails, the error is only printed and baseUrl stays empty, so signing
			// goes ahead with an empty base.
			baseUrl=URLUtils.makeBaseUrl(url,query);
		} catch (EncoderException e1) {
			e1.printStackTrace();
		}
	    
		//构建请求
		GetPolicy getPolicy = new GetPolicy();
		try {
			// If signing throws, url keeps the plain delUrl value and the POST is sent with it.
			url = getPolicy.makeRequest(baseUrl,mac,query);
		} catch (AuthException e1) {			
			e1.printStackTrace();
		}
		
		HttpClient httpClient = new HttpClient();

		PostMethod postMethod = new PostMethod(url); // 实例化POST提交类
		postMethod.setRequestHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		try {
			int stateCode = httpClient.executeMethod(postMethod);
			// The response body is parsed as JSON and replaces the empty map, so the HTTP code has
			// to be added after it.
			resultMap=JsonUtil.jsonToMap(postMethod.getResponseBodyAsString());
			resultMap.put("status", stateCode);
		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("status", 400);
			resultMap.put("result", "faile");
			return resultMap;
		}
		return resultMap;
	}	
	
}
