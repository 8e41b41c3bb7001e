package com.jaltatia.mobile.leviathan.parser.json;

import com.google.gson.reflect.TypeToken;

/**
 * this interface is used to make transform between object and json string
 * @deprecated using {@link com.jaltatia.mobile.leviathan.parser.IParser}
 * 
 *
 */
@Deprecated
public interface IJSONParser {
    /**
     * parse the json data to the instance of obj.
     * @param content     the string of json to be parsed.
     * @param typeToken     the type token of the class which will be parsed to.
     */
    public <T> T parserFromJSON(String content, TypeToken<T> typeToken);
    
    /**
     * parse the json data to the instance of obj.
     * @param content     the string of json to be parsed.
     * @param clazz         the class which will be parsed to
     */
    public <T> T parseFromJSON(String content, Class<T> clazz);
    
    /**
     * transform the instance of class to the string of json data.
     * @param object    the instance will be transformed.
     */
    public String toJSON(Object object);
}
