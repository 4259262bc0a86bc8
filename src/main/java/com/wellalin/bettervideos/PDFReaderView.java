/*
 * Wraps a swappable PDFView viewer in an Android View and forwards size changes, drawing, touches,
 * searches and annotation calls to it; while no viewer exists, each forwarder except onClickPage
 * does nothing or returns a default. set_viewer picks the viewer class from a style number and
 * moves the open document, listeners and position over from the previous viewer. The view also
 * serves as the viewer's listener: redraw requests invalidate it, and page changes and single taps
 * are passed on to the hosting PDFReaderActivity. The movie, sound and attachment callbacks delete
 * the file at the given path. lockResize lets callers hold back resizes and apply the last size
 * later.
 */
package com.wellalin.bettervideos;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdfex.PDFView;
import com.radaee.pdfex.PDFViewHorz;
import com.radaee.pdfex.PDFViewReflow;
import com.radaee.pdfex.PDFViewScroll;
import com.radaee.pdfex.PDFViewSingle;
import com.radaee.pdfex.PDFViewSingleEx;
import com.radaee.pdfex.PDFViewVert;
import com.radaee.pdfex.ThumbView;

import java.io.File;

public class PDFReaderView extends View implements PDFView.PDFViewListener, ThumbView.ThumbListener {

	private PDFView m_viewer = null;
	/**
	 * -1 means no style has been chosen; close resets it, so the next set_viewer call builds a new
	 * viewer even for the same style.
	 */
	private int m_style = -1;
	private boolean m_lock_resize = false;
	/**
	 * The last size seen by onSizeChanged, or the size at lock time; lockResize(false) applies it.
	 */
	private int m_save_w = 0;
	private int m_save_h = 0;
	private int m_cur_page = 0;
	
	private PDFReaderActivity activity;
	
	/**
	 * The cast sits in a try, so a context other than PDFReaderActivity leaves activity null;
	 * onPageChanged and onSingleTap call into it, so they need this view to be hosted by that
	 * activity.
	 */
	public PDFReaderView(Context context) {
		super(context);
		try {
			this.activity = (PDFReaderActivity) context;
		} catch (Exception e) {}
	}
	
	public PDFReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			this.activity = (PDFReaderActivity) context;
		} catch (Exception e) {}
	}
	
	/**
	 * A call with the current style does nothing. Otherwise the old viewer's document, annotation
	 * and view listeners and position are read before it is closed, then handed to the new viewer:
	 * going from 4 to 1 swaps PDFViewSingleEx for PDFViewHorz on the same document and position.
	 * Styles outside 1–5 give PDFViewVert.
	 */
	public void set_viewer(int style) {
		if (style != m_style) {
			m_style = style;
			PDFView.PDFPosition pos = null;
			PDFView.PDFAnnotListener lst = null;
			PDFView.PDFViewListener lst_view = null;
			Document doc = null;

			if (m_viewer != null) {
				doc = m_viewer.viewGetDoc();
				lst = m_viewer.viewGetAnnotListener();
				lst_view = m_viewer.viewGetViewListener();
				pos = m_viewer.viewGetPos();
				m_viewer.viewClose();
			}
			switch(style)
			{
			case 1:
				m_viewer = new PDFViewHorz();
				break;
			case 2:
				m_viewer = new PDFViewScroll();
				break;
			case 3:
				m_viewer = new PDFViewSingle();
				break;
			case 4:
				m_viewer = new PDFViewSingleEx();
				break;
			case 5:
				m_viewer = new PDFViewReflow();
				break;
			default:
				m_viewer = new PDFViewVert();
				break;
			}
			if ( m_viewer != null) {
				if (doc != null) {
					m_viewer.viewOpen(this.getContext(), doc, -1, 4);
				}
				m_viewer.viewSetAnnotListener(lst);
				m_viewer.viewSetViewListener(lst_view);
				// The new viewer has not seen onSizeChanged, so it is sized here from the view's
				// current dimensions.
				m_viewer.viewResize(this.getWidth(), this.getHeight());
				if (pos != null) {
					m_viewer.viewGoto(pos);
				}
			}
		}
	}

    @Override
    protected void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
	}
	
	public PDFView get_viewer() {
		return m_viewer;
	}
	public void open(Document doc) {
		// The default style is selected first, so that a viewer exists to open the document on.
		set_viewer(Global.def_view);
		if (m_viewer != null)
			m_viewer.viewOpen(this.getContext(), doc, -1, 4);
	}

	public void close() {
		if (m_viewer != null)
			m_viewer.viewClose();
		m_viewer = null;
		m_style = -1;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is stored even while resizing is locked, so that unlocking can apply it.
		m_save_w = w;
		m_save_h = h;
		if (m_viewer != null && m_lock_resize == false )
			m_viewer.viewResize(w, h);
	}	

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_viewer != null)
			m_viewer.viewDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no viewer, the event is still reported as handled.
		return m_viewer != null ? m_viewer.viewTouchEvent(ev) : true;
	}
	
	public void setAnnotListener(PDFView.PDFAnnotListener lstn) {
		if (m_viewer != null)
			m_viewer.viewSetAnnotListener(lstn);
	}
	public void setViewListener(PDFView.PDFViewListener lstn) {
		if ( m_viewer != null )
			m_viewer.viewSetViewListener( lstn );
	}
	public String annotGetText() {
		return m_viewer != null ? m_viewer.annotGetText() : null;
	}
	public String annotGetSubject() {
		return m_viewer != null ? m_viewer.annotGetSubject() : null;
	}
	public boolean annotSetText(String text) {
		return m_viewer != null ? m_viewer.annotSetText(text) : false;
	}
	public boolean annotSetEditText(String text) {
		return m_viewer != null ? m_viewer.annotSetEditText(text) : false;
	}
	public boolean annotSetChoice(int sel) {
		return m_viewer != null ? m_viewer.annotSetChoice(sel) : false;
	}
	public boolean annotSetSubject(String text) {
		return m_viewer != null ? m_viewer.annotSetSubject(text) : false;
	}
	public void annotInk() {
		if (m_viewer != null)
			m_viewer.annotInk();
	}
	public void annotRect() {
		if (m_viewer != null)
			m_viewer.annotRect();	
	}
	public void annotPerform() {
		if (m_viewer != null)
			m_viewer.annotPerform();	
	}
	public void annotEnd() {
		if (m_viewer != null)
			m_viewer.annotEnd();	
	}
	public void annotRemove() {
		if (m_viewer != null)
			m_viewer.annotRemove();	
	}
	public void find(int dir) {
		if ( m_viewer != null )
			m_viewer.viewFind(dir);	
	}

	public void findStart(String text, boolean match_case, boolean whole_word) {
		if ( m_viewer != null )
			m_viewer.viewFindStart(text, match_case, whole_word);	
	}

	@Override
	public void onInvalidate() {
		// The viewer calls this when its content changes; invalidate schedules onDraw, which draws
		// through the viewer.
		if ( m_viewer != null )
			invalidate();
	}
	@Override
	public void onFound(boolean found) {
	}
	@Override
	public void onOpenURL(String url) {
	}
	@Override
	public void onSubmit(String url, String fields) {
	}
	@Override
	public void onPageChanged(int pageno) {
		m_cur_page = pageno;
		activity.onPDFPageChanged(pageno);
	}
	@Override
	public void onSingleTap(float x, float y) {
		Log.i("PDFReader", "onSingleTap " + x + "," + y);
		activity.onPDFSingleTap(x, y);
	}
	@Override
	public void onOpen3D(String name) {
	}
	/**
	 * The file at path is deleted without being played; the sound and attachment callbacks do the
	 * same.
	 */
	@Override
	public void onOpenMovie(String path) {
		File f = new File(path);
		f.delete();
	}
	@Override
	public void onOpenSound(int[] paras, String path) {
		int firstPara = paras[0];
		File f = new File(path);
		f.delete();
	}
	@Override
	public void onOpenAttachment(String path) {
		File f = new File(path);
		f.delete();
	}
	
	public void onSelectStart() {
		
	}

	public void onSelectEnd(String text) {
	}
	
	
	
	@Override
	public void onPageDisplayed(PDFView.PDFPageDispPara para) {
		
	}
	@Override
	public void onHold() {
	}
	@Override
	public void onPressDown() {
	}
	@Override
	public void onPressUp() {
	}

	public void onClickPage(int pageno){
		// Unlike the other forwarders this has no null check, so it needs an open viewer.
		m_viewer.viewGotoPage(pageno);
	}

	@Override
	public void onSelDisplayed(PDFView.PDFSelDispPara para) {
		
	}
	/**
	 * While locked, size changes are only recorded; unlocking passes the last recorded size to the
	 * viewer, if there is one. Calling again with the same value does nothing.
	 */
	public void lockResize(boolean lock) {
		if (m_lock_resize != lock ) {
			m_lock_resize = lock;
			if (lock == true) {
				// Locking records the current size, so unlocking with no size change in between
				// applies that same size.
				m_save_w = this.getWidth();
				m_save_h = this.getHeight();
			}
			else if (m_viewer != null)
				m_viewer.viewResize(m_save_w, m_save_h);
		}
	}
	
}
