/*
 * Downloads a remote file to local disk. downFile builds the URL one of two ways: when either key
 * or the space name is missing it fetches the given http URL as is, adding an imgStyleName
 * parameter if one is set; otherwise it builds a sorted query of forwardUrl, the time in seconds
 * and the image style, and signs it with a Mac through URLUtils.makeImgBaseUrl and
 * GetPolicy.makeRequest. It then opens an HttpURLConnection, streams a 200 body into savePath plus
 * the file name, and buffers any other body to parse as JSON into the result. lastSegment reduces
 * the last path piece to a bare file name.
 */
package com.jaltatia.client;

import com.jaltatia.api.auth.AuthException;
import com.jaltatia.api.auth.Mac;
import com.jaltatia.api.config.Config;
import com.jaltatia.api.util.GetPolicy;
import com.jaltatia.api.util.URLUtils;
import com.jaltatia.beans.DownFileBean;
import com.jaltatia.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.EncoderException;

public class DownFileClient {

	/**
	 * <h3>下载文件</h3><br/>
	 * 
	 * @param bean
	 * @return
	 */
	@SuppressWarnings("resource")
	public static Map<String, Object> downFile(DownFileBean bean) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String url = ""; // http请求地址
		String filename = bean.getFileName();
		OutputStream out=null;
		HttpURLConnection connection;
		// Any one of the three missing selects the unsigned route; only all three present selects
		// the signed one.
		if (bean.getApp_key() == null || "".equals(bean.getApp_key())
				|| bean.getSecr_key() == null || "".equals(bean.getSecr_key())
				||bean.getSpaceName() == null || "".equals(bean.getSpaceName())) {
			if (bean.getPath() == null || "".equals(bean.getPath())) {
				resultMap.put("status", 404);
				resultMap.put("result", "resource is not exist");
				return resultMap;
			}
			String baseUrl = bean.getPath().replace("http://", "");// 去掉协议头
			baseUrl = baseUrl.substring(0, baseUrl.indexOf("/"));// 获取访问域名及空间名
			baseUrl = "http://" + baseUrl + "/";// 组装访问域名
			String path = bean.getPath().substring(baseUrl.length());

			url = baseUrl + path;
			if (filename == null || "".equals(filename)) {//文件名为空的时候
				String[] fileNames = bean.getPath().substring(baseUrl.length()).split("/");
				if (fileNames.length > 0){
					// lastSegment also drops anything before a backslash and maps "." or ".." to
					// an empty name.
					filename = lastSegment(fileNames[fileNames.length - 1]);//获取文件名
				}
			}
			if (bean.getImgStyleName() != null && !"".equals(bean.getImgStyleName())) {
				url += "?imgStyleName=" + bean.getImgStyleName();
			}
		} else {
			if (bean.getPath() == null || "".equals(bean.getPath())) {
				resultMap.put("status", 404);
				resultMap.put("result", "resource is not exist");
				return resultMap;
			}
			String baseUrl = bean.getPath().replace("http://", "");// 去掉协议头
			baseUrl = baseUrl.substring(0, baseUrl.indexOf("/"));// 获取空间域名
			String path = bean.getPath().substring(("http://" + baseUrl).length() + 1);
			if (filename == null || "".equals(filename)) {//文件名为空的时候
				String[] fileNames = path.split("/");
				if (fileNames.length > 0)
					filename = lastSegment(fileNames[fileNames.length - 1]);
			}
			String query = "";
			Map<String, Object> queryMap = new TreeMap<String, Object>();// 另建一个map用于请求其时的map
			
			if (bean.getForwardUrl() == null || "".equals(bean.getForwardUrl())) {
				queryMap.put("forwardUrl", "false");
			} else {
				queryMap.put("forwardUrl", bean.getForwardUrl());
			}
			// Because e is always put, the map is never empty and there is always a trailing '&'
			// to cut below.
			queryMap.put("e", (int) (System.currentTimeMillis() / 1000));
			if (bean.getImgStyleName()!=null && !"".equals(bean.getImgStyleName())) {
				queryMap.put("imgStyleName", bean.getImgStyleName());
			}
			if (queryMap.size() > 0) {
				query += "?";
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
			path += query;
			// With sorted keys the path reads e.g.
			// "s/a.jpg?e=1700000000&forwardUrl=false&imgStyleName=x&", and cutting at the last '&'
			// drops only the trailing one.
			path = path.substring(0, path.lastIndexOf("&"));

			// These Config fields are static, so each call overwrites them for every caller; the Mac
			// takes this call's keys, which another thread's call can't change.
			Config.ACCESS_KEY = bean.getApp_key();// 设置AK
			Config.SECRET_KEY = bean.getSecr_key();// 设置SK
			Mac mac = new Mac(bean.getApp_key(), bean.getSecr_key());

			// baseUrl计算
			String dwUrl = "";
			try {
				// On EncoderException dwUrl stays empty and signing proceeds with it.
				dwUrl = URLUtils.makeImgBaseUrl(baseUrl, path);
			} catch (EncoderException e1) {
				e1.printStackTrace();
			}

			// 构建下载请求
			GetPolicy getPolicy = new GetPolicy();
			try {
				// If signing throws, url stays empty, so new URL below throws an IOException and
				// the result is status 400.
				url = getPolicy.makeRequest(dwUrl, mac, path);
			} catch (AuthException e1) {
				e1.printStackTrace();
			}
		}
				try {
					
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(false);
					connection.setDoInput(true);
					connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
					// Both values are in milliseconds: 500 seconds to connect and 1000 seconds per
					// read.
					connection.setConnectTimeout(500000);
					connection.setReadTimeout(1000000);
					connection.connect();
					if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
						out = new FileOutputStream(new File(bean.getSavePath()+filename));
					}else{//失败的情况下需捕获数据流进Json获取message来给商户前端提示
						// A non-200 body goes to memory so it can be parsed as JSON below instead
						// of landing in the save file.
						out = new ByteArrayOutputStream();
						
					}
					//写流数据
					// A 4xx/5xx body, the server's message, comes from the error stream.
					BufferedInputStream in = new BufferedInputStream(connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream(), 8192);
					byte[] bytes = new byte[4096];//缓冲区
					int count = 0;							
					// Copies until read returns -1 at end of stream.
					while ((count = in.read(bytes)) > -1) {
						out.write(bytes, 0, count);
					}	
					if(connection.getResponseCode()==HttpURLConnection.HTTP_OK){
						resultMap.put("result", "success");
						resultMap.put("status", connection.getResponseCode());//状态码直接给前端，由前端去判定结果或结果message！！！！
					}else{
						//数据转回json
						// Decoded with the platform default charset.
						String body = new String(((ByteArrayOutputStream)out).toByteArray());
						// The parsed reply replaces the map, so status is added after it.
						resultMap=JsonUtil.jsonToMap(body);
						resultMap.put("status", connection.getResponseCode());//状态码直接给前端，由前端去判定结果或结果message！！！！
					}
					
				} catch (IOException e) {					
					e.printStackTrace();
					resultMap.put("status", 400);
					resultMap.put("result", "faile");
					return resultMap;
				} finally{//关闭输出流
					if(out!=null){
						try {
							out.flush();
							out.close();
						} catch (IOException e) {							
							e.printStackTrace();
						}
					}
				}
				return resultMap;
	}

	/**
	 * Returns the text after the last '/' or '\', e.g. "a\b.jpg" gives "b.jpg"; with neither, idx
	 * is -1 and the whole name is kept, and "." or ".." become empty so they can't point at the
	 * current or parent directory.
	 */
	private static String lastSegment(String name) {
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String segment = name.substring(idx + 1);
		if (".".equals(segment) || "..".equals(segment)) {
			return "";
		}
		return segment;
	}

}
