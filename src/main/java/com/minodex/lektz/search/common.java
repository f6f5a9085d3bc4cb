/*
 * Declares lists of strings and of integers for callers to fill, plus two static integer
 * coordinates that start at zero and are shared by every instance.
 */
package com.minodex.lektz.search;

import java.util.ArrayList;

public class common {

	public ArrayList<String> searchTxtArryValue = new ArrayList<String>();
	public ArrayList<String> chapterindexArryValue = new ArrayList<String>();
	public ArrayList<String> pageChapArrayValue = new ArrayList<String>();
	public ArrayList<String> pageNumArrayValue = new ArrayList<String>();

	public ArrayList<Integer> YPosArray = new ArrayList<Integer>();
	public ArrayList<Integer> searchTxtXPosArray = new ArrayList<Integer>();
	public ArrayList<Integer> searchTxtYPosArray = new ArrayList<Integer>();
	
	/**
	 * Static, unlike the lists above, so every instance reads and writes these same two values.
	 */
	public static int SearchTxtXPos = 0;
    public static int SearchTxtYPos = 0;
}
