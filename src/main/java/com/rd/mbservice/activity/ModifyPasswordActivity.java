/*
 * Lets a logged-in user change their password. initData shows the user name and wires the save
 * button. onClick checks the old password on the device against the stored MD5 hash, validates the
 * new password and its confirmation, and leaves both hashes in oldPwd and newPwd. modifyPwd then
 * sends those hashes through requestVo. On a success reply it stores the new hash in ConfigInfo
 * and closes the screen. loadView must run before modifyPwd, because loadView creates requestVo.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.ModifyPwdParser;
import com.rd.mbservice.utils.CommonUtil;

import java.util.Map;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity{

	/** 原密码  */
	private EditText original_password_et;
	/** 新密码  */
	private EditText  new_password_et;
	/** 再次输入新密码  */
	private EditText once_new_password_et;
	 
	/** 保存密码  */
	private Button save_password_button;
	 
	/** 当前界面 */
	private Activity activity;
	/**
	 * Created once in loadView and reused for the change request; modifyPwd overwrites its
	 * context, SOAP body and parser on every submit.
	 */
	private RequestVo requestVo;
	 
	private TextView user_name_tx; 
	private String loginPasswordMd5;//登录密码MD5
	/**
	 * MD5 hashes set by onClick just before modifyPwd; the response callback reads newPwd later to
	 * store it as the login hash.
	 */
	private String oldPwd;
	private String newPwd;
	/* 
	 * 加载布局文件
	 * @see com.rd.mbservice.activity.BaseActivity#loadView()
	 * 
	 */
	@Override
	public void loadView() {
		setContentView(R.layout.xhrd_modify_password);
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		String title = "修改密码";
		HeadView headView = new HeadView(this, title, HeadView.BUTTON_BACK, null);
		head.addView(headView.getView());
		
		requestVo = new RequestVo();
		
	}
	

	/* 
	 * 加载数据
	 * @see com.rd.mbservice.activity.BaseActivity#initData()
	 * 
	 */
	@Override
	public boolean initData() {
		activity = this;
		
		// An empty hash means there is no usable login: the screen still opens with a warning, and
		// onClick refuses to submit.
		loginPasswordMd5 = ConfigInfo.getLoginPasswordMd5();
		
		user_name_tx = (TextView) findViewById(R.id.user_name_tx);
		String[] userInfo = ConfigInfo.getUserInfo();
		// Index 1 of the stored user info is used as the display name, so the array must have at
		// least two entries.
		String userName = userInfo[1];
		if(!TextUtils.isEmpty(userName)){
			user_name_tx.setText(userName);
		}
		original_password_et = (EditText)findViewById(R.id.original_password_et);
		new_password_et = (EditText)findViewById(R.id.new_password_et);
		once_new_password_et = (EditText)findViewById(R.id.once_new_password_et);
		
		save_password_button = (Button)findViewById(R.id.save_password_button);
		save_password_button.setOnClickListener(this);
		
		if(TextUtils.isEmpty(loginPasswordMd5)){
			Toast.makeText(activity, "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
		}
		
		return false;
	}
	

	/* 
	 * 
	 * @see com.rd.mbservice.activity.BaseActivity#onClick(android.view.View)
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_password_button:
			String orginialPassword = original_password_et.getText().toString().trim();
			if(TextUtils.isEmpty(orginialPassword)){
				Toast.makeText(activity, "请输入原密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(loginPasswordMd5)){
				Toast.makeText(activity, "登录信息失效，请重新登录", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// The trimmed input is hashed and compared with the stored hash, so a wrong old
				// password is rejected before any request is sent.
				if(!loginPasswordMd5.equals(CommonUtil.getMD5Str(orginialPassword))){
					Toast.makeText(activity, "原密码输入错误", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String newPassword = new_password_et.getText().toString();
			if(TextUtils.isEmpty(newPassword)){
				Toast.makeText(activity, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The new password needs six or more characters and must pass
			// CommonUtil.checkPwdInput; a five-character entry fails on length, so checkPwdInput
			// is not called.
			if(newPassword.length() < 6 || !CommonUtil.checkPwdInput(newPassword))
			{
				Toast.makeText(activity, "新密码格式错误，请输入6位及以上的数字或字母或数字字母的组合", Toast.LENGTH_SHORT).show();
				return;
			}
			String newOncePassword = once_new_password_et.getText().toString().trim();
			if(TextUtils.isEmpty(newOncePassword)){
				Toast.makeText(activity, "请再次输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!newOncePassword.equals(newPassword)){
				Toast.makeText(activity, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			oldPwd = CommonUtil.getMD5Str(orginialPassword);
			newPwd = CommonUtil.getMD5Str(newOncePassword);
			// Equal hashes mean the new password is the same as the old one.
			if(oldPwd.equals(newPwd))
			{
				Toast.makeText(activity, "新密码与原密码相同，请重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
			modifyPwd();
			break;

		default:
			break;
		}
		
	}

	public void modifyPwd() {
		this.showProgressDialog();
		requestVo.context = activity;
		requestVo.requestSoap = ModifyPwdParser.getSoapContent(oldPwd,newPwd);
		requestVo.jsonParser = new ModifyPwdParser();
		super.getDataFromServer(requestVo, new DataCallback() {

			@Override
			public void processData(Object response) {
				// Only a Map reply is read; null or any other type counts as failure.
				if(response != null && response instanceof Map<?,?>){
					@SuppressWarnings("unchecked")
					Map<String, Object> responseObj = (Map<String, Object>) response;
					String rspCode = (String) responseObj.get("rspCode");
					String rspDesc = (String)responseObj.get("rspDesc");
					String updateResult = (String)responseObj.get("data");
					// Success needs both rspCode "00000000" and data equal to "succ", ignoring
					// case. A good code with other data shows one failure message; any other code
					// shows another.
					if("00000000".equals(rspCode)&&updateResult!=null){
						if("succ".equalsIgnoreCase(updateResult)){
							// Storing the new hash keeps later old-password checks on this device
							// in step with the server.
							ConfigInfo.setLoginPasswordMd5(newPwd);
							Toast.makeText(activity, "修改密码成功 请牢记新密码",
									Toast.LENGTH_SHORT).show();
							ModifyPasswordActivity.this.finish();
						}else{
							Toast.makeText(activity, "修改密码失败 请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(activity, "更改密码失败 请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "更改密码失败 请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		// Registers this instance on every resume, not just the first.
		MyApplication.activities.add(this);
		super.onResume();
	}
	
	
}
