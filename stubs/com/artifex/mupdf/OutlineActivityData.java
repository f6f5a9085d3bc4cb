// Stand-in for MuPDF's (com.artifex.mupdf) holder of the current document's outline; the
// callers only clear it when they open a document.
package com.artifex.mupdf;

public class OutlineActivityData
{
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData data)
	{
		singleton = data;
	}
}
