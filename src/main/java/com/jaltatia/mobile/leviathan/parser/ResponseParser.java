package com.jaltatia.mobile.leviathan.parser;

import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jaltatia.mobile.leviathan.entity.ResponseEntity;
import com.jaltatia.mobile.leviathan.entity.ResultMap;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * this parser is used to parse the data of response from server.
 * 
 *
 */
public class ResponseParser implements JsonDeserializer<ResponseEntity> {
    
    /**
     * Shared by every parser instance. It maps reqCode to the type that the "data" object is
     * deserialized into.
     */
    public static Map<String, TypeToken<?>> mClassMap = new HashMap<String, TypeToken<?>> ();
    public static Map<String, List<TypeToken<? extends Enum<?>>>> mEnumClassMap = 
            new HashMap<String, List<TypeToken<? extends Enum<?>>>>();
    
    /**
     * registe a class parse method for reqCodes
     * 
     * @param reqCodes     codes of requests which will be parsed to the clazz.
     * @param clazz         the class which customize the parse method.
     */
    public static void registerClass(String[] reqCodes, TypeToken<?> clazz) {
        // A later registration for the same code replaces the earlier one.
        for (String reqCode : reqCodes) {
            mClassMap.put(reqCode, clazz);
        }
    }
    
    /**
     * registe a class parse method which used to parse enum.
     * 
     * @param name         the field name of json data.
     *                                  {@link #mEnumClassMap} can be only one instance for each name,
     *                                  but the deserializer can have several.
     * @param clazz         the class format which used to instantize the enum instance.
     *                                 If clazz can not format the field, give up, then try the next.
     */
    public static void registerEnumParser(String name, TypeToken<? extends Enum<?>> clazz) {
        if (!mEnumClassMap.containsKey(name)) {
            mEnumClassMap.put(name, new ArrayList<TypeToken<? extends Enum<?>>>());
        }
        // Parsers for a name are tried in the order they were registered.
        mEnumClassMap.get(name).add(clazz);
    }
    
    @Override
    public ResponseEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        Parcelable data = null;
        ResponseEntity entity = null;
        
        // A JSON value that is not an object gives a null entity, not an exception.
        if (json.isJsonObject()) {
            JsonObject jo = json.getAsJsonObject();
            JsonElement je = jo.get("rspHeader");
            ResponseEntity.ResponseHeader header = context.deserialize(je, ResponseEntity.ResponseHeader.class);
            if (header != null) {
                // this is for parsing response code.
                JsonElement headerJe = je.getAsJsonObject().get("rspCode");
                List<TypeToken<? extends Enum<?>>> ttList = mEnumClassMap.get("rspCode");
                if (ttList != null) {
                    for (TypeToken<? extends Enum<?>> tt : ttList) {
                        // The first type that yields non-null wins. If every type yields null,
                        // externalRspCode ends as null.
                        header.externalRspCode = context.deserialize(headerJe, tt.getType());
                        if (header.externalRspCode != null) {
                            break;
                        }
                    }
                }
                // Data is read only on SUCCESS. Any other code leaves entity.data null.
                if (header.rspCode == ProtocolCode.SUCCESS) {
                    je = jo.get("data");
                    if (je != null && (!je.isJsonNull())) {
                        TypeToken<?> clazz = mClassMap.get(header.reqCode);
                        if (clazz == null) {
                            ResultMap map = new ResultMap();
                            // With no registered type, "data" is flattened into string values; a
                            // nested object in it throws.
                            Set<Map.Entry<String, JsonElement>> entrySet = je.getAsJsonObject().entrySet();
                            for (Map.Entry<String, JsonElement> entry : entrySet) {
                                map.put(entry.getKey(),
                                        entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
                            }
                            data = map;
                        } else {
                            // The registered type has to produce a Parcelable, or this cast fails.
                            data = (Parcelable) context.deserialize(je, clazz.getType());
                        }
                    }
                }
                entity = new ResponseEntity();
                entity.header = header;
                entity.data = data;
            } else {
                // Reached when "rspHeader" is missing or deserializes to null.
                throw new RuntimeException("header of response is null. entity: " + entity);
            }
        }
        return entity;
    }

}
