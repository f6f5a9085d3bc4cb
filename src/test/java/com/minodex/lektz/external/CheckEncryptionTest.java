/*
 * Writes a small OPF into a temporary file, with a cover meta plus the given metas, and reads
 * CheckEncryption's status for it. An aelid meta with empty content counts as no encryption, even
 * next to an aelpass meta.
 */
package com.minodex.lektz.external;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckEncryptionTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String opf(String meta) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), ("<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:opf=\"http://www.idpf.org/2007/opf\">"
				+ "<meta name=\"cover\" content=\"img\"/>" + meta + "</metadata></package>").getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void anEmptyAelidIsNoEncryption() throws Exception
	{
		assertFalse(new CheckEncryption(opf("<meta name=\"aelid\" content=\"\"/><meta name=\"aelpass\" content=\"secret\"/>")).getStatus());
	}
}
