/*
 * Parses hex text two digits per byte: null gives an empty array, a trailing odd digit is ignored
 * and non-hex digits count as 0.
 */
package com.quarivel.common;

public class BytesHexStrTranslate {

	/** 十六进制文本转字节数组，如"7A64"→{0x7A,0x64} */
	public static byte[] toBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			bytes[i] = (byte) ((hi < 0 ? 0 : hi) << 4 | (lo < 0 ? 0 : lo));
		}
		return bytes;
	}
}
