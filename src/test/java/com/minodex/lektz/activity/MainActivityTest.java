/*
 * Robolectric tests drive MainActivity, the library screen, against a local StoreServer that each
 * test starts fresh and publishes through the "lektz.service.url" system property. Books reach the
 * list in two ways: sideload writes rows straight into the "downloadedbook" table, and a store
 * login fetches purchased books. The helpers start the activity and drain the main looper, read
 * titles from the body list's adapter, and drive the slide menu by expanding one group at a time
 * and clicking flat positions. Results that arrive asynchronously are awaited with waitFor, which
 * polls and idles the looper between checks.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minodex.lektz.adapter.MainSlideMenuAdapter;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.store.StoreServer;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import minodex.lektz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StoreServer server;

	@Before
	public void setUp() throws Exception
	{
		// Gives the emulated system settings a SCREEN_BRIGHTNESS value before any activity is
		// created.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// Port 0 lets the server bind any free port, so the URL is read only after start and then
		// handed to the app through the system property.
		server = new StoreServer(tmp.getRoot(), 0);
		server.start();
		System.setProperty("lektz.service.url", server.getUrl());
		// This list is static and outlives a single test; the language test adds an entry to it,
		// and without clearing it that entry would block the language change in later tests.
		Common.arrayListDownloadedBooks.clear();
	}

	@After
	public void tearDown()
	{
		// Stopping the server here means each test's books and purchases exist only on its own
		// server.
		server.stop();
	}

	/** A row as the app's file manager writes it for a book it adds. */
	private static void sideload(String id, String name, String author, String type)
	{
		// Columns match the table the app reads; the empty thumbnail path is what makes the row
		// fall back to the default thumbnail drawable.
		ContentValues cv = new ContentValues();
		cv.put("book_id", id);
		cv.put("book_name", name);
		cv.put("book_path", "/sdcard/" + name);
		cv.put("book_author", author);
		cv.put("book_thumbnail_path", "");
		cv.put("book_info", "");
		cv.put("book_type", type);
		// Each call opens and closes its own connection, so the rows are committed before the
		// activity starts and reads them.
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getWritableDatabase();
		db.insert("downloadedbook", null, cv);
		db.close();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Allows at most 100 rounds of 100 ms, about ten seconds; each round idles the main looper
		// so callbacks posted by background work can run before the condition is checked again.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition that never became true fails the test here rather than letting a later
		// assert fail less clearly.
		assertTrue(done.getAsBoolean());
	}

	private static MainActivity start()
	{
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static MainActivity start(Intent intent)
	{
		// setup() runs create, start and resume, and idling afterwards flushes posted work so the
		// list is filled when the activity is returned.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static List<String> titles(MainActivity main)
	{
		ArrayList<String> titles = new ArrayList<String>();
		// The adapter can still be null, and the loop guard then returns an empty list instead of
		// throwing.
		ListAdapter adapter = main.getLvMBodyContent().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			titles.add(((LibraryBean) adapter.getItem(i)).getBookName());
		}
		return titles;
	}

	private static String info(MainActivity main)
	{
		return main.getTvMDownloadInfo().getText().toString();
	}

	/** Opens the slide menu with the menu button and taps the group. */
	private static void tapGroup(MainActivity main, int group)
	{
		main.findViewById(R.id.bMenuToggle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView menu = main.findViewById(R.id.elvMMenus);
		// getChildAt counts only rows that are laid out, so the flat position is shifted by the
		// first visible position to find the row view.
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		menu.performItemClick(menu.getChildAt(flat - menu.getFirstVisiblePosition()), flat, group);
	}

	/** Opens the slide menu with the menu button, opens the group and taps the child. */
	private static void tapMenu(MainActivity main, int group, int child)
	{
		main.findViewById(R.id.bMenuToggle).performClick();
		// Collapsing the other groups first keeps the child's row among the laid-out views, so
		// getChildAt can find it.
		ExpandableListView menu = open(main, group);
		assertEquals(View.VISIBLE, menu.getVisibility());
		int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = menu.getChildAt(flat - menu.getFirstVisiblePosition());
		menu.performItemClick(row, flat, child);
	}

	/** Shows only that group's rows. */
	private static ExpandableListView open(MainActivity main, int group)
	{
		ExpandableListView menu = main.findViewById(R.id.elvMMenus);
		// After all groups are collapsed and one is expanded, ticked() sees only that group's
		// rows.
		for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++)
		{
			menu.collapseGroup(g);
		}
		menu.expandGroup(group);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** The ticked rows of the open menu group. */
	private static List<String> ticked(MainActivity main)
	{
		ArrayList<String> ticked = new ArrayList<String>();
		ExpandableListView menu = main.findViewById(R.id.elvMMenus);
		for (int i = 0; i < menu.getChildCount(); i++)
		{
			View row = menu.getChildAt(i);
			// Only rows tagged "tick" whose selected marker is visible are counted, so other rows
			// of the menu are never reported.
			if ("tick".equals(row.getTag()) && row.findViewById(R.id.selected).getVisibility() == View.VISIBLE)
			{
				ticked.add(((TextView) row.findViewById(R.id.tvPlayerName)).getText().toString());
			}
		}
		return ticked;
	}

	@Test
	public void listShowsSideLoadedAndStoreBooksWithCovers() throws Exception
	{
		// The 20 by 30 size lets the last assert tell the fetched cover from the default thumbnail
		// by its height of 30.
		Bitmap cover = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "cover.png")))
		{
			cover.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The book is added and then bought for the demo account, so only a login as that account
		// lists it.
		server.addBook("77", "Store Book", "Writer", "epub", "store.epub", "cover.png");
		server.purchase(StoreServer.DEMO_EMAIL, "77");
		sideload("sideload_0", "Local Book.pdf", "", "pdf");
		MainActivity main = start();
		assertEquals(List.of("Local Book.pdf"), titles(main));

		// Group 0 tapped while logged out opens the login dialog that is filled in below.
		tapGroup(main, 0);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.Username)).setText(StoreServer.DEMO_EMAIL);
		((EditText) login.findViewById(R.id.Password)).setText(StoreServer.DEMO_PASSWORD);
		login.findViewById(R.id.loginButton).performClick();
		// Books from the store arrive asynchronously, so the list is polled until both titles
		// appear.
		waitFor(() -> titles(main).size() == 2);
		assertEquals(List.of("Local Book.pdf", "Store Book"), titles(main));
		assertEquals("Showing 1 - 2 / 2", info(main));

		ListView list = main.getLvMBodyContent();
		View local = list.getChildAt(0), store = list.getChildAt(1);
		assertEquals(View.INVISIBLE, local.findViewById(R.id.statustext).getVisibility());
		assertEquals("Download", ((TextView) store.findViewById(R.id.statustext)).getText().toString());
		// The sideloaded row has an empty thumbnail path, so it shows the bundled thumbnail
		// resource.
		assertEquals(R.drawable.thumbnail, shadowOf(((ImageView) local.findViewById(R.id.imgViewLogo)).getDrawable()).getCreatedFromResId());
		ImageView storeCover = store.findViewById(R.id.imgViewLogo);
		// The cover is fetched from the server over time; a height of 30 matches the PNG written
		// at the start of this test.
		waitFor(() -> storeCover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) storeCover.getDrawable()).getBitmap().getHeight() == 30);
	}

	@Test
	public void menuChoicesRelistTickAndSurviveRestart() throws Exception
	{
		// Rows are inserted in the order b, c, a, and the first assert shows that the list is
		// sorted by name, not by insertion order.
		sideload("sideload_0", "b.pdf", "Amy", "pdf");
		sideload("sideload_1", "c.epub", "Bob", "epub");
		sideload("sideload_2", "a.pdf", "Zed", "pdf");
		MainActivity main = start();
		assertEquals(List.of("a.pdf", "b.pdf", "c.epub"), titles(main));

		// Group 4, child 1 is the PDF filter, which drops c.epub.
		tapMenu(main, 4, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("a.pdf", "b.pdf"), titles(main));
		assertEquals(List.of("PDF"), ticked(main));

		// Recently Read keeps only the books read, in the order read: b.pdf a minute ago, before
		// the device restarted.
		SQLiteDatabase db = new DBHelper(main, "AELLektz", null, 1).getWritableDatabase();
		// b.pdf's entry is stamped a minute before the a.pdf entry stored next, so the recently
		// read order puts b.pdf first.
		db.execSQL("INSERT INTO RecentlyReadBook VALUES ('b.pdf', 'pdf', ?)", new Object[] { System.currentTimeMillis() - 60000 });
		db.close();
		Common.storeRecentlyReadBook(main, "a.pdf", "pdf");
		// Group 3, child 2 is Recently Read.
		tapMenu(main, 3, 2);
		assertEquals(List.of("b.pdf", "a.pdf"), titles(main));
		// Sorting by author keeps b.pdf (Amy) before a.pdf (Zed), so the order stays the same
		// while the tick moves to Author.
		tapMenu(main, 3, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("b.pdf", "a.pdf"), titles(main));
		assertEquals(List.of("Author"), ticked(main));

		// Group 2, child 1 is the Local source.
		tapMenu(main, 2, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Local"), ticked(main));

		// A new instance shows the same filtered, author-sorted list and the same ticks, which
		// shows that the three choices are stored rather than held in memory.
		MainActivity again = start();
		assertEquals(List.of("b.pdf", "a.pdf"), titles(again));
		again.findViewById(R.id.bMenuToggle).performClick();
		open(again, 2);
		assertEquals(List.of("Local"), ticked(again));
		open(again, 3);
		assertEquals(List.of("Author"), ticked(again));
		open(again, 4);
		assertEquals(List.of("PDF"), ticked(again));

		// Cloud while logged out holds nothing: the "no book" toast.
		tapMenu(again, 2, 2);
		assertEquals("No books found.", ShadowToast.getTextOfLatestToast());
		assertTrue(titles(again).isEmpty());
	}

	/**
	 * Search filters as the text changes, with no looper idling: "andRoid" matches "Android" and
	 * "ANDROID" and drops Cooking.epub, and empty text brings back all three books.
	 */
	@Test
	public void searchKeepsBooksWhoseNameContainsTheTextIgnoringCase() throws Exception
	{
		sideload("sideload_0", "Android Basics.pdf", "", "pdf");
		sideload("sideload_1", "Cooking.epub", "", "epub");
		sideload("sideload_2", "The ANDROID Way.epub", "", "epub");
		MainActivity main = start();
		EditText search = main.findViewById(R.id.etBookSearch);
		search.setText("andRoid");
		assertEquals(List.of("Android Basics.pdf", "The ANDROID Way.epub"), titles(main));
		search.setText("");
		assertEquals(3, titles(main).size());
	}

	@Test
	public void languageRestartsTheScreenInArabicAndIsRefusedWhileDownloading() throws Exception
	{
		sideload("sideload_0", "a.pdf", "", "pdf");
		MainActivity main = start();
		// Group 5, child 1 is Arabic; the activity finishes and starts itself again with the new
		// language.
		tapMenu(main, 5, 1);
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity arabic = start(next);
		assertEquals("ar", AELUtil.getSharedPrefrenceInstance(arabic).getString("lang", ""));
		assertTrue(info(arabic).startsWith("عرض"));
		// The horizontal gravity bits alone are compared, because the field's vertical gravity is
		// not part of the check.
		assertEquals(Gravity.RIGHT, ((EditText) arabic.findViewById(R.id.etBookSearch)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		ExpandableListView menu = arabic.findViewById(R.id.elvMMenus);
		assertEquals("مكتبة", ((MainSlideMenuAdapter) menu.getExpandableListAdapter()).arrGroupelements[2]);
		// The Arabic labels are the ones the menu compares with: Cloud empties the list.
		tapMenu(arabic, 2, 2);
		assertTrue(titles(arabic).isEmpty());
		assertEquals("لا توجد كتب.", ShadowToast.getTextOfLatestToast());

		// Any entry in the downloads list makes the language choice refused with the downloadWait
		// toast, and the activity stays open.
		Common.arrayListDownloadedBooks.add(new LibraryBean());
		tapMenu(arabic, 5, 0);
		assertFalse(arabic.isFinishing());
		assertEquals(arabic.getString(R.string.downloadWait), ShadowToast.getTextOfLatestToast());

		Common.arrayListDownloadedBooks.clear();
		// With the list empty again, child 0 restarts the screen in English.
		tapMenu(arabic, 5, 0);
		assertTrue(arabic.isFinishing());
		MainActivity english = start(shadowOf(arabic).getNextStartedActivity());
		assertTrue(info(english).startsWith("Showing"));
	}

	@Test
	public void backAsksBeforeQuitting()
	{
		MainActivity main = start();
		// The negative button leaves the process running; only the positive button kills it, as
		// ShadowProcess records.
		main.onBackPressed();
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to quit?", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		main.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
