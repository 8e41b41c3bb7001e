/*
 * Builds the password-change request (INTER00008) from the old and new passwords, and returns
 * updateResult from the reply.
 */
package com.rd.mbservice.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码解析类
 */
public class ModifyPwdParser extends BaseParser {

	private static final String reqCode = "INTER00008";

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		String result = null;
		// A null reply gives null, but unlike the check-code parsers a missing updateResult throws
		// JSONException to the caller.
		if (param != null) {
			result = param.getString("updateResult");
		}
		return result;
	}

	/**
	 * 获取修改密码sop
	 * 
	 * @param oldPwd
	 *            旧密码
	 * @param newPwd
	 *            新密码
	 */
	public static String getSoapContent(String oldPwd, String newPwd) {
		List<Object> datas = new ArrayList<Object>();

		datas.add(oldPwd);
		datas.add(newPwd);

		// oldPwd and newPwd are sent under data exactly as given.
		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "oldPwd", "newPwd" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
