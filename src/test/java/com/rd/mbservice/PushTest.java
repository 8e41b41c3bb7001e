/*
 * Exercises push handling by sending the push SDK's broadcast from the test, with the extras that
 * broadcast carries, then checking the notifications posted and the screens their taps open. push
 * builds the nested JSON message content and the extras, sends the broadcast to this app's package
 * and idles the main looper so the receiver has run before any assertion. notifications reads the
 * shadow NotificationManager, and tap fires a posted notification's content intent and returns the
 * start it caused. Each test begins with mounted external storage and no open screens, since both
 * change what a push does.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.rd.mbservice.activity.BaseActivity;
import com.rd.mbservice.activity.CyclopediaActivity;
import com.rd.mbservice.activity.LoginActivity;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.activity.NoticeActivity;
import com.rd.mbservice.activity.SplashActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * Pushes: the test plays the push SDK, which has no server here, and sends its broadcast; the
 * manifest's NotificationReceiver hands it to Notifier.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The push SDK's broadcast action, as the manifest's receiver declares it. */
	private static final String SDK_ACTION = "com.jaltatia.pushclientsdk.SHOW_NOTIFICATION";

	@BeforeClass
	public static void startServer() {
		// Runs once per class, so the server fixture exists before any login or tapped screen
		// needs it.
		server();
	}

	@Before
	public void phoneWithSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // seen pushes are kept on it
		BaseActivity.activities.clear(); // screens left by earlier tests would count as a started app
	}

	/** Sends the SDK's broadcast for one push, as its extras hold it. */
	private static void push(String id, int sendNo, String redirectType, String redirectParam, String alert) {
		// The message content nests aps.alert inside a notification object beside the redirect
		// type and param; the same alert also goes into NOTIFICATION_MESSAGE.
		JSONObject aps = new JSONObject();
		aps.put("alert", alert);
		JSONObject notification = new JSONObject();
		notification.put("aps", aps);
		notification.put("redirectType", redirectType);
		notification.put("redirectParam", redirectParam);
		notification.put("pushDate", "2026-12-16 00:00:00");
		JSONObject content = new JSONObject();
		content.put("notification", notification);
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to this app, so only its own manifest receiver gets it.
		Intent intent = new Intent(SDK_ACTION).setPackage(app.getPackageName());
		// NOTIFICATION_ID is what repeats are judged by, while NOTIFICATION_SENDNO, sent as a
		// string, is the id most notifications are posted under.
		intent.putExtra("NOTIFICATION_ID", id);
		intent.putExtra("NOTIFICATION_API_KEY", "key");
		intent.putExtra("NOTIFICATION_TITLE", "title");
		intent.putExtra("NOTIFICATION_MESSAGE", alert);
		intent.putExtra("NOTIFICATION_URI", "");
		intent.putExtra("NOTIFICATION_SENDNO", String.valueOf(sendNo));
		intent.putExtra("NOTIFICATION_APPKEY", "appkey");
		intent.putExtra("NOTIFICATION_MSGTYPE", "1");
		intent.putExtra("NOTIFICATION_MSGCONTENT", content.toJSONString());
		app.sendBroadcast(intent);
		// Idles the main looper so the receiver and anything it posts to the main thread have run
		// before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Taps the notification shown under that id and returns the activity start it makes. */
	private static Intent tap(int id) throws Exception {
		Notification shown = notifications().getNotification(id);
		assertNotNull("notification " + id, shown);
		// Fires the PendingIntent as a tap would; the start is then read from the application's
		// shadow, because no activity sent it.
		shown.contentIntent.send();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen opened by notification " + id, started);
		return started;
	}

	@Test
	public void aPushShowsItsAlertAndOpensItsArticle() throws Exception {
		push("n-1", 11, "K", "42", "孕期营养新文章");
		// Exactly one notification is posted, under send number 11, with the alert as its ticker
		// and an icon that loads as a drawable.
		assertEquals(1, notifications().size());
		Notification shown = notifications().getNotification(11);
		assertEquals("孕期营养新文章", shown.tickerText.toString());
		assertNotNull(shown.getSmallIcon().loadDrawable(RuntimeEnvironment.getApplication()));
		Intent article = tap(11);
		// Type K opens the article screen and passes the redirect param on as newsId.
		assertEquals(CyclopediaActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("42", article.getStringExtra("newsId"));
	}

	@Test
	public void tappingOpensTheScreenItsRedirectTypeNames() throws Exception {
		// Logged in here, unlike aPushWhileLoggedOutOpensLogin, so R opens the main screen and not
		// login.
		loggedIn();
		Object[][] cases = { // redirect type, param, screen, tab index (-1: none)
				{ "R", "101", MainActivity.class, 0 }, { "O", "http://127.0.0.1/page", null, -1 },
				{ "O", "plain words", NoticeActivity.class, -1 }, { "", "", NoticeActivity.class, -1 },
				{ "H", "", SplashActivity.class, -1 }, { "Q", "", MainActivity.class, 1 }, { "T", "", MainActivity.class, 1 },
				{ "HL", "", MainActivity.class, 2 }, { "UA", "", MainActivity.class, 2 }, { "SX", "", MainActivity.class, 2 },
				{ "A", "", MainActivity.class, 0 } };
		// sendNo starts at 100 and is pre-incremented, so the first case is sent as 101 with id
		// route-100; every later case gets both a new id and a new send number, so none is dropped
		// as a repeat.
		int sendNo = 100;
		for (Object[] c : cases) {
			String type = (String) c[0];
			push("route-" + sendNo, ++sendNo, type, (String) c[1], "push " + type);
			// R notifications go under their redirect param, the others under the send number.
			Intent opened = tap("R".equals(type) ? Integer.parseInt((String) c[1]) : sendNo);
			// A null screen marks a link: tapping it views the param itself with ACTION_VIEW.
			if (c[2] == null) {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals(c[1], opened.getDataString());
			} else {
				assertEquals(type, ((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
				// -1 is the default read when the extra is absent, so cases that name no tab
				// expect the intent to carry none.
				assertEquals(type, c[3], opened.getIntExtra(MainActivity.TAB_INDEX, -1));
			}
		}
	}

	@Test
	public void theMainScreenShowsTheTabAPushNames() throws Exception {
		loggedIn();
		push("tab-1", 31, "HL", "", "设置提醒");
		// Builds the main screen from the tapped intent itself, so it reads the tab index as it
		// would on a real launch.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(31)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past its 1 s delay
		for (int i = 0; i < 3; i++) {
			// Fragments are tagged by tab index, and only tag 2, the tab that HL names, may be
			// visible.
			assertEquals("tab " + i, i == 2, main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i)).isVisible());
		}
		// With the main screen open (a new intent there is MainTabsTest's), H opens the notices, not the splash.
		push("tab-3", 33, "H", "", "公告");
		assertEquals(NoticeActivity.class.getName(), tap(33).getComponent().getClassName());
	}

	@Test
	public void aRepeatedIdIsShownOnce() {
		push("dup-1", 41, "K", "7", "同一条推送");
		// The same id, dup-1, arrives again with send number 42 and is dropped: nothing is posted
		// under 42.
		push("dup-1", 42, "K", "7", "同一条推送");
		assertNotNull(notifications().getNotification(41));
		assertNull(notifications().getNotification(42));
		// Another id with the same text is a new push.
		push("dup-2", 43, "K", "7", "同一条推送");
		// The duplicate check goes by id, not by text.
		assertNotNull(notifications().getNotification(43));
	}

	@Test
	public void anUnknownRedirectTypeShowsNothing() {
		push("odd-1", 51, "ZZ", "1", "不认识的类型");
		// An unknown type such as ZZ posts no notification at all.
		assertEquals(0, notifications().size());
	}

	@Test
	public void aPushWhileLoggedOutOpensLogin() throws Exception {
		// No login in this test: R still posts under its param, 62, but the tap opens login with
		// the isNotifer extra set to true.
		push("out-1", 61, "R", "62", "专家回复");
		Intent login = tap(62);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isNotifer", false));
	}
}
