/*
 * Writes XHTML pages under OPS and OPS/sub, then runs CheckingAudioVideoImage's image, video and
 * audio passes over the whole temporary root. It checks both the rewritten pages and the rows
 * recorded in the AELLektz database. Each page numbers its own tags from 1. Images get
 * id='aelimageN' with their src kept as written. Video and audio rows are keyed by the page's
 * absolute path in chaptername, with the path relative to the page.
 */
package com.minodex.lektz.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.minodex.lektz.db.DBHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckingAudioVideoImageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The body goes between newlines inside html and body tags, so tags at the start of the body
	 * still sit on their own lines.
	 */
	private static File page(File dir, String name, String body) throws Exception
	{
		File file = new File(dir, name);
		Files.write(file.toPath(), ("<html><body>\n" + body + "\n</body></html>").getBytes("UTF-8"));
		return file;
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	// "number:path" of each row the page recorded in the table, in number order
	private static String rows(String table, String number, String path, File page)
	{
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication(), "AELLektz", null, 1).getReadableDatabase().rawQuery(
				"select " + number + ", " + path + " from " + table + " where chaptername=? order by " + number + ", rowid", new String[] {page.getAbsolutePath()});
		StringBuilder text = new StringBuilder();
		while (c.moveToNext())
		{
			text.append(c.getString(0)).append(':').append(c.getString(1)).append(' ');
		}
		c.close();
		return text.toString().trim();
	}

	@Test
	public void mediaTagsAreNumberedPerPageAndEachImageKeepsItsOwnPicture() throws Exception
	{
		// the rewritten tags and the recorded rows must agree on the numbers (tags may span lines)
		File ops = tmp.newFolder("OPS");
		File a = page(ops, "a.xhtml", "<img src=\"img/a1.png\" alt=\"1\"/><p>text</p><img src=\"img/a2.png\" alt=\"2\"/>\n"
				+ "<video src=\"v/one.mp4\" controls=\"controls\"></video>\n<video>\n<source src=\"v/two.mp4\"/>\n<source src=\"v/two.webm\"/></video>\n"
				+ "<audio src=\"s/one.mp3\"></audio>\n<audio src=\"s/two.mp3\"></audio>");
		File b = page(tmp.newFolder("OPS", "sub"), "b.html", "<img src=\"../img/b1.png\" alt=\"b\"/>\n<audio src=\"../s/three.mp3\"></audio>");
		// a self-closing tag whose last value holds a slash ends at its own "/>"
		File c = page(ops, "c.xhtml", "<img alt=\"c\" src=\"img/c1.png\"/><p>kept 1</p><img src=\"img/c2.png\" alt=\"2\"/>\n"
				+ "<video controls=\"controls\" src=\"v/c.mp4\"/><p>kept 2</p><audio controls=\"controls\" src=\"s/c.mp3\"/><br class=\"x\"/>");
		CheckingAudioVideoImage check = new CheckingAudioVideoImage(RuntimeEnvironment.getApplication(), "book.epub", "sideload_7");
		// The passes run on the root, so they must walk down into OPS/sub to reach b.html.
		check.checkingImageInDirectory(tmp.getRoot());
		check.checkingVideoInDirectory(tmp.getRoot());
		check.checkingAudioInDirectory(tmp.getRoot());

		String pageA = read(a), pageB = read(b);
		assertTrue(pageA.contains("id='aelimage1' src='img/a1.png'") && pageA.contains("id='aelimage2' src='img/a2.png'"));
		assertTrue(pageB.contains("id='aelimage1' src='../img/b1.png'"));
		assertTrue(pageA.contains("id='aelvideo2'") && pageA.contains("id='aelaudio2'") && pageB.contains("id='aelaudio1'"));
		// The second video has no src of its own. Each of its two source children gives a row
		// numbered 2.
		assertEquals("1:v/one.mp4 2:v/two.mp4 2:v/two.webm", rows("videocontentdetails", "videonumber", "videopathdetails", a));
		assertEquals("1:s/one.mp3 2:s/two.mp3", rows("audiocontentdetails", "audiocount", "audiopathdetails", a));
		// Page b restarts at 1, even though page a already used audio numbers 1 and 2.
		assertEquals("1:../s/three.mp3", rows("audiocontentdetails", "audiocount", "audiopathdetails", b));
		String pageC = read(c);
		// The text between the self-closing tags must survive the rewrite, which shows that no tag
		// was read past its own "/>".
		assertTrue(pageC.contains("kept 1") && pageC.contains("kept 2") && pageC.contains("id='aelimage2' src='img/c2.png'") && pageC.contains("id='aelaudio1'"));
		assertEquals("1:v/c.mp4", rows("videocontentdetails", "videonumber", "videopathdetails", c));
	}
}
