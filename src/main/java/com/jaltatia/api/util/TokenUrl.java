/*
 * Turns a path with a query into a signed URL. The parameters are parsed into a map sorted by key,
 * a timestamp in seconds is added as e, and the parameters are joined again. The result serves
 * both as the URL path and as the text GetPolicy signs.
 */
package com.jaltatia.api.util;

import com.jaltatia.api.auth.AuthException;
import com.jaltatia.api.auth.Mac;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.codec.EncoderException;

public class TokenUrl {

	/**
	 * description: 获取私有图片空间的url
	 * @param strBaseURL 域名
	 * @param strEntryURI 路径及参数
	 * @param mac 签名用的Mac
	 * @return 带token的url；参数为空时返回null
	 */
	public static String takeTokenUrl(String strBaseURL, String strEntryURI, Mac mac) {
		Map<String, Object> params = new TreeMap<String, Object>();
		String tokenUrl = "";
		String pathAndQuery = "";
		// Example: "img/a.jpg?w=100&h=50" splits into the path "img/a.jpg" and the query
		// "w=100&h=50". With no '?', the whole input is treated as the query and the path stays
		// empty.
		if (strEntryURI.contains("?")) {
			pathAndQuery = strEntryURI.substring(0, strEntryURI.indexOf("?"));
			strEntryURI = strEntryURI.substring(pathAndQuery.length() + 1);
		}
		if (strEntryURI != null && !"".equals(strEntryURI)){
			String[] arrTokenArg = strEntryURI.split("&");
			// 加入传过来的参数,以key=value格式存放在map里
			for (int i = 0; i < arrTokenArg.length; i++) {
				// Split at the first '=' only, so "a=b=c" keeps "b=c"; a bare "a" stays bare (no
				// value), and a repeated key keeps its last value.
				String[] pair = arrTokenArg[i].split("=", 2);
				params.put(pair[0], pair.length > 1 ? pair[1] : null);
			}
			//加入当前时间戳(秒)
			int tick = (int) (System.currentTimeMillis() / 1000);
			// Added after parsing, so a caller's own e parameter is overwritten. Because the
			// TreeMap sorts its keys, the example joins back as
			// "img/a.jpg?e=<seconds>&h=50&w=100".
			params.put("e", tick);
			// 拼接参数 以"{key}{=}{value}{&}"的格式拼接
			if (params.size() > 0) {
				if(pathAndQuery!= null && !"".equals(pathAndQuery))
					pathAndQuery += "?";
				Set<String> set = params.keySet();
				Iterator<String> iter = set.iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					pathAndQuery += key;
					if (params.get(key) != null) {
						pathAndQuery += "=";
						pathAndQuery += params.get(key);
					}
					pathAndQuery += "&";
				}
			}
			// Drops the '&' left after the last key.
			pathAndQuery = pathAndQuery.substring(0, pathAndQuery.lastIndexOf("&"));
			String url = "";
			try {
				url = URLUtils.makeImgBaseUrl(strBaseURL, pathAndQuery);
			} catch (EncoderException e1) {
				e1.printStackTrace();
			}
			GetPolicy getPolicy = new GetPolicy();
			try {
				
				tokenUrl = getPolicy.makeRequest(url, mac, pathAndQuery);
			} catch (AuthException e) {
				e.printStackTrace();
			}
			// If signing throws, the error is printed and an empty string is returned. Null is
			// returned only when no query text is left, as for "img/a.jpg?".
			return tokenUrl;
		}		
		return null;
	}
	

}
