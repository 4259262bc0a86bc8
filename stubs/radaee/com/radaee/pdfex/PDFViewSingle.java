package com.radaee.pdfex;

/**
 * Stand-in for RadaeePDF's PDFViewSingle, the viewer style that shows one page at a time (a commercial
 * native library that can't be had here). It renders nothing; PDFView keeps its state.
 */
public class PDFViewSingle extends PDFView {
}
