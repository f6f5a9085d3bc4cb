/*
 * A plain holder filled by setters: the ints start at 0 and the strings at null. chapter_title has
 * a setter but no getter.
 */
package com.minodex.lektz.bean;

/**
 * One bookmark: the page it was taken at out of the page count then, its chapter and time.
 */
public class BookmarkBean {
	/**
	 * This is the page at the time the bookmark was taken. Together with totalpage it allows
	 * rescaling when the page count changes, as CheckBookmarkedPage does with the table's rows.
	 */
	private int pagenumber;
	private int totalpage;
	private int chapterid;
	private String chapter_title;
	private String titlename;
	private String dattime;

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

	public int getChapterid() {
		return chapterid;
	}

	public void setChapterid(int chapterid) {
		this.chapterid = chapterid;
	}

	public void setChapter_title(String chapter_title) {
		this.chapter_title = chapter_title;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getDattime() {
		return dattime;
	}

	public void setDattime(String dattime) {
		this.dattime = dattime;
	}
}
