/*
 * String helpers for fixed-width packet fields, byte packing, splitting into fixed-size pieces and
 * hashing.
 */
package com.pelritix.baselib.util;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Vector;

/**
 * 基础函数
 */
public class BaseFunc {

	/**
	 * 定长追加：右补空格到width，超长截断
	 */
	public static void append(StringBuffer sb, String value, int width) {
		// null is treated as empty. For example, "AB" at width 4 gives "AB  ", and "ABCDEF" at
		// width 4 gives "ABCD".
		StringBuffer field = new StringBuffer(value == null ? "" : value);
		while (field.length() < width) {
			field.append(' ');
		}
		sb.append(field.substring(0, width));
	}

	/**
	 * 追加整数的四个字节，每个字节一个字符，共四个字符
	 */
	public static void append(StringBuffer sb, int value) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			// The most significant byte comes first; 258 gives the characters 0, 0, 1 and 2.
			sb.append((char) ((value >>> shift) & 0xFF));
		}
	}

	/**
	 * 按长度拆分字符串，每段至多len个字符
	 */
	public static Vector SplitString(String text, int len) {
		Vector pieces = new Vector();
		// "abcde" with len 2 gives "ab", "cd" and "e".
		for (int i = 0; i < text.length(); i += len) {
			pieces.add(text.substring(i, Math.min(text.length(), i + len)));
		}
		// Empty input still yields one empty piece, so callers always get at least one piece.
		if (pieces.isEmpty()) {
			pieces.add("");
		}
		return pieces;
	}

	/**
	 * 文本SHA-1摘要的Base64编码
	 */
	public static String getHashBase64(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// The text is hashed as UTF-8 through BytesUtil. The SHA-1 algorithm is required on
			// every Java platform, so the catch only converts checked exceptions.
			return Base64.getEncoder().encodeToString(md.digest(BytesUtil.stringToBytes(text)));
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
