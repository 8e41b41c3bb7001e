/*
 * Maps the string response codes returned by the external system to enum constants and to
 * user-facing messages taken from the app's string resources. getExternalRspCode finds a constant
 * by its code, and getERspDesc turns a constant into a localized message through
 * BaseApplication.getApp(). getRspDesc does the same for the separate ProtocolCode enum. The
 * nested Parser lets Gson read and write these constants as their code strings, so a JSON field
 * holding "10100005" becomes TOKEN_INEXISTENCE_OR_EXPIRE and back.
 */
package com.rd.mbservice.enums;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.rd.mbservice.R;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;

import java.lang.reflect.Type;

/**
 * 与外接系统交互的响应码
 */
public enum ExternalRspCode {
    
    // 接口相关响应码
    NULL_DATAGRAM("10100001"),
    DATAGRAM_PARAM_TYPE_ERROR("10100004"),
    TOKEN_INEXISTENCE_OR_EXPIRE("10100005"),
    JSON_FORMAT_ERROR("10100008");;
    
    /**
     * Eight-digit code string as sent on the wire, set once by the constructor and matched by
     * exact string equality.
     */
    private String mCode;
    
    private ExternalRspCode(String code) {
        this.mCode = code;
    }
    
    public String getCode() {
        return mCode;
    }
    
    /**
     * Linear scan over values(); returns null when no code matches, and a null argument also
     * yields null because equals is called on the stored code.
     */
    public static ExternalRspCode getExternalRspCode(String code) {
        for (ExternalRspCode rspCode : ExternalRspCode.values()) {
            if (rspCode.mCode.equals(code)) {
                return rspCode;
            }
        }
        return null;
    }
    
    /**
     * 根据外接系统交互的响应码获取响应的文字描述
     *
     * @param code 外接系统交互的<br/>响应码
     * @return 响应文字描述
     */
    public static String getERspDesc(ExternalRspCode code) {
        // Null input, or a constant with no case below, leaves the result null, so callers must
        // handle a missing description.
        String rspDesc = null;
        if (code != null) {
            switch (code) {
                    
                    // 请求异常
                case  NULL_DATAGRAM:
                case  DATAGRAM_PARAM_TYPE_ERROR:
                case  JSON_FORMAT_ERROR:
                    // All three request-format errors share one generic request-error message.
                    rspDesc = BaseApplication.getApp().getString(R.string.error_request);
                    break;
                case TOKEN_INEXISTENCE_OR_EXPIRE:
                    rspDesc = BaseApplication.getApp().getString(R.string.error_token_expire);
                    break;
                    
                default:
                    break;
            }
        }
        return rspDesc;
    }
    
    /**
     * Only the three ProtocolCode constants listed get a message; every other code, and null,
     * returns null.
     */
    public static String getRspDesc(ProtocolCode code) {
        String rspDesc = null;
        if (code != null) {
            switch (code) {
                    
                    // 请求异常
                case  ILLEGAL_DATAGRAM:
                case  DATAGRAM_PARAM_MISSING:
                case  BUSINESS_INTERFACE_EXCEPTION:
                    rspDesc = BaseApplication.getApp().getString(R.string.error_request);
                    break;
                    
                default:
                    break;
            }
        }
        return rspDesc;
    }
    
    public static class Parser implements JsonDeserializer<ExternalRspCode>, JsonSerializer<ExternalRspCode> {
        @Override
        public ExternalRspCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // JSON null maps to null; any other element is read as a string and looked up, so an
            // unknown code also deserializes to null instead of failing.
            return json.isJsonNull() ? null : getExternalRspCode(json.getAsString());
        }
        
        @Override
        public JsonElement serialize(ExternalRspCode src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the code string, for example JSON_FORMAT_ERROR becomes "10100008"; src must
            // not be null.
            return new JsonPrimitive(src.getCode());
        }
    }
    
}
