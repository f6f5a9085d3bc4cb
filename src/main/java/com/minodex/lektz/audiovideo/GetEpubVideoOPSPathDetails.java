/*
 * Each call inserts a new row, so a book processed twice gets two rows; PlayVideo's lookup then
 * uses the last row it reads.
 */
package com.minodex.lektz.audiovideo;

import android.content.ContentValues;
import android.content.Context;

import java.util.Collections;

/**
 * Records the book's page folder in videopathopsdetails; the players join the recorded audio and
 * video paths to it.
 */
public class GetEpubVideoOPSPathDetails {

	public GetEpubVideoOPSPathDetails(Context context, String bookId, String bookName, String opsFolder) {
		ContentValues row = new ContentValues();
		row.put("book_id", bookId);
		row.put("filename", bookName);
		row.put("opspath", opsFolder);
		MediaTags.insert(context, "videopathopsdetails", Collections.singletonList(row));
	}
}
