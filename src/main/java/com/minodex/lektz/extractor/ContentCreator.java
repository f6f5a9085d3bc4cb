package com.minodex.lektz.extractor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.bean.TocBean;
import com.minodex.lektz.util.AELUtil;
import com.minodex.lektz.util.Common;
import com.minodex.lektz.util.Unzip;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * Unzips a book into a fresh folder and finds its OPF and NCX. It fills the shared content and TOC
 * lists and saves book details and both lists in shared preferences. The static fields describe
 * the last book opened.
 */
public class ContentCreator {
	public static String[] links;
	RandomNameGenerator rn;
	String opfPath, ncxPath;
	public static String opsPath = "";
	public static String bookname;
	public static int fileid = 0;
	Context mContext;
	boolean pathFindingFlag = false;

	@SuppressWarnings("static-access")
	public ContentCreator(Context context,String extracted_bookname,  String extractedPath,String bookid) throws Exception {
		mContext = context;
		try {
			File extractedFile;
			// Store books are read from lektzbooks under the last path segment, for example
			// ".../abc.epub" becomes lektzbooks/abc.epub. Sideloaded books are read from
			// extractedPath itself and also get their media tags rewritten.
			if(!bookid.contains("sideload")){
				String extractedepubname = extractedPath.substring(extractedPath.lastIndexOf("/") + 1, extractedPath.length());

				InputStream inputStream = new FileInputStream(AELUtil.getStoragePathWithinApp(context)+"/lektzbooks/"+extractedepubname);
				bookname = new  File (AELUtil.getStoragePathWithinApp(context)+"/lektzbooks/"+extractedepubname).getName();
				rn = new RandomNameGenerator(context);
				extractedFile = new File(rn.randomfilename());
				new Unzip(inputStream, extractedFile.toString());

				TitleFileFinder tff = new TitleFileFinder(extractedFile.toString(),
						extractedFile + "/META-INF/container.xml");
				// Backslashes become "/" so later path handling sees a single separator.
				opfPath = tff.getOPF().replace("\\", "/");
				ncxPath = tff.getNCX().replace("\\", "/");
			}else{

				InputStream inputStream = new FileInputStream(extractedPath);
				bookname = new  File (extractedPath).getName();
				rn = new RandomNameGenerator(context);
				extractedFile = new File(rn.randomfilename());
				new Unzip(inputStream, extractedFile.toString());

				TitleFileFinder tff = new TitleFileFinder(extractedFile.toString(),
						extractedFile + "/META-INF/container.xml");
				opfPath = tff.getOPF().replace("\\", "/");
				ncxPath = tff.getNCX().replace("\\", "/");
				CheckingAudioVideoImage checkingAudioVideoImage = new CheckingAudioVideoImage(context, bookname,bookid);
				// The image pass must run first. The video and audio passes insert img tags of
				// their own, which the image pattern would otherwise rewrite.
				checkingAudioVideoImage.checkingImageInDirectory(extractedFile);
				checkingAudioVideoImage.checkingVideoInDirectory(extractedFile);
				checkingAudioVideoImage.checkingAudioInDirectory(extractedFile);
			}


			// Created only if unzipping produced nothing.
			if (!extractedFile.exists()) {
				// Make it, if it doesn't exist
				extractedFile.mkdir();

			}

			//Parse Opf file and store details in Shared Prefrence
			GetBookDetails bookdetails  = new GetBookDetails(opfPath);
			storeBookDetails(bookname,extractedFile.toString(),bookdetails,bookid);
			//Parse Opf file and store Contents in BookContent variable
			ContentReader contentReader = new ContentReader(opfPath,mContext);
			Enumeration<?> content_elements = contentReader.getContent().elements();
			ContentBean content_bean;

			// Cleared first so the lists hold only this book's entries.
			Common.bookContents.clear();
			while (content_elements.hasMoreElements()) {

				content_bean = (ContentBean) content_elements.nextElement();
				Common.bookContents.add(content_bean);

			}

			//Parse Ncx file and store Contents in TOC variable
			TocReader reader = new TocReader(ncxPath);
			Enumeration<?> toc_elements = reader.getContent().elements();
			TocBean toc_bean;

			Common.tocContents.clear();
			while (toc_elements.hasMoreElements()) {
				toc_bean = (TocBean) toc_elements.nextElement();
				Common.tocContents.add(toc_bean);
			}
		
			// Runs after both lists are filled, so the saved JSON matches them.
			StoreInSharedPrefrences();	

		} catch (Exception e) {
			// A failure at any step leaves the static fields and lists partly updated, so it is
			// handed on: the caller must not open the book.
			e.printStackTrace();
			throw e;
		}
	}
	
	/***
	 * This method is used to store BookContents and TableOfContents in shared prefrence 
	 */
	private void StoreInSharedPrefrences(){
		SharedPreferences toc_prefrences = AELUtil.getSharedPrefrenceInstance(mContext);
		//Conversion of BookContents and Tocontents in String to store in shared prefrences
		Gson gson = new Gson();

		String bookContents_list = gson.toJson(Common.bookContents);
		String toc_list = gson.toJson(Common.tocContents);
	

		//Storing Booncontents And Tocontents in shared prefrence
		SharedPreferences.Editor editor = toc_prefrences.edit();
		editor.putString("bookContents", bookContents_list);
		editor.putString("tocContents", toc_list);
		// commit writes synchronously, so the keys are on disk before the method returns.
		editor.commit();
	}


	/***
	 * @param fileName
	 * @param filepath
	 * @param bookdetails
	 * This Method is to store Book details in shared prefrence
	 */
	@SuppressLint("CommitPrefEdits")
	private void storeBookDetails(String fileName, String filepath,GetBookDetails bookdetails,String bookid){
		// Overwrites the single set of book keys, so only the last book opened is kept.
		SharedPreferences bookdetails_prefrences = AELUtil.getSharedPrefrenceInstance(mContext);
		SharedPreferences.Editor bookdetails_edit = bookdetails_prefrences.edit();
		//Storing Book Details in shared prefrence
		bookdetails_edit.putString("book_id", bookid);
		bookdetails_edit.putString("filename", fileName);
		bookdetails_edit.putString("filepath", filepath);
		bookdetails_edit.putString("bookname", bookdetails.getTitle());
		bookdetails_edit.putString("authorname", bookdetails.getAuthor());
		bookdetails_edit.putString("publishername", bookdetails.getPublisher());
		bookdetails_edit.commit();
	}

	public String getOpfpath(){
		return opfPath;
	}

}
