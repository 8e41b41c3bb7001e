/*
 * Looks up a user by VoIP account (INTER00034) and builds a UserInfo from four reply fields.
 */
package com.rd.mbservice.parser;

import com.rd.mbservice.info.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 根据VoIP帐号查询用户信息
 */
public class QueryUserInfoParser extends BaseParser {

	private static final String reqCode = "INTER00034";

	@Override
	public Object parserData(JSONObject param) throws JSONException {
		// Each getString throws JSONException when its key is missing, so a reply that lacks
		// userId, picUrl, userName or nickName fails instead of yielding a partly filled bean.
		String userId = param.getString("userId");
		String picUrl = param.getString("picUrl");
		String userName = param.getString("userName");
		String nickName = param.getString("nickName");

		UserInfo user = new UserInfo();
		user.setUserId(userId);
		user.setPicUrl(picUrl);
		user.setUserName(userName);
		user.setNickName(nickName);

		return user;
	}

	/**
	 * 获取根据VoIP帐号查询用户信息 SOAP发送的生成内容
	 * 
	 * @param voip
	 *            VoIP帐号
	 */
	public static String getSoapContent(String voip) {

		List<Object> datas = new ArrayList<Object>();
		datas.add(voip);

		// The voip argument is sent under the key userVoip.
		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "userVoip" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
