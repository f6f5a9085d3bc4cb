/*
 * Every call rereads the whole file. StoreInfo and deleteDownloadInfo rewrite the file only when
 * the list actually changes, so adding a duplicate or removing an absent id writes nothing. The
 * helpers are static so that the static deleteDownloadInfo can use them too.
 */
package com.minodex.lektz.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * Keeps the ids of the downloaded books as a serialized Vector of Strings in info.dat, in the
 * app's files folder (the file DrmbookValidateAndDelete reads). A missing or unreadable file counts
 * as no downloads.
 */
public class StoreDownloadInfo {

	public void StoreInfo(Context context, String bookId) {
		Vector<String> ids = read(context);
		if (!ids.contains(bookId)) {
			ids.add(bookId);
			write(context, ids);
		}
	}

	public boolean checkBookDownloaded(Context context, String bookId) {
		return read(context).contains(bookId);
	}

	public void deleteAllInfo(Context context) {
		infoFile(context).delete();
	}

	public static void deleteDownloadInfo(String bookId, Context context) {
		Vector<String> ids = read(context);
		if (ids.remove(bookId)) {
			write(context, ids);
		}
	}

	private static File infoFile(Context context) {
		return new File(context.getFilesDir(), "info.dat");
	}

	@SuppressWarnings("unchecked")
	private static Vector<String> read(Context context) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(infoFile(context)));
			try {
				return (Vector<String>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new Vector<String>();
		}
	}

	/**
	 * Replaces the whole file with the given list; write errors are caught and ignored.
	 */
	private static void write(Context context, Vector<String> ids) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(infoFile(context)));
			try {
				out.writeObject(ids);
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}
}
