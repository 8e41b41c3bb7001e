/*
 * Returns the "updateResult" string from a response. It returns null when the response is null,
 * and also when reading the key fails, after printing the stack trace.
 */
package com.rd.mbservice.parser;

import org.json.JSONObject;

public class updateResultParser extends BaseParser{

	@Override
	public Object parserData(JSONObject response) {
		String result = null;
		if(response != null){
			try {
				result = response.getString("updateResult");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else result = null;
		return result;
	}

}
