/*
 * Drives MainActivity through Robolectric against the local server: switching tabs, the double
 * Back exit, the person center rows, and the four problem library lists with their take, accept,
 * decline, empty and error paths. Each test restores the server's problem library from a snapshot
 * taken once, re-registers the MainApi handlers and logs in before opening the screen, because
 * tests both mutate the store and replace handlers. The helpers find list pages by their Integer
 * tag, read rows by position, and draw frames so the pager actually scrolls; assertions then check
 * both the views and the server store.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rd.mbservice.activity.BillActivity;
import com.rd.mbservice.activity.MainActivity;
import com.rd.mbservice.activity.NoticeActivity;
import com.rd.mbservice.activity.NotificationsSetActivity;
import com.rd.mbservice.activity.RegulationExplainActivity;
import com.rd.mbservice.activity.TiyanRCodeActivity;
import com.rd.mbservice.config.MyApplication;
import com.rd.mbservice.fragment.SettingFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.ApiServer;
import stub.server.MainApi;

/** Issue 3: the main screen, the person center tab, the problem library tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * JSON text of the server's problem library as first loaded, so every test can start from the
	 * same data.
	 */
	private static String library;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@BeforeClass
	public static void startServer() {
		library = server().store.getJSONObject("problemLibrary").toJSONString();
	}

	@Before
	public void openMain() {
		// Puts a fresh parse of the snapshot back, undoing rows that earlier tests took, cleared
		// or removed.
		server().store.put("problemLibrary", JSON.parseObject(library));
		MainApi.register(server());
		loggedIn();
		MyApplication.isReloginImservice = true; // as the start screen and login leave it: the chat login runs too
	}

	private void open() {
		// Opens with isLogged set, as after a login, and runs the whole create-to-resume lifecycle
		// through setup().
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLogged", true);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
	}

	private JSONArray list(String name) {
		return server().store.getJSONObject("problemLibrary").getJSONArray(name);
	}

	private boolean shown(String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		// True only when the fragment exists, is not hidden and its view is actually on screen.
		return f != null && !f.isHidden() && f.getView().isShown();
	}

	private int color(int buttonId) {
		return ((Button) main.findViewById(buttonId)).getCurrentTextColor();
	}

	/** The problem library's page of a list (0 image, 1 text, 2 reward help, 3 call). */
	private View page(int kind) {
		// The pages carry Integer tags, so findViewWithTag(kind) matches the boxed int by equals.
		View page = main.findViewById(R.id.view_pager).findViewWithTag(kind);
		assertNotNull("page " + kind, page);
		return page;
	}

	private void press(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The row as the list shows it. */
	private View row(int kind, int position) {
		ListView list = (ListView) page(kind).findViewById(android.R.id.list);
		// A ListView only holds children for visible rows, so the adapter position is shifted by
		// the first visible one. For example, position 1 with row 0 first visible is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks the list's tab and lets the pager scroll to its page, drawing the frames that Robolectric doesn't. */
	private void tab(int kind) {
		// Indexed by kind, in the same order as page(): image, text, reward help, call.
		int[] tabs = { R.id.rb_image_consultation, R.id.rb_text_consultation, R.id.rb_reward_help, R.id.rb_call_consultation };
		onScreen(main.findViewById(tabs[kind])).performClick();
		// Each frame idles the looper for a second of clock time and then draws the window into a
		// 1x1 bitmap, so the pager's scroll can advance and reach the chosen page.
		for (int frame = 0; frame < 2; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	private void waitForList(int kind) {
		idleUntil("list " + kind, () -> page(kind).findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theMainScreenShowsTheProblemLibraryFirstSwitchesTabsAndLeavesOnBackTwice() {
		open();
		// Text colour of the selected bottom button, compared against each button's current
		// colour.
		int chosen = main.getResources().getColor(R.color.gold_yellow);
		// Fragment tags: "1" is the problem library, "0" the person center, "2" the settings.
		assertTrue(shown("1"));
		assertFalse(shown("0") || shown("2"));
		assertEquals(chosen, color(R.id.bt_problem_library));

		onScreen(main.findViewById(R.id.bt_person_center)).performClick();
		assertTrue(shown("0"));
		assertFalse(shown("1"));
		assertEquals(chosen, color(R.id.bt_person_center));
		assertNotEquals(chosen, color(R.id.bt_problem_library));

		onScreen(main.findViewById(R.id.iv_setting)).performClick();
		assertTrue(shown("2"));
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof SettingFragment);
		assertEquals(chosen, color(R.id.bt_setting));

		// a notification tapped while the screen is open names the tab to show
		controller.newIntent(new Intent(main, MainActivity.class).putExtra(MainActivity.TAB_INDEX, 0));
		assertTrue(shown("0"));

		// only Back counts, and twice leaves (without reopening the start screen)
		press(KeyEvent.KEYCODE_VOLUME_UP);
		assertNull(toast());
		press(KeyEvent.KEYCODE_BACK);
		assertEquals(main.getString(R.string.press_again_exit), toast());
		assertFalse(main.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		// Lets the finish from the second Back run before checking that no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}

	@Test
	public void thePersonCenterShowsTheDoctorAndOpensItsScreens() {
		open();
		onScreen(main.findViewById(R.id.ll_person_center)).performClick();
		idleUntil("the doctor's name", () -> texts(main.findViewById(R.id.tv_doctor_name)).equals("doctor1\n"));
		// Each pair holds a clickable view id and the activity class it must start; nextStarted
		// takes the started intents one at a time.
		Object[][] rows = { { R.id.ll_notice, NoticeActivity.class.getName() },
				{ R.id.ll_regulation_explain, RegulationExplainActivity.class.getName() },
				{ R.id.ll_bill_information, BillActivity.class.getName() },
				{ R.id.iv_notice_setting, NotificationsSetActivity.class.getName() },
				{ R.id.ibtn_rcode, TiyanRCodeActivity.class.getName() } };
		for (Object[] r : rows) {
			onScreen(main.findViewById((Integer) r[0])).performClick();
			assertEquals(r[1], nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void theProblemLibraryListsTheFourKindsAndEachRowTakesItsConsultation() {
		open();
		// All four pages must have loaded before any row is read.
		for (int kind = 0; kind < 4; kind++) {
			waitForList(kind);
		}
		assertEquals("图文咨询\n28岁\n孕12周\n孕早期出血正常吗？\n抢答\n", texts(row(0, 0)));
		assertEquals("定向咨询\n31岁\n孕20周\n四维彩超报告怎么看？\n抢答\n", texts(row(0, 1)));
		assertEquals("文字咨询\n2\n孕期可以喝咖啡吗？\n抢答\n", texts(row(1, 0)));
		assertEquals("悬赏求助\n20.0元\n宝宝夜里总是哭闹怎么办？\n抢答\n", texts(row(2, 0)));
		assertEquals("26岁\n孕30周\n想咨询分娩方式\n接受\n拒绝\n", texts(row(3, 0)));

		// image, text and reward help: one click takes it, and the reloaded row can't be taken again
		for (int kind = 0; kind < 3; kind++) {
			// The lambda needs an effectively final copy of the loop variable.
			final int k = kind;
			tab(k);
			assertTrue(row(k, 0).findViewById(R.id.bt_answer).isEnabled());
			onScreen(row(k, 0).findViewById(R.id.bt_answer)).performClick();
			idleUntil("row taken " + k, () -> !row(k, 0).findViewById(R.id.bt_answer).isEnabled());
		}
		// The takes reached the server's store: the image order's robStatus is 1, the text ask's
		// status is "2" and the reward help's helpStatus is 1.
		assertEquals(1, list("imageOrders").getJSONObject(0).getIntValue("robStatus"));
		assertEquals("2", list("textAsks").getJSONObject(0).getString("status"));
		assertEquals(1, list("rewardHelps").getJSONObject(0).getIntValue("helpStatus"));
		// Only the first image row was taken; the second is still open.
		assertTrue(row(0, 1).findViewById(R.id.bt_answer).isEnabled());

		// call: accept and decline after a confirmation
		tab(3);
		onScreen(row(3, 0).findViewById(R.id.bt_accept)).performClick();
		// The accept click shows a confirmation dialog, and the call is accepted only after its
		// positive button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.confirm_to_accept_appointment), texts(dialog.findViewById(R.id.message)).trim());
		onScreen(dialog.findViewById(R.id.positive_button)).performClick();
		idleUntil("call accepted", () -> !row(3, 0).findViewById(R.id.bt_accept).isEnabled());
		assertFalse(row(3, 0).findViewById(R.id.bt_decline).isEnabled());
		onScreen(row(3, 1).findViewById(R.id.bt_decline)).performClick();
		onScreen(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button)).performClick();
		// A declined call is dropped from the list, so only the accepted one remains on screen and
		// in the store.
		idleUntil("call declined", () -> ((ListView) page(3).findViewById(android.R.id.list)).getAdapter().getCount() == 1);
		assertEquals(1, list("callOrders").size());
	}

	@Test
	public void anEmptyListShowsItsEmptyView() {
		// Cleared before opening, so the very first load of the text list comes back empty.
		list("textAsks").clear();
		open();
		idleUntil("the empty view", () -> page(1).findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page(1).findViewById(android.R.id.list).getVisibility());
		waitForList(0);
	}

	@Test
	public void aServerErrorShowsTheErrorViewAndRetryLoadsTheList() {
		// Every image list request now fails with this code and message, which the page shows as a
		// toast and the error bar.
		server().on("INTER30060", (s, header, data) -> ApiServer.Reply.fail("10100006", "服务异常"));
		open();
		idleUntil("the error view", () -> page(0).findViewById(R.id.error_bar).getVisibility() == View.VISIBLE);
		assertEquals("服务异常", toast());
		assertEquals(View.GONE, page(0).findViewById(android.R.id.list).getVisibility());

		// Registering MainApi again brings back the normal handler, so the retry gets the two
		// image orders.
		MainApi.register(server());
		onScreen(page(0).findViewById(R.id.bt_retry)).performClick();
		waitForList(0);
		assertEquals(2, ((ListView) page(0).findViewById(android.R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aConsultationTakenMeanwhileByAnotherDoctorSaysSoShowsItTakenAndIsNotAskedAgain() {
		// An array lets the handlers count calls from inside their lambdas.
		int[] calls = new int[2]; // image list, image take
		server().on("INTER30060", (s, header, data) -> {
			calls[0]++;
			// Built from the store on every call, so the robStatus changed below shows up in the
			// next reload.
			return ApiServer.Reply.ok(JSON.parseObject("{\"orderList\":" + list("imageOrders") + "}"));
		});
		server().on("INTER30061", (s, header, data) -> {
			calls[1]++;
			// Every take is answered with a FAIL result, as when another doctor got there first.
			return ApiServer.Reply.ok(JSON.parseObject("{\"resultMsg\":\"FAIL\"}"));
		});
		open();
		waitForList(0);
		list("imageOrders").getJSONObject(0).put("robStatus", 1); // another doctor took it
		onScreen(row(0, 0).findViewById(R.id.bt_answer)).performClick();
		// After the refused take the list reloads, and the row, now taken in the store, has its
		// button disabled.
		idleUntil("the reload", () -> !row(0, 0).findViewById(R.id.bt_answer).isEnabled());
		assertEquals(main.getString(R.string.question_been_taken), toast());

		// leaving the screen and coming back reloads the lists but takes nothing again
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().start().resume();
		// The first load, the reload after the refused take and the load on return make at least
		// three list requests.
		idleUntil("the reload on return", () -> calls[0] >= 3);
		// Waits half a second more so that a repeated take request, had one been sent, would
		// already be counted.
		long moment = System.currentTimeMillis() + 500;
		idleUntil("a moment", () -> System.currentTimeMillis() > moment);
		assertEquals(1, calls[1]);
	}
}
