/*
 * An immutable value with public final fields, plus one static slot. set replaces the current
 * result and get returns it; get gives null until the first set. The box array is stored as
 * passed, so the caller and readers share it.
 */
package com.minodex.lektz.sideload;

import android.graphics.RectF;

/**
 * A search hit in a PDF: the searched text, the page and the boxes of the hits on that page. The
 * current result is kept in one static place for the reader view to draw.
 */
public class SearchTaskResult {
	public final String txt;
	public final int pageNumber;
	public final RectF[] searchBoxes;
	private static SearchTaskResult current;

	public SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
		this.txt = txt;
		this.pageNumber = pageNumber;
		this.searchBoxes = searchBoxes;
	}

	public static SearchTaskResult get() {
		return current;
	}

	public static void set(SearchTaskResult result) {
		current = result;
	}
}
