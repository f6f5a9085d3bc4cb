package com.minodex.lektz.extractor;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerFinderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aMissingContainerNamesNoRootfile() throws Exception
	{
		// A missing container file yields an empty root file name instead of an exception.
		assertEquals("", new ContainerFinder().getFileName(folder.getRoot().getPath() + "/missing.xml"));
	}
}
