/*
 * Builds a small EPUB tree in a temporary folder: a container naming an OPF in book/pkg, manifest
 * hrefs using "./" and "../", an NCX in book/nav, and a DOCTYPE. TitleFileFinder finds the OPF and
 * NCX from the container. ContentReader turns spine items into absolute chapter URLs in spine
 * order, and TocReader turns nav points into the same URLs with any anchor kept. The TOC entries
 * can therefore be matched to chapters by plain string equality once the anchor is removed.
 */
package com.minodex.lektz.extractor;

import static org.junit.Assert.assertEquals;

import com.minodex.lektz.bean.ContentBean;
import com.minodex.lektz.bean.TocBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TocReaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(String path, String text) throws Exception
	{
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void tocLinksWithoutTheirAnchorEqualTheSpineChapters() throws Exception
	{
		// OPF in a subfolder, chapters beside it under "./" and "../", the NCX in a third folder; a DTD to skip
		write("META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book/pkg/content.opf\"/></rootfiles></container>");
		// The manifest lists b before a, while the spine gives a then b. The expected order
		// follows the spine.
		write("book/pkg/content.opf", "<?xml version=\"1.0\"?><!DOCTYPE package SYSTEM \"http://example.invalid/x.dtd\">"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
				+ "<item id=\"b\" href=\"../text/b.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"a\" href=\"./a.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"toc\" href=\"../nav/toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
				+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>");
		// The label " A " must come back trimmed. The nested navPoint is flattened as A, A.1, B,
		// and "../pkg/a.xhtml" and "../text//b.xhtml" must resolve to the same paths as the spine.
		write("book/nav/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
				+ "<navPoint><navLabel><text> A </text></navLabel><content src=\"../pkg/a.xhtml\"/>"
				+ "<navPoint><navLabel><text>A.1</text></navLabel><content src=\"../pkg/a.xhtml#s1\"/></navPoint></navPoint>"
				+ "<navPoint><navLabel><text>B</text></navLabel><content src=\"../text//b.xhtml\"/></navPoint></navMap></ncx>");
		String root = tmp.getRoot().getPath();
		TitleFileFinder finder = new TitleFileFinder(root, root + "/META-INF/container.xml");
		assertEquals(root + "/book/pkg/content.opf", finder.getOPF());
		assertEquals(root + "/book/nav/toc.ncx", finder.getNCX());

		Vector<ContentBean> spine = new ContentReader(finder.getOPF(), RuntimeEnvironment.getApplication()).getContent();
		assertEquals(2, spine.size());
		assertEquals("a", spine.get(0).getID());
		assertEquals(root + "/book/pkg/a.xhtml", spine.get(0).getURL());
		assertEquals(root + "/book/text/b.xhtml", spine.get(1).getURL());

		Vector<TocBean> toc = new TocReader(finder.getNCX()).getContent();
		assertEquals(3, toc.size());
		assertEquals("A", toc.get(0).getKey());
		assertEquals("A.1", toc.get(1).getKey());
		assertEquals(spine.get(0).getURL(), toc.get(0).getValue());
		assertEquals(spine.get(0).getURL() + "#s1", toc.get(1).getValue());
		assertEquals(spine.get(1).getURL(), toc.get(2).getValue());
	}
}
