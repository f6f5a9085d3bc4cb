/*
 * Shows a SCORM course one chapter at a time in a JavaScript-enabled WebView. Chapter file paths
 * come from the shared list Common.arrayListRenderingOrder, and the 1-based CurrentPageIndex
 * selects one. ScormLoading wraps that file in a frameset page with a script tag added and loads
 * it against a fixed base directory, so the relative script resolves there. onStart loads the
 * current chapter, so returning to the activity reloads it. Horizontal flings, seen through
 * dispatchTouchEvent, step the index and reload.
 */
package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

public class ScormReaderView extends Activity
{
	WebView scorm_renderingView;
	TextView pagenumber, title_view;
	SharedPreferences preferences;
	/**
	 * 1-based chapter number, kept within 1 to the list size by the fling guards.
	 */
	int CurrentPageIndex = 1;
	boolean load = true;
	Handler handler = new Handler();
	GestureDetector gestureDetector;
	/**
	 * A fling counts only if it moves more than 100 px horizontally and is faster than 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	ImageView home_icon;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_scorm_reader);
		
		// Must run before intializeComponents, which dereferences the views found here.
		DeclareComponents();
		
		intializeComponents();
		
		GettingValuesFromPreferences();
	}

	private void GettingValuesFromPreferences() 
	{
		preferences = AELUtil.getSharedPrefrenceInstance(this);
		
		String bookTitle = preferences.getString("titlename", "");
		
		title_view.setText(bookTitle);	
	}

	private void DeclareComponents() 
	{
		scorm_renderingView = (WebView)findViewById(R.id.scorm_rendering_view);
		
		pagenumber = (TextView)findViewById(R.id.pagenumber_view);
		
		title_view = (TextView)findViewById(R.id.title_view);
		
		home_icon = (ImageView)findViewById(R.id.home_icon);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void intializeComponents()
	{
		WebSettings webViewSettings = scorm_renderingView.getSettings();
		
		webViewSettings.setJavaScriptEnabled(true);
		
		webViewSettings.setPluginState(WebSettings.PluginState.ON);
		
		webViewSettings.setBuiltInZoomControls(false);
		
		scorm_renderingView.setVerticalScrollBarEnabled(true);
		
		scorm_renderingView.setWebViewClient(new WebClient());
		
		scorm_renderingView.setWebChromeClient(new ChromeClient());
		
		// The detector is fed from dispatchTouchEvent, not from a view listener, so it sees
		// touches the WebView consumes.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		
		scorm_renderingView.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Returning false leaves the touch to the WebView's own scrolling.
				return false;
			}
			
		});
		
		home_icon.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Closes on the first touch event of any kind, the initial press included, not
				// only on a completed tap.
				ScormReaderView.this.finish();
				return false;
			}
			
		});
	}
	
	class WebClient extends WebViewClient 
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url)
		{
			
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}
	}
	
	class ChromeClient extends WebChromeClient 
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) 
		{
			return super.onJsAlert(view, url, message, result);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ScormLoading();
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent e) 
	{
		// Dispatching first keeps normal delivery to child views; the detector then inspects the
		// same event.
		super.dispatchTouchEvent(e);
		
    	gestureDetector.onTouchEvent(e);
                
    	return false;
    }
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			// Fling to the right: previous chapter
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{    		
				// At chapter 1 a right fling is ignored.
				if (CurrentPageIndex > 1) 
				{
					CurrentPageIndex--;
					ScormLoading();
				} 
			} 
			else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
			{
				// Fling to the left: next chapter
				if (CurrentPageIndex < Common.arrayListRenderingOrder.size()) 
				{
					// Advances only while below the size: with 5 chapters at index 5, a left fling
					// does nothing.
					CurrentPageIndex++;
				
					ScormLoading();
					
				} 
			}
			
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	private void ScormLoading() 
	{
		try
		{
			// Set before the list lookup, so an empty list still shows "Chapter 1 / 0" while
			// get(0) below throws and is caught.
			pagenumber.setText("Chapter "+CurrentPageIndex+" / "+Common.arrayListRenderingOrder.size());
			
			String htmlContent = "<html><frameset cols=\"100%%\"><frame src=\""+"file://"+Common.arrayListRenderingOrder.get(CurrentPageIndex-1)+"\" scrolling=\"yes\"></frameset></html>";
			
			int htmltag = htmlContent.indexOf("</html>");
			
			String scriptTag = "<script src=\"scorm_12.js\" type=\"text/javascript\"></script>";

			// The script tag is spliced in just before the closing html tag, after the frameset.
			String content = htmlContent.substring(0,htmltag) +scriptTag + htmlContent.substring(htmltag, htmlContent.length());

			// The base URL is what the relative "scorm_12.js" source resolves against.
			scorm_renderingView.loadDataWithBaseURL("file:///storage/emulated/0/Android/data/com.growmore/cache/.grow_files/Scorm/", content, "text/html", "UTF-8",null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
