/*
 * Checks the settings tab and the password reset reached from login against the server fixture's
 * settings store and account: password change, check-code reset, feedback, about, update check,
 * logout and the notifications row. settingsTab logs in, builds the main screen and switches to
 * the settings tab; openRow then clicks a row and opens the screen it started. Assertions read
 * server().store and account() directly, so they see what the requests changed. restorePassword
 * puts the original password hash back after every test, because the password is account state
 * that later tests log in with.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rd.mbservice.activity.AboutUsActivity;
import com.rd.mbservice.activity.FeedbackActivity;
import com.rd.mbservice.activity.FindPwdByPhoneNumberActivity;
import com.rd.mbservice.activity.LoginActivity;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.activity.ModifyPasswordActivity;
import com.rd.mbservice.activity.NotificationsSetActivity;
import com.rd.mbservice.activity.SplashActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.fragment.BaseFragment;
import com.rd.mbservice.myview.Find_Pwd_Dialog;
import com.rd.mbservice.myview.Update_Dialog;
import com.rd.mbservice.thread.GetTokenThread;
import com.rd.mbservice.thread.UpdateThread;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** The settings tab (MainActivity tab 2) and the password reset opened from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The reset flow's phone number; the server keeps the check code it sends under this key in
	 * settings.checkCodes.
	 */
	private static final String PHONE = "13800000001";

	@BeforeClass
	public static void startServer() {
		server();
	}

	@After
	public void restorePassword() {
		// Runs even after a failed assertion, so a half-finished change or reset cannot leave the
		// next test logging in with the wrong password.
		account().put("password", ConfigInfo.getPassWordMd5(PASSWORD));
	}

	private static JSONObject settingsStore() {
		// The settings part of the server store, which holds check codes, feedback and the latest
		// version.
		return server().store.getJSONObject("settings");
	}

	/** The main screen of a logged-in doctor, on the settings tab. */
	private static MainActivity settingsTab() {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		onScreen(main.findViewById(R.id.bt_setting)).performClick();
		// rl_logout being findable is the sign that the settings fragment's views exist.
		idleUntil("the settings tab", () -> main.findViewById(R.id.rl_logout) != null);
		return main;
	}

	/** Clicks a row of the settings tab and opens the screen it starts. */
	private static <T extends Activity> T openRow(int row) {
		MainActivity main = settingsTab();
		onScreen(main.findViewById(row)).performClick();
		// open builds the screen from the intent the clicked row started.
		return open(nextStarted(main));
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) onScreen(screen.findViewById(id))).setText(text);
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog(); // may be another dialog, such as the progress shown meanwhile
		// A missing or dismissed dialog reads as empty text, so wait conditions can poll this
		// before any reply arrives.
		TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
		return text == null ? "" : text.getText().toString();
	}

	private static ModifyPasswordActivity modifyPassword(String old, String first, String again) {
		ModifyPasswordActivity screen = openRow(R.id.rl_alter_password);
		type(screen, R.id.original_password_et, old);
		type(screen, R.id.new_password_et, first);
		type(screen, R.id.once_new_password_et, again);
		// Saves without waiting, so callers either read the toast of an immediate local refusal or
		// wait for the screen to finish.
		onScreen(screen.findViewById(R.id.save_password_button)).performClick();
		return screen;
	}

	private static boolean logsIn(String password) {
		// Clears toasts so a failure toast from an earlier attempt cannot satisfy this wait.
		ShadowToast.reset();
		// Each attempt starts from a new server token before the login screen is built.
		ConfigInfo.setTokenId(server().newToken());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name_et, DOCTOR);
		type(login, R.id.login_password_et, password);
		onScreen(login.findViewById(R.id.login_button)).performClick();
		// Waits for either outcome: a failure toast or any started screen.
		idleUntil("the login reply", () -> toast() != null && toast().startsWith("登录失败")
				|| shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		// Only a start of MainActivity counts as logged in; any other start, or none, counts as
		// refused.
		return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void changedPasswordIsKeptAndLogsInAfterwards() {
		ModifyPasswordActivity screen = modifyPassword(PASSWORD, "abc1234", "abc1234");
		// A successful change finishes the screen.
		idleUntil("the change", screen::isFinishing);
		assertEquals("修改密码成功 请牢记新密码", toast());
		String md5 = ConfigInfo.getPassWordMd5("abc1234");
		assertEquals(md5, account().getString("password"));
		assertEquals(md5, ConfigInfo.getLoginPasswordMd5()); // a second change checks against the new one
		// The old password now fails and the new one works, both checked through a real login
		// request.
		assertFalse(logsIn(PASSWORD));
		assertTrue(logsIn("abc1234"));
	}

	@Test
	public void wrongOldPasswordAndMismatchedNewOnesAreRefused() {
		ModifyPasswordActivity screen = modifyPassword("654321", "abc1234", "abc1234");
		// A wrong old password is refused at once, since the toast is read without any wait.
		assertEquals("原密码输入错误", toast());
		type(screen, R.id.original_password_et, PASSWORD);
		// The old password is now right, but the confirmation differs: abc1234 against abc12345,
		// the first new field still holding abc1234 from before.
		type(screen, R.id.once_new_password_et, "abc12345");
		onScreen(screen.findViewById(R.id.save_password_button)).performClick();
		assertEquals("两次密码输入不一致，请重新输入", toast());
		assertFalse(screen.isFinishing());
		// Neither refusal changed the stored hash.
		assertEquals(ConfigInfo.getPassWordMd5(PASSWORD), account().getString("password"));
	}

	/** The reset screen as the login screen opens it, after asking for a check code for the phone. */
	private static FindPwdByPhoneNumberActivity resetScreenWithCode(String phone) {
		// The login screen gets a new token before it is built, as in logsIn.
		ConfigInfo.setTokenId(server().newToken());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		onScreen(login.findViewById(R.id.tv_lostpwd)).performClick();
		FindPwdByPhoneNumberActivity screen = open(shadowOf(login).getNextStartedActivity());
		type(screen, R.id.phone_number_et, phone);
		onScreen(screen.findViewById(R.id.get_check_code_bt)).performClick();
		// Waits for the reset dialog to show a non-empty title, which is the server's reply about
		// the phone; a sent code and an unknown phone both end here.
		idleUntil("the check code reply", () -> ShadowDialog.getLatestDialog() instanceof Find_Pwd_Dialog
				&& !dialogText(R.id.find_pwd_title_tx).isEmpty());
		return screen;
	}

	private static void submit(FindPwdByPhoneNumberActivity screen, String code, String password) {
		// Dismisses the reply dialog first, so dialogText reads empty until the next reply's
		// dialog shows.
		ShadowDialog.getLatestDialog().dismiss();
		type(screen, R.id.input_check_code_et, code);
		type(screen, R.id.pwd_et, password);
		// The same password goes in both fields, so only the check code decides the outcome.
		type(screen, R.id.re_pwd_et, password);
		onScreen(screen.findViewById(R.id.btn_submit)).performClick();
	}

	@Test
	public void passwordIsResetWithTheCodeSentToThePhone() {
		FindPwdByPhoneNumberActivity screen = resetScreenWithCode(PHONE);
		assertEquals("验证码已发送到手机" + PHONE + "，请注意查收", dialogText(R.id.find_pwd_title_tx));
		TextView button = screen.findViewById(R.id.get_check_code_bt);
		// Button text ending in 秒 shows the countdown has begun, and the button must then not be
		// clickable.
		idleUntil("the 60 s countdown", () -> button.getText().toString().endsWith("秒"));
		assertFalse(button.isClickable());
		// Reads the code the server generated for PHONE, so the test does not depend on how codes
		// are made.
		String code = settingsStore().getJSONObject("checkCodes").getJSONObject(PHONE).getString("code");
		submit(screen, code, "reset99");
		Intent next = nextStarted(screen);
		// The right code sends the user back to login and stores the new hash.
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ConfigInfo.getPassWordMd5("reset99"), account().getString("password"));
	}

	@Test
	public void wrongCheckCodeAndUnknownPhoneAreRefused() {
		FindPwdByPhoneNumberActivity screen = resetScreenWithCode(PHONE);
		String code = settingsStore().getJSONObject("checkCodes").getJSONObject(PHONE).getString("code");
		// Picks a code that is sure to differ from the real one: 000000, or 111111 if the real
		// code happens to be 000000.
		submit(screen, code.equals("000000") ? "111111" : "000000", "reset99");
		idleUntil("the refusal", () -> "验证码不正确".equals(dialogText(R.id.find_pwd_title_tx)));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(ConfigInfo.getPassWordMd5(PASSWORD), account().getString("password"));

		// An unknown number gets its own reply, and no check code is stored under it.
		resetScreenWithCode("13900000000");
		assertEquals("该手机号不存在!", dialogText(R.id.find_pwd_title_tx));
		assertNull(settingsStore().getJSONObject("checkCodes").get("13900000000"));
	}

	@Test
	public void feedbackTextIsKeptOnTheServer() {
		FeedbackActivity screen = openRow(R.id.rl_tickling);
		type(screen, R.id.advises_et, "希望增加夜间模式");
		// The counter shows 492 left after 8 typed characters, so the limit is 8 + 492 = 500.
		assertEquals("你还可以再输入492字", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());
		onScreen(screen.findViewById(R.id.submit_ib)).performClick();
		idleUntil("the feedback reply", screen::isFinishing);
		assertEquals("意见发表成功，感谢您的参与！", toast());
		JSONArray kept = settingsStore().getJSONArray("feedback");
		// The newest entry is the last one in the array, and it carries both the text and the
		// logged-in user's id.
		JSONObject last = kept.getJSONObject(kept.size() - 1);
		assertEquals("希望增加夜间模式", last.getString("suggContent"));
		assertEquals(account().getString("userId"), last.getString("userId"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// Counting before and comparing after proves that the refusal sent nothing.
		int before = settingsStore().getJSONArray("feedback").size();
		FeedbackActivity screen = openRow(R.id.rl_tickling);
		onScreen(screen.findViewById(R.id.submit_ib)).performClick();
		assertEquals("内容不能为空", toast());
		assertFalse(screen.isFinishing());
		assertEquals(before, settingsStore().getJSONArray("feedback").size());
	}

	@Test
	public void aboutShowsTheVersionAndCallsTheNumber() throws Exception {
		AboutUsActivity screen = openRow(R.id.rl_about_us);
		String versionName = screen.getPackageManager().getPackageInfo(screen.getPackageName(), 0).versionName;
		// The label must match the installed package's versionName.
		assertEquals(versionName, ((TextView) screen.findViewById(R.id.version_tv)).getText().toString());
		TextView phone = screen.findViewById(R.id.telephone_tv);
		onScreen(phone).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		// The phone row places a call with ACTION_CALL on tel: plus the shown number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + phone.getText(), call.getDataString());
		onScreen(screen.findViewById(R.id.web_address_tv)).performClick();
		// The web address row opens its site address as the intent's data.
		assertEquals("http://www.company.example", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	/** Waits for an update dialog other than the last one to be shown, and returns it. */
	private static Dialog updateDialog(Dialog last) {
		// attached, not just showing: the update thread is done adding its window before the test ends;
		// peekDecorView, as getDecorView from this thread would race the dialog's own setContentView
		idleUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof Update_Dialog
				&& ShadowDialog.getLatestDialog() != last
				&& ShadowDialog.getLatestDialog().getWindow().peekDecorView() != null
				&& ShadowDialog.getLatestDialog().getWindow().peekDecorView().isAttachedToWindow());
		// Passing null to updateDialog accepts any update dialog; passing the previous one forces
		// the wait to see a new one.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void updateCheckAndStartAgreeOnTheServersOneLatestVersion() {
		MainActivity main = settingsTab();
		onScreen(main.findViewById(R.id.rl_update_examine)).performClick();
		Dialog upToDate = updateDialog(null); // the shipped latest version is the app's own
		// With nothing newer, the download button stays hidden.
		assertEquals(View.GONE, upToDate.findViewById(R.id.update_confirm_ib).getVisibility());
		onScreen(upToDate.findViewById(R.id.update_bt_confirm)).performClick();
		idleUntil("the dialog closed", () -> !upToDate.isShowing());

		// shipped keeps the latest version as text so it can be put back later.
		JSONObject latest = settingsStore().getJSONObject("latestVersion");
		String shipped = latest.toJSONString();
		// Raises the server's latest version to 1.0.1, in both apkCode and versionNum.
		latest.put("apkCode", "UNION_A_B_V1.0.1_20150801");
		latest.put("versionNum", "1.0.1");
		// finally puts the shipped version back even when an assertion fails, because later tests
		// and the start-up check read it.
		try {
			onScreen(main.findViewById(R.id.rl_update_examine)).performClick();
			Dialog offer = updateDialog(upToDate);
			assertTrue(((TextView) offer.findViewById(R.id.update_version_new_tx)).getText().toString().endsWith("1.0.1"));
			assertEquals(View.VISIBLE, offer.findViewById(R.id.update_confirm_ib).getVisibility());
			Robolectric.buildActivity(SplashActivity.class).setup(); // the start-up check offers the same
			Dialog atStart = updateDialog(offer);
			assertTrue(((TextView) atStart.findViewById(R.id.update_version_new_tx)).getText().toString().endsWith("1.0.1"));
		} finally {
			// Stores a new object parsed from the saved text in place of the edited one.
			settingsStore().put("latestVersion", JSON.parseObject(shipped));
		}
	}

	@Test
	public void logoutClearsTheLoginAndOpensLogin() {
		MainActivity main = settingsTab();
		// The token is kept so the test can check that the server dropped it at logout.
		String token = ConfigInfo.getTokenId();
		onScreen(main.findViewById(R.id.rl_logout)).performClick();
		Intent next = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(ConfigInfo.getLoginStatus());
		assertFalse(server().tokens.containsKey(token));
		// After logout a new token is fetched, which the server maps to an empty user, the
		// anonymous state.
		idleUntil("an anonymous token", () -> "".equals(server().tokens.get(ConfigInfo.getTokenId())));
	}

	@Test
	public void notificationsRowOpensTheNotificationSettings() {
		MainActivity main = settingsTab();
		onScreen(main.findViewById(R.id.rl_notifications_set)).performClick();
		// Checked without waiting: the row starts NotificationsSetActivity straight from the
		// click.
		assertEquals(NotificationsSetActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckAndLogoutLeaveNoThreadBehind() {
		// The threads alive now are the baseline given to runs, so threads left by earlier tests
		// are not counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		MainActivity main = settingsTab();
		onScreen(main.findViewById(R.id.rl_update_examine)).performClick();
		Dialog upToDate = updateDialog(null);
		onScreen(upToDate.findViewById(R.id.update_bt_confirm)).performClick();
		onScreen(main.findViewById(R.id.rl_logout)).performClick(); // its request, then a new token
		nextStarted(main);
		idleUntil("an anonymous token", () -> "".equals(server().tokens.get(ConfigInfo.getTokenId())));
		// Waits, with the longer limit passed to idleUntil, until the update check, the fragment's
		// BaseTask and the token fetch have no threads left beyond the baseline.
		idleUntil("the update check, the logout request and the token fetch to end", () -> !runs(before, UpdateThread.class.getName())
				&& !runs(before, BaseFragment.class.getName() + "$BaseTask") && !runs(before, GetTokenThread.class.getName()), 5);
	}
}
