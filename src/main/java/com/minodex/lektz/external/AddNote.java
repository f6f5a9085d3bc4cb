/*
 * Each call opens the database, runs one statement and closes it, so calls need no particular
 * order and share no state beyond the table itself.
 */
package com.minodex.lektz.external;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.db.DBHelper;

/**
 * Adds, changes and removes rows of the addnote table. PDF notes use chapter 0. Numbers are bound
 * as numbers, so they match the stored ones whatever the column's declared type.
 */
public class AddNote {
	Context mContext;

	public AddNote(Context context) {
		mContext = context;
	}

	public void insert(int noteId, String bookId, int page, String bookTitle, int totalPage,
			String dateTime, String text) {
		// The argument order differs from insertEpub, where page comes before the chapter and
		// bookId goes last, so this call reorders them.
		insertEpub(noteId, page, 0, bookTitle, "", totalPage, dateTime, text, bookId);
	}

	public void insertEpub(int noteId, int page, int chapterIndex, String bookTitle,
			String chapterName, int totalPage, String dateTime, String text, String bookId) {
		ContentValues values = new ContentValues();
		// noteId comes from the caller and the table does not assign one, so the caller must keep
		// it unique for update and delete to touch only this note.
		values.put("addnote_id", noteId);
		values.put("book_id", bookId);
		values.put("chapter_id", chapterIndex);
		values.put("page_number", page);
		values.put("book_title", bookTitle);
		values.put("chapter_name", chapterName);
		values.put("total_page", totalPage);
		values.put("date_time", dateTime);
		values.put("add_note", text);
		SQLiteDatabase db = new DBHelper(mContext, "AELLektz", null, 1).getWritableDatabase();
		db.insert("addnote", null, values);
		db.close();
	}

	public void update(int page, String bookTitle, int totalPage, String dateTime, String text,
			int noteId) {
		SQLiteDatabase db = new DBHelper(mContext, "AELLektz", null, 1).getWritableDatabase();
		// Only the page, title, total, time and text change; the book, chapter id and chapter name
		// stay as inserted. An id with no row changes nothing.
		db.execSQL("UPDATE addnote SET page_number=?, book_title=?, total_page=?, date_time=?, add_note=? WHERE addnote_id=?",
				new Object[] { page, bookTitle, totalPage, dateTime, text, noteId });
		db.close();
	}

	public void delete(int noteId) {
		SQLiteDatabase db = new DBHelper(mContext, "AELLektz", null, 1).getWritableDatabase();
		db.execSQL("DELETE FROM addnote WHERE addnote_id=?", new Object[] { noteId });
		db.close();
	}
}
