/*
 * Fetches the user's book list from the server in the background, saves it to the local database
 * and adds each book to the list the caller passed in. The response is nested: its "output" string
 * is parsed as an object, and that object's "Result" string is parsed again to read "status". Any
 * parse error or missing key is caught and printed, so the list keeps whatever was added before
 * the failure. onPostExecute dismisses the dialog and, if the list is not empty, binds a new
 * adapter to the list view and asks MainActivity to sort it.
 */
package com.minodex.lektz.asyntask;

import minodex.lektz.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ListView;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.AddToList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBooksDataAsyncTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;
	private ProgressDialog mDialog;
	private ArrayList<Object> arrayList;
	private ListView mListView;
	/**
	 * Raw service response for the whole call, parsed in doInBackground.
	 */
	private String strFullJsonResponse;

	public GetBooksDataAsyncTask(Context mContext, ListView mListView,
			ArrayList<Object> arrayList) {
		this.mContext = mContext;
		this.mListView = mListView;
		this.arrayList = arrayList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mDialog = ProgressDialog.show(mContext, "", mContext.getResources()
				.getString(R.string.fetch));
	}

	@Override
	protected Void doInBackground(Void... unused) {
		SharedPreferences sharedPreferences = AELUtil
				.getSharedPrefrenceInstance(mContext);

		// Falls back to 0 when no UserId has been stored.
		int userId = sharedPreferences.getInt("UserId", 0);

		LektzService lektzService = new LektzService(mContext);
		strFullJsonResponse = lektzService.bookDetailsServicesApiCall(userId);

		try {
			JSONObject jsonObject = new JSONObject(strFullJsonResponse);

			String strOutputObject = jsonObject.getString("output");

			JSONObject outputObject = new JSONObject(strOutputObject);

			String strResultObject = outputObject.getString("Result");

			// jsonObject now holds the Result object, which supplies "status" and "ErrorMessage";
			// "bookinfo" is still read from outputObject.
			jsonObject = new JSONObject(strResultObject);

			String strStatus = jsonObject.getString("status");

			if ("success".equalsIgnoreCase(strStatus)) {

				// Get Book Details JSONArray from the output object
				String jsonArrayBookDetails = outputObject
						.getString("bookinfo");

				System.out.println("Test - "+jsonArrayBookDetails);
				// save the book info from server into the local database.
				ReaderDB readerdb = new ReaderDB();
				long insertedRowId = readerdb.setBookInfo(mContext, userId, jsonArrayBookDetails);

				// The login flag is set only when setBookInfo returns a row id greater than 0.
				if(insertedRowId	> 0){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("login", true);
					editor.commit();
					
				}

				// Convert strJsonArray to JSONArray object
				JSONArray jsonArray = new JSONArray(jsonArrayBookDetails);

				// Each entry becomes a map with fixed keys, and "SideLoad" is false for every
				// server book. getString throws if a key is missing, which ends the loop in the
				// catch block and keeps the books added before it.
				for (int count = 0; count < jsonArray.length(); count++) {
					JSONObject jsonArrayObject = jsonArray.getJSONObject(count);
					HashMap<String, Object> hashMap = new HashMap<String, Object>();

					hashMap.put("Book_id",
							jsonArrayObject.getString("id"));
					hashMap.put("Author",
							jsonArrayObject.getString("author"));
					hashMap.put("Category",
							jsonArrayObject.getString("author"));
					hashMap.put("title",
							jsonArrayObject.getString("title"));
					hashMap.put("Description",
							jsonArrayObject.getString("description"));
					hashMap.put("ThumbnailUrl",
							jsonArrayObject.getString("thumbnailUrl"));
					hashMap.put("FilePath",// Book Path

					jsonArrayObject.getString("filePath"));
					hashMap.put("FileType",
							jsonArrayObject.getString("fileType"));
					hashMap.put("SideLoad", false);

					// Uses the caller's list, which is the same list onPostExecute later hands to
					// the adapter.
					AddToList.addToLibraryList(hashMap, arrayList);
				}
			} else {
				jsonObject.getString("ErrorMessage");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// With no books the list view keeps its current adapter. The cast needs the context to be
		// a MainActivity.
		if (arrayList.size() > 0) {
			LibraryListAdapter mListAdapter = new LibraryListAdapter(
					mContext, arrayList);
			mListView.setAdapter(mListAdapter);
			
				((MainActivity) mContext).sortLibraryList();
			
		}
	}
}
