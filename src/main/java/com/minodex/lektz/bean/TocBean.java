/*
 * Immutable once built: key and value are set only by the constructor, and either may be null.
 */
package com.minodex.lektz.bean;

/**
 * One table of contents entry: the chapter label (key) and its link (value).
 */
public class TocBean {
	private String key;
	private String value;

	public TocBean(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
