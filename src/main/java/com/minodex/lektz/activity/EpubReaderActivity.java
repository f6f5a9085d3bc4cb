package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.minodex.lektz.adapter.AddNoteAdapterEpub;
import com.minodex.lektz.adapter.BookmarkAdapterEpub;
import com.minodex.lektz.adapter.ItemsAdapter;
import com.minodex.lektz.adapter.SlideMenuAdapter;
import com.minodex.lektz.asyntask.GetDataSyncAsyncTask;
import com.minodex.lektz.asyntask.SyncDataWithServerAsyncTask;
import com.minodex.lektz.audiovideo.GetEpubAudioPathDetailsLogin;
import com.minodex.lektz.audiovideo.GetEpubImagePathDetailsLogin;
import com.minodex.lektz.audiovideo.GetEpubVideoOPSPathDetails;
import com.minodex.lektz.audiovideo.GetEpubVideoPathDetailsLogin;
import com.minodex.lektz.audiovideo.PlayVideo;
import com.minodex.lektz.bean.BookmarkBean;
import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.bean.NotesBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.asyntask.SearchAsynTask;
import com.minodex.lektz.external.CheckBookmarkedPage;
import com.minodex.lektz.external.DecryptionProcess;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.extractor.ContentCreator;
import com.minodex.lektz.net.facebook.FacebookPost;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ReadFile;
import com.minodex.lektz.util.Theme;
import com.agimind.widget.SlideHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.londatiga.android.Twitter;

public class EpubReaderActivity extends Activity {

	/**
	 * Window brightness in the 0..1 range that WindowManager.LayoutParams.screenBrightness uses;
	 * loaded from the "brightness" preference and changed live by the brightness slider.
	 */
	private float backLightValue = 0.3F;
	private ImageButton bERBookmark, bERNote;
	/**
	 * Taken by PageBackAsyncTask and PageCountAsyncTask around their spin loops, so only one of
	 * them is waiting in the background at a time.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Runs the delayed main-thread steps: the 750 ms chapter reload, the 999 ms layout script and
	 * the 1000 ms reveal in delayOneSecond.
	 */
	private Handler delayHandler = new Handler();

	private RelativeLayout rlERWhite;
	private LinearLayout llERHome, HeaderLayout, FooterLayout;
	private WebView wvERRenderView;
	private String strAnchor, bookname, book_fileid;
	private String strImgTag;
	/**
	 * 1-based page inside the current chapter. It is static, so it outlives this instance; the
	 * home button and back press reset it to 1.
	 */
	private static int currentPageIndex = 1;
	/**
	 * Page the reader was on before a font-size or orientation change; setPageCount scales it to
	 * the new page count once the new layout reports in.
	 */
	private static int currentPage_Index = 1;
	private int videoCount;
	private TextView tvERTitle, tvERPageCount;
	/**
	 * Position in links of the chapter on screen; shared by the page math, the bookmark and note
	 * rows, and the progress percentage.
	 */
	private int index;
	public static String[] links;
	private static String[] chapterIDs;
	/**
	 * audioFilePaths and videoFilePaths hold the full paths from the last selectAudio or
	 * selectVideo query, in the same order as the names shown in the chooser, so the tapped item
	 * index picks the file.
	 */
	private static String[] audioFilePaths;
	private static String[] videoFilePaths;
	/**
	 * One player shared by every audio icon; audioPlayer stops and releases it before creating the
	 * next, so only one clip plays at a time.
	 */
	private static MediaPlayer mp;
	/**
	 * Maps a table-of-contents href to its chapter title. Bookmark and note inserts look up
	 * links[index] here, so a chapter that the contents do not list by that exact path gets a null
	 * title.
	 */
	private HashMap<String, String> linkAndChapter = new HashMap<String, String>();
	/**
	 * Default choice per menu group (font, theme, share, alignment), seeded in initUI and
	 * overwritten by child clicks for font and share.
	 */
	private HashMap<String, String> checked = new HashMap<String, String>();
	private SlideMenuAdapter expandAdapter;
	private ExpandableListView elvERMenu;
	private LinearLayout llERMenu, llPageProgressDialog;
	private Dialog dialogView;

	/**
	 * Width in pixels of one CSS column, reported by the layout script as window.innerWidth; the
	 * divisor when a pixel offset is turned into a page number.
	 */
	private int columnWidth;
	/**
	 * True once the layout script has reported a page count for the current load; onPageFinished
	 * clears it, and flings are ignored while it is false.
	 */
	private boolean loaded;
	/**
	 * When true, PageBackAsyncTask leaves the reveal to delayOneSecond instead of showing the
	 * WebView at once.
	 */
	private boolean pageDelayed;
	private ProgressDialog progressDialog;
	/**
	 * tocLinks and chapterNames are parallel lists: the contents row at position n shows
	 * chapterNames[n] and opens tocLinks[n].
	 */
	private ArrayList<String> tocLinks = new ArrayList<String>();
	private ArrayList<String> chapterNames = new ArrayList<String>();
	private ArrayList<String> clickedPositions = new ArrayList<String>();
	public ArrayList<String> getClickedPositions() {
		return clickedPositions;
	}

	/**
	 * Taken from the "FromSplash" extra; decides whether leaving the reader starts MainActivity
	 * before finishing.
	 */
	private boolean fromSplash;
	/**
	 * Video file picked in the chooser in openMedia, read back through getVideoPath.
	 */
	private static String videoPath = "";
	private float density;
	/**
	 * Default WebView font size; 23 is also the zero point of the font slider, so slider progress
	 * p gives size 23 + p.
	 */
	private int fontSize = 23;
	private int systemBackLightValue;
	private SharedPreferences preferences;

	GetEpubVideoPathDetailsLogin videoPathDetails;
	GetEpubAudioPathDetailsLogin audioPathDetails;
	GetEpubImagePathDetailsLogin imagePathDetails;
	StringBuffer str;
	Matcher mAudio;
	Pattern pAudio;
	private GetEpubVideoOPSPathDetails videoOPSPathDetails ;
	private int audioCount,imageCount;
	/**
	 * audioFlag and videoFlag are set by the tag rewriters when at least one tag matched; only
	 * then is the rewritten text used.
	 */
	boolean audioFlag;
	boolean videoFlag;
	boolean imageFlag = false;
	/**
	 * Margin in pixels reported by the first onPageFinished script through setColumnGap; twice
	 * this value is taken off the column height. Chapter changes reset it to 0.
	 */
	private int columnGap;
	/**
	 * Side margin as a percent of the width, chosen per screen size in screenDensitySize.
	 */
	private int marginValue;
	/**
	 * mWebViewHeight and mWebViewWidth hold the WebView size after rounding to whole CSS pixels
	 * and back; the layout script uses them as column width and height.
	 */
	private int mWebViewHeight;
	private int mWebViewWidth;
	/**
	 * Raised by setColumnWidth from the layout script. PageBackAsyncTask spins until it is true,
	 * so clearing it before a load makes the task wait for that load's layout.
	 */
	private volatile boolean pageBack;
	/**
	 * Folder of the chapter RenderAsyncTask decrypted last; audio paths are resolved against it,
	 * with a database lookup as the fallback when it is empty.
	 */
	public static String opsPath="";
	public static String ImagePath;
	public static String alignment="";
	String inBuf="";
	String posterImagValue="";
	String posterImage="";
	/**
	 * PAGE_HTML1 and PAGE_HTML hold the script block built for the latest audio or video tag; it
	 * is appended right after that tag's replacement.
	 */
	String PAGE_HTML1="";
	String PAGE_HTML2="";
	String tempImg="";
	String PAGE_HTML="";
	private TextView tvSectionName;
	private TextView tvSectionCount;
	private TextView tvPageCount;
	private TextView tvTotalBookProgressPercentage;
	private ProgressBar pbTotalBookProgress;
	private SeekBar sbSection;
	/**
	 * Pages in the current chapter; 0 means not yet measured. setPageCount only stores a count
	 * while it is 0 and PageCountAsyncTask waits while it is 0, so every chapter change must zero
	 * it first.
	 */
	private volatile int pageCount;
	private int popupValue;
	private SeekBar sbPageCount;
	private int unit_scroll_height;
	private int unit_scroll_width;
	private int html_unit_width;
	private int html_unit_height;
	private CheckBookmarkedPage checkBookmarkPage;
	/**
	 * Set just before a relayout caused by font size or orientation, so the next setPageCount
	 * rescales the page position once and then clears it.
	 */
	private boolean config;
	/**
	 * A fling counts only with more than 100 px of horizontal travel and more than 200 px/s
	 * horizontal speed.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private boolean clicked;
	/**
	 * When true, the next PageBackAsyncTask lands on the last page of the chapter. LeftToRight
	 * sets it when stepping back into the previous chapter; doJavaScript, setXY and setPageCount
	 * clear it.
	 */
	private boolean pageBackIndicator = true;
	/**
	 * True when the smallest screen side is at most 720 dp; onStart then shortens long titles.
	 */
	private boolean smallTablet;
	private SlideHolder mSlideHolder;


	/**
	 * Binds every view, sets up the WebView with the "interface" bridge for layout callbacks and
	 * the "AndroidFunction" bridge for media taps, builds the gesture detector and the shared
	 * dialog, picks margins and seeds menu defaults. It must run after setContentView and before
	 * actionUI, which attaches listeners to these fields.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {

		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mSlideHolder.setDirection(-1);
		elvERMenu =(ExpandableListView) findViewById(R.id.elvERMenu);
		elvERMenu.setGroupIndicator(null);
		elvERMenu.setDividerHeight(3);
		llERMenu=(LinearLayout) findViewById(R.id.llERMenu);
		expandAdapter = new SlideMenuAdapter(this);
		elvERMenu.setAdapter(expandAdapter);
		rlERWhite = (RelativeLayout) findViewById(R.id.rlERWhite);
		tvERTitle = (TextView) findViewById(R.id.tvERTitle);
		tvERPageCount = (TextView) findViewById(R.id.tvERPageCount);
		wvERRenderView = (WebView) findViewById(R.id.wvERRenderView);	
		llERHome = (LinearLayout) findViewById(R.id.llERHome);
		HeaderLayout = (LinearLayout) findViewById(R.id.rlERHeader);
		FooterLayout = (LinearLayout) findViewById(R.id.rlERFooter);
		bERBookmark = (ImageButton) findViewById(R.id.bERBookmark);
		// Initial tag of the bookmark button; its touch handler compares the tag with "1" to
		// choose between adding and removing a bookmark.
		bERBookmark.setTag(1);
		bERNote = (ImageButton) findViewById(R.id.bERNote);
		llPageProgressDialog = (LinearLayout) findViewById(R.id.llPageProgressDialog);
		llPageProgressDialog.setVisibility(View.INVISIBLE);
		tvSectionName = (TextView) findViewById(R.id.tvSectionName);
		tvSectionCount = (TextView) findViewById(R.id.tvSectionCount);
		tvPageCount = (TextView) findViewById(R.id.tvPageCount);
		tvTotalBookProgressPercentage  = (TextView) findViewById(R.id.tvTotalBookProgressPercentage);
		pbTotalBookProgress = (ProgressBar) findViewById(R.id.pbTotalBookProgress);
		sbSection = (SeekBar) findViewById(R.id.sbSection);
		sbPageCount = (SeekBar) findViewById(R.id.sbPageCount);
		
		wvERRenderView.setWebViewClient(new MyWebViewClient());
		wvERRenderView.getSettings().setJavaScriptEnabled(true);
		wvERRenderView.addJavascriptInterface(new JSInterface(), "interface");
		wvERRenderView.setHorizontalScrollBarEnabled(false);
		wvERRenderView.setVerticalScrollBarEnabled(false);
		// A 100% scale with no overview or wide viewport keeps CSS pixels at density units, which
		// the width and height conversion in onPageFinished depends on.
		wvERRenderView.setInitialScale(100);
		wvERRenderView.getSettings().setLoadWithOverviewMode(false);
		wvERRenderView.getSettings().setUseWideViewPort(false);
		// Returns false, so touches pass through; actionUI later replaces this listener.
		wvERRenderView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}  
		});
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		wvERRenderView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");	
		// Fed from dispatchTouchEvent rather than from the WebView, so it sees every touch on the
		// screen.
		gestureDetector = new GestureDetector(this, new GestureSwipeDetector());
		// One transparent, title-less dialog reused by the contents view, the reader settings and
		// the share actions; the show methods check isShowing to toggle it.
		dialogView = new Dialog(this, android.R.style.Theme_Dialog);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogView.setCanceledOnTouchOutside(true);
		// Sets marginValue before any chapter is laid out, since both layout scripts read it.
		screenDensitySize();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		checked.put("font", "Arial");
		checked.put("theme", "White");
		checked.put("share", "Facebook");
		checked.put("alignment", "Publisher Default");
	}	

	/**
	 * Attaches every listener inside one try block, so an exception stops the remaining listeners
	 * from being attached.
	 */
	private void actionUI() {
		try {
			sbSection.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Dropping the section slider opens chapter index at page 1; currentPageIndex
					// 1 makes initializeRenderWebView zero pageCount and recount.
					currentPageIndex  = 1;
					initializeRenderWebView();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// index follows the slider while dragging; the label is 1-based, so progress 4
					// in a 12-chapter book shows "5 / 12".
					index = progress;
					tvSectionCount.setText(new StringBuilder(String.valueOf(index + 1)).append(" / ").append(links.length));
				}
			});

			sbPageCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Moves to the page chosen in onProgressChanged without reloading the chapter.
					goToPage(currentPageIndex, false);					
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only drags move currentPageIndex (progress 0 gives page 1); changes set from
					// code only refresh the labels.
					if(fromUser)
						currentPageIndex = progress + 1;
					tvPageCount.setText(new StringBuilder(String.valueOf(currentPageIndex)).append(" / ").append(pageCount));
					// Whole-book percent is finished chapters plus the read fraction of this one,
					// divided by the chapter count. Example: index 2, page 3 of 6, 10 chapters
					// gives (0.5 + 2) / 10 × 100 = 25.
					float readPercentage = ((float)currentPageIndex/ (float)pageCount) + ((float)index);
					readPercentage = readPercentage / links.length;
					readPercentage = readPercentage * 100;
					readPercentage = Math.round(readPercentage);
					pbTotalBookProgress.setProgress((int)readPercentage);
				}
			});

			llERMenu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSlideHolder.toggle();
				}
			});
			elvERMenu.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

					// Groups 0 to 3 act at once and return true so the list does not expand; every
					// other position returns false so the list expands and shows its choices.
					boolean status = true;
					if(groupPosition == 0){
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						mSlideHolder.toggle();
						showSearchDialog();
					}else if(groupPosition == 1){
						mSlideHolder.toggle();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						showTOCDialog();
					}else if(groupPosition == 2){
						mSlideHolder.toggle();
						showBrightnessSettings();
					}else if(groupPosition == 3){
						mSlideHolder.toggle();
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						showGotoDialog();
					}else if(groupPosition == 4){
						status = false;
					}else if(groupPosition == 5){
						status = false;
					}else if(groupPosition == 6){
						status = false;
					}else if(groupPosition == 7){
						status = false;
					}else if(groupPosition == 8){
						status = false;
					}else{
						status = false;
					}

					return status;
				}
			});

			elvERMenu.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
					// Shows the check mark on the tapped row before the label is dispatched.
					ImageView selected = (ImageView)v.findViewById(R.id.selected); 
					selected.setVisibility(View.VISIBLE);
					boolean status = false;
					String selectedChild  = (String) expandAdapter.getChild(groupPosition, childPosition);
					String newfontname;
					if(selectedChild.equals("Arial") || selectedChild.equals("Times New Roman") ||
							selectedChild.equals("Courier New") || selectedChild.equals("Droid Serif Italic")){
						checked.put("font", selectedChild);
					}

					if(selectedChild.equals("White") || selectedChild.equals("Sepia")  ||
							selectedChild.equals("Night Mode")  || selectedChild.equals( "الأبيض") ||
							selectedChild.equals("بني داكن") || selectedChild.equals( "الوضع الليلي"))
					{
						Common.setEpubMenuCheck("theme", selectedChild);
					}

					if(selectedChild.equals("Facebook") || selectedChild.equals("Twitter")){
						checked.put("share", selectedChild);
					}
					// clickedPositions toggles: the first tap on a label adds it and a second tap
					// on the same label removes it; the list is exposed through
					// getClickedPositions.
					if (!clickedPositions.contains(selectedChild)) {
						clickedPositions.add(selectedChild);
					} else {
						clickedPositions.remove(selectedChild);
					}

					// Each font branch saves "fontName" and applies it to the loaded page at once;
					// onPageFinished reapplies the saved value after every later load.
					if (selectedChild.equals("Arial")) {					
						preferences.edit().putString("fontName", "Arial").commit();
						newfontname = "Arial";
						Theme theme = new Theme();
						theme.FontThemeApply(wvERRenderView, newfontname);
						Common.setEpubMenuCheck("font", selectedChild);	
						status = true;
					} else if (selectedChild.equals("Times New Roman")) {
						preferences.edit().putString("fontName", "Times New Roman").commit();
						newfontname = "Times New Roman";
						Theme theme = new Theme();
						theme.FontThemeApply(wvERRenderView, newfontname);
						Common.setEpubMenuCheck("font", selectedChild);	
						status = true;
					} else if (selectedChild.equals("Courier New")) {
						preferences.edit().putString("fontName", "Courier New").commit();
						newfontname = "Courier New";
						Theme theme = new Theme();
						theme.FontThemeApply(wvERRenderView, newfontname);
						Common.setEpubMenuCheck("font", selectedChild);	
						status = true;
					} else if(selectedChild.equals("Publisher Default") || selectedChild.equals("الناشر افتراضي"))
					{
						initializeRenderWebView();
						preferences.edit().putString("alignment","left").commit();
						Common.setEpubMenuCheck("alignment", selectedChild);

						status  = true;
					}
					else if(selectedChild.equals("Left") || selectedChild.equals("غادر"))
					{
						// Alignment branches restyle the current page through pageAlignment and
						// save the value that onPageFinished reapplies on each load.
						pageAlignment("left");
						preferences.edit().putString("alignment","left").commit();
						Common.setEpubMenuCheck("alignment", selectedChild);

						status  = true;
					}
					else if(selectedChild.equals("Right") || selectedChild.equals("حق"))
					{
						pageAlignment("right");
						preferences.edit().putString("alignment","right").commit();
						Common.setEpubMenuCheck("alignment", selectedChild);

						status = true;
					}
					else if(selectedChild.equals("Justify") || selectedChild.equals("برر"))
					{
						pageAlignment("justify");
						preferences.edit().putString("alignment","justify").commit();
						Common.setEpubMenuCheck("alignment", selectedChild);

						status = true;
					}
					else if(selectedChild.equals("White") || selectedChild.equals("الأبيض"))
					{
						String fontColor = "#000000";
						String backgroundColor = "#FFFFFF"; 
						Editor edit_Common = preferences.edit();
						edit_Common.putString("bgcolor", "#FFFFFF");
						edit_Common.putString("fontcolor", "#000000");
						edit_Common.commit();
						Theme theme = new Theme();
						theme.ThemeApply(wvERRenderView, fontColor,
								backgroundColor);
						status = true;
					}
					else if(selectedChild.equals("Sepia") || selectedChild.equals("بني داكن"))
					{
						Editor edit_Common = preferences.edit();
						edit_Common.putString("bgcolor", "#eae6db");
						edit_Common.putString("fontcolor", "#000000");
						edit_Common.commit();
						String fontColor = "#000000";
						String backgroundColor = "#eae6db";
						Theme theme = new Theme();
						theme.ThemeApply(wvERRenderView, fontColor,
								backgroundColor);
						status = true;
					}
					else if (selectedChild.equals("Night Mode") || selectedChild.equals( "الوضع الليلي"))
					{
						Editor edit_Common = preferences.edit();
						edit_Common.putString("bgcolor", "#000000");
						edit_Common.putString("fontcolor", "#FFFFFF");
						edit_Common.commit();
						String fontColor = "#FFFFFF";
						String backgroundColor = "#000000";
						Theme theme = new Theme();
						theme.ThemeApply(wvERRenderView, fontColor,
								backgroundColor);
						status = true;
					}
					else  if(selectedChild.equals("Facebook"))
					{
						mSlideHolder.toggle();	
						dialogView.show();
						NetworkStatus net1 = new NetworkStatus(EpubReaderActivity.this);
						if (net1.getstatus()) {
							float readPercentage = ((float)currentPageIndex/ (float)pageCount) + ((float)index);
							readPercentage = readPercentage / links.length;
							readPercentage = readPercentage * 100;							
							readPercentage = Math.round(readPercentage);
							new FacebookPost(EpubReaderActivity.this, readPercentage,"");						
						} else { // if internet is not connected
							new AlertDialog.Builder(EpubReaderActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
						}
						dialogView.dismiss();
						status = true;
					}

					else  if(selectedChild.equals("Twitter"))
					{
						mSlideHolder.toggle();
						dialogView.show();
						NetworkStatus net1 = new NetworkStatus(getApplicationContext());
						// Twitter gets the same percentage without rounding, for example 24.6.
						float readPercentage = ((float)currentPageIndex/ (float)pageCount) + ((float)index);
						readPercentage = readPercentage / links.length;
						readPercentage = readPercentage * 100;

						if (net1.getstatus()) {
							new Twitter(EpubReaderActivity.this, readPercentage,"");					
						} else { // if internet is not connected
							new AlertDialog.Builder(EpubReaderActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
						}
						dialogView.dismiss();
						status = true;
					}

					else if(selectedChild.equals("Font Size") || selectedChild.equals("حجم الخط"))
					{
						showFontSettings();	
						status = true;
					}

					else if(selectedChild.equals("Portrait") || selectedChild.equals("صورة"))
					{
						Common.orientation_E = "Portrait";
						Common.orientation_A = "صورة";
						config = true;
						Common.totalPageCount = pageCount;
						pageCount = 0;
						currentPage_Index = currentPageIndex;
						AELUtil.setOrientation(EpubReaderActivity.this);
						status = true;
					}

					else if(selectedChild.equals("Landscape") || selectedChild.equals("صور الطبيعة"))
					{
						Common.orientation_E = "Landscape";
						Common.orientation_A = "صور الطبيعة";
						config = true;
						Common.totalPageCount = pageCount;
						pageCount = 0;
						currentPage_Index = currentPageIndex;
						AELUtil.setOrientation(EpubReaderActivity.this);
						status = true;
					}
					else if(selectedChild.equals("Sleep") || selectedChild.equals("نوم"))
					{
						status = false;
					}else if(selectedChild.equals("RTL") )
					{								
						status = true;
					}	

					return status;
				}
			});


			// Consumes only ACTION_MOVE, so a drag cannot scroll the strip of columns, while taps
			// and link clicks still reach the WebView; swipes are caught earlier in
			// dispatchTouchEvent.
			wvERRenderView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					return (action == MotionEvent.ACTION_MOVE);
				}
			});

			// Returning true consumes the long press, which stops the WebView's own long-press
			// handling.
			wvERRenderView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});

			wvERRenderView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			});

			wvERRenderView.setWebChromeClient(new WebChromeClient() {
				public boolean onJsAlert(WebView view, String url, String message, JsResult result)
				{
					return super.onJsAlert(view, url, message, result);
				}
			});

			// On release it puts back the saved system brightness and deletes this book's media
			// rows and its unpacked folder. Then, depending on the network, on how the reader was
			// launched and on whether the book id contains "sideload", it offers a sync, opens
			// MainActivity or just finishes.
			llERHome.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
					{				

						Editor editor = preferences.edit();
						index = 0;
						currentPageIndex = 1;
						int BackLightValue = preferences.getInt("Originalbrightness", 0);
						// Puts back the system brightness saved under "Originalbrightness", which
						// is 0 if none was saved.
						Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BackLightValue);
						editor.commit();
						NetworkStatus networkinfo = new NetworkStatus(EpubReaderActivity.this);

						ReaderDB readerDB = new ReaderDB();
						readerDB.DeleteAudioVideoImagesDB(EpubReaderActivity.this,book_fileid);

						if (networkinfo.getstatus()) {
							if (fromSplash == false) {
								if (networkinfo.getstatus()) {
									if (!book_fileid.contains("sideload")) {
										AELUtil.deleteDirectory(new File(preferences.getString("filepath", "")));
										showAlertForSyncLocal2Server();
									} else {
										File file = new File(preferences.getString("filepath", ""));
										AELUtil.deleteDirectory(file);									
										finish();								
									}
								} else {							
									File file = new File(preferences.getString("filepath", ""));
									AELUtil.deleteDirectory(file);
									finish();
								}
							}
							else {
								// When launched from the splash screen the library is started
								// before finishing, since there is no screen behind this one to
								// return to.
								File file = new File(preferences.getString("filepath", ""));
								AELUtil.deleteDirectory(file);							
								Intent intent = new Intent(EpubReaderActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							File file = new File(preferences.getString("filepath", ""));
							AELUtil.deleteDirectory(file);
							if(fromSplash==true){
								Intent intent = new Intent(EpubReaderActivity.this, MainActivity.class);
								startActivity(intent);
							}	
							finish();
						}
					}
					return true;
				}
			}
					);

			bERBookmark.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						AddBookmark adbm = new AddBookmark(EpubReaderActivity.this);
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);						

						// With tag "1" a bookmark row is inserted for this page and chapter.
						// Otherwise the page saved under "bookmarkedpage" is deleted and that
						// preference is reset to 0.
						if(bERBookmark.getTag().equals("1")){
							String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
							if (linkAndChapter.size() != 0) {
								// The chapter title comes from linkAndChapter; when the contents
								// map is empty an empty title is stored.
								adbm.insertEpub(currentPageIndex, index, preferences.getString("bookname",""), linkAndChapter.get(links[index]), pageCount, currentDateTimeString,preferences.getString("bookid", ""));
							} else {
								adbm.insertEpub(currentPageIndex, index, preferences.getString("bookname",""), "", pageCount, currentDateTimeString,preferences.getString("bookid", ""));
							}

							Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.bookmarked), Toast.LENGTH_SHORT).show();
						} else {
							adbm.delete(preferences.getString("bookid", ""), index, preferences.getInt("bookmarkedpage", 0));
							preferences.edit().putInt("bookmarkedpage", 0).commit();
							Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.removebookmark), Toast.LENGTH_SHORT).show();
						}
						// Rebuilt for the current chapter so the button background reflects the
						// change just made.
						checkBookmarkPage = new CheckBookmarkedPage(EpubReaderActivity.this,preferences.getString("bookid", ""),index);
						checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);
					}
					return true;
				}
			});  

			bERNote.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_DOWN is ignored, but returning true keeps the ACTION_UP coming, and
					// the note dialog opens on that.
					if(event.getAction() == MotionEvent.ACTION_DOWN){

					}else if(event.getAction() == MotionEvent.ACTION_UP){
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						showNoteDialog();
					}
					return true;    
				}
			});      

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view,String Override_url) {
			// Web links open in an external viewer, and returning true keeps the WebView from
			// navigating itself.
			if (Override_url.startsWith("http") || Override_url.startsWith("www")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Override_url));
				startActivity(intent);
			} else {

				String tempid = Override_url;

				int found = tempid.indexOf('#');
				if(found > 0){
					String url = tempid.substring(0, found);
					int i;
					for (i =0; i <links.length ; i++) {
						String linkvalue= "file://" + links[i].replace("\\","/");
						if (linkvalue.equals(url)){
							strAnchor = tempid.substring(found + 1, tempid.length());
							preferences.edit();
							index = i;
							pageCount = 0;
							currentPageIndex= 1;
						}
					}	
					preferences.edit().putBoolean("tocfunc", true).commit();
				}
				else{
					String url = tempid;
					int i;
					for (i=0 ;i<links.length;i++){
						String linkvalue= "file://" + links[i].replace("\\","/");
						if (linkvalue.equals(url)){
							preferences.edit();
							index = i;
							pageCount = 0;
							currentPageIndex = 1;
						}
					}	
					preferences.edit().putBoolean("tocfunc", true).commit();
				}
				// Re-renders even when no chapter matched; index is then unchanged and the current
				// chapter reloads.
				initializeRenderWebView();
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onPageFinished(WebView view, String murl) {
			if (murl.startsWith("http") || murl.startsWith("www")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(murl));
				startActivity(intent);
			}else{
				boolean status = false;
				String tempid = murl;	
				int found = tempid.indexOf('#');

				// An anchor into a known chapter resets the position and reloads that chapter.
				// Otherwise only the anchor is kept, so the layout script below jumps to it in the
				// page that just loaded.
				if(found > 0){
					String url = tempid.substring(0, found);
					int i;
					for (i = 0; i < links.length; i++) {
						String linkvalue= "file://" + links[i].replace("\\","/");
						if (linkvalue.equals(url)){		
							status = true;
							strAnchor = tempid.substring(found + 1, tempid.length());
							preferences.edit();
							index = i;							
							pageCount = 0;
							currentPageIndex = 1;
						}
					}	

					if(!status)
						strAnchor = tempid.substring(found + 1, tempid.length());
					else
						initializeRenderWebView();
				}else{
					// Without an anchor, index is only brought in line with the loaded URL; the
					// page count is kept.
					String url = tempid;
					int i;
					for (i = 0; i < links.length; i++) {
						String linkvalue = "file://" + links[i].replace("\\","/");
						if (linkvalue.equals(url)){
							preferences.edit();
							index = i;
						}
					}	
				}

				// Cleared until the layout script reports a page count, which blocks flings
				// against a layout that is not ready.
				loaded = false;	
				preferences.edit().putBoolean("bookmarkClick", false).commit();
				// Font size, colours, font and alignment are reapplied on every load, because each
				// chapter load starts from the book's own styles.
				wvERRenderView.getSettings().setDefaultFontSize(fontSize);		

				Theme theme = new Theme();
				theme.ThemeApply(wvERRenderView, preferences.getString("fontcolor", "#000000"), preferences.getString("bgcolor", "#FFFFFF"));
				theme.FontThemeApply(wvERRenderView, preferences.getString("fontName", "Arial"));
				pageAlignment(preferences.getString("alignment", "left"));	

				density = AELUtil.getDensity(EpubReaderActivity.this);					

				// Device pixels become whole CSS pixels and back again; at density 1.5 the CSS
				// value is made even first so the product is a whole pixel count. Example: 1085 px
				// / 1.5 = 723, made 722, back to 1083 px.
				int w = wvERRenderView.getWidth(); 
				int h = wvERRenderView.getHeight();

				html_unit_width  = (int) (w/density);
				html_unit_height = (int) (h/density);	

				if(density == 1.5){
					html_unit_width  = html_unit_width - (html_unit_width%2); 
					html_unit_height = html_unit_height - (html_unit_height%2); 
				}

				unit_scroll_width = (int) (density * html_unit_width);
				unit_scroll_height = (int) (density * html_unit_height);

				mWebViewWidth = unit_scroll_width;
				mWebViewHeight = unit_scroll_height;

				// Reports the side margin in pixels through setColumnGap; for example width 1080
				// with margin 11 gives 118.
				String js1 = "var d = document.getElementsByTagName('body')[0];" +
						"var botval1 = parseInt((" + (mWebViewWidth * marginValue) + ")/100);" +
						"window.interface.setColumnGap(botval1);";

				wvERRenderView.loadUrl("javascript:(function(){" +js1+"})()");			

				// The layout runs 999 ms later, and columnGap is read only then, when this
				// Runnable builds the script, so the value reported just above can be included in
				// the column height.
				delayHandler.postDelayed(new Runnable() {
					public void run() {

						// Caps images at 80%, makes each column as wide as the view and as tall as
						// the view minus twice the margin, pads the body, and counts pages.
						// Example: scrollWidth 3000, padval 40, innerWidth 720 gives ceil((3000 −
						// 120) / 720) = 4.
						String js = "var d = document.getElementsByTagName('body')[0];" +
								"var images = document.getElementsByTagName('img');" +
								"for(var i = 0; i < images.length; i++) {" +
								"images[i].style.maxWidth='80%';" +
								"images[i].style.maxHeight='80%';" +
								"}" +
								"var padval = parseInt((screen.width*" + marginValue + ")/100);" +
								"d.style['-webkit-column-gap'] = (padval*2)+'px';" +
								"d.style['-webkit-column-width'] = '"+ mWebViewWidth +"px';" +							
								"d.style.height= '"+ (mWebViewHeight - (columnGap*2))+"px';" +
								"d.style['padding-left']=padval+'px';" +
								"d.style['padding-right']=padval+'px';" +
								"d.style['padding-top']=padval+'px';d.style['margin-left']='0px';d.style['margin-right']='0px';" +
								"d.style['margin-top']=0+'px';d.style['margin-bottom']='0px';" +
								"var pageCount1 = Math.ceil((document.body.scrollWidth-(3*padval)) / window.innerWidth);" +
								"window.interface.setPageCount(pageCount1);" +
								"window.interface.setColumnWidth(window.innerWidth);";

						// With an anchor, the appended function reads the target element's left
						// edge and passes it to setXY, which turns it into a page; strAnchor is
						// cleared so later loads do not jump again.
						if (strAnchor != null) {						
							js = js + "function f(){var r = document.getElementById('" +
									strAnchor + "').getBoundingClientRect();" +  
									"return r.left; } " + "window.interface.setXY(f());";

							wvERRenderView.loadUrl("javascript:(function(){" +js+"})()");						
							strAnchor = null;
						} else{						
							wvERRenderView.loadUrl("javascript:(function(){" +js+"})()");
						}
					}
				}, 999);

				super.onPageFinished(view, murl);
			}
		}
	}	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the language before setContentView, so the layout and the menu labels below load in
		// the chosen language.
		super.onCreate(savedInstanceState);
		Common.setLanguage(EpubReaderActivity.this);
		setContentView(R.layout.activity_epub_reader);
		if (getIntent().getExtras() != null) {
			fromSplash = getIntent().getExtras().getBoolean("FromSplash");
		}
		initUI();
		actionUI();
		// Nine groups; their order must match the position checks in onGroupClick.
		expandAdapter.arrGroupelements = new String[9];
		expandAdapter.arrGroupelements[0] = getResources().getString(R.string.menuSearch);
		expandAdapter.arrGroupelements[1] = getResources().getString(R.string.menuTOC);
		expandAdapter.arrGroupelements[2] = getResources().getString(R.string.childBrightness);
		expandAdapter.arrGroupelements[3] = getResources().getString(R.string.menuGoto);		
		expandAdapter.arrGroupelements[4] = getResources().getString(R.string.menuFont);
		expandAdapter.arrGroupelements[5] = getResources().getString(R.string.menuTextAlignment);
		expandAdapter.arrGroupelements[6] = getResources().getString(R.string.menuThemes);
		expandAdapter.arrGroupelements[7] = getResources().getString(R.string.menuShare);		
		expandAdapter.arrGroupelements[8] = getResources().getString(R.string.menuAdvancedSettings);

		// preferences is first set here; the listeners attached above read it only when they fire.
		getPrefrenceValues();
		getDeviceSize();

		NetworkStatus networkStatus = new NetworkStatus(EpubReaderActivity.this);
		// When online and "sideoladsync" is not set, a server-to-local sync is offered first; both
		// answers then start loading, as does the offline path.
		if (networkStatus.getstatus()) {					
			if(preferences.getBoolean("sideoladsync", false) == false)
				showAlertForSyncServerWithLocal();
			else
				startLoadingProcess();
		} else {
			startLoadingProcess();
		}
	}

	/**
	 * Same clean-up as the home button, but the book folder is always deleted before deciding, and
	 * the library screen is never started.
	 */
	public void onBackPressed() {
		try {							
			index = 0;
			currentPageIndex=1;
			int BackLightValue = preferences.getInt("Originalbrightness", 0);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BackLightValue);
			NetworkStatus networkinfo = new NetworkStatus(EpubReaderActivity.this);

			File file = new File(preferences.getString("filepath", ""));
			AELUtil.deleteDirectory(file);
			
			ReaderDB readerDB = new ReaderDB();
			readerDB.DeleteAudioVideoImagesDB(EpubReaderActivity.this,book_fileid);
			if (networkinfo.getstatus()) {
				if (!book_fileid.contains("sideload")) {
					showAlertForSyncLocal2Server();
				} else {							
					finish();								
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the app language on every configuration change this activity handles itself.
		Common.setLanguage(EpubReaderActivity.this);
		super.onConfigurationChanged(newConfig);
	}	


	/**
	 * Yes starts the local-to-server sync. No deletes the book named by the last segment of the
	 * "path" preference and closes; for example "/books/title.epub" gives "title.epub".
	 */
	private void showAlertForSyncLocal2Server() {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable: the book's files are already deleted, so the screen must close.
			builder.setCancelable(false);
			builder.setMessage(getResources().getString(R.string.syncserver));
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new SyncDataWithServerAsyncTask(EpubReaderActivity.this).execute();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					String path = preferences.getString("path", "");
					String bookname = path.substring(path.lastIndexOf("/") + 1,path.length());
					AELUtil.deleteBooks(EpubReaderActivity.this, bookname);
					finish();
				}
			});			
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Yes starts GetDataSyncAsyncTask and starts loading at the same time, without waiting for the
	 * sync to finish.
	 */
	private void showAlertForSyncServerWithLocal(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setMessage(getResources().getString(R.string.syncserver));
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {						
					new GetDataSyncAsyncTask(EpubReaderActivity.this).execute();
					startLoadingProcess();
					dialog.dismiss();
				}	            	
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startLoadingProcess();
					dialog.dismiss();	            		
				}	            	
			});
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}	

	/**
	 * Reads saved settings and applies the saved brightness; 0.3 gives systemBackLightValue 76.
	 * Any exception is swallowed and the field defaults stay.
	 */
	private void getPrefrenceValues(){
		try{
			preferences = AELUtil.getSharedPrefrenceInstance(this);
			
			fontSize = preferences.getInt("fontSize", 23);
			book_fileid = preferences.getString("book_id", "");
			bookname = preferences.getString("bookname", "");
			backLightValue = preferences.getFloat("brightness", 0.3F);			
			systemBackLightValue = (int) (backLightValue * 255);
			Common.changeBrightness(EpubReaderActivity.this, backLightValue);
		}catch(Exception e){
		}
	}

	/**
	 * Classes the screen by its smaller side in dp. Example: 1280 × 800 px at density 1 is 800 dp,
	 * not small; the same pixels at density 2 give 400 dp, small.
	 */
	private void getDeviceSize(){
		try{    		
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			float scaleFactor = metrics.density;       
			int widthInPixels = metrics.widthPixels;
			int heightInPixels = metrics.heightPixels;

			float widthDp = widthInPixels / scaleFactor;
			float heightDp = heightInPixels / scaleFactor;	    
			float smallestWidth = Math.min(widthDp, heightDp);

			if (smallestWidth > 720) {
				smallTablet = false;
			}else {
				smallTablet = true;
			}

		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens a bookmark chosen in the contents dialog's bookmark tab. Its constructor points the
	 * activity's shared dialogView at the dialog passed in.
	 */
	class ListClickListener implements OnItemClickListener {

		private BookmarkAdapterEpub adapter;

		public ListClickListener(BookmarkAdapterEpub badapter, Dialog dialog) {
			this.adapter = badapter;
			dialogView = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Editor edit_Common;
			BookmarkBean bean = (BookmarkBean) adapter.getItem(position);			
			edit_Common = preferences.edit();
			// In the same chapter the stored page is scaled to today's page count with integer
			// division, so the ceil sees a whole number. Example: page 5 of 8 with 12 pages now
			// gives 60 / 8 = 7.
			if (index ==  bean.getChapterid()) {
				currentPageIndex = (int)Math.ceil(bean.getPagenumber() * (pageCount) / bean.getTotalpage());
				edit_Common.putInt("bookmarktotalpage", bean.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putBoolean("NoteClick", false).commit();
				edit_Common.putBoolean("bookmarkClick", true).commit();
				goToPage(currentPageIndex, false);
				checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);
				dialogView.dismiss();
			} else {
				// For another chapter, the stored page and total are saved so the waiting task can
				// scale them once the new chapter's count is known.
				index = bean.getChapterid();
				edit_Common.putInt("bookmarkpagenumber", bean.getPagenumber()).commit();
				edit_Common.putInt("bookmarktotalpage", bean.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putBoolean("NoteClick", false).commit();
				edit_Common.putBoolean("bookmarkClick", true).commit();

				int pagenow = 1;
				// Each map entry is read as page (key) over total (value) and scaled by the
				// current pageCount; the loop overwrites pagenow, so the last entry wins. An empty
				// map leaves page 1.
				if (!CheckBookmarkedPage.map.isEmpty()) {
					Set<Map.Entry<Object, Object>> set = CheckBookmarkedPage.map.entrySet();
					Iterator<Map.Entry<Object, Object>> i = set.iterator();
					while (i.hasNext()) {
						Map.Entry<Object, Object> me = i.next();
						pagenow = (int)(pageCount / (Float.parseFloat(me.getValue().toString())) * (Float.parseFloat(me.getKey().toString())));
					}
				}

				// The bookmark's total becomes pageCount. If pagenow is 1, initializeRenderWebView
				// zeroes and recounts it; otherwise this total stands, because setPageCount only
				// fills a zero count.
				currentPageIndex = pagenow;
				pageCount = bean.getTotalpage();
				initializeRenderWebView();
				dialogView.dismiss();
			}
		}
	}

	/**
	 * Opens a note chosen in the notes tab, following the same same-chapter and other-chapter
	 * paths as ListClickListener. It also saves the note's text and id so that the note dialog
	 * opens filled in once the page is reached.
	 */
	class NoteListClickListener implements OnItemClickListener {

		private AddNoteAdapterEpub adapter;

		public NoteListClickListener(AddNoteAdapterEpub badapter, Dialog dialog) {
			this.adapter = badapter;
			dialogView = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NotesBean bean = (NotesBean) adapter.getItem(position);
			if (index ==  bean.getChapterindex()) {

				currentPageIndex = (int)Math.ceil(bean.getPagenumber() * (pageCount) / bean.getTotalpage());
				Editor edit_Common = preferences.edit();
				edit_Common.putString("addnotedetails", bean.getNoted_text()).commit();
				edit_Common.putInt("addnote_id", bean.getAddnote_id()).commit();
				edit_Common.putInt("addnotepage", currentPageIndex).commit();
				// NoteClick makes goToPage open the note dialog once and then clear the flag.
				edit_Common.putBoolean("NoteClick", true).commit();				
				dialogView.dismiss();
				goToPage(currentPageIndex, false);
			} else {	    			
				Editor edit_Common = preferences.edit();
				index = bean.getChapterindex();			
				edit_Common.putInt("notespagenumber", bean.getPagenumber()).commit();
				edit_Common.putInt("notestotalpage", bean.getTotalpage()).commit();
				edit_Common.putBoolean("loadautolastpage", false).commit();
				edit_Common.putInt("addnote_id", bean.getAddnote_id()).commit();
				edit_Common.putString("addnotedetails", bean.getNoted_text()).commit();
				edit_Common.putBoolean("NoteClick", true).commit();
				edit_Common.putBoolean("bookmarkClick", false).commit();
				int pagenow = 1;

				if (!CheckBookmarkedPage.map.isEmpty()) {
					Set<Map.Entry<Object, Object>> set = CheckBookmarkedPage.map.entrySet();
					Iterator<Map.Entry<Object, Object>> i = set.iterator();
					while (i.hasNext()) {
						Map.Entry<Object, Object> me = i.next();
						pagenow = (int)(pageCount / (Float.parseFloat(me.getValue().toString())) * (Float.parseFloat(me.getKey().toString())));
					}
				}

				currentPageIndex = pagenow;
				pageCount = bean.getTotalpage();
				dialogView.dismiss();
				initializeRenderWebView();
			}
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		try {
			// Orientation labels reset to portrait on every start.
			Common.orientation_E = "Portrait";
			Common.orientation_A = "صورة";

			preferences = AELUtil.getSharedPrefrenceInstance(this);

			// On small screens a title over 30 characters is cut to its first 27 plus ".."; a
			// 35-character title therefore shows 29 characters.
			if (smallTablet) {
				if (bookname.length() > 30) {
					tvERTitle.setText(new StringBuilder(String.valueOf(bookname.substring(0, 27))).append(".."));
				} else {
					tvERTitle.setText(bookname);
				}
			}else{
				tvERTitle.setText(preferences.getString("bookname",""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showNoteDialog() {
		final Dialog dialogView = new Dialog(this);
		dialogView.setCanceledOnTouchOutside(true);

		if(dialogView.isShowing())
		{
			dialogView.dismiss();
		}
		else {	
			dialogView.setTitle(getResources().getString(R.string.addnote));
			dialogView.setContentView(R.layout.dialog_note);
			final Button addBtn = (Button) dialogView.findViewById(R.id.bSaveNote);
			final Button cancelBtn = (Button) dialogView.findViewById(R.id.bCancelNote);
			final Button deleteBtn = (Button) dialogView.findViewById(R.id.bDeleteNote);
			final EditText notes = (EditText) dialogView.findViewById(R.id.etNote);

			dialogView.show();
			// Filled from "addnotedetails"; text there means an existing note, so Delete replaces
			// Cancel.
			notes.setText(preferences.getString("addnotedetails", ""));
			notes.setSelection(notes.getText().toString().length());

			// Save stays off until an edit leaves the text non-empty.
			addBtn.setEnabled(false);

			if(preferences.getString("addnotedetails", "").length() > 0){
				cancelBtn.setVisibility(View.INVISIBLE);
				deleteBtn.setVisibility(View.VISIBLE);
			}else{
				cancelBtn.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.INVISIBLE);
			}

			notes.addTextChangedListener(new TextWatcher(){
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start,int count, int after){}
				public void onTextChanged(CharSequence s, int start,int before, int count){
					if(notes.getText().toString().length() > 0){
						addBtn.setEnabled(true);
					}else{
						addBtn.setEnabled(false);
					}
				}
			}); 

			deleteBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AddNote addNote = new AddNote(EpubReaderActivity.this);
					// Deletes by the id saved under "addnote_id", then clears the three note
					// preferences so the next dialog opens empty.
					addNote.delete(preferences.getInt("addnote_id", 0));

					Editor editor = preferences.edit();
					editor.putString("addnotedetails", "");
					editor.putInt("addnotepage", 0);
					editor.putInt("addnote_id", 0);					
					editor.commit();
					Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteDeleted) , Toast.LENGTH_LONG).show();

					dialogView.dismiss();
				}
			});   

			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Editor editor = preferences.edit();
					editor.putString("addnotedetails", "").commit();
					editor.putInt("addnotepage", 0).commit();
					dialogView.dismiss();			    
				}
			}); 
			addBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  	    	

					String text = notes.getText().toString();
					AddNote addNote = new AddNote(EpubReaderActivity.this);
					String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

					// "addnotepage" equal to this page means the note opened from the list is
					// being edited, so it is updated by id. Otherwise a new row is inserted with
					// the next id from getNewNoteId.
					if(preferences.getInt("addnotepage",0) == currentPageIndex){ 
						if(text.length() > 0){
							addNote.update(currentPageIndex, preferences.getString("bookname",""), pageCount, currentDateTimeString, text, preferences.getInt("addnote_id", 0));	        	
							Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteUpdated), Toast.LENGTH_SHORT).show();
							Editor editor = preferences.edit();

							editor.putString("addnotedetails", "");
							editor.putInt("addnotepage", 0);
							editor.putInt("addnote_id", 0);					
							editor.commit();

							dialogView.dismiss();
						}else{
							addBtn.setEnabled(false);
						}
					}else{
						if(text.length() > 0){ 
							ReaderDB readerDB = new ReaderDB();
							int maxEntry =readerDB.getNewNoteId(EpubReaderActivity.this);

							if (linkAndChapter.size() != 0) {
								addNote.insertEpub(maxEntry, currentPageIndex, index, preferences.getString("bookname",""), linkAndChapter.get(links[index]), pageCount, currentDateTimeString, text,preferences.getString("bookid", ""));
							} else {
								addNote.insertEpub(maxEntry, currentPageIndex, index, preferences.getString("bookname",""), "", pageCount, currentDateTimeString, text,preferences.getString("bookid", ""));
							}
							Toast.makeText(EpubReaderActivity.this, getResources().getString(R.string.noteCreated), Toast.LENGTH_SHORT).show();	        				      	    						

							dialogView.dismiss();
						}else{
							addBtn.setEnabled(false);
						}
					}

					dialogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {	    						 
						}
					});	  
				}
			});
		}
	}

	/**
	 * Picks the margin percent and popupValue from the screen size class and returns popupValue.
	 * Normal screens set only the margin, so popupValue keeps its earlier value.
	 */
	public int screenDensitySize() {	
		try{
			if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				popupValue = 38;
				marginValue = 7;
			}else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)== Configuration.SCREENLAYOUT_SIZE_NORMAL) {	         
				marginValue = 11;
			}
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
			{
				popupValue = 140;
				marginValue = 10 ;
			}else if( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
			{
				popupValue = 140;
				marginValue = 4 ;
			}
			else{
				popupValue = 80;
				marginValue = 6;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return popupValue;

	}    

	/**
	 * Posts with a progress of 0 through Facebook or Twitter when online, and shows a connection
	 * message otherwise.
	 */
	protected void showShareDialog() {		    
		View view = ((LayoutInflater) EpubReaderActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_share, null);		    
		final AlertDialog alertDialog = new AlertDialog.Builder(EpubReaderActivity.this).create();	    
		alertDialog.setTitle(R.string.share);		    
		alertDialog.setView(view);		    
		Button bFacebook = (Button) view.findViewById(R.id.bFacebook);
		Button bTwitter = (Button) view.findViewById(R.id.bTwitter);		    
		bFacebook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkStatus net = new NetworkStatus(EpubReaderActivity.this);			        
				if (net.getstatus()) {
					new FacebookPost(EpubReaderActivity.this, (float)0,"");
				} else { // if internet is not connected
					new AlertDialog.Builder(EpubReaderActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
				}
				alertDialog.dismiss();

			}
		});

		bTwitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkStatus net1 = new NetworkStatus(EpubReaderActivity.this);			        
				if (net1.getstatus()) {
					new Twitter(EpubReaderActivity.this, (float)0,"");
				} else { // if internet is not connected
					new AlertDialog.Builder(EpubReaderActivity.this).setMessage(R.string.unabletoconnect).setNeutralButton("ok", null).show();
				}
				alertDialog.dismiss();

			}
		});

		alertDialog.show();
	}

	protected void showFontSettings() {

		mSlideHolder.toggle();
		View view = ((LayoutInflater) EpubReaderActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_font_setting, null);		    
		final AlertDialog alertDialog = new AlertDialog.Builder(EpubReaderActivity.this).create();	    
		alertDialog.setTitle(R.string.font_setting);		    
		alertDialog.setView(view);
		SeekBar seekbar = (SeekBar) view.findViewById(R.id.sbFont);		    
		// The slider starts at fontSize − 23; for example a saved size of 28 puts it at 5.
		seekbar.setProgress(fontSize - 23);		    
		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the new size is saved and config is set with the old count and page
				// saved, so the relayout keeps the reader at the same proportion of the chapter.
				config = true;	      
				Common.totalPageCount = pageCount;
				pageCount = 0;
				currentPage_Index = currentPageIndex;	     
				Editor editor = preferences.edit();			    		
				editor.putInt("fontSize", fontSize);			    		
				editor.commit();
				initializeRenderWebView();
				alertDialog.dismiss();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}		    	

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {						
				fontSize = progress + 23;
			}			    
		});		    
		alertDialog.show();
	}

	/**
	 * Toggles the shared dialog. The RTL switch saves "rtl_settings", which reverses which swipe
	 * direction moves forward.
	 */
	protected void showReaderSettings() {
		try {
			if(dialogView.isShowing())
			{
				dialogView.dismiss();
			}else {
				dialogView.setContentView(R.layout.dialog_reader_setting);
				dialogView.show();
				final ToggleButton rtl_toggle_btn = (ToggleButton) dialogView.findViewById(R.id.rtlToggle);

				if(preferences.getBoolean("rtl_settings", false))
				{
					rtl_toggle_btn.setChecked(true);
				}else{
					rtl_toggle_btn.setChecked(false);
				}
				final Editor editor = preferences.edit();		    	

				rtl_toggle_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if(!rtl_toggle_btn.isChecked()){
							editor.putBoolean("rtl_settings", false).commit();
							dialogView.dismiss();
						} else{		
							editor.putBoolean("rtl_settings", true).commit();
							dialogView.dismiss();
						}		    											
					}
				});								
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showBrightnessSettings(){

		View view = ((LayoutInflater) EpubReaderActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_brightness, null);		    
		final AlertDialog alertDialog = new AlertDialog.Builder(EpubReaderActivity.this).create();	    
		alertDialog.setTitle(R.string.childBrightness);		    
		alertDialog.setView(view);
		// Fixed size of 600 × 400 pixels, whatever the screen.
		alertDialog.getWindow().setLayout(600, 400);

		final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekBar1);	
		seekbar.setMax(100);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();		
		// Starts from the saved brightness, with the window's current value as the fallback;
		// slider position = value × 100.
		float f = preferences.getFloat("brightness", layoutParams.screenBrightness);
		int progressvalue = (int) (f*100);
		seekbar.setProgress(progressvalue);

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Only the release saves the value; dragging changes just this window's
				// brightness.
				Editor editor = preferences.edit();
				editor.putFloat("brightness", backLightValue);
				editor.commit();
				alertDialog.dismiss();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// The slider stops at 15, so the screen never goes dark.
				if (progress < 15) {
					progress = 15;
				}
				seekbar.setProgress(progress);
				backLightValue = (float)(progress)/100;
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				layoutParams.screenBrightness = backLightValue;
				getWindow().setAttributes(layoutParams);
			}
		});
		alertDialog.show();
	}
	/**
	 * Requires at least one character and passes the lower-cased query and the WebView to
	 * SearchAsynTask.
	 */
	private void showSearchDialog() {		    
		View view = ((LayoutInflater) EpubReaderActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_search, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(EpubReaderActivity.this).create();
		alertDialog.setTitle(getResources().getString(R.string.search));  
		alertDialog.setView(view);
		final EditText etSearch =  (EditText) view.findViewById(R.id.etSearch);	    
		Button go = (Button) view.findViewById(R.id.Go);

		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(etSearch.getText().toString().length() >= 1){
					alertDialog.dismiss();
					new SearchAsynTask(EpubReaderActivity.this,etSearch.getText().toString().toLowerCase(),wvERRenderView).execute();
				}
			}
		});

		alertDialog.show();	
	}    

	private void showGotoDialog() {

		View view = ((LayoutInflater) EpubReaderActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_goto, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(EpubReaderActivity.this).create(); 
		alertDialog.setTitle(R.string.Goto);
		alertDialog.setView(view);		
		final EditText editview = (EditText) view.findViewById(R.id.etGoToPageNo);
		final TextView tvTotalPages = (TextView) view.findViewById(R.id.tvTotalPages);
		// Page numbers are 1-based inside the current chapter; only 1 to pageCount is accepted,
		// and anything else shows the error text.
		tvTotalPages.setText(" / " + pageCount);
		tvTotalPages.setVisibility(View.VISIBLE);
		final Button go = (Button) view.findViewById(R.id.bGo);
		final TextView error_text = (TextView) view.findViewById(R.id.tvGotoErrMsg);
		error_text.setTextColor(Color.RED);
		editview.setInputType(InputType.TYPE_CLASS_NUMBER);

		editview.setText(""+currentPageIndex);
		editview.setSelection(editview.getText().toString().length());
		editview.setFocusable(true);

		editview.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after){}
			public void onTextChanged(CharSequence s, int start,int before, int count){
				error_text.setVisibility(View.INVISIBLE);
			}
		}); 		

		go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editview.getText().toString().length() != (0) ){
					if( Integer.parseInt(editview.getText().toString()) <= pageCount && Integer.parseInt(editview.getText().toString()) != 0){
						goToPage(Integer.parseInt(editview.getText().toString()), false);
						checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);
						alertDialog.dismiss();
					}else{
						error_text.setVisibility(View.VISIBLE);
					}
				}else{
					error_text.setVisibility(View.VISIBLE);
				}
			}
		});		

		alertDialog.show();
	}

	/**
	 * Toggles the shared dialog. When it is closed it fills three tabs: the contents from
	 * chapterNames, the bookmarks from getBookmarkDetails and the notes from getNotesDetails.
	 */
	protected void showTOCDialog(){
		try{    	 
			if(!dialogView.isShowing()) {
				dialogView.setContentView(R.layout.dialog_toc);		    		 

				TabHost tabs=(TabHost)dialogView.findViewById(R.id.tabhost);
				tabs.setup();

				TabHost.TabSpec spec = tabs.newTabSpec(getResources().getString(R.string.titleofcontent));
				spec.setIndicator(getResources().getString(R.string.titleofcontent));
				spec.setContent(R.id.lvTOCChapters);
				tabs.addTab(spec);

				ListView list  = (ListView) tabs.findViewById(R.id.lvTOCBookmark);
				ArrayList<Object> itemList = new ArrayList<Object>();
				itemList.clear();
				BookmarkAdapterEpub adapter = null;
				boolean state = getBookmarkDetails(itemList);
				// An adapter is set only when rows exist; otherwise the list stays empty.
				if (state && itemList.size() > 0) {
					adapter = new BookmarkAdapterEpub(EpubReaderActivity.this, itemList);
					list.setAdapter(adapter);
				}
				list.setOnItemClickListener(new ListClickListener(adapter, dialogView));

				spec = tabs.newTabSpec(getResources().getString(R.string.bookmark));
				spec.setIndicator(getResources().getString(R.string.bookmark));
				spec.setContent(R.id.lvTOCBookmark);
				tabs.addTab(spec);

				final ListView chaptersList = (ListView) tabs.findViewById(R.id.lvTOCChapters);
				ItemsAdapter itemsAdapter = new ItemsAdapter(EpubReaderActivity.this, R.layout.view_toc_list_item, chapterNames);
				chaptersList.setAdapter(itemsAdapter);

				runOnUiThread(new Runnable(){
					public void run () {
						try{
						chaptersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								String tempid = tocLinks.get(position).replace("\\", "/");

								int found = tempid.indexOf('#');
								if(found > 0){
									String url = tempid.substring(0, found);

									int i;
									for (i =0; i <links.length ; i++) {
										String linkvalue= links[i].replace("\\","/");
										if (linkvalue.equals(url)){
											strAnchor = tempid.substring(found + 1, tempid.length());
											index = i;
											pageCount = 0;
											currentPageIndex= 1;
										}
									}	
									preferences.edit().putBoolean("tocfunc", true).commit();
								}
								else{
									String url = tempid;
									int i;
									for (i=0 ;i<links.length;i++){
										String linkvalue= links[i].replace("\\","/");
										if (linkvalue.equals(url)){
											index = i;
											pageCount = 0;
											currentPageIndex = 1;
										}
									}	
									preferences.edit().putBoolean("tocfunc", true).commit();
								}

								dialogView.dismiss();
								initializeRenderWebView();

							}	
						});}catch (Exception e){}
					}}
				);

				spec = tabs.newTabSpec(getResources().getString(R.string.notes));
				spec.setIndicator(getResources().getString(R.string.notes));
				spec.setContent(R.id.lvTOCNotes);
				tabs.addTab(spec);

				ListView notesList  = (ListView) tabs.findViewById(R.id.lvTOCNotes);

				ArrayList<Object> nitemList = new ArrayList<Object>();
				nitemList.clear();
				AddNoteAdapterEpub nadapter = null;
				boolean nstate = getNotesDetails(nitemList);

				if (nstate && nitemList.size() > 0) {
					nadapter = new AddNoteAdapterEpub(EpubReaderActivity.this, nitemList);
					notesList.setAdapter(nadapter);
				}				  
				// Restyles every tab title: white, 20 sp, centred, with extra bottom padding.
				for(int i=0;i<tabs.getTabWidget().getChildCount();i++) 
				{
					TextView x = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);					    
					x.setPadding(8, 9, 8, 22);			      	
					x.setTextColor(Color.WHITE);
					x.setTextSize(20);
					x.setGravity(Gravity.CENTER);
				}
				notesList.setOnItemClickListener(new NoteListClickListener(nadapter, dialogView));
				dialogView.show();
			}
			else {
				dialogView.dismiss();
			} 
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Loads every note row for the current book id; returns true only if at least one row was
	 * read. A database error leaves false.
	 */
	private boolean getNotesDetails(ArrayList<Object> itemList) {		
		boolean state = false;
		try{
			DBHelper dbh = new DBHelper(EpubReaderActivity.this, "AELLektz", null, 1);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = db.rawQuery("select * from addnote where book_id=?", new String[] { preferences.getString("bookid", "") });
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					String pageName = "Chapter ";
					addObjectToNoteList(itemList, c.getInt(c.getColumnIndex("page_number")),
							c.getInt(c.getColumnIndex("total_page")), c.getInt(c.getColumnIndex("chapter_id")),
							c.getString(c.getColumnIndex("book_title")),
							pageName,
							c.getString(c.getColumnIndex("add_note")), c.getInt(c.getColumnIndex("addnote_id")));
				} while (c.moveToNext());
				state = true;
			}
			c.close();
			db.close();
		}catch(Exception e){

		}

		return state;
	}	

	private void addObjectToNoteList(ArrayList<Object> itemList, int pagenumber, int totalpage, int chapterindex,
			String chaptername, String titlename, String text,int noteid) {
		try{
			NotesBean bean = new NotesBean();
			bean.setPagenumber(pagenumber);
			bean.setTotalpage(totalpage);
			bean.setChapterindex(chapterindex);
			bean.setChaptername(chaptername);
			bean.setTitlename(titlename);
			bean.setNoted_text(text);	
			bean.setAddnote_id(noteid);
			itemList.add(bean);
		}catch(Exception e){

		}
	}

	/**
	 * Loads this book's bookmarks, reading some columns by position: 2 page, 5 total, 1 chapter, 6
	 * title, 4 date. The label is the percent through the chapter; page 3 of 8 shows "37.5% ".
	 */
	private boolean getBookmarkDetails(ArrayList<Object> itemList) {
		boolean state = false;
		try {
			DBHelper dbh = new DBHelper(EpubReaderActivity.this, "AELLektz", null, 1);
			SQLiteDatabase db = dbh.getReadableDatabase();
			Cursor c = db.rawQuery("select * from bookmark where book_id=?", new String[] { preferences.getString("bookid", "") });			

			if (c.getCount() > 0) {

				c.moveToFirst();
				do {
					float percent = (c.getInt(c.getColumnIndex("page_number"))/(float)c.getInt(c.getColumnIndex("total_page")));
					percent = percent * 100;


					DecimalFormat dec = new DecimalFormat("##.##");								
					String titlename = ""+ dec.format(percent) +"% "; 										

					addObjectToList(itemList, c.getInt(2), c.getInt(5),
							c.getInt(1), c.getString(6),
							titlename, c.getString(4));
				} while (c.moveToNext());
				state = true;
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return state;
	}

	private void addObjectToList(ArrayList<Object> itemList, int pagenumber,
			int totalpage, int chapterindex, String chaptername, String titlename, String dattime) {
		try{
			BookmarkBean bean = new BookmarkBean();
			bean.setPagenumber(pagenumber);
			bean.setTotalpage(totalpage);
			bean.setChapterid(chapterindex);
			bean.setChapter_title(chaptername);
			bean.setTitlename(titlename);
			bean.setDattime(dattime);
			itemList.add(bean);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the contents lists and the chapter arrays from Common, which must be filled before
	 * this runs, then renders chapter index. The contents lists are added to without being cleared
	 * first.
	 */
	public void startLoadingProcess() {
		try {

			// set again by RenderAsyncTask for a store book; a book read earlier must not leave its folder here
			opsPath = "";
			int countTOC = Common.tocContents.size();
			for(int i= 0; i<countTOC;i++){		
				TocBean bean = (TocBean) Common.tocContents.get(i);
				chapterNames.add(bean.getKey());
				linkAndChapter.put(bean.getValue(),bean.getKey());
				tocLinks.add(bean.getValue());	
			}

			int chapterCount = Common.bookContents.size();
			chapterIDs = new String[chapterCount];
			links = new String[chapterCount];
			Common.links = new String[chapterCount];
			for (int i = 0; i < chapterCount; i++) {
				ContentBean bean = (ContentBean) Common.bookContents.get(i);
				chapterIDs[i] = bean.getID();
				links[i] = bean.getURL();
				Common.links[i] = bean.getURL();
			}
			initializeRenderWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		try {
			super.dispatchTouchEvent(e);
			gestureDetector.onTouchEvent(e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Page 1 means a fresh layout: the count is zeroed, the loading overlay is shown through
	 * handler message 0, and PageCountAsyncTask waits for the new count. Any other page keeps its
	 * count and doJavaScript repositions after the reload.
	 */
	public void initializeRenderWebView(){
		try {

			wvERRenderView.clearCache(true);
			wvERRenderView.clearHistory();
			wvERRenderView.clearView();
			wvERRenderView.getSettings().setDefaultFontSize(fontSize);

			if (currentPageIndex == 1) {			

				pageCount = 0;
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				new PageCountAsyncTask().execute();
			}

			reloadWebView();

			if(currentPageIndex != 1){
				doJavaScript(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears pageBack so the PageBackAsyncTask started here waits for the next layout's
	 * setColumnWidth. With state true it also hides the page behind the loading overlay and asks
	 * for the delayed reveal.
	 */
	public void doJavaScript( boolean state){
		pageBackIndicator = false;
		pageBack = false;
		new PageBackAsyncTask().execute();

		if(state){
			wvERRenderView.setVisibility(View.INVISIBLE);			
			new Thread() {
				public void run() {	
					handler.sendEmptyMessage(0);
				}}.start();

				pageDelayed = true;
		}
		reloadWebView();
		goToPage(currentPageIndex,false);
	}

	/**
	 * Runs when an icon made by the tag rewriters is tapped, and only if the icon's chapter is the
	 * one on screen. Video stops any audio and offers the matching files; audio offers its files,
	 * or stops playback when the same icon is tapped again.
	 */
	public void openMedia(String imageTag,String imagePath, String videoId,String chapName,String videoNum,String BookName){
		strImgTag = imageTag;

		Editor edit_Common = preferences.edit();		

		if((videoId.equalsIgnoreCase("aelvideo")) && (strImgTag.equalsIgnoreCase("IMG"))){

			if(chapName.equalsIgnoreCase(links[index].replace("\\","/"))){
				if(preferences.getBoolean("playAudio", false)){				
					edit_Common.putBoolean("playAudio", false).commit();
					if(mp != null){
						mp.stop();
						mp.reset();
					}
				}
				Log.i("bookname  ",""+BookName+"   "+chapName+"  "+videoNum+"");
				String[] videoDet = selectVideo(BookName,chapName,videoNum);
				Log.i("VideoDect ",""+videoDet);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Choose:");
				builder.setItems(videoDet, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						videoPath = videoFilePaths[item];
						PlayVideo playVideo = new PlayVideo(EpubReaderActivity.this,book_fileid);
						playVideo.show();
					}
				});
				AlertDialog alert = builder.create();

				alert.show();	
			}

		}else if((videoId.equalsIgnoreCase("aelaudio")) && (strImgTag.equalsIgnoreCase("IMG"))){

			if(chapName.equalsIgnoreCase(links[index].replace("\\","/"))){
				final String[] audioDet = selectAudio(BookName,chapName,videoNum);

				// "cntPlayingVideoNum" holds the icon number last opened. Tapping icon 2 opens the
				// chooser; tapping 2 again resets it to 0 and stops the player.
				if(Integer.valueOf(videoNum) != preferences.getInt("cntPlayingVideoNum", 0)){	
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					edit_Common.putInt("cntPlayingVideoNum", Integer.valueOf(videoNum)).commit();
					builder.setTitle("Choose:");
					builder.setItems(audioDet, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if(opsPath.length() == 0){
								// Without a folder from RenderAsyncTask, the audio folder comes
								// from the database through selectopsPath.
								String ops = selectopsPath(ContentCreator.bookname,book_fileid);
								audioPlayer(ops, audioFilePaths[item]);
							}else{
								audioPlayer(opsPath, audioFilePaths[item]);
							}	
						}

					});

					AlertDialog alert = builder.create();
					alert.show();

				}else{
					edit_Common.putInt("cntPlayingVideoNum", 0).commit();
					if(preferences.getBoolean("playAudio", false)){				
						edit_Common.putBoolean("playAudio", false).commit();
						if(mp != null){
							mp.stop();
							mp.reset();
						}
					}
				}
			}

		} else if((videoId.equalsIgnoreCase("aelimage")) && (strImgTag.equalsIgnoreCase("IMG"))){
			opsPath.length();
		}	
	}

	/**
	 * Returns opspath from the last matching row, or null when the book id has no row.
	 */
	public String selectopsPath(String bookname,String fileid){
		DBHelper dbh=new DBHelper(EpubReaderActivity.this, "AELLektz", null, 1);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String path = null;
		try{
			Cursor c=db.rawQuery("select opspath from videopathopsdetails where book_id=?", new String[] { String.valueOf(fileid) });
			if(c.getCount()>0){
				c.moveToFirst();
				do{
					path=c.getString(0);
				}
				while(c.moveToNext());}
			c.close();
			db.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return path;}

	/**
	 * Stops the current clip if one is flagged as playing, releases the player, creates one for
	 * path + "/" + fileName and starts it.
	 */
	public void audioPlayer(String path,String fileName){
		Editor edit_Common = preferences.edit();
		if(preferences.getBoolean("playAudio", false)){				
			edit_Common.putBoolean("playAudio", false).commit();
			if(mp != null){
				mp.stop();
				mp.reset();
			}
		}
		// The previous clip's player is let go before the next is made.
		if(mp != null){
			mp.release();
		}
		try {
			mp = MediaPlayer.create(EpubReaderActivity.this, Uri.parse(path+"/"+fileName));
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}

		// MediaPlayer.create returns null when it cannot prepare the file; start is then skipped,
		// but "playAudio" is still set.
		if(mp!=null){
			mp.start();				
		}	
		edit_Common.putBoolean("playAudio", true).commit();

	}


	/**
	 * Returns the names shown in the chooser, taken after the last "/" (so "a/b/clip.mp3" gives
	 * "clip.mp3"), and fills audioFilePaths in the same order. It returns null when nothing
	 * matches.
	 */
	public String[] selectAudio(String bookname,String chapName,String Num){
		DBHelper dbh = new DBHelper(EpubReaderActivity.this, "AELLektz", null, 1);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String[] audioPath=null;
		int cnt=0;
		try{
			Cursor c=db.rawQuery("select audiopathdetails from audiocontentdetails where filename=? and chaptername=? and audiocount=?",
					new String[] { String.valueOf(bookname), String.valueOf(chapName), String.valueOf(Num) });
			if(c.getCount()>0){
				audioPath=new String[c.getCount()];
				audioFilePaths=new String[c.getCount()];
				c.moveToFirst();
				do{
					audioPath[cnt]=(((c.getString(0)).substring((c.getString(0)).lastIndexOf("/")+1,(c.getString(0)).length())));
					audioFilePaths[cnt]=c.getString(0);
					cnt++;
				}
				while(c.moveToNext());}
			c.close();
			db.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return audioPath;
	}

	/**
	 * Same as selectAudio for video rows, filling videoFilePaths.
	 */
	public String[] selectVideo(String bookname,String chapName,String Num){
		DBHelper dbh=new DBHelper(EpubReaderActivity.this, "AELLektz", null, 1);
		SQLiteDatabase db=dbh.getReadableDatabase();
		String[] videoPath=null;
		int cnt=0;
		try{
			Cursor c=db.rawQuery("select videopathdetails from videocontentdetails where filename=? and chaptername=? and videonumber=?",
					new String[] { String.valueOf(bookname), String.valueOf(chapName), String.valueOf(Num) });
			Log.i("SElet Video","Video Count  "+c.getCount());
			if(c.getCount()>0){
				videoPath=new String[c.getCount()];
				videoFilePaths=new String[c.getCount()];
				c.moveToFirst();
				do{
					videoPath[cnt] = (((c.getString(0)).substring((c.getString(0)).lastIndexOf("/")+1,(c.getString(0)).length())));
					videoFilePaths[cnt] = c.getString(0);
					cnt++;
				}
				while(c.moveToNext());}
			c.close();
			db.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return videoPath;}



	@Override
	protected void  onPause(){
		super.onPause();
		Editor editor = preferences.edit();	
		// Records whether a clip was paused here, under "onpausestate".
		if(mp != null){
			if(mp.isPlaying()){
				mp.pause();				
				editor.putBoolean("onpausestate", true).commit();
			}
			else{
				editor.putBoolean("onpausestate", false).commit();
			}}
		editor.commit();
	}

	/**
	 * Forces the alignment with !important on body, p, div and h1 to h6, so the book's own rules
	 * cannot override it.
	 */
	private void pageAlignment(String alignment){

		String script = "document.getElementsByTagName('body')[0].style.setProperty('text-align', '"+alignment+"', 'important');" +
				"for(" +
				" var i=0, ps=document.getElementsByTagName('p'), len=ps.length;" +
				" i < len;" +
				" i++" +
				"){" +
				"ps[i].style.setProperty('text-align', '"+alignment+"', 'important');" +								
				"}" +
				"[].forEach.call(document.getElementsByTagName('div'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');});" +
				"[].forEach.call(document.getElementsByTagName('h1'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');}); " +
				"[].forEach.call(document.getElementsByTagName('h2'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');}); " +
				"[].forEach.call(document.getElementsByTagName('h3'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');}); " +
				"[].forEach.call(document.getElementsByTagName('h4'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');}); " +
				"[].forEach.call(document.getElementsByTagName('h5'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');}); " +
				"[].forEach.call(document.getElementsByTagName('h6'), function(e){e.style.setProperty('text-align', '"+alignment+"', 'important');}); ";
		wvERRenderView.loadUrl("javascript:(function(){" +script+"})()");
	}

	Handler.Callback handlerCallback = new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 carries a pixel offset that becomes a 1-based page, for example 2160 / 720
			// = 3, giving page 4. Any other message shows the white overlay and a loading dialog.
			if (msg.what == 1) {	
				int pageno = (Integer.parseInt(msg.obj.toString())) / columnWidth;
				if((++pageno) != 0)
					currentPageIndex = pageno;

				wvERRenderView.setVisibility(View.INVISIBLE);
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				pageDelayed = true;
				doJavaScript(false);

			}else{
				rlERWhite.setVisibility(View.VISIBLE);
				progressDialog = ProgressDialog.show(EpubReaderActivity.this, null,getResources().getString(R.string.loading));
			}
			return true;
		}
	};

	/**
	 * Created on the main thread, so worker threads can post message 0 and the overlay is still
	 * shown on the UI thread.
	 */
	private Handler handler = new Handler(handlerCallback);

	/**
	 * Searches the tree depth first, adding a matching group's descendants before the group
	 * itself.
	 */
	private ArrayList<View> getViewsByTag(ViewGroup root, String tag){
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}

		}
		return views;

	}

	/**
	 * The layout script calls these methods from the WebView's bridge thread, not the UI thread;
	 * pageCount and pageBack are volatile so the waiting tasks see the writes.
	 */
	final class JSInterface{
		/**
		 * Turns an anchor's left offset into a page: 1500 px in a 720 px view gives 1500 / 720 + 1
		 * = 3.
		 */
		public void setXY(int s){
			currentPageIndex = (s / wvERRenderView.getWidth()) + 1;
			pageDelayed = true;
			pageBackIndicator = false;
			new PageBackAsyncTask().execute();
		}

		public void setPageCount(int count){
			loaded = true;
			// Only the first count after pageCount was zeroed is kept; later reports for the same
			// load are ignored.
			if (pageCount == 0) {
				pageCount = count;				
			}

			if (config) {
				config = false;
				int currentPage = 0;
				if(Common.totalPageCount > 0){
					// Keeps the proportion through a relayout: page 5 of 20 with 30 new pages
					// gives 150 / 20 = 7. Only results above 1 move the reader.
					currentPage = (int) Math.ceil(currentPage_Index * pageCount / Common.totalPageCount);
				}
				if(currentPage > 1){
					currentPageIndex = currentPage;
					pageDelayed = true;

					pageBackIndicator = false;
					new PageBackAsyncTask().execute();
				}
			}
		}

		/**
		 * Its call comes last in the layout script, so setting pageBack here tells
		 * PageBackAsyncTask that the count is in place.
		 */
		public void setColumnWidth(int width){
			columnWidth = width;
			pageBack = true;		}

		public void setColumnGap(int width){
			columnGap = width;
		}
	}


	/**
	 * Waits in the background until the layout reports in, then on the UI thread chooses the page:
	 * a pending bookmark first, then a note, then the last page when stepping back a chapter. The
	 * result is clamped to the count.
	 */
	private class PageBackAsyncTask extends AsyncTask<Void,Void,Void>{
		protected Void doInBackground(Void... params) { 
			lock.lock();
			try {
				while (!pageBack);
			} catch (Exception e) {
				return null;
			}finally{
				lock.unlock();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			if(preferences.getInt("bookmarkpagenumber",0) != 0 && preferences.getInt("notespagenumber",0) != 0) {

				// Example: 15 pages now, a stored total of 10 and page 4 give 1.5 × 4 = 6.
				currentPageIndex  = (int) (((float)pageCount / (float)preferences.getInt("bookmarktotalpage",0)) * preferences.getInt("bookmarkpagenumber",0));
				preferences.edit().putInt("bookmarkpagenumber",0).commit();
			}else if(preferences.getInt("notespagenumber",0) != 0){

				currentPageIndex  = (int) (((float)pageCount / (float)preferences.getInt("notestotalpage",0)) * preferences.getInt("notespagenumber",0));
				preferences.edit().putInt("notespagenumber",0).commit();
			} else if(preferences.getInt("bookmarkpagenumber",0) != 0){

				currentPageIndex  = (int) (((float)pageCount / (float)preferences.getInt("bookmarktotalpage",0)) * preferences.getInt("bookmarkpagenumber",0));
				preferences.edit().putInt("bookmarkpagenumber",0).commit();
			}

			// Set by LeftToRight, so stepping back into the previous chapter lands on its last
			// page.
			if(pageBackIndicator){
				currentPageIndex = pageCount;
				pageBackIndicator = true;
			}

			if(currentPageIndex >= pageCount)
				currentPageIndex	= pageCount;

			checkBookmarkPage = new CheckBookmarkedPage(EpubReaderActivity.this,preferences.getString("bookid", ""),index);
			checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);

			goToPage(currentPageIndex,false);
			// If pageDelayed is set, the reveal waits one more second in delayOneSecond.
			if(!pageDelayed){				
				progressDialog.dismiss();
				rlERWhite.setVisibility(View.INVISIBLE);
				wvERRenderView.setVisibility(View.VISIBLE);
			}else{
				delayOneSecond();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Waits until a layout stores a page count above 0, then places the reader and refreshes the
	 * page slider, labels and progress bar.
	 */
	private class PageCountAsyncTask extends AsyncTask<Void,Void,Void>{
		protected Void doInBackground(Void... params) { 
			lock.lock();
			try {
				while (pageCount <= 0);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}finally{
				lock.unlock();
			}
			return null;
		}

		protected void onPostExecute(Void result) {

			if(progressDialog != null)
				progressDialog.dismiss();

			wvERRenderView.setVisibility(View.VISIBLE);
			// Each branch hides the page, shows the overlay and calls doJavaScript(false) to
			// reposition after a reload. Bookmark jumps take priority over note jumps when both
			// are pending.
			if(preferences.getInt("bookmarkpagenumber",0) != 0 && preferences.getInt("notespagenumber",0) != 0) {

				currentPageIndex  = (int) (((float)pageCount / (float)preferences.getInt("bookmarktotalpage",0)) * preferences.getInt("bookmarkpagenumber",0));
				preferences.edit().putInt("bookmarkpagenumber",0).commit();

				wvERRenderView.setVisibility(View.INVISIBLE);
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				pageDelayed = true;
				doJavaScript(false);

			}else if(preferences.getInt("notespagenumber",0) != 0){

				currentPageIndex  = (int) (((float)pageCount / (float)preferences.getInt("notestotalpage",0)) * preferences.getInt("notespagenumber",0));
				Editor edit_Common = preferences.edit();

				edit_Common.putInt("notespagenumber",0).commit();
				// Saving the page reached under "addnotepage" makes the note dialog's Save update
				// this note instead of inserting a new one.
				edit_Common.putInt("addnotepage",currentPageIndex).commit();

				wvERRenderView.setVisibility(View.INVISIBLE);
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				pageDelayed = true;
				doJavaScript(false);
			} else if(preferences.getInt("bookmarkpagenumber",0) != 0){

				currentPageIndex  = (int) (((float)pageCount / (float)preferences.getInt("bookmarktotalpage",0)) * preferences.getInt("bookmarkpagenumber",0));
				preferences.edit().putInt("bookmarkpagenumber",0).commit();

				wvERRenderView.setVisibility(View.INVISIBLE);
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				pageDelayed = true;
				doJavaScript(false);

			}else{
				wvERRenderView.setVisibility(View.INVISIBLE);
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				pageDelayed = true;
				doJavaScript(false);
			}

			checkBookmarkPage = new CheckBookmarkedPage(EpubReaderActivity.this,preferences.getString("bookid", ""),index);
			checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);

			if(currentPageIndex > pageCount)
				currentPageIndex = pageCount;
			float readPercentage = ((float)currentPageIndex/ (float)pageCount) + ((float)index);
			readPercentage = readPercentage / links.length;
			readPercentage  = readPercentage * 100;
			readPercentage  = Math.round(readPercentage);
			tvTotalBookProgressPercentage.setText(new StringBuilder(String.valueOf(Math.round(readPercentage))).append("%"));

			// The slider runs from 0 to pageCount − 1, one step per page.
			sbPageCount.setMax(pageCount-1);
			pbTotalBookProgress.setProgress((int)readPercentage);
			tvTotalBookProgressPercentage.setText(new StringBuilder(String.valueOf(Math.round(readPercentage))).append("%"));
			tvPageCount.setText(new StringBuilder(String.valueOf(currentPageIndex)).append(" / ").append(pageCount));

			super.onPostExecute(result);
		}
	}

	/**
	 * After one second it dismisses a showing loading dialog, hides the overlay, shows the page
	 * and clears pageDelayed.
	 */
	public void delayOneSecond(){
		delayHandler.postDelayed(new Runnable() {
			public void run()
			{
				if(progressDialog != null){
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
						rlERWhite.setVisibility(View.INVISIBLE);
					}
				}
				wvERRenderView.setVisibility(View.VISIBLE);
				pageDelayed = false;
			}
		}, 1000);
	}

	private void goToPage(int pageIndex, boolean state){
		currentPageIndex = pageIndex;
		// Shifts the body left by whole view widths: page 3 in a 720 px view moves it 1440 px.
		int moveWidth = (pageIndex - 1) * wvERRenderView.getWidth();
		String js = "var d = document.getElementsByTagName('body')[0];" +
				"d.style.webkitTransform = 'translate(-"+moveWidth+"px,0px)'";

		wvERRenderView.loadUrl("javascript:(function(){"+js+"})()");

		tvERPageCount.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.page))).append(" ").append(pageIndex).append(" / ").append(pageCount));

		// A pending note jump opens the note dialog once the page is reached.
		if (preferences.getBoolean("NoteClick",false) == true) {
			preferences.edit().putBoolean("NoteClick",false).commit();   
			showNoteDialog(); 
		}	

	}


	/**
	 * Removes every row of the named table; errors are ignored.
	 */
	public void delete(String tablename) {
		try {
			DBHelper dbh = new DBHelper(EpubReaderActivity.this, "AELLektz", null, 1);
			SQLiteDatabase db = dbh.getWritableDatabase();
			db.execSQL("delete from " +tablename);
			db.close();
		} catch (Exception e) {
		}
	}

	private GestureDetector gestureDetector;

	class GestureSwipeDetector extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Any fling clears the saved note text, so the next note dialog opens empty.
			Editor edit_Common = preferences.edit();
			edit_Common.putString("addnotedetails", "").commit();

			if(loaded == true) {

				if(progressDialog.isShowing())
					progressDialog.dismiss();	

				// A rightward swipe goes back in left-to-right mode and forward in RTL mode; a
				// leftward swipe does the opposite. Any page turn first stops playing audio.
				if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(preferences.getBoolean("playAudio", false)){				
						edit_Common.putBoolean("playAudio", false).commit();
						if(mp != null){
							mp.stop();
							mp.reset();
						}
					}
					if (preferences.getBoolean("rtl_settings", false) == false)
						LeftToRight();
					else
						RightToLeft();					
				}else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(preferences.getBoolean("playAudio", false)){				
						edit_Common.putBoolean("playAudio", false).commit();
						if(mp != null){
							mp.stop();
							mp.reset();
						}
					}
					if (preferences.getBoolean("rtl_settings", false) == false)
						RightToLeft();
					else
						LeftToRight();					
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Goes back one page, or to the last page of the previous chapter: pageBackIndicator and the
	 * zeroed count make PageBackAsyncTask jump there once the reload lays out. It does nothing on
	 * page 1 of the first chapter.
	 */
	public void LeftToRight() {
		if (currentPageIndex > 1){			
			goToPage(--currentPageIndex, false);
			checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);
		}
		else{
			if (index>0) {
				wvERRenderView.setVisibility(View.INVISIBLE);	
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				pageBackIndicator = true;
				pageBack = false;
				--index;

				wvERRenderView.scrollTo(0, 0);
				columnGap = 0;
				currentPageIndex=1;
				pageCount=0;
				reloadWebView();						
				pageDelayed = true;

				new PageBackAsyncTask().execute();
			}
		}	
	}

	/**
	 * Goes forward one page, or to page 1 of the next chapter, recounting pages through
	 * PageCountAsyncTask. It does nothing on the last page of the last chapter.
	 */
	public void RightToLeft() {
		if(currentPageIndex < pageCount ){
			goToPage(++currentPageIndex, false);
			checkBookmarkPage.changeButtonBackground(bERBookmark,pageCount,currentPageIndex);
		}
		else{ 
			if (index<links.length-1) {

				wvERRenderView.setVisibility(View.INVISIBLE);	
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(0);
					}
				}.start();

				index++;
				columnGap = 0;
				pageCount=0;
				reloadWebView();
				currentPageIndex = 1;	

				new PageCountAsyncTask().execute();
			}			
		} 
	}

	/**
	 * After 750 ms it loads chapter index: through decryption in RenderAsyncTask when "aelid" is
	 * set, otherwise as a plain file URL.
	 */
	private void reloadWebView() {
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				String sno = preferences.getString("aelid", "");				
				if (sno.length() > 0) {
					new RenderAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					try {
						wvERRenderView.loadUrl("file://" +links[index].toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 750);
	}

	/**
	 * Decrypts the chapter off the UI thread, rewrites its media tags, and then loads the result
	 * with the chapter folder as the base URL so relative images and styles resolve.
	 */
	public class RenderAsyncTask extends AsyncTask<Void, Void, Void> {

		File f;
		String temp;

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Paths may be URL-encoded, so "%20" becomes a space before the file is opened.
				f = new File(decodeURL(links[index]).replace("\\","/"));
				FileInputStream fileInputStream = new FileInputStream(f);

				DecryptionProcess decrypt = new DecryptionProcess();

				// Decrypted with a key built from the stored "aelid" preference.
				temp = decrypt.DecryptionProcessEpub(EpubReaderActivity.this,fileInputStream, preferences.getString("aelid", "") + "KEY_SUFFIX_PLACEHOLDER");

				// The four media tables and the counters are reset per chapter, so icon numbers
				// start at 1 in each chapter.
				delete("imagecontentdetails");
				delete("audiocontentdetails");
				delete("videocontentdetails");
				delete("videopathopsdetails");
				videoCount=0;
				audioCount=0;
				imageCount=0;
				opsPath=f.getParent();
				videoPathDetails=new GetEpubVideoPathDetailsLogin(getApplicationContext(), temp,f.getParent(),book_fileid,bookname,  videoCount+1, links[index].replace("\\","/"));
				audioPathDetails=new GetEpubAudioPathDetailsLogin(getApplicationContext(), temp,f.getParent(),book_fileid,bookname, audioCount+1, links[index].replace("\\","/"));
				Log.i("XXX",""+videoPathDetails.VideoExists());
				// Audio tags are rewritten first and video tags second, each step taking the
				// previous output.
				temp=replaceAudioTags(temp.toString(),links[index].replace("\\","/"),f.getParent());
				temp=replaceVideoTags(temp.toString(),links[index].replace("\\","/"),f.getParent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			wvERRenderView.loadDataWithBaseURL("file://" +f.getParent() + "/", temp,"text/html", "UTF-8", null);
		}
	}
	/**
	 * Replaces each self-closing or paired audio tag with a clickable icon whose attributes carry
	 * book, chapter and number, and adds a script that forwards them. The shortest paired match is
	 * used, so two clips stay separate.
	 */
	public String replaceAudioTags(String temp,String filePath,String filePath1){
		ReadFile readFile = new ReadFile();

		String inBuf=readFile.getFileContent(temp);
		Pattern pAudio = Pattern.compile("<audio[^>]*/>|<audio.*?</audio>");
		Pattern pHtml = Pattern.compile("</html>");

		// line breaks are masked so the tag patterns can match across lines
		String inBuf1=inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
		Matcher mAudio = pAudio.matcher(inBuf1);
		Matcher mHtml = pHtml.matcher(inBuf1);
		StringBuffer sb = new StringBuffer(4096);
		audioFlag =false;
		while (mAudio.find()) {
			audioCount++;	
			audioFlag =true;
			mAudio.appendReplacement(sb, Matcher.quoteReplacement("<div> <a href='javascript:return initAudio"+audioCount+"();'> <img bookname='"+bookname+"' id='aelaudio"+audioCount+"' src='file:///android_asset/music_player.png' chapname='"+filePath+"'  videonum='"+audioCount+"' onclick='javascript:return initAudio"+audioCount+"();'/></a></div>"));
			gethtmlAudio(audioCount);
			sb.append(PAGE_HTML1);
		}
		// The rebuilt text is used only if the document has "</html>" and at least one tag
		// matched; otherwise the content from getFileContent is returned unchanged.
		if(mHtml.find() == true && audioFlag == true ){
			mAudio.appendTail(sb);
			inBuf = sb.toString();
			inBuf=inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
		}
		return inBuf;

	}



	public void gethtmlAudio(int audioNum){

		// Script for icon n: it reads the icon's attributes and calls
		// AndroidFunction.showToastAudio with chapter, book, number and image source joined by
		// "/////", which is the order JavaScriptInterface splits on.
		PAGE_HTML1 ="\n"+
		"<script type='text/javascript'> \n" +
		" function initAudio"+audioNum+"(){ \n" +
		" var imgPath=document.getElementById('aelaudio"+audioNum+"'); var chapName=imgPath.getAttribute('chapname'); var bookName=imgPath.getAttribute('bookname'); var videoNum=imgPath.getAttribute('videonum'); var imgVal=imgPath.getAttribute('src'); AndroidFunction.showToastAudio(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal); \n" +
		" } \n" +
		"</script> \n" ;	
	}


	/**
	 * Receives the joined icon attributes from the injected scripts. Example:
	 * "ch1.html/////Book/////2/////icon.png" gives chapter "ch1.html", book "Book", number "2" and
	 * image "icon.png" for openMedia.
	 */
	public class JavaScriptInterface {
		Context mContext;
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void showToast(String webMessage) {
			openMedia("img",webMessage.split("/////")[3],"aelvideo",webMessage.split("/////")[0],webMessage.split("/////")[2],webMessage.split("/////")[1]);
		}

		public void showToastAudio(String webMessage) {
			openMedia("img",webMessage.split("/////")[3],"aelaudio",webMessage.split("/////")[0],webMessage.split("/////")[2],webMessage.split("/////")[1]);

		}
		

		public void showToastImage(String webMessage) {
			openMedia("img",webMessage.split("/////")[3],"aelimage",webMessage.split("/////")[0],webMessage.split("/////")[2],webMessage.split("/////")[1]);

		}

	}
	/**
	 * Same rewrite as replaceAudioTags for video tags, using the poster in posterImage or the
	 * bundled video icon when it is empty, and adding a green hint under each icon.
	 */
	public String replaceVideoTags(String temp,String filePath,String filePath1){
		Log.i("audioVideoEPub1","Called");

		ReadFile readFile = new ReadFile();
		String inBuf=readFile.getFileContent(temp);
		Pattern p = Pattern.compile("<video[^>]*/>|<video.*?</video>");
		Pattern pHtml = Pattern.compile("</html>");
		String inBuf1=inBuf.replaceAll(System.getProperty("line.separator"), "lineespacee");
		Matcher m = p.matcher(inBuf1);
		Matcher mHtml = pHtml.matcher(inBuf1);	
		StringBuffer sb = new StringBuffer();			
		String path=links[index];
		// The chapter's folder with its trailing slash: "OPS/text/ch1.html" gives "OPS/text/"; a
		// path without "/" gives "".
		String filepath =path.substring(0, path.lastIndexOf("/")+1);
		videoOPSPathDetails=new GetEpubVideoOPSPathDetails(EpubReaderActivity.this, book_fileid,bookname,filepath);
		Log.i("XXX","Poster 1st : "+posterImage);
		if(posterImage.length()!=0){
			posterImagValue=posterImage;
			Log.i("XXX","Poster Image : "+posterImagValue);
		}else{
			posterImagValue="file:///android_asset/videoicon.png";
		}
		Log.i("XXX","Poster 2st : "+posterImage);
		videoFlag =false;

		while (m.find()) {
			videoCount++;
			videoFlag =true;
			m.appendReplacement(sb, Matcher.quoteReplacement("<div style='text-align:center'>\n<a href='javascript:return init"+videoCount+"();'>\n<img id='aelvideo"+videoCount+"' src='"+posterImagValue+"' bookname='"+bookname+"'chapname='"+filePath+"' videonum='"+videoCount+"' " +
			"onclick='javascript:return init"+videoCount+"();'/></a>\n<p style='color:green;'>Click the image to play the video</p></div>\n"));
			gethtml(videoCount);
			sb.append(PAGE_HTML);
		}
		if(mHtml.find() == true && videoFlag == true){
			m.appendTail(sb);
			inBuf = sb.toString();
			inBuf=inBuf.replaceAll("lineespacee", System.getProperty("line.separator"));
		}
		return inBuf;
	}
	public void gethtml(int videoNum){
		PAGE_HTML ="\n"+
		"<script type='text/javascript'>\n " +
		"function init"+videoNum+"(){\n" +
		" var imgPath=document.getElementById('aelvideo"+videoNum+"');\n"+
		" var chapName=imgPath.getAttribute('chapname');\n" +
		" var bookName=imgPath.getAttribute('bookname');\n" +
		" var videoNum=imgPath.getAttribute('videonum');\n" +
		" var imgVal=imgPath.getAttribute('src');\n"+
		" AndroidFunction.showToast(chapName+'/////'+bookName+'/////'+videoNum+'/////'+imgVal);\n"+
		"}\n" +
		"</script>" ;
	}

	/**
	 * Decodes as UTF-8, returning "" if the encoding is rejected.
	 */
	protected String decodeURL(String text){
		String url = "";
		try {
			url = URLDecoder.decode(text.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getVideoPath(){
		return videoPath;
	}

	public void hidePageProgressDialog() {
		llPageProgressDialog.setVisibility(View.INVISIBLE);		
	}

	private void setVisibleHeaderFooter(int state)
	{
		// state is a View visibility constant applied to both the header and the footer.
		HeaderLayout.setVisibility(state);
		FooterLayout.setVisibility(state);
	}
}
