/*
 * Builds the logout request (INTER00007) and reads logoutResult from the reply. It returns null
 * when the reply is null or the field cannot be read.
 */
package com.rd.mbservice.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注销解析类
 */
public class LoginOutParser extends BaseParser {

	private static final String reqCode = "INTER00007";

	@Override
	public Object parserData(JSONObject param) {
		String result = null;
		if (param != null) {
			try {
				result = param.getString("logoutResult");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			result = null;
		}

		return result;
	}

	public static String getSoapContent() {
		// The request has no data key; genRequestSoap adds only reqHeader, and its tokenId comes
		// from ConfigInfo or is "0".
		Map<String, Object> map = new HashMap<String, Object>();

		String result = PostJson.genRequestSoap(reqCode, map);

		return result;
	}
}
