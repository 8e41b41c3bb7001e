/*
 * Reads the checkResult string from a reply and returns null when the reply is null or the field
 * cannot be read.
 */
package com.rd.mbservice.parser;

import org.json.JSONObject;

/**
 * 校验验证码解析类
 */
public class CheckCheckCodeParser extends BaseParser {

	@Override
	public Object parserData(JSONObject param) {
		String result = null;
		if (param != null) {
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

}
