/*
 * Builds small EPUB zip files on disk and drives the reader over them under Robolectric. write
 * assembles the container, OPF, NCX, two chapters and placeholder media entries, encrypting only
 * the chapter pages of store books. open registers a store copy, runs ExtractePubAsyncTask from a
 * bare activity and builds the reader from the intent the task starts. play then turns the main
 * looper, fires onPageFinished for each load, and answers the measuring scripts the reader sends.
 * call invokes methods of the JavaScript interface object by reflection.
 */
package com.minodex.lektz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.util.AELUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import minodex.lektz.R;

/**
 * Test EPUB books (OEBPS/content.opf; toc.ncx: Chapter One, Chapter Two, Part Two = chapter2.xhtml#part2;
 * chapter1/2.xhtml with text and images/pic1/2.png; chapter 1 also an audio media/song.mp3 and a video
 * with poster images/poster.png and sources media/clip.mp4, media/clip.webm), opened in the reader
 * as the library opens them, and the page's part played under Robolectric.
 */
public class EpubFixture
{
	/**
	 * Appended to aelid to form the key string that encrypt hashes for store-book pages.
	 */
	public static final String KEY_SUFFIX = "KEY_SUFFIX_PLACEHOLDER";

	/** A side-loaded book: plain pages. */
	public static File sideloaded(File dir) throws Exception
	{
		return write(new File(dir, "sideloaded.epub"), null, null);
	}

	/** A store book: pages encrypted with aelid + KEY_SUFFIX (as EpubReaderActivity decrypts them), the OPF carrying the DRM meta fields. */
	public static File store(File dir, String aelid, String aelpass) throws Exception
	{
		return write(new File(dir, "store.epub"), aelid, aelpass);
	}

	/**
	 * Builds chapter n as XHTML: a heading, image pic n and thirty paragraphs. Chapter 1 then adds
	 * the audio and video elements. Any other chapter adds a "Part Two" heading with id part2
	 * followed by the same thirty paragraphs again, so chapter 2 has 60 paragraphs with the anchor
	 * halfway through.
	 */
	private static String chapter(int n)
	{
		String text = "";
		for (int i = 1; i <= 30; i++)
		{
			text += "<p>Chapter " + n + " paragraph " + i + ": the quick brown fox jumps over the lazy dog.</p>\n";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title>" + n + "</title></head>\n<body>\n"
				+ "<h1>Chapter " + n + "</h1>\n<img src=\"images/pic" + n + ".png\" alt=\"picture " + n + "\"/>\n" + text
				+ (n == 1 ? "<audio src=\"media/song.mp3\" controls=\"controls\"></audio>\n<video poster=\"images/poster.png\" controls=\"controls\">"
						+ "<source src=\"media/clip.mp4\"/><source src=\"media/clip.webm\"/></video>\n" : "<h2 id=\"part2\">Part Two</h2>\n" + text)
				+ "</body>\n</html>\n";
	}

	private static File write(File file, String aelid, String aelpass) throws Exception
	{
		// A sideloaded book gets no extra metadata. A store book gets aelid, version, filetype and
		// aelpass meta elements inside the OPF metadata.
		String drm = aelid == null ? "" : "<meta name=\"aelid\" content=\"" + aelid + "\"/><meta name=\"version\" content=\"1\"/>"
				+ "<meta name=\"filetype\" content=\"epub\"/><meta name=\"aelpass\" content=\"" + aelpass + "\"/>";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file)))
		{
			// mimetype is written as the first entry, the position the EPUB format gives it.
			put(zip, "mimetype", "application/epub+zip".getBytes("UTF-8"));
			put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
			put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
					+ "<dc:title>Fixture Book</dc:title><dc:creator>Ann Author</dc:creator>" + drm + "</metadata><manifest>"
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"chapter1.xhtml\"/><item id=\"c2\" href=\"chapter2.xhtml\"/>"
					+ "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
			put(zip, "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
					+ "<navPoint><navLabel><text>Chapter One</text></navLabel><content src=\"chapter1.xhtml\"/></navPoint>"
					+ "<navPoint><navLabel><text>Chapter Two</text></navLabel><content src=\"chapter2.xhtml\"/>"
					+ "<navPoint><navLabel><text>Part Two</text></navLabel><content src=\"chapter2.xhtml#part2\"/></navPoint></navPoint></navMap></ncx>");
			// Only chapter pages are encrypted; the container, OPF, NCX and media entries are
			// written plain.
			for (int n = 1; n <= 2; n++)
			{
				byte[] page = chapter(n).getBytes("UTF-8");
				put(zip, "OEBPS/chapter" + n + ".xhtml", aelid == null ? page : encrypt(page, aelid + KEY_SUFFIX));
			}
			for (String media : new String[] {"images/pic1.png", "images/pic2.png", "images/poster.png", "media/song.mp3", "media/clip.mp4", "media/clip.webm"})
			{
				// Media entries hold their own path as text, not real image or sound data; for
				// example, OEBPS/media/song.mp3 contains the UTF-8 bytes of "media/song.mp3".
				put(zip, "OEBPS/" + media, media);
			}
		}
		return file;
	}

	/**
	 * The AES key is the 16-byte MD5 digest of the key string's UTF-8 bytes, so any key string
	 * gives an AES-128 key. ECB with PKCS5 padding rounds the output up to the next multiple of
	 * 16, and a full block is added when the input is already a multiple. For example, 1000 bytes
	 * become 1008, and 1008 bytes become 1024.
	 */
	public static byte[] encrypt(byte[] data, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
		return cipher.doFinal(data);
	}

	private static void put(ZipOutputStream zip, String name, Object data) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		// A String is encoded as UTF-8. Any other value must be a byte array, or the cast throws.
		zip.write(data instanceof String ? ((String) data).getBytes("UTF-8") : (byte[]) data);
		zip.closeEntry();
	}

	/**
	 * Opens the book as the library does: a store book (bookId without "sideload") is first put in
	 * lektzbooks for this device as DownloadAsyncTask does; ExtractePubAsyncTask then starts the reader.
	 */
	public static ActivityController<EpubReaderActivity> open(File epub, String bookId) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		LibraryBean bean = new LibraryBean();
		bean.setBookid(bookId);
		bean.setBookName("Fixture Book");
		bean.setFileType("epub");
		bean.setPath(epub.getAbsolutePath());
		// A bookId containing "sideload" anywhere skips the copy and the database row. Otherwise
		// the file is copied into lektzbooks under its own name and recorded for this device's MAC
		// address. Files.copy throws if a file of that name is already there.
		if (!bookId.contains("sideload"))
		{
			File books = new File(AELUtil.getStoragePathWithinApp(app) + "/lektzbooks");
			books.mkdirs();
			Files.copy(epub.toPath(), new File(books, epub.getName()).toPath());
			new ReaderDB().insertDownloadedBook(app, bean, AELUtil.getMacAddress(app));
		}
		// A plain activity acts as the library screen, giving the task an Activity to start the
		// reader from. The task is awaited for up to 20 seconds, and get throws on timeout. The
		// looper then runs whatever the task posted.
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		new ExtractePubAsyncTask(library, bean).execute().get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildActivity(EpubReaderActivity.class, shadowOf(library).getNextStartedActivity()).setup();
	}

	/**
	 * Plays the page until the reader is quiet (no task running or due): each loaded chapter finishes
	 * (onPageFinished); each measuring script is answered through `interface`: `pages` columns of the
	 * view's width, the anchor (setXY) on page `anchorPage`. Returns the last page loaded (its URL, or
	 * base URL when loaded as data), or null.
	 */
	public static String play(EpubReaderActivity reader, int pages, int anchorPage) throws Exception
	{
		WebView web = (WebView) reader.findViewById(R.id.wvERRenderView);
		ShadowWebView shadow = shadowOf(web);
		// Robolectric's WebView leaves its frame to the missing engine, so it stays 0 wide: give it the size it measured.
		web.setRight(web.getLeft() + web.getMeasuredWidth());
		web.setBottom(web.getTop() + web.getMeasuredHeight());
		// The object the reader registered under the name "interface"; play calls its methods as
		// the page script would.
		Object page = shadow.getJavascriptInterface("interface");
		// Kept so that a later loadDataWithBaseURL can be recognised by identity, because each new
		// data load gives a different object.
		ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		String answered = null, loaded = null;
		// Runs at least three rounds, then continues while an AsyncTask is active or the main
		// looper has a task scheduled. It stops after at most 400 rounds of 20 ms sleep plus 100
		// ms of looper time.
		for (int i = 0; i < 400 && (i < 3 || tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero()); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String url = String.valueOf(shadow.getLastLoadedUrl());
			boolean asData = shadow.getLastLoadDataWithBaseURL() != data;
			// A new data load, or a URL that is neither a javascript: call nor the text "null" of
			// a missing URL, counts as a page load. onPageFinished is fired with that URL, or with
			// the base URL for data. answered is reset so the new page's scripts get answered.
			if (asData || !url.startsWith("javascript:") && !url.equals("null"))
			{
				data = shadow.getLastLoadDataWithBaseURL();
				loaded = asData ? data.baseUrl : url;
				web.getWebViewClient().onPageFinished(web, loaded);
				answered = null;
				// Read again because onPageFinished may issue a measuring script straight away.
				url = shadow.getLastLoadedUrl();
			}
			// Each script URL is answered once. answered holds the last URL handled, so the same
			// pending URL seen in later rounds is skipped.
			if (!url.equals(answered) && url.contains("interface.setColumnGap"))
			{
				call(page, "setColumnGap", 0);
				answered = url;
			}
			if (!url.equals(answered) && url.contains("interface.setPageCount"))
			{
				// For example, pages 5 on a 480-wide view answers a page count of 5 and a column
				// width of 480; anchorPage 3 then gives setXY (3 - 1) × 480 = 960.
				call(page, "setPageCount", pages);
				call(page, "setColumnWidth", web.getWidth());
				if (url.contains("setXY"))
				{
					call(page, "setXY", (anchorPage - 1) * web.getWidth());
				}
				answered = url;
			}
		}
		return loaded;
	}

	/**
	 * Takes the first public method, inherited ones included, whose name and parameter count
	 * match. Argument types are not compared, so the boxed varargs must fit the parameters through
	 * unboxing, or invoke throws. setAccessible allows the call even when the declaring class is
	 * not public.
	 */
	public static void call(Object target, String name, Object... args) throws Exception
	{
		for (Method m : target.getClass().getMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				m.invoke(target, args);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}
}
