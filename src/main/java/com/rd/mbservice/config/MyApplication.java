package com.rd.mbservice.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltatia.mobile.im.IMChatManager;
import com.jaltatia.mobile.leviathan.application.BaseApplication;
import com.jaltatia.mobile.leviathan.parser.json.GSONParser;
import com.rd.mbservice.activity.BaseActivity;
import com.rd.mbservice.entity.NoticeAlterStatus;
import com.rd.mbservice.entity.NoticeInfoList;
import com.rd.mbservice.entity.NoticeSwitcherStatus;
import com.rd.mbservice.entity.NoticeSwitcherStatusSet;
import com.rd.mbservice.entity.RewardHelpList;
import com.rd.mbservice.entity.RobOrderList;
import com.rd.mbservice.entity.TextConsulAcceptResult;
import com.rd.mbservice.entity.TextConsultationDetailList;
import com.rd.mbservice.entity.TextConsultationList;
import com.rd.mbservice.enums.ExternalRspCode;
import com.rd.mbservice.enums.RobStatus;
import com.rd.mbservice.enums.RobType;
import com.rd.mbservice.info.DoctorStatus;
import com.rd.mbservice.utils.CommonUtil;
import com.rd.mbservice.voice.tools.CCPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用程序类：全局状态、已打开的页面及提示
 */
public class MyApplication extends BaseApplication {

	private static MyApplication instance;

	/** 是否需要重新登录IM服务 */
	public static boolean isReloginImservice = false;
	/** 已打开的页面 */
	public static List<Activity> activities = new ArrayList<Activity>();
	/** 医生的服务设置 */
	public static DoctorStatus doctorStatus;
	/** 当前聊天对象的IM帐号 */
	public static String CURRENTCONVERSATIONID = "";

	/** 订单号 -> 是否已取得通话信息 */
	public Map<String, Boolean> imOrderInfo = new HashMap<String, Boolean>();

	/** 前台的页面 */
	private static Activity resumedActivity;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
		IMChatManager.getInstance().init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				resumedActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
				if (resumedActivity == activity) {
					resumedActivity = null;
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}
		});
	}

	@Override
	protected void initEntity() {
		initEntityByClass(NoticeAlterStatus.class);
		initEntityByClass(NoticeInfoList.class);
		initEntityByClass(NoticeSwitcherStatus.class);
		initEntityByClass(NoticeSwitcherStatusSet.class);
		initEntityByClass(RewardHelpList.class);
		initEntityByClass(TextConsulAcceptResult.class);
		initEntityByClass(TextConsultationDetailList.class);
		initEntityByClass(TextConsultationList.class);
		registerExternalRspCodeParser(ExternalRspCode.class, new ExternalRspCode.Parser());
		initEntityByClass(RobOrderList.class);
		GSONParser.addDeserializer(RobType.class, new RobType.Parser());
		GSONParser.addDeserializer(RobStatus.class, new RobStatus.Parser());
		GSONParser.addDeserializer(RewardHelpList.RewardHelp.HelpStatus.class, new RewardHelpList.RewardHelp.HelpStatus.Parser());
	}

	/** 该名称的页面是否在前台 */
	public static boolean isActivityRunning(Context context, String simpleName) {
		return resumedActivity != null && resumedActivity.getClass().getSimpleName().equals(simpleName);
	}

	/** 在前台页面上显示服务器的提示 */
	public static void showPromptDialog(String message) {
		if (resumedActivity != null) {
			CommonUtil.showInfoDialog(resumedActivity, message);
		} else {
			instance.showToast(message);
		}
	}

	/** 可在任何线程调用 */
	public void showToast(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(MyApplication.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isExistExternalStore() {
		return CCPUtil.isExistExternalStore();
	}

	/** 语音与图片的存放目录 */
	public File getVoiceStore() {
		File dir = new File(isExistExternalStore() ? getExternalFilesDir(null) : getFilesDir(), "voice");
		dir.mkdirs();
		return dir;
	}

	/** 关闭所有页面并结束进程 */
	public void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}
		for (Activity activity : BaseActivity.activities) {
			activity.finish();
		}
		activities.clear();
		BaseActivity.activities.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
