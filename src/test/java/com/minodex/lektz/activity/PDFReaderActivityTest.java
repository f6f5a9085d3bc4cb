/*
 * Robolectric tests open a DRM-protected store book in PDFReaderActivity and exercise page
 * turning, bookmarks, notes, brightness, sharing and syncing with a local StoreServer. setUp
 * builds the book as a zip: an OPF carrying aelid and aelpass metadata, and one AES-encrypted PDF
 * per page, placed in the app's lektzbooks folder. AsyncTasks run inline, so open() can run
 * ExtractePubAsyncTask and then build the reader from the intent that the task started. Each shown
 * page is checked by reading file.pdf, the page the app decrypted, with PDFBox.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.artifex.mupdf.PageView;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.sideload.MuPDFActivityTest;
import com.minodex.lektz.store.StoreServer;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import minodex.lektz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderActivityTest
{
	// The book's DRM fields; the app adds its own suffixes to both.
	private static final String AELID = "AEL-7", PASSWORD = "pw7";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;
	private StoreServer server;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// Running AsyncTask work on the calling thread means execute() has finished its work by
		// the time it returns, so open() needs no polling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// CurrentPageIndex is static and is read as the starting page; it is reset here because
		// one test sets it to 4.
		Common.CurrentPageIndex = 1;
		// The server gets its own folder because page PDFs are also created in the temporary root
		// by tmp.newFile.
		server = new StoreServer(tmp.newFolder(), 0);
		server.start();
		System.setProperty("lektz.service.url", server.getUrl());
		// Signed in as the store's demo account (user 1).
		AELUtil.getSharedPrefrenceInstance(app).edit().putInt("UserId", 1).commit();
		// The store's book: an OPF with the DRM fields and one encrypted PDF per page.
		File books = new File(AELUtil.getStoragePathWithinApp(app), "lektzbooks");
		// The folder must exist before the zip is written into it.
		books.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(books, "book.zip"))))
		{
			// container.xml names content.opf as the package file to read.
			put(zip, "META-INF/container.xml", ("<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>").getBytes());
			// The password is stored in Base64 with NO_WRAP, so the metadata value has no line
			// breaks.
			put(zip, "content.opf", ("<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
					+ "<dc:title>Store Book</dc:title><meta name=\"aelid\" content=\"" + AELID + "\"/><meta name=\"aelpass\" content=\""
					+ Base64.encodeToString(PASSWORD.getBytes(), Base64.NO_WRAP) + "\"/></metadata></package>").getBytes());
			// The AES key is the 16-byte MD5 digest of AELID plus the app's suffix, and the cipher
			// uses ECB with PKCS5 padding; the reader must derive the same key to decrypt the
			// pages.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest((AELID + "IceCreaM").getBytes("UTF-8")), "AES"));
			for (int i = 1; i <= 3; i++)
			{
				// Each page is its own PDF, protected with PASSWORD plus a suffix and holding the
				// text "page i"; it is encrypted whole and stored as i.pdf, giving pages 1 to 3.
				File page = MuPDFActivityTest.pdf(tmp.newFile(), PASSWORD + "ChoCLate", "page " + i);
				put(zip, i + ".pdf", cipher.doFinal(Files.readAllBytes(page.toPath())));
			}
		}
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the book from the library as ExtractePubAsyncTask does. */
	private PDFReaderActivity open()
	{
		// A bare Activity hosts the task so that the intent the task starts can be captured from
		// its shadow.
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		LibraryBean bean = new LibraryBean();
		bean.setBookid("7");
		bean.setBookName("Store Book");
		bean.setPath(server.getUrl() + "/books/book.zip");
		bean.setFileType("pdf");
		new ExtractePubAsyncTask(library, bean).execute();
		idle();
		// The reader is built from the intent the task started, so it receives whatever extras the
		// task put into it.
		PDFReaderActivity a = Robolectric.buildActivity(PDFReaderActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
		idle();
		return a;
	}

	private static String label(Activity a)
	{
		return ((TextView) a.findViewById(R.id.pageNumber)).getText().toString();
	}

	/** The text of the page decrypted into file.pdf, opened with the password as the app builds it. */
	private String shownPage() throws Exception
	{
		return new PDFTextStripper().getText(Loader.loadPDF(new File(AELUtil.getStoragePathWithinApp(app) + "/file.pdf"), PASSWORD + "ChoCLate")).trim();
	}

	private static void menu(Activity a, int group)
	{
		((ExpandableListView) a.findViewById(R.id.elvPRMenus)).performItemClick(null, group, 0);
		idle();
	}

	private static void swipe(View v, float fromX, float toX)
	{
		// The gesture is a down, a move halfway and an up within 40 ms at height 300; going from
		// 400 to 100 turns to the next page, and 100 to 400 turns back.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		idle();
	}

	@Test
	public void pagesAreDecryptedAndTurnedWithinTheBook() throws Exception
	{
		// Offline: no sync question, the first page opens at once.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PDFReaderActivity a = open();
		ViewGroup pages = a.findViewById(R.id.rlPRReaderPDFView);
		View reader = pages.getChildAt(0);
		assertEquals("1/3", label(a));
		assertEquals("page 1", shownPage());
		assertTrue(((ViewGroup) reader).getChildAt(0) instanceof PageView);
		assertEquals(View.VISIBLE, reader.getVisibility());
		// The swipe goes to page 2, and file.pdf is decrypted again for that page.
		swipe(reader, 400, 100);
		assertEquals("2/3", label(a));
		assertEquals("page 2", shownPage());
		SeekBar slider = a.findViewById(R.id.pageSlider);
		// On stop tracking, a slider progress of 3 opens page 3 of 3.
		slider.setProgress(3);
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		idle();
		assertEquals("3/3", label(a));
		// A forward swipe on the last page leaves the label at 3/3.
		swipe(reader, 400, 100);
		assertEquals("3/3", label(a));
		menu(a, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText page = dialog.findViewById(R.id.etGoToPageNo);
		// An empty field, 0 and 4 (past the three pages) each show the error message and leave the
		// dialog open.
		for (String wrong : new String[] { "", "0", "4" })
		{
			page.setText(wrong);
			dialog.findViewById(R.id.bGo).performClick();
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvGotoErrMsg).getVisibility());
		}
		page.setText("1");
		dialog.findViewById(R.id.bGo).performClick();
		idle();
		assertEquals("1/3", label(a));
		assertEquals("page 1", shownPage());
		// A backward swipe on the first page leaves the label at 1/3.
		swipe(reader, 100, 400);
		assertEquals("1/3", label(a));
	}

	@Test
	public void aPageThatFailsLeavesTheOthersShowing() throws Exception
	{
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// As the home bar leaves it after a longer book: this book has no page 4.
		Common.CurrentPageIndex = 4;
		PDFReaderActivity a = open();
		// Page 4 does not exist in this book, yet a backward swipe still decrypts and shows page
		// 3.
		swipe(((ViewGroup) a.findViewById(R.id.rlPRReaderPDFView)).getChildAt(0), 100, 400);
		assertEquals("page 3", shownPage());
	}

	private static void answer(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private static void touch(View v)
	{
		// A lone ACTION_UP at the origin is enough for the bookmark button to act.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static void note(String text, int button)
	{
		// Types into etNote in the latest dialog and presses the given button, which is either
		// save or cancel.
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.etNote)).setText(text);
		note.findViewById(button).performClick();
		idle();
	}

	@Test
	public void bookmarksNotesAndToolsSyncedWithTheStore() throws Exception
	{
		// The network is left online here, so opening the book first asks whether to sync with the
		// server; declining opens page 1.
		PDFReaderActivity a = open();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.syncserver), shadowOf(ask).getMessage().toString());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1/3", label(a));
		View bookmark = a.findViewById(R.id.bPRBookmark);
		touch(bookmark);
		assertEquals(a.getString(R.string.bookmarked), ShadowToast.getTextOfLatestToast());
		// The tag reads "0" on the bookmarked page 1 and "1" on page 2, which has no bookmark.
		assertEquals("0", bookmark.getTag());
		a.findViewById(R.id.bPRNote).performClick();
		note("first", R.id.bSaveNote);
		swipe(((ViewGroup) a.findViewById(R.id.rlPRReaderPDFView)).getChildAt(0), 400, 100);
		assertEquals("1", bookmark.getTag());
		a.findViewById(R.id.bPRNote).performClick();
		note("second", R.id.bSaveNote);

		menu(a, 0);
		Dialog toc = ShadowDialog.getLatestDialog();
		ListView bookmarks = toc.findViewById(R.id.bookmarklist), notes = toc.findViewById(R.id.notes_list);
		assertEquals(View.VISIBLE, bookmarks.getVisibility());
		// There is one bookmark, on page 1, and two notes, one on each page.
		assertEquals(1, bookmarks.getCount());
		((TabHost) toc.findViewById(R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(View.VISIBLE, notes.getVisibility());
		assertEquals(2, notes.getCount());
		// The second note, on this page, opens for editing and is the one changed.
		notes.performItemClick(null, 1, 0);
		idle();
		note("second, edited", R.id.bSaveNote);
		assertEquals(a.getString(R.string.noteUpdated), ShadowToast.getTextOfLatestToast());
		menu(a, 0);
		toc = ShadowDialog.getLatestDialog();
		notes = toc.findViewById(R.id.notes_list);
		assertEquals("first", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.bookmarktitle)).getText().toString());
		assertEquals("second, edited", ((TextView) notes.getAdapter().getView(1, null, notes).findViewById(R.id.bookmarktitle)).getText().toString());
		((ListView) toc.findViewById(R.id.bookmarklist)).performItemClick(null, 0, 0);
		idle();
		assertEquals("1/3", label(a));
		assertEquals("0", bookmark.getTag());

		menu(a, 1);
		SeekBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
		// Progress 5 gives 0.15 while 40 gives 0.4, so the asserts expect low settings to be
		// raised to a floor.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5, true);
		assertEquals(0.15f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		// After tracking stops, the chosen brightness is found in the shared preferences.
		assertEquals(0.4f, AELUtil.getSharedPrefrenceInstance(a).getFloat("brightness", 0), 0.001f);
		// Group 3 opens the share dialog with its Facebook and Twitter buttons.
		menu(a, 3);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing() && share.findViewById(R.id.bFacebook).isShown() && share.findViewById(R.id.bTwitter).isShown());

		// Leaving sends the bookmarks and notes to the store; another device gets them on opening.
		a.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Deleting the book's local data means the reopened reader can get the bookmark and notes
		// only from the store.
		new ReaderDB().DeleteDB(app, "7");
		a = open();
		// Accepting the sync brings back one bookmark, which marks page 1 as bookmarked, and both
		// notes.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", a.findViewById(R.id.bPRBookmark).getTag());
		menu(a, 0);
		toc = ShadowDialog.getLatestDialog();
		assertEquals(1, ((ListView) toc.findViewById(R.id.bookmarklist)).getCount());
		assertEquals(2, ((ListView) toc.findViewById(R.id.notes_list)).getCount());
	}
}
