/*
 * Checks AttributeValue.getImagePath on OPF files in a temporary folder. A cover meta's content
 * selects the manifest item; otherwise the item with id "cover" is used, namespace prefixes
 * included. The href is joined to the OPF's folder with a slash, and the result is "" when there
 * is no cover or the file cannot be read.
 */
package com.minodex.lektz.extractor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttributeValueTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String opf(String name, String xml) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	public void coverImageOfAnOpf() throws Exception
	{
		// The cover meta names the manifest item; the href is joined to the OPF's folder with a slash.
		String named = opf("a.opf", "<package><metadata><meta name=\"cover\" content=\"img\"/></metadata>"
				+ "<manifest><item id=\"cover\" href=\"cover.xhtml\"/><item id=\"img\" href=\"images/front.jpg\"/></manifest></package>");
		// The item with id "cover" (cover.xhtml) loses to the item that the cover meta names.
		assertEquals(folder.getRoot().getPath() + "/images/front.jpg", new AttributeValue(named).getImagePath());
		// Without any meta the item with id "cover" is the cover, prefixed manifests included.
		String plain = opf("b.opf", "<opf:package xmlns:opf=\"http://www.idpf.org/2007/opf\"><opf:manifest>"
				+ "<opf:item id=\"text\" href=\"t.xhtml\"/><opf:item id=\"cover\" href=\"c.png\"/></opf:manifest></opf:package>");
		assertEquals(folder.getRoot().getPath() + "/c.png", new AttributeValue(plain).getImagePath());
		// Other metas but no cover meta: the item with id "cover" too. A second call gives the same path.
		AttributeValue other = new AttributeValue(opf("d.opf", "<package><metadata><meta name=\"generator\" content=\"x\"/></metadata>"
				+ "<manifest><item id=\"cover\" href=\"i/c.png\"/></manifest></package>"));
		assertEquals(folder.getRoot().getPath() + "/i/c.png", other.getImagePath());
		// Calling getImagePath twice on one instance must not change the answer.
		assertEquals(folder.getRoot().getPath() + "/i/c.png", other.getImagePath());
		// No cover, or no readable OPF: "".
		assertEquals("", new AttributeValue(opf("c.opf", "<package><manifest><item id=\"t\" href=\"t.xhtml\"/></manifest></package>")).getImagePath());
		// A missing file gives "" rather than an exception.
		assertEquals("", new AttributeValue(folder.getRoot().getPath() + "/missing.opf").getImagePath());
	}
}
