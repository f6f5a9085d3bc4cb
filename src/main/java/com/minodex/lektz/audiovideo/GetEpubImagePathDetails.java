/*
 * Reads the whole page file and hands its text to the parent constructor, which finds the img tags
 * and inserts the rows. A missing file throws before any row is inserted.
 */
package com.minodex.lektz.audiovideo;

import android.content.Context;

import com.minodex.lektz.util.ReadFile;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * GetEpubImagePathDetailsLogin for a page read from its file.
 */
public class GetEpubImagePathDetails extends GetEpubImagePathDetailsLogin {

	public GetEpubImagePathDetails(Context context, String pageFile, String pageFolder,
			String bookId, String bookName, int count, String chapterPath) throws IOException {
		super(context, new ReadFile().getFileContent(new FileInputStream(pageFile)), pageFolder,
				bookId, bookName, count, chapterPath);
	}
}
