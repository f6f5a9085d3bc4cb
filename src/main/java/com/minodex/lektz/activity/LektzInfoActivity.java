/*
 * Shows a bundled HTML info page in a WebView, choosing the Arabic asset when the stored "lang"
 * preference is "ar" and the default asset otherwise. The back button only closes the activity.
 * Tapping the URL text asks for confirmation, then hands a web address to an external viewer
 * through ACTION_VIEW and closes. The page's WebViewClient swallows every link navigation, so the
 * info page never leaves its asset.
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

public class LektzInfoActivity extends Activity
{
	private WebView wvLIWeb;
	private Button bLIBack;
	private TextView tvLektzURL;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_lektz_info);
		
		wvLIWeb = (WebView)findViewById(R.id.info_webview);
		
		bLIBack = (Button)findViewById(R.id.bLIBack);
		
		tvLektzURL = (TextView)findViewById(R.id.tvLektzURL);
		tvLektzURL.setOnClickListener(new OpenLektzURLListener());
		
		// "lang" falls back to "en" when unset, and the test is exact, so any other value
		// (including "AR") gets the default page.
		String lang = AELUtil.getSharedPrefrenceInstance(LektzInfoActivity.this).getString("lang", "en");
		
		if (lang.equals("ar")) {  
			wvLIWeb.loadUrl("file:///android_asset/info_ar.html");  
	    } else {  
	    	wvLIWeb.loadUrl("file:///android_asset/info.html");  
	    } 
		
		wvLIWeb.setWebViewClient(new LektzWebViewClient());
		
		bLIBack.setOnClickListener
		(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			}
		);
	}
	
	class LektzWebViewClient extends WebViewClient
	{
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) 
		  {
			    // Returning true tells the WebView the host handled the URL; since nothing is done
			    // here, links tapped inside the page go nowhere.
			    return true;
		  }
		  
		  @Override
		  public void onPageFinished(WebView view, String url) 
		  {
		      super.onPageFinished(view, url);
		  }
	}
	
	class OpenLektzURLListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(LektzInfoActivity.this);
											
			alert.setTitle(getResources().getString(R.string.lektz))
			.setMessage(getResources().getString(R.string.openLektz))
			.setNegativeButton(getResources().getString(R.string.no), null)
			.setPositiveButton(getResources().getString(R.string.yes), 
			new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.bookstore.example"));
					startActivity(intent);
					// The activity is finished after handing off, so coming back from the browser
					// skips this screen.
					finish();
				}
			}).show();
		}
	}
}
