package com.minodex.lektz.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

/**
 * Returns text with its lines joined by the system line separator; a final line break is dropped.
 */
public class ReadFile {

	/**
	 * Reads the stream as UTF-8 and closes it.
	 */
	public String getFileContent(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			return join(reader);
		} finally {
			reader.close();
		}
	}

	public String getFileContent(String text) {
		return join(new BufferedReader(new StringReader(text)));
	}

	private String join(BufferedReader reader) {
		return reader.lines().collect(Collectors.joining(System.getProperty("line.separator")));
	}
}
