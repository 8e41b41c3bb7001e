/*
 * Builds the request (INTER00038) that finds the order bound to a VoIP account, and returns the
 * orderId string from the reply.
 */
package com.rd.mbservice.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 根据VoIP帐号获取聊天中绑定的订单号
 */
public class GetOrderIdByVoipParser extends BaseParser {

	private static final String reqCode = "INTER00038";

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		// getString throws JSONException when orderId is absent, so the caller gets that failure
		// and not a null.
		return param.getString("orderId");
	}

	/**
	 * 获取根据VoIP帐号获取聊天中绑定的订单号SOAP发送的生成内容
	 * 
	 * @param userVoip
	 *            获取订单号需要的VoIP号码
	 */
	public static String getSoapContent(String userVoip) {

		List<Object> datas = new ArrayList<Object>();
		datas.add(userVoip);

		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "userVoip" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
