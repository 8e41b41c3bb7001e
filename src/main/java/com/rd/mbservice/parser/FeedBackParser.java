/*
 * Sends user feedback text under request code INTER00010 and returns the reply as a generic
 * fastjson value instead of a bean.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈功能
 */
public class FeedBackParser extends BaseParser {

	private static final String reqCode = "INTER00010";

	/**
	 * 用户反馈功能接口使用的解析类
	 */
	@Override
	public Object parserData(JSONObject param) throws JSONException {

		// No target class is given, so fastjson returns its own generic JSON structure for the
		// reply text.
		return JSON.parse(String.valueOf(param));
	}

	/**
	 * 获取用户反馈功能SOAP发送的生成内容
	 * 
	 * @param suggContent
	 *            反馈信息
	 */
	public static String getSoapContent(String suggContent) {

		// 请求参数
		Map<String, Object> map = new HashMap<String, Object>();

		List<Object> datas = new ArrayList<Object>();
		datas.add(suggContent);

		// The empty map created above is replaced here, so only the map holding data.suggContent
		// is sent.
		map = PostJson.genReqSoap("data", new String[] { "suggContent" }, datas);
		String result = PostJson.genRequestSoap(reqCode, map);

		return result;
	}
}
