package com.rd.motherbaby.http.util;

/**
 * 网络连接类型
 */
public class NetworkConnectState {
	/** WIFI网络监听状态 */
	public static boolean WifiConnected = false;
	/** GPRS网络监听状态 */
	public static boolean GPRSConnected = false;
}
