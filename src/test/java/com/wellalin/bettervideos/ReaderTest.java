/*
 * Tests the PDF reader under Robolectric with the book that MainMenuTest.started downloads. The
 * helpers open the reader on a file with a title, tap a view at an x coordinate, reach the viewer
 * inside PDFReaderView and read the start offset of the top bar's animation, which the tests
 * compare with 3000 and 0 to show when the bars are shown again. The tests cover paging from the
 * thumbnails, reusing the viewer, rejecting a file that is no PDF, and search through the
 * suggestion provider and search intents.
 */
package com.wellalin.bettervideos;

import static com.wellalin.bettervideos.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdfex.PDFView;
import com.wellalin.bettervideos.model.DataModel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/** Opens the reader on the file, once the app has started (it closes without an initialized DataModel). */
	static ActivityController<PDFReaderActivity> reader(File pdf) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFReaderActivity.class)
				.putExtra(BetterVideosApplicationActivity.PDF_FILE_PATH_MESSAGE, pdf.getAbsolutePath())
				.putExtra(BetterVideosApplicationActivity.PDF_TITLE_MESSAGE, "The book");
		// Built without the main menu, so the test must have run started() first or the reader
		// finishes at once.
		return Robolectric.buildActivity(PDFReaderActivity.class, intent).setup();
	}

	static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp and y = 10, so the view sees a tap with no movement or
		// hold.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
	}

	static PDFView viewer(PDFReaderActivity reader) {
		return ((PDFReaderView) reader.findViewById(R.id.pdfreader_document_view)).get_viewer();
	}

	static long barDelay(PDFReaderActivity reader) {
		// getAnimation is dereferenced without a check, so the top bar must have an animation set
		// when this is called.
		return reader.findViewById(R.id.pdfreader_topbar).getAnimation().getStartOffset();
	}

	@Test
	public void theReaderOpensThePdfPagesAndShowsItsBars() throws Exception {
		MainMenuTest.started();
		PDFReaderActivity reader = reader(DataModel.getBookFile()).get();
		assertFalse(reader.isFinishing());
		assertEquals("The book", text(reader, R.id.pdfreader_pdf_title_text));
		// The book that the backend serves has two pages.
		assertEquals(2, viewer(reader).viewGetDoc().GetPageCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3000, barDelay(reader));

		View thumbnails = reader.findViewById(R.id.pdfreader_thumbnails);
		// x is derived from the strip's height: three quarters of it plus one pixel, which lands
		// on the second page, pageno 1.
		tap(thumbnails, thumbnails.getHeight() * 3 / 4f + 1);
		assertEquals(1, viewer(reader).viewGetPos().pageno);
		// A tap on the thumbnails shows the bars at once, so the offset drops to 0; one second
		// later it is 3000 again.
		assertEquals(0, barDelay(reader));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3000, barDelay(reader));
		// A tap on the document view likewise brings the bars back with offset 0.
		tap(reader.findViewById(R.id.pdfreader_document_view), 100);
		assertEquals(0, barDelay(reader));

		reader.findViewById(R.id.pdfreader_back_button).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void theDocumentViewKeepsItsViewerForTheSameStyleAndUnlocksWithoutOne() throws Exception {
		MainMenuTest.started();
		PDFReaderActivity reader = reader(DataModel.getBookFile()).get();
		PDFReaderView view = reader.findViewById(R.id.pdfreader_document_view);
		PDFView shown = view.get_viewer();
		Document doc = shown.viewGetDoc();
		// Asking for the viewer style already in use keeps the same viewer and its document
		// instead of building a new one.
		view.set_viewer(4);
		assertSame(shown, view.get_viewer());
		assertSame(doc, shown.viewGetDoc());

		// The document is closed and a lock and unlock of resizing happen while no viewer is open;
		// opening the same document then gives a viewer holding it.
		view.close();
		view.lockResize(true);
		view.lockResize(false);
		view.open(doc);
		assertSame(doc, view.get_viewer().viewGetDoc());
	}

	@Test
	public void aFileThatIsNoPdfClosesTheReader() throws Exception {
		MainMenuTest.started();
		File notPdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.pdf");
		// The file has a .pdf name but text content, which the reader can't open, so it finishes
		// at once.
		Files.writeString(notPdf.toPath(), "no PDF here");
		assertTrue(reader(notPdf).get().isFinishing());
	}

	@Test
	public void suggestionsListTheMatchesAndAChosenOneOrASearchGoesToItsPage() throws Exception {
		MainMenuTest.started();
		ActivityController<PDFReaderActivity> controller = reader(DataModel.getBookFile());
		PDFReaderActivity reader = controller.get();
		Uri suggest = Uri.parse("content://" + PDFSearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		// Robolectric creates the manifest's provider on its first query, where a device does at the app's start.
		assertEquals(0, reader.getContentResolver().query(suggest, null, " ?", new String[] { "" }, null).getCount());
		// Pressing search before the query is what makes the next query with "chapter" return
		// matches, where the empty query above returned none.
		reader.findViewById(R.id.pdfreader_search_button).performClick();
		Cursor rows = reader.getContentResolver().query(suggest, null, " ?", new String[] { "chapter" }, null);
		// "chapter" matches two rows; the second is labelled "Page 2" and quotes the matched text.
		assertEquals(2, rows.getCount());
		rows.moveToPosition(1);
		assertEquals("Page 2", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertTrue(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)).startsWith("Chapter two sound"));
		String row = rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		// This id, sent back inside a search URI, moves the viewer to the page of the row it came
		// from, pageno 1.
		assertEquals("chapter/1/0", row);

		controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("content://" + PDFSearchSuggestionProvider.AUTHORITY + "/search/" + Uri.encode(row))));
		assertEquals(1, viewer(reader).viewGetPos().pageno);

		controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("content://" + PDFSearchSuggestionProvider.AUTHORITY + "/search/" + Uri.encode("light/0/28"))));
		assertEquals(0, viewer(reader).viewGetPos().pageno);
		// A plain ACTION_SEARCH with a query word also moves the viewer, to the page where
		// "microphone" occurs.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "microphone"));
		assertEquals(1, viewer(reader).viewGetPos().pageno);
	}
}
