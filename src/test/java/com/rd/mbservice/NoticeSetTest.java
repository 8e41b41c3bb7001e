/*
 * Drives NotificationsSetActivity and AddNotiTimeActivity through Robolectric against the local
 * server, checking both the screens and the account's settings as stored on the server. The
 * settings screen lists the do-not-disturb periods and the switch; tapping a row or the add button
 * starts the editor with a type and the period's fields, and the editor's result makes the list
 * reload. pick() works the popup's hour and minute wheels, and save() presses the top right button
 * and checks the toast and result. Tests that replace a handler rely on the @After to register
 * NoticeSetApi again.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rd.mbservice.activity.AddNotiTimeActivity;
import com.rd.mbservice.activity.NotificationsSetActivity;
import com.rd.mbservice.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.server.ApiServer;
import stub.server.NoticeSetApi;

/** Issue 6: the notification settings screen and the do-not-disturb periods (AddNotiTimeActivity). */
@RunWith(RobolectricTestRunner.class)
public class NoticeSetTest {

	@BeforeClass
	public static void startServer() {
		server();
	}

	@Before
	public void freshSettings() {
		loggedIn();
		account().remove("noticeSet"); // back to the defaults: switch "N", periods 1 (12:00-14:00) and 2 (21:00-23:30)
	}

	/**
	 * Restores the NoticeSetApi handlers that some tests override for INTER30067 and INTER30068.
	 */
	@After
	public void plainServer() {
		NoticeSetApi.register(server());
	}

	@Test
	public void theScreenShowsTheSwitchAndPeriodsAndOpensTheEditor() {
		// Set in the store before opening, so the first load shows the switch on.
		settings().put("fazeState", "Y");
		NotificationsSetActivity screen = openSettings(2);
		idleUntil("the switch shown on", () -> ((CheckBox) screen.findViewById(R.id.wiperSwitch)).isChecked());
		assertEquals("开始时间：21:00\n结束时间：23:30\n", row(screen, 1));

		onScreen(screen.findViewById(R.id.bt_add_notice)).performClick();
		Intent add = nextStarted(screen);
		assertEquals(AddNotiTimeActivity.class.getName(), add.getComponent().getClassName());
		// "A" opens the editor for a new period; a row tap passes "DU" with the period's id and
		// times.
		assertEquals("A", add.getStringExtra("type"));

		Intent edit = tap(screen, 1);
		assertEquals("DU", edit.getStringExtra("type"));
		assertEquals("2", edit.getStringExtra("notDisturbId"));
		assertEquals("21:00", edit.getStringExtra("begTime"));
		assertEquals("23:30", edit.getStringExtra("endTime"));

		// Added straight into the store; delivering the add screen's result is what makes the list
		// reload and show it.
		periods().add(JSONObject.parseObject("{disturbId:'9',begTime:'06:00',endTime:'07:00'}"));
		shadowOf(screen).receiveResult(add, Activity.RESULT_OK, new Intent());
		idleUntil("the list reloaded", () -> list(screen).getAdapter().getCount() == 3);
		assertEquals("开始时间：06:00\n结束时间：07:00\n", row(screen, 2));
	}

	@Test
	public void aPeriodIsAddedChangedAndDeleted() {
		NotificationsSetActivity screen = openSettings(2);
		onScreen(screen.findViewById(R.id.bt_add_notice)).performClick();
		Intent addIntent = nextStarted(screen);
		AddNotiTimeActivity add = open(addIntent);
		// The delete button is hidden when adding a period.
		assertEquals(View.GONE, add.findViewById(R.id.bt_del).getVisibility());
		// The start hour is set by a real drag on the wheel, the end by setting the wheel
		// directly.
		pick(add, R.id.rl_time_start, 9, 30, true);
		pick(add, R.id.rl_time_end, 10, 45, false);
		assertEquals("09:30", text(add, R.id.tv_time_start));
		save(add, "添加成功");
		// New periods come after the two defaults, at index 2.
		JSONObject added = periods().getJSONObject(2);
		assertEquals("09:30", added.getString("begTime"));
		assertEquals("10:45", added.getString("endTime"));

		shadowOf(screen).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
		idleUntil("the added period listed", () -> list(screen).getAdapter().getCount() == 3);

		AddNotiTimeActivity edit = open(tap(screen, 2));
		assertEquals("09:30", text(edit, R.id.tv_time_start));
		pick(edit, R.id.rl_time_end, 11, 0, false);
		save(edit, "修改成功");
		assertEquals("11:00", periods().getJSONObject(2).getString("endTime"));
		assertEquals(3, periods().size());

		AddNotiTimeActivity delete = open(tap(screen, 2));
		onScreen(delete.findViewById(R.id.bt_del)).performClick();
		idleUntil("the delete answered", delete::isFinishing);
		assertEquals("删除成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
		// Only the added period is gone, and the two defaults remain in their order.
		assertEquals("[1, 2]", periods().stream().map(p -> ((JSONObject) p).getString("disturbId")).toList().toString());
	}

	@Test
	public void aPeriodEndingBeforeItStartsIsNotSent() {
		// Row 0 is the default period 12:00 to 14:00.
		AddNotiTimeActivity edit = open(tap(openSettings(2), 0));
		pick(edit, R.id.rl_time_end, 11, 0, false); // 12:00 to 11:00
		onScreen(edit.findViewById(R.id.rl_right)).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("结束时间必须大于开始时间", toast());
		try {
			Thread.sleep(500); // time for a request, had one gone out
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing());
		// The stored end time is unchanged, so no change was sent to the server.
		assertEquals("14:00", periods().getJSONObject(0).getString("endTime"));
	}

	@Test
	public void aFailedDeleteLeavesTheEditorChangingThePeriod() {
		int[] deletes = new int[1];
		// Only delete requests are counted, and only the first is refused, because the counter
		// increments after it is compared with 0. All other calls, and later deletes, go to the
		// normal ALTER handler.
		server().on("INTER30067", (s, header, data) -> "D".equals(data.getString("operateType")) && deletes[0]++ == 0
				? NoticeSetApi.result(false) : NoticeSetApi.ALTER.handle(s, header, data));
		AddNotiTimeActivity edit = open(tap(openSettings(2), 0));
		onScreen(edit.findViewById(R.id.bt_del)).performClick();
		idleUntil("the refused delete", () -> "请求服务器失败".equals(toast()));
		assertFalse(edit.isFinishing());

		pick(edit, R.id.rl_time_end, 15, 0, false);
		save(edit, "修改成功");
		// Saving sent no delete, so the one refused delete is the only one and both periods
		// remain.
		assertEquals(1, deletes[0]);
		assertEquals(2, periods().size());
		assertEquals("15:00", periods().getJSONObject(0).getString("endTime"));
	}

	@Test
	public void theSwitchIsTurnedOffAndOnAndGoesBackWhenRefused() {
		settings().put("fazeState", "Y");
		NotificationsSetActivity screen = openSettings(2);
		CheckBox wiper = (CheckBox) screen.findViewById(R.id.wiperSwitch);
		idleUntil("the switch shown on", wiper::isChecked);
		onScreen(wiper).performClick();
		idleUntil("the switch off", () -> "N".equals(settings().getString("fazeState")));
		onScreen(wiper).performClick();
		idleUntil("the switch on", () -> "Y".equals(settings().getString("fazeState")));

		// From here on every switch change is refused.
		server().on("INTER30068", (s, header, data) -> NoticeSetApi.result(false));
		onScreen(wiper).performClick();
		// The checkbox flips at once on the click and is set back only after the refusal arrives.
		assertFalse(wiper.isChecked());
		idleUntil("the refusal", () -> "设置失败".equals(toast()));
		idleUntil("the switch back on", wiper::isChecked);
		assertEquals("Y", settings().getString("fazeState"));
	}

	// --- helpers

	private static JSONObject settings() {
		// The logged-in account's notification settings as held by the server; tests read and
		// change them directly.
		return NoticeSetApi.of(server(), account());
	}

	private static JSONArray periods() {
		return settings().getJSONArray("notDisturbList");
	}

	private static NotificationsSetActivity openSettings(int periods) {
		NotificationsSetActivity screen = Robolectric.buildActivity(NotificationsSetActivity.class).setup().get();
		// Waits until the adapter holds the expected number of periods, which shows the first load
		// has arrived.
		idleUntil("the periods", () -> list(screen).getAdapter().getCount() == periods);
		return screen;
	}

	private static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.lv_not_disturb_info);
	}

	private static String row(Activity screen, int position) {
		// Builds a new row view from the adapter with no view to reuse, so it works for rows that
		// were never laid out.
		return texts(list(screen).getAdapter().getView(position, null, list(screen)));
	}

	private static Intent tap(NotificationsSetActivity screen, int position) {
		tapRow(list(screen), position);
		return nextStarted(screen);
	}

	/** Opens the time picker of the row, turns the wheels to hour:min (the hour by dragging, if asked) and confirms. */
	private static void pick(Activity activity, int rowId, int hour, int min, boolean drag) {
		onScreen(activity.findViewById(rowId)).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		List<WheelView> wheels = new ArrayList<WheelView>();
		collectWheels(popup.getContentView(), wheels);
		if (drag) {
			WheelView wheel = onScreen(wheels.get(0));
			// One wheel item per 40 dp step, counted from hour 8: the finger goes up
			// step*(hour-8). For example, hour 9 at density 1 moves it from y 500 to 460.
			float step = 40 * activity.getResources().getDisplayMetrics().density;
			long t = SystemClock.uptimeMillis();
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 500 - step * (hour - 8), 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 500 - step * (hour - 8), 0));
			assertEquals(hour, wheel.getCurrentItem());
		} else {
			wheels.get(0).setCurrentItem(hour);
		}
		// The minute wheel's index is the minute itself, so item 30 shows as ":30".
		wheels.get(1).setCurrentItem(min);
		onScreen(popup.getContentView().findViewById(R.id.tv_ok)).performClick();
		assertFalse(popup.isShowing());
	}

	/**
	 * Depth-first in child order, so the hour wheel comes first and the minute wheel second.
	 */
	private static void collectWheels(View view, List<WheelView> out) {
		if (view instanceof WheelView) {
			out.add((WheelView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectWheels(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void save(AddNotiTimeActivity page, String toast) {
		// The top right button saves; the editor finishes with RESULT_OK only once the server has
		// answered.
		onScreen(page.findViewById(R.id.rl_right)).performClick();
		idleUntil("the page answered", page::isFinishing);
		assertEquals(toast, toast());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}
}
