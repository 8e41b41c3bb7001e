package com.jaltatia.mobile.leviathan.parser;

/**
 * this interface is used to make transform between object and json string
 *
 */
public interface IParser {
    <T> T parseFrom(String content, Class<T> clazz);
    
    /**
     * Reverse of parseFrom: turns an object into its string form.
     */
    String toFormattedString(Object obj);
}
