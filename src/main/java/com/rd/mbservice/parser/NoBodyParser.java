/*
 * For replies with no body to decode, builds a map holding the response code and, when that code
 * differs from 00000000, its description.
 */
package com.rd.mbservice.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 返回参数无参数或者body为空的不需要额外在解析内容的接口使用该类解析
 */
public class NoBodyParser extends BaseParser {

	@Override
	public Map<String, Object> parseJSON(String jsonData) {

		Map<String, Object> map;

		if (jsonData == null) {
			// A null reply gives a null map; an exception partway through leaves whatever entries
			// were already added.
			map = null;
		} else {
			map = new HashMap<String, Object>();
			try {
				String statusCode = getResponseCode(jsonData);
				map.put("rspCode", statusCode);

				if (!"00000000".equals(statusCode)) {
					map.put("rspDesc", getResponseDesc(jsonData));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	public Object parserData(JSONObject jsonObject) {
		// A new placeholder object is returned, so the result is never null.
		return new Object();
	}
}
