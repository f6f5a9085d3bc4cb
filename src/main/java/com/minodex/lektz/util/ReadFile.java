/*
 * Both public methods wrap their input in a BufferedReader and pass it to join. join appends each
 * line and adds the separator only between lines. For example, "a\nb\n" becomes "a", the
 * separator, then "b", and "" stays "". readLine accepts \n, \r and \r\n alike, so every line
 * ending becomes the system separator. The String overload returns its input unchanged if an
 * IOException occurs.
 */
package com.minodex.lektz.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

/**
 * Returns text with its lines joined by the system line separator; a final line break is dropped.
 */
public class ReadFile {

	/**
	 * Reads the stream as UTF-8 and closes it.
	 */
	public String getFileContent(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			return join(reader);
		} finally {
			reader.close();
		}
	}

	public String getFileContent(String text) {
		try {
			return join(new BufferedReader(new StringReader(text)));
		} catch (IOException e) {
			return text;
		}
	}

	private String join(BufferedReader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		String line = reader.readLine();
		while (line != null) {
			text.append(line);
			line = reader.readLine();
			if (line != null) {
				text.append(System.getProperty("line.separator"));
			}
		}
		return text.toString();
	}
}
