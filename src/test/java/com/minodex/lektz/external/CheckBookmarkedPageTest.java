/*
 * Tests CheckBookmarkedPage against bookmarks written by AddBookmark. Its static map holds one
 * chapter's bookmarks or a whole book's. changeButtonBackground and changeButtonBackground_forPdf
 * set the button's tag and drawable and the "bookmarkedpage" preference. The map is static, so
 * each constructor call replaces what the last one loaded.
 */
package com.minodex.lektz.external;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageButton;

import com.minodex.lektz.util.AELUtil;

import minodex.lektz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckBookmarkedPageTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final ImageButton button = new ImageButton(app);

	@Before
	public void bookmarks()
	{
		AddBookmark add = new AddBookmark(app);
		// Book b1 has bookmarks in chapters 1 and 0, and b2 has one in chapter 1. The map shows
		// the first argument as the key and the fifth as the value.
		add.insertEpub(3, 1, "Book", "Two", 5, "", "b1");
		add.insertEpub(2, 0, "Book", "One", 4, "", "b1");
		add.insertEpub(7, 1, "Other", "Two", 10, "", "b2");
	}

	@Test
	public void loadsOneChaptersBookmarksOrTheWholeBooks()
	{
		new CheckBookmarkedPage(app, "b1", 1);
		assertEquals("{3=5}", CheckBookmarkedPage.map.toString());
		new CheckBookmarkedPage(app, "b1");
		assertEquals("{2=4, 3=5}", CheckBookmarkedPage.map.toString());
		new CheckBookmarkedPage(app, "b3", 0);
		assertEquals("{}", CheckBookmarkedPage.map.toString());
	}

	@Test
	public void aBookmarkTakenAtPage3Of5FallsOnItsShareOfTheChapterNow()
	{
		CheckBookmarkedPage check = new CheckBookmarkedPage(app, "b1", 1);
		// Each case is {chapter pages, current page, expected tag}. A bookmark at 3 of 5 is 60%,
		// and in an 8-page chapter the test expects page 4 to show it and page 5 not.
		int[][] cases = { { 8, 4, 0 }, { 8, 5, 1 } };
		for (int[] c : cases)
		{
			// The preference is reset first, so the unmatched case can be seen to leave it at 0.
			AELUtil.getSharedPrefrenceInstance(app).edit().putInt("bookmarkedpage", 0).commit();
			check.changeButtonBackground(button, c[0], c[1]);
			String name = "page " + c[1] + " of " + c[0];
			assertEquals(name, String.valueOf(c[2]), button.getTag());
			assertEquals(name, c[2] == 0 ? R.drawable.bookmarked : R.drawable.dkbookmark, shadowOf(button.getDrawable()).getCreatedFromResId());
			// The reader deletes the bookmark by the page it was taken at.
			assertEquals(name, c[2] == 0 ? 3 : 0, AELUtil.getSharedPrefrenceInstance(app).getInt("bookmarkedpage", 0));
		}
		// The PDF variant with the whole book's map marks page 2, which is a key there. It stores
		// 2 as the bookmarked page.
		new CheckBookmarkedPage(app, "b1").changeButtonBackground_forPdf(button, 4, 2);
		assertEquals("0", button.getTag());
		assertEquals(2, AELUtil.getSharedPrefrenceInstance(app).getInt("bookmarkedpage", 0));
	}
}
