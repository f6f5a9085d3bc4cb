/*
 * Checks the file picker that adds books from the device to the library. It starts in the folder
 * named by the "file_explorer_path" preference, lists folders and then book files, and on upload
 * writes one downloadedbook row per chosen book. Each test lays out real files in a
 * TemporaryFolder, builds the screen with Robolectric and drives it through its list, back and
 * upload buttons. Results are read from the adapter's FileExplorerBean items, from the latest
 * dialog's message and from the SQLite database the app itself opens. AsyncTasks run at once on
 * the calling thread, so idling the main looper after an upload leaves the upload finished.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minodex.lektz.bean.FileExplorerBean;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.util.AELUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest
{
	/**
	 * A new empty folder for each test, deleted after it, so no test sees another test's files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SharedPreferences prefs;

	@Before
	public void setUp()
	{
		// Gives the system brightness setting a value, 128 within its 0–255 range, before any
		// screen is built.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		prefs = AELUtil.getSharedPrefrenceInstance(RuntimeEnvironment.getApplication());
		// Every AsyncTask's background work runs synchronously in the thread that executes it, so
		// no test has to wait for a pool thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown()
	{
		// Puts the default executor back so the synchronous one does not carry over into other
		// test classes.
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void addBooksFromTheLibraryMenu() throws Exception
	{
		File shelf = folder.newFolder("shelf");
		// touch returns the file, so its parent is the sub folder, kept to build the expected book
		// path.
		File sub = touch(new File(shelf, "sub/two.epub")).getParentFile();
		touch(new File(shelf, "one.pdf"));
		// commit writes synchronously, so the screen built next reads the new start folder.
		prefs.edit().putString("file_explorer_path", shelf.getPath()).commit();
		// Listed after sideload_0 was deleted: new books take numbers that no listed book has.
		new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getWritableDatabase().execSQL(
				"INSERT INTO downloadedbook (book_id, book_name, book_path, book_type) VALUES (?, ?, ?, ?)", new Object[] { "sideload_1", "kept.pdf", "/kept.pdf", "pdf" });
		// setup runs the library screen up to resumed; the next line taps menu group 1, and no row
		// view is needed for the click to reach the listener.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((ExpandableListView) main.get().findViewById(R.id.elvMMenus)).performItemClick(null, 1, 1);
		// The picker is built from the intent the library screen started, so it receives whatever
		// the menu tap put in it.
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		ListView list = fm.findViewById(R.id.lvFMFileList);
		// Folders come before books.
		assertEquals(Arrays.asList("sub", "one.pdf"), names(list));
		// Tapping a folder row replaces the list with that folder's contents.
		click(list, 0);
		assertEquals(Arrays.asList("two.epub"), names(list));
		// Tapping the book row selects it: the upload below adds two.epub although its box is
		// never clicked, so the choice outlives leaving the folder.
		click(list, 0);
		// Back inside a subfolder goes up one level instead of closing the screen.
		fm.findViewById(R.id.bFMBack).performClick();
		assertEquals(Arrays.asList("sub", "one.pdf"), names(list));
		checkBox(list, 1).performClick();
		fm.findViewById(R.id.bFMUpload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both chosen books are counted, so the progress dialog reads 2/2.
		assertEquals("Adding books to library 2/2", progressMessage());
		// The upload can be stopped: its dialog shows the cancel button.
		assertEquals(View.VISIBLE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		// The picker closes once the upload has run.
		assertTrue(fm.isFinishing());
		// Ids continue above the highest listed one: with sideload_1 present, two.epub, chosen
		// first, gets sideload_2 and one.pdf gets sideload_3. Each path is the folder path plus
		// "/" and the file name.
		assertEquals(Arrays.asList("sideload_1 kept.pdf /kept.pdf", "sideload_2 two.epub " + sub + "/two.epub", "sideload_3 one.pdf " + shelf + "/one.pdf"),
				rows("SELECT book_id || ' ' || book_name || ' ' || book_path FROM downloadedbook ORDER BY book_id"));
		// Pausing and resuming the library screen makes it load its list again, now holding the
		// new books.
		main.pause().resume();
		ListView library = main.get().findViewById(R.id.lvMBodyContent);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < library.getAdapter().getCount(); i++)
		{
			titles.add(((LibraryBean) library.getAdapter().getItem(i)).getBookName());
		}
		// containsAll rather than equals, since the list also holds kept.pdf.
		assertTrue(titles.containsAll(Arrays.asList("one.pdf", "two.epub")));
	}

	@Test
	public void listsVisibleFoldersThenBooksByNameAndFallsBackToRoot() throws Exception
	{
		File shelf = folder.newFolder("shelf");
		// Each name becomes a file; "b/x" makes a folder b holding a file x, and neither .hidden
		// nor notes.txt may be listed.
		for (String name : new String[] {"b/x", "A/x", ".hidden/x", "z.epub", "Y.pdf", "notes.txt"})
		{
			touch(new File(shelf, name));
		}
		prefs.edit().putString("file_explorer_path", shelf.getPath()).commit();
		ListView list = Robolectric.buildActivity(FileManagerActivity.class).setup().get().findViewById(R.id.lvFMFileList);
		// The hidden folder and the .txt file are left out, and books sort by name rather than by
		// type, so Y.pdf comes before z.epub.
		assertEquals(Arrays.asList("A", "b", "Y.pdf", "z.epub"), names(list));
		// A recycled row shows the checked state of the book it is bound to.
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.CheckBox01).performClick();
		// The row last bound to Y.pdf (position 2) must show a clear box once reused for z.epub
		// (position 3), and a checked one when bound back to Y.pdf.
		assertFalse(((CheckBox) list.getAdapter().getView(3, row, list).findViewById(R.id.CheckBox01)).isChecked());
		assertTrue(((CheckBox) list.getAdapter().getView(2, row, list).findViewById(R.id.CheckBox01)).isChecked());
		int[] icons = {R.drawable.folder_icon, R.drawable.folder_icon, R.drawable.pdf_icon, R.drawable.epub_icon};
		for (int i = 0; i < icons.length; i++)
		{
			ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.imgViewLogo);
			// Each icon must be created from the resource for its kind: folder, folder, pdf, epub.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// A start folder that does not exist.
		prefs.edit().putString("file_explorer_path", new File(shelf, "gone").getPath()).commit();
		Activity fm = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		list = fm.findViewById(R.id.lvFMFileList);
		// The screen falls back to the file system root: a non-empty list whose every entry sits
		// directly under "/".
		assertTrue(list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			assertEquals("/", new File(((FileExplorerBean) list.getAdapter().getItem(i)).getFilePath()).getParent());
		}
		// Back at the root closes the screen instead of going up.
		fm.findViewById(R.id.bFMBack).performClick();
		assertTrue(fm.isFinishing());
	}

	@Test
	public void uploadAddsAFoldersBooksOnceEachCountingFirstInArabic() throws Exception
	{
		// setQualifiers switches the resources to Arabic and the "lang" preference selects Arabic
		// in the app, so the dialog text below comes from the Arabic strings.
		RuntimeEnvironment.setQualifiers("ar");
		prefs.edit().putString("lang", "ar").commit();
		File shelf = folder.newFolder("shelf");
		File books = folder.newFolder("shelf", "books");
		for (String name : new String[] {"books/one.pdf", "books/two.epub", "books/notes.txt", "books/inner/three.pdf", "one.pdf"})
		{
			touch(new File(shelf, name));
		}
		prefs.edit().putString("file_explorer_path", shelf.getPath()).commit();
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		ListView list = fm.findViewById(R.id.lvFMFileList);
		// Row 0 is the books folder and row 1 is the shelf's one.pdf; checking a folder adds the
		// books inside it.
		checkBox(list, 0).performClick();
		checkBox(list, 1).performClick();
		fm.findViewById(R.id.bFMUpload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Arabic message puts the count before its text.
		assertEquals("1/2   جار إضافة الكتب إلى المكتبة ", progressMessage());
		// Only the folder's own books are added: notes.txt is not a book, inner/three.pdf sits one
		// level deeper, and the shelf's checked one.pdf adds no second one.pdf row.
		assertEquals(Arrays.asList("one.pdf " + books + "/one.pdf", "two.epub " + books + "/two.epub"),
				rows("SELECT book_name || ' ' || book_path FROM downloadedbook ORDER BY book_name"));
		// With no rows beforehand, numbering starts at sideload_0.
		assertEquals(Arrays.asList("sideload_0", "sideload_1"), rows("SELECT book_id FROM downloadedbook ORDER BY book_id"));
	}

	@Test
	public void uploadWithEverythingUncheckedShowsTheAlert() throws Exception
	{
		File shelf = folder.newFolder("shelf");
		touch(new File(shelf, "one.pdf"));
		folder.newFolder("shelf", "sub");
		prefs.edit().putString("file_explorer_path", shelf.getPath()).commit();
		FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
		ListView list = fm.findViewById(R.id.lvFMFileList);
		// These taps on the book's row and its box, with a trip into sub and back between them,
		// leave no book checked at the end.
		click(list, 1);
		click(list, 1);
		checkBox(list, 1).performClick();
		click(list, 0);
		fm.findViewById(R.id.bFMBack).performClick();
		checkBox(list, 1).performClick();
		checkBox(list, 1).performClick();
		fm.findViewById(R.id.bFMUpload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please select at least one book.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refusal keeps the screen open and writes no row.
		assertFalse(fm.isFinishing());
		assertTrue(rows("SELECT book_id FROM downloadedbook").isEmpty());
	}

	/**
	 * Creates any missing parent folders and an empty file, then returns the file so callers can
	 * chain on it; an existing file is left as it is.
	 */
	private static File touch(File file) throws Exception
	{
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/**
	 * Reads names from the adapter's items, so no views need to be laid out.
	 */
	private static List<String> names(ListView list)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			names.add(((FileExplorerBean) list.getAdapter().getItem(i)).getFilename());
		}
		return names;
	}

	private static void click(ListView list, int position)
	{
		// The row view is built fresh and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static CheckBox checkBox(ListView list, int position)
	{
		// Each call builds a new row bound to the item at that position, so its box shows, and on
		// click changes, that item's checked state.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.CheckBox01);
	}

	private static String progressMessage()
	{
		// The message view of the most recent dialog: the progress dialog after an upload, or the
		// alert when nothing is chosen.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static List<String> rows(String sql)
	{
		List<String> rows = new ArrayList<String>();
		// Opens the app's database by its name "AELLektz" and version 1 and returns each row's
		// first column as text; the cursor closes with the try block.
		try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getReadableDatabase().rawQuery(sql, null))
		{
			while (c.moveToNext())
			{
				rows.add(c.getString(0));
			}
		}
		return rows;
	}
}
