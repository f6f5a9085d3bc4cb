package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.sideload.MuPDFActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
		File pdf = pdf("report.pdf");
		Intent next = open(pdf, "application/pdf");
		assertEquals(MuPDFActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(pdf.getPath(), next.getData().getPath());
		assertEquals("sideload_0", next.getStringExtra("bookid"));
		assertEquals("report.pdf", next.getStringExtra("bookname"));
		assertTrue(next.getBooleanExtra("fromSplash", false));
		assertEquals(Arrays.asList("sideload_0 report.pdf " + pdf + " pdf"), rows());
	}

	@Test
	public void pdfAlreadyListedIsNotRecordedAgain() throws Exception
	{
		File pdf = pdf("report.pdf");
		ContentValues cv = new ContentValues();
		cv.put("book_id", "sideload_0");
		cv.put("book_name", "report.pdf");
		cv.put("book_path", "/elsewhere/report.pdf");
		cv.put("book_type", "pdf");
		new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getWritableDatabase().insert("downloadedbook", null, cv);
		Intent next = open(pdf, "application/pdf");
		assertEquals("report.pdf", next.getStringExtra("bookname"));
		assertEquals(Arrays.asList("sideload_0 report.pdf /elsewhere/report.pdf pdf"), rows());
	}

	@Test
	public void epubFromAnotherAppIsExtractedAndOpensInTheEpubReader() throws Exception
	{
		File epub = folder.newFile("tale.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub)))
		{
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
			put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Tale</dc:title><dc:creator>Ann Writer</dc:creator></metadata>"
					+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
					+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
			put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
					+ "<navPoint id=\"p1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml\"/></navPoint></navMap></ncx>");
			put(zip, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once.</p></body></html>");
		}
		Intent next = open(epub, "application/epub+zip");
		assertEquals(EpubReaderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FromSplash", false));
		assertEquals(Arrays.asList("sideload_0 tale.epub " + epub + " epub"), rows());
		SharedPreferences prefs = AELUtil.getSharedPrefrenceInstance(RuntimeEnvironment.getApplication());
		assertEquals("sideload_0", prefs.getString("book_id", ""));
		assertEquals("A Tale", prefs.getString("bookname", ""));
		assertEquals("Ann Writer", prefs.getString("authorname", ""));
		String extracted = prefs.getString("filepath", "");
		assertTrue(new File(extracted, "OEBPS/c1.xhtml").isFile());
		assertFalse(prefs.getBoolean("drm", true));
		assertEquals(1, Common.bookContents.size());
		assertEquals(new File(extracted, "OEBPS/c1.xhtml").getPath(), ((ContentBean) Common.bookContents.get(0)).getURL());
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

	private static void put(ZipOutputStream zip, String name, String text) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** Sends the file to the splash screen as another app's VIEW intent and returns what it starts. */
	private static Intent open(File file, String type) throws Exception
	{
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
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
