/*
 * Builds the library rows and handles taps on them. Each row shows the cover through a shared
 * ImageLoader, the title, author and type, and a status label and button drawn from stored
 * download info and from the download queue in Common. A tap opens a downloaded or sideloaded
 * book, PDFs in MuPDFActivity and other books through ExtractePubAsyncTask, or asks the store to
 * queue a download through SyncAsynTask. A long press offers deletion. Common.DownloadIdList,
 * arrayListDownloadedBooks, the counters and the downloading and progressing flags are shared with
 * MainActivity, which must be the context for a successful download to update its views.
 */
package com.minodex.lektz.adapter;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.external.NetworkStatus;
import com.minodex.lektz.net.LektzService;
import com.minodex.lektz.sideload.MuPDFActivity;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.ImageLoader;
import com.minodex.lektz.util.StoreDownloadInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An adapter over a list of LibraryBean objects, held by reference, so a removal in the delete
 * dialog shrinks the list that getCount reads.
 */
@SuppressWarnings("deprecation")
@SuppressLint("ViewHolder")
public class LibraryListAdapter extends BaseAdapter {

	/** used as an list for to add the item(s). */
	ArrayList<Object> arrayList;

	/** declearing instance variable of class. */
	LibraryBean bean;

	/** used as an context for getting the Android context. */
	Context mContext;

	/**
	 * Created once in the constructor so every row shares the same loader.
	 */
	ImageLoader imageLoader;

	/**
	 * Instantiates a new library list adapter.
	 * 
	 * @param ctx
	 *            the ctx
	 * @param books
	 *            the array list
	 */
	public LibraryListAdapter(Context ctx, ArrayList<Object> books) {

		arrayList = books;
		mContext = ctx;

		imageLoader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */

	/*
	 * This method overrides the getview method and we set the UI by used all
	 * the UI components using their ids and by using the above loading provider
	 * we are loading the Images from server using url.
	 * 
	 * setonclicklistener method used for click action in that we are
	 * differentiate the item based on it's filetype using its path and open the
	 * particular document.
	 */

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row and ignores convertView, so the listeners below always
		// capture this row's own views and position.
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.view_library_list_item, null, false);
		// The shared bean field is overwritten on every call; the long-press handler therefore
		// reads its own bean by position.
		bean = (LibraryBean) arrayList.get(position);

		RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.rel);

		final TextView fileName = (TextView) view.findViewById(R.id.txtViewTitle);

		final ImageView thumbnail_Image = (ImageView) view
				.findViewById(R.id.imgViewLogo);

		TextView bookAuthor;
		TextView bookType;
		bookAuthor = (TextView) view.findViewById(R.id.txtViewAuthor);
		bookType = (TextView) view.findViewById(R.id.txtViewBookType);

		final Button download = (Button) view.findViewById(R.id.download);

		final TextView downloadstatus = (TextView) view
				.findViewById(R.id.statustext);

		fileName.setText(bean.getBookName());

		String ImagePath = bean.getThumbnailUrl();
		imageLoader.DisplayImage(ImagePath, thumbnail_Image);

		bookAuthor.setText(bean.getAuthor());
		bookType.setText(bean.getFileType());

		StoreDownloadInfo info = new StoreDownloadInfo();
		// The id is turned into a String by concatenation before the stored download info is
		// checked.
		boolean availBook = info.checkBookDownloaded(mContext,
				bean.getBookid() + "");

		// A downloaded book gets the read label and a hidden button; a sideloaded book that is not
		// downloaded hides both; any other book shows the download label and button.
		if (availBook) {
			downloadstatus.setText(mContext.getResources().getString(
					R.string.read));
			download.setVisibility(View.INVISIBLE);
		} else {
			downloadstatus.setText(mContext.getResources().getString(
					R.string.download));
			if (bean.getBookid().contains("sideload")) {
				download.setVisibility(View.INVISIBLE);
				downloadstatus.setVisibility(View.INVISIBLE);
			} else {
				download.setVisibility(View.VISIBLE);
				downloadstatus.setVisibility(View.VISIBLE);
			}
		}

		// The loop stops at the first queued book whose id matches ignoring case, so downloading
		// ends true exactly when this book is in the download queue.
		boolean downloading = false;
		for (int i = 0; i < Common.arrayListDownloadedBooks.size(); i++) {
			if (((LibraryBean) Common.arrayListDownloadedBooks.get(i)).getBookid()
					.equalsIgnoreCase(bean.getBookid())) {
				if (downloading) {
					downloading = false;
				} else {
					downloading = true;
				}
				break;
			}
		}

		// A queued book shows the downloading label and icon, replacing the read or download text
		// set above.
		if (downloading) {
			downloadstatus.setText(mContext.getResources().getString(
					R.string.downloading));
			download.setBackgroundResource(R.drawable.downloading_icon);
		}

		lay.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Hides the soft keyboard before any dialog appears.
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				StoreDownloadInfo info = new StoreDownloadInfo();
				// A local bean read by position, so the dialog works on this row and not on
				// whatever the shared field last held.
				final LibraryBean bean = (LibraryBean) arrayList.get(position);

				boolean availBook = info.checkBookDownloaded(mContext,
						bean.getBookid());
				// Only downloaded or sideloaded books get the delete dialog. The handler reports the
				// long press as handled exactly then, so the release does not also tap the row.
				if (availBook == true || bean.getBookid().contains("sideload")) {

					try {
						// The book name is quoted in the confirmation message.
						String file2Delete = (((LibraryBean) arrayList
								.get(position)).getBookName());

						AlertDialog.Builder alert = new AlertDialog.Builder(
								mContext);
						alert.setTitle(mContext.getResources().getString(
								R.string.deleteBook))
								.setMessage(
										mContext.getResources().getString(
												R.string.doDelete)
												+ " '"
												+ file2Delete
												+ "'?")
								.setPositiveButton(
										mContext.getResources().getString(
												R.string.yes),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												try {
													// A sideloaded book only loses its database row and
													// its list entry; no file is deleted.
													if (bean.getBookid()
															.contains("sideload")) {
														ReaderDB.deleteBookInfo(
																mContext,
																bean.getBookid());

														arrayList
																.remove(position);
														notifyDataSetChanged();
													} else {

														// The file name is the text after the last slash, so
														// a path ending in "/book.epub" gives "book.epub",
														// looked up in the lektzbooks folder of the app's
														// storage.
														String filename = bean
																.getPath()
																.substring(
																		bean.getPath()
																				.lastIndexOf(
																						"/") + 1,
																		bean.getPath()
																				.length());
														File f = new File(
																AELUtil.getStoragePathWithinApp(mContext)
																		+ "/lektzbooks/"
																		+ filename);
														f.delete();

														// The English and Arabic library menus both have
														// their sort choice reset to title.
														Common.checkedLibraryMenu_E
																.put("Sort By",
																		"Title");
														Common.checkedLibraryMenu_A
																.put("Sort By",
																		"عنوان");

														// The book is then dropped from recently read, from
														// the download table and from the stored download
														// info, so the next redraw shows it as not
														// downloaded.
														Common.deleteRecentlyReadBook(
																mContext,
																bean.getBookName());
														ReaderDB.deleteDownloadBookInfo(
																mContext,
																bean.getBookid());

														StoreDownloadInfo.deleteDownloadInfo(
																bean.getBookid(),
																mContext);
													}

												} catch (Exception e) {
													// Errors are only printed; the deleted toast and
													// redraw still follow.
													e.printStackTrace();
												}

												Toast.makeText(
														mContext,
														mContext.getResources()
																.getString(
																		R.string.bookDelete),
														Toast.LENGTH_SHORT)
														.show();

												// The row stays in the list for downloaded books;
												// the redraw reruns getView, which checks the
												// download info again.
												notifyDataSetChanged();
											}
										})
								.setNegativeButton(
										mContext.getResources().getString(
												R.string.no), null).show();
					} catch (Exception e) {
						// A failure while building the dialog is shown as a long toast.
						Toast.makeText(mContext, e.toString(), Toast.LENGTH_LONG)
								.show();
					}

				}

				// Returns the same condition that chose to show the dialog.
				return availBook == true || bean.getBookid().contains("sideload");
			}
		});

		lay.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// The tap handler refreshes the shared bean field from this row's position before
				// using it.
				bean = (LibraryBean) arrayList.get(position);
				String filepath = bean.getPath();

				File file = new File(filepath);

				// The row's own label and button decide the branch: a read label or a hidden
				// button opens the book, while a downloading row has a visible button and falls to
				// the download branch.
				if (downloadstatus
						.getText()
						.toString()
						.equalsIgnoreCase(
								mContext.getResources()
										.getString(R.string.read))
						|| download.getVisibility() == View.INVISIBLE) {
					// The book is recorded as recently read and its title saved under "booktitle"
					// before it is opened.
					Common.storeRecentlyReadBook(mContext, bean.getBookName(),
							bean.getFileType());
					SharedPreferences prefs_common = AELUtil
							.getSharedPrefrenceInstance(mContext);
					prefs_common.edit()
							.putString("booktitle", bean.getBookName())
							.commit();

					if (bean.getBookid().contains("sideload")) {
						// A sideloaded PDF opens only if its file exists, otherwise a
						// file-not-found dialog appears; a sideloaded book of another type than
						// pdf or epub does nothing.
						if (bean.getFileType().equals("pdf")) {
							if (file.exists()) {

								Uri uri = Uri.parse(filepath);

								Intent intent = new Intent(mContext,
										MuPDFActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.putExtra("bookid", bean.getBookid());
								intent.putExtra("bookname", bean.getBookName());
								intent.setData(uri);

								mContext.startActivity(intent);

							} else {
								new AlertDialog.Builder(mContext)
										.setMessage(
												mContext.getResources()
														.getString(
																R.string.filenotfound))
										.setPositiveButton(
												mContext.getResources()
														.getString(R.string.ok),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
													}
												}).show();
							}
						} else if (bean.getFileType().equals("epub")) {

							new ExtractePubAsyncTask(mContext, bean)
									.execute();
						}
					} else {
						// Every book that is not sideloaded goes to ExtractePubAsyncTask, whatever
						// its file type.
						new ExtractePubAsyncTask(mContext, bean)
								.execute();

					}

				} else {

					NetworkStatus net = new NetworkStatus(mContext);

					if (net.getstatus()) {

						// The id is recorded before the request starts, so repeated taps while it
						// runs or while the book is queued start no second request.
						if (!Common.DownloadIdList.contains(bean.getBookid())) {

							Common.DownloadIdList.add(bean.getBookid());
							new SyncAsynTask(mContext, bean, downloadstatus,
									download).execute();
						}
					} else {
						// Offline taps only show the unable-to-connect dialog; nothing is queued.
						new AlertDialog.Builder(mContext)
								.setMessage(R.string.unabletoconnect)
								.setNeutralButton("ok", null).show();
					}

				}

			}
		});

		return view;

	}

	/**
	 * The Class SyncAysnTask for Download Book.
	 */
	class SyncAsynTask extends AsyncTask<Void, Void, Void> {

		/** The progress dialog. */
		ProgressDialog pd;

		/** The m context. */
		Context mContext;

		/** The library bean. */
		LibraryBean libraryBean;

		/** The download btn. */
		Button downloadButtonView;

		/**
		 * The tapped row's status label, switched to downloading when the store accepts the
		 * request.
		 */
		TextView downloadingStatusView;

		/** The response. */
		String response;

		/**
		 * Instantiates a new sync asyn task.
		 * 
		 * @param ctx
		 *            the ctx
		 * @param bean
		 *            the library bean
		 * @param downloadingStatus
		 *            the download status text
		 * @param downloadButton
		 *            the download btn
		 */
		public SyncAsynTask(Context ctx, LibraryBean bean,
				TextView downloadingStatus, Button downloadButton) {

			libraryBean = bean;
			mContext = ctx;
			downloadingStatusView = downloadingStatus;
			downloadButtonView = downloadButton;

			// The dialog is built here, shown in onPreExecute and dismissed on every path of
			// onPostExecute.
			pd = new ProgressDialog(mContext);
			pd.setMessage(mContext.getResources().getString(R.string.loading));
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			pd.show();
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the UI thread and sends the book id, the stored UserId (0 when unset), the
			// MAC address and the manufacturer joined to the model with no separator.
			String macId = AELUtil.getMacAddress(mContext);
			String deviceName = Build.MANUFACTURER + android.os.Build.MODEL;

			SharedPreferences preferences = AELUtil
					.getSharedPrefrenceInstance(mContext);
			response = new LektzService(mContext).DownloadSyncProcess(
					libraryBean.getBookid(),
					preferences.getInt("UserId", 0), macId,
					deviceName);

			return null;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, so the row and MainActivity views can be changed directly.
			super.onPostExecute(result);
			try {

				// Each level holds another JSON document as a string: output, then Result, then
				// status. A missing or unreadable answer is reported like a refused connection.
				String output = new JSONObject(response).getString("output");
				String Result = new JSONObject(output).getString("Result");
				String success = new JSONObject(Result).getString("status");

				// Only a status of "1" counts as accepted; any other value is shown as the
				// limit-exceeded alert.
				if ("1".equalsIgnoreCase(success)) {

					// The accepted book joins the shared queue and the count grows, and
					// MainActivity's percent text then shows queue size over count.
					Common.arrayListDownloadedBooks.add(libraryBean);
					Common.downloadCount++;

					downloadingStatusView.setText(mContext.getResources()
							.getString(R.string.downloading));
					downloadButtonView
							.setBackgroundResource(R.drawable.downloading_icon);

					((MainActivity) mContext).getTvMDownloadInfo()
							.setVisibility(View.INVISIBLE);
					((MainActivity) mContext).getLlMInfo().setVisibility(
							View.INVISIBLE);
					((MainActivity) mContext).getPbDownload().setVisibility(
							View.VISIBLE);
					((MainActivity) mContext).getTvMDownloadPercent()
							.setVisibility(View.VISIBLE);

					((MainActivity) mContext).getTvMDownloadPercent().setText(
							(Common.arrayListDownloadedBooks.size()) + "/"
									+ Common.downloadCount);

					// Only the first success while Common.downloading is false sets that flag; the
					// download process starts only when progressing was also false, after which it
					// is set and DownloadComplete grows, so later successes just join the queue.
					if (!Common.downloading) {

						Common.downloading = !Common.downloading;

						if (!Common.progressing) {
							Common.DownloadComplete++;

							Common.progressing = !Common.progressing;

							((MainActivity) mContext).startDownloadProcess(
									mContext, LibraryListAdapter.this);

						}
					}
					if (pd.isShowing())
						pd.dismiss();

				} else {
					if (pd.isShowing())
						pd.dismiss();
					// Not queued, so a later tap may ask the store again.
					Common.DownloadIdList.remove(libraryBean.getBookid());

					// The store answered but refused, so the limit-exceeded alert is shown.
					AELUtil.showAlert(mContext, mContext.getResources()
							.getString(R.string.limit_exceed));

				}
			} catch (Exception e) {
				// Reached when the response is null, is not JSON or lacks one of the keys.
				e.printStackTrace();
				if (pd.isShowing())
					pd.dismiss();
				// The id is freed so the book can be tapped again.
				Common.DownloadIdList.remove(libraryBean.getBookid());
				AELUtil.showAlert(mContext, mContext.getResources()
						.getString(R.string.unabletoconnect));
			}
		}
	}
}
