/*
 * Reads a JSON response into a VoipInfo, and builds the request body that sends one order id.
 * parserData turns the org.json object back into text so that fastjson can bind it. getSoapContent
 * places the id under a "data" element with the key orderId, and PostJson wraps it with the fixed
 * reqCode.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.VoipInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOrderParser extends BaseParser{

	private static final String reqCode = "INTER00035";

	@Override
	public Object parserData(JSONObject response) throws JSONException {
		return JSON.parseObject(String.valueOf(response), VoipInfo.class);
	}
	
	public static String getSoapContent(String orderID){
		/*add req content element begin*/
		List<Object> reqContentValues = new ArrayList<Object>();
		reqContentValues.add(orderID);
		Map<String, Object> reqContent = PostJson.genReqSoap("data",
				new String[]{"orderId"}, reqContentValues);
		/*add req content element end*/
		String result = PostJson.genRequestSoap(reqCode ,reqContent);      
		return result;		
	}
}
