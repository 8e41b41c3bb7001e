/*
 * Requests the VoIP account credentials for an order (INTER00035) and binds the whole reply onto a
 * VoipInfo bean with fastjson.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.VoipInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 获取VoIP帐号密码
 */
public class GetVoipAccountParser extends BaseParser {

	private static final String reqCode = "INTER00035";

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		// The org.json reply is turned back into text first, because fastjson binds beans from a
		// string here.
		return JSON.parseObject(String.valueOf(param), VoipInfo.class);
	}

	/**
	 * 获取VoIP帐号密码的SOAP发送生成内容
	 * 
	 * @param orderId
	 *            订单号
	 */
	public static String getSoapContent(String orderId) {

		List<Object> datas = new ArrayList<Object>();
		datas.add(orderId);

		// Produces {"data": {"orderId": ...}}, and genRequestSoap then adds reqHeader to it.
		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "orderId" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
