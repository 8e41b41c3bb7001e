/*
 * Parses an order-creation reply by copying the JSON "createResult" string into a new map, which
 * is returned as the parsed object.
 */
package com.rd.mbservice.voice.voip.im;

import com.rd.mbservice.parser.BaseParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderParser extends BaseParser {

	@Override
	public Object parserData(JSONObject json) throws JSONException {
		
		Map<String, String> data = new HashMap<String, String>();
		// A null object yields an empty map rather than null; with org.json, a missing
		// "createResult" key makes getString throw JSONException.
		if(json != null){
			data.put("createResult", json.getString("createResult"));
			}
		return data;
	}


}
