// Stand-in for MuPDF's native document core (com.artifex.mupdf): opens, unlocks and searches
// the PDF with Apache PDFBox. Pages are not rendered.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore
{
	private final File mFile;
	/* null while the document waits for its password */
	private PDDocument mDocument;

	/** Throws when the file cannot be read as a PDF. */
	public MuPDFCore(String path, Context context) throws IOException
	{
		mFile = new File(path);
		try
		{
			mDocument = Loader.loadPDF(mFile);
		}
		catch (InvalidPasswordException e)
		{
			// Opened later by authenticatePassword.
		}
	}

	public int countPages()
	{
		return mDocument == null ? 0 : mDocument.getNumberOfPages();
	}

	public boolean needsPassword()
	{
		return mDocument == null;
	}

	/** True when the password opens the document; it then stays open with it. */
	public boolean authenticatePassword(String password)
	{
		try
		{
			PDDocument document = Loader.loadPDF(mFile, password);
			onDestroy();
			mDocument = document;
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** The page's size in points (0-based page). */
	PointF getPageSize(int page)
	{
		PDRectangle box = mDocument.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * The box of every case-insensitive occurrence of text on the page (0-based), in points from
	 * the page's top left corner. Words are joined by one space.
	 */
	public RectF[] searchPage(int page, String text)
	{
		final StringBuilder chars = new StringBuilder();
		final List<TextPosition> positions = new ArrayList<TextPosition>();
		PDFTextStripper stripper;
		try
		{
			stripper = new PDFTextStripper()
			{
				@Override
				protected void writeString(String word, List<TextPosition> textPositions)
				{
					for (TextPosition p : textPositions)
						for (int i = 0; i < p.getUnicode().length(); i++)
						{
							chars.append(p.getUnicode().charAt(i));
							positions.add(p);
						}
					chars.append(' ');
					positions.add(null);
				}
			};
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			stripper.getText(mDocument);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		String pageText = chars.toString();
		List<RectF> hits = new ArrayList<RectF>();
		for (int i = 0; text.length() > 0 && i + text.length() <= pageText.length(); i++)
			if (pageText.regionMatches(true, i, text, 0, text.length()))
			{
				RectF box = new RectF();
				for (TextPosition p : positions.subList(i, i + text.length()))
					if (p != null)
						box.union(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
								p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
				hits.add(box);
			}
		return hits.toArray(new RectF[0]);
	}

	public void onDestroy()
	{
		if (mDocument == null)
			return;
		try
		{
			mDocument.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mDocument = null;
	}
}
