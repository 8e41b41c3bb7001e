/*
 * Queries orders (INTER00023) by consume type and status, paged when the bounds allow it, and
 * parses the reply's orderInfoList into OrderInfo beans.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询和订单信息功能解析类
 */
public class SearchBookOrderInfoParser extends BaseParser {

	private static final String reqCode = "INTER00023";

	public static String getSoapContent(String consumeType, String orderStaus,
			int startIndex, int endIndex) {

		List<Object> datas = new ArrayList<Object>();
		Map<String, Object> pageInfo = new HashMap<String, Object>();
		Map<String, Object> requestSoapContent;
		String result = null;
		// Paging is used only when both bounds are zero or more, and only that branch sends flag
		// N. For example (0, 19) sends flag, consumeType, orderStatus and pageInfo, while (-1, -1)
		// sends only the two filters.
		if (startIndex >= 0 && endIndex >= 0) {
			pageInfo.put("startIndex", startIndex);
			pageInfo.put("endIndex", endIndex);
			datas.add("N");
			datas.add(consumeType);
			datas.add(orderStaus);
			datas.add(pageInfo);
			requestSoapContent = PostJson.genReqSoap("data", new String[] {
					"flag", "consumeType", "orderStatus", "pageInfo" }, datas);
			result = PostJson.genRequestSoap(reqCode, requestSoapContent);
		} else {
			datas.add(consumeType);
			datas.add(orderStaus);
			requestSoapContent = PostJson.genReqSoap("data", new String[] {
					"consumeType", "orderStatus" }, datas);
			result = PostJson.genRequestSoap(reqCode, requestSoapContent);
		}

		return result;
	}

	@Override
	public List<OrderInfo> parserData(JSONObject param) throws JSONException {
		String orderList = param.getString("orderInfoList");
		return JSON.parseArray(orderList, OrderInfo.class);
	}
}
