/*
 * Uploads the current book's local bookmarks and notes to the server. doInBackground builds a JSON
 * object from getBookmarkData, passes it through getAddNotesData and sends the result.
 * onPostExecute dismisses the dialog, unwraps "output" and then "Result" to read "status", and
 * then finishes the activity.
 */
package com.minodex.lektz.asyntask;

import minodex.lektz.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONObject;

public class SyncDataWithServerAsyncTask extends AsyncTask<Void, Void, Void> {
	Context mContext;
	SharedPreferences preferences;
	ProgressDialog pdSync;
	String response;

	public SyncDataWithServerAsyncTask(Context mContext) {
		this.mContext = mContext;
		// Preferences are fetched once here and read later on the background thread.
		preferences = AELUtil
				.getSharedPrefrenceInstance(mContext);

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pdSync = ProgressDialog
				.show(mContext, "",
						mContext.getResources().getString(R.string.sync));
	
	}

	@Override
	protected Void doInBackground(Void... unused) {
		ReaderDB db = new ReaderDB();
		JSONObject bookMarkDataJSON = db.getBookmarkData(
				mContext,
				preferences.getString("bookid", ""),
				preferences.getInt("UserId", 0));

		// getAddNotesData is given the bookmark object, and what it returns is the object that
		// gets sent.
		bookMarkDataJSON = db.getAddNotesData(mContext, preferences
				.getString("bookid", ""), bookMarkDataJSON);
		LektzService lektzService = new LektzService(mContext);
		response = lektzService.DataSyncWithServer(bookMarkDataJSON.toString());
		
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		if (pdSync.isShowing()) {
			pdSync.dismiss();
		}
		
		try {

			// A null response or a parse error leaves the activity open. Any parsed status,
			// success or not, finishes it, and this needs the context to be an Activity.
			if (response != null) {
				JSONObject jobj = new JSONObject(response);
				String output = jobj.getString("output");
				jobj = new JSONObject(output);
				String Result = jobj.getString("Result");
				jobj = new JSONObject(Result);
				String success = jobj.getString("status");
				if ("success".equalsIgnoreCase(success)) {
					((Activity) mContext).finish();
				}else {
					((Activity) mContext).finish();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}
}
