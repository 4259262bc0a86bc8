/*
 * Covers the main menu and the download layer under Robolectric, and holds the helpers the other
 * test classes import: the latest dialog and its message, OK, view texts, network on or off, a
 * started app, a stored auth key and the next started activity. Tests that use started() depend on
 * Harness.reset and StartApp.launchPastFirstRun having run in that order. The download tests call
 * FileCache.loadIntoFile directly, once against the Harness backend and once against a local
 * HttpServer built to send a body of unknown length and to hold a download open while it is
 * cancelled.
 */
package com.wellalin.bettervideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellalin.bettervideos.model.DataModel;
import com.wellalin.bettervideos.model.FileCache;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	static AlertDialog dialog() {
		// Returns the most recent alert dialog Robolectric recorded, which may already be
		// dismissed, or null if none was shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static void ok(AlertDialog dialog) {
		// The app's dialogs put OK on the neutral button; idling the looper afterwards runs the
		// click's posted work so a follow-up dialog or download has started before the caller
		// continues.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunInitializesFromTheBackendAndASecondStartFromTheCache() throws Exception {
		Harness.reset();
		Activity activity = StartApp.launch().get();
		assertEquals("The app will now download its content.", message(dialog()));
		// Nothing downloads until the user accepts the first-run dialog.
		assertFalse(DataModel.isInitializing());
		ok(dialog());

		assertTrue(StartApp.waitFor(() -> DataModel.isInitialized() && DataModel.isBookAvailable()));
		// The splash screen is hidden after a delay, so the looper is advanced one second before
		// the layout is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu_splash_screen).getVisibility());
		assertTrue(activity.findViewById(R.id.main_menu_main_layout).isShown());
		assertEquals("Shoot better videos", text(activity, R.id.main_menu_picture_header_text));
		assertEquals("READ THE BOOK", text(activity, R.id.main_menu_read_book_button));
		// On a normal screen the main menu locks to portrait; the xlarge test below expects no
		// lock.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		AlertDialog firstRun = dialog();
		// Only DataModel's memory is cleared; files and stored preferences stay, so the second
		// launch must initialize from the cache.
		DataModel.reset();
		Activity second = StartApp.launch().get();
		assertTrue(DataModel.isInitialized());
		// The latest dialog is still the first run's, which proves the second launch showed no
		// dialog at all.
		assertEquals(firstRun, dialog());
		assertEquals("Shoot better videos", text(second, R.id.main_menu_picture_header_text));
	}

	static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see the device as offline; online reports a
		// connected mobile network.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the app and waits until it is initialized with the book downloaded. */
	static ActivityController<? extends Activity> started() throws Exception {
		Harness.reset();
		ActivityController<? extends Activity> controller = StartApp.launchPastFirstRun();
		// Up to 20 seconds are allowed for the backend download to finish before the test fails
		// here.
		assertTrue(StartApp.waitFor(() -> DataModel.isInitialized() && DataModel.isBookAvailable()));
		return controller;
	}

	/** Stores an auth key in the main activity's preferences, as a successful activation would. */
	static SharedPreferences activated() {
		SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences(BetterVideosApplicationActivity.class.getSimpleName(), 0);
		// commit writes synchronously, so the key is stored before the app starts and reads it
		// during initialization.
		preferences.edit().putString("authKey", "K1").commit();
		return preferences;
	}

	/** Starts the activity that the last one started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup creates, starts and resumes the activity with the recorded intent, so its extras
		// reach it as they would on a device.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void offlineStartShowsTheNoNetworkTextAndAnErrorDialogWhoseOkRetries() throws Exception {
		Harness.reset();
		// The app is offline before launch, so the first-run dialog already asks for a connection.
		setOnline(false);
		StartApp.launch();
		assertEquals("The app needs a network connection to download its content. Connect to a network and try again.",
				message(dialog()));
		ok(dialog());
		// Pressing OK while still offline leads to a second dialog, the load error.
		AlertDialog error = dialog();
		assertEquals("The content could not be loaded.", message(error));
		setOnline(true);
		// With the network back, OK on the error dialog retries the download, which then
		// completes.
		ok(error);
		assertTrue(StartApp.waitFor(DataModel::isInitialized));
	}

	@Test
	public void bookButtonDownloadsThenReadsAndAFailedDownloadShowsTheBookError() throws Exception {
		Activity activity = started().get();
		// Clearing the cache removes the downloaded book, so the button must fetch it again.
		shadowOf(activity).clickMenuItem(R.id.options_clear_cache);
		setOnline(false);
		activity.findViewById(R.id.main_menu_read_book_button).performClick();
		assertEquals("The book could not be downloaded.", message(dialog()));
		assertEquals("GET THE BOOK", text(activity, R.id.main_menu_read_book_button));

		setOnline(true);
		activity.findViewById(R.id.main_menu_read_book_button).performClick();
		// While the book downloads the button is disabled, so a second click can't start a second
		// download.
		assertFalse(activity.findViewById(R.id.main_menu_read_book_button).isEnabled());
		assertTrue(StartApp.waitFor(DataModel::isBookAvailable));
		assertEquals("READ THE BOOK", text(activity, R.id.main_menu_read_book_button));
		activity.findViewById(R.id.main_menu_read_book_button).performClick();
		PDFReaderActivity reader = next(activity, PDFReaderActivity.class);
		// The reader receives the book's absolute path through the PDF_FILE_PATH_MESSAGE extra.
		assertEquals(DataModel.getBookFile().getAbsolutePath(), reader.getIntent().getStringExtra(BetterVideosApplicationActivity.PDF_FILE_PATH_MESSAGE));
		assertEquals("Better Videos, the book", text(reader, R.id.pdfreader_pdf_title_text));
	}

	@Test
	public void optionsDeactivateClearTheCacheAndToggleTheTexts() throws Exception {
		// The key is stored before start, so initialization builds the full book URL, with
		// authKey=K1 and a hash, instead of the preview URL.
		SharedPreferences preferences = activated();
		Activity activity = started().get();
		assertTrue(preferences.getString("bookURL", "").contains("book_full.pdf?authKey=K1&hash="));
		assertEquals(View.GONE, activity.findViewById(R.id.main_menu_activate_layout).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.options_deactivate);
		// Deactivating drops the key and loads the book again from the preview URL, which the next
		// assertions read back from the preferences.
		assertTrue(StartApp.waitFor(() -> !DataModel.isActivated() && DataModel.isBookAvailable()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_activate_layout).getVisibility());
		assertTrue(preferences.getString("bookURL", "").endsWith("book_preview.pdf"));

		shadowOf(activity).clickMenuItem(R.id.options_clear_cache);
		// Clearing the cache leaves no file in the app's files directory.
		assertEquals(0, activity.fileList().length);

		shadowOf(activity).clickMenuItem(R.id.options_toggle_texts);
		// With texts toggled, views show their text keys wrapped in double asterisks; a second
		// toggle restores the texts.
		assertEquals("**text_label_picture_header_text**", text(activity, R.id.main_menu_picture_header_text));
		shadowOf(activity).clickMenuItem(R.id.options_toggle_texts);
		assertEquals("Shoot better videos", text(activity, R.id.main_menu_picture_header_text));
	}

	@Test
	@Config(qualifiers = "fi")
	public void aLanguageThatTheConfigurationLacksGetsTheDefaultContent() throws Exception {
		Activity activity = started().get();
		assertEquals("Shoot better videos", text(activity, R.id.main_menu_picture_header_text));
	}

	@Test
	public void aDownloadThatTheServerAnswersWithAnErrorIsNotKept() throws Exception {
		started();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.pdf");
		Boolean[] result = new Boolean[1];
		// The Harness backend has no pdf/missing.pdf, so the request gets an error response; the
		// callback must report false and no file may remain.
		FileCache.loadIntoFile(new URL(Harness.SERVER + "pdf/missing.pdf"), file, (success, f) -> result[0] = success);
		assertTrue(StartApp.waitFor(() -> result[0] != null));
		assertFalse(result[0]);
		assertFalse(file.exists());
	}

	/**
	 * A body of unknown length is kept once read in full. A cancel after a redirect stops the
	 * download that the redirect led to, so nothing is kept.
	 */
	@Test
	public void aDownloadOfUnknownLengthIsKeptAndACancelAfterARedirectStopsIt() throws Exception {
		started();
		byte[] half = new byte[64 * 1024];
		CountDownLatch sent = new CountDownLatch(1), cancelled = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler serves three paths. /moved answers 302 to /cancelled with no body (-1);
		// /cancelled declares 2 × 64 KiB but stops after the first half until the test counts down
		// cancelled; any other path sends length 0, which HttpServer sends chunked, so the client
		// has no length to check.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().set("Location", "/cancelled");
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.sendResponseHeaders(200, path.equals("/cancelled") ? 2 * half.length : 0);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(half);
					out.flush();
					if (path.equals("/cancelled")) {
						sent.countDown();
						cancelled.await();
					}
					out.write(half);
				} catch (IOException | InterruptedException e) {
				}
			}
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chunked.pdf");
			Boolean[] result = new Boolean[1];
			FileCache.loadIntoFile(new URL(base + "/chunked"), file, (success, f) -> result[0] = success);
			assertTrue(StartApp.waitFor(() -> result[0] != null));
			assertTrue(result[0]);
			// Both halves arrive, 2 × 65536 = 131072 bytes, and the file is kept although no
			// length was declared.
			assertEquals(2 * half.length, file.length());

			File stopped = new File(RuntimeEnvironment.getApplication().getFilesDir(), "moved.pdf");
			// The download writes into the target path plus ".temp", so the test watches that file
			// to see the cancelled download cleaned up.
			File temp = new File(stopped.getPath() + ".temp");
			FileCache.CancellableFileDownload download = (FileCache.CancellableFileDownload) FileCache.loadIntoFile(
					new URL(base + "/moved"), stopped, (success, f) -> {});
			// Once sent counts down, the redirect has been followed and half the body of
			// /cancelled is being read, so the cancel hits the download the redirect led to.
			assertTrue(sent.await(20, TimeUnit.SECONDS));
			download.cancel();
			// The server's second half is released only after the cancel, so the download can't
			// finish before it.
			cancelled.countDown();
			assertTrue(StartApp.waitFor(() -> !temp.exists()));
			assertFalse(stopped.exists());
		} finally {
			// Stopped in finally so the port and the handler thread are released even when an
			// assertion fails.
			server.stop(0);
		}
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void anXLargeScreenReinflatesTheLayoutOnRotation() throws Exception {
		// started() runs under the xlarge-port qualifiers, so the app starts on an xlarge screen
		// in portrait.
		ActivityController<? extends Activity> controller = started();
		View header = controller.get().findViewById(R.id.main_menu_picture_header_text);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// A new header instance shows the layout was inflated again on rotation rather than kept,
		// and it still gets its text.
		assertNotSame(header, controller.get().findViewById(R.id.main_menu_picture_header_text));
		assertEquals("Shoot better videos", text(controller.get(), R.id.main_menu_picture_header_text));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());
	}
}
