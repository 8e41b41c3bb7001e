/*
 * Builds two terminal requests from a TerminalRegInfo bean: INTER00032 carries the first terminal
 * ID and a fixed app code, and INTER00033 carries the terminal ID and the APK code. The parser
 * returns a VersionInfo bean only when it was built with isGetUpdateInfo set to true. Otherwise it
 * returns null, so an instance made with the no-argument constructor discards the reply body.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.TerminalRegInfo;
import com.rd.mbservice.info.VersionInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取TokenId和更新信息
 */
public class GetTokenAndUpdateInfoParser extends BaseParser {

	private static final String reqCode = "INTER00032";
	private static final String reqCodeForUpdate = "INTER00033";

	/**
	 * Stays false unless the boolean constructor sets it.
	 */
	private boolean isGetUpdateInfo;

	public GetTokenAndUpdateInfoParser() {
		super();
	}

	public GetTokenAndUpdateInfoParser(boolean isGetUpdateInfo) {
		super();
		this.isGetUpdateInfo = isGetUpdateInfo;
	}

	/**
	 * 获取TokenId和更新信息的解析类
	 */
	@Override
	public Object parserData(JSONObject param) throws JSONException {

		return isGetUpdateInfo ? JSON.parseObject(String.valueOf(param),
				VersionInfo.class) : null;
	}

	/**
	 * 获取TokenId和更新信息的SOAP发送生成内容
	 */
	public static String getSoapContent() {

		TerminalRegInfo trInfo = new TerminalRegInfo();
		trInfo.setDeviceSn(ConfigInfo.getFirstTerminalID());
		trInfo.setAppCode("UNION_FUYOU");

		// The bean itself goes under data, so Gson serializes its fields as the data object and no
		// key list is used.
		Map<String, Object> requestSoapContent = PostJson
				.genReqSoap("data", trInfo);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}

	/**
	 * 获取更新信息的SOAP发送生成内容
	 */
	public static String getSoapContentForUpdate() {

		TerminalRegInfo trInfo = new TerminalRegInfo();
		trInfo.setDeviceSn(ConfigInfo.getFirstTerminalID());
		trInfo.setApkCode(ConfigInfo.getApkCode());

		Map<String, Object> requestSoapContent = PostJson
				.genReqSoap("data", trInfo);
		String result = PostJson.genRequestSoap(reqCodeForUpdate,
				requestSoapContent);

		return result;
	}
}
