/*
 * Shows a splash screen, waits two seconds on a background thread, then routes on the launching
 * intent. No data, or a URI with the "lektz" scheme, opens MainActivity. Any other URI is treated
 * as a sideloaded book: a content URI is first copied into app storage, the file is recorded in
 * "downloadedbook" unless its name is already listed, and "load_flag" is cleared. A PDF opens in
 * MuPDFActivity. Anything else is extracted as EPUB and opened in EpubReaderActivity, or sends the
 * user to the library if extraction throws.
 */
package com.minodex.lektz.activity;

import minodex.lektz.R;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.minodex.lektz.db.DBHelper;
import com.minodex.lektz.db.ReaderDB;
import com.minodex.lektz.sideload.ContentAnalyser;
import com.minodex.lektz.extractor.ContentCreator;
import com.minodex.lektz.sideload.MuPDFActivity;
import com.minodex.lektz.util.AELUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SplashActivity extends Activity 
{
	DBHelper dbh;
	SharedPreferences.Editor edit_Common;
	SharedPreferences prefs_Common;
	Thread splashThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splashxml);
		
		prefs_Common = AELUtil.getSharedPrefrenceInstance(this);
		
		dbh = new DBHelper(this, "AELLektz", null, 1);
		
		splashThread = new Thread() 
		{
			
			@Override
			public void run() 
			{
				try 
				{
					synchronized (this) 
					{
						// wait needs this thread's monitor, hence the synchronized block; nothing
						// notifies, so it runs the full 2000 ms unless interrupted.
						wait(2000);
					}
				}
				catch (Exception e) 
				{}
				
				if(getIntent().getData() != null)
				{					
					Uri data = getIntent().getData();
					String scheme = data.getScheme();
					
					// A file opened from outside the app is added as a sideloaded book
					if(!"lektz".equalsIgnoreCase(scheme))
					{
						// For a file URI this path is used directly as the book's location.
						String path = getIntent().getData().getPath();
						
						// A content URI names no file: its bytes are copied into the app's storage
						if("content".equalsIgnoreCase(scheme))
						{
							// getName keeps only the final name, so a last segment
							// "docs/book.epub" yields storage path + "book.epub".
							path = AELUtil.getStoragePathWithinApp(SplashActivity.this) + new File(data.getLastPathSegment()).getName();
							try
							{
								// The target directory must exist before FileOutputStream can
								// create the file.
								new File(path).getParentFile().mkdirs();
								InputStream in = getContentResolver().openInputStream(data);
								OutputStream out = new FileOutputStream(path);
								byte[] buffer = new byte[8192];
								int len;
								// Copies until read returns 0 or -1.
								while((len = in.read(buffer)) > 0)
								{
									out.write(buffer, 0, len);
								}
								out.close();
								in.close();
							}
							catch (Exception e)
							{
								// A failed copy is only logged; the flow continues with the target
								// path.
								e.printStackTrace();
							}
						}
						
						final String bookPath = path;
						
						// Without a MIME type the file name tells
						String type = getIntent().getType() != null ? getIntent().getType() : bookPath;
						
						final File file = new File(bookPath);
						
						final String fileName = file.getName();
						
						DBHelper dbHelper = new DBHelper(SplashActivity.this, "AELLektz", null, 1);
						
						// Opened here and closed by whichever worker thread below uses it.
						final SQLiteDatabase db = dbHelper.getWritableDatabase();
						
						ReaderDB readerdb = new ReaderDB();
						
						// Read before the worker starts; duplicates are detected by file name
						// alone, so a same-named file from another folder is not added again.
						final ArrayList<String> bookList = readerdb.getSideLoadBookList(SplashActivity.this);
						
						if(type.endsWith("pdf"))
						{
							edit_Common = prefs_Common.edit();
							edit_Common.putBoolean("load_flag", false).commit();
							
							new Thread
							(
								new Runnable() 
								{
									@Override
									public void run() 
									{
										// The id is fetched before the duplicate check, so a book
										// already listed still opens with its id.
										String bookid = readerdb.getSideLoadBookId(SplashActivity.this, fileName);
										
										if(!bookList.contains(fileName))
										{
											ContentValues cv = new ContentValues();
											cv.put("book_id", bookid);
											cv.put("book_name", fileName);
											cv.put("book_path", bookPath);
											cv.put("book_author", "");
											cv.put("book_thumbnail_path", "");
											cv.put("book_info", "");
											cv.put("book_type", "pdf");
											db.insert("downloadedbook", null, cv);
										}
										db.close();
										
										Uri uri = Uri.parse(bookPath);
										
										// MuPDFActivity gets the path as the intent data plus
										// fromSplash, bookid and bookname extras.
										Intent intent = new Intent(SplashActivity.this, MuPDFActivity.class);
										
										intent.setAction(Intent.ACTION_VIEW);
										
										intent.setData(uri);
										
										intent.putExtra("fromSplash", true);
										
										intent.putExtra("bookid", bookid);
										
										intent.putExtra("bookname", fileName);
										
										startActivity(intent); 
										
										finish();
									}
								}
							).start();
							
						}
						else
						{
							edit_Common = prefs_Common.edit();
							edit_Common.putBoolean("load_flag", false).commit();
							
							new Thread
							(
								new Runnable() 
								{
									@Override
									public void run() 
									{
										ContentValues cv = new ContentValues();
										String bookid = readerdb.getSideLoadBookId(SplashActivity.this, fileName);
										cv.put("book_id", bookid);
										cv.put("book_name", file.getName());
										cv.put("book_path", bookPath);
										cv.put("book_author", "");
										cv.put("book_thumbnail_path", "");
										cv.put("book_info", "");
										cv.put("book_type", "epub");
										if(!bookList.contains(fileName))
											db.insert("downloadedbook", null, cv);
										db.close();
										
										try {
											// Extraction happens in the constructor; any exception
											// skips analysis and the reader.
											new ContentCreator(SplashActivity.this, file.getName(), bookPath, bookid);
										} catch (Exception e) {
											// a book that could not be extracted leads to the library, not the reader
											startActivity(new Intent(SplashActivity.this, MainActivity.class));
											finish();
											return;
										}
										new ContentAnalyser(SplashActivity.this);
										// as the library sets them for a side-loaded book: its id, and no store sync
										prefs_Common.edit().putString("bookid", bookid).putBoolean("sideoladsync", true).commit();
										
										// Only "FromSplash" is passed; the reader gets the book id
										// from the preference committed just above.
										Intent intent = new Intent(SplashActivity.this, EpubReaderActivity.class);
										intent.putExtra("FromSplash", true);
										startActivity(intent);
										finish();
									}
								}
							).start();
							
						}
					}
					// A link with the app's own scheme opens the library
					else
					{
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}
				}
				else 
				{
					// A plain launch with no data goes straight to the library.
					Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
					
					startActivity(mainIntent);
					finish();
				}
			}
			
		};
		
		splashThread.start();
	}
}
