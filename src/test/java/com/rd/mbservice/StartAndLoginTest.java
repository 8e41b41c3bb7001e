package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.rd.mbservice.activity.BaseActivity;
import com.rd.mbservice.activity.FindPwdByPhoneNumberActivity;
import com.rd.mbservice.activity.LoginActivity;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.activity.SplashActivity;
import com.rd.mbservice.config.ConfigInfo;
import com.rd.mbservice.myview.Init_Fail_Dialog;
import com.rd.mbservice.voice.model.ConversationInfo;
import com.rd.mbservice.voice.voip.im.BussinessIMChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@BeforeClass
	public static void startServer() {
		server();
	}

	@Test
	public void startRegistersTheDeviceThenOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(server().tokens.containsKey(ConfigInfo.getTokenId()));
		assertEquals(server().store.getString("imPassword"), ConfigInfo.getIMPassword());
	}

	@Test
	public void startAfterALoginKeepsItAndOpensTheMainScreen() {
		LoginActivity login = loginScreen();
		typeAndLogin(login, DOCTOR, PASSWORD);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isLogged", false));
		MainActivity main = open(next);
		idleUntil("the problem library or a refusal", () -> "未登录".equals(toast())
				|| texts(main.getWindow().getDecorView()).contains("孕早期出血正常吗？"));
		assertNotEquals("未登录", toast());
		assertTrue(ConfigInfo.getLoginStatus());
	}

	@Test
	public void aRefusedRegistrationShowsTheFailureDialogAndStaysUntilRetryOpensLogin() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null); // a device with no id is refused
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleUntil("the failure dialog", () -> ShadowDialog.getLatestDialog() instanceof Init_Fail_Dialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.fail_title_tx)).getText().toString().contains("10100003"));
		try {
			Thread.sleep(3500); // past the splash's own timer
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		onScreen(dialog.findViewById(R.id.fail_confirm_ib)).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	private LoginActivity loginScreen() {
		ConfigInfo.setTokenId(server().newToken());
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void typeAndLogin(LoginActivity login, String name, String password) {
		((TextView) onScreen(login.findViewById(R.id.login_name_et))).setText(name);
		((TextView) onScreen(login.findViewById(R.id.login_password_et))).setText(password);
		onScreen(login.findViewById(R.id.login_button)).performClick();
	}

	@Test
	public void loginKeepsTheUserAndOpensTheMainScreen() {
		LoginActivity login = loginScreen();
		typeAndLogin(login, DOCTOR, PASSWORD);
		Intent next = nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ConfigInfo.getLoginStatus());
		assertEquals(DOCTOR, ConfigInfo.getLoginName());
		assertEquals(DOCTOR, server().tokens.get(ConfigInfo.getTokenId()));
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		LoginActivity login = loginScreen();
		typeAndLogin(login, "", PASSWORD);
		assertEquals("请输入用户名", toast());
		typeAndLogin(login, DOCTOR, "");
		assertEquals("请输入密码", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aRefusedLoginShowsTheServersReason() {
		LoginActivity login = loginScreen();
		typeAndLogin(login, DOCTOR, "wrong1");
		idleUntil("the refusal", () -> toast() != null && toast().startsWith("登录失败"));
		assertEquals("登录失败,密码错误", toast());
		assertFalse(ConfigInfo.getLoginStatus());
	}

	@Test
	public void theLostPasswordLinkOpensTheResetScreen() {
		LoginActivity login = loginScreen();
		onScreen(login.findViewById(R.id.tv_lostpwd)).performClick();
		assertEquals(FindPwdByPhoneNumberActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startAndLoginLeaveNoThreadBehind() {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LoginActivity login = open(nextStarted(splash)); // opened by the splash's timer thread
		typeAndLogin(login, DOCTOR, PASSWORD);
		nextStarted(login);
		idleUntil("the splash's timer and the login request to end",
				() -> !runs(before, SplashActivity.class.getName() + "$") && !runs(before, BaseActivity.class.getName() + "$BaseTask"), 5);
	}

	@Test
	public void aLoginOpenedFromAChatNotificationOpensOnlyTheChat() {
		ConfigInfo.setTokenId(server().newToken());
		Intent fromNotice = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("conversationInfo", new ConversationInfo(null, "patient1", "李女士", ""));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromNotice).setup().get();
		typeAndLogin(login, DOCTOR, PASSWORD);
		assertEquals(BussinessIMChatActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(DOCTOR, ConfigInfo.getLoginName());
	}

	@Test
	public void onlyBackCountsTowardsLeavingTheLogin() {
		LoginActivity login = loginScreen();
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK }) {
			login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("再按一次退出程序", toast());
		assertFalse(login.isFinishing());
	}
}
