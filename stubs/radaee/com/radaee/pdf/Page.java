/*
 * Text is extracted once for each Page object and then kept; a failed extraction leaves it empty,
 * so counts, strings and searches then see no characters. Find handles are list indexes, which
 * FindClose empties but never frees.
 */
package com.radaee.pdf;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Stand-in for RadaeePDF's Page (a commercial native library that can't be had here): the page's
 * text as Apache PDFBox extracts it, with character positions and a text search over it.
 */
public class Page {
	private final PDDocument doc;
	private final int index;
	private String text;
	private final List<List<Integer>> finds = new ArrayList<List<Integer>>();

	Page(PDDocument doc, int index) {
		this.doc = doc;
		this.index = index;
	}

	/** Extracts the page's text; the other calls do it on first use too. */
	public void ObjsStart() {
		if (text != null) return;
		text = "";
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(index + 1);
			stripper.setEndPage(index + 1);
			text = stripper.getText(doc);
		} catch (Exception e) {
		}
	}

	public int ObjsGetCharCount() {
		ObjsStart();
		return text.length();
	}

	public String ObjsGetString(int from, int to) {
		ObjsStart();
		return text.substring(Math.max(0, from), Math.min(text.length(), to));
	}

	/** Moves ch to the start of its word for a negative dir, else to the end of it. */
	public int ObjsAlignWord(int ch, int dir) {
		ObjsStart();
		if (dir < 0) {
			while (ch > 0 && Character.isLetterOrDigit(text.charAt(ch - 1))) ch--;
		} else {
			while (ch < text.length() && Character.isLetterOrDigit(text.charAt(ch))) ch++;
		}
		return ch;
	}

	/** Finds every match on the page; the handle reads them with FindGetCount and FindGetFirstChar. */
	public int FindOpen(String find, boolean matchCase, boolean wholeWord) {
		ObjsStart();
		String hay = matchCase ? text : text.toLowerCase(Locale.ROOT);
		String needle = matchCase ? find : find.toLowerCase(Locale.ROOT);
		List<Integer> found = new ArrayList<Integer>();
		for (int at = hay.indexOf(needle); needle.length() > 0 && at >= 0; at = hay.indexOf(needle, at + 1)) {
			int end = at + needle.length();
			if (!wholeWord || (ObjsAlignWord(at, -1) == at && ObjsAlignWord(end, 1) == end)) found.add(at);
		}
		finds.add(found);
		return finds.size() - 1;
	}

	public int FindGetCount(int handle) {
		return finds.get(handle).size();
	}

	public int FindGetFirstChar(int handle, int i) {
		return finds.get(handle).get(i);
	}

	public void FindClose(int handle) {
		finds.set(handle, new ArrayList<Integer>());
	}

	public void Close() {
		finds.clear();
	}
}
