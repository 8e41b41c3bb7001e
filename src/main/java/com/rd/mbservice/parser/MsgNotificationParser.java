/*
 * Fetches a page of notification messages for this device (INTER00031) and turns the reply's
 * msgList into a list of MessageInfo beans. The request pairs the first terminal ID with a
 * pageInfo map that holds the caller's start and end indexes as strings.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 消息通知
 */
public class MsgNotificationParser extends BaseParser {

	private static final String reqCode = "INTER00031";

	/**
	 * 消息通知接口使用的解析类
	 * 
	 * @throws JSONException
	 */
	@Override
	public Object parserData(JSONObject jsonParam) throws JSONException {

		if (jsonParam != null) {
			// msgList is read as text and parsed as an array; a null reply yields null, while a
			// missing msgList throws JSONException.
			String msgList = jsonParam.getString("msgList");
			return JSON.parseArray(msgList, MessageInfo.class);
		} else {
			return null;
		}
	}

	/**
	 * 获取消息通知SOAP发送的生成内容
	 * 
	 * @param startIndex
	 *            开始序号
	 * @param endIndex
	 *            结束序号
	 */
	public static String getSoapContent(String startIndex, String endIndex) {

		Map<String, Object> pageInfo = new HashMap<String, Object>();

		// The indexes stay strings here, whereas the bill and rule requests send integers.
		pageInfo.put("startIndex", startIndex);
		pageInfo.put("endIndex", endIndex);

		List<Object> datas = new ArrayList<Object>();
		datas.add(ConfigInfo.getFirstTerminalID());
		datas.add(pageInfo);

		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "deviceSn", "pageInfo" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
