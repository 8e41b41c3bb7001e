/*
 * Order status that Gson decodes from an integer; the Parser indexes values() by that number, so 0
 * yields Unanswered and 1 yields Ansswered.
 */
package com.rd.mbservice.enums;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Description:订单的状态枚举
 */
public enum RobStatus {
    Unanswered, // 未接单

    Ansswered; // 已接单

    public static class Parser implements JsonDeserializer<RobStatus> {

        @Override
        public RobStatus deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            // Depends on declaration order, so reordering the constants changes how stored
            // integers decode.
            return RobStatus.values()[jsonElement.getAsInt()];
        }
    }
}
