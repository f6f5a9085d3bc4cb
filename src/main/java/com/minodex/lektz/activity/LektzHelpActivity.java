/*
 * Shows bundled HTML help from the app's assets in a web view. The Arabic or English page is
 * chosen from the saved language, and a Back button closes the screen. Tapping the address text
 * asks for confirmation; on yes, the address opens in an external viewer and this screen closes.
 */
package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.minodex.lektz.util.AELUtil;

public class LektzHelpActivity extends Activity {

	private ProgressDialog progressDialog;
	private TextView tvLektzURL;
	private WebView wvLIWeb;
	private Button bLHBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lektz_help);

		wvLIWeb = (WebView) findViewById(R.id.info_webview);
		// Turns on JavaScript for the bundled help pages.
		wvLIWeb.getSettings().setJavaScriptEnabled(true);
		bLHBack = (Button) findViewById(R.id.bLIBack);
		tvLektzURL = (TextView) findViewById(R.id.tvLektzURL);
		tvLektzURL.setOnClickListener(new OpenLektzURLListener());

		if (AELUtil.getSharedPrefrenceInstance(LektzHelpActivity.this)
				.getString("lang", "en").equals("ar")) {
			wvLIWeb.loadUrl("file:///android_asset/help_ar/index.html");
		} else {
			wvLIWeb.loadUrl("file:///android_asset/help_en/index.html");
		}

		wvLIWeb.setWebViewClient(new LektzWebViewClient());
		bLHBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	class LektzWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels every link navigation inside the view, so links in the help
			// pages do nothing and the loaded page stays on screen.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}
	}
	
	class OpenLektzURLListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			// No just closes the dialog. Yes hands the address to whichever app handles
			// ACTION_VIEW, then finishes this screen.
			AlertDialog.Builder alert = new AlertDialog.Builder(LektzHelpActivity.this);
			alert.setTitle(getResources().getString(R.string.lektz)).setMessage(getResources().getString(R.string.openLektz))
					.setNegativeButton(getResources().getString(R.string.no), null)
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse("http://www.ebook-reader.example"));
									startActivity(intent);

									finish();
								}
							}).show();
						
		}
		
	}

}
