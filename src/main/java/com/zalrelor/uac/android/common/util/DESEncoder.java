/*
 * Converts a string to Base64 DES/ECB/PKCS5Padding ciphertext and back, with the key built from a
 * string by toKey. Both methods return their input unchanged when TextUtils.isEmpty reports the
 * text or the key empty. Both return null on any failure, logging placeholders instead of the text
 * and key.
 */
package com.zalrelor.uac.android.common.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption and decryption; ciphertext is kept as a Base64 string. The key is the UTF-8 bytes of key (zero-padded to 8 bytes).
 */
public class DESEncoder {

	private static final String TAG = "DESEncoder";
	private static final String ALGORITHM = "DES";
	private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

	public static String encB64(String plain, String key) {
		if (TextUtils.isEmpty(plain, key)) {
			return plain;
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
			byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
			return new String(Base64.encodeBase64(enc), "UTF-8");
		} catch (Throwable e) {
			LOG.e(TAG, "[plain:...][key:...] encB64 failed(Throwable)" + e);
			return null;
		}
	}

	public static String decB64(String enc, String key) {
		if (TextUtils.isEmpty(enc, key)) {
			return enc;
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, toKey(key));
			// The Base64 text is decoded before decrypting. Malformed Base64 or bad padding ends
			// in the catch and returns null.
			byte[] plain = cipher.doFinal(Base64.decodeBase64(enc.getBytes("UTF-8")));
			return new String(plain, "UTF-8");
		} catch (Throwable e) {
			LOG.e(TAG, "[enc:...][key:...] decB64 failed(Throwable)" + e);
			return null;
		}
	}

	private static java.security.Key toKey(String key) throws Exception {
		byte[] raw = key.getBytes("UTF-8");
		// DESKeySpec uses only the first 8 bytes. A shorter key is therefore padded with zeros,
		// and every byte past the eighth is ignored; for example, a 12-byte user name keys with
		// its first 8 bytes.
		byte[] k = new byte[Math.max(8, raw.length)];
		System.arraycopy(raw, 0, k, 0, raw.length);
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESKeySpec(k));
	}
}
