/*
 * Queries a doctor's current status (INTER00026) and binds the whole reply onto a DoctorStatus
 * bean.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.DoctorStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询医生状态信息功能解析接口
 */
public class SearchDoctorStsInfoParser extends BaseParser {

	private static final String reqCode = "INTER00026";

	@Override
	public Object parserData(JSONObject param) throws JSONException {

		// The reply is serialized back to text for fastjson to bind.
		return JSON.parseObject(String.valueOf(param), DoctorStatus.class);
	}

	// 查询医生当前的状态
	public static String getSoapContent(String userId) {

		List<Object> datas = new ArrayList<Object>();
		datas.add(userId);

		// The userId argument is sent under the key docUserId, not userId.
		Map<String, Object> requestSoapContent = PostJson.genReqSoap("data",
				new String[] { "docUserId" }, datas);
		String result = PostJson.genRequestSoap(reqCode, requestSoapContent);

		return result;
	}
}
