/*
 * Both public entry points run the same private decrypt, which buffers the whole input and
 * decrypts it in one doFinal call. The constructor writes the resulting bytes out, while
 * DecryptionProcessEpub returns them as text.
 */
package com.minodex.lektz.external;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a book page: AES/ECB/PKCS5Padding with the 16-byte MD5 digest of the key string's
 * UTF-8 bytes as the key. Both streams are closed when done.
 */
public class DecryptionProcess {

	public DecryptionProcess() {
	}

	// Decrypts the whole input into the output (a PDF page).
	public DecryptionProcess(Context context, InputStream in, OutputStream out, String key) throws Exception {
		out.write(decrypt(in, key));
		out.close();
	}

	// Returns the decrypted page as UTF-8 text.
	public String DecryptionProcessEpub(Context context, InputStream in, String key) throws Exception {
		return new String(decrypt(in, key), "UTF-8");
	}

	private byte[] decrypt(InputStream in, String key) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			data.write(buffer, 0, count);
		}
		in.close();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
		// doFinal throws when the data is not a whole number of blocks or the padding fails its
		// check, as a wrong key usually causes.
		return cipher.doFinal(data.toByteArray());
	}
}
