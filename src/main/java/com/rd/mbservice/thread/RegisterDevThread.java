/*
 * Registers the device with the server and reports the outcome to the splash handler. The
 * constructor builds the request once, from the first terminal ID and the version code. run()
 * posts that request only when a network is present. A non-success rspCode sends message 0 and
 * posts a failure dialog. A tokenId is saved to ConfigInfo. A VersionInfo under "data" sends
 * message 3 and posts an update dialog. These branches don't exclude each other, so one response
 * can trigger several of them.
 */
package com.rd.mbservice.thread;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.rd.mbservice.activity.SplashActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.info.TerminalRegInfo;
import com.rd.mbservice.info.VersionInfo;
import com.rd.mbservice.myview.Init_Fail_Dialog;
import com.rd.mbservice.myview.Update_Dialog;
import com.rd.mbservice.parser.RegisterParser;
import com.rd.mbservice.soap.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>功能描述</b> :设备初始化注册线程类
 */
public class RegisterDevThread extends Thread {

	/**
	 * Starts empty, so a non-Map response leaves an empty map rather than null. rspCode is then
	 * null, so the failure dialog is queued, and the missing tokenId gives a toast.
	 */
	private Map<String, Object> results = new HashMap<String, Object>();

	private RequestVo requestVo;

	private TerminalRegInfo terminalRegInfo;

	/** 上下文 */
	private Context context;

	/** 消息处理器 */
	private Handler handler;
	/** 初始化失败提示框 */
	private Init_Fail_Dialog dialog;
	private Update_Dialog updateDialog;

	public RegisterDevThread(Context context, Handler handler) {
		super();
		this.context = context;
		// The splash's handler runs on the UI thread, so the dialogs below are built there too.
		this.handler = handler;
		terminalRegInfo = new TerminalRegInfo();
		requestVo = new RequestVo();
		requestVo.context = context;
		terminalRegInfo.setDeviceSn(ConfigInfo.getFirstTerminalID());
		terminalRegInfo.setApkVersion(ConfigInfo.getVersionCode() + "");
		requestVo.requestSoap = RegisterParser.getSoapContent(terminalRegInfo);
		requestVo.jsonParser = new RegisterParser();
	}

	@Override
	public void run() {
		super.run();
		try {
			// 初始化设备，拿到tokenId及版本更新信息
			if (NetUtil.hasNetwork(context)) {
				Object response = NetUtil.post(requestVo);
				if (response instanceof Map<?, ?>) {
					results = (Map<String, Object>) response;
				}
				if (results != null) {
					if (!"00000000".equals(results.get("rspCode"))) {
						handler.sendEmptyMessage(0);
						String message = "初始化失败，可能是网络异常，请检查网络，稍候再试!";
						if (results.get("rspCode") != null) {
							message = "初始化失败，可能是网络异常，请检查网络，稍候再试!\n"
									+ " 错误码：" + results.get("rspCode");
						}
						// Copied into a final local so the anonymous Runnable can capture it.
						final String dialogMessage = message;
						handler.post(new Runnable() {

							@Override
							public void run() {
								dialog = new Init_Fail_Dialog(context,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 初始化失败提示框
												if (which == DialogInterface.BUTTON_POSITIVE) {
													handler.sendEmptyMessage(2);
												} else {
													MyApplication
															.getInstance()
															.exitApp();
												}
											}
										}, dialogMessage);
								// Back and outside taps can't close the dialog, so only its
								// buttons end it. Positive sends message 2, and any other button
								// exits the app.
								dialog.setCanceledOnTouchOutside(false);
								dialog.setCancelable(false);
								dialog.getWindow().setType(
										WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								dialog.show();
							}
						});
					}
					// Runs even after a failure. An empty tokenId or the literal text "null"
					// counts as no token and leaves the stored one unchanged.
					String tokenID = (String) results.get("tokenId");
					if (TextUtils.isEmpty(tokenID) || tokenID.equals("null")) {
						NetUtil.showToast("注册失败，请稍候再试");
					} else {
						ConfigInfo.setTokenId(tokenID);
					}
					final VersionInfo versionInfo = (VersionInfo)results.get("data");
					if(versionInfo!=null){
						handler.sendEmptyMessage(3);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								updateDialog = new Update_Dialog(context, versionInfo, handler);
								updateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
								updateDialog.show();
							}
						});
					}
				}
			} else {
				// Without a network only message 0 is sent and no dialog is shown, yet the login
				// check below still runs.
				handler.sendEmptyMessage(0);
			}
			
			// 检查登录状态
			if (ConfigInfo.getTokenId() != null && !SplashActivity.isGetSetting) {
				ConfigInfo.getLoginStatus();
			}
		} catch (Exception e) {
			// Any exception is only printed, so the thread ends without telling the handler.
			e.printStackTrace();
		}
	}
}
