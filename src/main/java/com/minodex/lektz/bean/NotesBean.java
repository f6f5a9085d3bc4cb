/*
 * A plain holder filled by setters: the ints start at 0 and the strings at null. titlename and
 * dattime can be set but have no getter.
 */
package com.minodex.lektz.bean;

/**
 * One note: its text, the page it was added at out of the page count then, its chapter and time.
 */
public class NotesBean {
	/**
	 * This is the page at the time the note was added; the total page count stored beside it ties
	 * that number to the layout of the time.
	 */
	private int pagenumber;
	private int totalpage;
	private int chapterindex;
	private String chaptername;
	private String titlename;
	private String noted_text;
	private String dattime;
	/**
	 * This is the key of the note's addnote row, and AddNote updates and deletes rows by this id.
	 */
	private int addnote_id;

	public int getPagenumber() {
		return pagenumber;
	}

	public void setPagenumber(int pagenumber) {
		this.pagenumber = pagenumber;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public int getChapterindex() {
		return chapterindex;
	}

	public void setChapterindex(int chapterindex) {
		this.chapterindex = chapterindex;
	}

	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getNoted_text() {
		return noted_text;
	}

	public void setNoted_text(String noted_text) {
		this.noted_text = noted_text;
	}

	public void setDattime(String dattime) {
		this.dattime = dattime;
	}

	public int getAddnote_id() {
		return addnote_id;
	}

	public void setAddnote_id(int addnote_id) {
		this.addnote_id = addnote_id;
	}
}
