/*
 * Orders library entries alphabetically by book name, case-insensitively; elements must be
 * LibraryBean with non-null names, or the cast or call throws.
 */
package com.minodex.lektz.activity;

import com.minodex.lektz.bean.LibraryBean;

import java.util.Comparator;

class LibraryByTitleComparator implements Comparator<Object>
{

	@Override
	public int compare(Object lhs, Object rhs) 
	{
		LibraryBean _lhs = (LibraryBean)lhs;
		LibraryBean _rhs = (LibraryBean)rhs;
		
		 return _lhs.getBookName().toLowerCase().compareTo(_rhs.getBookName().toLowerCase());
	}
}
