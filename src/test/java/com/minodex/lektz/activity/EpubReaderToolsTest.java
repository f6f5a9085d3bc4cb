/*
 * Robolectric tests of the tools EpubReaderActivity offers around a fixture book: the bookmark
 * button, the note dialog, search, go to page, the slide menu's page and device settings, and
 * store sync on opening and leaving. A shadow WebView records every loadUrl, so the JavaScript the
 * reader runs for highlights, themes, fonts and page turns can be checked as strings. Helpers open
 * a book and play its first chapter, tap views and menu rows, find the sync question and read the
 * app's SQLite tables as short strings such as "[2/5/0]". Each test clears the recorded scripts
 * first and leaves the reader afterwards so its static place resets.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minodex.lektz.EpubFixture;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.store.StoreServer;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import minodex.lektz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The reader's tools: bookmark button, notes, search, go to, slide-menu settings, sync and leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EpubReaderToolsTest.Scripts.class)
public class EpubReaderToolsTest
{
	/** Keeps every URL and script the reader hands its WebView. */
	@Implements(WebView.class)
	public static class Scripts extends ShadowWebView
	{
		/**
		 * Static so every WebView in a test records into it; setUp clears it, and loads are added
		 * in call order, so the last entry is the newest script.
		 */
		static final List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url)
		{
			urls.add(url);
			// Calling super keeps ShadowWebView's own record of the load.
			super.loadUrl(url);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The application context: prefs and database reads use it, and AddBookmark can write with it
	 * before any reader exists.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	private EpubReaderActivity reader;
	/**
	 * The reader's WebView, for its width, its client and its settings.
	 */
	private WebView web;

	@Before
	public void setUp()
	{
		prefs = AELUtil.getSharedPrefrenceInstance(app);
		Scripts.urls.clear();
	}

	@After
	public void leave()
	{
		// Leaving resets the reader's place, which lives in static fields.
		if (reader != null && !reader.isFinishing())
		{
			reader.onBackPressed();
		}
	}

	@Test
	public void bookmarkButtonAddsAndRemovesTheCurrentPage() throws Exception
	{
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		ImageButton button = (ImageButton) reader.findViewById(R.id.bERBookmark);
		// Tag "1" marks a page without a bookmark and "0" one with it.
		assertEquals("1", button.getTag());
		// RightToLeft turns to page 2, so the tap bookmarks page 2 of 5 in chapter 0.
		reader.RightToLeft();
		tap(button);
		assertEquals("[2/5/0]", rows("SELECT page_number, total_page, chapter_id FROM bookmark WHERE book_id=?", "sideload_0"));
		assertEquals("0", button.getTag());
		assertEquals(R.drawable.bookmarked, shadowOf(button.getDrawable()).getCreatedFromResId());
		// Page 3 has no bookmark and page 2 does: the tag follows every turn, not only taps.
		reader.RightToLeft();
		assertEquals("1", button.getTag());
		reader.LeftToRight();
		assertEquals("0", button.getTag());
		// A second tap on a bookmarked page deletes its row and restores the dark icon.
		tap(button);
		assertEquals("[]", rows("SELECT page_number FROM bookmark"));
		assertEquals("1", button.getTag());
		assertEquals(R.drawable.dkbookmark, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void notesAreAddedUpdatedAndDeletedButNeverEmpty() throws Exception
	{
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		tap(reader.findViewById(R.id.bERNote));
		Dialog note = ShadowDialog.getLatestDialog();
		Button save = (Button) note.findViewById(R.id.bSaveNote);
		// An empty note disables Save, and clicking it anyway stores nothing.
		assertFalse(save.isEnabled());
		save.performClick();
		assertEquals("[]", rows("SELECT add_note FROM addnote"));
		((EditText) note.findViewById(R.id.etNote)).setText("First thought");
		assertTrue(save.isEnabled());
		save.performClick();
		assertFalse(note.isShowing());
		// The note is tied to page 1, chapter 0, of a 5-page chapter.
		assertEquals("[First thought/1/0/5]", rows("SELECT add_note, page_number, chapter_id, total_page FROM addnote WHERE book_id=?", "sideload_0"));

		// A tap in the TOC's notes tab reopens the note with its text, to change it or delete it.
		note = openNoteFromToc();
		assertEquals("First thought", ((EditText) note.findViewById(R.id.etNote)).getText().toString());
		((EditText) note.findViewById(R.id.etNote)).setText("Second thought");
		note.findViewById(R.id.bSaveNote).performClick();
		assertEquals("[Second thought]", rows("SELECT add_note FROM addnote"));
		note = openNoteFromToc();
		assertEquals(View.VISIBLE, note.findViewById(R.id.bDeleteNote).getVisibility());
		note.findViewById(R.id.bDeleteNote).performClick();
		assertEquals("[]", rows("SELECT add_note FROM addnote"));

		// Two notes, the first deleted, then another: the new one takes an id that no note holds.
		addNote("A");
		addNote("B");
		// The TOC lists A first, so A goes and B stays.
		openNoteFromToc().findViewById(R.id.bDeleteNote).performClick();
		addNote("C");
		assertEquals("[B/1, C/2]", rows("SELECT add_note, addnote_id FROM addnote ORDER BY addnote_id"));
	}

	@Test
	public void searchHighlightsTheTextAndAnEmptySearchDoesNothing() throws Exception
	{
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		// Group 0 of the slide menu opens the search dialog.
		menu(0, -1);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		// Counting scripts before an empty search shows that it loads none.
		int scripts = Scripts.urls.size();
		search.findViewById(R.id.Go).performClick();
		EpubFixture.play(reader, 5, 1);
		assertTrue(search.isShowing());
		assertEquals(scripts, Scripts.urls.size());
		((EditText) search.findViewById(R.id.etSearch)).setText("Quick Brown");
		search.findViewById(R.id.Go).performClick();
		EpubFixture.play(reader, 5, 1);
		assertFalse(search.isShowing());
		String script = Scripts.urls.get(Scripts.urls.size() - 1);
		// The query reaches the script lower-cased and quoted, and matches are painted yellow.
		assertTrue(script, script.startsWith("javascript:(function(){var q = 'quick brown'"));
		assertTrue(script, script.contains("'yellow'"));
	}

	@Test
	public void goToAcceptsOnlyAPageOfTheChapter() throws Exception
	{
		// A bookmark on page 3 of 5, written before the book opens, lights the button once go to
		// lands there.
		new AddBookmark(app).insertEpub(3, 0, "Fixture Book", "Chapter One", 5, "today", "sideload_0");
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		menu(3, -1);
		AlertDialog go = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = (EditText) go.findViewById(R.id.etGoToPageNo);
		// Empty, below 1 and above the chapter's 5 pages all show the error and keep the dialog
		// open.
		for (String wrong : new String[] { "", "0", "6" })
		{
			number.setText(wrong);
			go.findViewById(R.id.bGo).performClick();
			assertEquals(wrong, View.VISIBLE, go.findViewById(R.id.tvGotoErrMsg).getVisibility());
			assertTrue(go.isShowing());
		}
		number.setText("3");
		go.findViewById(R.id.bGo).performClick();
		assertFalse(go.isShowing());
		assertEquals("Page 3 / 5", ((TextView) reader.findViewById(R.id.tvERPageCount)).getText().toString());
		assertEquals("0", reader.findViewById(R.id.bERBookmark).getTag());
		String script = Scripts.urls.get(Scripts.urls.size() - 1);
		// Page 3 sits two page widths in: the script shifts the content by (3 - 1) times the
		// WebView's width.
		assertTrue(script, script.contains("translate(-" + 2 * web.getWidth() + "px,0px)"));
	}

	@Test
	public void pageSettingsAreStoredAppliedAndTicked() throws Exception
	{
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		// Group 6 child 2 is Night Mode: black background, white text.
		menu(6, 2);
		assertEquals("#000000", prefs.getString("bgcolor", ""));
		assertEquals("#FFFFFF", prefs.getString("fontcolor", ""));
		assertTrue(lastScript().contains("b.style.color = '#FFFFFF';b.style.backgroundColor = '#000000'"));
		// Common keeps the ticked choice per menu key, which ticked() then sees as the selected
		// mark.
		assertEquals("Night Mode", Common.getEpubMenuCheck_E().get("theme"));
		assertTrue(ticked(6, 2));
		assertFalse(ticked(6, 0));
		// Group 4 child 4 picks the font and group 5 child 3 the alignment.
		menu(4, 4);
		assertEquals("Times New Roman", prefs.getString("fontName", ""));
		assertTrue(lastScript().contains("fontFamily = 'Times New Roman'"));
		menu(5, 3);
		assertEquals("justify", prefs.getString("alignment", ""));
		// Each paragraph, division and heading takes the alignment.
		assertTrue(lastScript().contains("ps[i].style.setProperty('text-align', 'justify', 'important')"));
		assertTrue(lastScript().contains("getElementsByTagName('div'), function(e){e.style.setProperty('text-align', 'justify', 'important')"));

		// The next page load applies them all again.
		Scripts.urls.clear();
		// Calling the client's onPageFinished stands in for a new page; the theme, font and
		// alignment scripts come back in that order.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertTrue(Scripts.urls.get(0).contains("'#FFFFFF';b.style.backgroundColor = '#000000'"));
		assertTrue(Scripts.urls.get(1).contains("'Times New Roman'"));
		assertTrue(Scripts.urls.get(2).contains("justify"));

		// Font size: a bigger font on page 3 of 5 gives 8 pages, and the reader keeps its place.
		reader.RightToLeft();
		reader.RightToLeft();
		// Group 4 child 0 opens the font size dialog; progress 5 stores size 28, and letting go
		// closes it.
		menu(4, 0);
		AlertDialog size = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) size.findViewById(R.id.sbFont);
		bar.setProgress(5);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertFalse(size.isShowing());
		assertEquals(28, prefs.getInt("fontSize", 0));
		assertEquals(28, web.getSettings().getDefaultFontSize());
		EpubFixture.play(reader, 8, 1);
		assertEquals("Page 4 / 8", ((TextView) reader.findViewById(R.id.tvERPageCount)).getText().toString());
	}

	@Test
	public void deviceSettingsFromTheMenu() throws Exception
	{
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		// Group 2 opens the brightness dialog; progress 60 sets both the window and the pref to
		// 0.6.
		menu(2, -1);
		SeekBar light = (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
		light.setProgress(60);
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.6f, prefs.getFloat("brightness", 0), 0.001f);

		// Group 8 child 1 asks for landscape; the chapter is laid out again, here as 3 pages, from
		// page 1.
		menu(8, 1);
		EpubFixture.play(reader, 3, 1);
		assertEquals("Page 1 / 3", ((TextView) reader.findViewById(R.id.tvERPageCount)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals("Landscape", prefs.getString("orientation", ""));
		assertTrue(ticked(8, 1));

		// Row 2 of group 8 carries the right-to-left toggle and row 3 the keep-awake toggle.
		ToggleButton rtl = toggle(8, 2);
		assertFalse(rtl.isChecked());
		rtl.performClick();
		assertTrue(rtl.isChecked());
		assertTrue(prefs.getBoolean("rtl_settings", false));
		// A freshly built row reads the stored setting, so the toggle stays on.
		assertTrue(toggle(8, 2).isChecked());
		ToggleButton sleep = toggle(8, 3);
		sleep.performClick();
		assertTrue(sleep.isChecked());
		assertTrue(prefs.getBoolean("sleep", false));
		// Keep-awake sets FLAG_KEEP_SCREEN_ON on the window.
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		sleep.performClick();
		assertFalse(sleep.isChecked());
		assertFalse(prefs.getBoolean("sleep", true));
	}

	@Test
	public void storeBookSyncsOnOpeningAndOnLeaving() throws Exception
	{
		// A local store in its own folder; its URL goes into lektz.service.url, and finally stops
		// it and clears the property so no other test reaches it.
		StoreServer server = new StoreServer(folder.newFolder("store"), 0);
		server.start();
		System.setProperty("lektz.service.url", server.getUrl());
		try
		{
			// User 1 matches User_Id in the payload below.
			prefs.edit().putInt("UserId", 1).commit();
			// The store holds what another device sent; this device has an older bookmark of its own.
			new LektzService(app).DataSyncWithServer("{\"User_Id\":1,\"book_Id\":\"101\",\"bookmarkInfo\":[{\"Chapter_Id\":\"1\","
					+ "\"Current_Page\":\"2\",\"Total_Page\":\"4\"}],\"noteInfo\":[{\"Chapter_Id\":\"0\",\"Current_Page\":\"3\","
					+ "\"Total_Page\":\"5\",\"Notes_Values\":\"From the store\"}]}");
			// This device's own bookmark: page 3 of 5 in chapter 0.
			new AddBookmark(app).insertEpub(3, 0, "", "", 5, "", "101");
			reader = EpubFixture.open(EpubFixture.store(folder.getRoot(), "AEL-101", "secret"), "101").get();
			web = (WebView) reader.findViewById(R.id.wvERRenderView);
			// Accepting the question on opening replaces the local bookmark with the store's, page
			// 2 of 4 in chapter 1, and brings the store's note.
			syncQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			EpubFixture.play(reader, 5, 1);
			assertEquals("[2/4/1]", rows("SELECT page_number, total_page, chapter_id FROM bookmark WHERE book_id=?", "101"));
			assertEquals("[From the store]", rows("SELECT add_note FROM addnote WHERE book_id=?", "101"));

			// Leaving by the home bar deletes the extracted book, asks, and sends them.
			tap(reader.findViewById(R.id.bERBookmark));
			File extracted = new File(prefs.getString("filepath", ""));
			assertTrue(extracted.isDirectory());
			// The home bar deletes the extracted folder before the sync question is answered.
			tap(reader.findViewById(R.id.llERHome));
			assertFalse(extracted.exists());
			syncQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			EpubFixture.play(reader, 5, 1);
			assertTrue(reader.isFinishing());
			// The stored data comes back as a JSON string inside JSON, hence the escaped quotes
			// around Current_Page 1 and Total_Page 5.
			String sent = new LektzService(app).GetDataSyncFromServer(1, "101");
			assertTrue(sent, sent.contains("\\\"Current_Page\\\":\\\"1\\\",\\\"Total_Page\\\":\\\"5\\\""));
			assertTrue(sent, sent.contains("From the store"));
		}
		finally
		{
			server.stop();
			System.clearProperty("lektz.service.url");
		}
	}

	@Test
	public void sideloadedOrOfflineBooksLeaveWithoutQuestions() throws Exception
	{
		// Sideloaded books never ask; leaving still finishes the reader and deletes its extracted
		// folder.
		open(EpubFixture.sideloaded(folder.getRoot()), "sideload_0", 5);
		assertEquals(null, syncQuestion());
		File extracted = new File(prefs.getString("filepath", ""));
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
		assertFalse(extracted.exists());
		assertEquals(null, syncQuestion());

		// A store book offline: no question either way.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Opened with no network, a store book asks neither on opening nor on leaving.
		open(EpubFixture.store(folder.getRoot(), "AEL-101", "secret"), "101", 5);
		assertEquals(null, syncQuestion());
		extracted = new File(prefs.getString("filepath", ""));
		tap(reader.findViewById(R.id.llERHome));
		assertTrue(reader.isFinishing());
		assertFalse(extracted.exists());
		assertEquals(null, syncQuestion());
	}

	private void open(File epub, String bookId, int pages) throws Exception
	{
		// Opens the book, keeps its WebView and plays its first chapter as the given number of
		// pages.
		reader = EpubFixture.open(epub, bookId).get();
		web = (WebView) reader.findViewById(R.id.wvERRenderView);
		EpubFixture.play(reader, pages, 1);
	}

	private static void tap(View view)
	{
		// A lone ACTION_UP at (1, 1) is enough for the views tapped here; idling the main looper
		// then runs what the tap posted, such as dialogs.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a group of the slide menu (child -1) or a child row of it. */
	private void menu(int group, int child)
	{
		ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvERMenu);
		// With every group collapsed, a group's flat position equals its index.
		if (child < 0)
		{
			menu.performItemClick(null, group, group);
		}
		else
		{
			// A child needs its group expanded to have a flat position; collapsing afterwards
			// keeps group indexes equal to flat positions for the next call.
			menu.expandGroup(group);
			View row = menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
			menu.performItemClick(row, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
			menu.collapseGroup(group);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View row(int group, int child)
	{
		ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvERMenu);
		return menu.getExpandableListAdapter().getChildView(group, child, false, null, menu);
	}

	private boolean ticked(int group, int child)
	{
		return row(group, child).findViewById(R.id.selected).getVisibility() == View.VISIBLE;
	}

	private ToggleButton toggle(int group, int child)
	{
		return (ToggleButton) row(group, child).findViewById(R.id.rtlToggle);
	}

	private String lastScript()
	{
		// Throws IndexOutOfBoundsException when nothing was loaded.
		return Scripts.urls.get(Scripts.urls.size() - 1);
	}

	private void addNote(String text)
	{
		// Opens the note dialog for the current page, fills it in and saves.
		tap(reader.findViewById(R.id.bERNote));
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.etNote)).setText(text);
		note.findViewById(R.id.bSaveNote).performClick();
	}

	private Dialog openNoteFromToc()
	{
		// Opens the TOC, taps its first note and returns the note dialog that tap opened.
		menu(1, -1);
		ListView notes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvTOCNotes);
		notes.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The showing question whether to sync with the store, or null. */
	private AlertDialog syncQuestion()
	{
		// All shown dialogs are searched, not only the latest, since others may open after the
		// question; a dismissed one does not count.
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (d.isShowing() && d instanceof AlertDialog
					&& app.getString(R.string.syncserver).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
			{
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** The rows of a query, each as its columns joined by "/". */
	private String rows(String sql, String... args)
	{
		// Opens the app's AELLektz database, version 1, and closes it after each query.
		SQLiteDatabase db = new DBHelper(app, "AELLektz", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery(sql, args);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext())
		{
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++)
			{
				row.append(i == 0 ? "" : "/").append(c.getString(i));
			}
			rows.add(row.toString());
		}
		c.close();
		db.close();
		// List.toString joins the rows: none give "[]" and two give "[B/1, C/2]"; a null column
		// reads "null".
		return rows.toString();
	}
}
