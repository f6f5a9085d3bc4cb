/*
 * All the work happens in the constructor. MediaTags.find yields the page's audio tags in order
 * and MediaTags.attribute gives their src values. One insert call then writes every row after the
 * loop.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Records one audiocontentdetails row per source of each audio tag of a page given as text. Tags
 * are numbered 1, 2, ... on each page, so count (the caller's running counter) is not used; paths
 * are kept as the page writes them, so pageFolder is not needed either.
 */
public class GetEpubAudioPathDetailsLogin {

	public GetEpubAudioPathDetailsLogin(Context context, String pageHtml, String pageFolder,
			String bookId, String bookName, int count, String chapterPath) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		int number = 0;
		for (String tag : MediaTags.find(pageHtml, "audio")) {
			// The number rises for every tag, even one without a src, so such a tag leaves a gap:
			// tag 1 with no src and tag 2 with two sources give two rows, both numbered 2.
			number++;
			for (String src : MediaTags.attribute(tag, "src")) {
				ContentValues row = new ContentValues();
				row.put("book_id", bookId);
				row.put("filename", bookName);
				row.put("chaptername", chapterPath);
				row.put("audiocount", number);
				row.put("audiopathdetails", src);
				rows.add(row);
			}
		}
		MediaTags.insert(context, "audiocontentdetails", rows);
	}
}
