/*
 * The constructor does all the work and leaves videoExists for VideoExists() to report afterwards.
 * The rows reach the database in one insert after the loop.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Records one videocontentdetails row per source of each video tag of a page given as text, with
 * the tag's poster ("" when it has none). Tags are numbered 1, 2, ... on each page, so count (the
 * caller's running counter) is not used; paths are kept as the page writes them, so pageFolder is
 * not needed either.
 */
public class GetEpubVideoPathDetailsLogin {
	private boolean videoExists;

	public GetEpubVideoPathDetailsLogin(Context context, String pageHtml, String pageFolder,
			String bookId, String bookName, int count, String chapterPath) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		int number = 0;
		for (String tag : MediaTags.find(pageHtml, "video")) {
			number++;
			// The poster is searched for in the whole tag text, nested elements included. Only the
			// first one found is stored, and it goes on every row of that tag.
			List<String> poster = MediaTags.attribute(tag, "poster");
			for (String src : MediaTags.attribute(tag, "src")) {
				ContentValues row = new ContentValues();
				row.put("book_id", bookId);
				row.put("filename", bookName);
				row.put("chaptername", chapterPath);
				row.put("videonumber", number);
				row.put("videopathdetails", src);
				row.put("posterImage", poster.isEmpty() ? "" : poster.get(0));
				rows.add(row);
			}
		}
		// This is true once any video tag is found, even one whose sources are all missing and
		// which therefore added no row.
		videoExists = number > 0;
		MediaTags.insert(context, "videocontentdetails", rows);
	}

	public boolean VideoExists() {
		return videoExists;
	}
}
