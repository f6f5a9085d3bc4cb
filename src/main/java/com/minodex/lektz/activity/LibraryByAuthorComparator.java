/*
 * Orders library entries alphabetically by author, case-insensitively; elements must be
 * LibraryBean with non-null authors, or the cast or call throws.
 */
package com.minodex.lektz.activity;

import com.minodex.lektz.bean.LibraryBean;

import java.util.Comparator;

class LibraryByAuthorComparator implements Comparator<Object>
{	
	@Override
	public int compare(Object lhs, Object rhs) 
	{
		LibraryBean _lhs = (LibraryBean)lhs;
		LibraryBean _rhs = (LibraryBean)rhs;
		
		 return _lhs.getAuthor().toLowerCase().compareTo(_rhs.getAuthor().toLowerCase());
	}
}
