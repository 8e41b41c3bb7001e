/*
 * Requests a page of rules (INTER30069) and parses the reply's ruleList into a list of NewsInfo
 * beans.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.NewsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 惠民方规章解析类
 */
public class RegulationInfoParser extends BaseParser {

	private static final String reqCode = "INTER30069";

	@Override
	public Object parserData(JSONObject param) throws JSONException {

		if (param != null) {
			// ruleList is read as text and parsed as an array; a missing key throws JSONException,
			// and a null reply yields null.
			String activityList = param.getString("ruleList");
			return JSON.parseArray(activityList, NewsInfo.class);

		} else {
			return null;
		}
	}

	/**
	 * 惠民方规章
	 * 
	 * @param startIndex
	 *            开始条数
	 * @param endIndex
	 *            结束条数
	 */
	public static String getSoapContent(int startIndex, int endIndex) {

		Map<String, Object> pageInfo = new HashMap<String, Object>();

		pageInfo.put("startIndex", startIndex);
		pageInfo.put("endIndex", endIndex);

		List<Object> datas = new ArrayList<Object>();
		// Values are added in key order; with indexes 0 and 9, data becomes {pageInfo:
		// {startIndex: 0, endIndex: 9}, displayType: B, newsType: R}.
		datas.add(pageInfo);
		datas.add("B");
		datas.add("R");

		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "pageInfo", "displayType", "newsType" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
