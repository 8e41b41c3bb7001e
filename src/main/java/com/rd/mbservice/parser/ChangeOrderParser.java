/*
 * Builds the order-status change request (INTER00025) from an order id and an operation type, and
 * returns the updateResult string from the reply.
 */
package com.rd.mbservice.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeOrderParser extends BaseParser {

	private static final String reqCode = "INTER00025";

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		return param.getString("updateResult");
	}

	// 更改订单状态
	public static String getSoapContent(String orderId, String operType) {

		List<Object> datas = new ArrayList<Object>();
		datas.add(orderId);
		datas.add(operType);

		// Key order must match datas order, since genReqSoap pairs keys[i] with values.get(i).
		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "orderId", "operType" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
