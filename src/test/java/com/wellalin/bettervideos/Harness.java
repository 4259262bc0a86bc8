/*
 * The static block runs once per JVM, when a test first touches Harness, and it must set
 * bettervideos.server before the app reads that property. It starts the backend serving
 * stubs/backend and sets the property to its URL. reset runs before each test that starts the app,
 * so each test begins with an empty DataModel and device values set in the fresh Robolectric
 * environment.
 */
package com.wellalin.bettervideos;

import com.wellalin.bettervideos.model.DataModel;

import java.lang.reflect.Field;
import java.nio.file.Paths;

/**
 * Starts the backend stand-in once for the test JVM and points the app at it. DataModel's static
 * state outlives each test's application, so every test begins from DataModel.reset() and drops
 * the preferences that an earlier test's activity left in it.
 */
final class Harness {
	static final String SERVER;

	static {
		try {
			// Port 0 lets the system pick a free port; the returned base URL ends in a slash,
			// since callers append paths such as "pdf/missing.pdf" to it.
			SERVER = backend.Backend.start(0, Paths.get("stubs/backend"));
		} catch (Exception e) {
			// A failure here fails class initialization, so every test that uses Harness fails
			// instead of running against no server.
			throw new IllegalStateException(e);
		}
		System.setProperty("bettervideos.server", SERVER);
	}

	static void reset() throws Exception {
		DataModel.reset();
		// The preferences field is static and private, so it is cleared through reflection; if it
		// were left set, DataModel would keep the preferences of the previous test's application.
		Field preferences = DataModel.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
		// Each Robolectric test gets a new environment, so storage stats and ANDROID_ID must be
		// registered again every time.
		StartApp.prepareDevice();
	}
}
