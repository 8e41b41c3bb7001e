/*
 * Consultation type that Gson reads by position, plus a lookup of the string-resource id for its
 * title. The Parser falls back to Call_Quest for JSON null or a non-numeric string, so those
 * inputs never fail.
 */
package com.rd.mbservice.enums;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.rd.mbservice.R;

import java.lang.reflect.Type;

public enum RobType {
    Image_Quest, // 图文咨询
    Directional_Quest, // 定向咨询
    Call_Quest; // 电话咨询（抢单）
    
    public static class Parser implements JsonDeserializer<RobType> {
        
        @Override
        public RobType deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            
            RobType result;
            if (!jsonElement.isJsonNull()) {
                String str = jsonElement.getAsString();
                try {
                    // Index follows declaration order: "0" gives Image_Quest, "1"
                    // Directional_Quest and "2" Call_Quest.
                    result = RobType.values()[Integer.parseInt(str)];
                } catch (NumberFormatException numberFormatException) {
                    result = Call_Quest;
                }
                
            } else {
                result = Call_Quest;
            }
            return result;
        }
    }
    
    /**
     * 获取资源标题名称
     * 
     * @return 标题名称
     */
    public int getNameRes() {
        // Every current constant has a case, so -1 is returned only for a constant that lacks one.
        int nameRes = -1;
        switch (this) {
            case Image_Quest:
                nameRes = R.string.image_consultation;
                break;
            case Directional_Quest:
                nameRes = R.string.directional_consultation;
                break;
            case Call_Quest:
                nameRes = R.string.call_consultation;
                break;
            default:
                break;
        }
        return nameRes;
    }
}
