/*
 * Lets the user browse the device's folders, tick EPUB and PDF files, and register the ticked ones
 * as side-loaded books in the SQLite table downloadedbook. getDir fills the shared arrayBean list
 * and rebinds the list view. Each row click either opens a folder or toggles a book's tick,
 * keeping the book's path in arrayAddedbook. The upload button saves the folder being browsed to
 * shared preferences and starts UploadAsynTask, which inserts rows on a background thread while
 * the handler updates the progress text on the UI thread. When the task ends, the activity closes
 * itself.
 */
package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.minodex.lektz.adapter.FileExplorerAdapter;
import com.minodex.lektz.bean.FileExplorerBean;
import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.adapter.LibraryDeleteViewHolder;
import com.minodex.lektz.util.AELUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
public class FileManagerActivity extends Activity {

	private Button bFMBack, bFMUpload;
	
	/**
	 * Filesystem root. Back closes the activity when this folder is shown, and it is the start
	 * folder when no saved folder exists.
	 */
	public static final String ROOT="/";	//$NON-NLS-1$
	private ListView lvFMFileList;
	/**
	 * Rows currently listed. getDir appends to this list, so callers clear it before changing
	 * folder.
	 */
	private ArrayList<FileExplorerBean> arrayBean;
	
	private ProgressDialog dialog;
	private FileExplorerAdapter fileExplorerAdapter;
	private DBHelper dbHelper; 
	
	private SharedPreferences spCommon;
	private SharedPreferences.Editor editor;
	/**
	 * True when the saved language is Arabic; it decides where the count goes in the progress
	 * text.
	 */
	private boolean arabic;
	/**
	 * currentPath is the last path given to getDir, which may be a tapped book rather than the
	 * folder on screen.
	 */
	private String fileExtension, currentPath;
	/**
	 * Absolute paths of ticked books or folders, each kept once; the upload task walks it and it
	 * is cleared when the task ends.
	 */
	private ArrayList<String> arrayAddedbook;
	private File file;
	private String strFileType;
	/**
	 * Number of single-file entries the upload task has processed, shown as count/total.
	 */
	private int count=0;
	/**
	 * Cleared by the progress dialog's Cancel button; the upload loop checks it before each path.
	 */
	private boolean keepUploading=true;
	
	public ArrayList<String> getArrayAddedbook() {
		return arrayAddedbook;
	}

	/**
	 * Must run before initUI and getDir, which use spCommon and arrayBean.
	 */
	private void initVariables() {
		dbHelper = new DBHelper(this, "AELLektz", null, 1);
		spCommon = AELUtil.getSharedPrefrenceInstance(this);
		arabic=spCommon.getString("lang", "en").equals("ar");
		arrayBean=new ArrayList<FileExplorerBean>();
		arrayAddedbook=new ArrayList<String>();
	}

	private void initUI() {
		lvFMFileList=(ListView)findViewById(R.id.lvFMFileList);
		lvFMFileList.setOnItemClickListener(new FileItemClick());
		
		bFMBack=(Button)findViewById(R.id.bFMBack);
		bFMUpload=(Button)findViewById(R.id.bFMUpload);
	}
	
	/**
	 * onCreate calls this after the first getDir, so currentPath is already set when a button is
	 * pressed.
	 */
	public void actionUI() {
		bFMBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// currentPath may name a file, since getDir keeps a clicked file's path; the folder
				// being shown is then its parent.
				file=new File(currentPath);
				if(file.isFile())
					file=file.getParentFile();
				// The root has no parent, so Back at the root closes the screen instead of listing
				// anything.
				if(file.getAbsolutePath().equals(ROOT))
					finish();
				else {
					arrayBean.clear();
					// Lists the parent of the folder shown, e.g. /sdcard/Books goes to /sdcard.
					if(!ROOT.equalsIgnoreCase(currentPath))
						getDir(file.getParent());
					else
						getDir(ROOT);
				}
			}
		});
		
		bFMUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The side flag is saved on every press, even when nothing is ticked and no upload
				// starts.
				editor=spCommon.edit();
				editor.putBoolean("side", true);
				editor.commit();
				if(arrayAddedbook.size()>0) {
					File file=new File(currentPath);
					// Saves the folder so the next visit opens there; a file path is cut at its
					// last slash, e.g. /sdcard/Books/a.pdf stores /sdcard/Books.
					if(file.isFile()) {
						String filepath=currentPath.substring(0, currentPath.lastIndexOf("/"));
						editor.putString("file_explorer_path", filepath);
						editor.commit();
					} else {
						editor = spCommon.edit();
						editor.putString("file_explorer_path", currentPath);
						editor.commit();
					}
					
					// The task runs off the UI thread and finishes the activity when it completes.
					new UploadAsynTask(arrayBean).execute();
				} else {
					new AlertDialog.Builder(FileManagerActivity.this)
					.setTitle(getResources().getString(R.string.alert))
					.setMessage(getResources().getString(R.string.atleastonebook))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);
		initVariables();
		initUI();
		// Reopens the folder saved by the last upload if it still exists, and otherwise starts at
		// the root.
		String path = spCommon.getString("file_explorer_path", "");
		if (path.length() > 0) {
			if (new File(path).exists()) {
				getDir(path);
			}else
				getDir(ROOT);
		}else  
			getDir(ROOT);
		actionUI();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Lists a folder into arrayBean and gives the list view a new adapter. A file path only
	 * updates currentPath, so tapping a book leaves the listing unchanged. Rows are appended,
	 * which is why callers clear arrayBean first.
	 */
	private void getDir(String dirPath){
		if(!new File(dirPath).isFile()) {
			currentPath=dirPath;
			file = new File(dirPath);
			File[] files = file.listFiles();
			// unreadable directories list as empty
			if(files == null)
				files = new File[0];
			// folders first, then files, each by name ignoring case
			Comparator<? super File> filecomparator = new Comparator<File>() {
		       @Override
		       public int compare(File file1, File file2) {
		          if (file1.isDirectory())
		          {
		             if (file2.isDirectory())
		                return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
		             else
		                return -1;
		          }
		          else
		          {
		             if (file2.isDirectory())
		                return 1;
		             else
		                return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
		          }
		       }
		    };
			// E.g. [b.pdf, Zeta/, a.epub, alpha/] sorts to [alpha/, Zeta/, a.epub, b.pdf].
			Arrays.sort(files, filecomparator);

			for(int i=0; i< files.length; i++){
				File file = files[i];
				if(file.isDirectory()){
					// Folders whose names start with a dot are skipped.
					if(!file.getName().startsWith(".")){
						addItemToBean(file.getPath(), file.getName(),"folder");
					}
				}else{
					// The extension is the text after the last dot, compared case-sensitively, so
					// X.PDF is not listed. A name with no dot is compared whole.
					fileExtension	= file.getName().substring((file.getName().lastIndexOf("."))+1);
					if(fileExtension.equals("epub")){
						addItemToBean(file.getPath(), file.getName(),"epub");
					}
					else if(fileExtension.equals("pdf")){
						addItemToBean(file.getPath(), file.getName(),"pdf");
					}
				}
			}
			// Reads the language again each time a folder is listed.
			arabic=spCommon.getString("lang", "en").equals("ar");
			fileExplorerAdapter = new FileExplorerAdapter(this, arrayBean, R.layout.view_file_row);
			lvFMFileList.setItemsCanFocus(false);
			// Multiple choice lets several rows stay ticked while the user browses.
			lvFMFileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			lvFMFileList.setAdapter(fileExplorerAdapter);
		} else {
			currentPath=dirPath;
		}
	}

	/**
	 * @param strPath , path for the selected file/dir
	 */
	private void addItemToBean(String strPath, String strName, String strFileType) {
		// The type string is one of folder, epub or pdf, as passed in by getDir.
		FileExplorerBean explorerBean=new FileExplorerBean();
		explorerBean.setFilePath(strPath);
		explorerBean.setFilename(strName);
		explorerBean.setFiletype(strFileType);
		arrayBean.add(explorerBean);
	
	}
	
	/**
	 * @param file, file to read for pdf, epub 
	 * @param isAdd, true: check new book
	 * 				 false: uncheck 
	 */
	public void checkDirAll(File file,boolean isAdd){
		// Walks the tree depth first and adds or removes each file whose absolute path ends in pdf
		// or epub. The test is a case-sensitive suffix check with no dot. Each recursive call
		// catches its own exceptions, so a failure skips only that entry and the walk continues.
		try{
			if (file.isFile()) {
				if(file.getAbsolutePath().endsWith("pdf")
						|| file.getAbsolutePath().endsWith("epub")) {
					if(isAdd) {
						if(!arrayAddedbook.contains(file.getAbsolutePath()))
							arrayAddedbook.add(file.getAbsolutePath());
					} else {
						if(arrayAddedbook.contains(file.getAbsolutePath()))
							arrayAddedbook.remove(file.getAbsolutePath());
					}
					
				}
			} else if (file.isDirectory()) {
				File[] listOfFiles = file.listFiles();
				if(listOfFiles!=null)
					for (int i = 0; i < listOfFiles.length; i++) 
						checkDirAll(listOfFiles[i], isAdd);  
			} 
		} catch (Exception e) {
		}
	}

	public class FileItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// Row positions map directly to arrayBean, which backs the adapter.
			FileExplorerBean bean = (FileExplorerBean)fileExplorerAdapter.getItem(position);
			file= new File(bean.getFilePath());
			fileExplorerAdapter.setNotifyOnChange(true);
			// A readable folder replaces the listing. An unreadable folder shows an alert and the
			// listing stays as it was. A file only has its path stored in currentPath.
			if(file.isDirectory()) {
				if(file.canRead()) {
					arrayBean.clear();
					getDir(bean.getFilePath());
				}
				else {
					new AlertDialog.Builder(FileManagerActivity.this)
					.setIcon(R.drawable.icon_but)
					.setTitle("[" + file.getName() + "] " + getResources().getString(R.string.foldercannotread))
					.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
						}
					}).show();
                }
			} else
				getDir(bean.getFilePath());
			
			//**Handling onCheck event of user**
			
			strFileType=bean.getFilePath();
			// The text after the last dot decides whether the row is a book, e.g. /sdcard/a.epub
			// gives epub. Rows of other types keep their tick state.
			strFileType=strFileType.substring(strFileType.lastIndexOf(".")+1);
			//** Need to handle ePub and pdf only**
			if(strFileType.equals("epub")){
				// The bean's flag decides the tick. The checkbox is set from that flag, and the
				// path list follows the checkbox.
				bean.toggleChecked();
				// The row view's tag must hold its LibraryDeleteViewHolder.
				LibraryDeleteViewHolder viewholder= (LibraryDeleteViewHolder) view.getTag();
				viewholder.getCheckBox().setChecked(bean.isChecked());
				if(viewholder.getCheckBox().isChecked()) {
					if(!arrayAddedbook.contains(bean.getFilePath()))
						arrayAddedbook.add(bean.getFilePath());
				}
				else {
					if(arrayAddedbook.contains(bean.getFilePath()))
						arrayAddedbook.remove(bean.getFilePath());
				}
			} else if(strFileType.equals("pdf")){
				// Same steps as the epub branch.
				bean.toggleChecked();
				LibraryDeleteViewHolder viewholder= (LibraryDeleteViewHolder) view.getTag();
				viewholder.getCheckBox().setChecked(bean.isChecked());
				if(viewholder.getCheckBox().isChecked()) {
					if(!arrayAddedbook.contains(bean.getFilePath()))
						arrayAddedbook.add(bean.getFilePath());
				}
				else {
					if(arrayAddedbook.contains(bean.getFilePath()))
						arrayAddedbook.remove(bean.getFilePath());
				}
			}
		} 
	}
	
	/**
	 * Adds each ticked path to the library in three steps. onPreExecute shows a cancellable
	 * progress dialog and locks the screen orientation. doInBackground inserts rows. onPostExecute
	 * restores the preferences and orientation and closes the activity.
	 */
	class UploadAsynTask extends AsyncTask<String, Void, Void>{

		ArrayList<FileExplorerBean> explorerBean;
		
		public UploadAsynTask(ArrayList<FileExplorerBean> explorerbean) {
			this.explorerBean = explorerbean;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in an activity field so the handler can update its text.
			dialog = new ProgressDialog(FileManagerActivity.this);
			dialog.setMessage(getResources().getString(R.string.loadingbooktolibrary));
			dialog.setCancelable(false);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Cancel only clears keepUploading; books already inserted stay. The handler
					// ignores message 1.
					handler.sendEmptyMessage(1);
					keepUploading=false;
				}
			});
			dialog.show();
			
			editor = spCommon.edit();
			// load_flag stays false while books are being added; onPostExecute sets it back to
			// true.
			editor.putBoolean("load_flag", false).commit();
			
			// Locking the current orientation stops the screen from rotating while the task runs,
			// so the activity is not recreated. onPostExecute hands the orientation back to the
			// sensor.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		@Override
		protected Void doInBackground(String... params) {
			// For each ticked path, the database is opened and the existing side-load names are
			// read. Any book whose name is already listed is not inserted again.
			for(int i=0; i<arrayAddedbook.size(); i++) {
				File file=new File(arrayAddedbook.get(i));
				// After Cancel, the list is cleared; its size drops to zero, which ends the loop.
				if(keepUploading){
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					ReaderDB readerdb=new ReaderDB();
					ArrayList<String> bookList = readerdb.getSideLoadBookList(FileManagerActivity.this);
					// A ticked folder adds only its direct children, not its subfolders. Each
					// row's path is the folder path, a slash, then the file name.
					if(file.isDirectory()) {
						File flist[] = file.listFiles();
						for(int j=0; j<flist.length; j++) {
							String filetype = flist[j].getPath().substring(flist[j].getPath().lastIndexOf(".")+1,flist[j].getPath().length());
							
							if("epub".equalsIgnoreCase(filetype)) {
								try {
									if(!bookList.contains(flist[j].getName())) // to check ePUB file already exists or not
								    {
										ContentValues cv = new ContentValues();
										// A fresh book_id is fetched for every insert.
										cv.put("book_id", readerdb.getNewSideLoadBookId(FileManagerActivity.this));
										cv.put("book_name", flist[j].getName());
										cv.put("book_path", arrayAddedbook.get(i)+"/"+flist[j].getName());
										cv.put("book_author", "");
										cv.put("book_thumbnail_path", "");
										cv.put("book_info", "");
										cv.put("book_type", filetype);
	
										db.insert("downloadedbook", null, cv);
										// Adding the name keeps later duplicate checks in this
										// loop up to date.
										bookList.add(flist[j].getName());
								    }
								}catch(Exception e){}
							} else if("pdf".equalsIgnoreCase(filetype)){
								// The drm flag is set to false each time a PDF is found in a
								// ticked folder.
								editor = spCommon.edit();
								editor.putBoolean("drm", false).commit();
								try {
									if(!bookList.contains(flist[j].getName())) // to check Pdf file already exists or not
								    {
										ContentValues cv = new ContentValues();
										cv.put("book_id", readerdb.getNewSideLoadBookId(FileManagerActivity.this));
										cv.put("book_name", flist[j].getName());
										cv.put("book_path", arrayAddedbook.get(i)+"/"+flist[j].getName());
										cv.put("book_author", "");
										cv.put("book_thumbnail_path", "");
										cv.put("book_info", "");
										
										cv.put("book_type", filetype);
										db.insert("downloadedbook", null, cv);
										bookList.add(flist[j].getName());
								    }
								}catch(Exception e){}

							}
						}
					} else {
							// For a single file, the type is the text after the last dot and the
							// name is the text after the last slash, e.g. /sdcard/Books/a.pdf
							// gives pdf and a.pdf.
							String fileType = arrayAddedbook.get(i).substring(arrayAddedbook.get(i).lastIndexOf(".")+1, arrayAddedbook.get(i).length());
							String bookname = arrayAddedbook.get(i).substring(arrayAddedbook.get(i).lastIndexOf("/")+1, arrayAddedbook.get(i).length());
							if("epub".equalsIgnoreCase(fileType)) {
								try {
									if(!bookList.contains(bookname)) // to check ePUB file already exists or not
								    {
										ContentValues cv = new ContentValues();
										cv.put("book_id", readerdb.getNewSideLoadBookId(FileManagerActivity.this));
										cv.put("book_name", bookname);
										cv.put("book_path", arrayAddedbook.get(i));
										cv.put("book_author", "");
										cv.put("book_thumbnail_path", "");
										cv.put("book_info", "");
										
										cv.put("book_type", fileType);
										db.insert("downloadedbook", null, cv);
										db.close();
								    }
								}catch(Exception e){}
							} else if("pdf".equalsIgnoreCase(fileType)) {
								try {
	
									if(!bookList.contains(bookname)) // to check Pdf file already exists or not
								    {
										ContentValues cv = new ContentValues();
										cv.put("book_id", readerdb.getNewSideLoadBookId(FileManagerActivity.this));
										cv.put("book_name", bookname);
										cv.put("book_path", arrayAddedbook.get(i));
										cv.put("book_author", "");
										cv.put("book_thumbnail_path", "");
										cv.put("book_info", "");
										
										cv.put("book_type", fileType);
										db.insert("downloadedbook", null, cv);
										db.close();
									}
								}catch(Exception e){}
	
							}
						// Progress is posted and count goes up only for single-file entries, not
						// for ticked folders.
						handler.sendEmptyMessage(0);
						count++;
					}
					db.close();
				} else
					arrayAddedbook.clear();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog may already be closed, because pressing its Cancel button dismisses it.
			if (dialog.isShowing())
				dialog.dismiss();

			editor = spCommon.edit();
			editor.putBoolean("load_flag", true).commit();
			// Clears the selection before the activity closes.
			arrayAddedbook.clear();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			finish();
		}
	}
	
	/**
	 * The handler is built while the activity is being created, so messages sent from
	 * doInBackground are handled on that thread and can update the dialog. Only message 0 changes
	 * anything. E.g. count 2 of 5 shows the text followed by 2/5, or in Arabic 2/5 followed by the
	 * text.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==0) {
				if(arabic)
					dialog.setMessage(count+"/"+arrayAddedbook.size()+"   "+getResources().getString(R.string.loadingbooktolibrary));
				else
					dialog.setMessage(getResources().getString(R.string.loadingbooktolibrary)+count+"/"+arrayAddedbook.size());
			}
			return false;
		}
	});
}
