/*
 * Checks that DeleteDir removes a whole folder tree and nothing beside it, and that
 * AELUtil.deleteDirectory does the same and returns true. A third check runs DeleteDir's main in
 * its own JVM with the temporary folder as working directory, then expects the folder named in the
 * test to be gone. tree() builds each folder with files at two depths and an empty folder, so a
 * deletion must handle all three.
 */
package com.minodex.lektz.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteDirTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File tree(String name) throws Exception
	{
		File root = new File(folder.getRoot(), name);
		// mkdirs makes OEBPS and images in one call; images gets a file below it, while empty
		// stays empty.
		new File(root, "OEBPS/images").mkdirs();
		new File(root, "empty").mkdirs();
		Files.write(new File(root, "mimetype").toPath(), "application/epub+zip".getBytes());
		Files.write(new File(root, "OEBPS/images/a.png").toPath(), new byte[] {1, 2});
		return root;
	}

	@Test
	public void deleteAllRemovesAFolderTree() throws Exception
	{
		// This file lies beside the tree and must survive.
		File keep = folder.newFile("keep.txt");
		File root = tree("book");
		new DeleteDir().deleteAll(root);
		assertFalse(root.exists());
		assertTrue(keep.exists());
		// AELUtil's deletion reports the success it has.
		assertTrue(AELUtil.deleteDirectory(root = tree("other")));
		assertFalse(root.exists());
	}

	@Test
	public void mainDeletesItsFolderInTheWorkingDirectory() throws Exception
	{
		// On this system the Windows-style name is one relative file name.
		File root = tree("C:\\epub files\\TheThreeBears-Snee");
		// The directory or jar holding DeleteDir's compiled classes becomes the child's class
		// path.
		String classes = new File(DeleteDir.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Starts java from the running JVM's own home, in the temporary folder, so a relative
		// folder name resolves there; inheritIO sends the child's output into the test log.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, DeleteDir.class.getName())
				.directory(folder.getRoot()).inheritIO().start();
		// Exit code 0 means main ended without an uncaught exception, which would have given 1.
		assertEquals(0, process.waitFor());
		assertFalse(root.exists());
	}
}
