/*
 * Drives the library screen against a local StoreServer over HTTP, with the app's service address
 * taken from the "lektz.service.url" system property. AsyncTasks are held in a queue and run by
 * runTasks, so each test decides when network work happens and can look at the screen in between.
 * Helpers seed the app database and the info.dat record to match a finished download or a
 * sideloaded file, and count table rows afterwards to check what each job left behind. Setup
 * empties the static Common download state before each test because it outlives activities.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minodex.lektz.EpubFixture;
import com.minodex.lektz.adapter.MainSlideMenuAdapter;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.sideload.MuPDFActivity;
import com.minodex.lektz.store.StoreServer;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.StoreDownloadInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The library screen's store jobs: login, sync, logout, download, delete and open. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStoreTest
{
	/**
	 * Holds the served book files and each test's fixture folders.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled by the executor set in setUp; poll always takes the oldest task first.
	 */
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	private Application app;
	private StoreServer server;
	private SharedPreferences prefs;
	/**
	 * The network info saved by network(false), which network(true) puts back; calling
	 * network(true) first would set no network at all.
	 */
	private NetworkInfo connected;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		prefs = AELUtil.getSharedPrefrenceInstance(app);
		// The download queue is process-wide state.
		Common.arrayListDownloadedBooks.clear();
		Common.DownloadIdList.clear();
		Common.downloading = Common.progressing = false;
		Common.downloadCount = Common.DownloadComplete = 0;
		// The AsyncTasks queue here and run when the test says, in order.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		// The fixture book sits in the folder the server serves; the copies give b1 and b2 files
		// of their own.
		File epub = EpubFixture.sideloaded(tmp.newFolder("store"));
		Files.copy(epub.toPath(), new File(epub.getParentFile(), "b1.epub").toPath());
		Files.copy(epub.toPath(), new File(epub.getParentFile(), "b2.epub").toPath());
		// Port 0 lets the system pick a free port.
		server = new StoreServer(epub.getParentFile(), 0);
		server.addBook("b1", "Store Book", "Ann", "epub", "b1.epub", null);
		server.addBook("b2", "Second Book", "Bob", "epub", "b2.epub", null);
		server.start();
		// Set after start, when getUrl holds the chosen port; the app's service calls go to this
		// address.
		System.setProperty("lektz.service.url", server.getUrl());
	}

	@After
	public void tearDown()
	{
		server.stop();
		// Puts back the default AsyncTask executor.
		ShadowPausedAsyncTask.reset();
	}

	/** Runs the queued AsyncTasks, and those they start, letting the main looper handle what they post. */
	private void runTasks()
	{
		// Idling first lets main-thread messages queue their tasks. Tasks that a running task
		// starts join the deque and run in the same loop, which ends only when the deque is empty.
		idle();
		for (Runnable task; (task = tasks.poll()) != null;)
		{
			task.run();
			idle();
		}
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private MainActivity start()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runTasks();
		return main;
	}

	private void network(boolean on)
	{
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		if (!on)
		{
			connected = cm.getActiveNetworkInfo();
		}
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
	}

	private static void clickGroup(MainActivity main, int group)
	{
		ExpandableListView menu = main.findViewById(R.id.elvMMenus);
		// The group index serves as both position and id, which match the flat list only while no
		// group above it is expanded.
		menu.performItemClick(menu.getAdapter().getView(group, null, menu), group, group);
	}

	private static String[] menu(MainActivity main)
	{
		// The group labels: a logged-out library has 8, and a logged-in one also has logout at
		// index 8.
		return ((MainSlideMenuAdapter) ((ExpandableListView) main.findViewById(R.id.elvMMenus)).getExpandableListAdapter()).arrGroupelements;
	}

	/** Fills the login dialog the screen shows and presses its login button. */
	private void submitLogin(String user, String password)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when no dialog is up, for example when the tap reached something else.
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.Username)).setText(user);
		((EditText) dialog.findViewById(R.id.Password)).setText(password);
		dialog.findViewById(R.id.loginButton).performClick();
		// Runs the login request and whatever it starts, such as fetching the store list.
		runTasks();
	}

	private MainActivity loggedIn()
	{
		MainActivity main = start();
		// Group 0 opens the login dialog.
		clickGroup(main, 0);
		submitLogin(StoreServer.DEMO_EMAIL, StoreServer.DEMO_PASSWORD);
		return main;
	}

	/** The list's row with that title, as the laid-out list shows it. */
	private static View row(MainActivity main, String title)
	{
		ListView list = main.getLvMBodyContent();
		// Measuring and laying out the list at 480 by 2000 pixels creates its row views. Only rows
		// that fit are searched, and null means no such row, which tests use to see that a book is
		// gone.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (title.equals(text(list.getChildAt(i), R.id.txtViewTitle)))
			{
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String alert()
	{
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when the latest dialog was dismissed; the cast fails if that dialog is not an
		// AlertDialog.
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	private static void confirm()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private int count(String table, String where, String arg)
	{
		SQLiteDatabase db = new DBHelper(app, "AELLektz", null, 1).getReadableDatabase();
		// The where clause must hold exactly one ? for arg, while table and where go into the SQL
		// as text.
		try (Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE " + where, new String[] { arg }))
		{
			return c.getCount();
		}
		finally
		{
			// The database closes after the cursor, which try-with-resources has already closed.
			db.close();
		}
	}

	private void insert(String table, Object... pairs)
	{
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
		{
			// pairs alternates column and value, and every value is stored as text, so page_number
			// 1 is written as "1"; an odd count throws.
			cv.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		SQLiteDatabase db = new DBHelper(app, "AELLektz", null, 1).getWritableDatabase();
		db.insert(table, null, cv);
		db.close();
	}

	private File book(String name)
	{
		// The folder where the app keeps downloaded books.
		return new File(AELUtil.getStoragePathWithinApp(app) + "lektzbooks", name);
	}

	/** What a finished download on this device leaves: the file in lektzbooks, its row (with the MAC) and its info.dat entry. */
	private void downloaded(String id, String title, String file) throws Exception
	{
		book(file).getParentFile().mkdirs();
		// Every file is a copy of b1.epub whatever its name, so b3.pdf below is an EPUB package
		// too.
		Files.copy(new File(tmp.getRoot(), "store/b1.epub").toPath(), book(file).toPath());
		// book_info holds this device's MAC, and the type is the text after the first dot, so
		// "b1.epub" gives "epub".
		insert("downloadedbook", "book_id", id, "book_name", title, "book_path", link(file), "book_author", "Ann",
				"book_thumbnail_path", "", "book_info", AELUtil.getMacAddress(app), "book_type", file.substring(file.indexOf('.') + 1));
		// Adds the book's info.dat entry, which checkBookDownloaded later looks up.
		new StoreDownloadInfo().StoreInfo(app, id);
	}

	private String link(String file)
	{
		// The server URL with "/store" turned into "/books/", followed by the file name.
		return server.getUrl().replace("/store", "/books/") + file;
	}

	/** A store list entry as userBooksNew gives it. */
	private String json(String id, String title)
	{
		// The file address is link(id + ".epub"), the file the server holds for that id.
		return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"author\":\"Ann\",\"description\":\"\",\"thumbnailUrl\":\"\","
				+ "\"filePath\":\"" + link(id + ".epub") + "\",\"fileType\":\"epub\"}";
	}

	/** Points the listed store book at another file address. */
	private static void path(MainActivity main, String id, String path)
	{
		ListAdapter list = main.getLvMBodyContent().getAdapter();
		for (int i = 0; i < list.getCount(); i++)
		{
			LibraryBean bean = (LibraryBean) list.getItem(i);
			// Every listed bean with that id gets the new address, and the tests then download
			// that book from it.
			if (bean.getBookid().equals(id))
			{
				bean.setPath(path);
			}
		}
	}

	/** Taps b1 then b2, lets the store accept both and runs the download on a thread of its own. */
	private void downloadBoth(MainActivity main) throws Exception
	{
		row(main, "Store Book").performClick();
		row(main, "Second Book").performClick();
		// Each tap queued a store check; running both lets the store accept the books and queue
		// the download.
		for (int i = 0; i < 2; i++)
		{
			tasks.poll().run();
			idle();
		}
		// The third task is the download; it runs on a new thread, and join waits for it before
		// the looper handles what it posted.
		Thread download = new Thread(tasks.poll());
		download.start();
		download.join();
		idle();
	}

	private void sideloaded(String id, String title, String type, File file)
	{
		// Sideloaded rows have an empty book_info and the author "Me".
		insert("downloadedbook", "book_id", id, "book_name", title, "book_path", file.getPath(), "book_author", "Me",
				"book_thumbnail_path", "", "book_info", "", "book_type", type);
	}

	@Test
	public void loginRefusalsKeepTheUserLoggedOut() throws Exception
	{
		MainActivity main = start();
		// Sync while logged out asks for the login first.
		clickGroup(main, 6);
		// Kept so that each refusal can be checked against the same dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty fields show the error and keep the dialog open, and so does a wrong password.
		submitLogin("", "");
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.loginError).getVisibility());
		submitLogin(StoreServer.DEMO_EMAIL, "wrong");
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.loginError).getVisibility());
		network(false);
		// Offline, the right password gets the connection alert and no request is queued.
		submitLogin(StoreServer.DEMO_EMAIL, StoreServer.DEMO_PASSWORD);
		assertEquals(app.getString(R.string.unabletoconnect), alert());
		assertTrue(tasks.isEmpty());
		// No user id or login flag is stored, and the menu keeps its 8 logged-out groups.
		assertEquals(0, prefs.getInt("UserId", 0));
		assertFalse(prefs.getBoolean("login", false));
		assertEquals(8, menu(main).length);
	}

	@Test
	public void syncClearsTheDownloadsAndFetchesTheStoreListAgain() throws Exception
	{
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		sideloaded("sideload_1", "Local Book", "epub", tmp.newFile("local.epub"));
		downloaded("b1", "Store Book", "b1.epub");
		MainActivity main = loggedIn();
		// A book downloaded on this device shows Read.
		assertEquals("Read", text(row(main, "Store Book"), R.id.statustext));
		// Bought after login, so only the sync's new fetch can list b2.
		server.purchase(StoreServer.DEMO_EMAIL, "b2");
		clickGroup(main, 6);
		runTasks();
		// Sync deletes the downloaded file, and its row goes back to Download.
		assertFalse(book("b1.epub").exists());
		// One userinfo row for user 1 remains.
		assertEquals(1, count("userinfo", "user_id=?", "1"));
		assertEquals("Download", text(row(main, "Store Book"), R.id.statustext));
		assertEquals("Download", text(row(main, "Second Book"), R.id.statustext));
		// Three rows: the sideloaded book and the two store books.
		assertEquals(3, main.getLvMBodyContent().getAdapter().getCount());
	}

	@Test
	public void logoutClearsTheStoreDataAndKeepsSideloadedBooks() throws Exception
	{
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		sideloaded("sideload_1", "Local Book", "epub", tmp.newFile("local.epub"));
		downloaded("b1", "Store Book", "b1.epub");
		insert("bookmark", "book_id", "b1", "page_number", 1);
		insert("addnote", "book_id", "b1", "add_note", "a note");
		MainActivity main = loggedIn();
		// Group 8 is logout, which asks for confirmation first.
		clickGroup(main, 8);
		confirm();
		runTasks();
		// Logout removes the file, the book's downloadedbook, bookmark and addnote rows, the
		// user's row, the info.dat entry and every preference.
		assertFalse(book("b1.epub").exists());
		for (String table : new String[] { "downloadedbook", "bookmark", "addnote" })
		{
			assertEquals(table, 0, count(table, "book_id=?", "b1"));
		}
		assertEquals(0, count("userinfo", "user_id=?", "1"));
		assertFalse(new StoreDownloadInfo().checkBookDownloaded(app, "b1"));
		assertTrue(prefs.getAll().isEmpty());
		// The screen closes and starts a new library screen.
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The new screen is logged out and lists only the sideloaded book, still by Me.
		MainActivity again = start();
		assertEquals(8, menu(again).length);
		assertEquals(1, again.getLvMBodyContent().getAdapter().getCount());
		assertEquals("Me", text(row(again, "Local Book"), R.id.txtViewAuthor));
	}

	@Test
	public void downloadQueuesTheBookAndStoresIt() throws Exception
	{
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		MainActivity main = loggedIn();
		View row = row(main, "Store Book");
		row.performClick();
		// A second tap while the store is asked sends nothing.
		row.performClick();
		// One queued task means one store request.
		assertEquals(1, tasks.size());
		tasks.poll().run();
		idle();
		// Once the store accepts, the row shows Downloading and the progress bar counts 1 of 1.
		assertEquals("Downloading", text(row, R.id.statustext));
		assertEquals(View.VISIBLE, main.getPbDownload().getVisibility());
		assertEquals("1/1", main.getTvMDownloadPercent().getText().toString());
		// Nor while it is queued: only the download itself waits to run.
		row.performClick();
		assertEquals(1, tasks.size());
		// Runs the download itself.
		runTasks();
		assertTrue(book("b1.epub").isFile());
		assertEquals(1, count("downloadedbook", "book_id=?", "b1"));
		assertTrue(new StoreDownloadInfo().checkBookDownloaded(app, "b1"));
		// When it is done, the row reads Read and the bar hides.
		assertEquals("Read", text(row(main, "Store Book"), R.id.statustext));
		assertEquals(View.GONE, main.getPbDownload().getVisibility());
	}

	@Test
	public void downloadIsRefusedOfflineUnboughtAndOverTheDeviceLimit() throws Exception
	{
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		// Two other devices already hold b1.
		new LektzService(app).DownloadSyncProcess("b1", 1, "other-1", "Other");
		new LektzService(app).DownloadSyncProcess("b1", 1, "other-2", "Other");
		// The stored list still holds b2, which the store never sold to this user.
		prefs.edit().putInt("UserId", 1).putBoolean("login", true).commit();
		insert("userinfo", "user_id", 1, "user_books_info", "[" + json("b1", "Store Book") + "," + json("b2", "Second Book") + "]");
		MainActivity main = start();
		network(false);
		// Offline, a tap shows the connection alert before any request is queued.
		row(main, "Second Book").performClick();
		assertEquals(app.getString(R.string.unabletoconnect), alert());
		assertTrue(tasks.isEmpty());
		network(true);
		// Both are refused with the limit message: b2 is unbought and b1 is over the device limit.
		for (String title : new String[] { "Second Book", "Store Book" })
		{
			row(main, title).performClick();
			runTasks();
			assertEquals(app.getString(R.string.limit_exceed), alert());
		}
		// Refusals leave nothing in the download list.
		assertTrue(Common.arrayListDownloadedBooks.isEmpty());
		// Once bought, the same tap downloads it.
		server.purchase(StoreServer.DEMO_EMAIL, "b2");
		row(main, "Second Book").performClick();
		runTasks();
		assertTrue(book("b2.epub").isFile());
		// Only b2 downloads; b1 is still refused.
		assertFalse(book("b1.epub").exists());
		// A store that gives no answer is reported, and the book can be asked for again.
		System.setProperty("lektz.service.url", link("none"));
		row(main, "Store Book").performClick();
		runTasks();
		assertEquals(app.getString(R.string.unabletoconnect), alert());
		// The failed request leaves no id behind, so b1 can be tapped again.
		assertTrue(Common.DownloadIdList.isEmpty());
		// The only dialog still showing is the alert; no progress dialog is left up.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			assertTrue(dialog instanceof AlertDialog || !dialog.isShowing());
		}
	}

	@Test
	public void aFailedDownloadLeavesTheNextBookRecorded() throws Exception
	{
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		server.purchase(StoreServer.DEMO_EMAIL, "b2");
		MainActivity main = loggedIn();
		// b1's address names a file the server lacks.
		path(main, "b1", link("gone.epub"));
		downloadBoth(main);
		// The failed b1 does not stop b2, which is recorded and marked as downloaded.
		assertEquals(1, count("downloadedbook", "book_id=?", "b2"));
		assertTrue(new StoreDownloadInfo().checkBookDownloaded(app, "b2"));
		// A single toast reports the failure.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheDownloadStopsItAndItsQueue() throws Exception
	{
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		server.purchase(StoreServer.DEMO_EMAIL, "b2");
		MainActivity main = loggedIn();
		// The file server of b1 sees the download cancelled, as logout does, while it answers.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", x -> {
			main.CancelDownloadProcess();
			x.sendResponseHeaders(200, 3000);
			x.getResponseBody().write(new byte[3000]);
			x.close();
		});
		files.start();
		path(main, "b1", "http://127.0.0.1:" + files.getAddress().getPort() + "/b1.epub");
		downloadBoth(main);
		// stop(0) closes the server without delay.
		files.stop(0);
		// Neither book is kept: the cancel stops b1 and also b2, queued after it.
		assertEquals(0, count("downloadedbook", "book_id=?", "b1"));
		assertFalse(book("b1.epub").exists());
		assertFalse(book("b2.epub").exists());
	}

	@Test
	public void longPressDeletesSideloadedAndDownloadedBooks() throws Exception
	{
		File local = tmp.newFile("local.pdf");
		sideloaded("sideload_1", "Local Book", "pdf", local);
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		downloaded("b1", "Store Book", "b1.epub");
		// A recently read entry for the store book, which deleting the book must remove.
		Common.storeRecentlyReadBook(app, "Store Book", "epub");
		MainActivity main = loggedIn();
		// A held finger shows the dialog and opens nothing when it lifts.
		View held = row(main, "Local Book");
		// A hand-made press: down, one second of looper time, then up at the same point.
		long down = SystemClock.uptimeMillis();
		held.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		held.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		// Lifting the finger after the long press opens no reader.
		assertNull(shadowOf(app).getNextStartedActivity());
		confirm();
		assertEquals(0, count("downloadedbook", "book_id=?", "sideload_1"));
		// Deleting a sideloaded book removes only its row; the file stays.
		assertTrue(local.exists());
		assertNull(row(main, "Local Book"));
		row(main, "Store Book").performLongClick();
		confirm();
		// A store book loses its file, its rows and its info.dat entry.
		assertFalse(book("b1.epub").exists());
		assertEquals(0, count("downloadedbook", "book_id=?", "b1"));
		assertEquals(0, count("RecentlyReadBook", "file_Name=?", "Store Book"));
		assertFalse(new StoreDownloadInfo().checkBookDownloaded(app, "b1"));
		// It is still in the store list, so its row offers Download again.
		assertEquals("Download", text(row(main, "Store Book"), R.id.statustext));
	}

	@Test
	public void tapOpensTheReaderTheBookNeeds() throws Exception
	{
		File pdf = tmp.newFile("local.pdf");
		sideloaded("sideload_1", "Local Pdf", "pdf", pdf);
		// This row points at a file that does not exist.
		sideloaded("sideload_2", "Gone Pdf", "pdf", new File(tmp.getRoot(), "gone.pdf"));
		sideloaded("sideload_3", "Local Epub", "epub", EpubFixture.sideloaded(tmp.newFolder("local")));
		server.purchase(StoreServer.DEMO_EMAIL, "b1");
		downloaded("b1", "Store Book", "b1.epub");
		// A store PDF is a package of pages described by its OPF, like a store EPUB.
		server.addBook("b3", "Store Pdf", "Cy", "pdf", "b3.pdf", null);
		server.purchase(StoreServer.DEMO_EMAIL, "b3");
		downloaded("b3", "Store Pdf", "b3.pdf");
		MainActivity main = loggedIn();

		row(main, "Local Pdf").performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A local PDF opens in MuPDFActivity with the file as data and the id and name as extras.
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(pdf.getPath(), intent.getData().getPath());
		assertEquals("sideload_1", intent.getStringExtra("bookid"));
		assertEquals("Local Pdf", intent.getStringExtra("bookname"));
		assertEquals("Local Pdf", prefs.getString("booktitle", ""));

		row(main, "Gone Pdf").performClick();
		assertEquals(app.getString(R.string.filenotfound), alert());
		// A missing file shows the alert and starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Each entry is a title, its id and the expected sideoladsync flag: true for the
		// sideloaded book, false for the store one.
		for (String[] book : new String[][] { { "Local Epub", "sideload_3", "true" }, { "Store Book", "b1", "false" } })
		{
			row(main, book[0]).performClick();
			runTasks();
			assertEquals(EpubReaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			assertEquals(book[0], prefs.getString("titlename", ""));
			assertEquals(book[1], prefs.getString("bookid", ""));
			assertEquals(book[1], prefs.getString("book_id", ""));
			// getBoolean defaults to true, so the store book's false must have been written.
			assertEquals(Boolean.parseBoolean(book[2]), prefs.getBoolean("sideoladsync", true));
			// bookname comes from the book itself, not from the list title.
			assertEquals("Fixture Book", prefs.getString("bookname", ""));
			// filepath is a folder holding the unpacked package.
			assertTrue(new File(prefs.getString("filepath", ""), "OEBPS/content.opf").isFile());
		}
		// path keeps the address of the store book opened last.
		assertEquals(link("b1.epub"), prefs.getString("path", ""));

		row(main, "Store Pdf").performClick();
		runTasks();
		assertEquals(PDFReaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A store PDF opens in PDFReaderActivity, with its file name as bookname.
		assertEquals("b3.pdf", prefs.getString("bookname", ""));
		assertEquals("Store Pdf", prefs.getString("titlename", ""));
		assertEquals("b3", prefs.getString("bookid", ""));
		assertTrue(new File(prefs.getString("filepath", ""), "OEBPS/content.opf").isFile());

		// A store EPUB downloaded on another device does not open here.
		SQLiteDatabase db = new DBHelper(app, "AELLektz", null, 1).getWritableDatabase();
		// Any value other than this device's MAC.
		db.execSQL("UPDATE downloadedbook SET book_info = ? WHERE book_id = ?", new Object[] { "other-device", "b1" });
		db.close();
		row(main, "Store Book").performClick();
		runTasks();
		assertEquals("Book Cannot be open", alert());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
