/*
 * Downloads the bookmarks and notes stored on the server for the book id held in preferences and
 * writes them into the local database. The response is unwrapped from "output" to "Result" to read
 * "status". Only on success are the book's local entries deleted and the "bookmarkInfo" and
 * "noteInfo" arrays inserted. Entries that carry a "status" key are skipped. Errors are caught and
 * printed, and the task does no UI work.
 */
package com.minodex.lektz.asyntask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.AddBookmark;
import com.minodex.lektz.external.AddNote;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.util.AELUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataSyncAsyncTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Raw response from the sync call, parsed in doInBackground.
	 */
	String JsonData;
	Context mContext;

	public GetDataSyncAsyncTask(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... unused) {
		SharedPreferences sharedPreferences = AELUtil
				.getSharedPrefrenceInstance(mContext);
		LektzService lektzService = new LektzService(mContext);
		// UserId falls back to 0 and bookid to an empty string. The same bookid is used for the
		// fetch, the delete and every insert.
		JsonData = lektzService.GetDataSyncFromServer(
				sharedPreferences.getInt("UserId", 0),
				sharedPreferences.getString("bookid", ""));
		try {
			JSONObject responseObject = new JSONObject(JsonData);
			String output = responseObject.getString("output");
			JSONObject outputObject = new JSONObject(output);
			String Result = outputObject.getString("Result");
			JSONObject objectResult = new JSONObject(Result);
			String success = objectResult.getString("status");
			if ("success".equalsIgnoreCase(success)) {

					// delete all the bookmark and note for that id
				ReaderDB readerdb = new ReaderDB();
				readerdb.DeleteDB(mContext,
						sharedPreferences.getString("bookid", ""));
				// store the sync data into db
				JSONArray bookmark_array = outputObject
						.getJSONArray("bookmarkInfo");
				for (int i = 0; i < bookmark_array.length(); i++) {

					JSONObject bookmarkObject = bookmark_array
							.getJSONObject(i);
					// A missing "status" key is found through the exception: getString throws a
					// JSONException whose message is "No value for status", and only then is the
					// bookmark inserted. A JSONException with any other message inserts nothing.
					try {
						// if status is contain then already that bookmark is presents
						bookmarkObject
								.getString("status");

					} catch (JSONException e) {

						// if status in not contained then enter the new bookmark from server
						if ("No value for status".equalsIgnoreCase(e
								.getMessage())) {
							
							
							// These getInt calls run inside the catch block, so a missing or
							// non-numeric field throws to the outer catch and stops every
							// remaining bookmark and note.
							int pagenumber = bookmarkObject
									.getInt("Current_Page");

							int chapterindex = bookmarkObject
									.getInt("Chapter_Id");

							int totalPage = bookmarkObject
									.getInt("Total_Page");

							
							AddBookmark addBookmark = new AddBookmark(mContext);
							// Only page, chapter and total page come from the server; the text
							// fields are passed as empty strings.
							addBookmark.insertEpub(pagenumber, chapterindex, "", "",
									totalPage, "", sharedPreferences.getString(
											"bookid", ""));
						}
					}
				}

				
				
				// store data for Addnote
				JSONArray jsonNoteArray = outputObject
						.getJSONArray("noteInfo");
				for (int i = 0; i < jsonNoteArray.length(); i++) {

					JSONObject jsonAddNote = jsonNoteArray
							.getJSONObject(i);

					try {
						// if status is contain then already that add note is
						// presents
						jsonAddNote
								.getString("status");

					} catch (JSONException e) {

						// Same rule as for bookmarks: only notes without a "status" key are
						// inserted.
						if ("No value for status".equalsIgnoreCase(e
								.getMessage())) {
							
							AddNote addNote = new AddNote(mContext);
							
							int pagenumber = jsonAddNote
									.getInt("Current_Page");

							int chapterindex = jsonAddNote
									.getInt("Chapter_Id");

							int totalPage = jsonAddNote
									.getInt("Total_Page");

							String notes = jsonAddNote
									.getString("Notes_Values");

							ReaderDB dba = new ReaderDB();

							// getNewNoteId gives an id that no note holds yet.
							int addnote_id = dba.getNewNoteId(mContext);

							// A new id is fetched for each note just before it is inserted.
							addNote.insertEpub(addnote_id, pagenumber, chapterindex,
									"", "", totalPage, "", notes,
									sharedPreferences.getString(
											"bookid", ""));
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
	}
}
