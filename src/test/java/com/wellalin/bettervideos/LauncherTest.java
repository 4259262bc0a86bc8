/*
 * Checks that the manifest's launcher is BetterVideosApplicationActivity and that, with no prior
 * data, it opens with the first-run dialog whose only button is OK; cancelling that dialog instead
 * of accepting it finishes the activity.
 */
package com.wellalin.bettervideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherActivityShowsTheFirstRunDialog() throws Exception {
		// The reset is what makes this a first run: no cached data or preferences remain from
		// earlier tests.
		Harness.reset();
		Activity activity = StartApp.launch().get();
		assertTrue(activity instanceof BetterVideosApplicationActivity);
		AlertDialog dialog = MainMenuTest.dialog();
		assertTrue(dialog.isShowing());
		assertEquals("The app will now download its content.", MainMenuTest.message(dialog));
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.cancel();
		// The finish that follows the cancel is posted to the main looper, so it must be drained
		// before isFinishing can be true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
