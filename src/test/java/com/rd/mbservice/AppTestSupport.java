/*
 * Holds helpers shared by the app tests. They start the local API, file and XMPP servers, write a
 * logged-in doctor's settings into ConfigInfo, and drive Robolectric's paused main looper until a
 * condition holds. idleUntil is the core: nextStarted and onScreen build on it by passing
 * conditions that poll Robolectric shadows or a view's visible rect. loggedIn and account read
 * from the same ApiServer store that server returns. The view helpers read texts, tap rows and
 * report which new threads are still working.
 */
package com.rd.mbservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rd.mbservice.config.ConfigInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;
import stub.server.FileServer;
import stub.server.ImServer;

/**
 * Shared by the tests: the stand-in API server (started before the app's classes read its
 * setting), a logged-in doctor, waiting on the main looper, and following started activities.
 */
public class AppTestSupport {

	/** The test account of stubs/server/data/accounts.json. */
	public static final String DOCTOR = "doctor1", PASSWORD = "123456";

	/** Starts the stand-in servers (API, files, XMPP); call from @BeforeClass, before ConfigInfo loads. */
	public static ApiServer server() {
		// FileServer.start throws the checked IOException, rethrown unchecked so that loggedIn and
		// account, which call this each time, need not declare it.
		try {
			FileServer.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ImServer.start();
		// loggedIn and account both call server() again, so start is expected to be callable more
		// than once in one run.
		return ApiServer.start();
	}

	/** Stores what a successful login stores, with a token the server binds to the account. */
	public static void loggedIn() {
		ApiServer server = server();
		// Registering the new token under DOCTOR lets the server map requests carrying it to that
		// account.
		String token = server.newToken();
		server.tokens.put(token, DOCTOR);
		ConfigInfo.setTokenId(token);
		ConfigInfo.setLoginName(DOCTOR);
		ConfigInfo.setLoginStatus(true);
		// The password is kept in the form getPassWordMd5 derives from PASSWORD, not as plain
		// text.
		ConfigInfo.setLoginPasswordMd5(ConfigInfo.getPassWordMd5(PASSWORD));
		// The IM password comes from the server's store, the same value the extra XMPP clients in
		// ImChatTest log in with.
		ConfigInfo.setIMPassword(server.store.getString("imPassword"));
		ConfigInfo.setUserInfo(account().getString("userId"), DOCTOR);
	}

	/** The test doctor's account in the stand-in server's store. */
	public static JSONObject account() {
		return server().store.getJSONObject("accounts").getJSONObject(DOCTOR);
	}

	/** Runs the main looper until the condition holds (background threads go on meanwhile); fails after 15 s. */
	public static void idleUntil(String what, BooleanSupplier condition) {
		idleUntil(what, condition, 15);
	}

	public static void idleUntil(String what, BooleanSupplier condition, int seconds) {
		// 1000L keeps the product in long arithmetic; 15 seconds gives end = now + 15000 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Robolectric runs main-thread work only when its looper is idled, so each pass first
			// runs whatever background threads have posted since the last one.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The condition is tested before the deadline, so one that already holds passes even
			// when seconds is 0.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				// The 20 ms pause gives background threads time between polls. An interrupt is
				// turned into a test failure rather than ignored.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		// A one-element array lets the lambda hand out the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one caught by the condition
		// has to be kept here and returned, not fetched again.
		idleUntil("an activity start from " + activity, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The activity class is loaded from the intent's component by name. An intent without
			// a component fails here with a NullPointerException.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start, postCreate, resume and visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Fails unless the view comes on screen as a user sees it (shown, with a visible area) within 2 s, then returns
	 * it to click or type on. Each try lets a frame pass, in which what changed is laid out (by a window's own
	 * thread too).
	 */
	public static <T extends View> T onScreen(T view) {
		Rect visible = new Rect();
		idleUntil(view + " on screen", () -> {
			// Each poll moves the main looper clock on 16 ms, about one frame, so delayed and
			// layout work posted for that time runs before the check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// getGlobalVisibleRect fills visible. Requiring it to be non-empty rejects views that
			// have zero size or are fully clipped.
			return view.isShown() && view.getGlobalVisibleRect(visible) && !visible.isEmpty();
		}, 2);
		return view;
	}

	/** Taps the list's row at this position (headers count), as the list shows it on screen. */
	public static void tapRow(ListView list, int position) {
		// getChildAt counts only the rows laid out, so the position is shifted by the first
		// visible one; position 5 with first visible position 3 taps child 2.
		list.performItemClick(onScreen(list.getChildAt(position - list.getFirstVisiblePosition())), position, position);
	}

	/** The latest toast's text, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The text of the activity's TextView with this id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible texts under a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Returning here also skips the whole subtree, so texts under an invisible or gone parent
		// are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line, so no blank lines appear in the output.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Whether a thread not among those given is still inside a method of the named class (or of a class nested in it). */
	public static boolean runs(Set<Thread> before, String className) {
		// Threads in before are ignored, so only threads started since the snapshot count. The
		// prefix match also catches nested classes, whose names start with the outer name followed
		// by '$'.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey()))
				.flatMap(e -> Arrays.stream(e.getValue())).anyMatch(f -> f.getClassName().startsWith(className));
	}
}
