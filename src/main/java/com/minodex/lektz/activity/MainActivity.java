/*
 * Shows the user's book library in a list and keeps it in step with a slide-out menu, a search box
 * and three background tasks for login, logout and sync. The list is built from side-loaded rows
 * of the local downloadedbook table and from the cloud books ReaderDB returns for the stored
 * UserId. It is then filtered by file type, ordered by the chosen sort and narrowed by search.
 * Menu clicks record the Library, Sort By, File Type and Language choices in Common's _E and _A
 * maps and in shared preferences, then rebuild the list, mostly through sortLibraryList →
 * refreshBookList → updateLibraryList. The "login" flag and "UserId" in preferences decide whether
 * cloud books load and whether the menu has a ninth Logout group.
 */
package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.adapter.MainSlideMenuAdapter;
import com.minodex.lektz.asyntask.DownloadAsyncTask;
import com.minodex.lektz.asyntask.GetBooksDataAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.AddToList;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ImageLoader;
import com.minodex.lektz.util.StoreDownloadInfo;
import com.agimind.widget.SlideHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class displays Book Images in ListView along with Book names and category names. 
 * It also has search option to search a particular book.
 */
public class MainActivity extends Activity {

	/**
	 * Several methods replace this with a new list object rather than refilling it. An adapter
	 * made earlier keeps pointing at the old list until updateLibraryList builds a new one.
	 */
	private ArrayList<Object> arrayLibraryBean = new ArrayList<Object>();
	private LibraryListAdapter libraryListAdapter;
	private SlideHolder slideHolder;
	private ExpandableListView elvMMenus;
	private ListView lvMLibraryBookList;
	private TextView tvMDownloadInfo, tvMDownloadPercent;
	private ProgressDialog progressDialog;
	private Button bMMenu;
	private EditText etUsername, etPassword, etBookSearch;
	private LinearLayout llMInfo;
	private String strUsername, strPassword;
	private ReaderDB readerDB;
	private SharedPreferences preferences;
	private ProgressBar pbDownload;
	/**
	 * Each child-menu label is added here on one click and removed on the next, so the list holds
	 * the labels clicked an odd number of times.
	 */
	private ArrayList<String> arrayClickedPositions = new ArrayList<String>();
	private SharedPreferences.Editor editor;
	private MainSlideMenuAdapter slideMenuAdapter;
	/**
	 * Seeded with All Books and English in initVariables; a language click overwrites the Language
	 * entry.
	 */
	private HashMap<String, String> checked = new HashMap<String, String>();
	private Dialog loginDialog;
	public boolean downloadCancelled;
	/**
	 * Only the task started most recently by startDownloadProcess is kept here, so
	 * CancelDownloadProcess can reach only that one; it stays null until the first download
	 * starts.
	 */
	DownloadAsyncTask downloadAsyncTask;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two calls run before setContentView and before any method below that reads
		// Common's menu maps.
		Common.setLanguage(this);
		Common.initCheckedMenus(this);
		setContentView(R.layout.activity_main);
		getWindow().setWindowAnimations(0);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The order matters: initUI reads the preferences set by initVariables, actionUI attaches
		// listeners to views found by initUI, and getMenuOptionType fills the adapter created in
		// initUI.
		initVariables();
		initUI();
		actionUI();
		getMenuOptionType();
		// Ticks the menu rows that match the stored choices, but only rows that already exist as
		// children of the menu view.
		setCheckLibraryItems(getViewsByTag(elvMMenus, "tick"));
		// This adapter is not attached to the list here. onResume calls sortLibraryList, which
		// attaches a fresh adapter through updateLibraryList.
		libraryListAdapter = new LibraryListAdapter(MainActivity.this,
				arrayLibraryBean);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so "Originalbrightness" always holds the
		// latest system level.
		getSystemBrightness();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// A new ImageLoader is made only to call clearCache on it.
		ImageLoader imageLoader = new ImageLoader(MainActivity.this);
		imageLoader.clearCache();
	}

	/**
	 * The task gets the first entry of Common.arrayListDownloadedBooks, so that list must not be
	 * empty when this is called. Each call replaces downloadAsyncTask.
	 */
	public void startDownloadProcess(Context mContext,
			LibraryListAdapter adapter) {
		downloadAsyncTask = new DownloadAsyncTask(mContext, adapter);
		downloadAsyncTask.execute(Common.arrayListDownloadedBooks.get(0));
	}

	/**
	 * Only a task in RUNNING state is cancelled, and only then is downloadCancelled set.
	 */
	public void CancelDownloadProcess() {
		if (downloadAsyncTask != null
				&& downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			// A task that is still PENDING or already FINISHED is left alone, and
			// downloadCancelled keeps its old value.
			downloadAsyncTask.cancel(true);
			downloadCancelled = true;

		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back never simply closes the activity. It asks for confirmation, and "no" only closes
		// the dialog.
		AlertDialog.Builder quitDialog = new AlertDialog.Builder(MainActivity.this);
		quitDialog.setTitle(getResources().getString(R.string.lektz)).setMessage(getResources().getString(R.string.quitlektz))
				.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						CancelDownloadProcess();
						// Killing the process ends the whole app at once, so no onPause or
						// onDestroy code runs after this; the running download is cancelled first.
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}).setNegativeButton(getResources().getString(R.string.no), null).show();
	}

	/**
	 * These accessors return the activity's own views and lists rather than copies, so callers
	 * change the live state.
	 */
	public ListView getLvMBodyContent() {
		return lvMLibraryBookList;
	}

	public ProgressBar getPbDownload() {
		return pbDownload;
	}

	public TextView getTvMDownloadInfo() {
		return tvMDownloadInfo;
	}

	public TextView getTvMDownloadPercent() {
		return tvMDownloadPercent;
	}

	public LinearLayout getLlMInfo() {
		return llMInfo;
	}

	public ArrayList<String> getArrayClickedPositions() {
		return arrayClickedPositions;
	}

	public void setArrayLibraryBean(ArrayList<Object> arrayLibraryBean) {
		// This swaps the list reference only; the view keeps showing the old list until
		// updateLibraryList runs.
		this.arrayLibraryBean = arrayLibraryBean;
	}

	/**
	 * Builds the list in two stages from the Library choice in either map. Local adds side-loaded
	 * books only. Cloud, when logged in, clears and loads cloud books only. All Books adds
	 * side-loaded books and then, when logged in, passes that list to getBooks and keeps what it
	 * returns. Cloud while logged out leaves the list untouched. Each map must hold a "Library"
	 * entry, because a missing key gives null and the equals call throws.
	 */
	private void refreshBookList() {
		if (Common.getLibraryMenuCheck_E().get("Library").equals("All Books")
				|| Common.getLibraryMenuCheck_A().get("Library")
						.equals("جميع الكتب")
				|| Common.getLibraryMenuCheck_E().get("Library").equals("Local")
				|| Common.getLibraryMenuCheck_A().get("Library")
						.equals("محلي")) {
			arrayLibraryBean.clear();
			sideLoadBooks();
		}
		if ((Common.getLibraryMenuCheck_E().get("Library").equals("All Books")
				|| Common.getLibraryMenuCheck_A().get("Library").equals("جميع الكتب")
				|| Common.getLibraryMenuCheck_E().get("Library").equals("Cloud") || Common
				.getLibraryMenuCheck_A().get("Library").equals("سحابة"))
				&& preferences.getBoolean("login", false)) {
			if (Common.getLibraryMenuCheck_E().get("Library").equals("Cloud")
					|| Common.getLibraryMenuCheck_A().get("Library")
							.equals("سحابة")) {
				// Only the Cloud choice clears here. For All Books, the side-loaded entries added
				// above are passed in to getBooks.
				arrayLibraryBean.clear();
			}
			arrayLibraryBean = readerDB.getBooks(MainActivity.this,
					preferences.getInt("UserId", 0), arrayLibraryBean);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the whole list every time the activity returns to the front, so books added on
		// other screens show up.
		sortLibraryList();
	}

	/**
	 * This method is used to get the side-loaded book data from the downloadedbook table.
	 */
	public boolean sideLoadBooks() {
		boolean state = false;
		// Each call opens its own helper for the AELLektz database, version 1, and closes the
		// database after reading.
		SQLiteOpenHelper dbHelper = new DBHelper(MainActivity.this, "AELLektz",
				null, 1);
		SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = sqlDB.rawQuery(
					"SELECT * FROM downloadedbook", null);

			// The count check guards the do-while, which reads a row before testing moveToNext. It
			// would fail on an empty cursor without it.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				do {
					// The type is compared case-insensitively below, so a stored "PDF" or "pdf"
					// both pass the PDF filter.
					String filetype = cursor.getString(cursor
							.getColumnIndex("book_type"));
					if (cursor.getString(cursor.getColumnIndex("book_id"))
							.contains("sideload")) {
						state = true;
						// fileType_E must be "All", "PDF" or "ePub"; any other value adds no
						// side-loaded book. Category and Description are set to empty strings
						// because no such columns are read from this table.
						if (Common.fileType_E.equals("All")) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("Book_id", cursor.getString(cursor
									.getColumnIndex("book_id")));
							hashMap.put("Author", cursor.getString(cursor
									.getColumnIndex("book_author")));
							hashMap.put("Category", "");
							hashMap.put("title", cursor.getString(cursor
									.getColumnIndex("book_name")));
							hashMap.put("Description", "");
							hashMap.put("ThumbnailUrl", cursor.getString(cursor
									.getColumnIndex("book_thumbnail_path")));
							hashMap.put("FilePath", cursor.getString(cursor
									.getColumnIndex("book_path")));
							hashMap.put("FileType", cursor.getString(cursor
									.getColumnIndex("book_type")));
							AddToList.addToLibraryList(hashMap,
									arrayLibraryBean);
						} else if (Common.fileType_E.equals("PDF")) {
							if (filetype.equalsIgnoreCase("pdf")) {
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("Book_id", cursor.getString(cursor
										.getColumnIndex("book_id")));
								hashMap.put("Author", cursor.getString(cursor
										.getColumnIndex("book_author")));
								hashMap.put("Category", "");
								hashMap.put("title", cursor.getString(cursor
										.getColumnIndex("book_name")));
								hashMap.put("Description", "");
								hashMap.put("ThumbnailUrl", cursor
										.getString(cursor
												.getColumnIndex("book_thumbnail_path")));
								hashMap.put("FilePath", cursor.getString(cursor
										.getColumnIndex("book_path")));
								hashMap.put("FileType", cursor.getString(cursor
										.getColumnIndex("book_type")));
								AddToList.addToLibraryList(hashMap,
										arrayLibraryBean);
							}
						} else if (Common.fileType_E.equals("ePub")) {
							if (filetype.equalsIgnoreCase("epub")) {
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								hashMap.put("Book_id", cursor.getString(cursor
										.getColumnIndex("book_id")));
								hashMap.put("Author", cursor.getString(cursor
										.getColumnIndex("book_author")));
								hashMap.put("Category", "");
								hashMap.put("title", cursor.getString(cursor
										.getColumnIndex("book_name")));
								hashMap.put("Description", "");
								hashMap.put("ThumbnailUrl", cursor
										.getString(cursor
												.getColumnIndex("book_thumbnail_path")));
								hashMap.put("FilePath", cursor.getString(cursor
										.getColumnIndex("book_path")));
								hashMap.put("FileType", cursor.getString(cursor
										.getColumnIndex("book_type")));
								AddToList.addToLibraryList(hashMap,
										arrayLibraryBean);
							}
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			sqlDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * A new adapter is made on every call because arrayLibraryBean may have been replaced by a new
	 * list object since the last one.
	 */
	public void updateLibraryList() {
		this.libraryListAdapter = new LibraryListAdapter(MainActivity.this,
				arrayLibraryBean);
		lvMLibraryBookList.setAdapter(libraryListAdapter);
		// The visible range is read right after setAdapter. For example, first 0 and last 9 give
		// "1 - 10 / N", where N is the list size.
		int visibleChildCount = (lvMLibraryBookList.getLastVisiblePosition() - lvMLibraryBookList
				.getFirstVisiblePosition()) + 1;
		this.tvMDownloadInfo.setText(getResources().getString(R.string.showing) + " 1 - "
				+ visibleChildCount + " / " + arrayLibraryBean.size());
	}

	/**
	 * initUI initializes all UI components
	 */
	private void initUI() {
		// Any failure here is only printed, which leaves later view fields null for actionUI and
		// the other methods.
		try {
			lvMLibraryBookList = (ListView) findViewById(R.id.lvMBodyContent);
			tvMDownloadInfo = (TextView) findViewById(R.id.tvMDownloadInfo);
			bMMenu = (Button) findViewById(R.id.bMenuToggle);
			tvMDownloadPercent = (TextView) findViewById(R.id.tvMDownloadPercent);
			pbDownload = (ProgressBar) findViewById(R.id.pbDownload);
			llMInfo = (LinearLayout) findViewById(R.id.llMInfo);
			etBookSearch = (EditText) findViewById(R.id.etBookSearch);

			// Only the exact stored value "English" aligns the search text left; any other
			// Language value, such as Arabic, aligns it right.
			if (preferences.getString("Language", "English").equals("English")) {
				etBookSearch.setGravity(Gravity.LEFT);
			} else {
				etBookSearch.setGravity(Gravity.RIGHT);
			}
			slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
			elvMMenus = (ExpandableListView) findViewById(R.id.elvMMenus);
			elvMMenus.setDividerHeight(3);
			slideMenuAdapter = new MainSlideMenuAdapter(this);

			elvMMenus.setAdapter(slideMenuAdapter);
			// One dialog is made here and reused by every doLogin call, which sets its content
			// again each time.
			loginDialog = new Dialog(MainActivity.this);
			loginDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			loginDialog.setCanceledOnTouchOutside(true);
			elvMMenus.setGroupIndicator(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * initVariables initializes all global components
	 */
	private void initVariables() {
		try {
			readerDB = new ReaderDB();
			preferences = AELUtil.getSharedPrefrenceInstance(MainActivity.this);
			// This single editor is shared by the child-menu handlers and by
			// LoginAsyncTask.onPostExecute.
			editor = preferences.edit();
			checked.put("Library", "All Books");
			checked.put("Language", "English");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * actionUI contains click listener over UI components
	 */
	private void actionUI() {
		try {
			etBookSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every keystroke reloads the list from the database through searchBook.
					searchBook();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			lvMLibraryBookList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Turns the listener's 0-based first index and count into a 1-based range. For
					// example, first 0 and count 8 show "1 - 8 / size". With no items the raw
					// values are shown unchanged.
					if (totalItemCount > 0) {
						++firstVisibleItem;
						visibleItemCount = firstVisibleItem + visibleItemCount - 1;
					}
					tvMDownloadInfo.setText(getResources().getString(R.string.showing) + " "
							+ firstVisibleItem + " - " + visibleItemCount + " / "
							+ arrayLibraryBean.size());
				}
			});
			llMInfo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					AELUtil.startIntent(MainActivity.this, LektzInfoActivity.class);

				}
			});

			bMMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					slideHolder.open();
				}
			});

			// Returning true consumes the click so the group does not expand; false lets it
			// expand. Group 0 expands when logged in, with its child set to the stored username,
			// and opens login otherwise. Group 1 opens the file manager. Groups 2 to 5 return
			// false, so their option lists expand. Group 6 syncs or asks for login, group 7 opens
			// help, and group 8, which exists only in the nine-group menu, asks before logging
			// out.
			elvMMenus.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView expandablelistview, View view,
						int groupPosition, long id) {

					boolean bResult = false;
					// This local preferences and editor shadow the activity fields of the same
					// names.
					SharedPreferences preferences = AELUtil
							.getSharedPrefrenceInstance(MainActivity.this);
					final SharedPreferences.Editor editor = preferences.edit();
					if (groupPosition == 0) {
						if (preferences.getBoolean("login", false)) {
							// The child label is changed before the group expands, so the Account
							// row shows the stored username.
							slideMenuAdapter.arrChildelements[0][0] = preferences
									.getString("Username", "");
						} else if (!preferences.getBoolean("login", false)) {
							doLogin(View.GONE);
							bResult = true;
						}
					} else if (groupPosition == 1) {
						AELUtil.startIntent(MainActivity.this, FileManagerActivity.class);
						bResult = true;

					}
					if (groupPosition == 6) {
						if (preferences.getBoolean("login", false)) {
							SyncAsyncTask syncAsyncTask = new SyncAsyncTask();
							syncAsyncTask.execute();
						} else {
							doLogin(View.GONE);
						}

						bResult = true;

					} else if (groupPosition == 7) {
						AELUtil.startIntent(MainActivity.this, LektzHelpActivity.class);
						bResult = true;

					} else if (groupPosition == 8) {
						AlertDialog.Builder quitDialog = new AlertDialog.Builder(MainActivity.this);
						quitDialog
								.setTitle(getResources().getString(R.string.lektz))
								.setMessage(
										getResources().getString(R.string.logoutLektz))
								.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// The login flag is cleared at once on the UI thread while
										// the logout task is still running. Its onPostExecute may
										// later clear all preferences anyway.
										LogoutAsyncTask logoutAsyncTask = new LogoutAsyncTask();
										logoutAsyncTask.execute();
										editor.putBoolean("login", false);
										editor.commit();

									}
								}).setNegativeButton(getResources().getString(R.string.no), null)
								.show();

						bResult = true;
					}

					return bResult;
				}
			});

			// Each tapped label is matched against both the English and the _A label of every
			// option. Language clicks restart the activity. Library clicks only store the choice
			// until the reload block near the end. Sort and File Type clicks rebuild the list at
			// once. Only Library choices return true.
			elvMMenus.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					boolean result = false;
					(v.findViewById(R.id.selected))
							.setVisibility(View.VISIBLE);
					String selectedChild = (String) slideMenuAdapter.getChild(
							groupPosition, childPosition);
					if (selectedChild.equals("English")) {
						// The language changes only while Common.arrayListDownloadedBooks is
						// empty; otherwise a wait message is shown. Starting a new MainActivity
						// and finishing this one runs onCreate again with the new "lang" and
						// Language values.
						if (Common.arrayListDownloadedBooks.size() == 0) {
							editor.putString("lang", "en").commit();
							Common.lang = "en";
							checked.put("Language", selectedChild);
							Common.checkedLibraryMenu_E.put("Language", "English");
							Common.checkedLibraryMenu_A.put("Language", "English");
							editor.putString("Language", "English").commit();
							AELUtil.startIntent(MainActivity.this, MainActivity.class);
							finish();
						} else {
							Toast.makeText(MainActivity.this,
									getResources().getString(R.string.downloadWait)
											, Toast.LENGTH_SHORT).show();
						}

					}
					if (selectedChild.equals("Arabic")
							|| selectedChild.trim().equals("العربية")) {
						if (Common.arrayListDownloadedBooks.size() == 0) {
							editor.putString("lang", "ar").commit();
							Common.lang = "ar";
							editor.putString("Language", "Arabic").commit();
							checked.put("Language", selectedChild);
							Common.checkedLibraryMenu_E.put("Language", "Arabic");
							Common.checkedLibraryMenu_A.put("Language", "العربية");
							AELUtil.startIntent(MainActivity.this, MainActivity.class);
							finish();
						} else {
							Toast.makeText(MainActivity.this,
									getResources().getString(R.string.downloadWait),
									Toast.LENGTH_SHORT).show();
						}

					}
					// Library choices only store the new value here; the list is reloaded in the
					// block starting at the "Local" check below.
					if (selectedChild.equals("All Books")
							|| selectedChild.equals("جميع الكتب")) {
						Common.checkedLibraryMenu_E.put("Library", "All Books");
						Common.checkedLibraryMenu_A.put("Library", "جميع الكتب");
						editor.putString("Library", "All Books").commit();
					}
					if (selectedChild.equals("Local")
							|| selectedChild.equals("محلي")) {
						Common.checkedLibraryMenu_E.put("Library", "Local");
						Common.checkedLibraryMenu_A.put("Library", "محلي");
						editor.putString("Library", "Local").commit();
					}
					if (selectedChild.equals("Cloud")
							|| selectedChild.equals("سحابة")) {
						Common.checkedLibraryMenu_E.put("Library", "Cloud");
						Common.checkedLibraryMenu_A.put("Library", "سحابة");
						editor.putString("Library", "Cloud").commit();
					}
					// sortLibraryList re-reads the stored Library and File Type choices as well,
					// so a sort change also refreshes the contents.
					if (selectedChild.equals("Title")
							|| selectedChild.equals("عنوان")) {
						Common.checkedLibraryMenu_E.put("Sort By", "Title");
						Common.checkedLibraryMenu_A.put("Sort By", "عنوان");
						editor.putString("Sort By", "Title").commit();
						sortLibraryList();
					}
					if (selectedChild.equals("Author")
							|| selectedChild.equals("مؤلف")) {
						Common.checkedLibraryMenu_E.put("Sort By", "Author");
						Common.checkedLibraryMenu_A.put("Sort By", "مؤلف");
						editor.putString("Sort By", "Author").commit();
						sortLibraryList();
					}
					if (selectedChild.equals("Recently Read")
							|| selectedChild.equals("قرأت مؤخرا")) {
						Common.checkedLibraryMenu_E.put("Sort By",
								"Recently Read");
						Common.checkedLibraryMenu_A.put("Sort By",
								"قرأت مؤخرا");
						editor.putString("Sort By", "Recently Read").commit();
						sortLibraryList();
					}
					if (selectedChild.equals("All")
							|| selectedChild.equals("كل")) {
						Common.checkedLibraryMenu_E.put("File Type", "All");
						Common.checkedLibraryMenu_A.put("File Type", "كل");
						// fileType_E must be set before sortLibraryList, because sideLoadBooks
						// filters by it.
						Common.fileType_E = "All";
						Common.fileType_A = "كل";
						editor.putString("File Type", "All").commit();
						sortLibraryList();
						libraryListAdapter.notifyDataSetChanged();
					}
					if (selectedChild.equals("PDF")) {
						Common.checkedLibraryMenu_E.put("File Type", "PDF");
						Common.checkedLibraryMenu_A.put("File Type", "PDF");
						Common.fileType_E = "PDF";
						Common.fileType_A = "PDF"; 
						editor.putString("File Type", "PDF").commit();
						sortLibraryList();
						libraryListAdapter.notifyDataSetChanged();
					}
					if (selectedChild.equals("ePub")) {
						Common.checkedLibraryMenu_E.put("File Type", "ePub");
						Common.checkedLibraryMenu_A.put("File Type", "ePub");
						Common.fileType_E = "ePub";
						Common.fileType_A = "ePub";
						editor.putString("File Type", "ePub").commit();
						sortLibraryList();
						libraryListAdapter.notifyDataSetChanged();
					}
					// Only menu rows currently present as child views are updated.
					setCheckLibraryItems(getViewsByTag(parent, "tick"));
					boolean status = false;
					if (!arrayClickedPositions.contains(selectedChild)) {
						arrayClickedPositions.add(selectedChild);
					} else {
						arrayClickedPositions.remove(selectedChild);
					}
					// sortLibraryList clears and reloads the list itself, so the sideLoadBooks
					// call here only decides whether the no-books message shows. It is skipped
					// only when there are no side-loaded rows at all.
					if (selectedChild.equals("Local")
							|| selectedChild.equals("محلي")) {
						arrayLibraryBean.clear();
						status = sideLoadBooks();
						if (status) {
							sortLibraryList();
							libraryListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MainActivity.this,
									getResources().getString(R.string.nobook),
									Toast.LENGTH_SHORT).show();
							libraryListAdapter.notifyDataSetChanged();
						}
						result = true;
					} else if (selectedChild.equals("Cloud")
							|| selectedChild.equals("سحابة")) {
						arrayLibraryBean.clear();
						// getBooks runs here whatever the login state. The sortLibraryList call
						// that follows rebuilds the list through refreshBookList, which loads
						// cloud books only when logged in.
						arrayLibraryBean = readerDB.getBooks(MainActivity.this,
								preferences.getInt("UserId", 0),
								arrayLibraryBean);
						if (arrayLibraryBean.size() > 0) {
							sortLibraryList();
							libraryListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MainActivity.this,
									getResources().getString(R.string.nobook),
									Toast.LENGTH_SHORT).show();
							libraryListAdapter.notifyDataSetChanged();
						}
						result = true;
					} else if (selectedChild.equals("All Books")
							|| selectedChild.equals("جميع الكتب")) {
						arrayLibraryBean.clear();
						status = sideLoadBooks();
						arrayLibraryBean = readerDB.getBooks(MainActivity.this,
								preferences.getInt("UserId", 0),
								arrayLibraryBean);
						// The no-books message shows only when there are no side-loaded rows and
						// getBooks returned an empty list.
						if (status || arrayLibraryBean.size() > 0) {
							sortLibraryList();
							updateLibraryList();
						} else {
							Toast.makeText(MainActivity.this,
									getResources().getString(R.string.nobook),
									Toast.LENGTH_SHORT).show();
							libraryListAdapter.notifyDataSetChanged();
						}
						result = true;
					}
					return result;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loginErrState is View.GONE for a fresh dialog and View.VISIBLE when reopened after a failed
	 * login. Setting the content view again gives new, empty fields each time.
	 */
	private void doLogin(final int loginErrState) {
		loginDialog.setContentView(R.layout.dialog_login);
		loginDialog.show();
		Button bLogin = (Button) loginDialog.findViewById(R.id.loginButton);
		Button bCancel = (Button) loginDialog.findViewById(R.id.logincancel);
		etUsername = (EditText) loginDialog.findViewById(R.id.Username);
		etPassword = (EditText) loginDialog.findViewById(R.id.Password);
		final TextView tvLoginError = (TextView) loginDialog
				.findViewById(R.id.loginError);

		tvLoginError.setVisibility(loginErrState);
		etUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing in the username field hides any error shown.
				tvLoginError.setVisibility(View.GONE);
			}
		});

		bCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginDialog.dismiss();
			}
		});

		bLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				strUsername = etUsername.getText().toString();
				strPassword = etPassword.getText().toString();
				// getText().toString() gives a string, never null, so only empty fields are
				// rejected; whitespace-only input is accepted. On rejection both fields are
				// cleared and the dialog stays open.
				if (strUsername.length() == 0 || strPassword.length() == 0) {
					etUsername.setText(null);
					etPassword.setText(null);
					etUsername.setFocusable(true);
					tvLoginError.setVisibility(View.VISIBLE);
				} else {

					SharedPreferences preferences = AELUtil
							.getSharedPrefrenceInstance(MainActivity.this);
					SharedPreferences.Editor editor = preferences.edit();
					// The username is stored before the server answers, so it stays stored even if
					// the login fails.
					editor.putString("Username", strUsername);
					editor.commit();
					loginDialog.dismiss();
					NetworkStatus networkinfo = new NetworkStatus(
							MainActivity.this);
					// Without a network the login task is not started; the dialog is already
					// dismissed and only an alert is shown.
					if (networkinfo.getstatus()) {
						new LoginAsyncTask(MainActivity.this, strUsername,
								strPassword).execute();
					} else {
						AELUtil.showAlert(MainActivity.this, getResources().getString(R.string.unabletoconnect));
					}

				}
			}
		});
	}

	/**
	 * The menu shape follows UserId, not the login flag: a stored id above 0 gives nine groups
	 * ending with Logout, otherwise eight. The indexes must match the positions handled in
	 * onGroupClick. Any exception is ignored and the adapter keeps its previous groups.
	 */
	private void getMenuOptionType() {
		try {
			if (preferences.getInt("UserId", 0) > 0) {

				slideMenuAdapter.arrGroupelements = new String[9];
				slideMenuAdapter.arrGroupelements[0] = getResources().getString(R.string.menuAccount);
				slideMenuAdapter.arrGroupelements[1] = getResources().getString(R.string.menuAddBooks);
				slideMenuAdapter.arrGroupelements[2] = getResources().getString(R.string.menuLibrary);
				slideMenuAdapter.arrGroupelements[3] = getResources().getString(R.string.menuSortBy);
				slideMenuAdapter.arrGroupelements[4] = getResources().getString(R.string.menuFileType);
				slideMenuAdapter.arrGroupelements[5] = getResources().getString(R.string.menuLanguage);
				slideMenuAdapter.arrGroupelements[6] = getResources().getString(R.string.menuSync);
				slideMenuAdapter.arrGroupelements[7] = getResources().getString(R.string.menuHelp);
				slideMenuAdapter.arrGroupelements[8] = getResources().getString(R.string.menuLogout);

			} else {

				slideMenuAdapter.arrGroupelements = new String[8];
				slideMenuAdapter.arrGroupelements[0] = getResources().getString(R.string.menuAccount);
				slideMenuAdapter.arrGroupelements[1] = getResources().getString(R.string.menuAddBooks);
				slideMenuAdapter.arrGroupelements[2] = getResources().getString(R.string.menuLibrary);
				slideMenuAdapter.arrGroupelements[3] = getResources().getString(R.string.menuSortBy);
				slideMenuAdapter.arrGroupelements[4] = getResources().getString(R.string.menuFileType);
				slideMenuAdapter.arrGroupelements[5] = getResources().getString(R.string.menuLanguage);
				slideMenuAdapter.arrGroupelements[6] = getResources().getString(R.string.menuSync); 
				slideMenuAdapter.arrGroupelements[7] = getResources().getString(R.string.menuHelp); 
			}
		} catch (Exception e) {
		}
	}

	/**
	 * getSystemBrightness get current system brightness and store into shared
	 * preference.
	 */
	private void getSystemBrightness() {
		try {
			// If the setting cannot be read, the exception is printed and the stored value stays
			// as it was.
			int brightlevel = Settings.System.getInt(this.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			SharedPreferences preferences = AELUtil
					.getSharedPrefrenceInstance(MainActivity.this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("Originalbrightness", brightlevel);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches depth-first and compares tags with equals, so only a String tag of "tick" matches.
	 * A matching group's descendants are added before the group itself. Only views currently
	 * attached under root are visited.
	 */
	private ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}

		}
		return views;
	}

	/**
	 * The Library choice must equal the row text, but Language, Sort By and File Type only need to
	 * contain it. For example, a row reading "All" matches a stored File Type of "All". A row with
	 * empty text is ticked whenever the Library check fails, since every string contains "". Each
	 * row must hold tvPlayerName and selected views.
	 */
	private void setCheckLibraryItems(ArrayList<View> allView) {
		for (View item : allView) {
			String selectedItem = ((TextView) (item
					.findViewById(R.id.tvPlayerName))).getText().toString();
			if (Common.getLibraryMenuCheck_E().get("Library")
					.equals(selectedItem)
					|| Common.getLibraryMenuCheck_A().get("Library")
							.equals(selectedItem)
					|| Common.getLibraryMenuCheck_E().get("Language")
							.contains(selectedItem)
					|| Common.getLibraryMenuCheck_A().get("Language")
							.contains(selectedItem)
					|| Common.getLibraryMenuCheck_E().get("Sort By")
							.contains(selectedItem)
					|| Common.getLibraryMenuCheck_A().get("Sort By")
							.contains(selectedItem)
					|| Common.getLibraryMenuCheck_E().get("File Type")
							.contains(selectedItem)
					|| Common.getLibraryMenuCheck_A().get("File Type")
							.contains(selectedItem)) {
				(item.findViewById(R.id.selected))
						.setVisibility(View.VISIBLE);
			} else {
				(item.findViewById(R.id.selected)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always starts from a fresh load through refreshBookList, then orders by the stored Sort By
	 * choice. Any other value keeps the load order. It ends by installing a new adapter.
	 */
	public void sortLibraryList() {
		arrayLibraryBean.clear();
		refreshBookList();
		if (Common.getLibraryMenuCheck_E().get("Sort By").equals("Title")
				|| Common.getLibraryMenuCheck_A().get("Sort By")
						.equals("عنوان")) {
			Collections.sort(arrayLibraryBean, new LibraryByTitleComparator());
		} else if (Common.getLibraryMenuCheck_E().get("Sort By")
				.equals("Author")
				|| Common.getLibraryMenuCheck_A().get("Sort By").equals("مؤلف")) {
			Collections
					.sort(arrayLibraryBean, new LibraryByAuthorComparator());
		} else if (Common.getLibraryMenuCheck_E().get("Sort By")
				.equals("Recently Read")
				|| Common.getLibraryMenuCheck_A().get("Sort By")
						.equals("قرأت مؤخرا")) {
			try {
				// Reorders by the recently-read names, matched on book name. Books not in that
				// list are dropped, and a name listed twice appears twice. For example, recent [B,
				// A] and library [A, B, C] give [B, A]. Any failure keeps the unreordered list.
				ArrayList<String> recentArray = Common
						.getRecentlyReadBook(MainActivity.this);
				ArrayList<Object> newLibArray = new ArrayList<Object>();
				for (String bookName : recentArray) {
					for (Object obj : arrayLibraryBean) {
						if (((LibraryBean) obj).getBookName().equals(bookName)) {
							newLibArray.add(obj);
						}
					}
				}
				arrayLibraryBean.clear();
				arrayLibraryBean = newLibArray;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		updateLibraryList();
	}

	/**
	 * Matching is a case-insensitive substring test, so empty text keeps every book and "tla"
	 * matches "Atlas". Results follow refreshBookList order, not the chosen sort. With Cloud
	 * chosen while logged out, refreshBookList clears nothing, so the search runs over the list
	 * already shown.
	 */
	private void searchBook() {
		ArrayList<Object> searchList = new ArrayList<Object>();
		refreshBookList();
		try {
			String bookName = etBookSearch.getText().toString();
			for (Object obj : arrayLibraryBean) {
				LibraryBean lb = ((LibraryBean) obj);
				if (lb.getBookName().toLowerCase()
						.contains(bookName.toLowerCase())) {
					searchList.add(obj);
				}
			}
		} catch (Exception e) {
		}
		arrayLibraryBean.clear();
		arrayLibraryBean = searchList;
		updateLibraryList();
	}

	/**
	 * Requires progressDialog to have been created, as LogoutAsyncTask.onPreExecute does before
	 * this runs.
	 */
	public void dismissProcessDialog() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		this.arrayLibraryBean.clear();
		// clear() removes every stored key, including login, UserId and Language. After the
		// restart the menu has eight groups and the search box uses the English alignment default.
		this.preferences.edit().clear().commit();
		AELUtil.startIntent(MainActivity.this, MainActivity.class);
		MainActivity.this.finish();
	}

	/**
	 * This is an asynctask class. On pre execute function runs on UI thread,
	 * this displays Logging In dialog. On do in background function runs on
	 * back ground thread, this provides the login service call to server,
	 * parses the JSON response and stores the user id into shared preferences.
	 * On post execute function runs on UI thread, this loads the user's books
	 * and updates the menu.
	 * 
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Credentials are captured at construction, so later edits to the dialog fields do not
		 * affect this task.
		 */
		private String strLoginUName;
		private String strLoginPWord;
		private String strJSONResponse;
		private Context context;

		public LoginAsyncTask(Context context, String strUsername,
				String strPassword) {
			this.strLoginUName = strUsername;
			this.strLoginPWord = strPassword;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared progressDialog field is overwritten, so only the newest task's dialog can
			// be dismissed through it.
			progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The reply nests JSON inside strings: "output" holds an object whose "Result" and
			// "UserInfo" strings are parsed again. A failure before "Result" is read leaves
			// strJSONResponse null, which onPostExecute reports as a server error. A failure after
			// it, such as a missing UserInfo, keeps the response but stores no UserId.
			String result = new LektzService(context)
					.loginServicesApiCall_Lektz(strLoginUName, strLoginPWord);
			try {

				JSONObject json = new JSONObject(result);
				String output = json.getString("output");
				JSONObject outputObject = new JSONObject(output);
				strJSONResponse = outputObject.getString("Result");
				String userInfo = outputObject.getString("UserInfo");
				JSONObject userObject = new JSONObject(userInfo);
				String userId = userObject.getString("userId");
				// An empty userId stores nothing. A non-numeric one throws inside parseInt, is
				// swallowed, and leaves any earlier UserId in place.
				if (userId.length() > 0) {
					int id = Integer.parseInt(userId);
					SharedPreferences preferences = AELUtil
							.getSharedPrefrenceInstance(context);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("UserId", id);
					editor.commit();
				}
			} catch (Exception e) {

			}

			return null;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (strJSONResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(strJSONResponse);
					String resultMessage = jsonObject.getString("status");
					if ("success".equalsIgnoreCase(resultMessage)) {
						// The flag is set through the activity's shared editor and then read back
						// through a fresh preferences instance. The database branch further down
						// runs only when that read gives false.
						MainActivity.this.editor.putBoolean("login", true).commit();
						SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(MainActivity.this);
						ReaderDB readerDB = new ReaderDB();
						if (preferences.getBoolean("login", false)) {
							new GetBooksDataAsyncTask(MainActivity.this,
									lvMLibraryBookList, arrayLibraryBean)
									.execute();
							// Rebuilds the same nine-group menu as getMenuOptionType so Logout
							// appears without a restart.
							if (preferences.getInt("UserId", 0) > 0) {

								slideMenuAdapter.arrGroupelements = new String[9];
								slideMenuAdapter.arrGroupelements[0] = getResources()
										.getString(R.string.menuAccount);
								slideMenuAdapter.arrGroupelements[1] = getResources()
										.getString(R.string.menuAddBooks);
								slideMenuAdapter.arrGroupelements[2] = getResources()
										.getString(R.string.menuLibrary);
								slideMenuAdapter.arrGroupelements[3] = getResources()
										.getString(R.string.menuSortBy);
								slideMenuAdapter.arrGroupelements[4] = getResources()
										.getString(R.string.menuFileType);
								slideMenuAdapter.arrGroupelements[5] = getResources()
										.getString(R.string.menuLanguage);
								slideMenuAdapter.arrGroupelements[6] = getResources()
										.getString(R.string.menuSync);
								slideMenuAdapter.arrGroupelements[7] = getResources()
										.getString(R.string.menuHelp);
								slideMenuAdapter.arrGroupelements[8] = getResources()
										.getString(R.string.menuLogout);

							}
							slideMenuAdapter.notifyDataSetChanged();
						} else {
							arrayLibraryBean.clear();
							arrayLibraryBean = readerDB.getBooks(
									MainActivity.this,
									preferences.getInt("UserId", 0),
									arrayLibraryBean);
							libraryListAdapter = new LibraryListAdapter(
									MainActivity.this, arrayLibraryBean);
							lvMLibraryBookList.setAdapter(libraryListAdapter);
						}
					} else {
						// Any status other than "success" reopens the dialog with the error line
						// visible.
						doLogin(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A malformed Result is only printed; the progress dialog is already gone and
					// no message is shown.
					e.printStackTrace();
				}
			} else {
				AELUtil.showAlert(context, getResources()
						.getString(R.string.servererror));
			}
		}

	}

	/**
	 * This is an asynctask class. On pre execute function runs on UI thread,
	 * this displays a processing dialog. On do in background function runs on
	 * back ground thread, this cancels a running download and deletes the
	 * downloaded books, images and user book data. On post execute function
	 * runs on UI thread, dismissProcessDialog() method call.
	 * 
	 */
	class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The message shown depends on whether a download is still running when logout starts.
			if (downloadAsyncTask != null
					&& downloadAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.logoutCancelLektz));
				progressDialog.show();
			} else {
				progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.logout));
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread. It sets downloadCancelled when a running download is
			// cancelled, and onPostExecute checks it.
			CancelDownloadProcess();
			// Removes the downloaded books and images under the app's storage path before clearing
			// their database records.
			File bookDir = new File(AELUtil.getStoragePathWithinApp(MainActivity.this) + "lektzbooks");
			AELUtil.deleteAll(bookDir);
			File imageDir = new File(AELUtil.getStoragePathWithinApp(MainActivity.this) + Common.imagePath);
			AELUtil.deleteAll(imageDir);
			ReaderDB readerDB = new ReaderDB();
			// Only books in the current arrayLibraryBean are visited, so which records are deleted
			// depends on the Library, File Type and search filters in effect. Side-loaded entries
			// keep their records.
			for (int i = 0; i < arrayLibraryBean.size(); i++) {
				LibraryBean bean = (LibraryBean) arrayLibraryBean.get(i);
				if (!bean.getBookid().contains("sideload")) {
					readerDB.DeleteDB(MainActivity.this, bean.getBookid());
					readerDB.DeleteBook(MainActivity.this, bean.getBookid(), bean.getBookName());
				}
			}
			// UserId is read here, before onPostExecute calls dismissProcessDialog and clears all
			// preferences.
			readerDB.DeleteUserBooks(MainActivity.this, preferences.getInt("UserId", 0));
			StoreDownloadInfo info = new StoreDownloadInfo();
			info.deleteAllInfo(MainActivity.this);
			// Resets Common's download state so no queued book or progress flag survives the
			// logout.
			Common.arrayListDownloadedBooks.clear();
			Common.downloading = false;
			Common.progressing = false;
			Common.DownloadComplete = 0;
			Common.checkedEpubMenu_A.clear();
			Common.checkedEpubMenu_E.clear();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// downloadCancelled is set only when CancelDownloadProcess cancelled a running download.
			// In that case the dialog is left up and the preferences are not cleared here.
			if (!downloadCancelled) {
				dismissProcessDialog();
			}
		}
	}

	/**
	 * This is an asynctask class. On pre execute function runs on UI thread,
	 * this displays Sync dialog. On do in background function runs on back
	 * ground thread, this deletes the userinfo table and the downloaded books
	 * and images. On post execute function runs on UI thread, this reloads the
	 * side loaded books and starts GetBooksDataAsyncTask.
	 * 
	 */
	class SyncAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.sync));
		}

		@Override
		protected Void doInBackground(Void... params) {
			ReaderDB readerDB = new ReaderDB();
			// Deletes the userinfo table, the downloaded files and their download info, so the sync
			// fetch starts from empty.
			readerDB.deleteTable(MainActivity.this, "userinfo");
			// The userinfo table is deleted before this point, so the sync fetch starts from an
			// empty state.
			File bookDir = new File(AELUtil.getStoragePathWithinApp(MainActivity.this) + "lektzbooks");
			AELUtil.deleteAll(bookDir);
			new StoreDownloadInfo().deleteAllInfo(MainActivity.this);
			File imageDir = new File(AELUtil.getStoragePathWithinApp(MainActivity.this) + Common.imagePath);
			AELUtil.deleteAll(imageDir);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The adapter is detached and the side-loaded books reloaded first. The book fetch
			// then works on that same list, so side-loaded entries come before the fetched ones.
			arrayLibraryBean.clear();
			lvMLibraryBookList.setAdapter(null);
			sideLoadBooks();
			new GetBooksDataAsyncTask(MainActivity.this, lvMLibraryBookList, arrayLibraryBean).execute();
		}

	}

}
