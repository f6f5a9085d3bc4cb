/*
 * Extracts a book's content in the background and then opens it in the reader that fits its file
 * type. onPreExecute shows a progress dialog; doInBackground sends epub and pdf books through
 * ContentCreator and then ContentAnalyser, and sends every other type through ScormContentCreation
 * after clearing the shared Common collections. onPostExecute dismisses the dialog and stops with
 * an alert if extraction failed. Otherwise it writes the book's details to shared preferences and
 * starts the reader activity for that type.
 */
package com.minodex.lektz.asyntask;

import minodex.lektz.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.minodex.lektz.activity.EpubReaderActivity;
import com.minodex.lektz.activity.PDFReaderActivity;
import com.minodex.lektz.activity.ScormReaderView;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.sideload.ContentAnalyser;
import com.minodex.lektz.extractor.ContentCreator;
import com.minodex.lektz.extractor.ScormContentCreation;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;

/**
 * This async task extracts the book content and then opens the book in the
 * matching reader.
 */
public class ExtractePubAsyncTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Created in onPreExecute and dismissed in onPostExecute once the extraction has returned.
	 */
	private ProgressDialog pDialog;
	private LibraryBean libraryBean;
	private Context mContext;
	/**
	 * Set only when ContentCreator throws for an epub or pdf book. onPostExecute reads it on the
	 * UI thread after doInBackground has finished.
	 */
	private boolean failed;


	public ExtractePubAsyncTask(Context mContext,LibraryBean libraryBean) {
		this.mContext = mContext;
		this.libraryBean = libraryBean;
	}

	@Override
	protected void onPreExecute() {
		pDialog = ProgressDialog.show(mContext, "",
				mContext.getResources().getString(R.string.extract));
		pDialog.show();
		
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... unused) {
		// Types are compared without regard to case, so "PDF" and "pdf" take the same branch. Any
		// type other than epub or pdf falls to the else branch.
		String bookType = libraryBean.getFileType();
		if ("epub".equalsIgnoreCase(bookType)
				|| "pdf".equalsIgnoreCase(bookType)) {
			try {
				new ContentCreator(mContext, libraryBean.getBookName(),
						libraryBean.getPath(), libraryBean.getBookid());
			} catch (Exception e) {
				failed = true;
				return null;
			}
			// Reached only when ContentCreator returned without throwing; on failure the method
			// has already returned.
			new ContentAnalyser(mContext);
		}
		else {
			// The three shared static collections are emptied before ScormContentCreation runs, so
			// it starts from empty lists.
			Common.arrayListRenderingOrder.clear();
			Common.hsmap.clear();
			Common.arrayListItems.clear();
			new ScormContentCreation(mContext, libraryBean.getBookName(),
					libraryBean.getPath());
			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		// A book that could not be extracted opens no reader.
		if (failed) {
			AELUtil.showAlert(mContext, mContext.getResources().getString(R.string.open_failed));
			return;
		}
		String bookType = libraryBean.getFileType();
		SharedPreferences.Editor editor;
		SharedPreferences sharedPreferences = AELUtil
				.getSharedPrefrenceInstance(mContext);

		if ("epub".equalsIgnoreCase(bookType)) {
			// Book ids that contain "sideload" skip the device check and are opened with
			// sideoladsync set to true. Any other epub opens only when the MAC stored for the book
			// matches this device's current MAC, compared without regard to case.
			if (!libraryBean.getBookid().contains("sideload")) {
				ReaderDB db = new ReaderDB();
				String macId = db
						.getMacId(mContext, libraryBean.getBookid());
				String CurrentMacAddress = AELUtil.getMacAddress(mContext);

				if (macId.equalsIgnoreCase(CurrentMacAddress)) {
					editor = sharedPreferences.edit();
					editor.putString("path", libraryBean.getPath());
					editor.putString("titlename", libraryBean.getBookName());
					editor.putString("bookid", libraryBean.getBookid());
					editor.putBoolean("sideoladsync", false);
					editor.commit();

					Intent intent = new Intent(mContext,
							EpubReaderActivity.class);
					mContext.startActivity(intent);
					

				} else {
					AELUtil.showAlert(mContext, "Book Cannot be open");
					String title = libraryBean.getPath();
					// Deletes by file name, taken from the last path segment; for example
					// ".../books/abc.epub" gives "abc.epub".
					AELUtil.deleteBooks(mContext, title.substring(
							title.lastIndexOf("/") + 1, title.length()));

				}
			} else {
				editor = sharedPreferences.edit();
				editor.putString("path", libraryBean.getPath());
				editor.putString("titlename", libraryBean.getBookName());
				editor.putString("bookid", libraryBean.getBookid());
				editor.putBoolean("sideoladsync", true);
				editor.commit();

				Intent intent = new Intent(mContext, EpubReaderActivity.class);
				mContext.startActivity(intent);
			}

		} else if ("pdf".equalsIgnoreCase(bookType)) {
			
			editor = sharedPreferences.edit();
			// The pdf reader gets the file name under "bookname" rather than the full path, using
			// the same last-segment rule as above.
			editor.putString("bookname", libraryBean.getPath().substring(
					libraryBean.getPath().lastIndexOf("/") + 1, libraryBean.getPath().length()));
			editor.putString("titlename", libraryBean.getBookName());
			editor.putString("bookid", libraryBean.getBookid());
			editor.commit();

			Intent intent = new Intent(mContext, PDFReaderActivity.class);
			mContext.startActivity(intent);

		} else {
			// The third kind gets only the title through preferences.
			sharedPreferences.edit().putString("titlename", libraryBean.getBookName()).commit();
			mContext.startActivity(new Intent(mContext, ScormReaderView.class));
		}

		super.onPostExecute(unused);
	}
}
