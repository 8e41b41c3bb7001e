/*
 * Shows the welcome layout while startup work runs, then opens either the main screen or the login
 * screen. initData starts the push service, makes sure the voice database file exists and copies
 * it with CopyDB, queues a RegisterDevThread on the shared sequential pool, and starts a
 * three-second timer thread. Status codes posted back by the registration thread reach the
 * handler: codes 0, 1 and 3 stop the timer from navigating, while 2 and 4 navigate at once. Both
 * paths check isStart, and each picks MainActivity when a token is present and the login status is
 * set, otherwise LoginActivity.
 */
package com.rd.mbservice.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.thread.GetSettingThread;
import com.rd.mbservice.thread.RegisterDevThread;
import com.rd.mbservice.thread.SequenceThreadPool;
import com.rd.mbservice.voice.thread.CopyDB;
import com.jaltatia.pushclientsdk.XhrdPushServiceManager;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends BaseActivity {
	private Intent mainIntent;
	private Intent loginIntent;
	/**
	 * Starts true so the timer can navigate if no code arrives within three seconds; handler codes
	 * 0, 1 and 3 clear it so that navigation is left to codes 2 and 4.
	 */
	private boolean finishable = true;
	/**
	 * Set once a next screen has been started; the handler and the timer both check it before
	 * navigating.
	 */
	private boolean isStart = false;
	/**
	 * Set by createFile and read straight after by initData to hand the database file to CopyDB,
	 * so createFile must run first.
	 */
	private static File dataFile;
	private SequenceThreadPool sequenceThreadPool;
	/**
	 * Static, so the settings request is queued at most once while the class stays loaded, even
	 * across new splash instances.
	 */
	public static boolean isGetSetting = false; // 是否已请求设置信息

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Checked on every message, whatever its code, so the settings request goes out as
			// soon as a token exists and the login status is set.
			if(ConfigInfo.getTokenId() != null && !isGetSetting && ConfigInfo.getLoginStatus()){
				if(sequenceThreadPool != null){
					sequenceThreadPool.addTask(new GetSettingThread(SplashActivity.this));	
				}
				isGetSetting = true;
			}
			// 注册设备线程回传的状态码
			switch (msg.what) {
			case 0:
				finishable = false;
				break;
			case 1:
				finishable = false;
					break;
			case 2:
				finishable = true;
				if(!isStart){
					// Cases 2 and 4 navigate the same way; the extra marks the user as logged in
					// for MainActivity.
					if(!TextUtils.isEmpty(ConfigInfo.getTokenId()) && ConfigInfo.getLoginStatus())
					{
						mainIntent.putExtra("isLogged", true);
						startActivity(mainIntent);
					}else{
						startActivity(loginIntent);
					}	
					isStart = true;
					finish();
				}
				break;
			case 3:
				finishable = false;
				break;
			case 4:
				finishable =true;
				if(!isStart){
					if(!TextUtils.isEmpty(ConfigInfo.getTokenId()) && ConfigInfo.getLoginStatus())
					{
						mainIntent.putExtra("isLogged", true);
						startActivity(mainIntent);
					}else{
						startActivity(loginIntent);
					}	
					isStart = true;
					finish();
				}
				break;
			}
		}
	};
	
	@Override
	public void loadView() {
		MyApplication.isReloginImservice = true;
		setContentView(R.layout.xhrd_welcome);
	}
	
	/**
	 * 功能描述：      "创建文件"
	 * 参数说明：      @param filepath, 路径名
	 * 参数说明：      @return 创建是否成功
	 */
	public static boolean createFile(String filepath) {
	    dataFile = new File(filepath); 
		// A missing path, or one that is a directory, goes on to creation, and an existing regular
		// file returns true untouched. For "/a/b/x.db" the parent "/a/b" is made first. The result
		// is false only when createNewFile throws.
		if (!dataFile.exists() || dataFile.isDirectory()) {
			String parentPath = dataFile.getParent();
			File parentFile = new File(parentPath);
			if (!parentFile.exists() || !parentFile.isDirectory()) {
				parentFile.mkdirs();
			}
			try {
				dataFile.createNewFile();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean initData() {
		
		XhrdPushServiceManager xhrdPushServiceManager = new XhrdPushServiceManager(this);
		xhrdPushServiceManager.startService();
		boolean isDataExist = createFile("/data/data/com.rd.mbservice/databases/voice_im.db");
		if(isDataExist){
			CopyDB copyDB = new CopyDB(dataFile, new File(MyApplication.getInstance().getExternalCacheDir(), "voice_im.db"));
			copyDB.start();
		}
		sequenceThreadPool = SequenceThreadPool.getInstance();
		// The registration thread reports its status codes to handler, which drives navigation.
		sequenceThreadPool.addTask(new RegisterDevThread(MyApplication.getInstance(), handler));
		loginIntent = new Intent();
		loginIntent.setClass(this, LoginActivity.class);
		mainIntent = new Intent();
		mainIntent.setClass(this, MainActivity.class);
		mainIntent.putExtra("isUserDiff", false);
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					// After three seconds the timer navigates only if no blocking code arrived and
					// the handler has not already started a screen.
					Thread.sleep(3000);
					if(finishable && !isStart){
						if(!TextUtils.isEmpty(ConfigInfo.getTokenId()) && ConfigInfo.getLoginStatus()){
							mainIntent.putExtra("isLogged", true);
							startActivity(mainIntent);
							Log.i(SplashActivity.class.getSimpleName(), "mainIntent~~~~~~~~~~~~~~~~~");
						}else{
							Log.i(SplashActivity.class.getSimpleName(), "loginIntent~~~~~~~~~~~~~~~~~");
							startActivity(loginIntent);
						}
						SplashActivity.this.finish();
					isStart = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.run();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void progressDate(boolean isHttpStart) {
		super.progressDate(isHttpStart);
	}

	@Override
	protected void onResume() {
		MyApplication.activities.add(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When keyCode matches the event's own code, the press returns false and never reaches the
		// default handling in super.onKeyDown.
		if (keyCode == event.getKeyCode()) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
