/*
 * Drives the About screen end to end under Robolectric: it starts the app until the book is
 * available, clicks the main menu's About button, builds the activity that click started, checks
 * its three English texts and checks that the back button finishes it.
 */
package com.wellalin.bettervideos;

import static com.wellalin.bettervideos.MainMenuTest.next;
import static com.wellalin.bettervideos.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsItsTextsAndBackCloses() throws Exception {
		Activity main = MainMenuTest.started().get();
		main.findViewById(R.id.main_menu_about_button).performClick();
		// next asserts that the last started intent names AboutApplicationActivity, so this line
		// also checks where the About button leads.
		AboutApplicationActivity about = next(main, AboutApplicationActivity.class);
		assertEquals("About", text(about, R.id.about_title_text));
		assertEquals("Better videos", text(about, R.id.about_second_title_text));
		assertEquals("A guide to shooting better videos, with the manual of your camera.", text(about, R.id.about_text_content));
		about.findViewById(R.id.about_back_button).performClick();
		assertTrue(about.isFinishing());
	}
}
