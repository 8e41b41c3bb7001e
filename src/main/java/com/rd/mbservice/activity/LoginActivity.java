/*
 * Collects a user name and password, checks that both are non-empty after trimming, hashes the
 * password with CommonUtil.getMD5Str and sends it through getDataFromServer in a SOAP body built
 * by LoginParser. The parsed reply map decides what happens next. A success code stores the token,
 * the user profile and the login flags in ConfigInfo. It then opens either the IM chat for a
 * pending conversationInfo or MainActivity, with an isUserDiff flag that tells whether the account
 * changed. Holding the reveal area shows the password in plain text, and back must be pressed
 * twice within three seconds to leave.
 */
package com.rd.mbservice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.info.RequestVo;
import com.rd.mbservice.info.UserInfo;
import com.rd.mbservice.parser.LoginParser;
import com.rd.mbservice.thread.ThreadPoolManager;
import com.rd.mbservice.utils.CommonUtil;
import com.rd.mbservice.voice.model.ConversationInfo;
import com.rd.mbservice.voice.voip.im.BussinessIMChatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnTouchListener {
    private Activity activity;
    private EditText login_name_et, login_password_et;
    private RequestVo vo;
    /**
     * Last reply map from the server; it is kept across attempts and replaced only when a new
     * reply is a Map.
     */
    private Map<String, Object> results;
    private Button login_button;
    private TextView tv_lostpwd;
    private RelativeLayout rl_show_password_ib;
    /**
     * Chat to open after a successful login; when it is null, the login goes to MainActivity
     * instead.
     */
    private ConversationInfo conversationInfo;
    /**
     * Back presses since the last reset; it is set back to 0 by onResume and by a timer thread
     * three seconds after the first press.
     */
    private int backPressCount = 0;

    @Override
    public void loadView() {
        setContentView(R.layout.xhrd_login);
        activity = this;
        if (getIntent() != null) {
            // The extra may be absent, which leaves conversationInfo null and routes a successful
            // login to MainActivity.
            conversationInfo = (ConversationInfo) getIntent().getSerializableExtra(
                    "conversationInfo");
        }
    }

    /**
     * A reused activity takes the chat target from the newest intent, and an intent without the
     * extra clears it to null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // 实例化activity所需的数据信息
        conversationInfo = (ConversationInfo) intent.getSerializableExtra("conversationInfo");
        super.onNewIntent(intent);
    }

    @Override
    public boolean initData() {
        // The returned instance is not kept; only the call itself matters here.
        ThreadPoolManager.getInstance();
        vo = new RequestVo();
        // The request carries this activity as its context for every later getDataFromServer call.
        vo.context = activity;

        login_name_et = (EditText) findViewById(R.id.login_name_et);
        login_password_et = (EditText) findViewById(R.id.login_password_et);
        login_button = (Button) findViewById(R.id.login_button);
        tv_lostpwd = (TextView) findViewById(R.id.tv_lostpwd);
        // Watching the password lets the field fall back to masked mode whenever it is cleared.
        login_password_et.addTextChangedListener(mTextWatcher);
        login_button.setOnClickListener(this);
        tv_lostpwd.setOnClickListener(this);
        rl_show_password_ib = (RelativeLayout) findViewById(R.id.rl_show_password_ib);
        // A touch listener rather than a click listener, so the password is revealed only while
        // the finger is down; see onTouch.
        rl_show_password_ib.setOnTouchListener(this);
        // 关于edittext框的展示名与密码
        if (!TextUtils.isEmpty(ConfigInfo.getLoginName()) && !"".equals(ConfigInfo.getLoginName())) {
            login_name_et.setText(ConfigInfo.getLoginName());
            login_password_et.setFocusable(true);
            login_password_et.setFocusableInTouchMode(true);
            login_password_et.requestFocus();
        }
        return false;
    }

    /**
     * True while the click toggle shows the password as plain text; it is cleared when the field
     * becomes empty.
     */
    private boolean showNumber = false;

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so a field holding only spaces also counts as empty and forces
            // masking.
            if (TextUtils.isEmpty(s.toString().trim())) {
                showNumber = false;
                login_password_et.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_show_password_ib:
            // 设置显示密码
            String pw = login_password_et.getText().toString().trim();
            // Toggling is refused for an empty password and only shows a prompt.
            if (TextUtils.isEmpty(pw)) {
                Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Flips the state, then puts the caret at the trimmed text length after swapping the
            // transformation method.
            showNumber = !showNumber;
            if (showNumber) {
                login_password_et
                        .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                login_password_et.setSelection(pw.length());
            } else {
                login_password_et.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                login_password_et.setSelection(pw.length());
            }
            break;

        case R.id.tv_lostpwd:
            Intent intentFindPwdByPhone = new Intent(this, FindPwdByPhoneNumberActivity.class);
            startActivity(intentFindPwdByPhone);
            break;
        case R.id.login_button:
            try {
                // Analytics errors are swallowed so they cannot stop the login.
                MobclickAgent.onEvent(activity, "loginClickdoc");
            } catch (Exception e) {

            }
            // 用户名
            String name = login_name_et.getText().toString().trim();
            // An empty or whitespace-only name shows a prompt, focuses the name field and sends no
            // request.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(activity, "请输入用户名", Toast.LENGTH_SHORT).show();
                login_name_et.setFocusable(true);
                login_name_et.setFocusableInTouchMode(true);
                login_name_et.requestFocus();
                return;
            }
            // 密码
            String password = login_password_et.getText().toString().trim();
            // The same check applies to the password, which receives the focus instead.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                login_password_et.setFocusable(true);
                login_password_et.setFocusableInTouchMode(true);
                login_password_et.requestFocus();
                return;
            }

            // From here on only the digest is used: the same string is saved in ConfigInfo and
            // placed in the SOAP body.
            password = CommonUtil.getMD5Str(password);
            ConfigInfo.setLoginPasswordMd5(password);
            // Parser and body are replaced on the shared vo for each attempt, while the context
            // set in initData stays.
            vo.jsonParser = new LoginParser();
            vo.requestSoap = LoginParser.getSoapContent(name, password);

            showProgressDialog();
            getDataFromServer(vo, new DataCallback<Object>() {
                @Override
                public void processData(Object object) {
                    // The dialog opened before the request is closed first, whatever the reply.
                    closeProgressDialog();
                    // A null or non-Map reply leaves results unchanged; on a first attempt it
                    // stays null, so only the button is re-enabled.
                    if (object != null && object instanceof Map) {
                        results = (Map<String, Object>) object;
                    }
                    if (results != null) {
                        String rspCode = (String) results.get("rspCode");
                        String tokenId = (String) results.get("tokenId");
                        UserInfo userInfo = (UserInfo) results.get("data");
                        // The token is saved whenever it is present, before the response code is
                        // checked.
                        if (!TextUtils.isEmpty(tokenId)) {
                            ConfigInfo.setTokenId(tokenId);
                        }

                        // Only the exact code string 00000000 takes the success path.
                        if (!TextUtils.isEmpty(rspCode) && rspCode.equals("00000000")) {
                            Toast.makeText(activity, "登录成功，正在跳转界面……", Toast.LENGTH_SHORT).show();
                            // MainActivity.loginToImServer reads this flag and logs in to IM only
                            // while it is true.
                            MyApplication.isReloginImservice = true; // 重新登录IM服务

                            // With a pending conversation, the chat opens with isNotifer set; the
                            // code below still saves the profile but does not start MainActivity.
                            if (conversationInfo != null) {
                                Intent chatIntent = new Intent(LoginActivity.this,
                                        BussinessIMChatActivity.class);
                                chatIntent.putExtra("conversationInfo", conversationInfo);
                                chatIntent.putExtra("isNotifer", true);
                                startActivity(chatIntent);
                                LoginActivity.this.finish();
                            }

                            // The profile fields are copied into ConfigInfo; the stored user name
                            // becomes the prefill that initData shows next time.
                            String userId = userInfo.getUserId();// 账号
                            String userName = userInfo.getUserName();
                            String voipAccount = userInfo.getVoipAccount();
                            ConfigInfo.setLoginName(userName);
                            ConfigInfo.setLoginStatus(true);
                            ConfigInfo.setVoipAccount(voipAccount);
                            ConfigInfo.setCloudVoipAccount(userInfo);
                            ConfigInfo.setHeadIcoUrl(userInfo.getPicUrl());
                            ConfigInfo.setname(userInfo.getNickName());

                            // Compares the stored id with the new one. For example, a stored null
                            // or a different id gives isUserDiff true, and the same id gives
                            // false.
                            String oldUserId = "";
                            if (ConfigInfo.getUserInfo()[0] != null) {
                                oldUserId = ConfigInfo.getUserInfo()[0];
                            }
                            ConfigInfo.setUserInfo(userId, userName);
                            Intent mainIntent = new Intent();
                            if (oldUserId.equals(userId)) {
                                mainIntent.putExtra("isUserDiff", false);
                            } else {
                                mainIntent.putExtra("isUserDiff", true);
                            }
                            mainIntent.setClass(activity, MainActivity.class);

                            Log.i(LoginActivity.class.getSimpleName(), "mainIntent~~~~~~~~~~~~~~~~~");
                            // MainActivity is started only on the normal path; this activity
                            // finishes on both paths.
                            if (conversationInfo == null) {
                                activity.startActivity(mainIntent);
                            }
                            activity.finish();
                        } else if (!TextUtils.isEmpty(rspCode)
                                && (rspCode.equals("10100009") || rspCode.equals("10700115")
                                        || rspCode.equals("10700121") || rspCode
                                            .equals("10700122"))) {
                            // For these four codes the server's rspDesc is shown; any other code
                            // gets a generic retry message.
                            Toast.makeText(activity, "登录失败," + results.get("rspDesc"),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, "登录失败，请稍候再试，或重启客户端再试",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // Runs for every reply, including null and non-Map ones.
                    login_button.setEnabled(true);
                }
            });
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press shows a hint and is consumed, and a background thread clears the counter
        // after 3000 ms. A second press within that window calls clearActStacK and then falls
        // through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            if (backPressCount == 1) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            backPressCount = 0;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        super.run();
                    }
                }.start();
                return true;
            }
            clearActStacK();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void progressDate(boolean isUpdate) {
        super.progressDate(isUpdate);
    }

    @Override
    protected void onResume() {
        backPressCount = 0;
        // Registers this activity in the application's activity list on every resume.
        MyApplication.activities.add(this);
        super.onResume();
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_DOWN with text shows the password as plain text and ACTION_UP masks it again; an
        // empty field only gets a prompt on down.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: // 手指按下
            String pw = login_password_et.getText().toString().trim();

            if (TextUtils.isEmpty(pw)) {
                Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
                return false;
            }

            login_password_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The caret is placed at the trimmed length after the method swap.
            login_password_et.setSelection(pw.length());

            break;

        case MotionEvent.ACTION_UP: // 手指松开
            String pw1 = login_password_et.getText().toString().trim();

            login_password_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // The release path masks the field without checking whether it is empty.
            login_password_et.setSelection(pw1.length());

            break;

        }
        return false;
    }
}
