/*
 * Robolectric tests that open MuPDFActivity on small PDFs built with PDFBox and drive it as a user
 * would, checking the page label, dialogs, toasts and saved settings. Each test writes its PDF
 * with pdf() into the temporary folder and starts the activity through open(), which sends a view
 * intent and runs the main looper. It then acts through menu(), click() and slide(), each of which
 * idles the looper so posted work has run before the next assertion. setUp runs before every test:
 * it clears the static search result and makes AsyncTask work run inline, so background tasks
 * finish within those idles.
 */
package com.minodex.lektz.sideload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.minodex.lektz.activity.MainActivity;
import com.minodex.lektz.util.AELUtil;

import minodex.lektz.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MuPDFActivityTest
{
	/**
	 * JUnit deletes this folder after each test, so every test can reuse names such as book.pdf.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A PDF with one page per text (with a user password when one is given). */
	public static File pdf(File file, String password, String... pages) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			// Page i (0-based) gets pages[i], so page n of a test's book shows the n-th text
			// given.
			for (String text : pages)
			{
				PDPage page = new PDPage();
				doc.addPage(page);
				// A content stream must be closed before the document is saved, so the inner try
				// closes each one as soon as its page is written.
				try (PDPageContentStream out = new PDPageContentStream(doc, page))
				{
					out.beginText();
					// Helvetica is one of the standard 14 fonts, so nothing is embedded; showText
					// can only write characters the font's encoding has, and the plain ASCII texts
					// here keep to that.
					out.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					// A default PDPage is US Letter, 612 by 792 points with the origin at the
					// bottom left, so the line starts 50 points in and 92 points below the top.
					out.newLineAtOffset(50, 700);
					out.showText(text);
					out.endText();
				}
			}
			// With a password the file is encrypted: "owner" becomes the owner password and the
			// given one becomes the user password that the reader must ask for. The default
			// AccessPermission allows everything.
			if (password != null)
				doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			// The encryption set by protect is applied here, while saving.
			doc.save(file);
		}
		return file;
	}

	@Before
	public void setUp()
	{
		// Puts a system screen brightness of 128, on Android's 0 to 255 scale, into the settings
		// before the activity starts in each test.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		// SearchTaskResult is static and outlives a test; a hit left over would move where the
		// next search starts (see searchGoesBothWaysAndStopsAtTheEnds).
		SearchTaskResult.set(null);
		// AsyncTask background work then runs at once on the thread that starts it, so once idle()
		// has run the main looper, the results are in.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private ActivityController<MuPDFActivity> open(File file)
	{
		// Uri.parse of a bare path gives a Uri without a scheme whose path is the file; every test
		// uses the same bookid.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(file.getPath()))
				.putExtra("bookid", "sideload_0").putExtra("bookname", file.getName());
		// setup() takes the activity through create, start and resume and makes it visible; idle()
		// then runs whatever those steps posted.
		ActivityController<MuPDFActivity> c = Robolectric.buildActivity(MuPDFActivity.class, intent).setup();
		idle();
		return c;
	}

	private static void idle()
	{
		// Runs every task already due on the paused main looper; tasks posted with a delay still
		// wait (the search test uses idleFor for those).
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String label(MuPDFActivity a)
	{
		// The label reads current/total with a 1-based current page, e.g. 3/3 on the last page of
		// three.
		return ((TextView) a.findViewById(R.id.pageNumber)).getText().toString();
	}

	/**
	 * Taps a top-level entry of the side menu. With no group expanded, the flat position passed to
	 * performItemClick equals the group index. The groups used here are 0 for bookmarks and notes,
	 * 1 for go to page, 2 for brightness and 3 for share.
	 */
	private static void menu(MuPDFActivity a, int group)
	{
		ExpandableListView menu = a.findViewById(R.id.elvMPDFMenu);
		menu.performItemClick(null, group, 0);
		idle();
	}

	private static void click(View v)
	{
		// performClick runs the listener even on a disabled view, so this check makes a test fail
		// where a user could not tap.
		assertTrue(v.isEnabled());
		v.performClick();
		idle();
	}

	private static void slide(MuPDFActivity a, int progress)
	{
		SeekBar slider = a.findViewById(R.id.pageSlider);
		// Progress is the 0-based page: with three pages the bar runs from 0 to 2.
		slider.setProgress(progress);
		// setProgress does not end a drag, so the listener is told the thumb was let go, as after
		// a user's drag.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		idle();
	}

	@Test
	public void opensPagesAndLabelFollowsSlider() throws Exception
	{
		MuPDFActivity a = open(pdf(tmp.newFile("book.pdf"), null, "one", "two", "three")).get();
		assertEquals("1/3", label(a));
		// Three pages give a slider maximum of 2, one step per page after the first.
		assertEquals(2, ((SeekBar) a.findViewById(R.id.pageSlider)).getMax());
		slide(a, 2);
		assertEquals("3/3", label(a));
		// The book name shown is the file name without its .pdf ending.
		assertEquals("book", ((TextView) a.findViewById(R.id.bookName)).getText().toString());
	}

	@Test
	public void fileThatIsNoPdfGivesOpenFailedAndCloses() throws Exception
	{
		File bad = tmp.newFile("bad.pdf");
		// The file is plain text with a .pdf name, so the failure comes from the content and not
		// from the file name.
		Files.write(bad.toPath(), "not a pdf".getBytes());
		MuPDFActivity a = open(bad).get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.open_failed), shadowOf(alert).getTitle().toString());
		click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(a.isFinishing());
	}

	@Test
	public void passwordIsAskedAgainUntilRight() throws Exception
	{
		MuPDFActivity a = open(pdf(tmp.newFile("locked.pdf"), "secret", "one", "two")).get();
		for (String password : new String[] { "wrong", "secret" })
		{
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.enter_password), shadowOf(alert).getTitle().toString());
			((EditText) shadowOf(alert).getView()).setText(password);
			click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
			// A wrong password must bring up a new password dialog and the right one none: true
			// equals true for "wrong", and false equals false for "secret".
			assertEquals(password.equals("wrong"), ShadowAlertDialog.getLatestAlertDialog() != alert);
		}
		assertEquals("1/2", label(a));
		// After unlocking, the menu button opens the side menu.
		click(a.findViewById(R.id.menu));
		assertEquals(View.VISIBLE, a.findViewById(R.id.elvMPDFMenu).getVisibility());
	}

	@Test
	public void gotoAcceptsOneToPageCountOnly() throws Exception
	{
		MuPDFActivity a = open(pdf(tmp.newFile("book.pdf"), null, "one", "two", "three")).get();
		menu(a, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText page = dialog.findViewById(R.id.etGoToPageNo);
		View error = dialog.findViewById(R.id.tvGotoErrMsg);
		// Each of these must show the error: empty input, a number below 1, one past the last of
		// three pages, and a number too big even for a long (above 9223372036854775807).
		for (String wrong : new String[] { "", "0", "4", "99999999999999999999" })
		{
			page.setText(wrong);
			click(dialog.findViewById(R.id.bGo));
			// The input is the assertion message, so a failure names the value that got through.
			assertEquals(wrong, View.VISIBLE, error.getVisibility());
		}
		// 3 is the last valid page: it is shown and the dialog closes.
		page.setText("3");
		click(dialog.findViewById(R.id.bGo));
		assertEquals("3/3", label(a));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void searchGoesBothWaysAndStopsAtTheEnds() throws Exception
	{
		// Pages 1 and 3 hold apple, once capitalised, so the upper-case query shows the search
		// ignores case; pages 2 and 4 never match.
		MuPDFActivity a = open(pdf(tmp.newFile("book.pdf"), null, "Apple", "pear", "an apple pie", "plum")).get();
		Button back = a.findViewById(R.id.searchBack), forward = a.findViewById(R.id.searchForward);
		EditText box = a.findViewById(R.id.searchText);
		click(a.findViewById(R.id.searchButton));
		// The search button swaps the top bar for the search bar, topBar2.
		assertEquals(R.id.topBar2, ((ViewSwitcher) a.findViewById(R.id.switcher)).getCurrentView().getId());
		// Both arrows stay disabled while the search box is empty.
		assertFalse(back.isEnabled() || forward.isEnabled());
		box.setText("APPLE");
		// Without a hit the search starts on the page shown, then one page past the last hit.
		int[][] steps = { { 1, 0 }, { 1, 2 }, { -1, 0 } };
		for (int[] step : steps)
		{
			click(step[0] > 0 ? forward : back);
			assertEquals(step[1], SearchTaskResult.get().pageNumber);
			// The label shows the hit page plus one, e.g. hit 2 shows 3/4.
			assertEquals((step[1] + 1) + "/4", label(a));
		}
		// A search done within 200 ms never shows its progress dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// 300 ms is past the 200 ms mark, so a progress dialog that was going to appear would be
		// the latest dialog by now.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialogX);
		// No wrap at either end: backwards from page 1 finds nothing.
		click(back);
		// Backwards from the hit on page 0, the search would start before the first page; it
		// reports text_not_found and leaves the page as it was.
		assertEquals(a.getString(R.string.text_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("1/4", label(a));
		// Clearing the query disables both arrows again and forgets the last hit, so the next
		// search starts on the page shown.
		box.setText("");
		assertFalse(back.isEnabled() || forward.isEnabled());
		assertNull(SearchTaskResult.get());
	}

	@Test
	public void bookmarksAndNotesListedInTheTocDialog() throws Exception
	{
		MuPDFActivity a = open(pdf(tmp.newFile("book.pdf"), null, "one", "two", "three")).get();
		ImageButton bookmark = a.findViewById(R.id.BMButton);
		// Index 1 is the second page, shown as 2/3.
		slide(a, 1);
		click(bookmark);
		assertEquals(a.getString(R.string.bookmarked), ShadowToast.getTextOfLatestToast());
		// The button tells whether the page shown holds a bookmark.
		slide(a, 2);
		// The tag reads "0" on a bookmarked page and "1" on a page without one: page 3 has none,
		// and page 2 has the new bookmark.
		assertEquals("1", bookmark.getTag());
		slide(a, 1);
		assertEquals("0", bookmark.getTag());
		// A note is added on page 2 as well, so each list ends up with one entry.
		click(a.findViewById(R.id.addnote));
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.etNote)).setText("first thought");
		click(note.findViewById(R.id.bSaveNote));
		assertEquals(a.getString(R.string.noteCreated), ShadowToast.getTextOfLatestToast());
		// Going back to page 1 makes the jumps below visible in the label.
		slide(a, 0);

		menu(a, 0);
		Dialog toc = ShadowDialog.getLatestDialog();
		TabHost tabs = toc.findViewById(R.id.tabhost);
		ListView notes = toc.findViewById(R.id.notes_list);
		// The dialog opens on the notes tab; tab 0 holds the bookmarks.
		assertEquals(View.VISIBLE, notes.getVisibility());
		click(tabs.getTabWidget().getChildTabViewAt(0));
		assertEquals(View.VISIBLE, toc.findViewById(R.id.bookmarklist).getVisibility());
		assertEquals(1, ((ListView) toc.findViewById(R.id.bookmarklist)).getCount());
		assertEquals(1, notes.getCount());
		// A note picked in the list goes to its page and opens for editing.
		notes.performItemClick(null, 0, 0);
		idle();
		assertEquals("2/3", label(a));
		note = ShadowDialog.getLatestDialog();
		EditText text = note.findViewById(R.id.etNote);
		assertEquals("first thought", text.getText().toString());
		text.setText("second thought");
		click(note.findViewById(R.id.bSaveNote));
		// Saving a note picked from the list reports an update, and its row below shows the new
		// text.
		assertEquals(a.getString(R.string.noteUpdated), ShadowToast.getTextOfLatestToast());
		// A picked note left with the back key leaves no text for the next new note.
		menu(a, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.notes_list)).performItemClick(null, 0, 0);
		idle();
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		click(a.findViewById(R.id.addnote));
		// The new-note dialog must start empty, not with the text of the note left by the back
		// key.
		assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etNote)).getText().toString());
		// The dialog is dismissed without saving, so no note is added.
		ShadowDialog.getLatestDialog().dismiss();

		menu(a, 0);
		toc = ShadowDialog.getLatestDialog();
		ListView bookmarks = toc.findViewById(R.id.bookmarklist);
		// getView with no view to reuse builds the first row directly; bookmark rows are titled
		// with the 1-based page, here Page 2.
		assertEquals("Page 2", ((TextView) bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.bookmarktitle)).getText().toString());
		notes = toc.findViewById(R.id.notes_list);
		// Note rows show the note's current text, which proves the update above took effect.
		assertEquals("second thought", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.bookmarktitle)).getText().toString());
		notes.performItemClick(null, 0, 0);
		idle();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.bDeleteNote));
		assertEquals(a.getString(R.string.noteDeleted), ShadowToast.getTextOfLatestToast());
		// Moving away from page 2 makes the bookmark jump below visible in the label.
		slide(a, 2);
		menu(a, 0);
		toc = ShadowDialog.getLatestDialog();
		assertEquals(0, ((ListView) toc.findViewById(R.id.notes_list)).getCount());
		((ListView) toc.findViewById(R.id.bookmarklist)).performItemClick(null, 0, 0);
		idle();
		assertEquals("2/3", label(a));
		// Tapping the button on a bookmarked page removes the bookmark, and the tag goes back to
		// "1".
		click(bookmark);
		assertEquals(a.getString(R.string.removebookmark), ShadowToast.getTextOfLatestToast());
		assertEquals("1", bookmark.getTag());
	}

	@Test
	public void brightnessShareLastPageAndBack() throws Exception
	{
		File book = pdf(tmp.newFile("book.pdf"), null, "one", "two", "three");
		ActivityController<MuPDFActivity> c = open(book);
		MuPDFActivity a = c.get();
		menu(a, 2);
		SeekBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
		// The drag is played by calling the listener directly: onProgressChanged with fromUser
		// true, then the release.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Progress is read as a percentage: 40 gives a window brightness of 0.4, which is also
		// stored under the preference key brightness.
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.4f, AELUtil.getSharedPrefrenceInstance(a).getFloat("brightness", 0), 0.001f);
		// The share text uses the page shown, so the last page is chosen first.
		slide(a, 2);
		menu(a, 3);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		assertEquals(View.VISIBLE, share.findViewById(R.id.bFacebook).getVisibility());
		// The last page shares the whole book.
		click(share.findViewById(R.id.bTwitter));
		// Page 3 of 3 gives 100.0%, and the text names the file with its .pdf ending.
		assertEquals("I just finished reading 100.0% of book.pdf", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		// Ends the first activity's life fully before the book is opened again below.
		c.pause().stop().destroy();

		// Opened again from another app: the last page read comes back, and back leads to the library.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(book.getPath())).putExtra("fromSplash", true)
				.putExtra("bookid", "sideload_0");
		// The bookid is the same as before and no bookname is given; fromSplash marks an opening
		// from outside.
		a = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		// The page shown when the first activity ended, 3/3, is expected back.
		assertEquals("3/3", label(a));
		a.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
