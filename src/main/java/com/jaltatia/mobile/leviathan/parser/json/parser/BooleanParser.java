/*
 * Gson deserializer that turns a JSON value into true only when its string form is one of the
 * symbols in a static table shared by every instance, and into false for every other value and for
 * JSON null.
 */
package com.jaltatia.mobile.leviathan.parser.json.parser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 布尔类型解析器
 * <pre>
 *     1、判断json中的值是否为true。
 *     2、可添加json中的值哪些为true。
 * </pre>
 */
public class BooleanParser implements JsonDeserializer<Boolean> {
    /**
     * Only the keys are checked; the stored value is never read. Because the table is static,
     * adding or removing a symbol affects every parser.
     */
    private static Map<String, Boolean> mTrueData = new HashMap<>();

    /**
     * 添加一个字符串为true
     * @param symbol
     */
    public static void addTrueData(String symbol) {
        mTrueData.put(symbol, true);
    }

    /**
     * 移除一个为true的字符串
     * @param symbol
     */
    public static void removeTrueData(String symbol) {
        mTrueData.remove(symbol);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        boolean result = false;
        if(!json.isJsonNull()) {
            String val = json.getAsString();
            // Example: after addTrueData("1"), a JSON 1 or "1" gives the string "1" and yields
            // true, while "true" yields false unless it was added as well.
            result = mTrueData.containsKey(val);
        }
        return result;
    }
}
