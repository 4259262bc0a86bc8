/*
 * Switches for simulating debug output, no network, and failing or hanging book and manual
 * downloads, all false here; only TEST_STRING_KEYS is not final.
 */
package com.wellalin.bettervideos;

public final class TestCases
{
	public static boolean TEST_STRING_KEYS = false;
	
	public final static boolean TEST_DEBUG_INFO_ENABLED = false;
	
	public final static boolean TEST_NETWORK_DISABLED = false;
	
	public final static boolean TEST_BOOK_DOWNLOAD_FAILS = false;
	public final static boolean TEST_BOOK_DOWNLOAD_HANGS_INDEFINITELY = false;
	
	public final static boolean TEST_MANUAL_DOWNLOAD_FAILS = false;
	public final static boolean TEST_MANUAL_DOWNLOAD_HANGS_INDEFINITELY = false;
}
