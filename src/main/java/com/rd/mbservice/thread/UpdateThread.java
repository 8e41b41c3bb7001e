package com.rd.mbservice.thread;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.info.TerminalRegInfo;
import com.rd.mbservice.info.VersionInfo;
import com.rd.mbservice.myview.Update_Dialog;
import com.rd.mbservice.parser.GetTokenAndUpdateInfoParser;
import com.rd.mbservice.soap.NetUtil;
import com.rd.mbservice.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>功能描述</b> :获取版本更新信息
 */
public class UpdateThread extends Thread {

	private Map<String, Object> results = new HashMap<String, Object>();

	private RequestVo requestVo;

	private TerminalRegInfo terminalRegInfo;

	private Context context;

	private Update_Dialog updateDialog;
	private UpdateProcessData updateProcessData;

	public UpdateThread(Context context,
			UpdateProcessData updateProcessData) {
		this.context = context;
		requestVo = new RequestVo();
		terminalRegInfo = new TerminalRegInfo();
		this.updateProcessData = updateProcessData;
		init();
	}

	private void init() {
		terminalRegInfo.setApkCode(ConfigInfo.getApkCode());
		terminalRegInfo.setApkVersion(ConfigInfo.getVersionCode() + "");
		terminalRegInfo.setDeviceSn(ConfigInfo.getFirstTerminalID());
		terminalRegInfo.setOsVsersion(ConfigInfo.getOSVersion());
	}

	@Override
	public void run() {
		// prepare() allows Toasts and dialogs from this thread. loop() then keeps the thread
		// running, so super.run() is reached only once the loop quits (when the update dialog
		// is dismissed).
		Looper.prepare();
		boolean isSuccess = false;
		if (NetUtil.hasNetwork(context)) {
			requestVo.context = context;
			requestVo.jsonParser = new GetTokenAndUpdateInfoParser(true);
			requestVo.requestSoap = GetTokenAndUpdateInfoParser
					.getSoapContentForUpdate();
			Object response = null;
			// The network is checked again here. If it dropped after the outer check, an info
			// dialog is shown, response stays null and isSuccess stays false.
			if (NetUtil.hasNetwork(context)) {
				response = NetUtil.post(requestVo);
			} else {
				CommonUtil.showInfoDialog(context,
						context.getString(R.string.no_net));
			}
			if (response != null && response instanceof Map) {
				results = (Map<String, Object>) response;
				if (results != null) {
					String rspCode = (String) results.get("rspCode");
					// An empty or non-"00000000" code counts as failure, but a VersionInfo under
					// "data" still opens the update dialog.
					if (TextUtils.isEmpty(rspCode)
							|| !"00000000".equals(rspCode)) {
						isSuccess = false;
						Toast.makeText(context, "网络连接异常，请检查网络稍候再试",
								Toast.LENGTH_SHORT).show();
					} else {
						isSuccess = true;
					}
					if (results.get("data") instanceof VersionInfo) {
						VersionInfo versionInfo = (VersionInfo) results
								.get("data");
						showDialog(versionInfo);
						// The dialog runs on this thread's looper, which quits once the dialog is gone.
						updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Looper.myLooper().quit();
							}
						});
					}
				}
			}
		} else {
			Toast.makeText(context, "网络连接异常，请检查网络稍候再试",
					Toast.LENGTH_SHORT).show();
		}
		// Called once per run on this background thread, not the UI thread. The result is false
		// when there is no network, no map, or a bad code.
		updateProcessData.handleResult(isSuccess);
		Looper.loop();
		super.run();
	}

	/**
	 * Builds the dialog on the calling thread, which must have a Looper. run() prepares one.
	 */
	public void showDialog(VersionInfo versionInfo) {
		// 弹出更新窗口
		updateDialog = new Update_Dialog(context, versionInfo);
		updateDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		updateDialog.show();
	}

	/**
	 * Does nothing if no dialog was created or it is already hidden.
	 */
	public void closeDialog() {
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
		}
	}

	public interface UpdateProcessData {
		void handleResult(boolean success);
	}
}
