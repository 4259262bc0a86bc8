/*
 * Exercises the activation screen under Robolectric against the backend that Harness started. One
 * test checks the code field's input rules, the progress dialog shown while a request runs, the
 * refusal dialog and that the input is re-enabled after it, and that the keyboard's Done action
 * submits too. The other measures the content layout at two heights to show that the explanatory
 * text hides when the layout is short.
 */
package com.wellalin.bettervideos;

import static com.wellalin.bettervideos.MainMenuTest.dialog;
import static com.wellalin.bettervideos.MainMenuTest.message;
import static com.wellalin.bettervideos.MainMenuTest.next;
import static com.wellalin.bettervideos.MainMenuTest.ok;
import static com.wellalin.bettervideos.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wellalin.bettervideos.model.DataModel;

import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	/** The activation screen, opened from the main menu's Activate button. */
	static ActivationActivity opened() throws Exception {
		Activity main = MainMenuTest.started().get();
		main.findViewById(R.id.main_menu_activate_button).performClick();
		return next(main, ActivationActivity.class);
	}

	@Test
	public void theCodeIsCheckedAndTheStandInRefusesIt() throws Exception {
		// Each call starts from Harness.reset inside MainMenuTest.started, so no activation state
		// is carried over from an earlier test.
		ActivationActivity activation = opened();
		EditText code = activation.findViewById(R.id.activation_input_edit_text);
		View okButton = activation.findViewById(R.id.activation_ok_button);
		// The field keeps a leading "V": clearing it puts the "V" back, six characters leave OK
		// disabled, and nine characters are cut to eight ("V1234567"), the length at which OK
		// becomes enabled.
		assertEquals("V", code.getText().toString());
		code.setText("");
		assertEquals("V", code.getText().toString());
		code.setText("V12345");
		assertFalse(okButton.isEnabled());
		code.setText("V12345678");
		assertEquals("V1234567", code.getText().toString());
		assertTrue(okButton.isEnabled());

		okButton.performClick();
		// While the request runs, a progress dialog holding progressBar1 is shown and the input is
		// disabled, so the code can't change under the request.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar1));
		assertFalse(code.isEnabled());
		// waitFor keeps draining the main looper while the request runs on another thread, until
		// its result dialog is showing.
		assertTrue(StartApp.waitFor(() -> dialog() != null && dialog().isShowing()));
		AlertDialog outcome = dialog();
		assertEquals("Activation failed.", message(outcome));
		// The backend rejects this code, so the app must report failure and stay deactivated.
		assertFalse(DataModel.isActivated());
		ok(outcome);
		// Dismissing the result dialog must give the input and OK back for another attempt.
		assertTrue(code.isEnabled() && okButton.isEnabled());

		shadowOf(activation).setCurrentFocus(code);
		// The Done action of the on-screen keyboard submits the code just as OK does, which is why
		// the input is disabled right after it.
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(code.isEnabled());
		// Requiring a dialog other than outcome ensures this is the answer to the second request,
		// not the first dialog still being the latest one.
		assertTrue(StartApp.waitFor(() -> dialog() != outcome && dialog().isShowing()));
		assertEquals("Activation failed.", message(dialog()));
	}

	@Test
	public void theContentTextHidesWhileTheKeyboardIsUp() throws Exception {
		ActivationActivity activation = opened();
		View layout = activation.findViewById(R.id.activation_content_layout);
		View content = activation.findViewById(R.id.activation_content_text);
		// Measures the content layout at a fixed 480 pixels wide and an exact height, which mimics
		// the window shrinking when the keyboard opens.
		IntConsumer measureAt = height -> layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		measureAt.accept(800);
		assertEquals(View.VISIBLE, content.getVisibility());
		measureAt.accept(400);
		assertEquals(View.GONE, content.getVisibility());
		// Measuring at 400 a second time checks that the text stays hidden, and the return to 800
		// checks that it comes back once the height grows.
		measureAt.accept(400);
		assertEquals(View.GONE, content.getVisibility());
		measureAt.accept(800);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals("Activation code", text(activation, R.id.activation_hint_text));
	}
}
