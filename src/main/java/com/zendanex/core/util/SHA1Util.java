/*
 * Hashes text to a 40-character lower-case hex SHA-1 string.
 */
package com.zendanex.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1Util {

	/**
	 * Returns the SHA-1 digest of the UTF-8 text as lower-case hex.
	 */
	public static String stringToSHA1(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking turns the signed byte into 0 to 255 so each byte gives two hex digits:
				// -1 becomes 255, written "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
