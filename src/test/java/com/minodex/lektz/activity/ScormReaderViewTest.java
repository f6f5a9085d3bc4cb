/*
 * Tests the SCORM path from download to reader. It writes a zip holding an IMS manifest and two
 * item pages where the download keeps store books, then runs ExtractePubAsyncTask for a
 * LibraryBean of file type "scorm" and checks that the task starts ScormReaderView. The reader is
 * built from that same intent. The test checks the title, the chapter label and the unpacked frame
 * file, swipes forward and back through both chapters, and closes the reader from the home icon.
 * Chapters follow the organization's item order, not the order of the resources list.
 */
package com.minodex.lektz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.minodex.lektz.asyntask.ExtractePubAsyncTask;
import com.minodex.lektz.bean.LibraryBean;
import com.minodex.lektz.util.AELUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import minodex.lektz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScormReaderViewTest
{
	/**
	 * Items i1 and i2 point to r1 and r2, but the resources list r2 first. The expected "Chapter 1
	 * / 2" for intro/index.html therefore shows that the order comes from the items.
	 */
	private static final String MANIFEST = "<manifest xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\">"
			+ "<organizations><organization><title>Course</title>"
			+ "<item identifier=\"i1\" identifierref=\"r1\"><title>Intro</title></item>"
			+ "<item identifier=\"i2\" identifierref=\"r2\"><title>Quiz</title></item></organization></organizations>"
			+ "<resources><resource identifier=\"r2\" href=\"quiz.html\"/><resource identifier=\"r1\" href=\"intro/index.html\"/></resources></manifest>";

	@Test
	public void storeScormPackageOpensInTheScormReader() throws Exception
	{
		Activity library = Robolectric.buildActivity(Activity.class).setup().get();
		// Where the download keeps a store book: lektzbooks/<last segment of its URL>.
		File zip = new File(AELUtil.getStoragePathWithinApp(library) + "/lektzbooks/course.zip");
		// The lektzbooks folder does not exist in a fresh app storage, and FileOutputStream would
		// fail without it.
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			// Names and contents alternate, so the loop steps by two and reads the entry name at i
			// and its bytes at i + 1.
			String[] entries = {"imsmanifest.xml", MANIFEST, "intro/index.html", "<p>Intro</p>", "quiz.html", "<p>Quiz</p>"};
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		LibraryBean book = new LibraryBean();
		book.setBookid("77");
		book.setBookName("Sea Course");
		book.setFileType("scorm");
		book.setPath("http://store.example/books/course.zip");
		new ExtractePubAsyncTask(library, book).execute().get(10, TimeUnit.SECONDS);
		// Whatever the task posted to the main thread, such as starting the next activity, runs
		// only when the main looper is idled. Without this, getNextStartedActivity could still be
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(library).getNextStartedActivity();
		assertEquals(ScormReaderView.class.getName(), next.getComponent().getClassName());

		ScormReaderView reader = Robolectric.buildActivity(ScormReaderView.class, next).setup().get();
		assertEquals("Sea Course", ((TextView) reader.findViewById(R.id.title_view)).getText().toString());
		assertShows(reader, "Chapter 1 / 2", "/intro/index.html");
		// A leftward swipe (x 400 to 50) moves to the next chapter. A second one on the last
		// chapter stays on 2 / 2, and a rightward swipe goes back to 1 / 2.
		swipe(reader, 400, 50);
		assertShows(reader, "Chapter 2 / 2", "/quiz.html");
		swipe(reader, 400, 50);
		assertShows(reader, "Chapter 2 / 2", "/quiz.html");
		swipe(reader, 50, 400);
		assertShows(reader, "Chapter 1 / 2", "/intro/index.html");

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the home icon is enough to finish the reader, and no ACTION_UP
		// is sent.
		reader.findViewById(R.id.home_icon).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(reader.isFinishing());
	}

	private static void assertShows(ScormReaderView reader, String label, String item)
	{
		assertEquals(label, ((TextView) reader.findViewById(R.id.pagenumber_view)).getText().toString());
		String page = shadowOf((WebView) reader.findViewById(R.id.scorm_rendering_view)).getLastLoadDataWithBaseURL().data;
		// The frame shows the item's file, unpacked from the package.
		String file = page.substring(page.indexOf("<frame src=\"file://") + 19, page.indexOf("\" scrolling"));
		assertTrue(page, file.endsWith(item) && new File(file).isFile());
	}

	/**
	 * Sends four events 10 ms apart at y 300: DOWN, two MOVEs, then UP, with x stepped in thirds.
	 * For 400 to 50 that gives 400, 283.3, 166.7 and 50. Idling afterwards runs any chapter change
	 * that the gesture posted.
	 */
	private static void swipe(Activity activity, float fromX, float toX)
	{
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i <= 3; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, fromX + (toX - fromX) * i / 3, 300, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
