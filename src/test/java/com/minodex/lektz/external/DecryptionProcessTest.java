/*
 * Seals a UTF-8 page with non-ASCII characters using EpubFixture under one key. It then requires
 * DecryptionProcessEpub, given a key that differs only in its leading part, to throw
 * BadPaddingException rather than return any text.
 */
package com.minodex.lektz.external;

import static org.junit.Assert.fail;

import com.minodex.lektz.EpubFixture;

import java.io.ByteArrayInputStream;

import javax.crypto.BadPaddingException;

import org.junit.Test;

public class DecryptionProcessTest
{
	@Test
	public void anotherKeyIsRefused() throws Exception
	{
		String page = "<html><body>Ünïcode page ✓</body></html>";
		byte[] sealed = EpubFixture.encrypt(page.getBytes("UTF-8"), "AEL42" + EpubFixture.KEY_SUFFIX);
		try
		{
			new DecryptionProcess().DecryptionProcessEpub(null, new ByteArrayInputStream(sealed), "AEL43" + EpubFixture.KEY_SUFFIX);
			fail("another key decrypted the page");
		}
		catch (BadPaddingException e)
		{
		}
	}
}
