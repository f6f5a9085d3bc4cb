package com.minodex.lektz.extractor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerFinderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rootfileOfAContainer() throws Exception
	{
		File container = new File(folder.getRoot(), "container.xml");
		Files.write(container.toPath(), ("<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
				.getBytes(StandardCharsets.UTF_8));
		ContainerFinder finder = new ContainerFinder();
		assertEquals("OEBPS/content.opf", finder.getFileName(container.getPath()));
		assertEquals("", new ContainerFinder().getFileName(folder.getRoot().getPath() + "/missing.xml"));
	}
}
