package com.radaee.pdfex;

/**
 * Stand-in for RadaeePDF's PDFViewReflow, the viewer style that shows the page's text reflowed (a commercial
 * native library that can't be had here). It renders nothing; PDFView keeps its state.
 */
public class PDFViewReflow extends PDFView {
}
