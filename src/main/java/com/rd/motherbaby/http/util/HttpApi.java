/*
 * Sends POST requests to ConfigInfo.BASE_URL and turns the replies into RspResult objects. Both
 * public request methods build the same envelope: a reqHeader with the request code, the current
 * time in milliseconds, a random UUID transaction id and the token, plus a data part. The envelope
 * is serialized with fastjson into a single "json" form field and posted through NetManager.
 * getPostListResult takes the header and one list out of the reply, while getPostResult maps the
 * whole reply through a TypeReference. A null return means no body or a failure, which is the case
 * CheckRspResultUtils.checkRspResult reports.
 */
package com.rd.motherbaby.http.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.log.LOG;
import com.rd.mbservice.thread.ThreadPoolManager;
import com.rd.mbservice.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpApi {

	private static final String HTTP_URL = ConfigInfo.BASE_URL;
	private static ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();
	private static final long FIVE_MIN = 5 * 60 * 1000;
	private static final long TEN_MIN = 10*60 * 1000;
	private static Map<String, Long> cacheMap = new HashMap<String, Long>();
	static{
		cacheMap.put("INTER00001", FIVE_MIN);
		cacheMap.put("INTER230003", FIVE_MIN);
		cacheMap.put("INTER00011", FIVE_MIN);
		cacheMap.put("INTER00040", FIVE_MIN);
		cacheMap.put("INTER00041", FIVE_MIN);
		cacheMap.put("INTER00019", FIVE_MIN);
		cacheMap.put("INTER00014", FIVE_MIN);
		cacheMap.put("INTER31003", FIVE_MIN);
	}

	public static enum RequestType {
		POST, GET
	}

	/**
	 * Convenience overload that passes true for isRequestCache.
	 */
	public static <T> RspResult<List<T>> getPostListResult(String reqCode,
			String listKey, Map map, Class clazz) {
		return getPostListResult(reqCode, listKey, map, clazz, true);
	}

	/**
	 * 请求接口，并把data中listKey对应的字段解析为列表
	 */
	public static <T> RspResult<List<T>> getPostListResult(String reqCode,
			String listKey, Map map, Class clazz, boolean isRequestCache) {
		RspResult<List<T>> rspResultData = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("reqCode", reqCode);
		reqHeader.put("reqTime", System.currentTimeMillis() + "");
		reqHeader.put("transactionId", UUID.randomUUID().toString());
		String tokenId = ConfigInfo.getTokenId();
		// A missing, empty or literal "null" token is replaced by "0", so the header always
		// carries a tokenId.
		if (!"null".equals(tokenId) && !TextUtils.isEmpty(tokenId)) {
			reqHeader.put("tokenId", tokenId);
		} else {
			reqHeader.put("tokenId", "0");
		}
		Map<String, Object> requestSoap = new HashMap<String, Object>();
		requestSoap.put("reqHeader", reqHeader);
		if (map != null) {
			requestSoap.put("data", map);
		} else {
			// Without a map the envelope still has a "data" key, holding an empty string instead
			// of an object.
			requestSoap.put("data", "");
		}
		String json = JSON.toJSONString(requestSoap);
		params.add(new BasicNameValuePair("json", json));
		NetManager manager = new NetManager();
		try {
			// NetManager propagates network errors; the catch below turns them into a null return.
			byte[] buffer = manager.postRequest(HTTP_URL, params);
			if (buffer != null) {
				// The bytes are decoded with the platform default charset.
				String response = new String(buffer);
				LOG.LOG(LOG.INFO, reqCode, response);
				JSONObject allData = JSONObject.parseObject(response);
				JSONObject rspHeaderJson = allData.getJSONObject("rspHeader");
				ResponseHeader rspHeader = JSON.toJavaObject(rspHeaderJson,
						ResponseHeader.class);
				JSONObject dataJson = allData.getJSONObject("data");
				List<T> datas = null;
				if (dataJson != null) {
					// The list is read as a JSON string and then parsed into elements of clazz, so
					// for example a listKey of "items" holding two objects gives a two-element
					// List<T>.
					String listJson = dataJson.getString(listKey) ;
					if(!StringUtils.isNullOrEmpty(listJson))
						datas = JSON.parseArray(listJson,
							clazz);
				}
				rspResultData = new RspResult<List<T>>();
				rspResultData.setData(datas);
				rspResultData.setRspHeader(rspHeader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rspResultData;
	}

	/**
	 * Convenience overload that passes true for isRequestCache.
	 */
	public static <T> RspResult<T> getPostResult(String reqCode, Map map,
			TypeReference<RspResult<T>> type) {
		return getPostResult(reqCode, map, type, true);
	}

	/**
	 * 请求接口，并把整个响应解析为指定类型
	 */
	public static <T> RspResult<T> getPostResult(String reqCode, Map map,
			TypeReference<RspResult<T>> type, boolean isRequestCache) {
		RspResult<T> rspResultData = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Map<String, String> reqHeader = new HashMap<String, String>();
		reqHeader.put("reqCode", reqCode);
		reqHeader.put("reqTime", System.currentTimeMillis() + "");
		reqHeader.put("transactionId", UUID.randomUUID().toString());
		String tokenId = ConfigInfo.getTokenId();
		if (!"null".equals(tokenId) && !TextUtils.isEmpty(tokenId)) {
			reqHeader.put("tokenId", tokenId);
		} else {
			reqHeader.put("tokenId", "0");
		}
		Map<String, Object> requestSoap = new HashMap<String, Object>();
		requestSoap.put("reqHeader", reqHeader);
		if (map != null) {
			requestSoap.put("data", map);
		} else {
			requestSoap.put("data", "");
		}
		String json = JSON.toJSONString(requestSoap);
		params.add(new BasicNameValuePair("json", json));
		NetManager manager = new NetManager();
		try {
			byte[] buffer = manager.postRequest(HTTP_URL, params);

			if (buffer != null) {
				String response = new String(buffer);
				
				// Passing the TypeReference lets fastjson fill the generic data field with real T
				// instances rather than plain JSON maps.
				rspResultData = JSONObject.parseObject(response, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rspResultData;
	}
	/**
	 * Builds a key from the URL, request code, data as JSON, the code again and the method name,
	 * and returns the string's hashCode followed by "cache".
	 */
	private static String getHashCode(String url, String reqCode, Map data, RequestType type){
		StringBuilder sb = new StringBuilder(String.valueOf(url));
		sb.append(reqCode).append(JSON.toJSONString(data)).append(reqCode).append(type.name());
		return sb.toString().hashCode() + "cache";
	}
	
	/**
	 * Writes one object to a file with Java serialization as a Runnable; any failure is only
	 * printed, and the stream is closed in finally.
	 */
	private static class WriterObjectTask implements Runnable{
		private Object object;
		private File cacheFile;
		public WriterObjectTask(File cacheFile, Object object){
			this.object = object;
			this.cacheFile = cacheFile;
		}
		@Override
		public void run() {
			ObjectOutputStream oos = null;
			try {
				oos = new ObjectOutputStream(new FileOutputStream(cacheFile));
				oos.writeObject(object);
				oos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(oos != null)
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		
	}
	/**
	 * Reads one serialized object back and casts it unchecked to T. Every read error is caught, so
	 * a missing or corrupt file yields null.
	 */
	private static <T> T getCacheObject(File cacheFile, Class<T> clazz){
		ObjectInputStream ois = null;
		Object object = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(cacheFile));
			object = ois.readObject();
			return (T) object;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}
}
