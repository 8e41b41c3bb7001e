/*
 * Uploads a local file as a multipart POST to the URL stored under "uploadUrl" in the connection
 * properties, signed with the bean's app and secret keys, and returns the outcome as a map. It
 * builds a query from path, forwardUrl and a seconds timestamp e. URLUtils turns that query into a
 * base URL, and GetPolicy signs it into the request URL with a Mac made from the same keys. Each
 * path puts an int under "status": 401 or 612 for missing input, 400 when the HTTP call throws, or
 * otherwise the HTTP code merged into the parsed JSON response body.
 */
package com.jaltatia.client;

import com.jaltatia.api.auth.AuthException;
import com.jaltatia.api.auth.Mac;
import com.jaltatia.api.config.Config;
import com.jaltatia.api.util.GetPolicy;
import com.jaltatia.api.util.URLUtils;
import com.jaltatia.beans.UploadFileBean;
import com.jaltatia.util.ConnPropUtil;
import com.jaltatia.util.JsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadFileForAndroidCient {
	
	
	public  Map<String,Object> uploadFile(UploadFileBean bean,String fileType) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // A TreeMap keeps its keys sorted, so the query always comes out in the order e,
        // forwardUrl, path.
        Map<String, Object> paramMap = new TreeMap<String, Object>();       	
        String query = "";
		String uploadUrl = "";
		String requestUrl = "";
		
		// Missing keys only record status 401. The method then skips the URL, signing and file
		// steps and reaches the final return.
		if(bean.getApp_key() == null || "".equals(bean.getApp_key()) ||
			bean.getSecr_key() == null || "".equals(bean.getSecr_key()) ) {
			resultMap.put("status", 401);
			resultMap.put("result", "upload token is not specified");
		}else {
			uploadUrl = ConnPropUtil.getValue("uploadUrl");
			if(bean.getPath() == null || "".equals(bean.getPath())) {
				resultMap.put("status", 612);
				resultMap.put("result", "source is not exist");
				return resultMap;
			}
			paramMap.put("path", bean.getPath());
			if(bean.getForwardUrl() == null || "".equals(bean.getForwardUrl())) {
				// With no forward URL, the literal string false is sent in its place.
				paramMap.put("forwardUrl", "false");
			}else {
				paramMap.put("forwardUrl", bean.getForwardUrl());
			}

			/* 获取当前时间的秒数 */            
			paramMap.put("e", (int) (System.currentTimeMillis()/1000));

			/* 构建请求参数，形如a=x&b=y&c=z */
			if (paramMap.size() > 0) {
				// Example: path a/b.jpg, no forward URL and e of 100 build
				// e=100&forwardUrl=false&path=a/b.jpg& before the trailing ampersand is cut below.
				Set<String> paramKeys = paramMap.keySet();
				Iterator<String> iter = paramKeys.iterator();
				while (iter.hasNext()) {
					String paramKey = iter.next();
					query += paramKey; 
					query += "=";
					query += paramMap.get(paramKey);
					query += "&";
				}
			}
			// paramMap always holds three entries here, so query ends in & and lastIndexOf finds
			// it.
			query = query.substring(0, query.lastIndexOf("&"));
			
			/* 初始化Mac对象 */
			Config.ACCESS_KEY = bean.getApp_key();
			// These are static fields, so every other user of Config in the process sees the new
			// keys; the Mac takes this call's keys, which another thread's call can't change.
			Config.SECRET_KEY = bean.getSecr_key();
			Mac mac = new Mac(bean.getApp_key(), bean.getSecr_key());
			
			String baseUrl = "";
			try {
				// If encoding fails, the exception is only printed and baseUrl stays empty.
				// Signing then goes on with the empty value.
				baseUrl = URLUtils.makeBaseUrl(uploadUrl, query);
			} catch (EncoderException e) {
				e.printStackTrace();
			}
			GetPolicy getPolicy = new GetPolicy();
			try {
				// An AuthException likewise leaves requestUrl empty, and the POST below still uses
				// it.
				requestUrl = getPolicy.makeRequest(baseUrl, mac, query);
			} catch (AuthException e) {
				e.printStackTrace();
			}
			
			//-----setting file
			if(bean.getFile().exists()) {
				File file = bean.getFile();
				HttpClient httpClient = null;
				try {
					
					httpClient  = new HttpClient();
					PostMethod postMethod = new PostMethod(requestUrl);
					postMethod.addRequestHeader("enctype", "multipart/form-data");
									
					// The part is sent under the form field name file. A blank fileType falls back
					// to the generic binary content type.
					FilePart filePart = new FilePart("file", file);
					if(fileType == null || "".equals(fileType)) {
						filePart.setContentType("application/octet-stream");
					}else {
						filePart.setContentType(fileType);
					}
					Part[] parts = new Part[]{filePart};
					
					MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts, postMethod.getParams());
					postMethod.setRequestEntity(requestEntity);
					// This limits only the time to open the connection, to 5000 ms.
					httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
					// Any HTTP code, error codes included, takes this path. The code then replaces
					// any status key the parsed body already had.
					int responseCode  = httpClient.executeMethod(postMethod);
					InputStream in = postMethod.getResponseBodyAsStream();  
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String line="";
					try { 
						while((line=reader.readLine())!=null) {
							// Lines are rejoined with \n, so the JSON text keeps its line breaks,
							// though not the original line-ending characters.
							sb.append(line+"\n");
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					resultMap = JsonUtil.jsonToMap(sb.toString());
					resultMap.put("status", responseCode);
					return resultMap;
				}catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached only when executing the request or opening its body throws HttpException
				// or IOException.
				resultMap.put("status", 400);
				resultMap.put("result", "faile");
			}else {
				resultMap.put("status", 612);
				resultMap.put("result", "source is not exist");
			}
			
		}
        return resultMap;
	}


}
