/*
 * The constructor fills the static map and changeButtonBackground then reads it, so they must run
 * in that order. A second instance replaces the first one's entries. Every bookmark row of the
 * book is read, and the chapter test is done in Java.
 */
package com.minodex.lektz.external;

import minodex.lektz.R;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.util.AELUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a book's bookmarks into the shared map, page_number -> total_page: those of one EPUB
 * chapter, or all of a PDF's. The button shows whether the current page holds one of them.
 */
public class CheckBookmarkedPage {
	/**
	 * The map is shared by every instance; both its keys (page numbers) and values (total pages)
	 * are boxed Integers.
	 */
	public static HashMap<Object, Object> map = new HashMap<Object, Object>();
	Context mContext;

	public CheckBookmarkedPage(Context context, String bookId, int chapterIndex) {
		load(context, bookId, chapterIndex);
	}

	public CheckBookmarkedPage(Context context, String bookId) {
		load(context, bookId, -1);
	}

	// A chapter of -1 takes every bookmark of the book.
	private void load(Context context, String bookId, int chapterIndex) {
		mContext = context;
		map.clear();
		SQLiteDatabase db = new DBHelper(context, "AELLektz", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM bookmark WHERE book_id=?", new String[] { bookId });
		while (c.moveToNext()) {
			if (chapterIndex == -1 || c.getInt(c.getColumnIndex("chapter_id")) == chapterIndex) {
				// When two bookmarks have the same page number, only the total page of the row
				// read last is kept.
				map.put(c.getInt(c.getColumnIndex("page_number")), c.getInt(c.getColumnIndex("total_page")));
			}
		}
		c.close();
		db.close();
	}

	/**
	 * A bookmark taken at page p of t pages falls on page p * pageCount / t now. When that is the
	 * current page, the button shows it with tag "0" and "bookmarkedpage" keeps p; otherwise the
	 * tag is "1".
	 */
	public void changeButtonBackground(ImageButton button, int pageCount, int currentPage) {
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			int page = (Integer) entry.getKey();
			// Integer division rounds down: page 10 of 200, with 100 pages now, gives 10 * 100 /
			// 200 = 5, and page 3 of 200 gives 1.
			if (page * pageCount / (Integer) entry.getValue() == currentPage) {
				button.setImageResource(R.drawable.bookmarked);
				button.setTag("0");
				// Only the first matching entry is saved, and when several entries match, the
				// HashMap's iteration order decides which one that is.
				AELUtil.getSharedPrefrenceInstance(mContext).edit().putInt("bookmarkedpage", page).commit();
				return;
			}
		}
		button.setImageResource(R.drawable.dkbookmark);
		button.setTag("1");
	}

	public void changeButtonBackground_forPdf(ImageButton button, int totalPages, int currentPage) {
		changeButtonBackground(button, totalPages, currentPage);
	}
}
