package com.radaee.pdfex;

/**
 * Stand-in for RadaeePDF's PDFViewScroll, the viewer style that shows pages in a scrolling strip (a commercial
 * native library that can't be had here). It renders nothing; PDFView keeps its state.
 */
public class PDFViewScroll extends PDFView {
}
