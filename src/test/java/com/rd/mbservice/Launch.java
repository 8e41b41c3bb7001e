/*
 * Starts the app from its launch intent against the local server, then follows each screen it
 * starts until none has opened for six seconds, and prints the last screen's class and texts, plus
 * those of a dialog if one is showing.
 */
package com.rd.mbservice;

import static com.rd.mbservice.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app as a launcher would, with the stand-in servers on
 * 127.0.0.1, follows the screens it opens, and prints the one it reaches. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		server();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = open(intent);
		// Each pass runs the main looper and opens any newly started activity, and each new screen
		// moves the deadline six seconds on. For example, a second screen started at 2 s pushes
		// the end to 8 s.
		for (long quiet = System.currentTimeMillis() + 6000; System.currentTimeMillis() < quiet;) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = open(next);
				quiet = System.currentTimeMillis() + 6000;
			}
			Thread.sleep(50);
		}
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.print(texts(screen.getWindow().getDecorView()));
		// Only a dialog still showing is printed, since the latest dialog may already be
		// dismissed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + dialog.getClass().getName());
			System.out.print(texts(dialog.getWindow().getDecorView()));
		}
	}
}
