/*
 * Builds one shared Gson that holds the deserializers queued through addDeserializer plus built-in
 * adapters for Date, YYYYDate and ProtocolCode, and uses it for both parsing and serializing. The
 * Gson is created once, in the private constructor that the first getInstance call runs.
 * Deserializers must therefore be added before that call; later additions are stored but never
 * registered.
 */
package com.jaltatia.mobile.leviathan.parser.json;

import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.enums.ProtocolCode;
import com.jaltatia.mobile.leviathan.parser.IParser;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recommended using {@link #getInstance()} instead of {@link #GSONParser()}
 * 
 *
 */
public class GSONParser implements IParser {
    /**
     * Filled before the Gson is built; only the constructor reads it.
     */
    private static List<Pair<Class<?>, JsonDeserializer<?>>> deserializers;
    private static GSONParser instance;
    private static Gson gson;

    public class DateParser implements JsonDeserializer<Date>,
            JsonSerializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            Date date = null;
            // A JSON null yields a null Date; otherwise the value is read as epoch milliseconds,
            // e.g. 1500 gives a Date 1500 ms after the epoch.
            if (!json.isJsonNull()) {
                date = new Date(json.getAsLong());
            }
            return date;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc,
                JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

    }

    public class YYYYDateParser implements JsonDeserializer<YYYYDate>,
            JsonSerializer<YYYYDate> {

        @Override
        public YYYYDate deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            YYYYDate date = null;
            if (!json.isJsonNull()) {
                // Fourteen digits: four for the year and two each for month, day, hour, minute and
                // second, read in the default locale and time zone. A new formatter is made on
                // each call, so no SimpleDateFormat is shared between threads.
                DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
                        Locale.getDefault());
                try {
                    Date parsed = df.parse(json.getAsString());
                    date = new YYYYDate(parsed.getTime());
                } catch (ParseException e) {
                    Log.e(BaseApplication.TAG, "", e);
                }                
            }
            return date;
        }

        @Override
        public JsonElement serialize(YYYYDate src, Type typeOfSrc,
                JsonSerializationContext context) {
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
                    Locale.getDefault());
            // Written back as a string in the same pattern, so the value round-trips at second
            // precision and the milliseconds are dropped.
            return new JsonPrimitive(df.format(src));
        }

    }

    private GSONParser() {
        GsonBuilder gb = new GsonBuilder();
        // Queued deserializers are registered first, then the three built-in adapters.
        if (deserializers != null) {
            for (Pair<Class<?>, JsonDeserializer<?>> pair : deserializers) {
                gb.registerTypeAdapter(pair.first, pair.second);
            }
        }
        gb.registerTypeAdapter(Date.class, new DateParser());
        gb.registerTypeAdapter(YYYYDate.class, new YYYYDateParser());
        gb.registerTypeAdapter(ProtocolCode.class, new ProtocolCode.Parser());
        gson = gb.create();
    }

    public static void addDeserializer(Class<?> clazz,
            JsonDeserializer<?> deserializer) {
        if (deserializers == null) {
            deserializers = new ArrayList<Pair<Class<?>, JsonDeserializer<?>>>();
        }
        Pair<Class<?>, JsonDeserializer<?>> pair = new Pair<Class<?>, JsonDeserializer<?>>(
                clazz, deserializer);
        deserializers.add(pair);
    }

    /**
     * get a instance of this class. suggest using this method but not a
     * constructor constructed this.
     * 
     * @return a instance of this class.
     */
    public static synchronized GSONParser getInstance() {
        if (instance == null) {
            instance = new GSONParser();
        }
        return instance;
    }

    @Override
    public <T> T parseFrom(String content, Class<T> clazz) {
        return gson.fromJson(content, clazz);
    }

    @Override
    public String toFormattedString(Object object) {
        return gson.toJson(object);
    }
}
