package com.radaee.pdfex;

/**
 * Stand-in for RadaeePDF's PDFViewHorz, the viewer style that shows pages side by side (a commercial
 * native library that can't be had here). It renders nothing; PDFView keeps its state.
 */
public class PDFViewHorz extends PDFView {
}
