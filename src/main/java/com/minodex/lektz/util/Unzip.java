/*
 * All the work happens in the constructor. Entries are read in order, and each file entry is
 * copied in 8 KB chunks to targetFolder joined with the entry name. Parent folders are created
 * first, since a zip may list a file before its folder entry or without one. Existing files are
 * overwritten.
 */
package com.minodex.lektz.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip stream under targetFolder, creating the folders on the way, and
 * closes the stream.
 */
public class Unzip {

	public Unzip(InputStream in, String targetFolder) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(targetFolder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					while ((len = zip.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
