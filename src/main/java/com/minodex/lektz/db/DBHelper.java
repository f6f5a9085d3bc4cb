/*
 * SQLiteOpenHelper calls onCreate only when the named database file does not exist yet, so all
 * tables appear together on first open. onUpgrade does nothing, so a change to a table here
 * reaches only databases created after it.
 */
package com.minodex.lektz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. Some callers read columns by index, so the column order counts:
 * downloadedbook's second column is book_name, RecentlyReadBook's first is file_Name, and bookmark
 * keeps chapter_id, page_number, date_time, total_page and chapter_name at 1, 2, 4, 5 and 6.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table has a primary key or unique constraint, so duplicate rows are kept, and
		// AddNote's update and delete touch every row with a given id.
		db.execSQL("CREATE TABLE downloadedbook (book_id TEXT, book_name TEXT, book_path TEXT, book_author TEXT,"
				+ " book_thumbnail_path TEXT, book_info TEXT, book_type TEXT)");
		db.execSQL("CREATE TABLE userinfo (user_id INTEGER, user_books_info TEXT)");
		db.execSQL("CREATE TABLE RecentlyReadBook (file_Name TEXT, file_Type TEXT, read_Date INTEGER)");
		db.execSQL("CREATE TABLE bookmark (book_id TEXT, chapter_id INTEGER, page_number INTEGER, book_title TEXT,"
				+ " date_time TEXT, total_page INTEGER, chapter_name TEXT)");
		db.execSQL("CREATE TABLE addnote (addnote_id INTEGER, book_id TEXT, chapter_id INTEGER, page_number INTEGER,"
				+ " book_title TEXT, chapter_name TEXT, total_page INTEGER, date_time TEXT, add_note TEXT)");
		// imagecontentdetails alone among the media tables has no filename column, so
		// GetEpubImagePathDetailsLogin puts no filename in its rows.
		db.execSQL("CREATE TABLE imagecontentdetails (book_id TEXT, chaptername TEXT, imgcount INTEGER, imgpathdetails TEXT)");
		db.execSQL("CREATE TABLE audiocontentdetails (book_id TEXT, filename TEXT, chaptername TEXT, audiocount INTEGER,"
				+ " audiopathdetails TEXT)");
		db.execSQL("CREATE TABLE videocontentdetails (book_id TEXT, filename TEXT, chaptername TEXT, videonumber INTEGER,"
				+ " videopathdetails TEXT, posterImage TEXT)");
		// This holds one folder row per processing of a book, and PlayVideo reads opspath from it.
		db.execSQL("CREATE TABLE videopathopsdetails (book_id TEXT, filename TEXT, opspath TEXT)");
		db.execSQL("CREATE TABLE addnotePDF (fld_booktitle TEXT, fld_addnote TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
