/*
 * Robolectric tests that open fixture books in EpubReaderActivity and drive it as a user would:
 * through an ACTION_VIEW intent, swipes, seek bars, the table of contents and the JavaScript
 * bridge of its WebView. EpubFixture builds the books in a fresh temporary folder and opens and
 * plays them. The tests then check the app's SharedPreferences, Common's static book lists, the
 * rewritten files on disk and the reader's views. The reader keeps its place in static state, so
 * every opened reader must be left through onBackPressed before the next one opens, which the
 * @After method does.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import com.minodex.lektz.EpubFixture;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

import minodex.lektz.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EpubReaderActivityTest
{
	/**
	 * A new root for every test, so each fixture book is written and extracted apart from the
	 * others and removed afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The reader a test opened, or null; leave() closes it.
	 */
	private EpubReaderActivity reader;

	@After
	public void leave() throws Exception
	{
		// Skipped when no reader was opened, as in the damaged-book test, or when the test already
		// left it.
		if (reader != null && !reader.isFinishing())
		{
			reader.onBackPressed();
		}
	}

	/**
	 * With no active network the reader treats the device as offline, so a store book opens
	 * without asking whether to sync.
	 */
	private static void offline()
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The preferences the app itself reads and writes; extraction leaves the book's folder, names
	 * and flags there for the reader.
	 */
	private SharedPreferences prefs()
	{
		return AELUtil.getSharedPrefrenceInstance(RuntimeEnvironment.getApplication());
	}

	private static String read(File file) throws Exception
	{
		// Reads a whole extracted page so its rewritten markup can be searched as text.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private String text(int id)
	{
		return ((TextView) reader.findViewById(id)).getText().toString();
	}

	private void fling(float fromX, float toX)
	{
		// A horizontal drag at y 200 in three events 20 ms apart through the midpoint: fling(300,
		// 100) goes 300, 200, 100, a finger moving left, which turns forward in left-to-right
		// reading and back once rtl_settings is on.
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	// what the script of the rewritten media image `id` in the page hands to AndroidFunction
	private static String tapMessage(String html, String id)
	{
		// Finds the whole img tag carrying the id; the assertion names the id when the page lacks
		// it.
		Matcher m = Pattern.compile("<img[^>]*id='" + id + "'[^>]*>").matcher(html);
		assertTrue(id, m.find());
		String message = "";
		// Joins four single-quoted attribute values in this order with "/////": values c, b, 1, s
		// give "c/////b/////1/////s".
		for (String name : new String[] {"chapname", "bookname", "videonum", "src"})
		{
			Matcher v = Pattern.compile(name + "='([^']*)'").matcher(m.group());
			v.find();
			message += (message.isEmpty() ? "" : "/////") + v.group(1);
		}
		return message;
	}

	@Test
	public void anotherAppOpensASideloadedBookExtractedWithItsMediaRewritten() throws Exception
	{
		File epub = EpubFixture.sideloaded(tmp.getRoot());
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(epub), "application/epub+zip");
		Robolectric.buildActivity(SplashActivity.class, view).setup();
		Intent next = null;
		// SplashActivity extracts the book off the main thread before starting the reader; up to
		// 100 rounds of a 100 ms sleep plus a looper idle, about 10 s, let that start land.
		for (int i = 0; i < 100 && next == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(EpubReaderActivity.class.getName(), next.getComponent().getClassName());
		// filepath holds the folder the book was extracted to; the paths below are built from it.
		String folder = prefs().getString("filepath", "");
		assertTrue(new File(folder, "OEBPS/chapter2.xhtml").isFile());
		assertEquals("Fixture Book / Ann Author", prefs().getString("bookname", "") + " / " + prefs().getString("authorname", ""));
		assertFalse(prefs().getBoolean("drm", true));
		// Two spine entries but three TOC entries: index 2 is the #part2 anchor inside chapter2.
		assertEquals(2, Common.bookContents.size());
		assertEquals(folder + "/OEBPS/chapter2.xhtml", ((ContentBean) Common.bookContents.get(1)).getURL());
		assertEquals(folder + "/OEBPS/chapter2.xhtml#part2", ((TocBean) Common.tocContents.get(2)).getValue());
		String page = read(new File(folder, "OEBPS/chapter1.xhtml"));
		// Image ids restart at aelimage1 in each chapter, and the src stays relative to the page.
		assertTrue(page.contains("id='aelimage1' src='images/pic1.png'") && read(new File(folder, "OEBPS/chapter2.xhtml")).contains("id='aelimage1' src='images/pic2.png'"));
		// The video became its poster image with id aelvideo1 and the audio an image with id
		// aelaudio1; no video or audio tag remains.
		assertTrue(page.contains("<img id='aelvideo1' src='images/poster.png'") && page.contains("id='aelaudio1'"));
		assertFalse(page.contains("<video") || page.contains("<audio"));

		// Built from the very intent SplashActivity started, so the reader gets its extras.
		reader = Robolectric.buildActivity(EpubReaderActivity.class, next).setup().get();
		// The counter shows the page count handed to EpubFixture.play, so chapter1 reads 5 pages
		// here and 3 in the swipe test.
		assertEquals("file://" + folder + "/OEBPS/chapter1.xhtml", EpubFixture.play(reader, 5, 1));
		assertEquals("Page 1 / 5", text(R.id.tvERPageCount));
	}

	@Test
	public void aDamagedBookOpensNoReader() throws Exception
	{
		File epub = EpubFixture.sideloaded(tmp.getRoot());
		byte[] whole = Files.readAllBytes(epub.toPath());
		// Keeping only the first half of the bytes leaves a broken zip archive.
		Files.write(epub.toPath(), Arrays.copyOf(whole, whole.length / 2));
		// The bean carries what a library row would: id, file type and path.
		LibraryBean bean = new LibraryBean();
		bean.setBookid("sideload_0");
		bean.setFileType("epub");
		bean.setPath(epub.getPath());
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		// Runs the extraction directly, waiting at most 20 s; the idle then lets its result reach
		// the main thread.
		new ExtractePubAsyncTask(library, bean).execute().get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// A failed extraction starts no activity and shows open_failed instead.
		assertNull(shadowOf(library).getNextStartedActivity());
		assertEquals(library.getString(R.string.open_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void swipesTurnPagesAndChapters() throws Exception
	{
		reader = EpubFixture.open(EpubFixture.sideloaded(tmp.getRoot()), "sideload_0").get();
		String chapter1 = "file://" + prefs().getString("filepath", "") + "/OEBPS/chapter1.xhtml";
		// The 17% and 63% below agree with (chapter index + page / pages) / chapters, rounded: (0
		// + 1/3) / 2 ≈ 16.7 and (1 + 1/4) / 2 = 62.5.
		assertEquals(chapter1, EpubFixture.play(reader, 3, 1));
		assertEquals("Page 1 / 3", text(R.id.tvERPageCount));
		assertEquals("17%", text(R.id.tvTotalBookProgressPercentage));
		fling(300, 100);
		EpubFixture.play(reader, 3, 1);
		assertEquals("Page 2 / 3", text(R.id.tvERPageCount));
		// From page 2 of 3, one swipe reaches page 3 and the next runs past the chapter's end into
		// chapter2.
		fling(300, 100);
		fling(300, 100);
		assertEquals(chapter1.replace("chapter1", "chapter2"), EpubFixture.play(reader, 4, 1));
		assertEquals("Page 1 / 4", text(R.id.tvERPageCount));
		assertEquals("63%", text(R.id.tvTotalBookProgressPercentage));
		// The page seek bar runs from 0 to pages - 1, so 4 pages give a maximum of 3.
		assertEquals(3, ((SeekBar) reader.findViewById(R.id.sbPageCount)).getMax());
		// right to left: the same swipe goes back, to the previous chapter's last page
		prefs().edit().putBoolean("rtl_settings", true).commit();
		fling(300, 100);
		assertEquals(chapter1, EpubFixture.play(reader, 3, 1));
		assertEquals("Page 3 / 3", text(R.id.tvERPageCount));

		SeekBar pages = (SeekBar) reader.findViewById(R.id.sbPageCount);
		// Dragging to progress 1 only updates the label to 2 / 3; the page turns when the drag
		// stops.
		shadowOf(pages).getOnSeekBarChangeListener().onProgressChanged(pages, 1, true);
		assertEquals("2 / 3", text(R.id.tvPageCount));
		shadowOf(pages).getOnSeekBarChangeListener().onStopTrackingTouch(pages);
		assertEquals("Page 2 / 3", text(R.id.tvERPageCount));
		SeekBar sections = (SeekBar) reader.findViewById(R.id.sbSection);
		// Section progress 1 is chapter 2 of 2; letting go opens that chapter at its first page.
		sections.setProgress(1);
		assertEquals("2 / 2", text(R.id.tvSectionCount));
		shadowOf(sections).getOnSeekBarChangeListener().onStopTrackingTouch(sections);
		EpubFixture.play(reader, 4, 1);
		assertEquals("Page 1 / 4", text(R.id.tvERPageCount));
	}

	@Test
	public void storeBookPagesAreDecryptedAndLoadedAsData() throws Exception
	{
		offline(); // no sync question
		// The book is opened by its number, "42", while the aelid pref takes the fixture's
		// "AEL42".
		reader = EpubFixture.open(EpubFixture.store(tmp.getRoot(), "AEL42", "secret"), "42").get();
		EpubFixture.play(reader, 2, 1);
		assertEquals("AEL42", prefs().getString("aelid", ""));
		assertEquals("Page 1 / 2", text(R.id.tvERPageCount));
		// A store page is decrypted and loaded as data, not from a file URL; with the OEBPS folder
		// as base URL its relative image and media paths still resolve.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) reader.findViewById(R.id.wvERRenderView)).getLastLoadDataWithBaseURL();
		assertEquals("file://" + prefs().getString("filepath", "") + "/OEBPS/", page.baseUrl);
		assertTrue(page.data.contains("Chapter 1 paragraph 30"));
		// The media rewriting applies to the decrypted text too.
		assertTrue(page.data.contains("id='aelaudio1'") && page.data.contains("id='aelvideo1'") && !page.data.contains("<audio"));
	}

	@Test
	public void tocOpensChaptersAtTheirAnchorAndBookmarksAndNotesOpenTheirPage() throws Exception
	{
		reader = EpubFixture.open(EpubFixture.sideloaded(tmp.getRoot()), "sideload_0").get();
		EpubFixture.play(reader, 5, 1);
		// The bookmark is page 4 of 5 in chapter 0 and the note page 2 of 5, which the counters
		// below show once each row is tapped.
		new AddBookmark(reader).insertEpub(4, 0, "Fixture Book", "Chapter One", 5, "today", "sideload_0");
		new AddNote(reader).insertEpub(1, 2, 0, "Fixture Book", "Chapter One", 5, "today", "my note", "sideload_0");
		ExpandableListView menu = (ExpandableListView) reader.findViewById(R.id.elvERMenu);
		// Group 1 of the slide menu opens the TOC dialog with its chapter, bookmark and note
		// lists.
		menu.performItemClick(null, 1, 1);
		Dialog toc = ShadowDialog.getLatestDialog();
		assertTrue(toc.isShowing());
		ListView bookmarks = (ListView) toc.findViewById(R.id.lvTOCBookmark);
		bookmarks.performItemClick(null, 0, 0);
		EpubFixture.play(reader, 5, 1);
		assertEquals("Page 4 / 5", text(R.id.tvERPageCount));

		menu.performItemClick(null, 1, 1);
		toc = ShadowDialog.getLatestDialog();
		ListView notes = (ListView) toc.findViewById(R.id.lvTOCNotes);
		notes.performItemClick(null, 0, 0);
		EpubFixture.play(reader, 5, 1);
		assertEquals("Page 2 / 5", text(R.id.tvERPageCount));

		menu.performItemClick(null, 1, 1);
		toc = ShadowDialog.getLatestDialog();
		ListView chapters = (ListView) toc.findViewById(R.id.lvTOCChapters);
		// Row 2 is the third TOC entry, the #part2 anchor of chapter2.
		assertEquals("Part Two", chapters.getAdapter().getItem(2));
		Thread.sleep(200); // the dialog sets the chapters' tap listener from another thread
		chapters.performItemClick(null, 2, 2);
		assertEquals("file://" + prefs().getString("filepath", "") + "/OEBPS/chapter2.xhtml", EpubFixture.play(reader, 5, 3));
		assertEquals("Page 3 / 5", text(R.id.tvERPageCount));

		// A bookmark in another chapter opens that chapter at its page.
		new AddBookmark(reader).insertEpub(2, 0, "Fixture Book", "Chapter One", 4, "today", "sideload_0");
		menu.performItemClick(null, 1, 1);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvTOCBookmark)).performItemClick(null, 1, 1);
		EpubFixture.play(reader, 4, 1);
		assertEquals("Page 2 / 4", text(R.id.tvERPageCount));
	}

	// taps the page's audio icon: it plays <folder>/media/song.mp3; a second tap stops it
	private void audioPlaysAndStops(String html, String folder) throws Exception
	{
		assertTrue(new File(folder, "media/song.mp3").isFile());
		// Clears media info registered before, so only song.mp3 is known to the shadow player.
		ShadowMediaPlayer.resetStaticState(); // only this file plays
		// A 1000 ms clip that prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reader, Uri.parse(folder + "/media/song.mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The object the reader registered under AndroidFunction; calling it stands in for the
		// page script's tap.
		Object page = shadowOf((WebView) reader.findViewById(R.id.wvERRenderView)).getJavascriptInterface("AndroidFunction");
		EpubFixture.call(page, "showToastAudio", tapMessage(html, "aelaudio1"));
		// The dialog's first item starts playback.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// mp is a static field, hence get(null); the test reads it by reflection.
		Field mp = EpubReaderActivity.class.getDeclaredField("mp");
		mp.setAccessible(true);
		MediaPlayer player = (MediaPlayer) mp.get(null);
		assertTrue(player != null && player.isPlaying());
		// The same tap while playing stops the player and clears the playAudio flag.
		EpubFixture.call(page, "showToastAudio", tapMessage(html, "aelaudio1"));
		assertFalse(((MediaPlayer) mp.get(null)).isPlaying());
		assertFalse(prefs().getBoolean("playAudio", true));
	}

	@Test
	public void mediaImagesPlayTheirVideoAndAudio() throws Exception
	{
		// a store book read first (offline: no sync question), its audio beside its decrypted page
		offline();
		reader = EpubFixture.open(EpubFixture.store(tmp.getRoot(), "AEL42", "secret"), "42").get();
		EpubFixture.play(reader, 2, 1);
		// The store page's markup comes from the data loaded into the WebView, and its media
		// folder sits under OEBPS beside the decrypted page.
		audioPlaysAndStops(shadowOf((WebView) reader.findViewById(R.id.wvERRenderView)).getLastLoadDataWithBaseURL().data,
				prefs().getString("filepath", "") + "/OEBPS");
		// Leaving resets the static place before the sideloaded book opens.
		reader.onBackPressed();

		reader = EpubFixture.open(EpubFixture.sideloaded(tmp.getRoot()), "sideload_0").get();
		EpubFixture.play(reader, 5, 1);
		File page = new File(prefs().getString("filepath", ""), "OEBPS/chapter1.xhtml");
		String html = read(page);
		// A tap on the poster offers a list of two, where item 1 is the fixture's clip.webm.
		EpubFixture.call(shadowOf((WebView) reader.findViewById(R.id.wvERRenderView)).getJavascriptInterface("AndroidFunction"),
				"showToast", tapMessage(html, "aelvideo1"));
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choose.getListView().getCount());
		assertEquals("clip.webm", choose.getListView().getAdapter().getItem(1));
		shadowOf(choose).clickOnItem(1);
		// Choosing it opens a dialog whose VideoView starts the clip from the page's media folder.
		VideoView view = (VideoView) ShadowDialog.getLatestDialog().findViewById(R.id.surfaceview);
		assertEquals(page.getParent() + "/media/clip.webm", shadowOf(view).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
		// selectopsPath gives the folder the sideloaded pages sit in, where song.mp3 is expected.
		audioPlaysAndStops(html, reader.selectopsPath(null, "sideload_0"));
	}
}
