/*
 * Converts values to and from the big-endian byte fields of the box's UDP packets, including
 * fixed-length zero-padded text fields, and adds MAC, password-hash and random helpers. The
 * readers take an offset into the packet and do no bounds checks, so a short array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.quarivel.toole;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/** 电箱UDP协议的字节工具，多字节数值一律高位在前（大端） */
public class UDPTooles {

	private static final Random RANDOM = new Random();

	public static byte[] shortToBytes(int value) {
		// Only the low 16 bits are kept: 0x1234 gives {0x12, 0x34} and 0x10000 gives {0, 0}.
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/** 取低32位，4字节 */
	public static byte[] longToBytes(long value) {
		return intToBytes((int) value);
	}

	/** 取低48位，6字节（12位线路编号） */
	public static byte[] longToBytes6w(long value) {
		byte[] b = new byte[6];
		for (int i = 0; i < 6; i++) {
			b[i] = (byte) (value >> (8 * (5 - i)));
		}
		return b;
	}

	/** 无符号16位 */
	public static int bytesToShort(byte[] b, int off) {
		// & 0xFF stops sign extension, so the bytes FF FF read as 65535.
		return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
	}

	/** 有符号16位（温度可为负） */
	public static int bytesToShort1(byte[] b, int off) {
		// The short cast reinterprets the value: FF FE is 65534, which becomes −2.
		return (short) bytesToShort(b, off);
	}

	public static int bytesToInt(byte[] b, int off) {
		return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
	}

	/** 8字节 */
	public static long bytesToLong(byte[] b, int off) {
		long v = 0;
		for (int i = 0; i < 8; i++) {
			v = v << 8 | (b[off + i] & 0xFF);
		}
		return v;
	}

	/** 无符号32位 */
	public static long bytesToLong1(byte[] b, int off) {
		// The mask keeps FF FF FF FF as 4294967295 instead of −1.
		return bytesToInt(b, off) & 0xFFFFFFFFL;
	}

	/** 大写十六进制，无分隔符；全零返回"" */
	public static String getMac(byte[] b) {
		StringBuilder sb = new StringBuilder();
		boolean zero = true;
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
			// zero stays true only if every byte is 0; an empty array also gives "".
			zero &= x == 0;
		}
		return zero ? "" : sb.toString();
	}

	/** 定长字段：截到第一个0字节 */
	public static String readString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8).trim();
	}

	/** 定长字段：UTF-8，超长按字符截断，不足补0 */
	public static byte[] writeString(String s, int len) {
		if (s == null) {
			s = "";
		}
		byte[] src = s.getBytes(StandardCharsets.UTF_8);
		while (src.length > len) {
			// Drops whole characters until the UTF-8 fits, so a multibyte character is never cut:
			// "温度" (6 bytes) in a 4-byte field gives "温" plus one zero byte.
			s = s.substring(0, s.length() - 1);
			src = s.getBytes(StandardCharsets.UTF_8);
		}
		byte[] b = new byte[len];
		System.arraycopy(src, 0, b, 0, src.length);
		return b;
	}

	/** 设备密码：16位大写MD5（8字节） */
	public static String md5(String s) {
		return DES.MD5_16(s);
	}

	/** [min, max]内的随机数 */
	public static int getRandomNumber(int min, int max) {
		// max must be ≥ min; otherwise nextInt gets a non-positive bound and throws.
		return min + RANDOM.nextInt(max - min + 1);
	}

	/** 二进制文本，低位在前 */
	public static String getBinaryByDecimal(int n, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Bit i goes to position i, so n = 6 with length 4 gives "0110".
			sb.append((n >> i) & 1);
		}
		return sb.toString();
	}
}
