/*
 * Holds app-wide static state for reader settings, library and ePub menu choices in English and
 * Arabic forms, book lists and download progress. It also has helpers that apply locale and
 * brightness and keep a recently-read table. initCheckedMenus reads the "lektz" preferences and
 * fills both library menu maps and the file type strings. The getters hand out those same maps, so
 * changes made by callers are shared. Each recently-read helper opens its own DBHelper on the
 * "AELLektz" database and closes the database after one statement.
 */
package com.minodex.lektz.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;

import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Common {
	public static boolean firstTimeLoad;
	public static boolean highFlag;
	public static boolean SearchVisited = false;
	public static int SearchPageNumber;
	public static String lang = "ea";
	public static final float brightnessMinValue = 0.1f;
	public static final float brightnessMaxValue = 1f;
	/**
	 * The starting brightness equals the minimum, 0.1, on a scale whose top is 1.
	 */
	public static final float brightnessCurValue = brightnessMinValue;
	public static String fileType_E = "All";
	public static String fileType_A = "كل";
	public static int fontsizevalue = 23;
	public static String SearchText = "";
	/**
	 * rotation variables
	 */
	public static String orientation_E = "Portrait";
	public static String orientation_A = "صورة";

	public static ArrayList<Object> bookContents = new ArrayList<Object>();
	public static ArrayList<Object> tocContents = new ArrayList<Object>();
	public static HashMap<String, String> hsmap = new HashMap<String, String>();
	public static ArrayList<String> arrayListItems = new ArrayList<String>();
	public static ArrayList<String> arrayListRenderingOrder = new ArrayList<String>();

	public static HashMap<String, String> parameter = new HashMap<String, String>();
	public static int totalPageCount = 0;

	public static int index;

	/**
	 * AELUtil.deleteBooks appends this directly to the external storage path string, followed by
	 * the book name without its extension.
	 */
	public static String standardPath = ".grow_files/";

	public static String imagePath = "thumbnail_images";

	public static boolean isPdfLoading = false;
	public static boolean progressing = false;

	public static int pageWidth = 0;
	public static int PageHeight = 0;
	public static int CurrentPageIndex = 1;

	/***** New Download Service **********/

	public static ArrayList<Object> arrayListDownloadedBooks = new ArrayList<Object>();
	public static ArrayList<String> DownloadIdList = new ArrayList<String>();
	public static int downloadCount;
	public static int totalDownload;
	public static int DownloadComplete = 0;
	public static String[] links;
	public static boolean downloading;

	/***** End New Download Service **********/
	public static String currentLanguage = "en";

	/*
	 * Stored clicked menu in Library page
	 */
	static public HashMap<String, String> checkedLibraryMenu_E = new HashMap<String, String>();

	static public HashMap<String, String> checkedLibraryMenu_A = new HashMap<String, String>();

	static public HashMap<String, String> checkedEpubMenu_E = new HashMap<String, String>();
	static public HashMap<String, String> checkedEpubMenu_A = new HashMap<String, String>();

	/*
	 * THis method is used to return clicked menu in Library page
	 */
	static public HashMap<String, String> getLibraryMenuCheck_E() {
		// Returns the static map itself, so any edit the caller makes changes the shared menu
		// state.
		return checkedLibraryMenu_E;
	}

	static public HashMap<String, String> getLibraryMenuCheck_A() {
		return checkedLibraryMenu_A;
	}

	/*
	 * THis method is used to initialize checked menu of Menu item in Library
	 * page
	 */
	public static void initCheckedMenus(Context mContext) {
		String library, sortBy, fileType;
		SharedPreferences spCommon = AELUtil
				.getSharedPrefrenceInstance(mContext);
		library = spCommon.getString("Library", "All Books");
		sortBy = spCommon.getString("Sort By", "Title");
		fileType = spCommon.getString("File Type", "All");

		// Any stored language other than exactly "English" is marked as Arabic in both maps.
		if (spCommon.getString("Language", "English").equals("English")) {
			Common.checkedLibraryMenu_E.put("Language", "English");
			Common.checkedLibraryMenu_A.put("Language", "English");
		} else {
			Common.checkedLibraryMenu_E.put("Language", "Arabic");
			Common.checkedLibraryMenu_A.put("Language", "العربية");
		}

		// Unmatched values fall to the last branch, so a library other than "All Books" or "Local"
		// is marked Cloud. The sort and file type checks below do the same with "Recently Read"
		// and "ePub".
		if (library.equals("All Books")) {
			Common.checkedLibraryMenu_E.put("Library", "All Books");
			Common.checkedLibraryMenu_A.put("Library", "جميع الكتب");
		} else if (library.equals("Local")) {
			Common.checkedLibraryMenu_E.put("Library", "Local");
			Common.checkedLibraryMenu_A.put("Library", "محلي");
		} else {
			Common.checkedLibraryMenu_E.put("Library", "Cloud");
			Common.checkedLibraryMenu_A.put("Library", "سحابة");
		}

		if (sortBy.equals("Title")) {
			Common.checkedLibraryMenu_E.put("Sort By", "Title");
			Common.checkedLibraryMenu_A.put("Sort By", "عنوان");
		} else if (sortBy.equals("Author")) {
			Common.checkedLibraryMenu_E.put("Sort By", "Author");
			Common.checkedLibraryMenu_A.put("Sort By", "مؤلف");
		} else {
			Common.checkedLibraryMenu_E.put("Sort By", "Recently Read");
			Common.checkedLibraryMenu_A.put("Sort By", "قرأت مؤخرا");
		}

		// Besides marking the menus, the chosen file type also overwrites fileType_E and
		// fileType_A, which start as "All".
		if (fileType.equals("All")) {
			Common.checkedLibraryMenu_E.put("File Type", "All");
			Common.checkedLibraryMenu_A.put("File Type", "كل");
			Common.fileType_E = "All";
			Common.fileType_A = "كل";
		} else if (fileType.equals("PDF")) {
			Common.checkedLibraryMenu_E.put("File Type", "PDF");
			Common.checkedLibraryMenu_A.put("File Type", "PDF");
			Common.fileType_E = "PDF";
			Common.fileType_A = "PDF";
		} else {
			Common.checkedLibraryMenu_E.put("File Type", "ePub");
			Common.checkedLibraryMenu_A.put("File Type", "ePub");
			Common.fileType_E = "ePub";
			Common.fileType_A = "ePub";
		}
	}

	static public HashMap<String, String> getEpubMenuCheck_E() {
		return checkedEpubMenu_E;
	}

	static public HashMap<String, String> getEpubMenuCheck_A() {
		return checkedEpubMenu_A;
	}

	/**
	 * Unlike initCheckedMenus, this puts the same untranslated item into both the English and the
	 * Arabic map.
	 */
	static public void setEpubMenuCheck(String menuTitle, String checkedItem) {
		checkedEpubMenu_E.put(menuTitle, checkedItem);
		checkedEpubMenu_A.put(menuTitle, checkedItem);
	}

	public static void changeLanguage(Context context, String language) {
		// Sets the JVM default locale, then updates the context's resources with a new
		// Configuration that carries this locale.
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;

		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	public static void setLanguage(Context context) {

		// Reads "lang" with a default of "en" and keeps it in the static lang, replacing the
		// initial "ea" before the locale is applied.
		lang = AELUtil.getSharedPrefrenceInstance(context).getString("lang",
				"en");
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	public static void changeBrightness(Activity context, float brightValue) {
		WindowManager.LayoutParams l = context.getWindow().getAttributes();
		// Android reads screenBrightness on a 0 to 1 scale, and a negative value means the user's
		// preference. The attributes must be set back on the window for the change to take effect.
		l.screenBrightness = brightValue;
		context.getWindow().setAttributes(l);
	}

	public static void storeRecentlyReadBook(Context context, String bookName,
			String filetype) {
		DBHelper dbh = new DBHelper(context, "AELLektz", null, 1);
		SQLiteDatabase sqlDB = dbh.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("file_Name", bookName);
		cv.put("file_Type", filetype);
		// read_Date holds the wall-clock time in milliseconds, stored as text.
		cv.put("read_Date", "" + System.currentTimeMillis());
		// Every call inserts a new row, so a book read three times has three rows;
		// getRecentlyReadBook keeps only one.
		sqlDB.insert("RecentlyReadBook", null, cv);
		sqlDB.close();
	}

	public static void deleteRecentlyReadBook(Context context, String bookName) {
		DBHelper dbh = new DBHelper(context, "AELLektz", null, 1);
		SQLiteDatabase sqlDB = dbh.getWritableDatabase();
		// Removes every row with this file name, passing the name as a bound argument instead of
		// joining it into the SQL text.
		String sql = "DELETE FROM RecentlyReadBook WHERE file_Name=?";
		sqlDB.execSQL(sql, new Object[] { bookName });
		sqlDB.close();
	}

	/**
	 * These synchronized static methods lock on the Common class, so adds and increments from
	 * different threads do not interleave.
	 */
	public static synchronized void add2DownloadIdList(String downloadKey) {
		DownloadIdList.add(downloadKey);
	}

	public static synchronized void add2ArrayListDownloadedBooks(
			LibraryBean lb) {
		arrayListDownloadedBooks.add(lb);
	}

	public static synchronized void incrementDownloadCount() {
		downloadCount++;
	}

	public static ArrayList<String> getRecentlyReadBook(Context context) {
		ArrayList<String> recentArray = new ArrayList<String>();
		DBHelper dbh = new DBHelper(context, "AELLektz", null, 1);
		SQLiteDatabase sqlDB = dbh.getReadableDatabase();
		try {
			// read_Date is text, so the rows are ordered by string comparison. Millisecond stamps
			// with the same number of digits, such as 13, still sort in time order.
			String sql = "SELECT * FROM RecentlyReadBook ORDER BY read_Date ASC";
			Cursor cursor = sqlDB.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					// Column 0 is used as the book name. Rows come oldest first, so a book read at
					// times 100 and 300 is kept once, at the position of its read at 100.
					if (!recentArray.contains(cursor.getString(0))) {
						recentArray.add(cursor.getString(0));
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqlDB.close();
		} catch (Exception e) {
		}
		// An empty list is returned when the table has no rows or when any exception is caught.
		return recentArray;
	}
}
