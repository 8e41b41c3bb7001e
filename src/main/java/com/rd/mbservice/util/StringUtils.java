/*
 * Reports whether a string is null or exactly empty; whitespace-only strings count as non-empty.
 */
package com.rd.mbservice.util;

/**
 * <b>功能描述：</b>字符串工具类<br />
 *
 */
public class StringUtils {

    /**
     * 功能描述 ：判断字符串是否为null或长度为0<br />
     */
    public static boolean isNullOrEmpty(String value) {
        if (value == null || "".equals(value)) {
            return true;
        }
        return false;
    }

}
