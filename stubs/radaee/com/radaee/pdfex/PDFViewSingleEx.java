package com.radaee.pdfex;

/**
 * Stand-in for RadaeePDF's PDFViewSingleEx, the viewer style that shows one page at a time, with zoom (a commercial
 * native library that can't be had here). It renders nothing; PDFView keeps its state.
 */
public class PDFViewSingleEx extends PDFView {
}
