/*
 * Base for the app's screens: onCreate registers the activity in a static list, calls loadView
 * then initData, and shows a progress dialog when initData returns true. getDataFromServer runs a
 * BaseTask on the shared thread pool, which checks connectivity, posts the request through NetUtil
 * and sends the result as a Message to a BaseHandler. The handler closes the progress dialogs,
 * deals with common response codes itself and passes other responses to the caller's DataCallback.
 * The static list lets a screen finish all others or tell whether MainActivity is registered.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.Progress_Dialog;
import com.rd.mbservice.soap.NetUtil;
import com.rd.mbservice.thread.ThreadPoolManager;
import com.rd.mbservice.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseActivity extends FragmentActivity implements
		OnClickListener {

	/**
	 * This is the what code for the no-network message; SUCCESS below only means the request was
	 * sent, not that the server accepted it.
	 */
	public static final int NO_NET = 3;
	private static final int SUCCESS = 0;
	public View bottomView;
	private AlertDialog.Builder bBuilder;
	/** 初始化进度框 */
	private Dialog wTypeDailog;
	/** 弹出层进度条 */
	private Progress_Dialog progressDialog;
	/* 已创建的页面列表 */
	public static CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<Activity>();
	private ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();

	/**
	 * 通知服务器调取，并处理回调
	 * 
	 * @param reqVo
	 * @param callBack
	 *            回调函数
	 */
	protected void getDataFromServer(RequestVo reqVo,
			final DataCallback callBack) {

		// 开启线程提交数据给服务器
		BaseHandler handler = new BaseHandler(this, callBack);
		// 开启线程
		BaseTask taskThread = new BaseTask(this, reqVo, handler);
		// The handler is created on the calling thread, and a no-argument Handler binds to that
		// thread's Looper, so calling this from the UI thread makes handleMessage and the callback
		// run there.
		threadPoolManager.addTask(taskThread);
	}

	/** 显示progress */
	protected void showProgressDialog() {
		// One dialog instance is created lazily and reused for every later call.
		if (progressDialog == null) {
			progressDialog = new Progress_Dialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		progressDialog.show();
	}

	/** 关闭progress */
	protected void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (wTypeDailog != null && wTypeDailog.isShowing()) {
			wTypeDailog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy removes the activity again, so the list holds only screens that have not been
		// destroyed.
		activities.add(this);
		loadView();
		boolean flag = initData();
		//initData返回true时显示进度框
		progressDate(flag);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	
	public void progressDate(boolean flag){
		if(flag){
			showProgressDialog();
		}
	}
	
	/**
	 * 加载布局
	 */
	public abstract void loadView();
	
	/**
	 * 从网络获取数据
	 * @return
	 */
	public abstract boolean initData();

	@Override
	protected void onDestroy() {
		// Dismissing here keeps either dialog from staying attached to a destroyed activity.
		closeProgressDialog();
		activities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		super.onResume();
	}

	/** 关闭并清除所有页面 */
	public void clearActStacK() {
		// CopyOnWriteArrayList iterates over a snapshot, so removing entries inside the loop does
		// not throw, and every activity present at the start is finished.
		for (Activity activity : BaseActivity.activities) {
			activity.finish();
			BaseActivity.activities.remove(activity);
		}
		BaseActivity.activities.clear();
	}

	/**
	 * 判断app是从主界面进入
	 * @return
	 */
	public static boolean isStartApp(){
		boolean flag = false;
		for (Activity activity : BaseActivity.activities) {
			if(activity instanceof MainActivity){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public void backDown() {
		// isStartApp decides the path: with a MainActivity registered this screen only finishes,
		// otherwise SplashActivity is opened first.
		if (isStartApp()) {
			finish();
		} else {
			startActivity(new Intent(BaseActivity.this, SplashActivity.class));
			finish();
		}
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		
	}
	
	@Override
	public void onBackPressed() {
		backDown();
		super.onBackPressed();
	}
	
	/**
	 * @Description 服务器通信后的回调接口
	 */
	public interface DataCallback<T> {

		/**
		 * 从服务器获取数据后的处理
		 * 
		 * @param data
		 *            返回的数据
		 */
		public abstract void processData(T data);
	}

	/**
	 * @Description 服务器通信模块
	 * 
	 */
	class BaseHandler extends Handler {

		private Context context;
		private DataCallback<Object> callBack;

		public BaseHandler(Context context, DataCallback<Object> callBack) {
			this.context = context;
			this.callBack = callBack;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				closeProgressDialog();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			if (msg.what == SUCCESS) {
				if (msg.obj != null) {
					// A non-null result must be a Map whose rspCode entry is a String.
					Map<String, Object> response = (Map<String, Object>) msg.obj;
					// 应答码
					String rspCode = (String) response.get("rspCode");
					// 处理通用协议异常处理
					// 在线续费的异常
					if (rspCode.equals("10100016")) {
						// 应答描述
						String rspContent = (String) response.get("rspDesc");
						// This code shows the server's own rspDesc text in the application-level
						// prompt.
						MyApplication.showPromptDialog(rspContent);
					} else if (rspCode.equals("10100001") || rspCode.equals("10100002") ||
							rspCode.equals("10100003") || rspCode.equals("10100004") ||
							rspCode.equals("10100006") || rspCode.equals("10100008")) {
						// These codes share one generic error message and never reach the
						// callback.
						CommonUtil.showInfoDialog(context,
								context.getString(R.string.error_request));
					}
					// 返回登录界面
					else if (rspCode.equals("10100005")) {
						CommonUtil.showInfoDialog(context,
								context.getString(R.string.error_token_expire));
						// 清除登录信息
						ConfigInfo.clearConfig();
						// After the stored config is cleared, the new-task and clear-task flags
						// drop every existing screen from the back stack and start again at
						// SplashActivity.
						Intent intent = new Intent(context, SplashActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
					// 需要各个接口处理的应答码处理
					else {
						if (callBack != null) {
							// Every other code, success or not, goes to the callback with the
							// whole response map.
							callBack.processData(msg.obj);
						}
					}
				}
			} else if (msg.what == NO_NET) {
				// No-network messages carry no data, and the callback is not called.
				CommonUtil.showInfoDialog(context, getString(R.string.no_net));
			}
		}
	}

	class BaseTask implements Runnable {

		private Context context;
		private RequestVo reqVo;
		private Handler handler;

		public BaseTask(Context context, RequestVo reqVo, Handler handler) {
			this.context = context;
			this.reqVo = reqVo;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Looper.prepare throws if the thread already has a Looper, and pool threads can run
			// many tasks, so it is called only when none exists yet.
			if (Looper.myLooper() == null) Looper.prepare();
			Object obj = null;
			Message msg = new Message();
			if (NetUtil.hasNetwork(context)) {

				obj = NetUtil.post(reqVo);
				msg.what = SUCCESS;
				msg.obj = obj;
				handler.sendMessage(msg);
			} else {
				msg.what = NO_NET;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
			closeProgressDialog();
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

}
