package com.jaltatia.mobile.leviathan.enums;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 协议状态码<br>
 * 如果结果返回<strong>非</strong>00000000，则表示请求失败。<br>
 * The status code of Protocol Code <br>
 * If the result of return <strong>isn't</strong> 00000000,
 * the request has failed.<br>
 */
public enum ProtocolCode {
	/*
	 * 1.	公共状态码
	 * Common Status code
	 */
	/**
	 * Action was completed successfully, no errors<br>
	 * 执行成功，没有错误<br>
	 */
	SUCCESS("00000000"), 
	/**
	 * Illegal IMEI<br>
	 * 非法的IMEI<br>
	 */
	ILLEGAL_IMEI("110100003"),
	/**
	 * Illegal tokenid<br>
	 * 非法的tokenid<br>
	 */
	ILLEGAL_TOKENID("110100002"),
	/**
	 * Illegal datagram
	 */
	ILLEGAL_DATAGRAM("10100002"), 
	/**
	 * System parameters missing filed, the filed name will be written in the
	 * response<br>
	 */
	DATAGRAM_PARAM_MISSING("10100003"), 
	/**
	 * Business interface exception<br>
	 * 业务服务器内部异常，无法判断状态的异常返回本状态码<br>
	 */
	BUSINESS_INTERFACE_EXCEPTION("10100006"), 
	/**
	 * Unactivited user account with this IMEI<br>
	 * 未激活用户
	 */
	UNACTIVITED_USER("110100001"),
	
	/*
	 * Service Specific Error Code
	 */
	/**
	 * The nickname has been registered<br>
	 * 昵称已被注册
	 */
	NICKNAME_EXISTS("10010007"),
	/**
	 * The phone number has been bound to another account<br>
	 */
	CELLPHONE_NUMBER_BOUND("10010010"),
	/**
	 * Server failed to send verify code, the mobile number might be
	 * incorrect<br>
	 * 服务端发送验证码失败，可能是号码不对，建议让用户核查
	 */
	BAD_CELLPHONE_NUMBER("10010003"),
	/**
	 * Modified password does not satisfy the requirements<br>
	 * 密码不符合要求
	 */
	INVALID_PASSWORD("10010008"),
	/**
	 * The account's balance is running low<br>
	 * 账号余额不足
	 */
	NOT_ENOUGH_BALANCE("10500005"),
	/**
	 * The account has logged in<br>
	 */
	ALREADY_LOGIN("10100016"),
	/**
	 * Server failed to send verify code.<br>
	 * 服务端发送验证码失败
	 */
	SEND_VERIFY_CODE_FAILED("10010004"),
	/**
	 * The entered verify code was not right.<br>
	 * 录入的验证码错误
	 */
	BAD_VERIFY_CODE("10010002"),
	/**
	 * Current apk code is unavailable<br>
	 * 当前版本不可用
	 */
	APKCODE_UNAVAILABLE("10300001"),
	/**
	 * 积分不能重复增长<br>
	 */
	SCORE_ALREADY_INCREASED("120100003"),
	/**
	 * 达到今日分值最大上限<br>
	 */
	DAY_SCORE_MAXIMUM("120100001"),
	/**
	 * 积分类别不存在<br>
	 */
	SCORE_CATEGORY_NOT_FOUND("120100002"),
	/**
	 * 商品不可用(已下架)<br>
	 */
	PRODUCT_OFF_SHELF("40100007");
	
	/**
	 * Kept as a String because codes have leading zeros and mixed lengths (8 and 9 digits).
	 */
	private String mCode;
	
	private ProtocolCode(String code){
		this.mCode = code;
	}
	
	public String getCode(){
		return mCode;
	}
	
	/**
	 * Linear scan over all codes. Returns null for a null or unknown code. If two constants shared
	 * a code, the one declared first would win.
	 */
	static ProtocolCode getProtocolCode(String code){
		for (ProtocolCode c : ProtocolCode.values()){
			if (c.mCode.equals(code))
				return c;
		}
		return null;
	}
	
	/**
	 * Gson adapter that maps the protocol code string to and from a constant.
	 */
	public static class Parser implements JsonDeserializer<ProtocolCode>, JsonSerializer<ProtocolCode> {

	    @Override
	    public ProtocolCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	            throws JsonParseException {
	    	// An unknown code gives null rather than a JsonParseException, so callers must
	    	// null-check the field.
	    	ProtocolCode code = null;
	    	if (!json.isJsonNull()) {
	    		// A JSON number is read through getAsString, so leading zeros are lost: 0 becomes
	    		// "0" and never matches SUCCESS's "00000000".
	    		code = ProtocolCode.getProtocolCode(json.getAsString());
	    	}
	        return code;
	    }

		@Override
		public JsonElement serialize(ProtocolCode src, Type typeOfSrc,
				JsonSerializationContext context) {
			// Always written as a JSON string, which keeps leading zeros such as "00000000".
			return new JsonPrimitive(src.getCode());
		}
	}
}
