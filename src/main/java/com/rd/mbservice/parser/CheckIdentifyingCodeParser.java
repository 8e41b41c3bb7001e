/*
 * Builds the check-code request (INTER00009) from regNum and checkNum, and returns the checkResult
 * string from the reply.
 */
package com.rd.mbservice.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 校验验证码解析类
 */
public class CheckIdentifyingCodeParser extends BaseParser {

	private static final String reqCode = "INTER00009";

	@Override
	public Object parserData(JSONObject param) {
		String result = null;
		if (param != null) {
			// A missing or unreadable checkResult is only printed, so the method then returns null
			// instead of throwing.
			try {
				result = param.getString("checkResult");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = null;
		}
		return result;
	}

	public static String getSoapContent(String regNum, String checkNum) {

		List<Object> datas = new ArrayList<Object>();
		datas.add(regNum);
		datas.add(checkNum);

		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "regNum", "checkNum" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
