/*
 * Hashes text with MD5 and returns 16 uppercase hex characters taken from the middle of the full
 * digest.
 */
package com.quarivel.toole;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DES {

	/** 16位MD5：32位大写十六进制摘要的第9至24位 */
	public static String MD5_16(String text) {
		try {
			// String.valueOf turns null into the text "null", so a null input is hashed rather
			// than rejected.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 gives exactly two digits per byte, so byte -1 becomes FF and
				// the 16 bytes make 32 characters.
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
