/*
 * A plain holder filled by setters, whose strings start as null.
 */
package com.minodex.lektz.bean;

/**
 * One file or folder row of the file explorer, with its checked state.
 */
public class FileExplorerBean {
	private String filePath;
	private String filename;
	private String filetype;
	private boolean checked;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * There is no setter for checked: it starts false and each call flips it, so two calls restore
	 * the earlier state.
	 */
	public void toggleChecked() {
		checked = !checked;
	}
}
