/*
 * Each method opens the database by name, runs its one statement and closes it again, so calls are
 * independent and need nothing but the Context.
 */
package com.minodex.lektz.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.db.DBHelper;

/**
 * Adds and removes rows of the bookmark table. PDF bookmarks use chapter 0. Numbers are bound as
 * numbers, so they match the stored ones whatever the column's declared type.
 */
public class AddBookmark {
	Context mContext;

	public AddBookmark(Context context) {
		mContext = context;
	}

	public void insertEpub(int page, int chapterIndex, String bookTitle, String chapterName,
			int totalPage, String dateTime, String bookId) {
		ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("chapter_id", chapterIndex);
		values.put("page_number", page);
		values.put("book_title", bookTitle);
		values.put("date_time", dateTime);
		values.put("total_page", totalPage);
		values.put("chapter_name", chapterName);
		SQLiteDatabase db = new DBHelper(mContext, "AELLektz", null, 1).getWritableDatabase();
		// Nothing prevents a second bookmark on the same page; both rows stay until a delete
		// matches them.
		db.insert("bookmark", null, values);
		db.close();
	}

	/**
	 * This matches page_number in every chapter of the book, so for an EPUB it removes the
	 * bookmarks at that page number in all chapters. The three-argument form limits the delete to
	 * one chapter.
	 */
	public void delete(String bookId, int page) {
		SQLiteDatabase db = new DBHelper(mContext, "AELLektz", null, 1).getWritableDatabase();
		db.execSQL("DELETE FROM bookmark WHERE book_id=? AND page_number=?", new Object[] { bookId, page });
		db.close();
	}

	public void delete(String bookId, int chapterIndex, int page) {
		SQLiteDatabase db = new DBHelper(mContext, "AELLektz", null, 1).getWritableDatabase();
		db.execSQL("DELETE FROM bookmark WHERE book_id=? AND chapter_id=? AND page_number=?",
				new Object[] { bookId, chapterIndex, page });
		db.close();
	}
}
