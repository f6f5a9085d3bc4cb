/*
 * Creates or truncates the file and writes the whole string at once. The writer is closed even
 * when writing fails, and the exception then propagates to the caller.
 */
package com.minodex.lektz.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class WriteFile {

	/**
	 * Replaces the file at path with content, written as UTF-8.
	 */
	public void WriteFileContent(String path, String content) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}
}
