/*
 * Runs the account-settings screen: loadView sets the layout, and initData builds the title header
 * and registers this fragment as the click listener for each settings row. onClick dispatches on
 * the clicked view's id. Most rows log an analytics event and then open another activity. The
 * update row runs an UpdateThread behind a progress dialog. The logout row sends a server request
 * through the base class's getDataFromServer, and loginOutCallBack handles the reply. The cached
 * activity field is set in initData, so initData has to run before any click or callback uses it.
 */
package com.rd.mbservice.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.activity.AboutUsActivity;
import com.rd.mbservice.activity.FeedbackActivity;
import com.rd.mbservice.activity.LoginActivity;
import com.rd.mbservice.activity.ModifyPasswordActivity;
import com.rd.mbservice.activity.NotificationsSetActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.LoginOutParser;
import com.rd.mbservice.thread.GetTokenThread;
import com.rd.mbservice.thread.UpdateThread;
import com.rd.mbservice.utils.CommonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 账号设置界面
 * 
 */
public class SettingFragment extends BaseFragment {

	/**
	 * Host activity captured in initData; onClick, loginOut and loginOutCallBack all use it as
	 * their Context, so it stays null until initData has run.
	 */
	private Activity activity;
	
	private RelativeLayout rl_alter_password;
	private RelativeLayout rl_update_examine;
	private RelativeLayout rl_tickling;// 意见反馈
	private RelativeLayout rl_about_us;
	private RelativeLayout rl_logout;


	@Override
	public void loadView(){
		
		setContentView(R.layout.xhrd_setting);
		
	}

	@Override
	public boolean initData(View v,Bundle savedInstanceState) {

		// Cache the activity first, because the header and every later click handler need it.
		activity = getActivity();
		
		LinearLayout head = (LinearLayout) v.findViewById(R.id.head);
		String title = "账号设置";
		// The header gets the fixed title and the HeadView.BUTTON_NO option with a null final
		// argument, and its view is added into the layout's head container.
		HeadView headView = new HeadView(activity, title,
				HeadView.BUTTON_NO, null);
		head.addView(headView.getView());

		rl_about_us = (RelativeLayout) v.findViewById(R.id.rl_about_us);
		rl_about_us.setOnClickListener(this);
		
		rl_logout = (RelativeLayout) v.findViewById(R.id.rl_logout);
		rl_logout.setOnClickListener(this);
		
		rl_tickling = (RelativeLayout) v.findViewById(R.id.rl_tickling);
		rl_tickling.setOnClickListener(this);
		
		rl_update_examine = (RelativeLayout) v
				.findViewById(R.id.rl_update_examine);
		rl_update_examine.setOnClickListener(this);
		
		rl_alter_password = (RelativeLayout) v.findViewById(R.id.rl_alter_password);// 修改密码
		rl_alter_password.setOnClickListener(this);
		// The notifications row is wired without keeping a field, since nothing else in this class
		// refers to it.
		v.findViewById(R.id.rl_notifications_set).setOnClickListener(this);
		return false;
	}

	@Override
	public void onClick(View v) {
		
		// A single Intent serves every branch; each branch that navigates sets its own target
		// class before calling startActivity.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		case R.id.rl_alter_password:// 修改密码
		{
			// Any exception from analytics logging is swallowed so that a tracking failure can't
			// stop the navigation that follows.
			try {
				MobclickAgent.onEvent(activity, "setupKeywords");// 修改密码
			} catch (Exception ex) {
				// ignore
			}
			intent.setClass(activity, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_notifications_set:
			intent.setClass(activity, NotificationsSetActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_update_examine:
		{
			try {
				MobclickAgent.onEvent(activity, "setupUpdate");// 更新检测
			} catch (Exception ex) {
				// ignore
			}
			// The progress dialog is closed only inside handleResult, whether the update check
			// reports true or false.
			showProgressDialog();
			// 检测更新
			new UpdateThread(activity, new UpdateThread.UpdateProcessData() {
				
				@Override
				public void handleResult(boolean result) {
					closeProgressDialog();
				}
			}).start();
			break;
		}
		case R.id.rl_tickling:
		{
			try {
				MobclickAgent.onEvent(activity, "setupFeedback");// 意见反馈
			} catch (Exception ex) {
				// ignore
			}
			intent.setClass(activity, FeedbackActivity.class);// 意见反馈
			startActivity(intent);
			break;
		}
		case R.id.rl_about_us:
		{
			try {
				MobclickAgent.onEvent(activity, "aboutUsClick");
			} catch (Exception ex) {
				// ignore
			}
			intent.setClass(activity, AboutUsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_logout:
		{
			try {
				MobclickAgent.onEvent(activity, "setupQuit");
			} catch (Exception ex) {
				// ignore
			}
			// Logout does not navigate here; whether the screen changes is decided by
			// loginOutCallBack once the server replies.
			loginOut();
			break;
		}
		default:
			break;
		}
	}


	/**
	 * Receives the logout reply as a Map and branches on it. A null or empty map shows a busy
	 * dialog. rspCode "00000000" with data "SUCC" completes the logout. "10100007" sends the user
	 * to login. Any other code shows the server's rspDesc.
	 */
	private DataCallback<Object> loginOutCallBack = new DataCallback<Object>() {

		@Override
		public void processData(Object object) {
			Map<String, Object> responseObj = (Map<String, Object>) object;
			if (responseObj == null || responseObj.isEmpty()) {// 无返回数据
				CommonUtil.showInfoDialog(activity,
						"服务器繁忙，请稍后重试");
			} else {
				String rspCode = (String) responseObj.get("rspCode");
				// Even with the success code, a data value other than "SUCC" counts as a failed
				// logout and only shows rspDesc in a toast.
				if ("00000000".equals(rspCode)) {// 返回成功
					String checkResult = (String) responseObj.get("data");
					if ("SUCC".equals(checkResult)) {
						// 取消当前的登录状态
						ConfigInfo.clearConfig();
						ConfigInfo.setLoginStatus(false);
						ConfigInfo.setIsUserDiff(true);
						
						new GetTokenThread().start();
						
						NotificationManager nm = (NotificationManager) activity
								.getSystemService(Context.NOTIFICATION_SERVICE);

						Intent intent = new Intent(activity,
								LoginActivity.class); // 跳转到登录页面
						startActivity(intent);
						// Finishing the host activity removes the settings screen, so pressing
						// back from login does not return here.
						activity.finish();
					} else {// 注销失败，弹出提示
						String rspDesc = (String) responseObj.get("rspDesc");
						Toast.makeText(activity, rspDesc,
								Toast.LENGTH_SHORT).show();

					}
				} else if ("10100007".equals(rspCode)) {// 没有登录
					// In this branch the host activity is not finished, unlike a successful
					// logout, so the settings screen stays on the back stack under login.
					Toast.makeText(activity, "您还没有登录，不能执行这个操作",
							Toast.LENGTH_SHORT).show();
					// 跳转到登陆页面
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				} else {
					// Any other response code shows the server's rspDesc text in an info dialog.
					String rspDesc = (String) responseObj.get("rspDesc");
					CommonUtil.showInfoDialog(activity, rspDesc);
				}

			}
		}
	};

	
	/**
	 * 用户注销
	 */
	private void loginOut() {
		// The progress dialog is shown before the request is built and handed to the base class
		// together with loginOutCallBack.
		showProgressDialog();
		RequestVo request = new RequestVo();
		request.context = activity;
		// The reply is parsed by LoginOutParser, and the request body comes from its static
		// getSoapContent.
		request.jsonParser = new LoginOutParser();
		request.requestSoap = LoginOutParser.getSoapContent();
		super.getDataFromServer(request, loginOutCallBack);
	}
}
