/*
 * The current page and the search position are the state shared here. viewFind starts at the
 * current page on its first call, then at the page after the last match, and moves to the next
 * page that holds a match. Repeated calls therefore step page by page, not match by match. A
 * search that runs past either end reports no match but keeps its last match page.
 */
package com.radaee.pdfex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

/**
 * Stand-in for RadaeePDF's PDFView, the base of its page viewers (a commercial native library that
 * can't be had here). A renderer is not rebuilt: the viewer keeps the document, the current page,
 * the listeners and the search position, reports page changes, taps and search results, and
 * paints a plain page area without the page's image. Annotations are not supported.
 */
public class PDFView {
	public interface PDFViewListener {
		void onInvalidate();
		void onFound(boolean found);
		void onOpenURL(String url);
		void onSubmit(String url, String fields);
		void onPageChanged(int pageno);
		void onSingleTap(float x, float y);
		void onOpen3D(String name);
		void onOpenMovie(String path);
		void onOpenSound(int[] paras, String path);
		void onOpenAttachment(String path);
		void onPageDisplayed(PDFPageDispPara para);
		void onHold();
		void onPressDown();
		void onPressUp();
		void onSelDisplayed(PDFSelDispPara para);
	}

	public interface PDFAnnotListener {
	}

	public static class PDFPosition {
		public int pageno;
	}

	public static class PDFPageDispPara {
	}

	public static class PDFSelDispPara {
	}

	private Document m_doc;
	private PDFAnnotListener m_annot_listener;
	private PDFViewListener m_listener;
	private int m_cur = 0;
	private int m_w, m_h;
	private String m_find;
	private boolean m_find_case, m_find_whole;
	private int m_find_page = -1;

	public void viewOpen(Context context, Document doc, int back_color, int page_gap) {
		m_doc = doc;
		m_cur = 0;
	}

	public void viewClose() {
		m_doc = null;
	}

	public Document viewGetDoc() {
		return m_doc;
	}

	public PDFAnnotListener viewGetAnnotListener() {
		return m_annot_listener;
	}

	public PDFViewListener viewGetViewListener() {
		return m_listener;
	}

	public void viewSetAnnotListener(PDFAnnotListener listener) {
		m_annot_listener = listener;
	}

	public void viewSetViewListener(PDFViewListener listener) {
		m_listener = listener;
	}

	public PDFPosition viewGetPos() {
		PDFPosition pos = new PDFPosition();
		pos.pageno = m_cur;
		return pos;
	}

	public void viewGoto(PDFPosition pos) {
		viewGotoPage(pos.pageno);
	}

	/** Pages outside the document are ignored; a move to another page is reported. */
	public void viewGotoPage(int pageno) {
		if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_cur) return;
		m_cur = pageno;
		if (m_listener != null) {
			m_listener.onPageChanged(pageno);
			m_listener.onInvalidate();
		}
	}

	public void viewResize(int w, int h) {
		m_w = w;
		m_h = h;
	}

	/** A plain white page area on a gray background. */
	public void viewDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(m_w / 10f, m_h / 10f, m_w * 0.9f, m_h * 0.9f, paint);
	}

	/** A press and its release report a tap. */
	public boolean viewTouchEvent(MotionEvent ev) {
		if (m_listener == null) return true;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			m_listener.onPressDown();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			m_listener.onPressUp();
			m_listener.onSingleTap(ev.getX(), ev.getY());
		}
		return true;
	}

	public void viewFindStart(String text, boolean match_case, boolean whole_word) {
		m_find = text;
		m_find_case = match_case;
		m_find_whole = whole_word;
		m_find_page = -1;
	}

	/**
	 * Moves to the next page in the direction dir (from the current page on the first call) that
	 * holds the text, and reports whether one was found.
	 */
	public void viewFind(int dir) {
		if (m_doc == null || m_find == null) return;
		int step = dir < 0 ? -1 : 1;
		for (int p = m_find_page < 0 ? m_cur : m_find_page + step; p >= 0 && p < m_doc.GetPageCount(); p += step) {
			Page page = m_doc.GetPage(p);
			int handle = page.FindOpen(m_find, m_find_case, m_find_whole);
			boolean found = page.FindGetCount(handle) > 0;
			page.Close();
			if (found) {
				m_find_page = p;
				viewGotoPage(p);
				if (m_listener != null) m_listener.onFound(true);
				return;
			}
		}
		if (m_listener != null) m_listener.onFound(false);
	}

	public String annotGetText() {
		return null;
	}

	public String annotGetSubject() {
		return null;
	}

	public boolean annotSetText(String text) {
		return false;
	}

	public boolean annotSetEditText(String text) {
		return false;
	}

	public boolean annotSetChoice(int sel) {
		return false;
	}

	public boolean annotSetSubject(String text) {
		return false;
	}

	public void annotInk() {
	}

	public void annotRect() {
	}

	public void annotPerform() {
	}

	public void annotEnd() {
	}

	public void annotRemove() {
	}
}
