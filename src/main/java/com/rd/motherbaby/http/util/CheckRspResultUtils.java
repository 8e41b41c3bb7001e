/*
 * Helpers for checking results from HttpApi; a null result means no usable reply, and the user
 * sees a long toast.
 */
package com.rd.motherbaby.http.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * 检查返回结果是否正确
 */
public class CheckRspResultUtils {

	public static final String RESPONSE_SUCCESS = "00000000";

	/**
	 * 检查返回结果是否为null，为null时给ui提示网速不给力
	 */
	public static boolean checkRspResult(Activity activity, RspResult rspResult) {
		// HttpApi returns null both when the reply is empty and when any exception occurs, so this
		// one check covers both cases.
		if (rspResult == null) {
			Toast.makeText(activity, "网速不给力", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
