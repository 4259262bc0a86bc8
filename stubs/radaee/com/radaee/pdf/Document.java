/*
 * GetPage and GetPageCount use the document from the last successful Open; a failed Open keeps it.
 */
package com.radaee.pdf;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * Stand-in for RadaeePDF's Document (a commercial native library that can't be had here): it opens
 * the file with Apache PDFBox and hands out its pages.
 */
public class Document {
	private PDDocument doc;

	/**
	 * Returns 0 when the file is open, -10 when it can't be read, -1 when it needs a password and
	 * -3 when it is no PDF.
	 */
	public int Open(String path, String password, String unused) {
		if (path == null || !new File(path).canRead()) return -10;
		try {
			doc = Loader.loadPDF(new File(path), password);
			return 0;
		} catch (InvalidPasswordException e) {
			return -1;
		} catch (Exception e) {
			return -3;
		}
	}

	public int GetPageCount() {
		return doc != null ? doc.getNumberOfPages() : 0;
	}

	public Page GetPage(int index) {
		return new Page(doc, index);
	}

	/** Safe to call when nothing is open. */
	public void Close() {
		try {
			if (doc != null) doc.close();
		} catch (Exception e) {
		}
		doc = null;
	}
}
