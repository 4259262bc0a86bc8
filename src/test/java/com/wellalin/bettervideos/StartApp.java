/*
 * Holds the steps any test needs to start the app: register device values, launch the manifest's
 * launcher activity, answer the first-run dialog and poll the main looper until a condition holds.
 * The start test chains them in that order, waits until nothing is loading, lets the splash delay
 * pass and prints every visible text in the view tree, marking buttons.
 */
package com.wellalin.bettervideos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app from the activity that its manifest names as launcher, under Robolectric, and
 * prints what its main screen shows. Robolectric plays the device: this class gives it free storage
 * (its StatFs reports none until told) and an ANDROID_ID. Run by the README's start command, which
 * points the app at the backend stand-in with -Dbettervideos.server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The device's part: free storage for the data directory and an ANDROID_ID. */
	public static void prepareDevice() {
		// Nonzero block counts for the data directory; without them the app's free-storage check
		// sees no space.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		Context app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so code that reads the device id gets a value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
	}

	/** Creates, starts and resumes the manifest's launcher activity. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the launch intent rather than a hardcoded name, so a
		// change to the manifest's launcher is followed here.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of 20 ms sleep, about 20 seconds plus the idle time, so a condition
		// that never holds ends the wait instead of hanging the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more, so the caller learns whether it held, not merely
		// that the loop ended.
		return condition.getAsBoolean();
	}

	/** Launches the app and, on a first run, answers its dialog with OK, which starts the initialization. */
	public static ActivityController<? extends Activity> launchPastFirstRun() throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = launch();
		AlertDialog firstRun = MainMenuTest.dialog();
		// The latest dialog can be null when none was ever shown, or an older dismissed one from
		// an earlier launch, as the second launch in MainMenuTest shows; only a showing dialog is
		// answered.
		if (firstRun != null && firstRun.isShowing()) {
			MainMenuTest.ok(firstRun);
		}
		return controller;
	}

	@Test
	public void start() throws Exception {
		prepareDevice();
		Activity activity = launchPastFirstRun().get();
		// The book download runs after initialization, so both flags must be clear before the
		// screen is final.
		waitFor(() -> !DataModel.isInitializing() && !DataModel.isDownloadingBook());
		// The splash screen hides after a delay, so the looper is advanced one second before
		// printing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view ends the walk for its whole subtree, so text inside a hidden layout is
		// never printed.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons are TextViews too, so they get a prefix to tell them apart in the output.
			System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
