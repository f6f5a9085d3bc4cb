/*
 * Deletes a file or a whole directory tree. A directory that cannot be deleted directly is emptied
 * by recursion and then deleted again, and every exception is ignored.
 */
package com.minodex.lektz.util;

import java.io.File;

/*
 * Imp params: aFile: file or directory to delete
 */

public class DeleteDir {
	public void deleteAll(File aFile)

	{

		try {
			if (aFile.isFile()) {

				aFile.delete();

			} else if (aFile.isDirectory()) {

				if (!aFile.delete()) {

					File[] listOfFiles = aFile.listFiles();

					if (listOfFiles != null) {

						for (int i = 0; i < listOfFiles.length; i++) {

							deleteAll(listOfFiles[i]);

						}
						aFile.delete();

					}

				}

			}
		} catch (Exception e) {
		}

	}

	public static void main(String[] arg) {

		DeleteDir d = new DeleteDir();

		// Runs one deletion on a fixed Windows-style path.
		d.deleteAll(new File("C:\\epub files\\" + "TheThreeBears-Snee"));
	}
}
