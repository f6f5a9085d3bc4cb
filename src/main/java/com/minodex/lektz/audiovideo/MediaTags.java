/*
 * The three page scanners share this code. find splits a page into tag strings, attribute pulls
 * values out of one tag string, and insert writes the resulting rows.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.util.ReadFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a page's media tags the way the page rewriting does (CheckingAudioVideoImage and
 * EpubReaderActivity): line breaks masked and the same pattern, so the nth tag found here is the
 * tag numbered n in the rewritten page.
 */
class MediaTags {

	static List<String> find(String html, String tag) {
		// The '.' in the pattern does not cross line terminators, so line separators are replaced
		// before matching and come back as "\n" in each tag found.
		String text = new ReadFile().getFileContent(html)
				.replaceAll(System.getProperty("line.separator"), "lineespacee");
		// The self-closing form is tried first. Otherwise the shortest run up to the closing tag
		// is taken, so nested source elements stay inside their video tag.
		Matcher m = Pattern.compile("<" + tag + "[^>]*/>|<" + tag + ".*?</" + tag + ">").matcher(text);
		List<String> tags = new ArrayList<String>();
		while (m.find()) {
			tags.add(m.group().replace("lineespacee", "\n"));
		}
		return tags;
	}

	// every value of the attribute in the tag text, in order, e.g. the src of a video and of its sources
	static List<String> attribute(String tag, String name) {
		// The name must follow whitespace, so "data-src" is not read as src. A value that holds a
		// quote of either kind does not match.
		Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']",
				Pattern.CASE_INSENSITIVE).matcher(tag);
		List<String> values = new ArrayList<String>();
		while (m.find()) {
			values.add(m.group(1));
		}
		return values;
	}

	static void insert(Context context, String table, List<ContentValues> rows) {
		DBHelper dbHelper = new DBHelper(context, "AELLektz", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (ContentValues row : rows) {
			db.insert(table, null, row);
		}
		db.close();
	}
}
