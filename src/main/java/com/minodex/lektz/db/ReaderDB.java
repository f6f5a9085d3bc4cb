/*
 * Reads and writes the app's SQLite database through DBHelper, covering downloaded books, per-user
 * library JSON, bookmarks, notes, media lookups and side-loaded book ids. Every method builds its
 * own DBHelper on the database named "AELLektz" at version 1, runs one query or a few deletes, and
 * closes the database, so no connection or state is kept between calls. Where the work sits inside
 * a try block, an exception is printed or dropped and the value built so far is returned; code
 * outside any try lets errors reach the caller. getBooks also reads the static file-type filter in
 * Common to decide which library entries to keep.
 */
package com.minodex.lektz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.util.AddToList;
import com.minodex.lektz.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderDB {

	/*
	 * NOTES ( For BOOK ID = String ||| For BOOK MARK NOTES DB User Id = int)
	 */

	public static void deleteBookInfo(Context obj_context, String book_id) {
		// A failure is only printed, so the caller cannot tell whether the downloadedbook row was
		// removed.
		try {
			DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
			SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
			obj_database.execSQL("DELETE FROM downloadedbook WHERE book_id=?",
					new Object[] { String.valueOf(book_id) });
			obj_database.close();
			obj_dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the downloadedbook row whose book_id equals url; the returned value stays 0 whatever
	 * happens.
	 */
	public static long deleteDownloadBookInfo(Context obj_context, String url) {

		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		long i = 0;
		try {
			String sql = "DELETE FROM downloadedbook WHERE book_id=?";
			obj_database.execSQL(sql, new Object[] { String.valueOf(url) });
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;

	}

	/**
	 * One more than the largest addnote_id across all books, an id that no note holds; 0 when the
	 * table is empty or the query fails.
	 */
	public int getNewNoteId(Context obj_context) {
		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		int count = 0;
		try {
			String query = "SELECT * FROM addnote";
			Cursor obj_cursor = obj_database.rawQuery(query, null);
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					// Scans every row rather than asking for MAX; for ids 3 and 7 the running
					// value goes 0, 4, 8, so 8 is returned.
					count = Math.max(count, obj_cursor.getInt(obj_cursor.getColumnIndex("addnote_id")) + 1);
				} while (obj_cursor.moveToNext());
			}
			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;

	}

	/**
	 * Inserts a userinfo row pairing the user id with a library JSON string and returns the row id
	 * from insert, which is -1 when SQLite rejects the row, or 0 if an exception is thrown first.
	 * Earlier rows for the same user are kept, and getBooks reads every row stored for that id.
	 */
	public long setBookInfo(Context obj_context, int id, String info) {

		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		long i = 0;
		try {
			ContentValues obj_cv = new ContentValues();
			obj_cv.put("user_id", id);
			obj_cv.put("user_books_info", info);
			i = obj_database.insert("userinfo", null, obj_cv);
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;

	}

	/**
	 * Appends the user's stored library entries to library_bean and returns that same list. Each
	 * userinfo row for the id holds a JSON array; each element becomes a map keyed Book_id,
	 * Author, Category, title, Description, ThumbnailUrl, FilePath and FileType, which is added
	 * only if it passes the file-type filter in Common.
	 */
	public ArrayList<Object> getBooks(Context obj_context, int id,
			ArrayList<Object> library_bean) {
		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();

		try {
			// id is an int, so it is concatenated into the query rather than bound.
			String query = "SELECT user_books_info FROM userinfo WHERE user_id ="
					+ id;
			Cursor obj_cursor = obj_database.rawQuery(query, null);
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					String str_info = obj_cursor.getString(0);
					// Text that is not a JSON array, or an element missing a key read below, makes
					// the JSON call throw; the scan ends at the catch and maps added before that
					// stay in the list.
					JSONArray obj_mainJsonArray = new JSONArray(str_info);
					for (int i = 0; i < obj_mainJsonArray.length(); i++) {
						JSONObject jsonObj = obj_mainJsonArray
								.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("Book_id", jsonObj.getString("id"));
						map.put("Author", jsonObj.getString("author"));
						map.put("Category", jsonObj.getString("author"));
						map.put("title", jsonObj.getString("title"));
						map.put("Description", jsonObj.getString("description"));
						map.put("ThumbnailUrl",
								jsonObj.getString("thumbnailUrl"));
						map.put("FilePath", jsonObj.getString("filePath"));
						map.put("FileType", jsonObj.getString("fileType"));

						// The filter is checked per element: the first branch keeps every entry,
						// while the PDF and ePub branches keep only entries whose fileType matches
						// case-insensitively, so "PDF" passes the pdf branch. If Common holds none
						// of the listed values, the entry is dropped.
						if (Common.fileType_E.equals("All")
								|| Common.fileType_A.equals("كل")) {
							AddToList.addToLibraryList(map, library_bean);
						} else if (Common.fileType_E.equals("PDF")
								|| Common.fileType_A.equals("PDF")) {
							if (jsonObj.getString("fileType").equalsIgnoreCase(
									"pdf")) {
								AddToList.addToLibraryList(map, library_bean);
							}
						} else if (Common.fileType_E.equals("ePub")
								|| Common.fileType_A.equals("ePub")) {
							if (jsonObj.getString("fileType").equalsIgnoreCase(
									"epub")) {
								AddToList.addToLibraryList(map, library_bean);
							}
						}

					}
				} while (obj_cursor.moveToNext());
			}
			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return library_bean;
	}

	/**
	 * Stores one downloadedbook row from the bean plus the bookInfo string, which getMacId later
	 * returns by book_id. The insert's return value is not passed back to the caller.
	 */
	public void insertDownloadedBook(Context obj_context, LibraryBean bean,
			String bookInfo) {
		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();

		try {
			ContentValues obj_cv = new ContentValues();
			obj_cv.put("book_id", bean.getBookid());
			obj_cv.put("book_name", bean.getBookName());
			obj_cv.put("book_author", bean.getAuthor());
			obj_cv.put("book_path", bean.getPath());
			obj_cv.put("book_thumbnail_path", bean.getThumbnailUrl());
			obj_cv.put("book_info", bookInfo);
			obj_cv.put("book_type", bean.getFileType());
			obj_database.insert("downloadedbook", null, obj_cv);
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the book_info text stored for the book; when several rows share the id the loop
	 * keeps the last one, and no row or an error gives "".
	 */
	public String getMacId(Context obj_context, String book_id) {
		String macId = "";
		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();

		try {
			String query = "SELECT book_info FROM downloadedbook WHERE book_id=?";
			Cursor obj_cursor = obj_database.rawQuery(query,
					new String[] { String.valueOf(book_id) });
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					macId = obj_cursor.getString(0);
				} while (obj_cursor.moveToNext());
			}
			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return macId;

	}

	/**
	 * Builds an object with User_Id, book_Id and bookmarkInfo, an array of Chapter_Id,
	 * Current_Page and Total_Page strings with one entry per bookmark row of the book. Rows are
	 * selected by book_id only; userid is copied into the result, not used as a filter.
	 */
	public JSONObject getBookmarkData(Context mContext, String bookid, int userid) {

		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		JSONArray obj_bookmarkArray = new JSONArray();
		JSONObject obj_userBookMarkInfo = new JSONObject();

		try {
			String query = "SELECT * FROM bookmark WHERE book_id=?";
			Cursor obj_cursor = obj_database.rawQuery(query,
					new String[] { String.valueOf(bookid) });
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					JSONObject obj_tempBookmark = new JSONObject();
					obj_tempBookmark.put("Chapter_Id", obj_cursor.getString(obj_cursor.getColumnIndex("chapter_id")));
					obj_tempBookmark.put("Current_Page", obj_cursor.getString(obj_cursor.getColumnIndex("page_number")));
					obj_tempBookmark.put("Total_Page", obj_cursor.getString(obj_cursor.getColumnIndex("total_page")));
					obj_bookmarkArray.put(obj_tempBookmark);
				} while (obj_cursor.moveToNext());
			}

			// These keys are set even when no bookmark matched, so a book without bookmarks still
			// yields an empty array; if the query throws first, the returned object is empty.
			obj_userBookMarkInfo.put("User_Id", userid);
			obj_userBookMarkInfo.put("book_Id", bookid);
			obj_userBookMarkInfo.put("bookmarkInfo", obj_bookmarkArray);

			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj_userBookMarkInfo;
	}

	/**
	 * Adds a noteInfo array, one Chapter_Id, Current_Page, Total_Page and Notes_Values object per
	 * addnote row of the book, to the given object and returns that same object. Passing
	 * getBookmarkData's result therefore yields bookmarks and notes together.
	 */
	public JSONObject getAddNotesData(Context mContext, String book_id,
			JSONObject obj_bookMarkJson) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		JSONArray obj_addNoteArray = new JSONArray();
		try {
			String query = "select * from addnote where book_id=?";
			Cursor obj_cursor = obj_database.rawQuery(query,
					new String[] { String.valueOf(book_id) });
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					JSONObject obj_tempNote = new JSONObject();
					obj_tempNote.put("Chapter_Id",
							obj_cursor.getString(obj_cursor.getColumnIndex("chapter_id")));
					obj_tempNote.put("Current_Page",
							obj_cursor.getString(obj_cursor.getColumnIndex("page_number")));
					obj_tempNote.put("Total_Page",
							obj_cursor.getString(obj_cursor.getColumnIndex("total_page")));
					obj_tempNote.put("Notes_Values",
							obj_cursor.getString(obj_cursor.getColumnIndex("add_note")));
					obj_addNoteArray.put(obj_tempNote);
				} while (obj_cursor.moveToNext());
			}
			// Exceptions are dropped without output; a failure before this put leaves the object
			// without noteInfo.
			obj_bookMarkJson.put("noteInfo", obj_addNoteArray);
			obj_cursor.close();
			obj_database.close();

		} catch (Exception e) {

		}

		return obj_bookMarkJson;

	}

	/**
	 * Removes the book's notes and bookmarks but leaves its downloadedbook row and media rows.
	 */
	public void DeleteDB(Context mContext, String book_id) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(book_id) };
		obj_database.delete("addnote", "book_id=?", args);
		obj_database.delete("bookmark", "book_id=?", args);
		obj_database.close();

	}

	/**
	 * Removes the download record by id and the RecentlyReadBook rows whose file_Name equals
	 * bookName. The two deletes are not in one transaction, so an error in the second leaves the
	 * first done.
	 */
	public void DeleteBook(Context mContext, String book_id, String bookName) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		obj_database.delete("downloadedbook", "book_id=?",
				new String[] { String.valueOf(book_id) });
		obj_database.delete("RecentlyReadBook", "file_Name=?",
				new String[] { String.valueOf(bookName) });
		obj_database.close();
	}

	/**
	 * Removes every userinfo row for the user, which is everything getBooks would read for that
	 * id.
	 */
	public void DeleteUserBooks(Context mContext, int userId) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		obj_database.delete("userinfo", "user_id=" + userId, null);
		obj_database.close();
	}

	/**
	 * Empties the note, bookmark, user library and download tables; RecentlyReadBook and the media
	 * tables cleared by DeleteAudioVideoImagesDB are not touched.
	 */
	public void deleteAllTable(Context mContext) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		obj_database.execSQL("DELETE FROM addnote");
		obj_database.execSQL("DELETE FROM bookmark");
		obj_database.execSQL("DELETE FROM userinfo");
		obj_database.execSQL("DELETE FROM downloadedbook");

		obj_database.close();
	}

	public void deleteTable(Context mContext, String name) {

		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		// name goes into the statement unquoted, so it must be a table name; every row of that
		// table is deleted.
		obj_database.execSQL("DELETE FROM " + name);
		obj_database.close();
	}

	/**
	 * Returns one map per downloaded book with keys bookid and bookname; the list is empty when
	 * the table is empty or the query fails.
	 */
	public ArrayList<HashMap<String, String>> getDownloadedDetails(
			Context obj_context) {
		ArrayList<HashMap<String, String>> ls = new ArrayList<HashMap<String, String>>();
		DBHelper obj_dbHelper = new DBHelper(obj_context, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();

		try {
			String query = "SELECT book_id,book_name FROM downloadedbook";
			Cursor obj_cursor = obj_database.rawQuery(query, null);
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					HashMap<String, String> hs = new HashMap<>();

					String book_id = obj_cursor.getString(obj_cursor
							.getColumnIndex("book_id"));
					String bookname = obj_cursor.getString(obj_cursor
							.getColumnIndex("book_name"));

					hs.put("bookid", book_id);
					hs.put("bookname", bookname);

					ls.add(hs);
				} while (obj_cursor.moveToNext());
			}
			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ls;

	}

	/**
	 * Looks up a poster image by matching filename to bookId and chaptername to chapterId; the
	 * last matching row wins and "" means none was found.
	 */
	public String selectVideo(Context mContext, String bookId, String chapterId) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		String posterImage = "";
		try {
			String query = "SELECT posterImage FROM videocontentdetails WHERE filename=? AND chaptername=?";
			Cursor obj_cursor = obj_database.rawQuery(query, new String[] {
					String.valueOf(bookId), String.valueOf(chapterId) });
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					// A NULL column gives a null string, so toString throws and the empty catch
					// returns the value held so far.
					posterImage = obj_cursor.getString(0).toString();

				} while (obj_cursor.moveToNext());
			}

			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {

		}
		return posterImage;

	}

	/**
	 * Returns the imgpathdetails of the row matching book, image count and chapter; the count is
	 * bound as text, so 3 becomes "3". The last matching row wins, and no match gives "".
	 */
	public String selectImgPath(Context mContext, String book_id,
			int imgInfoCount, String chapterId) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		String ImagePath = "";
		try {
			String query = "SELECT imgpathdetails FROM imagecontentdetails WHERE book_id=?"
					+ " AND imgcount=?"
					+ " AND chaptername=?";
			Cursor obj_cursor = obj_database.rawQuery(query, new String[] {
					String.valueOf(book_id), String.valueOf(imgInfoCount),
					String.valueOf(chapterId) });
			if (obj_cursor.getCount() > 0) {
				obj_cursor.moveToFirst();
				do {
					ImagePath = obj_cursor.getString(0);

				} while (obj_cursor.moveToNext());
			}

			obj_cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ImagePath;

	}

	/**
	 * Clears the book's rows from the four media tables; notes, bookmarks and the download record
	 * are left alone.
	 */
	public void DeleteAudioVideoImagesDB(Context mContext, String book_id) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(book_id) };
		obj_database.delete("audiocontentdetails", "book_id=?", args);
		obj_database.delete("videocontentdetails", "book_id=?", args);
		obj_database.delete("videopathopsdetails", "book_id=?", args);
		obj_database.delete("imagecontentdetails", "book_id=?", args);
		obj_database.close();
	}

	public ArrayList<String> getSideLoadBookList(Context mContext) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		ArrayList<String> bookList = new ArrayList<>();
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		// In LIKE the underscore matches any single character, so the pattern takes ids that begin
		// with "sideload" followed by any character.
		String sql = "SELECT * FROM downloadedbook where book_id like 'sideload_%'";
		// The query runs outside the try, so its errors reach the caller.
		Cursor cursor = obj_database.rawQuery(sql, null);
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Reads column index 1 of SELECT *, so the value depends on the table's column
					// order.
					bookList.add(cursor.getString(1));
				} while (cursor.moveToNext());

			}
			cursor.close();
			obj_database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookList;
	}

	/**
	 * The id of the listed side-loaded book with that name, or a new one when none is listed.
	 */
	public String getSideLoadBookId(Context mContext, String bookName) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		// Matches both the prefix and the exact name; moveToFirst returns false when no row
		// matches, leaving bookId null.
		Cursor cursor = obj_database.rawQuery("SELECT book_id FROM downloadedbook WHERE book_id LIKE ? AND book_name=?",
				new String[] { "sideload_%", bookName });
		String bookId = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		obj_database.close();
		// The fallback id is not inserted here, so two calls before the book is stored return the
		// same new id.
		return bookId != null ? bookId : getNewSideLoadBookId(mContext);
	}

	/**
	 * "sideload_N" with N one more than the largest number that a listed side-loaded book has.
	 */
	public String getNewSideLoadBookId(Context mContext) {
		DBHelper obj_dbHelper = new DBHelper(mContext, "AELLektz", null, 1);
		SQLiteDatabase obj_database = obj_dbHelper.getReadableDatabase();
		// SUBSTR from position 10 skips the 9-character "sideload_" prefix; with sideload_4 and
		// sideload_12 listed, MAX is 12 and the result is sideload_13.
		Cursor cursor = obj_database.rawQuery("SELECT MAX(CAST(SUBSTR(book_id, 10) AS INTEGER)) FROM downloadedbook WHERE book_id LIKE ?",
				new String[] { "sideload_%" });
		cursor.moveToFirst();
		// MAX is NULL when no side-loaded row exists, which gives sideload_0.
		String bookId = "sideload_" + (cursor.isNull(0) ? 0 : cursor.getInt(0) + 1);
		cursor.close();
		obj_database.close();
		return bookId;
	}
}
