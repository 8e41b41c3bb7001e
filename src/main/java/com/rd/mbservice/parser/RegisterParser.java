/*
 * Registers the terminal (INTER00001) by filling a caller-supplied TerminalRegInfo with fixed and
 * configured values, then sends it under data. Parsing has a side effect: it stores the reply's
 * impassword in ConfigInfo before it returns the parsed version info.
 */
package com.rd.mbservice.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.TerminalRegInfo;
import com.rd.mbservice.info.VersionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 注册及获取版本更新信息接口
 */
public class RegisterParser extends BaseParser {

	private static final String reqCode = "INTER00001";

	@Override
	public Object parserData(JSONObject param) throws JSONException {

		// 版本信息使用二次json解析
		String verInfo;

		verInfo = param.getString("versionInfo");

		// This runs before versionInfo is parsed, so the password is stored even when the version
		// text is malformed.
		ConfigInfo.setIMPassword(param.getString("impassword"));// 得到Im用户密码
		Log.i("RegisterParser", "setIMPassword");

		return JSON.parseObject(verInfo, VersionInfo.class);
	}

	/**
	 * 获取注册接口的http SOAP
	 * 
	 * @param trInfo
	 *            终端注册信息
	 * 
	 * @return String 注册SOAP
	 */
	public static String getSoapContent(TerminalRegInfo trInfo) {
		// The caller's bean is changed in place, and these values overwrite any the bean already
		// held.
		trInfo.setUpdate("N");
		trInfo.setOs("A");
		trInfo.setOsVsersion(ConfigInfo.getOSVersion());
		trInfo.setClientType("B");
		trInfo.setApkCode(ConfigInfo.getApkCode());
		trInfo.setAppCode("UNION_FUYOU");
		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				trInfo);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}

}
