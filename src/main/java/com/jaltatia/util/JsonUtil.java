package com.jaltatia.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil {

	/**
	 * The top-level fields of a JSON object as a mutable map, e.g. {"url":"http://h/a.jpg"}. A
	 * body that is empty or not a JSON object gives an empty map, so callers can still add their
	 * "status".
	 */
	public static Map<String, Object> jsonToMap(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject obj = JSON.parseObject(json);
			if (obj != null) {
				map.putAll(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
