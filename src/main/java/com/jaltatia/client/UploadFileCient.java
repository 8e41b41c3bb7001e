/*
 * Uploads a local file with a signed multipart POST. uploadFile checks the keys and remote path in
 * an UploadFileBean, builds a sorted query from path, forwardUrl and the time in seconds, and
 * signs it with a Mac through URLUtils.makeBaseUrl and GetPolicy.makeRequest against the uploadUrl
 * property. It then sends the file as a single "file" part with a MIME type taken from its name,
 * reads the reply line by line and parses it as JSON into the result map with the HTTP code under
 * "status". Local checks answer 401 or 612, and transport errors 400.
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

import javax.activation.MimetypesFileTypeMap;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadFileCient {

	/** <h3>上传文件</h3><br/>
	 * @param bean
	 * @return
	 */
	public static Map<String, Object> uploadFile(UploadFileBean bean) {
		Map<String, Object> resultMap=new HashMap<String, Object>();
		Map<String, Object> queryMap=new TreeMap<String, Object>();//另建一个map用于请求其时的map
		String url="";
		// Missing keys stop here with 401 before the uploadUrl property is read.
		if(bean.getApp_key()==null||"".equals(bean.getApp_key())||bean.getSecr_key()==null||"".equals(bean.getSecr_key())){
			resultMap.put("status", 401);
			resultMap.put("result", "upload token is not specified");
			return resultMap;
		}else{
			url=ConnPropUtil.getValue("uploadUrl");
		}
		String query="";//http请求参数，token后面的参数
		
		if(bean.getPath()==null||"".equals(bean.getPath())){
			// 612 is this client's own code, not an HTTP status; the same code marks a missing
			// local file below.
			resultMap.put("status", 612);
			resultMap.put("result", "source is not exist");
			return resultMap;
		}else{
			queryMap.put("path", bean.getPath());
			
		}
		if(bean.getForwardUrl()==null||"".equals(bean.getForwardUrl())){
			queryMap.put("forwardUrl", "false");
		}else{
			queryMap.put("forwardUrl", bean.getForwardUrl());
		}
		queryMap.put("e", (int) (System.currentTimeMillis() / 1000));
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
		// e.g. "e=1700000000&forwardUrl=false&path=docs/a.txt&" loses its trailing '&'; e is
		// always present, so there is always one to cut.
		query=query.substring(0,query.lastIndexOf("&"));
		
		// These Config fields are static, so each call overwrites them for every caller; the Mac
		// takes this call's keys, which another thread's call can't change.
		Config.ACCESS_KEY = bean.getApp_key();// 设置AK
		Config.SECRET_KEY = bean.getSecr_key();// 设置SK
		Mac mac = new Mac(bean.getApp_key(), bean.getSecr_key());	
		
		//baseUrl计算
		String baseUrl="";
		try {
			baseUrl=URLUtils.makeBaseUrl(url,query);
		} catch (EncoderException e1) {
			e1.printStackTrace();
		}
	    
		//构建请求
		GetPolicy getPolicy = new GetPolicy();
		try {
			// If signing throws, url keeps the plain uploadUrl value and the upload is sent there.
			url = getPolicy.makeRequest(baseUrl,mac,query);
		} catch (AuthException e1) {			
			e1.printStackTrace();
		}
		
		// getFile() must be non-null here, and the local file is checked only after the query has
		// been signed.
		if(bean.getFile().exists()){
			//文件已存在
			File file=bean.getFile();
			PostMethod postMethod;
			try {				
				postMethod = new PostMethod(url);
				
				// MultipartRequestEntity supplies the real multipart Content-Type with its
				// boundary; this header is sent alongside it.
				postMethod.addRequestHeader("enctype","multipart/form-data");
				
				FilePart filePart=new FilePart("file", file);
				
				// MimetypesFileTypeMap chooses the type by the file name's extension, falling back
				// to application/octet-stream.
				filePart.setContentType(new MimetypesFileTypeMap().getContentType(file));				
				Part[] parts = { filePart };
				
				MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts,postMethod.getParams());
				postMethod.setRequestEntity(requestEntity);
				
				HttpClient client = new HttpClient();  
	            // Only the connect timeout is set, at 5000 ms; no read timeout is set here.
	            client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
				int stateCode = client.executeMethod(postMethod);
				
				InputStream in = postMethod.getResponseBodyAsStream();
				// Decoded with the platform default charset; each line gets a "\n" back, which
				// does not change the JSON.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				StringBuilder sb = new StringBuilder();
				
				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
					    sb.append(line + "\n");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}//最后将stringBuilder组合的out字符串转换为字符串
				resultMap=JsonUtil.jsonToMap(sb.toString());
				resultMap.put("status", stateCode);
				// Returns from here, so the 400 fallback below is reached only after an
				// HttpException or IOException was caught.
				return resultMap;
			} catch (HttpException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}else{//文件不存在
			resultMap.put("status", 612);
			resultMap.put("result", "source is not exist");
			return resultMap;
		}	
		resultMap.put("status", 400);
		resultMap.put("result", "faile");
		return resultMap;
		}
	
	
}
