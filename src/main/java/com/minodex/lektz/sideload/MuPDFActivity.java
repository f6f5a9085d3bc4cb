/*
 * Opens a PDF handed over by a VIEW intent through MuPDFCore, asks for a password when the
 * document needs one, and shows the pages in a ReaderView with a control overlay on top. The
 * overlay has a page slider, text search, a bookmark toggle, note editing and a slide-out menu for
 * bookmarks and notes, go-to-page, brightness and sharing. createUI must run before createMenu,
 * because createMenu finds its list in the content view that createUI sets and uses the buttons
 * that makeButtonsView inflates. The shared field cntPgNo holds the 1-based current page and
 * drives bookmarks, notes and share percentages. Search results live in the static
 * SearchTaskResult and reach the pages through onChildSetup. The last page viewed is kept in
 * activity preferences under the file name.
 */
package com.minodex.lektz.sideload;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.adapter.AddNoteAdapter;
import com.minodex.lektz.adapter.BookmarkAdapter;
import com.minodex.lektz.adapter.SlideMenuAdapter;
import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.external.CheckBookmarkedPage;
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.londatiga.android.Twitter;

public class MuPDFActivity extends Activity {


	/**
	 * onChildSetup turns page link highlighting on only when the state is HIGHLIGHT.
	 */
	private enum LinkState {
		DEFAULT, HIGHLIGHT, INHIBIT
	};

	/* The core rendering instance */
	private MuPDFCore core;
	/**
	 * Last path segment of the opened file, for example "a.pdf". It is the suffix of the
	 * saved-page preference key, the share text and the displayed title, and it is restored from
	 * the bundle as "FileName".
	 */
	private String strFileName;
	private ReaderView readerView;
	private View muPDFLayout;
	private EditText etPassword;
	private Button bSearchBack, bSearchForward, bSearch, bCancel,bMainMenu;
	Button ApplyBtn;
	private EditText etSearch;
	private ViewSwitcher mTopBarSwitcher;
	/**
	 * True while the ViewSwitcher shows the search bar; saved as "SearchMode" so the bar can be
	 * reopened after recreation.
	 */
	private boolean mTopBarIsSearch;
	private TextView tvPageNumber;
	private SeekBar sbPageSlider;
	private LinkState mLinkState = LinkState.DEFAULT;
	private final Handler mHandler = new Handler();
	/**
	 * At most one search task is kept; killSearch cancels it and clears the reference before a new
	 * one starts.
	 */
	private AsyncTask<Integer, Integer, SearchTaskResult>  mSearchTask;
	/**
	 * Written to the bundle as "ButtonsHidden" when false, which blocks reopening search mode in
	 * createUI.
	 */
	private boolean mButtonsVisible = true;
	/**
	 * Milliseconds the search waits before showing its progress dialog, so a search that ends
	 * sooner never shows it.
	 */
	private static final int SEARCH_PROGRESS_DELAY = 200;
	/**
	 * The button's tag carries bookmark state: makeButtonsView sets "1", the click handler treats
	 * "1" as not yet bookmarked, and buttonClick/buttonDismiss show the bookmarked image for "0".
	 */
	private ImageButton bBookmark;
	/**
	 * One builder is shared by the open-failure, password and not-found dialogs; each of them
	 * calls create on it.
	 */
	private AlertDialog.Builder alertDialog;
	private DBHelper dbHelper;
	private SharedPreferences spCommon;
	/**
	 * The preference keys "addnote_id", "addnotedetails" and "addnotepage" pass the picked note
	 * from the note list to the note dialog through these shared preferences.
	 */
	private Editor editCommon;
	/**
	 * bookid and bookname come from the intent extras; bookid selects the bookmark and note rows
	 * for this book.
	 */
	private String bookUri,bookid,bookname;
	private SlideHolder mSlideHolder;
	
	/**
	 * 1-based page number. onMoveToChild sets it to view index + 1, and the go-to dialog and note
	 * list also set it. It stays 0 until one of these runs.
	 */
	public int cntPgNo =0;
	ImageView menuBtn;
	 ExpandableListView expand;
	 SlideMenuAdapter Expandadapter;
	 TextView bookNameDis;
	 
	 RelativeLayout relativesidebar;
	 
	 String SocialNetworkauthorname="";

	 ImageButton addnote;
	 private Dialog dialogView;
	 AlphaAnimation alphaUp;
	 float alpha = .5f;
	 /**
	  * Records whether the menu button last opened the slide-menu list, so the next press closes
	  * it.
	  */
	 boolean menuClick =false;
	 /**
	  * Brightness on the 0..255 scale of the system setting, derived in adjustBrightness from the
	  * stored fraction.
	  */
	 int systemBackLightValue;
	 /**
	  * Brightness as a 0..1 fraction set by the brightness seek bars and saved as "brightness".
	  */
	 float backLightValue;
	 private boolean changesMadeinPopup;
	 HashMap<String, Object> brightHash = new HashMap<String, Object>();
	 /**
	  * When set, leaving the reader starts MainActivity before finishing instead of just
	  * finishing.
	  */
	 boolean fromSplash = false;
	 
	 private CheckBookmarkedPage checkBookmarkedPage;
	 private boolean brightnessClick;

	/**
	 * An AlphaAnimation with the same start and end alpha and fillAfter keeps the button drawn at
	 * that alpha after the animation ends. The enabled state is set separately.
	 */
	public void SetAlpha(Button btnName,float value,boolean enabled)
	{
	alpha = value;
    alphaUp = new AlphaAnimation(alpha, alpha);
    alphaUp.setFillAfter(true);
    btnName.startAnimation(alphaUp);
    btnName.setEnabled(enabled);
	}

	/**
	 * Strips the directory part, so "/books/a.pdf" gives strFileName "a.pdf". Any exception from
	 * MuPDFCore yields null, which onCreate turns into the open-failed dialog. OutlineActivityData
	 * is set to null for the new document.
	 */
	private MuPDFCore openFile(String path) {
		int lastSlashPos = path.lastIndexOf('/');
		strFileName = new String(lastSlashPos == -1 ? path : path.substring(lastSlashPos + 1));
		try {
			core = new MuPDFCore(path, this);
			OutlineActivityData.set(null);
		} catch (Exception e) {
			return null;
		}
		return core;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertDialog = new AlertDialog.Builder(this);
		dbHelper = new DBHelper(MuPDFActivity.this, "AELLektz", null, 1);
		spCommon = AELUtil.getSharedPrefrenceInstance(MuPDFActivity.this);
		editCommon=spCommon.edit();
		if (core == null) {
			core = (MuPDFCore) getLastNonConfigurationInstance();
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("FileName")) {
				strFileName = savedInstanceState.getString("FileName");
			}
		}
		if (core == null) {
			Intent intent = getIntent();
			// Extras may be absent, so they are checked before reading "fromSplash".
			if(intent.getExtras()!=null)
			{
			if(intent.getExtras().getBoolean("fromSplash"))
			{
				fromSplash =true;
			}
			}
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				// For media-store file URIs the DATA column gives the file path. If the cursor has
				// no row, the URI is kept as it is.
				if (uri.toString().startsWith("content://media/external/file")) {
					// Resolve a media content URI to the file path behind it
					Cursor cursor = getContentResolver()
							.query(uri,
									new String[] { MediaStore.Files.FileColumns.DATA },
									null, null, null);
					if (cursor.moveToFirst()) {
						uri = Uri.parse(cursor.getString(0));
					}
					cursor.close();
				}
				bookUri =uri.toString();
				// The encoded path is decoded before opening, so "/books/My%20Book.pdf" opens
				// "/books/My Book.pdf".
				core = openFile(Uri.decode(uri.getEncodedPath()));
				if(getIntent().getExtras()!=null)
				{
				bookid =getIntent().getExtras().getString("bookid");
				bookname =getIntent().getExtras().getString("bookname");
				
				}
				
			}
			// On the password path onCreate returns here. createUI and createMenu are then called
			// from the password dialog.
			if (core != null && core.needsPassword()) {
				requestPassword(savedInstanceState);
				return;
			}
		}
		// Reached when the intent was not ACTION_VIEW or the file could not be opened; the
		// dialog's button finishes the activity.
		if (core == null) {
			AlertDialog alert = alertDialog.create();
			alert.setTitle(R.string.open_failed);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
			return;
		}

		// createUI sets the content view, and createMenu's findViewById calls only find their
		// views after that.
		createUI(savedInstanceState);
		createMenu();
	}

	/**
	 * Fills the slide menu with four groups. Index 0 opens the bookmarks/notes dialog, 1
	 * go-to-page, 2 brightness and 3 share.
	 */
	private void createMenu() {
		expand = (ExpandableListView)findViewById(R.id.elvMPDFMenu);
		
		Expandadapter = new SlideMenuAdapter(MuPDFActivity.this);
		expand.setAdapter(Expandadapter);
		expand.setGroupIndicator(null);
		Expandadapter.arrGroupelements =new String[4];
		Expandadapter.arrGroupelements[0] = getResources().getString(R.string.menuTOC);
		Expandadapter.arrGroupelements[1] = getResources().getString(R.string.menuGoto);
		Expandadapter.arrGroupelements[2] = getResources().getString(R.string.childBrightness);
		Expandadapter.arrGroupelements[3] = getResources().getString(R.string.menuShare);
		
		expand.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true for a handled group stops the list from expanding it; any click
				// first hides the list and brings back the bookmark button.
				boolean handled=false;
				expand.setVisibility(View.INVISIBLE);
				bBookmark.setVisibility(View.VISIBLE);
				if(groupPosition ==0)
				{
					handled = true;
					TOCFunctionality();
				}
				else if (groupPosition ==1)
				{
					handled = true;
					showGotoDialog();	
					
				}
				else if (groupPosition ==2)
				{
					handled =true;
					showBrightnessSettings();
				
				}
				else if (groupPosition ==3)
				{
					handled = true;
					ShareFunctionality();
				}
				
				return handled;
			}
		});
		
		 // The stored brightness is applied to the window and the system setting each time the
		 // menu is built.
		 adjustBrightness();
		
		// The title drops the extension, so "guide.pdf" shows "guide"; other names leave the label
		// as the layout set it.
		if (strFileName.endsWith(".pdf")) {
			bookNameDis.setText(strFileName.substring(0, strFileName.lastIndexOf(".pdf")));
		}
		
		// Sets the bookmark button for the page in cntPgNo at menu creation.
		checkBookmarkedPage = new CheckBookmarkedPage(MuPDFActivity.this, bookid);
		checkBookmarkedPage.changeButtonBackground(bBookmark, core.countPages(), cntPgNo);
	
		
	}


	/**
	 * A wrong password opens a new dialog with a fresh EditText, so the user can retry as often as
	 * needed. Only Cancel ends it, by finishing the activity. A correct password builds the UI and
	 * menu here rather than in onCreate.
	 */
	public void requestPassword(final Bundle savedInstanceState) {
		etPassword = new EditText(this);
		etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		AlertDialog alert = alertDialog.create();
		alert.setTitle(R.string.enter_password);
		alert.setView(etPassword);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (core.authenticatePassword(etPassword.getText().toString())) {
					createUI(savedInstanceState);
					createMenu();
				} else
					requestPassword(savedInstanceState);
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.show();
	}
	@Override
	public void onBackPressed() {
		
			if(fromSplash)
			{
				Intent intent =new Intent(MuPDFActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			else
			{
				finish();
	    }

	}
	
	/**
	 * The go-to dialog is prefilled with cntPgNo and accepts 1..countPages. Empty text, 0, a
	 * number past the last page or text that does not parse shows the error line. With 12 pages,
	 * "13" shows the error, and "5" sets cntPgNo 5 and view index 4.
	 */
	public void showGotoDialog() {
		
		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_goto,null);
		final AlertDialog alertDialog = new AlertDialog.Builder(MuPDFActivity.this).create();
		alertDialog.setTitle(R.string.Goto);
		alertDialog.setView(layout);
		final EditText etGoToPageNo = (EditText) layout.findViewById(R.id.etGoToPageNo);
		Button bGo = (Button) layout.findViewById(R.id.bGo);
		final TextView tvGotoErrMsg = (TextView) layout.findViewById(R.id.tvGotoErrMsg);
		tvGotoErrMsg.setTextColor(Color.RED);
		TextView tvPRPageNumber= (TextView) layout.findViewById(R.id.tvTotalPages);
		
		etGoToPageNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		etGoToPageNo.setText(""+cntPgNo);
		etGoToPageNo.setFocusable(true);
		etGoToPageNo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
				// Any edit hides the previous error message.
				tvGotoErrMsg.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) 	
			{
					

			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		tvPRPageNumber.setText("  / "	+ core.countPages());
		// Puts the cursor after the prefilled number.
		etGoToPageNo.setSelection(etGoToPageNo.getText().toString().length());
		
		bGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
				if (etGoToPageNo.getText().toString().length() == 0) {
					tvGotoErrMsg.setVisibility(View.VISIBLE);
				} else {
					// Parsing as long keeps the range check from throwing for values above the int
					// range. A value too large even for long throws, and the catch below shows the
					// error line.
					if ((Long.parseLong(etGoToPageNo.getText().toString()) > core
							.countPages())
							|| (Long.parseLong(etGoToPageNo.getText().toString()) == 0)) {

						tvGotoErrMsg.setVisibility(View.VISIBLE);

					} else {
						cntPgNo = Integer.parseInt(etGoToPageNo.getText()
								.toString());
						
						// ReaderView indexes are 0-based, so the page number is reduced by one.
						readerView.setDisplayedViewIndex(cntPgNo - 1);

						alertDialog.dismiss();
					}
				}
				}catch (Exception e) {
					tvGotoErrMsg.setVisibility(View.VISIBLE);
				}

			}
		});
		alertDialog.show();
	}


	/**
	 * Builds a ReaderView subclass that hooks gestures, per-page setup and page changes.
	 * makeButtonsView then inflates the overlay, whose views must exist before the listeners below
	 * are attached. Finally it restores the saved page and stacks the reader and overlay in one
	 * layout.
	 */
	public void createUI(Bundle savedInstanceState) {
		if (core == null)
			return;
		// Now create the UI.
		// First create the document view making use of the ReaderView's
		// internal gesture recognition
		readerView = new ReaderView(this) {

			public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
				
				return super.onScroll(e1, e2, distanceX, distanceY);
				
			}
			// Set when a pinch starts and cleared by the next finger-down.
			private boolean showButtonsDisabled;

			public boolean onScaleBegin(ScaleGestureDetector d) {
				// Disabled showing the buttons until next touch.
				showButtonsDisabled = true;
				return super.onScaleBegin(d);
			}
			// Every touch on the pages closes the slide-menu list and shows the bookmark button
			// again before normal gesture handling.
			public boolean onTouchEvent(MotionEvent event) {
					    
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						showButtonsDisabled = false;
						}
						
						
						expand.setVisibility(View.INVISIBLE);
						bBookmark.setVisibility(View.VISIBLE);
						
						return super.onTouchEvent(event);
			}

			// Only the page of the current search result gets the hit boxes; other pages get null,
			// so a reused page view loses old highlights.
			protected void onChildSetup(int i, View v) {
					if (SearchTaskResult.get() != null
					&& SearchTaskResult.get().pageNumber == i)
					((PageView) v).setSearchBoxes(SearchTaskResult.get().searchBoxes);
				else
					((PageView) v).setSearchBoxes(null);

				((PageView) v).setLinkHighlighting(mLinkState == LinkState.HIGHLIGHT);
			}

			// i is the 0-based view index. At index 2 of 10 pages, cntPgNo becomes 3, the label
			// reads "3/10" and the slider range is 0..9. Moving away from the page of the search
			// result drops that result and sets the pages up again.
			protected void onMoveToChild(int i) {
				if (core == null)
					return;
				cntPgNo=i+1;
				
				
				checkBookmarkedPage = new CheckBookmarkedPage(MuPDFActivity.this, bookid);
				checkBookmarkedPage.changeButtonBackground(bBookmark, core.countPages(), cntPgNo);
				
				tvPageNumber.setText(String.format("%d/%d", i + 1,core.countPages()));
				sbPageSlider.setMax(core.countPages() - 1);
				sbPageSlider.setProgress(i);
				if (SearchTaskResult.get() != null
						&& SearchTaskResult.get().pageNumber != i) {
					SearchTaskResult.set(null);
					readerView.resetupChildren();
				}
			}

			// A page that settles in view gets addHq; one that starts moving away gets removeHq.
			protected void onSettle(View v) {
				((PageView) v).addHq();
			}

			protected void onUnsettle(View v) {
				((PageView) v).removeHq();
			}

			
		};
		readerView.setAdapter(new MuPDFPageAdapter(this, core));
		makeButtonsView();

		// While dragging, only the label follows the thumb; the page changes when the thumb is
		// released.
		sbPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						readerView.setDisplayedViewIndex(seekBar.getProgress());
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						updatePageNumView(progress);
					}
				});

		bSearch.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searchModeOn();
					}
				});

		
		bCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searchModeOff();
					}
				});

		// Same exit rule as onBackPressed.
		bMainMenu.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(fromSplash)
						{
							
							Intent intent =new Intent(MuPDFActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
						else
						{
							
							
							finish();
						}
					}
				});
		// Toggles the menu list between shown and hidden. The bookmark button is hidden while the
		// list is open, since the list covers that area.
		menuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
							if(menuClick ==false)
							{
							menuClick =true;
							bBookmark.setVisibility(View.INVISIBLE);
							expand.setVisibility(View.VISIBLE);
							bBookmark.setVisibility(View.INVISIBLE);
							}
							else
							{
								menuClick =false;
								expand.setVisibility(View.INVISIBLE);
								bBookmark.setVisibility(View.VISIBLE);
							}
		
			}
		});

		// The search arrows stay disabled until the search field has text.
		bSearchBack.setEnabled(false);
		bSearchForward.setEnabled(false);

		etSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Empty text disables both arrows, and any text enables them.
				boolean haveText = s.toString().length() > 0;
				bSearchBack.setEnabled(haveText);
				bSearchForward.setEnabled(haveText);

				// Drop the previous result once the search text changes
				if (SearchTaskResult.get() != null
						&& !etSearch.getText().toString().equals(SearchTaskResult.get().txt)) {
					SearchTaskResult.set(null);
					readerView.resetupChildren();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Both the IME Done action and the Enter key search forward. Returning false lets the
		// default handling run too.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					search(1);
				return false;
			}
		});

		etSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
					search(1);
				return false;
			}
		});

		bSearchBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(-1);
			}
		});

		bSearchForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(1);
			}
		});

		// Tag "1" inserts a bookmark row with page cntPgNo, the book name, page count, current
		// date/time and bookid; any other tag deletes the row for bookid and cntPgNo.
		// CheckBookmarkedPage then runs again so the button shows the new state.
		bBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddBookmark adbm = new AddBookmark(MuPDFActivity.this);
				// Tag "1" means the current page is not bookmarked yet
				if (bBookmark.getTag().equals("1")) {
					String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
					adbm.insertEpub(cntPgNo, 0, bookname, "", core.countPages(), currentDateTimeString, bookid);
					Toast.makeText(MuPDFActivity.this, getResources().getString(R.string.bookmarked), Toast.LENGTH_SHORT).show();
				} else {
					adbm.delete(bookid, cntPgNo);
					Toast.makeText(MuPDFActivity.this, getResources().getString(R.string.removebookmark), Toast.LENGTH_SHORT).show();
				}
				checkBookmarkedPage = new CheckBookmarkedPage(MuPDFActivity.this, bookid);
				checkBookmarkedPage.changeButtonBackground(bBookmark, core.countPages(), cntPgNo);
			}
		});

		// One Dialog with a transparent background is reused by TOCFunctionality for the bookmarks
		// and notes tabs; a touch outside closes it.
		dialogView = new Dialog(MuPDFActivity.this);
		dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogView.setCanceledOnTouchOutside(true);
		addnote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addNoteFunctionality();
			}
		});
		
		
		// The saved page is read from activity preferences under "page" plus the file name, for
		// example "pagea.pdf". A file never opened starts at index 0, the first page.
		SharedPreferences prefs = getPreferences (Context.MODE_PRIVATE);
		readerView.setDisplayedViewIndex(prefs.getInt("page" + strFileName, 0));

		// Search mode is reopened after recreation only if it was saved as on and the buttons were
		// not saved as hidden.
		if (savedInstanceState != null
				&& !savedInstanceState.getBoolean("ButtonsHidden", false)
				&& savedInstanceState.getBoolean("SearchMode", false))
			searchModeOn();

		// The overlay is added after the ReaderView so it is drawn on top of the pages.
		RelativeLayout layout = new RelativeLayout(this);
		layout.addView(readerView);
		layout.addView(muPDFLayout);
		layout.setBackgroundResource(R.drawable.shelfbg);
		setContentView(layout);
		
	}
	
	@SuppressLint("NewApi")
	public void addNoteFunctionality() {
		
		final SharedPreferences preferences = AELUtil.getSharedPrefrenceInstance(MuPDFActivity.this);
		   final Dialog noteDialog = new Dialog(MuPDFActivity.this);
		   if(noteDialog.isShowing())
		   {
			   noteDialog.dismiss();
		   }
		   
		   else
		   {
		   noteDialog.setTitle(getResources().getString(R.string.addnote));
		   noteDialog.setContentView(R.layout.dialog_note);
		   
		   final Button addBtn = (Button)noteDialog.findViewById(R.id.bSaveNote);
		   final Button cancelBtn = (Button)noteDialog.findViewById(R.id.bCancelNote);
		   final Button deleteBtn = (Button)noteDialog.findViewById(R.id.bDeleteNote);
		   final EditText notes = (EditText) noteDialog.findViewById(R.id.etNote);
		   notes.setText(preferences.getString("addnotedetails", ""));
		   notes.setSelection(notes.getText().length());
		   addBtn.setEnabled(false);
		   
		   // Read once when the dialog opens; the Save handler compares the stored page with
		   // cntPgNo to choose between update and insert.
		   final int addnote_id = preferences.getInt("addnote_id", 0);
		   final int old_addnotepage= preferences.getInt("addnotepage", 0);
		   if(preferences.getString("addnotedetails", "").length()>0)
		   {
			   cancelBtn.setVisibility(View.INVISIBLE);
			   deleteBtn.setVisibility(View.VISIBLE);
		   }
		   else
		   {
			   cancelBtn.setVisibility(View.VISIBLE);
			   deleteBtn.setVisibility(View.INVISIBLE);
		   }
		   notes.addTextChangedListener(new TextWatcher(){

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(notes.getText().toString().length()>0)
		            {
		            	addBtn.setEnabled(true);
		            }
		            else
		            {
		            	addBtn.setEnabled(false);
		            }
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			   
		   });
		   // Deletes the stored note by id, then clears all three note keys so the next dialog
		   // starts empty.
		   deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					AddNote addNote = new AddNote(MuPDFActivity.this);
					addNote.delete(preferences.getInt("addnote_id", 0));
					Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0);
					editor.putInt("addnote_id", 0);
					editor.commit();
					noteDialog.dismiss();
					Toast.makeText(MuPDFActivity.this, getResources().getString(R.string.noteDeleted), Toast.LENGTH_SHORT).show();
				}
		   });
		   // Clears the text and page keys; the stored id stays until it is overwritten.
		   cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Editor editor = preferences.edit();
				editor.putString("addnotedetails", "");
				editor.putInt("addnotepage", 0);
				editor.commit();
				noteDialog.dismiss();
				
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				
				final String text=notes.getText().toString();
				AddNote adbm = new AddNote(MuPDFActivity.this);
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				// A stored page equal to the current page updates the picked note by its id;
				// otherwise a new note is inserted. Once cntPgNo is at least 1, cleared
				// preferences (page 0) always lead to an insert. The note list sets cntPgNo to the
				// note's page before opening the dialog, so a picked note leads to an update.
				if(old_addnotepage == cntPgNo)
			     {
				   
				   if(text.length()>0)
			       {	
					   adbm.update(cntPgNo,bookname,core.countPages(),currentDateTimeString,text,addnote_id);
					   Editor editor = preferences.edit();
					   editor.putString("addnotedetails", "");
					   editor.putInt("addnotepage", 0);
					   editor.commit();
			    	   Toast.makeText(MuPDFActivity.this, getResources().getString(R.string.noteUpdated), Toast.LENGTH_SHORT).show();
			    	   
					   noteDialog.dismiss();
			       }
			    	else
			    	{
			    		 addBtn.setEnabled(false);
			    	}
			     }
			     else
			     {
			    	  if(text.length()>0)
			          {	 
			    		  ReaderDB readerDB = new ReaderDB();
			    		  
			    		  // The id for the new note comes from ReaderDB.getNewNoteId.
			    		  int addnote_id = readerDB.getNewNoteId(MuPDFActivity.this);
			    		  adbm.insert(addnote_id,bookid,cntPgNo,bookname,core.countPages(),currentDateTimeString,text);
			             
			    		  Toast.makeText(MuPDFActivity.this, getResources().getString(R.string.noteCreated), Toast.LENGTH_SHORT).show();
			    		 
			    		  noteDialog.dismiss();
			          }
			    	  else
			    	  {
			    		  addBtn.setEnabled(false);
			    	  }
			      }
			}
		});
		// However the dialog is left, the back key included, the picked note is cleared.
		noteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				
				Editor editor = preferences.edit();
				editor.putString("addnotedetails", "").commit();
				editor.putInt("addnotepage", 0).commit();
			}
		});
		
		noteDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {

			Editor editor = preferences.edit();
			editor.putString("addnotedetails", "").commit();
			editor.putInt("addnotepage", 0).commit();
		}
		});
		
		noteDialog.show();
		}
	}
	
	/**
	 * Deletes addnotePDF rows that match the book title and the stored note text, then clears the
	 * stored text. Any exception is printed and the method continues.
	 */
	public void deleteNoteFunctionality() {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			
			db.execSQL("delete from addnotePDF where fld_booktitle=? and fld_addnote=?",
					new Object[] { String.valueOf(bookname), spCommon.getString("addnotedetails","") });
			editCommon.putString("addnotedetails","").commit();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Picks the bookmark image from the tag while the bookmarks/notes dialog is open: "0" shows
	 * the bookmarked image, any other tag the light image.
	 */
	public void buttonClick()
	{
		if(bBookmark.getTag().equals("0"))
		{	
		 bBookmark.setImageResource(R.drawable.bookmarked);	
		}
		else
		{
			bBookmark.setImageResource(R.drawable.ligbookmark);
		}
		
		
		
	}
	
	/**
	 * Same rule when the dialog closes, except an unbookmarked page gets the dark image.
	 */
	public void buttonDismiss()
	{
		if(bBookmark.getTag().equals("0"))
		{	
			bBookmark.setImageResource(R.drawable.bookmarked);
		}
		else
		{
			bBookmark.setImageResource(R.drawable.dkbookmark);	
		}
		
	}
	@SuppressLint("NewApi")
	public void ShareFunctionality() 
	{
		
		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_share,null);
		final AlertDialog alertDialog = new AlertDialog.Builder(MuPDFActivity.this).create();
		alertDialog.setTitle(R.string.share);
		alertDialog.setView(layout);
		Button FBBtn = (Button)layout.findViewById(R.id.bFacebook);
		Button TwitBtn = (Button)layout.findViewById(R.id.bTwitter);
		
		TextView	view1		= (TextView)layout.findViewById(R.id.textView1);
			
			FBBtn.setOnClickListener(new OnClickListener() {
				
				

				@Override
				public void onClick(View v) {
					NetworkStatus net = new NetworkStatus(MuPDFActivity.this);
					
					if(net.getstatus())
					{
					// The share percentage is the current 1-based page over the page count; page 5
					// of 10 gives 5/10*100 = 50. Facebook gets it rounded to a whole number.
					float percentage = ((float)cntPgNo/((float) core.countPages()) *100);
					
					percentage = Math.round(percentage);
					
					new FacebookPost(MuPDFActivity.this,percentage,strFileName);
					}
					else
					{
						AlertDialog.Builder ad1 = new AlertDialog.Builder(MuPDFActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null);
		    			ad1.show();
					}
					
					
					alertDialog.dismiss();
					buttonDismiss();
				} 
			});
			
			TwitBtn.setOnClickListener(new OnClickListener() {
				
				

				@Override
				public void onClick(View v) {
					NetworkStatus net = new NetworkStatus(MuPDFActivity.this);
					
					if(net.getstatus())
					{
						// Twitter gets two decimals: page 1 of 3 gives 33.333… and then 33.33.
						// Locale.US makes the decimal separator a dot, which Float.parseFloat
						// needs.
						float percentage = (float)cntPgNo/((float)core.countPages()) *((float) 100.0);
						
						percentage = Float.parseFloat(String.format(Locale.US, "%.2f", percentage));
					new Twitter(MuPDFActivity.this,percentage,strFileName);
					}
					else
					{
						 AlertDialog.Builder ad1 = new AlertDialog.Builder(MuPDFActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null);
		    			ad1.show();
					}
					alertDialog.dismiss();
					buttonDismiss();
				}
			});
			alertDialog.show();	
	}
	@SuppressLint("NewApi")
	public void BrightnessFunctionality() 
	{
		
		
    	final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_brightness,null);		
		final AlertDialog alertDialog = new AlertDialog.Builder(MuPDFActivity.this).create();
		alertDialog.setTitle(R.string.childBrightness);
		alertDialog.setView(layout);
		SeekBar seekbar = (SeekBar)layout.findViewById(R.id.seekBar1);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		float brightnessValue = spCommon.getFloat("brightness", layoutParams.screenBrightness);
		int progressvalue =(int) (100*brightnessValue);
		
		seekbar.setProgress(progressvalue);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					
						// systemBackLightValue is on the 0..255 scale.
						if(systemBackLightValue>20)
						{
							android.provider.Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,systemBackLightValue);
							Editor editor = spCommon.edit();
							editor.putFloat("brightness", backLightValue);
							editor.commit();
							alertDialog.dismiss();
						}
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						if(systemBackLightValue>20)
						{
							backLightValue = ((float)progress+20)/100;
							Common.changeBrightness(MuPDFActivity.this, backLightValue); 
						}
						
					}
				});	
				
		alertDialog.show();	
			
	}
	private void adjustBrightness() 
	{
		 float brightnessValue = spCommon.getFloat("brightness", 0);
		 
		  WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); 
		  if(brightnessValue==0)
			{
			  brightnessValue = (float) 0.3;
			}
		  systemBackLightValue = (int) (255*brightnessValue);
		  layoutParams.screenBrightness= brightnessValue;
		  getWindow().setAttributes(layoutParams);
		  android.provider.Settings.System.putInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS,systemBackLightValue);	
	}
		

	@SuppressLint("NewApi")
	public void TOCFunctionality() 
	{
		
	if(!dialogView.isShowing())
	{
		buttonClick();
		dialogView.setContentView(R.layout.dialog_pdf_toc);
		final TabHost tabs = (TabHost) dialogView.findViewById(R.id.tabhost);

		
	
		tabs.setup();
		
	
		TabHost.TabSpec bookmarkSpec =tabs.newTabSpec(getResources().getString(R.string.bookmark));
		bookmarkSpec.setIndicator(getResources().getString(R.string.bookmark));
		bookmarkSpec.setContent(R.id.bookmarklist);
		tabs.addTab(bookmarkSpec);
				
				
		ListView bookmark_listView = (ListView)tabs.findViewById(R.id.bookmarklist);
		ArrayList<Object> itemList = new ArrayList<Object>();
		itemList.clear();
		BookmarkAdapter adapter = null;
		if(getBookmarkDetails(itemList))
		{
			
			if(itemList.size()>0)
			{
				adapter  = new BookmarkAdapter(MuPDFActivity.this, itemList);
				bookmark_listView.setAdapter(adapter);
			}	
		}
			
	
		bookmark_listView.setOnItemClickListener(new listClick(adapter,dialogView));
	
	
		TabHost.TabSpec notesSpec =tabs.newTabSpec(getResources().getString(R.string.notes));
		notesSpec.setIndicator(getResources().getString(R.string.notes));
		notesSpec.setContent(R.id.notes_list);
		tabs.addTab(notesSpec);
		
		ListView notes_listView = (ListView)tabs.findViewById(R.id.notes_list);
		ArrayList<Object> nitemList = new ArrayList<Object>();
		nitemList.clear();
		AddNoteAdapter nadapter = null;
		if(getNotesDetails(nitemList))
		{
			
			if(nitemList.size()>0)
			{
				nadapter  = new AddNoteAdapter(MuPDFActivity.this, nitemList);
				notes_listView.setAdapter(nadapter);
			}	
		}
		
	
		// Every tab title is styled the same: white, 20 sp, centred, with extra bottom padding.
		for(int i=0;i< tabs.getTabWidget().getChildCount();i++) { 

            TextView x = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 

            x.setPadding(8, 9, 8, 22);

            x.setTextColor(Color.WHITE);

            x.setTextSize(20);
            x.setGravity(Gravity.CENTER);

            
           }
		// Index 1 is the Notes tab, because it was added second.
		tabs.setCurrentTab(1);
		
		notes_listView.setOnItemClickListener(new listClick_note(nadapter,dialogView));
		
		dialogView.show();
			
		// Dismissing the dialog restores the bookmark button's dark or bookmarked image.
		dialogView.setOnDismissListener(new OnDismissListener() {
				
			@Override
			public void onDismiss(DialogInterface dialog) {
					dialogView.dismiss();
					buttonDismiss();
			}
		});
	}
	else
	{
		dialogView.dismiss();
	}
		
	}


	/**
	 * Adds one NotesBean per addnote row of this book, reading columns by name. It returns true
	 * once rows were read and false when there are none. Exceptions are swallowed, so a failed
	 * query also reports false.
	 */
	protected boolean getNotesDetails(ArrayList<Object> itemList) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		boolean state = false;

		try {
			Cursor c;

			c = db.rawQuery("select * from addnote where book_id=?",
					new String[] { String.valueOf(bookid) });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {

					AddObjectToList_Notes(itemList,c.getInt(c.getColumnIndex("page_number")),
							c.getInt(c.getColumnIndex("total_page")),
							c.getString(c.getColumnIndex("book_title")),c.getString(c.getColumnIndex("date_time")),
							c.getString(c.getColumnIndex("add_note")),
							c.getInt(c.getColumnIndex("addnote_id")));

				} while (c.moveToNext());
				state = true;

			}

			c.close();
			db.close();
		} catch (Exception e) {
			// Query failures are ignored
		}
		return state;

	}
	
	private void AddObjectToList_Notes(ArrayList<Object> itemList,
			int pagenumber, int totalpage, String titlename,String dattime,String text,int addnote_id) {

		NotesBean bean = new NotesBean();
		bean.setPagenumber(pagenumber);
		bean.setTotalpage(totalpage);
		bean.setTitlename(titlename);
		bean.setDattime(dattime);
		bean.setNoted_text(text);
		bean.setAddnote_id(addnote_id);
		itemList.add(bean);
	
	}
    
	/**
	 * Stores the picked note's id, text and page in the shared preferences and sets cntPgNo to its
	 * page. It jumps to that page only if it differs from the current one. Then it opens the note
	 * dialog, which finds the stored page equal to cntPgNo and updates the note, and closes the
	 * list dialog.
	 */
	class listClick_note implements OnItemClickListener {
		
	    AddNoteAdapter adapter;
	    Dialog mDialog;
	    public listClick_note(AddNoteAdapter badapter, Dialog dialog) {
			adapter = badapter;
			mDialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			 NotesBean bean = (NotesBean) adapter.getItem(position);
		     if(cntPgNo != bean.getPagenumber())
				{
					editCommon.putInt("addnote_id", bean.getAddnote_id()).commit();		
					editCommon.putString("addnotedetails", bean.getNoted_text()).commit();
					editCommon.putInt("addnotepage", bean.getPagenumber()).commit();
					cntPgNo = bean.getPagenumber();
					readerView.setDisplayedViewIndex(bean.getPagenumber()-1);
					addNoteFunctionality();
				}
				else
				{
					
					editCommon.putInt("addnote_id", bean.getAddnote_id()).commit();		
					editCommon.putString("addnotedetails", bean.getNoted_text()).commit();
					editCommon.putInt("addnotepage", bean.getPagenumber()).commit();
					cntPgNo = bean.getPagenumber();
					addNoteFunctionality();
				}
		     mDialog.dismiss();
		}
		
		
	} 

	
	/**
	 * Jumps to the bookmarked page, converting its 1-based number to a view index, and closes the
	 * list dialog.
	 */
	class listClick implements OnItemClickListener {

	    BookmarkAdapter adapter;
	    Dialog mDialog;
	    public listClick(BookmarkAdapter badapter, Dialog dialog) {
			adapter = badapter;
			mDialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			 BookmarkBean bean = (BookmarkBean) adapter.getItem(position);
			 readerView.setDisplayedViewIndex(bean.getPagenumber()-1);
			 mDialog.dismiss();
		}
		
		
	} 

	


	/**
	 * Same pattern as getNotesDetails, over the bookmark table: true only when rows for bookid
	 * were read.
	 */
	protected boolean getBookmarkDetails(ArrayList<Object> itemList) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		boolean state = false;

		try {
			Cursor c;

			c = db.rawQuery("select * from bookmark where book_id=?",
					new String[] { String.valueOf(bookid) });

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {

					AddObjectToList(itemList,
							c.getString(c.getColumnIndex("book_id")),
							c.getInt(c.getColumnIndex("page_number")),c.getString(c.getColumnIndex("date_time")),
							c.getInt(c.getColumnIndex("total_page")),
							c.getString(c.getColumnIndex("book_title")));

				} while (c.moveToNext());
				state = true;

			}

			c.close();
			db.close();
		} catch (Exception e) {
			// Query failures are ignored
		}
		return state;

	}

	/**
	 * Builds a BookmarkBean from the title, page, total pages and date/time of one row.
	 */
	private void AddObjectToList(ArrayList<Object> itemList, String bmtext,
			int pagenumber, String dattime,int totalpage,String titTxt) {

		BookmarkBean bean = new BookmarkBean();
		bean.setTitlename(titTxt);
		bean.setPagenumber(pagenumber);
		bean.setTotalpage(totalpage);
		bean.setDattime(dattime);
		
		
		itemList.add(bean);
	
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-negative result code is taken as the view index to display.
		if (resultCode >= 0)
			readerView.setDisplayedViewIndex(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (strFileName != null && readerView != null) {
			outState.putString("FileName", strFileName);

			// Store current page in the prefs against the file name,
			// so that we can pick it up each time the file is loaded
			// Other info is needed only for screen-orientation change,
			// so it can go in the bundle
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page" + strFileName, readerView.getDisplayedViewIndex());
			edit.commit();
		}

		// The flags are written only when set; createUI reads a missing key as false.
		if (!mButtonsVisible)
			outState.putBoolean("ButtonsHidden", true);

		if (mTopBarIsSearch)
			outState.putBoolean("SearchMode", true);

		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cancels any running search so its task stops at the next page check; the current page is
		// saved as in onSaveInstanceState.
		killSearch();

		if (strFileName != null && readerView != null) {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("page" + strFileName, readerView.getDisplayedViewIndex());
			edit.commit();
		}
	}

	

	public void onDestroy() {
		// core becomes null after release, and callbacks that check core, such as onMoveToChild,
		// updatePageNumView and search, then return early.
		if (core != null)
			core.onDestroy();
		core = null;
		super.onDestroy();
	}

	void searchModeOn() {
		mTopBarIsSearch = true;
		
		
		etSearch.requestFocus();
		showKeyboard();
		// showNext switches the top bar to the search bar; searchModeOff switches back with
		// showPrevious.
		mTopBarSwitcher.showNext();
	}

	void searchModeOff() {
		mTopBarIsSearch = false;
		hideKeyboard();
		mTopBarSwitcher.showPrevious();
		SearchTaskResult.set(null);
		// Make the ReaderView act on the change to SearchTaskResult
		// via overridden onChildSetup method.
		readerView.resetupChildren();
	}

	void updatePageNumView(int index) {
		if (core == null)
			return;
		// Converts the 0-based index to the "n/total" label, so index 0 of 8 shows "1/8".
		tvPageNumber.setText(String.format("%d/%d", index + 1,core.countPages()));
	}

	/**
	 * Inflates the overlay and keeps its views in fields that the listeners in createUI and
	 * createMenu use. The bookmark tag starts at "1", meaning not bookmarked.
	 */
	void makeButtonsView() {
		muPDFLayout = getLayoutInflater().inflate(R.layout.activity_mupdf,null);
		sbPageSlider = (SeekBar) muPDFLayout.findViewById(R.id.pageSlider);
		tvPageNumber = (TextView) muPDFLayout.findViewById(R.id.pageNumber);
		bSearch = (Button) muPDFLayout.findViewById(R.id.searchButton);
		bCancel = (Button) muPDFLayout.findViewById(R.id.cancel);
		mTopBarSwitcher = (ViewSwitcher) muPDFLayout.findViewById(R.id.switcher);
		bSearchBack = (Button) muPDFLayout.findViewById(R.id.searchBack);
		bSearchForward = (Button) muPDFLayout.findViewById(R.id.searchForward);
		etSearch = (EditText) muPDFLayout.findViewById(R.id.searchText);
		bBookmark = (ImageButton) muPDFLayout.findViewById(R.id.BMButton);
		bBookmark.setTag("1");
		bMainMenu = (Button) muPDFLayout.findViewById(R.id.library);
		addnote = (ImageButton) muPDFLayout.findViewById(R.id.addnote);
		menuBtn = (ImageView) muPDFLayout.findViewById(R.id.menu);
		
		bookNameDis =(TextView) muPDFLayout.findViewById(R.id.bookName);
		
	}

	void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(etSearch, 0);
	}

	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	void killSearch() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
	}

	/**
	 * direction is 1 (forward) or -1 (back), and it is also the step per page. With no current
	 * result, the search starts on the displayed page, so that page is included. Otherwise it
	 * starts one page past the result page, so with a result on index 4, forward begins at 5. It
	 * stops at the first page with hits, at either end of the document, or when cancelled.
	 */
	void search(int direction) {
		hideKeyboard();
		if (core == null)
			return;
		killSearch();

		final ProgressDialogX progressDialog = new ProgressDialogX(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		Drawable drawable = getResources().getDrawable(R.drawable.slider_progress);
		progressDialog.setProgressDrawable(drawable);
		progressDialog.setTitle(getString(R.string.searching_));
		progressDialog.setOnCancelListener(new OnCancelListener() {

			
			public void onCancel(DialogInterface dialog) {
				killSearch();
			}
		});
		// Progress runs over page indexes, so the bar's maximum is the page count.
		progressDialog.setMax(core.countPages());

		mSearchTask = new AsyncTask<Integer, Integer, SearchTaskResult>() {
			@Override
			protected SearchTaskResult doInBackground(Integer... params) {
				int index;

				if (SearchTaskResult.get() == null)
					index = readerView.getDisplayedViewIndex();
				else
					index = SearchTaskResult.get().pageNumber+ params[0];

				while (index >= 0
						&& index < core.countPages() && !isCancelled()) {
					// Reports the index about to be searched so the progress bar follows the scan.
					publishProgress(index);
					RectF searchHits[] = core.searchPage(index, etSearch.getText().toString());

					if (searchHits != null && searchHits.length > 0)
						return new SearchTaskResult(etSearch.getText().toString(), index, searchHits);

					// Steps the scan one page in the search direction; falling past either end
					// ends the loop with null.
					index += params[0];
				}
				return null;
			}

			@Override
			protected void onPostExecute(SearchTaskResult result) {
				// Cancelling the dialog also runs its cancel listener, which clears mSearchTask
				// through killSearch.
				progressDialog.cancel();
				if (result != null) {
					
					// Ask the ReaderView to move to the resulting page
					readerView.setDisplayedViewIndex(result.pageNumber);
					SearchTaskResult.set(result);
					// Make the ReaderView act on the change to SearchTaskResult
					// via overridden onChildSetup method.
					readerView.resetupChildren();
				}
				else
				{
					// No page matched in the searched direction, so a not-found dialog is built
					// from the shared builder.
					alertDialog.setTitle(R.string.text_not_found);
			    	AlertDialog alert = alertDialog.create();
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",(DialogInterface.OnClickListener)null);
					alert.show();
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				progressDialog.cancel();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				progressDialog.setProgress(values[0].intValue());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is shown only if the search has not already cancelled it within the
				// delay.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (!progressDialog.isCancelled()) {
							progressDialog.show();
						}
					}
				}, SEARCH_PROGRESS_DELAY);
			}
		};

		mSearchTask.execute(Integer.valueOf(direction));
	}

	protected void showBrightnessSettings() {
		
		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_brightness,null);		
		final AlertDialog alertDialog = new AlertDialog.Builder(MuPDFActivity.this).create();
		alertDialog.setTitle(R.string.childBrightness);
		alertDialog.setView(layout);
		// The dialog window is sized to 600 by 400 pixels.
		alertDialog.getWindow().setLayout(600,400);
		final SeekBar seekbar = (SeekBar)layout.findViewById(R.id.seekBar1);
		seekbar.setMax(100);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		float brightnessValue = spCommon.getFloat("brightness", layoutParams.screenBrightness);
		int progressvalue =(int) (100* brightnessValue);
		
		seekbar.setProgress(progressvalue);
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					
							Editor editor = spCommon.edit();
							editor.putFloat("brightness", backLightValue);
							editor.commit();
							alertDialog.dismiss();
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
							if(progress>=15)
							{
								seekbar.setProgress(progress);
							}
							backLightValue = ((float)progress)/100;
							WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
							layoutParams.screenBrightness = backLightValue; 
							getWindow().setAttributes(layoutParams);
					}
				});	
		alertDialog.show();	
	}
	
	
}
