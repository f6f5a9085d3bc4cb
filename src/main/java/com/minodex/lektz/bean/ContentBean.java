/*
 * Immutable once built: both values are set only by the constructor and read back by getID and
 * getURL.
 */
package com.minodex.lektz.bean;

/**
 * One spine entry of a book: its manifest id and the chapter file's path.
 */
public class ContentBean {
	private String id;
	private String url;

	public ContentBean(String id, String url) {
		this.id = id;
		this.url = url;
	}

	public String getID() {
		return id;
	}

	public String getURL() {
		return url;
	}
}
