/*
 * Converts between strings and bytes with one fixed charset shared by all three methods.
 */
package com.pelritix.baselib.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符串与字节转换，两个方向都用UTF-8，报文中的字符原样往返
 */
public class BytesUtil {
	private static final Charset CHARSET = StandardCharsets.UTF_8;

	public static byte[] stringToBytes(String text) {
		return text.getBytes(CHARSET);
	}

	public static String bytesToString(byte[] bytes) {
		return new String(bytes, CHARSET);
	}

	public static String getStringFromBytes(byte[] bytes, int offset, int length) {
		// Decodes only the length bytes starting at offset.
		return new String(bytes, offset, length, CHARSET);
	}
}
