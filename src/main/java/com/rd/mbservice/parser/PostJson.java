package com.rd.mbservice.parser;

import com.google.gson.Gson;
import com.rd.mbservice.config.ConfigInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 生成Json格式数据
 */
public class PostJson {

	/**
	 * 获取post提交的json字符串
	 * 
	 * @param reqCode
	 *            请求码
	 * @param reqContent
	 *            请求内容
	 */
	public static String genRequestSoap(String reqCode,
			Map<String, Object> reqContent) {
		Gson gson = new Gson();

		// This adds reqHeader to the caller's map, so building twice from the same map overwrites
		// the earlier header.
		reqContent.put("reqHeader", getReqHeader(reqCode));

		return gson.toJson(reqContent);
	}

	/**
	 * 获取请求码和tokenId组成的reqheader字段
	 * 
	 * @param reqCode
	 *            请求码
	 * @return 请求码、时间、tokenId、交易唯一id组成的map对象
	 */
	private static Map<String, Object> getReqHeader(String reqCode) {
		// Each call stamps a new time and UUID, so two requests built from the same data differ.
		// tokenId falls back to "0" when none is stored.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reqCode", reqCode);// key= reqCode(请求代码)
		map.put("reqTime", System.currentTimeMillis() + "");// key=
															// reqTime(请求时间)
		map.put("tokenId",
				ConfigInfo.getTokenId() == null ? "0" : ConfigInfo.getTokenId());// key=
																					// tokenId(用户登录时需要该字段)
		map.put("transactionId", UUID.randomUUID().toString());// key=
																// transactionId(交易唯一id)
		return map;
	}

	/**
	 * 生成请求SOAP内容
	 * 
	 * @param parentKey
	 *            上级key名称
	 * @param keys
	 *            下级key组
	 * @param values
	 *            对应下级key值
	 */
	public static Map<String, Object> genReqSoap(String parentKey,
			String[] keys, List<Object> values) {
		Map<String, Object> reqSoap = new HashMap<String, Object>();
		Map<String, Object> reqContent = new HashMap<String, Object>();

		// keys drives the loop. Fewer values than keys throws IndexOutOfBoundsException, and extra
		// values are ignored.
		for (int i = 0; i < keys.length; i++) {
			reqContent.put(keys[i], values.get(i));
		}

		reqSoap.put(parentKey, reqContent);

		return reqSoap;
	}

	/**
	 * 生成请求SOAP内容
	 * 
	 * @param parentKey
	 *            上级key名称
	 * @param content
	 *            需要填入上级key的实体bean或者String
	 */
	public static Map<String, Object> genReqSoap(String parentKey, Object content) {
		// content is stored as is; Gson serializes a bean by its fields.
		Map<String, Object> reqSoap = new HashMap<String, Object>();

		reqSoap.put(parentKey, content);

		return reqSoap;
	}

}
