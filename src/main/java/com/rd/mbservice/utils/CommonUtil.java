/*
 * Static helpers for dialogs, screen size, hashing, input checks and free space, plus two
 * verification-code requests. Both requests build a RequestVo with a context, a parser and a SOAP
 * body, then hand it to post. post runs the request on the shared pool and reports back to the
 * caller's Handler through the message's what value.
 */
package com.rd.mbservice.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.Common_Dialog;
import com.rd.mbservice.parser.CheckIdentifyingCodeParser;
import com.rd.mbservice.parser.NoBodyParser;
import com.rd.mbservice.soap.NetUtil;
import com.rd.mbservice.thread.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;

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
		// matches needs the whole string to fit, and + needs at least one character. So an empty
		// password fails, as does any space or symbol.
		return password != null && password.matches("[A-Za-z0-9]+");
	}

	/** 手机号码：1开头的11位数字 */
	public static boolean checkPhoneNum(String phone) {
		// Exactly eleven digits with a leading 1. A country prefix, spaces or dashes make the
		// check fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/** SD卡可用空间（MB） */
	public static long freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Integer division truncates, so 1.9 MB free reports as 1.
		return stat.getAvailableBytes() / (1024 * 1024);
	}

	/** 获取验证码的请求码（发送短信验证码到手机） */
	public static final String REQ_GET_CHECK_CODE = "INTER00005";

	/** 请求服务器向手机发送验证码，应答Map发给handler（what=3，网络异常what=2） */
	public static void getCheckCode(Context context, Handler handler, String userType, String phone, String codeType) {
		// The phone number goes under the key regNum.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userType", userType);
		data.put("regNum", phone);
		data.put("codeType", codeType);
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.jsonParser = new NoBodyParser();
		vo.requestSoap = NetUtil.genRequestSoap(context, REQ_GET_CHECK_CODE, data);
		post(vo, handler, 3);
	}

	/** 校验验证码（INTER00009），应答Map发给handler（what=1，data为checkResult；网络异常what=2） */
	public static void checkCheckCode(Context context, Handler handler, String phone, String code) {
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.jsonParser = new CheckIdentifyingCodeParser();
		vo.requestSoap = CheckIdentifyingCodeParser.getSoapContent(phone, code);
		post(vo, handler, 1);
	}

	private static void post(final RequestVo vo, final Handler handler, final int what) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread. With no network the request is never sent. That case, and
				// a null result from NetUtil.post, both become what=2 with a null obj. So the
				// caller's own what (3 or 1) always carries a non-null result.
				Object result = NetUtil.hasNetwork(vo.context) ? NetUtil.post(vo) : null;
				handler.sendMessage(handler.obtainMessage(result == null ? 2 : what, result));
			}
		});
	}
}
