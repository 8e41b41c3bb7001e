/*
 * Builds the login request (INTER00006) from the user's credentials, the client type and the app
 * version, and binds the reply onto a UserInfo bean.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求解析类
 */
public class LoginParser extends BaseParser {

	private static final String reqCode = "INTER00006";

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		return JSON.parseObject(String.valueOf(param), UserInfo.class);
	}

	/**
	 * 获取登录SOAP
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            用户密码
	 */
	public static String getSoapContent(String userName, String password) {

		List<Object> datas = new ArrayList<Object>();
		Map<String, Object> map = new HashMap<String, Object>();

		datas.add(userName);
		datas.add(password);
		datas.add("B");
		String version = ConfigInfo.getVersionName();
		// The first character of the version name is dropped, so "v1.2.0" is sent as "1.2.0"; a
		// null or empty name throws here.
		datas.add(version.substring(1));

		// The four keys line up with the four values added above, and the HashMap created earlier
		// is discarded.
		map = PostJson.genReqSoap("data", new String[] { "userName",
				"password", "clientType", "version" }, datas);
		String result = PostJson.genRequestSoap(reqCode, map);

		return result;
	}
}
