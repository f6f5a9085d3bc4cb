/*
 * Sends VIEW intents from other apps to SplashActivity and checks which activity it starts and
 * what it records in the downloadedbook table of the AELLektz database. PDFs open in MuPDFActivity
 * with bookid, bookname and fromSplash extras. A book already listed by name keeps its row and id.
 * The app's own library link opens MainActivity. A file with no type is recognised by its name,
 * and a content URI is copied in first. Each test makes its files in a TemporaryFolder, and the
 * rows come back as one space-joined string each.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.minodex.lektz.EpubFixture;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.sideload.MuPDFActivity;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityViewTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pdfFromAnotherAppOpensInMuPdf() throws Exception
	{
		// PDFBox writes a real one-page PDF, so the splash gets a readable document.
		File pdf = pdf("report.pdf");
		Intent next = open(pdf, "application/pdf");
		assertEquals(MuPDFActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(pdf.getPath(), next.getData().getPath());
		// With an empty table, the first sideloaded book is given the id sideload_0.
		assertEquals("sideload_0", next.getStringExtra("bookid"));
		assertEquals("report.pdf", next.getStringExtra("bookname"));
		assertTrue(next.getBooleanExtra("fromSplash", false));
		assertEquals(Arrays.asList("sideload_0 report.pdf " + pdf + " pdf"), rows());
	}

	@Test
	public void pdfAlreadyListedIsNotRecordedAgain() throws Exception
	{
		File pdf = pdf("report.pdf");
		// The listed path /elsewhere/report.pdf differs from the opened file, so the match is made
		// without the path. The asserts also show that the existing row is left unchanged.
		ContentValues cv = new ContentValues();
		cv.put("book_id", "sideload_3");
		cv.put("book_name", "report.pdf");
		cv.put("book_path", "/elsewhere/report.pdf");
		cv.put("book_type", "pdf");
		new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getWritableDatabase().insert("downloadedbook", null, cv);
		Intent next = open(pdf, "application/pdf");
		assertEquals("report.pdf", next.getStringExtra("bookname"));
		// It opens under its listed id, with its bookmarks, notes and last page.
		assertEquals("sideload_3", next.getStringExtra("bookid"));
		assertEquals(Arrays.asList("sideload_3 report.pdf /elsewhere/report.pdf pdf"), rows());
	}

	@Test
	public void linksContentAndUntypedFilesOpen() throws Exception
	{
		// The app's own link opens the library.
		assertEquals(MainActivity.class.getName(), open(new Intent(Intent.ACTION_VIEW, Uri.parse("lektz://library"))).getComponent().getClassName());
		// A file with no MIME type is known by its name.
		File pdf = pdf("report.pdf");
		// Uri.fromFile with no MIME type: the .pdf name alone has to route it to MuPDFActivity.
		assertEquals(MuPDFActivity.class.getName(), open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf))).getComponent().getClassName());
		// A file manager's content URI: the book is copied in and opened from the copy.
		Uri uri = Uri.parse("content://files/doc/notes.pdf");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(pdf));
		Intent next = open(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
		// The started intent's data path points at the copy, whose bytes must equal the original
		// PDF.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(next.getData().getPath()).toPath()));
	}

	@Test
	public void epubOpenedAgainIsListedOnce() throws Exception
	{
		// The same EPUB is opened twice, and only one row with id sideload_0 may result.
		File epub = EpubFixture.sideloaded(folder.getRoot());
		open(epub, "application/epub+zip");
		open(epub, "application/epub+zip");
		assertEquals(Arrays.asList("sideload_0 " + epub.getName() + " " + epub + " epub"), rows());
	}

	private File pdf(String name) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		try (PDDocument doc = new PDDocument())
		{
			doc.addPage(new PDPage());
			doc.save(file);
		}
		return file;
	}

	/** Sends the file to the splash screen as another app's VIEW intent and returns what it starts. */
	private static Intent open(File file, String type) throws Exception
	{
		return open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type));
	}

	/**
	 * Builds SplashActivity with the intent, then polls up to 150 times at 100 ms (about 15
	 * seconds), idling the main looper until an activity start is recorded. It fails if none
	 * comes.
	 */
	private static Intent open(Intent view) throws Exception
	{
		Robolectric.buildActivity(SplashActivity.class, view).setup();
		Intent next = null;
		for (int i = 0; i < 150 && next == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	/**
	 * The || operator joins id, name, path and type with spaces. There is no ORDER BY, which works
	 * here because each test leaves at most one row.
	 */
	private static List<String> rows()
	{
		List<String> rows = new ArrayList<String>();
		try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getReadableDatabase()
				.rawQuery("SELECT book_id || ' ' || book_name || ' ' || book_path || ' ' || book_type FROM downloadedbook", null))
		{
			while (c.moveToNext())
			{
				rows.add(c.getString(0));
			}
		}
		return rows;
	}
}
