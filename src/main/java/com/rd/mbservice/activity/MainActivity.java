/*
 * Hosts three fragments in one container and switches between them from nine clickable views. The
 * fragments are built once through FragmentFactory and tagged "0" to "2", and after that they are
 * only shown or hidden. On load, the activity starts IMService and tries an IM login with the
 * stored account, retrying after each failure until logoutIMService clears
 * MyApplication.isReloginImservice. Back must be pressed twice within three seconds to leave,
 * tracked by a pending Handler message.
 */
package com.rd.mbservice.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rd.mbservice.R;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.fragment.FragmentFactory;
import com.rd.mbservice.myview.SettingSave_tip_Dialog;
import com.rd.mbservice.receiver.IMReceiver;
import com.rd.mbservice.service.IMService;
import com.umeng.analytics.MobclickAgent;
import com.jaltatia.mobile.im.IMChatCallback;
import com.jaltatia.mobile.im.IMChatManager;
import com.jaltatia.mobile.leviathan.application.BaseApplication;

public class MainActivity extends BaseActivity {
    /** fragmentIndex, 表示当前显示fragment页 的下标 */
    public static final String TAB_INDEX = "table_index";
    private LinearLayout ll_person_center, ll_problem_library, ll_setting;
    private ImageView iv_person_center, iv_problem_library, iv_setting;
    private Button bt_person_center, bt_problem_library, bt_setting;
    private SettingSave_tip_Dialog settingSave_tip_dialog;
	private int i = 0;

    @Override
    public void loadView() {
        context = MainActivity.this;
        activity = MainActivity.this;
        // IMService is started on every loadView, before the layout is set.
        startService(new Intent(this, IMService.class));
        setContentView(R.layout.xhrd_index);
        Log.i(MainActivity.class.getSimpleName(), "loadView~~~~~~~~~~~~~~~~~");
    }
    
    @Override
    public boolean initData() {
        // The IM login is tried before the views are bound; it acts only when a stored name and IM
        // password exist and the relogin flag is set.
        loginToImServer();
        ll_person_center = (LinearLayout) findViewById(R.id.ll_person_center);
        ll_problem_library = (LinearLayout) findViewById(R.id.ll_problem_library);
        ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
        bt_person_center = (Button) findViewById(R.id.bt_person_center);
        bt_problem_library = (Button) findViewById(R.id.bt_problem_library);
        bt_setting = (Button) findViewById(R.id.bt_setting);
        iv_person_center = (ImageView) findViewById(R.id.iv_person_center);
        iv_problem_library = (ImageView) findViewById(R.id.iv_problem_library);
        iv_setting = (ImageView) findViewById(R.id.iv_setting);
        iv_person_center.setOnClickListener(this);
        iv_problem_library.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        ll_person_center.setOnClickListener(this);
        ll_problem_library.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        bt_person_center.setOnClickListener(this);
        bt_problem_library.setOnClickListener(this);
        bt_setting.setOnClickListener(this);
        // Shows tabIndex at once, then one second later re-shows the tab from the intent's
        // TAB_INDEX. For example, an extra of 2 shows tab 1 first and then tab 2; without the
        // extra, the value of tabIndex at that moment is used.
        showDetails(tabIndex);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showDetails(getIntent().getIntExtra(TAB_INDEX, tabIndex));
            }
        }, 1000);
        return false;
    }

    /** IM自动登录 */
    public static void loginToImServer() {
        String imAccount = ConfigInfo.getLoginName();
        String imPassword = ConfigInfo.getIMPassword();
        if (!TextUtils.isEmpty(imAccount) && !TextUtils.isEmpty(imPassword)) {
            // Skipped when a user is already logged in, or after logoutIMService has cleared
            // isReloginImservice, which also ends the retry loop below.
            if (!IMChatManager.getInstance().isUserLogged() && MyApplication.isReloginImservice) {
                IMChatManager.getInstance().login(ConfigInfo.getLoginName(),
                        ConfigInfo.getIMPassword(), new IMChatCallback() {

                            @Override
                            public void onProgress(int progress, String status) {
                            }

                            @Override
                            public void onSuccess() {
                                // On success the IM status is saved and the connect-success action
                                // is broadcast from the application context.
                                ConfigInfo.setLoginIMStatus(true);
                                MyApplication.getInstance().sendBroadcast(
                                        new Intent(IMReceiver.IMRECEIVERACTION_CONNECT_SUCCESS));
                                Log.i("XIAOMING", "登录IM成功");
                            }

                            @Override
                            public void onError(int code, String message) {
                                // On failure the session is logged out and its resources released,
                                // then the login is retried after a 5000 ms sleep on the thread
                                // that delivers the callback. This repeats for every error until
                                // the checks above stop it.
                                IMChatManager.getInstance().logout(null);
                                IMChatManager.getInstance().forceReleaseResource();
                                ConfigInfo.setLoginIMStatus(false);
                                Log.e("XIAOMING", "code: " + code + ", message: " + message);
                                Log.e("XIAOMING", "登录IM失败");
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                loginToImServer();
                            }
                        });
            } else {
                Log.i("XIAOMING", "当前IM账户已登录或应用已退出！");
            }
        } else {
            // The empty-credential message is logged only while a debugger is attached.
            if (Debug.isDebuggerConnected()) {
                Log.i("XIAOMING", "当前IM账号或密码为空");
            }
        }
    }

    /** IM服务退出 */
    public static void logoutIMService() {
        // Cleared before logout so that a pending onError retry in loginToImServer stops at its
        // flag check.
        MyApplication.isReloginImservice = false; // 退出登录方法
        IMChatManager.getInstance().logout(new IMChatCallback() {
            @Override
            public void onSuccess() {
                Log.i("XIAOMING", "退出IM成功");
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        i = 0;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the tip dialog if it is still showing when the activity is destroyed.
        if (settingSave_tip_dialog != null && settingSave_tip_dialog.isShowing()) {
            settingSave_tip_dialog.dismiss();
        }
    }

    /**
     * Last tab chosen by the user, from 0 to 2; it is also the fallback for the delayed intent
     * lookup in initData.
     */
    private int tabIndex = 1;

    @Override
    public void onClick(View v) {
        // The icon, the layout and the button of each tab all lead to the same branch, and the
        // analytics call is wrapped so a failure there cannot block the switch.
        switch (v.getId()) {
        case R.id.ll_person_center:
        case R.id.iv_person_center:
        case R.id.bt_person_center:
            try {
                MobclickAgent.onEvent(activity, "personcenter");
            } catch (Exception e) {

            }
            tabIndex = 0;
            showDetails(0);
            break;
        case R.id.ll_problem_library:
        case R.id.iv_problem_library:
        case R.id.bt_problem_library:
            try {
                MobclickAgent.onEvent(activity, "askQuestion");
            } catch (Exception e) {

            }
            tabIndex = 1;
            showDetails(1);
            break;
        case R.id.ll_setting:
        case R.id.iv_setting:
        case R.id.bt_setting:
            try {
                MobclickAgent.onEvent(activity, "setup");
            } catch (Exception e) {

            }
            tabIndex = 2;
            showDetails(2);
            break;

        default:
            break;
        }

    }

    private Context context;
    private Activity activity;

    private void showDetails(int index) {
        // Fragments are created only while tag "0" is missing. All three are added hidden and
        // executed at once so that the lookups below find them.
        if (getSupportFragmentManager().findFragmentByTag(String.valueOf(0)) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < 3; i++) {
                Fragment frag = FragmentFactory.createFragment(i);
                ft.add(R.id.layout_content, frag, String.valueOf(i)).hide(frag);
            }
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }

        // Resets every tab to its normal look; the switch at the end highlights only the selected
        // one.
        bt_person_center.setTextColor(getResources().getColor(R.color.base_text));
        bt_problem_library.setTextColor(getResources().getColor(R.color.base_text));
        bt_setting.setTextColor(getResources().getColor(R.color.base_text));
        iv_person_center.setBackgroundResource(R.drawable.base_person_center);
        iv_problem_library.setBackgroundResource(R.drawable.base_problem);
        iv_setting.setBackgroundResource(R.drawable.base_setting);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Shows only the fragment at index; an index outside 0 to 2 hides all three and highlights
        // none.
        for (int i = 0; i < 3; i++) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (i == index)
                ft.show(frag);
            else
                ft.hide(frag);
        }
        // Committed and executed immediately so the shown fragment is in place when the method
        // returns.
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        getSupportFragmentManager().executePendingTransactions();

        switch (index) {
        case 0:
            iv_person_center.setBackgroundResource(R.drawable.base_person_center_select);
            bt_person_center.setTextColor(getResources().getColor(R.color.gold_yellow));
            break;
        case 1:
            iv_problem_library.setBackgroundResource(R.drawable.base_problem_select);
            bt_problem_library.setTextColor(getResources().getColor(R.color.gold_yellow));
            break;
        case 2:
            iv_setting.setBackgroundResource(R.drawable.base_setting_select);
            bt_setting.setTextColor(getResources().getColor(R.color.gold_yellow));
            break;

        default:
            break;
        }
    }

    /**
     * What matters is a message id of its own, taken from BaseApplication.getLoaderId(); no
     * payload is sent with it.
     */
    private static final int PRESS_BACK = BaseApplication.getLoaderId();
    private Handler handler = new Handler();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // No pending PRESS_BACK means this is the first press, so a hint is shown and the message
        // is posted with a 3000 ms delay. While the message is pending, a second press clears the
        // activity stack and finishes.
        if (!handler.hasMessages(PRESS_BACK)) {
            Toast.makeText(this, getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(PRESS_BACK, 3000);
        } else {
            clearActStacK();
            finish();
            flag = true; // handled: the key-up must not reach onBackPressed, which would reopen Splash
        }
        return flag;
    }

    /**
     * Confirming the dialog exits the whole app through MyApplication.exitApp; cancelling does
     * nothing.
     */
    private void showNoSavedDialog() {
        settingSave_tip_dialog = new SettingSave_tip_Dialog(MainActivity.this,
                new SettingSave_tip_Dialog.OperateBack() {
                    @Override
                    public void confirm() {
                        MyApplication.getInstance().exitApp();
                    }

                    @Override
                    public void cancel() {
                    }
                });
        // The window type is set to TYPE_SYSTEM_ALERT before the dialog is shown.
        settingSave_tip_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        settingSave_tip_dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 实例化activity所需的数据信息
        super.onNewIntent(intent);
        // A reused instance switches to the intent's TAB_INDEX, using 1 when the extra is absent;
        // tabIndex itself is not changed.
        showDetails(intent.getIntExtra(TAB_INDEX, 1));
    }

    /**
     * Posts notification id 0. Tapping it reopens this activity with SINGLE_TOP and TAB_INDEX 1,
     * so a running top instance receives it through onNewIntent.
     */
    private void test() {
        Notification notification = new Notification();
        // 设置通知提示信息
        notification.icon = R.drawable.motherservice_launcher;
        // 设置最终的提示方式
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // The defaults are OR-ed together so that lights, vibration and sound all apply, and
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainActivity.TAB_INDEX, 1);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.tickerText = "haha.......";
        notification.setLatestEventInfo(context, "", notification.tickerText, pi);

        // 加载通知提示管理器对象
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 执行通知
        nm.notify(0, notification);
    }
}
