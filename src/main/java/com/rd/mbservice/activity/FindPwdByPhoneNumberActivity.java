/*
 * Runs a password-reset screen: the user enters a phone number, requests a verification code, then
 * enters the code and a new password twice. onClick validates the input locally and starts two
 * asynchronous chains. The get-code chain calls CommonUtil.getCheckCode with handler and starts a
 * one-second Timer whose ticks reach timerhandler. The submit chain calls
 * CommonUtil.checkCheckCode, whose reply in handler calls modifyPwd, and callBack then opens
 * LoginActivity. phone_number and repassword are written in onClick and read later by handler and
 * modifyPwd, and times, timer and task are shared by the countdown and reSetTimerState.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.myview.Find_Pwd_Dialog;
import com.rd.mbservice.myview.HeadView;
import com.rd.mbservice.parser.updateResultParser;
import com.rd.mbservice.soap.NetUtil;
import com.rd.mbservice.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FindPwdByPhoneNumberActivity extends BaseActivity implements View.OnTouchListener {

	private EditText phone_number_et;
	private EditText input_check_code_et;
	private EditText pwd_et;
	private EditText re_pwd_et;
	private Button get_check_code_bt;
	private Button btn_submit;
	/**
	 * Set only when every submit check passes; modifyPwd reads it later, so it must have been
	 * filled by onClick before handler reaches the success branch.
	 */
	private String repassword;// 再次输入密码
	private boolean showNumber=false;
	private boolean showReNumber=false;
	/**
	 * Refreshed on every button click; handler case 3 formats this value into the success notice.
	 */
	private String phone_number;// 手机号
	private Context context;
	private Activity activity;
	private Find_Pwd_Dialog find_pwd_dialog;
	private Timer timer;
	private TimerTask task;
	/**
	 * Countdown value shared by the TimerTask thread and reSetTimerState. Each tick posts the
	 * current value and then decrements it, so the button shows 60秒 down to 0秒; the 62nd tick,
	 * about 61 s after the click, posts -1 and triggers the reset.
	 */
	private Integer times = 60;
	/**
	 * Ticks come from the Timer's own thread, and this handler carries them to the thread that
	 * created the activity, where the button text can be changed.
	 */
	private Handler timerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:// 倒计时更新
				// This local hides the field and uses the value captured when the message was
				// built, because the field has already been decremented by then.
				Integer times = (Integer) msg.obj;
				if (times < 0) {
					reSetTimerState();
				} else {
					get_check_code_bt.setText(times + "秒");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private RelativeLayout rl_show_pwd_ib;
	private RelativeLayout rl_show_re_pwd_ib;
	
	/**
	 * Both the countdown end and the "phone not found" reply can call this. The null guard makes a
	 * second call do nothing. Only a real reset restores 60 and makes the button clickable again.
	 */
	private void reSetTimerState() {
		if (timer != null && task != null) {
			timer.cancel();
			task.cancel();
			timer = null;
			task = null;
			times = 60;
			get_check_code_bt.setText("获取验证码");
			get_check_code_bt.setClickable(true);
		}
	}

	@Override
	public void loadView() {
		context = this;
		setContentView(R.layout.xhrd_find_pwd_by_phone);
		activity = this;
		LinearLayout head = (LinearLayout) findViewById(R.id.head);
		String title = "找回密码";
		HeadView headView = new HeadView(this, title,
				HeadView.BUTTON_BACK, null);
		View view = headView.getView();
		head.addView(view);
		// The header back button closes the screen with the same slide animation as onBackPressed.
		view.findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(android.R.anim.slide_in_left,
								android.R.anim.slide_out_right);
					}
				});

	}

	@Override
	public boolean initData() {
		// The single dialog built here shows every validation and server message on this screen.
		find_pwd_dialog = new Find_Pwd_Dialog(this);
		find_pwd_dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);// 输入的手机号
		input_check_code_et = (EditText) findViewById(R.id.input_check_code_et);// 验证码
		pwd_et = (EditText) findViewById(R.id.pwd_et);// 新密码
		re_pwd_et = (EditText) findViewById(R.id.re_pwd_et);// 再次输入的密码
		get_check_code_bt = (Button) findViewById(R.id.get_check_code_bt);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		pwd_et.addTextChangedListener(pwdWatcher);
		re_pwd_et.addTextChangedListener(rePwdWatcher);
		get_check_code_bt.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
		rl_show_pwd_ib=(RelativeLayout) findViewById(R.id.rl_show_pwd_ib);
		rl_show_re_pwd_ib=(RelativeLayout) findViewById(R.id.rl_show_re_pwd_ib);
		
		rl_show_pwd_ib.setOnTouchListener(this);
		rl_show_re_pwd_ib.setOnTouchListener(this);
		
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_check_code_bt:
			phone_number = phone_number_et.getText().toString().trim();
			if (TextUtils.isEmpty(phone_number)) {
				find_pwd_dialog.show("请输入您的手机号");
			} else if (!CommonUtil.checkPhoneNum(phone_number)) {
				find_pwd_dialog.show("请输入有效的手机号");
			} else {// 手机号有效
				// The button stays unclickable until reSetTimerState runs, so repeated taps cannot
				// start a second request or a second Timer.
				get_check_code_bt.setClickable(false);
				super.showProgressDialog();
				// The reply to this request is handled in handler case 3, or in case 2 on a
				// network failure.
				CommonUtil.getCheckCode(context, handler, "C", phone_number,"F");
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 14;
						msg.obj = times;
						timerhandler.sendMessage(msg);
						times--;
					}
				};
				// A zero delay makes the first tick fire at once, so "60秒" replaces the button
				// text immediately.
				timer.schedule(task, 0, 1000);
			}
			break;
		case R.id.btn_submit:
			phone_number = phone_number_et.getText().toString().trim();
			if (TextUtils.isEmpty(phone_number)) {
				find_pwd_dialog.show("请输入您的手机号");
			} else if (!CommonUtil.checkPhoneNum(phone_number)) {
				find_pwd_dialog.show("请输入有效的手机号");
			} else {// 手机号有效
				String check_code = input_check_code_et.getText().toString()
						.trim();
				// Codes shorter than six characters are rejected here; longer codes are passed on
				// to the server check.
				if (TextUtils.isEmpty(check_code) || check_code.length() < 6) {
					find_pwd_dialog.show("请输入6位验证码");
				} else {
					String password = pwd_et.getText().toString().trim();
					// 下面是密码和再次输入的密码检查
					if (TextUtils.isEmpty(password)) {
						find_pwd_dialog.show("请输入密码");
					} else if (password.length() < 6
							|| !CommonUtil.checkPwdInput(password)) {
						find_pwd_dialog
								.show("密码格式错误，请输入6位及以上的数字或字母或数字字母的组合");
					} else {// 主密码检查无问题
						repassword = re_pwd_et.getText().toString().trim();
						if (TextUtils.isEmpty(repassword)) {
							find_pwd_dialog.show("请再次输入密码");
						} else if (repassword.length() < 6
								|| !CommonUtil.checkPwdInput(repassword)) {
							find_pwd_dialog
									.show("密码格式错误，请输入6位及以上的数字或字母或数字字母的组合");
						} else {
							// Both values are compared after trimming, so entries that differ only
							// in outer spaces count as equal.
							if (!password.equals(repassword)) {
								find_pwd_dialog.show("两次新密码输入不一致，请重新输入");
							} else {
								super.showProgressDialog();
								// The verdict comes back in handler case 1, which calls modifyPwd
								// only when data is "SUCC".
								CommonUtil.checkCheckCode(
										this,
										this.handler, phone_number, check_code);
							}
						}
					}
				}
			}
			break;
		}
	}

	
	/**
	 * When the field is cleared, it is masked again and its flag is reset, so a field emptied
	 * while revealed does not stay in plain text.
	 */
	TextWatcher pwdWatcher=new TextWatcher() {

		public void afterTextChanged(Editable s) {

			String psd=s.toString().trim();
			if(TextUtils.isEmpty(psd)){
				showNumber=false;
				pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	TextWatcher rePwdWatcher=new TextWatcher() {

		public void afterTextChanged(Editable s) {
			String psd=s.toString().trim();
			if(TextUtils.isEmpty(psd)){
				showReNumber=false;
				re_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	/**
	 * The progress dialog is dismissed before the switch, so every reply, including the error case
	 * 2, closes the spinner opened in onClick.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case 1:// 验证码校验结果
				Map<String, Object> responseObj = (Map<String, Object>) msg.obj;
				// A null or empty reply map is reported as a busy server and stops further
				// handling.
				if (responseObj == null || responseObj.isEmpty()) {
					find_pwd_dialog.show("服务器繁忙，请稍后重试");
					return;
				}
				String rspCode = (String) responseObj.get("rspCode");
				if ("00000000".equals(rspCode)) {
					String data = (String) responseObj.get("data");
					if ("SUCC".equals(data)) {// 验证码验证成功，进入下一步。
						// modifyPwd opens a new progress dialog right after this handler closed
						// the previous one.
						modifyPwd();
					} else {
						find_pwd_dialog.show("验证码不正确");
					}
				} else {// 没有验证通过，返回错误应答。
					String rspDesc = (String) responseObj.get("rspDesc");
					find_pwd_dialog.show(rspDesc);
				}
				break;
			case 3:// 获取验证码结果
				Map<String, Object> response = (Map<String, Object>) msg.obj;
				if (response == null || response.isEmpty()) {
					// An empty get-code reply returns with no message, and the countdown keeps
					// running.
					return;
				}
				String code = (String) response.get("rspCode");
				if ("00000000".equals(code)) {
					String notice = context.getResources().getString(
							R.string.get_checkcode_sucess_by_phone_notice);
					find_pwd_dialog.show(String.format(notice, phone_number));
				} else if ("10700115".equals(code)) {// 该手机号不存在！
					reSetTimerState();
					find_pwd_dialog.show("该手机号不存在!");
				} else {// 失败或异常
					String rspDesc = (String) response.get("rspDesc");
					find_pwd_dialog.show(rspDesc);
				}
				break;
			case 2:// 网络IO异常
				find_pwd_dialog.show("网络异常，请检查网络连接");
				break;
			default:
				break;
			}
			closeProgressDialog();
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends an empty oldPwd, the MD5 of repassword as newPwd and the phone number as regNum.
	 * onClick has already checked that repassword equals the main password. The reply is parsed by
	 * updateResultParser and passed to callBack.
	 */
	private void modifyPwd() {
		super.showProgressDialog();
		RequestVo request = new RequestVo();
		request.context = this;
		HashMap<String, Object> requestParam = new HashMap<String, Object>();
		requestParam.put("oldPwd", "");
		requestParam.put("newPwd", CommonUtil.getMD5Str(repassword));
		requestParam.put("regNum", phone_number);
		request.jsonParser = new updateResultParser();
		request.requestSoap = NetUtil.genRequestSoap(this,
				"INTER00008", requestParam);
		super.getDataFromServer(request, this.callBack);
	}

	/**
	 * With a success code, "SUCC" in any letter case shows a toast, opens LoginActivity and
	 * finishes this screen. "FAIL" only shows a toast. Any other data value shows nothing. A
	 * non-success code shows rspDesc.
	 */
	private DataCallback<Object> callBack = new DataCallback<Object>() {

		@SuppressWarnings("unchecked")
		@Override
		public void processData(Object response) {
			Map<String, Object> responseObj = (Map<String, Object>) response;
			if (responseObj == null || responseObj.isEmpty()) {
				find_pwd_dialog.show("服务器繁忙，请稍后重试");
				return;
			}
			String rspCode = (String) responseObj
					.get("rspCode");
			if ("00000000".equals(rspCode)) {
				String updateResult = (String) responseObj
						.get("data");
				if ("SUCC".equalsIgnoreCase(updateResult)) {
					Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show();
					// 修改成功后跳转到登录页
					Intent intent2Home = new Intent(
							FindPwdByPhoneNumberActivity.this,
							LoginActivity.class);
					startActivity(intent2Home);
					finish();
				} else if ("FAIL".equalsIgnoreCase(updateResult)) {
					Toast.makeText(context, "修改密码不成功", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				String rspDesc = (String) responseObj
						.get("rspDesc");
				find_pwd_dialog.show(rspDesc);
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	/**
	 * Each eye area reveals its password only while it is held down and masks it again on release.
	 * The cursor is placed at the end of the text in both cases. Returning true consumes
	 * ACTION_DOWN, which is what lets the view go on to receive the matching ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(v.getId()==R.id.rl_show_pwd_ib){
				String pw=pwd_et.getText().toString();
				pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwd_et.setSelection(pw.length());
			}else if(v.getId()==R.id.rl_show_re_pwd_ib){
				String rpw=re_pwd_et.getText().toString();
				re_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				re_pwd_et.setSelection(rpw.length());
			}
			break;
		case MotionEvent.ACTION_UP:
			if(v.getId()==R.id.rl_show_pwd_ib){
				String pw=pwd_et.getText().toString();
				pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwd_et.setSelection(pw.length());
			}else if(v.getId()==R.id.rl_show_re_pwd_ib){
				String rpw=re_pwd_et.getText().toString();
				re_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				re_pwd_et.setSelection(rpw.length());
			}
			break;
		default:
			break;
		}
		return true;
	}


}
