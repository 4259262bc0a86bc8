/*
 * The page count comes from the PDFView given to thumbOpen, and the dark cell moves only on
 * thumbGotoPage, so page changes in the PDFView don't move it by themselves.
 */
package com.radaee.pdfex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for RadaeePDF's ThumbView (a commercial native library that can't be had here). It
 * paints one plain cell a page in a row, the current page darker, without page images, and
 * reports a tap on a cell as a click on its page.
 */
public class ThumbView extends View {
	public interface ThumbListener {
		void onClickPage(int pageno);
	}

	private PDFView m_view;
	private ThumbListener m_listener;
	private int m_cur = 0;

	public ThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void thumbOpen(PDFView view, ThumbListener listener) {
		m_view = view;
		m_listener = listener;
		invalidate();
	}

	public void thumbClose() {
		m_view = null;
		m_listener = null;
	}

	public void thumbGotoPage(int pageno) {
		m_cur = pageno;
		invalidate();
	}

	private int pageCount() {
		return m_view != null && m_view.viewGetDoc() != null ? m_view.viewGetDoc().GetPageCount() : 0;
	}

	/** Cells are as wide as three quarters of the view's height. */
	private float cellWidth() {
		return Math.max(1, getHeight() * 3 / 4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		float w = cellWidth();
		for (int i = 0; i < pageCount(); i++) {
			paint.setColor(i == m_cur ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawRect(i * w + 4, 4, (i + 1) * w - 4, getHeight() - 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && m_listener != null) {
			int page = (int) (ev.getX() / cellWidth());
			if (page < pageCount()) m_listener.onClickPage(page);
		}
		return true;
	}
}
