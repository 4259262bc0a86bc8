package com.radaee.pdfex;

/**
 * Stand-in for RadaeePDF's PDFViewVert, the viewer style that shows pages one under another (a commercial
 * native library that can't be had here). It renders nothing; PDFView keeps its state.
 */
public class PDFViewVert extends PDFView {
}
