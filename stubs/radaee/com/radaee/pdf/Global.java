package com.radaee.pdf;

import android.content.Context;

/**
 * Stand-in for RadaeePDF's Global, part of a commercial native library that can't be had here.
 * The stand-in's PDF work is done by Apache PDFBox, which needs no native library, fonts or
 * temporary files to be set up, so Init and RemoveTmp have nothing to do.
 */
public class Global {
	/** The view style that PDFReaderView builds first (0 is the vertical view). */
	public static int def_view = 0;

	public static void Init(Context context) {
	}

	public static void RemoveTmp() {
	}
}
