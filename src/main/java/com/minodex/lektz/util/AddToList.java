/*
 * Copies one book's values from a map into a new LibraryBean and appends it to the caller's list.
 */
package com.minodex.lektz.util;

import com.minodex.lektz.bean.LibraryBean;

import java.util.ArrayList;
import java.util.HashMap;

public class AddToList {
	/**
	 * Every value is cast to String, so a non-String value throws ClassCastException, and a
	 * missing key passes null to its setter.
	 */
	public static void addToLibraryList(HashMap<String, Object> hmap,
			ArrayList<Object> listObject) {		
		LibraryBean libraryBean = new LibraryBean();
		libraryBean.setBookid((String) hmap.get("Book_id"));
		libraryBean.setBookName((String) hmap.get("title"));
		libraryBean.setAuthor((String) hmap.get("Author"));
		libraryBean.setCategory((String) hmap.get("Category"));
		libraryBean.setThumbnailUrl((String) hmap.get("ThumbnailUrl"));
		libraryBean.setDescription((String) hmap.get("Description"));
		libraryBean.setPath((String) hmap.get("FilePath"));
		libraryBean.setFileType((String) hmap.get("FileType"));
		listObject.add(libraryBean);	
	}
}
