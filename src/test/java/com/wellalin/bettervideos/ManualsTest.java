/*
 * Tests the camera-manual flow of an activated app under Robolectric. firstModelChosen opens the
 * Change model list from the main menu, checks its two rows and selects the first one. One test
 * downloads that model's manual, opens it from the list and then from the main menu; the other
 * goes offline before the download and expects the error with no file left. Both store the auth
 * key before starting, since the manual controls are shown only when the app is activated.
 */
package com.wellalin.bettervideos;

import static com.wellalin.bettervideos.MainMenuTest.dialog;
import static com.wellalin.bettervideos.MainMenuTest.message;
import static com.wellalin.bettervideos.MainMenuTest.next;
import static com.wellalin.bettervideos.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.wellalin.bettervideos.model.DataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualsTest {

	/** Starts activated, opens Change model and taps the first model's row. */
	static ListView firstModelChosen(Activity main) {
		main.findViewById(R.id.main_menu_change_model_button).performClick();
		ChangeModelActivity changeModel = next(main, ChangeModelActivity.class);
		ListView list = changeModel.findViewById(R.id.change_model_model_list);
		// The list fills its rows after the activity is set up, so the looper is drained before
		// the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		// findViewById returns the first match, so this reads the first row's label.
		assertEquals("HC-100 camcorder", text(changeModel, R.id.model_list_item_textview));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Selection updates the rows through the looper; afterwards only the selected row shows
		// its download button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getChildAt(0).findViewById(R.id.model_list_download_button).isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.model_list_download_button).isShown());
		return list;
	}

	@Test
	public void aChosenModelsManualDownloadsAndOpensFromTheListAndTheMainMenu() throws Exception {
		MainMenuTest.activated();
		Activity main = MainMenuTest.started().get();
		// Activated, the main menu hides the activation layout and shows the manual layout with no
		// model chosen yet.
		assertEquals(View.GONE, main.findViewById(R.id.main_menu_activate_layout).getVisibility());
		assertTrue(main.findViewById(R.id.main_menu_manual_layout).isShown());
		assertEquals("Change model", text(main, R.id.main_menu_change_model_button));
		assertEquals("No camera model chosen. Choose your model to get its manual.", text(main, R.id.main_menu_selected_model_text));

		ListView list = firstModelChosen(main);
		View row = list.getChildAt(0);
		row.findViewById(R.id.model_list_download_button).performClick();
		// laid out at once, before the looper can deliver the finished download
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// The indicator is read after that immediate layout pass, before the looper delivers the
		// finished download.
		assertTrue(list.getChildAt(0).findViewById(R.id.model_list_downloading_indicator).isShown());
		assertTrue(StartApp.waitFor(DataModel::isManualAvailable));
		// After the manual is stored, draining the looper lets the row switch from the indicator
		// to its read button.
		shadowOf(Looper.getMainLooper()).idle();
		View read = list.getChildAt(0).findViewById(R.id.model_list_read_manual_button);
		assertTrue(read.isShown());
		read.performClick();
		// The list's context is the ChangeModelActivity, which is the activity that started the
		// reader.
		PDFReaderActivity reader = next((Activity) list.getContext(), PDFReaderActivity.class);
		assertEquals(DataModel.getManualFile().getAbsolutePath(), reader.getIntent().getStringExtra(ChangeModelActivity.PDF_FILE_PATH_MESSAGE));

		// The main menu now shows the chosen model, with a leading space, and enables its read
		// button.
		assertEquals(" HC-100 camcorder", text(main, R.id.main_menu_selected_model_text));
		assertTrue(main.findViewById(R.id.main_menu_read_manual_button).isEnabled());
		main.findViewById(R.id.main_menu_read_manual_button).performClick();
		reader = next(main, PDFReaderActivity.class);
		assertEquals("HC-100 camcorder", text(reader, R.id.pdfreader_pdf_title_text));
		// The manual is a readable PDF, so the reader stays open.
		assertFalse(reader.isFinishing());
	}

	@Test
	public void offlineTheDownloadShowsTheManualErrorAndLeavesNoFile() throws Exception {
		MainMenuTest.activated();
		Activity main = MainMenuTest.started().get();
		ListView list = firstModelChosen(main);
		MainMenuTest.setOnline(false);
		list.getChildAt(0).findViewById(R.id.model_list_download_button).performClick();
		// Going offline after the model is chosen makes the download fail at once, so the error
		// dialog is already there and no manual file was created.
		assertEquals("The manual could not be downloaded.", message(dialog()));
		assertFalse(DataModel.getManualFile().exists());
		assertFalse(DataModel.isManualAvailable());
	}
}
