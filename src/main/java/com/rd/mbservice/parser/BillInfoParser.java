/*
 * Builds the bill query request (INTER30059) and binds the whole reply onto a BillInfo bean.
 * getSoapContent puts the settlement date, plus paging bounds when they apply, under a data key
 * through PostJson, which then adds reqHeader and serializes the result.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.BillInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 账单信息解析类
 */
public class BillInfoParser extends BaseParser {

	private static final String reqCode = "INTER30059";

	public static String getSoapContent(String settleDate, int startIndex,
			int endIndex) {

		List<Object> datas = new ArrayList<Object>();
		Map<String, Object> pageInfo = new HashMap<String, Object>();

		Map<String, Object> requestSoapContent;
		String result;
		// Paging is sent only when both bounds are zero or more; for example (0, 9) adds pageInfo,
		// while (-1, 9) sends settleDate alone.
		if (startIndex >= 0 && endIndex >= 0) {
			pageInfo.put("startIndex", startIndex);
			pageInfo.put("endIndex", endIndex);

			datas.add(settleDate);
			datas.add(pageInfo);
			requestSoapContent = PostJson.genReqSoap("data", new String[] {
					"settleDate", "pageInfo" }, datas);
			result = PostJson.genRequestSoap(reqCode, requestSoapContent);
		} else {
			datas.add(settleDate);
			requestSoapContent = PostJson.genReqSoap("data",
					new String[] { "settleDate" }, datas);
			result = PostJson.genRequestSoap(reqCode, requestSoapContent);
		}

		return result;
	}

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		// The org.json reply is turned back into text so fastjson can bind it to BillInfo fields.
		return JSON.parseObject(String.valueOf(param), BillInfo.class);
	}

}
