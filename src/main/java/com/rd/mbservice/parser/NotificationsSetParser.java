/*
 * Requests the push settings (INTER30073) and binds the whole reply onto a NotificationsSetInfo
 * bean.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.NotificationsSetInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务设置
 */
public class NotificationsSetParser extends BaseParser {

	private static final String reqCode = "INTER30073";

	/**
	 * 推送服务设置解析类
	 */
	@Override
	public Object parserData(JSONObject param) throws JSONException {

		return JSON.parseObject(String.valueOf(param),
				NotificationsSetInfo.class);
	}

	/**
	 * 推送服务设置的SOAP发送生成内容
	 * 
	 */
	public static String getSoapContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Object> datas = new ArrayList<Object>();

		// With no keys the loop in genReqSoap never runs, so data is sent as an empty object next
		// to reqHeader.
		map = PostJson.genReqSoap("data", new String[] {}, datas);
		String result = PostJson.genRequestSoap(reqCode, map);

		return result;
	}

}
