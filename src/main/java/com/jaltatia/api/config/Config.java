/*
 * Shared settings: a charset name, the key pair DigestAuth builds a default Mac from, and a server
 * response timeout.
 */
package com.jaltatia.api.config;

public class Config {

    public static final String CHARSET = "utf-8";

    public static String ACCESS_KEY = "<Please apply your access key>";
    public static String SECRET_KEY = "<Apply your secret key here, and keep it secret!>";

    /**
     * 服务器回应的超时时间
     */
    public static int SO_TIMEOUT = 30000;

}
