/*
 * Turns a JSON reply string into a Map. The header fields go in as strings, and each subclass
 * decides through parserData what object the "data" member becomes.
 */
package com.rd.mbservice.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答报文解析基类。应答格式：{"rspHeader":{rspCode, rspDesc, tokenId, ...}, "data":{...}}
 */
public abstract class BaseParser {

	/**
	 * 解析应答的data部分
	 */
	public abstract Object parserData(JSONObject param) throws JSONException;

	/**
	 * 解析整个应答：rspCode、rspDesc、tokenId 取自 rspHeader，data 由 parserData 解析（应答没有data时不解析）
	 */
	public Map<String, Object> parseJSON(String jsonData) throws JSONException {
		JSONObject json = new JSONObject(jsonData);
		JSONObject header = json.getJSONObject("rspHeader");
		Map<String, Object> map = new HashMap<String, Object>();
		// getString throws JSONException when rspCode is missing, so such a reply fails as a
		// whole. A missing rspDesc or tokenId becomes an empty string.
		map.put("rspCode", header.getString("rspCode"));
		map.put("rspDesc", header.optString("rspDesc"));
		map.put("tokenId", header.optString("tokenId"));
		// optJSONObject gives null when data is absent or is not an object, such as an array. In
		// that case the map has no "data" key at all.
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			map.put("data", parserData(data));
		}
		return map;
	}

	/** 应答码 */
	public String getResponseCode(String jsonData) throws JSONException {
		// Parses the whole string again on every call.
		return new JSONObject(jsonData).getJSONObject("rspHeader").getString("rspCode");
	}

	/** 应答描述 */
	public String getResponseDesc(String jsonData) throws JSONException {
		return new JSONObject(jsonData).getJSONObject("rspHeader").optString("rspDesc");
	}
}
