/*
 * A plain holder: each field starts null and is filled by its own setter. category and description
 * can be set but have no getter, so only the other six are read back.
 */
package com.minodex.lektz.bean;

/**
 * One book of the library: store or side-loaded.
 */
public class LibraryBean {
	/**
	 * bookid is a String, matching the TEXT book_id columns of DBHelper's tables.
	 */
	private String bookid;
	private String bookName;
	private String author;
	private String category;
	private String thumbnailUrl;
	private String description;
	private String path;
	private String fileType;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
