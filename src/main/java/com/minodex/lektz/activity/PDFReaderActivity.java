/*
 * Shows a book stored as one encrypted PDF file per page. It decrypts the current page into a
 * single temporary PDF and renders that file with MuPDF. onCreate calls initVariables (settings,
 * page list, ReaderView), then initUI (view lookup), then actionUI (listeners), and then starts
 * the first DecryptionAsyncTask. Every page change sets the static 1-based Common.CurrentPageIndex
 * and runs a new DecryptionAsyncTask: its background step writes the temp file, and its post step
 * opens it, refreshes labels and the bookmark button, and may open the note dialog. Bookmarks and
 * notes live in SQLite, and the preference keys "addnotedetails", "addnotepage" and "addnote_id"
 * carry the chosen note between the dialogs.
 */
package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.lektz.adapter.AddNoteAdapter;
import com.minodex.lektz.adapter.BookmarkAdapter;
import com.minodex.lektz.adapter.SlideMenuAdapter;
import com.minodex.lektz.asyntask.GetDataSyncAsyncTask;
import com.minodex.lektz.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.external.CheckBookmarkedPage;
import com.minodex.lektz.external.DecryptionProcess;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.facebook.FacebookPost;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.agimind.widget.SlideHolder;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.OutlineActivityData;
import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.londatiga.android.Twitter;

public class PDFReaderActivity extends Activity {
	/**
	 * Static so that the static setPDFVisible can reach it. It holds the ReaderView created in
	 * initVariables, which is added to the layout only on the first onPostExecute.
	 */
	private static ReaderView readerView;
	/**
	 * White overlay shown while a page is being decrypted; setPDFVisible hides it again.
	 */
	private static RelativeLayout rlPRReaderPDFViewWhite;
	/**
	 * Swipe limits in pixels and pixels per second. A fling turns a page only with more than 120
	 * px of horizontal travel and more than 200 px/s horizontal speed, and it is ignored outright
	 * if it drifts more than 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	public GestureDetector gestureDetector;
	private TextView tvPRPageNumber, tvPRTitle, tvPDFBookName, tvPDFPageCount;
	private SeekBar sbPageSlider, sbPDFPage;
	private ImageButton bPRNote, bPRBookmark;
	private RelativeLayout rlPRFooter, rlPRReaderPDFView;
	private LinearLayout rlPRHeader, llPageProgressDialog;
	private LinearLayout llPRHome, llPRMenu;
	/**
	 * strKey comes from the "aelid" preference and forms the front part of the decryption key
	 * passed to DecryptionProcess.
	 */
	private String bookID, strTitle, strBookName, strKey;
	/**
	 * Guards the one-time addView of readerView in onPostExecute. Swipes also set it to true.
	 */
	private boolean atFirst = false;

	private ExpandableListView elvPRMenus;
	private SlideMenuAdapter adapterReader;
	private SlideHolder slideHolder;
	private SharedPreferences preferences;

	/**
	 * Only the size of this list is used, as the page count for bounds, labels and slider max.
	 * Pages are opened by index as <dir>/<index>.pdf, so the files must be named 1.pdf up to
	 * N.pdf.
	 */
	private ArrayList<String> arrayFilePath = new ArrayList<String>();
	private MuPDFCore muPDFCore;

	private int systemBackLightValue;
	/**
	 * Window brightness as a 0..1 fraction, loaded from the "brightness" preference (default 0.5)
	 * and rewritten by the brightness dialog.
	 */
	private float backLightValue = 0.3F;
	/**
	 * Captured once in onCreate; the page size is recorded into Common only when this is portrait.
	 */
	private int orientationValue;
	/**
	 * Shared dialog for the table of contents; showTOC toggles it, and the click listeners'
	 * constructors reassign it to the dialog they were given.
	 */
	private Dialog dialogView;

	private CheckBookmarkedPage checkBookmarkedPage;
	/**
	 * Static so that setPDFVisible can dismiss the loading dialog shown by the current
	 * DecryptionAsyncTask.
	 */
	private static ProgressDialog progressDialog;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Opens the file at path with MuPDF and also stores the core in muPDFCore. Any exception is
	 * printed and null is returned, and onPostExecute then assigns that null to muPDFCore.
	 */
	public MuPDFCore openFile(String path) {
		try {

			muPDFCore = new MuPDFCore(path, this);
			// Resets MuPDF's shared outline data to null when a new page file is opened.
			OutlineActivityData.set(null);

		} catch (Exception e) {
			System.out.println(e);
			return null;
		}
		return muPDFCore;
	}

	/**
	 * Must run before initUI and actionUI: it fills arrayFilePath, reads the strings shown in the
	 * header and creates readerView, which actionUI attaches a touch listener to.
	 */
	private void initVariables() {
		preferences = AELUtil.getSharedPrefrenceInstance(this);
		strKey = preferences.getString("aelid", "");
		strBookName = preferences.getString("bookname", "");
		// Drops the extension, e.g. "novel.pdf" becomes "novel". A name with no dot makes
		// lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		strBookName = strBookName
				.substring(0, strBookName.lastIndexOf("."));
		strTitle = preferences.getString("titlename", "");
		bookID = preferences.getString("bookid", "");
		getFileList(preferences.getString("filepath", ""));

		backLightValue = preferences.getFloat("brightness", (float) 0.5);

		// Scales the fraction to 0..255, e.g. 0.5 gives 127.
		systemBackLightValue = (int) (backLightValue * 255);

		Common.changeBrightness(this, backLightValue);

		// Anonymous subclass, so the page under view is rendered in high quality once scrolling
		// stops and that quality is dropped when the layout moves again.
		readerView = new ReaderView(this) {
			@Override
			protected void onSettle(View v) {
				// When the layout has settled ask the page to render
				// in HQ
				if (v != null)
					((PageView) v).addHq();
			}

			@Override
			protected void onUnsettle(View v) {
				// When something changes making the previous settled view
				// no longer appropriate, tell the page to remove HQ
				((PageView) v).removeHq();
			}

		};

	}

	private void initUI() {
		bPRBookmark = (ImageButton) findViewById(R.id.bPRBookmark);
		bPRNote = (ImageButton) findViewById(R.id.bPRNote);
		// Tag "1" sends the bookmark touch handler into its insert branch; any other tag sends it
		// to delete. CheckBookmarkedPage is handed this button after each change.
		bPRBookmark.setTag("1");
		tvPRPageNumber = (TextView) findViewById(R.id.pageNumber);
		sbPageSlider = (SeekBar) findViewById(R.id.pageSlider);

		rlPRReaderPDFView = (RelativeLayout) findViewById(R.id.rlPRReaderPDFView);
		rlPRReaderPDFViewWhite = (RelativeLayout) findViewById(R.id.rlPRReaderPDFViewWhite);
		llPRHome = (LinearLayout) findViewById(R.id.llPRHome);
		llPRMenu = (LinearLayout) findViewById(R.id.llPRMenu);
		rlPRHeader = (LinearLayout) findViewById(R.id.rlPRHeader);
		rlPRFooter = (RelativeLayout) findViewById(R.id.rlPRFooter);
		llPageProgressDialog = (LinearLayout) findViewById(R.id.llPageProgressDialog);
		tvPRTitle = (TextView) findViewById(R.id.tvPRTitle);
		// strTitle is read in initVariables, which is why that method runs first.
		tvPRTitle.setText(strTitle);

		slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		elvPRMenus = (ExpandableListView) findViewById(R.id.elvPRMenus);
		tvPDFBookName = (TextView) findViewById(R.id.tvPDFBookName);
		tvPDFPageCount = (TextView) findViewById(R.id.tvPDFPageCount);
		sbPDFPage = (SeekBar) findViewById(R.id.sbPDFPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brightness is applied before the layout is inflated and again inside initVariables, both
		// times from the same preference.
		backLightValue = AELUtil.getSharedPrefrenceInstance(this).getFloat(
				"brightness", (float) 0.5);
		Common.changeBrightness(this, backLightValue);
		setContentView(R.layout.activity_pdf_reader);

		// This order matters: initVariables creates readerView and the page list, initUI finds the
		// views, and actionUI attaches listeners to both. Any other order would dereference null
		// fields.
		initVariables();
		initUI();
		actionUI();

		atFirst = false;
		// Sets the bookmark button for the starting page before any page has been decrypted.
		checkBookmarkedPage = new CheckBookmarkedPage(this, bookID);
		checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark,
				arrayFilePath.size(), Common.CurrentPageIndex);

		// The slider max equals the page count. onProgressChanged ignores 0, so positions 1..N map
		// to pages.
		sbPageSlider.setMax(arrayFilePath.size());
		// Detect page swipes
		gestureDetector = new GestureDetector(this,
				new GestureSwipeDetector());

		dialogView = new Dialog(this);
		dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogView.setCanceledOnTouchOutside(true);

		adapterReader = new SlideMenuAdapter(this);
		slideHolder.setDirection(-1);
		elvPRMenus.setAdapter(adapterReader);
		elvPRMenus.setDividerHeight(3);
		elvPRMenus.setGroupIndicator(null);

		// Group order must match onGroupClick: 0 table of contents, 1 brightness, 2 go to, 3
		// share.
		adapterReader.arrGroupelements = new String[4];
		adapterReader.arrGroupelements[0] = getResources().getString(
				R.string.menuTOC);
		adapterReader.arrGroupelements[1] = getResources().getString(
				R.string.childBrightness);
		adapterReader.arrGroupelements[2] = getResources().getString(
				R.string.menuGoto);
		adapterReader.arrGroupelements[3] = getResources().getString(
				R.string.menuShare);

		orientationValue = this.getResources().getConfiguration().orientation;

		NetworkStatus networkStatus = new NetworkStatus(this);
		// When online, the user is asked about syncing first, and the first page is decrypted
		// after the answer; offline, decryption starts at once.
		if (networkStatus.getstatus()) {
			showSyncAlert();
		} else {
			new DecryptionAsyncTask(this).execute();
		}
	}

	/**
	 * Both buttons start decryption, and "yes" also runs GetDataSyncAsyncTask at the same time.
	 * The dialog is cancelable, so closing it with back or an outside touch starts no
	 * DecryptionAsyncTask and no page is loaded.
	 */
	private void showSyncAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setMessage(getResources().getString(R.string.syncserver));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new GetDataSyncAsyncTask(PDFReaderActivity.this)
								.execute();
						new DecryptionAsyncTask(PDFReaderActivity.this)
								.execute();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DecryptionAsyncTask(PDFReaderActivity.this)
								.execute();
						dialog.dismiss();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		// CurrentPageIndex is static and outlives this activity, so it is reset to page 1 for the
		// next book.
		Common.CurrentPageIndex = 1;
		// Restores the system brightness saved as "Originalbrightness"; when that key is missing,
		// 0 is written.
		int originalBrightness = preferences.getInt("Originalbrightness", 0);
		// Deletes the directory of page files. Reopening the book therefore needs that directory
		// recreated.
		File file = new File(preferences.getString("filepath", ""));
		AELUtil.deleteDirectory(file);
		android.provider.Settings.System.putInt(getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS,
				originalBrightness);
		NetworkStatus networkinfo = new NetworkStatus(PDFReaderActivity.this);

		if (networkinfo.getstatus()) {
			showSync2ServerAlert();
		} else {
			finish();
		}
	}

	/**
	 * Shown when leaving while online. "Yes" starts SyncDataWithServerAsyncTask and does not call
	 * finish here; "no" finishes at once.
	 */
	private void showSync2ServerAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PDFReaderActivity.this);
		// Not cancelable: the page files are already deleted, so the screen must close.
		builder.setCancelable(false);
		builder.setMessage(getResources().getString(R.string.syncserver));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						new SyncDataWithServerAsyncTask(
								PDFReaderActivity.this).execute();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The swipe handler turns pages only at scale 1 or less, so the zoom is reset whenever the
		// screen becomes visible.
		ReaderView.mScale = 1f;
	}

	/**
	 * Collects only regular files directly in path whose names end in ".pdf" or ".PDF", so e.g.
	 * "3.Pdf" is skipped. A path that is not a directory leaves the list empty, and the page count
	 * becomes 0.
	 */
	private void getFileList(String path) {
		File f = new File(path);

		if (f.isDirectory()) {
			File[] listOfFiles = f.listFiles();
			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isFile()) {
					String fileName = listOfFiles[i].getName();
					if (fileName.endsWith(".pdf") || fileName.endsWith(".PDF")) {
						arrayFilePath.add(listOfFiles[i].getPath());
					}
				}
			}
		}
	}

	/**
	 * The constructor argument is ignored; the task uses the enclosing activity directly. Each
	 * page change creates a fresh task, since an AsyncTask runs only once.
	 */
	class DecryptionAsyncTask extends AsyncTask<Void, Void, Void> {

		public DecryptionAsyncTask(PDFReaderActivity activity) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the static field, so setPDFVisible or onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(PDFReaderActivity.this, null,
					getResources().getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				String filepath = AELUtil
						.getStoragePathWithinApp(PDFReaderActivity.this);

				File f = new File(filepath);
				if (!f.exists()) {
					f.mkdirs();
				}

				// A page that fails leaves no temp file, so no earlier page shows in its place.
				new File(filepath + "/" + "file" + ".pdf").delete();

				// Source page path, e.g. page directory "/x" with CurrentPageIndex 3 gives
				// "/x/3.pdf". The index is read when the background step runs, not when the task
				// was created.
				FileInputStream inputStream = new FileInputStream(
						preferences.getString("filepath", "") + "/"
								+ Common.CurrentPageIndex + ".pdf");

				FileOutputStream outputStream = new FileOutputStream(filepath
						+ "/" + "file" + ".pdf");

				// No method is called on the DecryptionProcess, so its constructor receives
				// everything it uses: both streams and a key made of strKey plus a fixed suffix.
				@SuppressWarnings("unused")
				DecryptionProcess decryptionProcess = new DecryptionProcess(
						PDFReaderActivity.this, inputStream, outputStream,
						strKey + "IceCreaM");
			} catch (Exception e) {
				// Failures are only printed; onPostExecute finds no temp file and the page stays
				// blank.
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread after the background step, and always opens the same temp path
		 * whatever page was decrypted.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				// The page stays hidden behind the white overlay until setPDFVisible is called.
				readerView.setVisibility(View.INVISIBLE);
				rlPRReaderPDFViewWhite.setVisibility(View.VISIBLE);
				String filepath = AELUtil
						.getStoragePathWithinApp(PDFReaderActivity.this);
				filepath = filepath + "/" + "file" + ".pdf";

				System.out.println("path in post=" + filepath);
				File f = new File(filepath);
				if (!f.exists()) {
					f.getParentFile().mkdirs();
				}
				// The document password is the "aelpass" preference Base64-decoded as UTF-8, then
				// given a fixed suffix at authenticatePassword below.
				String cpass = preferences.getString("aelpass", "");
				byte[] bytes = Base64.decode(cpass.getBytes(),
						Base64.DEFAULT);
				String passwordText = new String(bytes, "UTF-8");
				muPDFCore = openFile(filepath);

				// If opening failed, the adapter keeps the previous page. The authenticatePassword
				// call further down then throws on the null core, so the label and bookmark
				// updates still happen but the note check is skipped.
				if (muPDFCore != null)
					readerView.setAdapter(new MuPDFPageAdapter(
							PDFReaderActivity.this, muPDFCore));
				// On the first page only, readerView joins the container, and in portrait the
				// container's size is stored in Common.
				if (!atFirst) {
					atFirst = true;
					rlPRReaderPDFView.addView(readerView);

					if (orientationValue == Configuration.ORIENTATION_PORTRAIT) {
						Common.pageWidth = rlPRReaderPDFView.getWidth();
						Common.PageHeight = rlPRReaderPDFView.getHeight();
					}
				}

				// Label in the form "3/120": the current page over the page count.
				tvPRPageNumber.setText(Common.CurrentPageIndex + "/"
						+ arrayFilePath.size());

				checkBookmarkedPage = new CheckBookmarkedPage(
						PDFReaderActivity.this, bookID);
				checkBookmarkedPage.changeButtonBackground_forPdf(bPRBookmark,
						arrayFilePath.size(), Common.CurrentPageIndex);
				// Called after the adapter is set on the core that was just opened.
				muPDFCore.authenticatePassword(passwordText + "ChoCLate");

				// NoteClickListener saves a note's page in "addnotepage" before changing page;
				// when that page finishes loading here, the note dialog opens. The default 0 never
				// matches, because page indexes start at 1.
				if (preferences.getInt("addnotepage", 0) == Common.CurrentPageIndex) {
					showNoteDialog();
				}
				System.out.println("After addnote");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so the loading dialog closes even when opening or authenticating
			// the page threw.
			progressDialog.dismiss();
		}

	}

	/**
	 * Turns horizontal flings into page changes, reading the thresholds defined at the top of the
	 * class.
	 */
	class GestureSwipeDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// Flings are ignored while zoomed in, so panning a magnified page does not turn
				// it.
				if (ReaderView.mScale <= 1.0f) {

					// Any unzoomed fling clears the pending note keys, even when it turns no page.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0).commit();

					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						atFirst = true;

						if (Common.CurrentPageIndex < arrayFilePath.size()) {
							Common.CurrentPageIndex++;

							readerView.setVisibility(View.INVISIBLE);
							rlPRReaderPDFViewWhite
									.setVisibility(View.VISIBLE);
							new DecryptionAsyncTask(PDFReaderActivity.this)
									.execute();
							System.gc();
							Runtime.getRuntime().gc();
							checkBookmarkedPage = new CheckBookmarkedPage(
									PDFReaderActivity.this, bookID);
							checkBookmarkedPage.changeButtonBackground_forPdf(
									bPRBookmark, arrayFilePath.size(),
									Common.CurrentPageIndex);
						}
					}
					// left to right swipe
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						atFirst = true;

						if (Common.CurrentPageIndex > 1) {
							Common.CurrentPageIndex--;

							readerView.setVisibility(View.INVISIBLE);
							rlPRReaderPDFViewWhite
									.setVisibility(View.VISIBLE);

							new DecryptionAsyncTask(PDFReaderActivity.this)
									.execute();
							System.gc();
							Runtime.getRuntime().gc();
							checkBookmarkedPage = new CheckBookmarkedPage(
									PDFReaderActivity.this, bookID);
							checkBookmarkedPage.changeButtonBackground_forPdf(
									bPRBookmark, arrayFilePath.size(),
									Common.CurrentPageIndex);
						}
					}

				}
				// The slider and labels are refreshed even when no page turned. Setting the slider
				// also runs its onProgressChanged with the same index.
				sbPageSlider.setProgress(Common.CurrentPageIndex);
				sbPDFPage.setProgress(Common.CurrentPageIndex);
				tvPDFPageCount.setText((Common.CurrentPageIndex) + " / "
						+ arrayFilePath.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns false, and readerView's touch listener also returns false, so ReaderView
			// still receives the touch for its own scrolling.
			return false;
		}

	}

	/**
	 * Static with null checks, because the fields it touches are static and may not be set yet.
	 */
	public static void setPDFVisible() {
		if (readerView != null)
			readerView.setVisibility(View.VISIBLE);
		if (rlPRReaderPDFViewWhite != null)
			rlPRReaderPDFViewWhite.setVisibility(View.INVISIBLE);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void actionUI() {
		// onProgressChanged fires for user drags and for programmatic setProgress calls alike, and
		// updates the index each time. Decryption starts only when the user lifts the finger.
		sbPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Position 0 is ignored, so the index never drops below 1.
				if (progress != 0) {
					Common.CurrentPageIndex = progress;
					sbPageSlider.setProgress(Common.CurrentPageIndex);
				}
			}
		});

		/*
		 * =============================================MENU
		 * CLICK========================================
		 */
		elvPRMenus.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returns true for all four groups, so none expands; each opens its own dialog.
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean flag = false;
				// === TABLE OF CONTENTS ===
				if (groupPosition == 0) {
					flag = true;
					showTOC();
				}
				// === Brightness ===
				else if (groupPosition == 1) {
					flag = true;
					LayoutInflater inflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					final View layout = inflater.inflate(
							R.layout.dialog_brightness, null);
					final AlertDialog alertDialog = new AlertDialog.Builder(
							PDFReaderActivity.this).create();
					alertDialog.setTitle(R.string.childBrightness);
					alertDialog.setView(layout);

					// Fixed size of 600 by 400 pixels.
					alertDialog.getWindow().setLayout(600, 400);
					final SeekBar seekbar = (SeekBar) layout
							.findViewById(R.id.seekBar1);

					seekbar.setMax(100);

					WindowManager.LayoutParams layoutparams = getWindow().getAttributes();

					// The slider starts at the stored brightness, falling back to the window's
					// current value; e.g. 0.5 gives position 50.
					float f = preferences.getFloat("brightness",
							layoutparams.screenBrightness);
					int progressvalue = (int) (f * 100);

					seekbar.setProgress(progressvalue);

					// Implement on seekbar change listener
					seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Saves the last value set by onProgressChanged and closes the dialog
							// when the finger lifts.
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putFloat("brightness", backLightValue);
							editor.commit();

							alertDialog.dismiss();
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// The slider stops at 15, so the screen never goes dark.
							if (progress < 15)
								progress = 15;
							seekbar.setProgress(progress);

							// e.g. position 42 gives 0.42. This changes only this window's
							// brightness, not the system setting.
							backLightValue = ((float) progress) / 100;
							WindowManager.LayoutParams layoutParams = getWindow()
									.getAttributes();
							layoutParams.screenBrightness = backLightValue;
							getWindow().setAttributes(layoutParams);
						}
					});

					alertDialog.show();
				}
				// === GO TO ===
				else if (groupPosition == 2) {
					flag = true;
					LayoutInflater inflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.dialog_goto, null);
					final AlertDialog alertDialog = new AlertDialog.Builder(
							PDFReaderActivity.this).create();
					alertDialog.setTitle(R.string.Goto);
					alertDialog.setView(layout);

					final EditText etGoToPageNo = (EditText) layout
							.findViewById(R.id.etGoToPageNo);
					Button bGo = (Button) layout.findViewById(R.id.bGo);

					final TextView tvGotoErrMsg = (TextView) layout
							.findViewById(R.id.tvGotoErrMsg);
					tvGotoErrMsg.setTextColor(Color.RED);
					TextView tvTotalPages = (TextView) layout
							.findViewById(R.id.tvTotalPages);

					// Number input only. The text starts as the current page, with the cursor
					// placed at its end.
					etGoToPageNo.setInputType(InputType.TYPE_CLASS_NUMBER);
					etGoToPageNo.setText("" + Common.CurrentPageIndex);
					etGoToPageNo.setFocusable(true);
					etGoToPageNo.addTextChangedListener(new TextWatcher() {

						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							tvGotoErrMsg.setVisibility(View.INVISIBLE);
						}

						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {

						}

						public void afterTextChanged(Editable s) {
						}
					});
					tvTotalPages.setText("  / " + arrayFilePath.size());
					etGoToPageNo.setSelection(etGoToPageNo.getText().toString()
							.length());
					bGo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// Parsed as long, so large entries do not overflow int. With 120
								// pages, "0" and "121" show the error and "7" opens page 7.
								// Non-numeric or out-of-range text throws and also shows the
								// error.
								if (!(etGoToPageNo.getText().toString().length() == 0)) {
									if (Long.parseLong(etGoToPageNo
											.getText().toString()) <= arrayFilePath
											.size()
											&& (Long
													.parseLong(etGoToPageNo
															.getText()
															.toString()) != 0)) {
										// parseInt cannot fail here, since the value was just
										// checked to be at most the page count.
										Common.CurrentPageIndex = Integer
												.parseInt(etGoToPageNo
														.getText().toString());
										new DecryptionAsyncTask(
												PDFReaderActivity.this)
												.execute();
										alertDialog.dismiss();
									} else {
										tvGotoErrMsg
												.setVisibility(View.VISIBLE);
									}
								} else {
									tvGotoErrMsg.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								tvGotoErrMsg.setVisibility(View.VISIBLE);
							}
						}
					});
					alertDialog.show();
				}
				// === Share ===
				else if (groupPosition == 3) {
					flag = true;
					LayoutInflater inflater = (LayoutInflater) getBaseContext()
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater
							.inflate(R.layout.dialog_share, null);
					final AlertDialog alertDialog = new AlertDialog.Builder(
							PDFReaderActivity.this).create();
					alertDialog.setTitle(R.string.share);
					alertDialog.setView(layout);

					// Both buttons send reading progress as a percentage, e.g. page 30 of 120
					// gives 25.0. Twitter gets an empty string where Facebook gets strBookName.
					Button FBBtn = (Button) layout.findViewById(R.id.bFacebook);
					Button TwitBtn = (Button) layout
							.findViewById(R.id.bTwitter);

					FBBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NetworkStatus net = new NetworkStatus(
									PDFReaderActivity.this);
							// The post is created only when online; otherwise an alert is shown.
							// The share dialog closes either way.
							if (net.getstatus()) {
								@SuppressWarnings("unused")
								FacebookPost fb_post = new FacebookPost(
										PDFReaderActivity.this,
										(((float) Common.CurrentPageIndex / (float) arrayFilePath
												.size()) * 100), strBookName);
							} else {
								new AlertDialog.Builder(PDFReaderActivity.this)
										.setMessage(R.string.unabletoconnect)
										.setNeutralButton("ok", null).show();
							}
							alertDialog.dismiss();
						}
					});

					TwitBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NetworkStatus net = new NetworkStatus(
									PDFReaderActivity.this);
							if (net.getstatus()) {
								@SuppressWarnings("unused")
								Twitter twitter = new Twitter(
										PDFReaderActivity.this,
										(((float) Common.CurrentPageIndex / (float) arrayFilePath
												.size()) * 100), "");
							} else {
								new AlertDialog.Builder(PDFReaderActivity.this)
										.setMessage(R.string.unabletoconnect)
										.setNeutralButton("ok", null).show();
							}
							alertDialog.dismiss();
						}
					});

					alertDialog.show();
				}
				return flag;
			}
		});

		/*
		 * =============================================Menu
		 * CLICK========================================
		 */
		llPRMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				slideHolder.toggle();
			}
		});
		/*
		 * ============================================Add
		 * Note============================================
		 */
		bPRNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showNoteDialog();
			}
		});
		/*
		 * ===============================================HOME
		 * CLICK=====================================
		 */
		llPRHome.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					SharedPreferences.Editor editor = preferences.edit();

					int originalBrightness = preferences.getInt("Originalbrightness",
							0);

					android.provider.Settings.System.putInt(
							getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS,
							originalBrightness);
					editor.commit();

					File file = new File(preferences.getString("filepath", ""));
					AELUtil.deleteDirectory(file);
					NetworkStatus networkinfo = new NetworkStatus(
							PDFReaderActivity.this);

					if (networkinfo.getstatus()) {
						showSync2ServerAlert();
					} else {
						finish();
					}
				}
				return true;
			}
		});
		/*
		 * ===============================================Bookmark======================
		 * ================
		 */
		bPRBookmark.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					AddBookmark adbm = new AddBookmark(PDFReaderActivity.this);

					// The tag decides the action. The button is then refreshed from the database
					// through CheckBookmarkedPage, so its tag and background follow the stored
					// state.
					if (bPRBookmark.getTag().equals("1")) {

						String currentDateTimeString = DateFormat
								.getDateTimeInstance().format(new Date());
						// Stores the current page, the page count, a formatted timestamp and
						// bookID; 0 and "" fill the remaining insertEpub arguments.
						adbm.insertEpub(Common.CurrentPageIndex, 0,
								strBookName, "", arrayFilePath.size(),
								currentDateTimeString, bookID);

						checkBookmarkedPage = new CheckBookmarkedPage(
								PDFReaderActivity.this, bookID);
						checkBookmarkedPage.changeButtonBackground_forPdf(
								bPRBookmark, arrayFilePath.size(),
								Common.CurrentPageIndex);
						Toast.makeText(
								PDFReaderActivity.this,
								getResources().getString(R.string.bookmarked),
								Toast.LENGTH_SHORT).show();
					} else {
						adbm.delete(bookID, Common.CurrentPageIndex);
						checkBookmarkedPage = new CheckBookmarkedPage(
								PDFReaderActivity.this, bookID);
						checkBookmarkedPage.changeButtonBackground_forPdf(
								bPRBookmark, arrayFilePath.size(),
								Common.CurrentPageIndex);
						Toast.makeText(
								PDFReaderActivity.this,
								getResources().getString(
										R.string.removebookmark),
								Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			}
		});
		readerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the page goes to the gesture detector. Returning false lets the
				// view handle the touch too.
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

	}

	/**
	 * Opens the note editor for the current page. Whether it edits or creates depends on
	 * "addnotepage" and "addnote_id" saved by NoteClickListener.
	 */
	protected void showNoteDialog() {
		final Dialog dialogView = new Dialog(PDFReaderActivity.this);
		dialogView.setCanceledOnTouchOutside(true);

		if (dialogView.isShowing()) {
			dialogView.dismiss();
		} else {
			dialogView.setTitle(getResources().getString(R.string.addnote));
			dialogView.setContentView(R.layout.dialog_note);
			final Button addBtn = (Button) dialogView
					.findViewById(R.id.bSaveNote);
			final Button cancelBtn = (Button) dialogView
					.findViewById(R.id.bCancelNote);
			final Button deleteBtn = (Button) dialogView
					.findViewById(R.id.bDeleteNote);

			final EditText notes = (EditText) dialogView
					.findViewById(R.id.etNote);
			// Prefilled from "addnotedetails". When that text is non-empty, the dialog is in edit
			// mode: Delete is shown and Cancel is hidden.
			notes.setText(preferences.getString("addnotedetails", ""));
			notes.setSelection(notes.getText().length());
			String old_addnotexml = preferences
					.getString("addnotedetails", "");

			// Both values are captured when the dialog opens, so the Save handler uses the note
			// state from that moment.
			final int addnote_id = preferences.getInt("addnote_id", 0);
			final int old_addnotepage = preferences.getInt("addnotepage", 0);

			// Save stays disabled until the text changes, even when an existing note was loaded.
			addBtn.setEnabled(false);

			if (preferences.getString("addnotedetails", "").length() > 0) {
				cancelBtn.setVisibility(View.INVISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
			} else {
				cancelBtn.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.INVISIBLE);
			}
			notes.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if (notes.getText().toString().length() > 0) {
						addBtn.setEnabled(true);
					} else {
						addBtn.setEnabled(false);
					}

				}
			});

			// Deletes the note whose id is in "addnote_id", then clears all three note keys.
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AddNote addNote = new AddNote(PDFReaderActivity.this);
					addNote.delete(preferences.getInt("addnote_id", 0));
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0);
					editor.putInt("addnote_id", 0);
					editor.commit();
					dialogView.dismiss();
					Toast.makeText(PDFReaderActivity.this,
							getResources().getString(R.string.noteDeleted),
							Toast.LENGTH_SHORT).show();

				}
			});

			// Clears the note text and page but leaves "addnote_id" in place.
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0);
					editor.commit();
					dialogView.dismiss();
				}
			});
			addBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = notes.getText().toString();

					AddNote addNote = new AddNote(PDFReaderActivity.this);
					String currentDateTimeString = DateFormat
							.getDateTimeInstance().format(new Date());
					// Equal pages mean the dialog was opened for a note picked in the notes list,
					// so that note is updated by id. For example, the note button on page 4 with
					// "addnotepage" at 0 takes the insert branch instead.
					if (old_addnotepage == Common.CurrentPageIndex) {
						if (text.length() > 0) {
							addNote.update(Common.CurrentPageIndex, strBookName,
									arrayFilePath.size(),
									currentDateTimeString, text, addnote_id);
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putString("addnotedetails", "");
							editor.putInt("addnotepage", 0);
							editor.commit();
							Toast.makeText(
									PDFReaderActivity.this,
									getResources().getString(
											R.string.noteUpdated),
									Toast.LENGTH_SHORT).show();
							dialogView.dismiss();
						} else {
							addBtn.setEnabled(true); 
						}
					} else {
						if (text.length() > 0) {
							ReaderDB readerDB = new ReaderDB();
							// The new note id is one that no note holds, from ReaderDB.
							int newNoteId = readerDB
									.getNewNoteId(PDFReaderActivity.this);
							addNote.insert(newNoteId, preferences.getString(
									"bookid", ""), Common.CurrentPageIndex,
									strBookName, arrayFilePath.size(),
									currentDateTimeString, text);
							Toast.makeText(
									PDFReaderActivity.this,
									getResources().getString(
											R.string.noteCreated),
									Toast.LENGTH_SHORT).show();
							dialogView.dismiss();
						} else {
							addBtn.setEnabled(true);
						}
					}
					// These dismiss and cancel listeners are registered only inside the Save
					// handler, so they take effect only after Save has been pressed.
					dialogView
							.setOnDismissListener(new DialogInterface.OnDismissListener() {

								public void onDismiss(DialogInterface dialog) {
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putString("addnotedetails", "")
											.commit();
									editor.putInt("addnotepage", 0)
											.commit();
								}

							});

					dialogView
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								public void onCancel(DialogInterface dialog) {
									SharedPreferences.Editor editor = preferences
											.edit();
									editor.putString("addnotedetails", "")
											.commit();
									editor.putInt("addnotepage", 0)
											.commit();

								}
							});
				}
			});
			dialogView.show();
		}
	}

	/**
	 * Toggles the shared dialog: a call while it is showing closes it. Otherwise it builds a
	 * bookmarks tab and a notes tab, each filled from the database for bookID.
	 */
	protected void showTOC() {
		if (dialogView.isShowing()) {
			dialogView.dismiss();
		} else {

			dialogView.setContentView(R.layout.dialog_pdf_toc);

			TabHost tabs = (TabHost) dialogView.findViewById(R.id.tabhost);
			tabs.setup();
			TabHost.TabSpec bookmarkSpec = tabs.newTabSpec(getResources().getString(
					R.string.bookmark));
			bookmarkSpec.setIndicator(getResources().getString(R.string.bookmark));
			bookmarkSpec.setContent(R.id.bookmarklist);
			tabs.addTab(bookmarkSpec);
			TabHost.TabSpec notesSpec = tabs.newTabSpec(getResources().getString(
					R.string.notes));
			notesSpec.setIndicator(getResources().getString(R.string.notes));
			notesSpec.setContent(R.id.notes_list);
			tabs.addTab(notesSpec);

			tabs.setCurrentTab(0);

			ListView bookmark_listView = (ListView) tabs
					.findViewById(R.id.bookmarklist);

			ArrayList<Object> itemList = new ArrayList<Object>();
			itemList.clear();
			BookmarkAdapter bookmark_adapter = null;
			// An adapter is set only when rows were found. With none, the listener holds a null
			// adapter, but the empty list offers nothing to click.
			if (getBookmarkDetail(itemList)) {
				if (itemList.size() > 0) {
					bookmark_adapter = new BookmarkAdapter(
							PDFReaderActivity.this, itemList);
					bookmark_listView.setAdapter(bookmark_adapter);
				}
			}

			bookmark_listView
					.setOnItemClickListener(new BookmarkClickListener(
							bookmark_adapter, dialogView));

			ListView addnote_listView = (ListView) tabs
					.findViewById(R.id.notes_list);

			ArrayList<Object> itemList_addnote = new ArrayList<Object>();
			itemList_addnote.clear();
			AddNoteAdapter addnote_adapter = null;
			if (getAddNoteDetail(itemList_addnote)) {
				if (itemList_addnote.size() > 0) {
					addnote_adapter = new AddNoteAdapter(PDFReaderActivity.this,
							itemList_addnote);
					addnote_listView.setAdapter(addnote_adapter);
				}
			}

			addnote_listView.setOnItemClickListener(new NoteClickListener(
					addnote_adapter, dialogView));
			dialogView.show();
		}
	}

	/**
	 * Returns true if any row exists for the book, even when every note's text is empty and
	 * addObjectToList_Note skips them all. Any exception is swallowed and gives false.
	 */
	private boolean getAddNoteDetail(ArrayList<Object> itemList_addnote) {
		boolean state = false;
		DBHelper dbh = new DBHelper(PDFReaderActivity.this, "AELLektz", null, 1);
		SQLiteDatabase db = dbh.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("select * from addnote where book_id=?",
					new String[] { bookID });

			// getCount is checked first, so moveToFirst and the do-while loop run only over real
			// rows, once per row.
			if (c.getCount() > 0) {
				c.moveToFirst();

				do {
					addObjectToList_Note(itemList_addnote,
							c.getInt(c.getColumnIndex("page_number")),
							c.getString(c.getColumnIndex("date_time")),
							c.getInt(c.getColumnIndex("total_page")),
							c.getString(c.getColumnIndex("add_note")),
							c.getInt(c.getColumnIndex("addnote_id")));
				} while (c.moveToNext());
				state = true;
			}
			c.close();
			db.close();
		} catch (Exception e) {

		}
		return state;
	}

	private boolean getBookmarkDetail(ArrayList<Object> itemList) {
		boolean state = false;
		DBHelper dbh = new DBHelper(PDFReaderActivity.this, "AELLektz", null, 1);
		SQLiteDatabase db = dbh.getReadableDatabase();

		try {
			Cursor c = db.rawQuery("select * from bookmark where book_id=?",
					new String[] { bookID });

			if (c.getCount() > 0) {
				c.moveToFirst();

				do {
					addObjectToList(itemList,
							c.getInt(c.getColumnIndex("page_number")),
							c.getString(c.getColumnIndex("date_time")),
							c.getInt(c.getColumnIndex("total_page")));
				} while (c.moveToNext());
				state = true;
			}
			c.close();
			db.close();
		} catch (Exception e) {

		}
		return state;
	}

	private void addObjectToList(ArrayList<Object> itemList, int pagenumber,
			String dattime, int totalpage) {
		BookmarkBean bean = new BookmarkBean();

		bean.setPagenumber(pagenumber);
		bean.setTotalpage(totalpage);
		bean.setDattime(dattime);

		itemList.add(bean);
	}

	private void addObjectToList_Note(ArrayList<Object> itemList,
			int pagenumber, String dattime, int totalpage, String text, int addnote_id) {
		// Notes with empty text are left out of the list.
		if (text.length() > 0) {
			NotesBean bean = new NotesBean();

			bean.setPagenumber(pagenumber);
			bean.setTotalpage(totalpage);
			bean.setDattime(dattime);
			bean.setNoted_text(text);
			bean.setAddnote_id(addnote_id);

			itemList.add(bean);
		}
	}

	class BookmarkClickListener implements AdapterView.OnItemClickListener {

		private BookmarkAdapter adapter;

		/**
		 * Reassigns the activity's dialogView to the dialog passed in, which is the one showTOC
		 * builds.
		 */
		public BookmarkClickListener(BookmarkAdapter badapter, Dialog dialog) {
			adapter = badapter;
			dialogView = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BookmarkBean bean = (BookmarkBean) adapter.getItem(position);
			// Loads only when the page differs; the dialog closes either way.
			if (Common.CurrentPageIndex != bean.getPagenumber()) {
				Common.CurrentPageIndex = bean.getPagenumber();
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
			}
			dialogView.dismiss();
		}

	}

	class NoteClickListener implements AdapterView.OnItemClickListener {

		private AddNoteAdapter addNoteAdapter;

		public NoteClickListener(AddNoteAdapter badapter, Dialog dialog) {
			addNoteAdapter = badapter;
			dialogView = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NotesBean bean = (NotesBean) addNoteAdapter.getItem(position);
			// The note id is always stored, so a later Save in showNoteDialog updates this note.
			preferences.edit().putInt("addnote_id", bean.getAddnote_id()).commit();
			// On another page, the text and page are stored and the page is loaded, and
			// onPostExecute then opens the dialog because "addnotepage" matches. On the same page,
			// the dialog opens at once.
			if (Common.CurrentPageIndex != bean.getPagenumber()) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("addnotedetails", bean.getNoted_text())
						.commit();
				editor.putInt("addnotepage", bean.getPagenumber()).commit();
				Common.CurrentPageIndex = bean.getPagenumber();
				new DecryptionAsyncTask(PDFReaderActivity.this).execute();
			} else {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("addnotedetails", bean.getNoted_text())
						.commit();
				editor.putInt("addnotepage", bean.getPagenumber()).commit();
				Common.CurrentPageIndex = bean.getPagenumber();
				showNoteDialog();
			}
			dialogView.dismiss();
		}

	}
}
