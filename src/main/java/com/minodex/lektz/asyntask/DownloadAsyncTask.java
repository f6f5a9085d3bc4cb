package com.minodex.lektz.asyntask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.adapter.LibraryListAdapter;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.StoreDownloadInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads every book queued in Common.arrayListDownloadedBooks one at a time, head first, and
 * refreshes the library screen after each. The context must be a MainActivity.
 */
public class DownloadAsyncTask extends AsyncTask<Object, String, String> {
	private Context context;
	private String currentDownloadBook, currentDownloadBookID;
	private LibraryListAdapter lla;
	private String errorMessage;
	/**
	 * Created with the task, so messages are handled on the thread that built it. doInBackground
	 * posts here after every book, so the counter, toast, list and adapter are updated from that
	 * thread instead of the worker.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			((MainActivity) context)
					.getTvMDownloadPercent()
					.setText(
							String.valueOf(
									Common.arrayListDownloadedBooks.size())
									+ "/" + Common.downloadCount);
			if (!TextUtils.isEmpty((String) msg.obj)) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
			((MainActivity) context).sortLibraryList();
			((MainActivity) context).updateLibraryList();
			lla.notifyDataSetChanged();


			return false;
		}
	});

	// constructor
	public DownloadAsyncTask(Context context,LibraryListAdapter lla) {
		this.context = context;
		this.lla=lla;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... fileURL) {
		// this is the method that runs on separate thread to download the
		// file
		LibraryBean lb = null;
		// The shared list is re-checked on each pass, so books queued while this runs are
		// downloaded too. The loop ends when the list is empty or the task is cancelled.
		while (Common.arrayListDownloadedBooks.size() > 0 && !isCancelled()) {
			InputStream input = null;
			errorMessage = null;
			try {
				publishProgress("0");
				lb = (LibraryBean) Common.arrayListDownloadedBooks.get(0);
				String url = lb.getPath();
				URL fileUrl = new URL(lb.getPath());

				// Open a connection to that URL.
				URLConnection connection = fileUrl.openConnection();
				// This sets up the parameters for the connection.
				connection.connect();

				// Will return the length of the file being downloaded.
				int lengthOfFile = connection.getContentLength();

				// Gets the file from the internet.
				input = new BufferedInputStream(fileUrl.openStream());
				// Folder inside the app storage that holds the books.
				File directory = new File(AELUtil
						.getStoragePathWithinApp(context)
						+ "/lektzbooks");

				// If it doesn't exist, create it.
				if (!directory.exists()) {
					directory.mkdirs();
				}
				// The local file takes the last path segment of the URL. For example,
				// ".../books/abc.epub" gives "abc.epub". Two books with the same last segment
				// write to the same file.
				String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
				// Create a new file, specifying the path, and the filename
				// which should be the same as the file you are downloading.
				OutputStream output;

					output = new FileOutputStream(
							AELUtil.getStoragePathWithinApp(context)
									+ "/lektzbooks/"+filename);
				// Where the file is stored.

				currentDownloadBookID=lb.getBookid();
				// Kept so onCancelled can remove the database row and the file of the book in
				// progress.
				currentDownloadBook = AELUtil.getStoragePathWithinApp(context)
						+ "/lektzbooks/"+filename;
				
				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while (!isCancelled() && (count = input.read(data)) != -1) {
					total += count;

					// Calculates the progress out of 100; 0 when the server gives no length.
					long percentage = lengthOfFile > 0 ? ((total * 100) / lengthOfFile) : 0;

					// Passes the progress to the progress bar.
					publishProgress("" + (int) (percentage));

					// Writes the chunk to the file.
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
			} catch (SocketException e) {
				errorMessage = "Server Error";
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				errorMessage = "File Not Found";
				e.printStackTrace();
			} catch (IOException e) {
				errorMessage = "Server Error";
				e.printStackTrace();

			} catch (Exception e) {
				errorMessage = "Server Error";
				e.printStackTrace();

			}

			// The book is recorded in the database and download info only when no error message is
			// set.
			if (TextUtils.isEmpty(errorMessage)) {
				ReaderDB readerDB = new ReaderDB();
				readerDB.insertDownloadedBook(context, lb, AELUtil
						.getMacAddress(context));
				StoreDownloadInfo sdi = new StoreDownloadInfo();
				sdi.StoreInfo(context, String.valueOf(lb.getBookid()));
			}

			// The head of both lists is removed together, even when the download failed. So
			// arrayListDownloadedBooks and DownloadIdList must be kept in the same order and
			// length.
			if (Common.arrayListDownloadedBooks.size() > 0) {

				Common.arrayListDownloadedBooks.remove(0);
				Common.DownloadIdList.remove(0);

			}

			// One UI refresh per book, whether it finished or failed, with that book's error.
			handler.obtainMessage(0, errorMessage).sendToTarget();

		} // End of While Loop

		return null;

	}

	@Override
	protected void onProgressUpdate(String... progress) {
		((MainActivity) context).getPbDownload().setProgress(
				Integer.parseInt(progress[0]));

		((MainActivity) context)
				.getTvMDownloadPercent()
				.setText(
						String.valueOf(Common.DownloadComplete) + "/"
								+ Common.arrayListDownloadedBooks.size());
	}

	@Override
	protected void onPostExecute(String file_url) {
		
		if(Common.arrayListDownloadedBooks.size()==0){
			
		((MainActivity) context).getPbDownload().setVisibility(
				View.GONE);
		((MainActivity) context).getTvMDownloadPercent()
				.setVisibility(View.GONE);
		((MainActivity) context).getLlMInfo().setVisibility(
				View.VISIBLE);
		((MainActivity) context).getTvMDownloadInfo().setVisibility(
				View.VISIBLE);
		Common.arrayListDownloadedBooks.clear();
		Common.DownloadComplete = 0;
		// This flips the flag rather than setting it, so it relies on downloading being true while
		// the task runs.
		Common.downloading = !Common.downloading;
		Common.downloadCount = 0;
		
		}

		// Flipped on every completion, including when books are still queued.
		Common.progressing = !Common.progressing;
	}


	@Override
	protected void onCancelled() {
		
			super.onCancelled();
			
			// Remove the partly downloaded book from the database and storage
			try {
				DBHelper dbHelper = new DBHelper(context,"AELLektz", null, 1);

				SQLiteDatabase db = dbHelper.getWritableDatabase();
	
				// On cancel, the row, all stored download info and the file of the book in
				// progress are removed.
				db.delete("downloadedbook", "book_id=?", new String[] { String.valueOf(currentDownloadBookID) }); 

				db.close();	
				
				File f = new File(currentDownloadBook);
				StoreDownloadInfo sdi = new StoreDownloadInfo();
				
				sdi.deleteAllInfo(context);
				
				if(f.exists())
				{
				f.delete();
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			((MainActivity) context).dismissProcessDialog();
	
		}
	
	
}
