/*
 * Builds a script for the search text in the background and then runs it in the WebView. A
 * progress dialog is shown from onPreExecute until onPostExecute has sent the script.
 */
package com.minodex.lektz.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.minodex.lektz.external.SearchStringProcess;

/**
 * this Asynctask is used for searching
 *  
 *  @param mContext - Context of the current page
 *  @param search - search text
 *  @param webview - View
 *  
 *  
 *  */
public class SearchAsynTask extends AsyncTask<Void, Void, Void>{
	Context mContext;
	String search;
	WebView webview;
	String highJS;
	ProgressDialog dialog;
	
	public SearchAsynTask(Context mContext,String search, WebView webview) {
		super();
		this.mContext = mContext;
		this.search = search;
		this.webview = webview;
	}

	@Override
	protected Void doInBackground(Void... params) {
		highJS = SearchStringProcess.searchFunction(search);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Wraps the script in a function that runs at once; for example "x();" becomes
		// "javascript:(function(){x();})()".
		webview.loadUrl("javascript:(function(){" + highJS + "})()");
		// dialog is always set in onPreExecute, which runs before this.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(mContext);
		dialog.show();
	}
	
	

}
