package com.rd.mbservice.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.myview.Common_Dialog;

/**
 * 通用工具：提示框、屏幕宽度、MD5、输入校验
 */
public class CommonUtil {

	/** 信息提示框（只有确定按钮） */
	public static void showInfoDialog(Context context, String message) {
		new Common_Dialog(context, message).show();
	}

	/** 屏幕宽度（像素） */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 32位小写MD5 */
	public static String getMD5Str(String value) {
		return ConfigInfo.getPassWordMd5(value);
	}

	/** 密码只能由字母和数字组成 */
	public static boolean checkPwdInput(String password) {
		return password != null && password.matches("[A-Za-z0-9]+");
	}

	/** 手机号码：1开头的11位数字 */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** SD卡可用空间（MB） */
	public static long freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / (1024 * 1024);
	}
}
