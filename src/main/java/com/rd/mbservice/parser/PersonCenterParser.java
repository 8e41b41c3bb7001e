/*
 * Requests the personal-center details (INTER30058) and binds the whole reply onto a PersonInfo
 * bean.
 */
package com.rd.mbservice.parser;

import com.alibaba.fastjson.JSON;
import com.rd.mbservice.info.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 个人中心详细
 */
public class PersonCenterParser extends BaseParser {

	private static final String reqCode = "INTER30058";

	@Override
	public Object parserData(JSONObject param) throws JSONException {

		// The reply is serialized back to text so fastjson can bind it.
		return JSON.parseObject(String.valueOf(param),
				PersonInfo.class);
	}

	/**
	 * 获取个人中心详细信息的SOAP发送生成内容
	 */
	public static String getSoapContent() {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Object> datas = new ArrayList<Object>();

		// userType is always B, and it is the only field under data.
		datas.add("B");

		map = PostJson.genReqSoap("data", new String[] { "userType" }, datas);
		String result = PostJson.genRequestSoap(reqCode, map);

		return result;
	}


}
