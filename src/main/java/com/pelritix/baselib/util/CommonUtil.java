/*
 * Static helpers for empty checks, literal splitting, fixed-position date reformatting and money
 * scaling.
 */
package com.pelritix.baselib.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 通用工具：字符串、日期及金额格式转换
 */
public class CommonUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * 按字面分隔符拆分，"."也按字面处理
	 */
	public static String[] strSplit(String text, String separator) {
		// The limit of -1 keeps trailing empty pieces; "a.b." split on "." gives "a", "b" and "".
		return text.split(Pattern.quote(separator), -1);
	}

	/** "2026-12-18" -> "20261218" */
	public static String formatDate10ToDate8(String date10) {
		// Characters are taken by position, so any separator character works and input shorter
		// than 10 characters throws.
		return date10.substring(0, 4) + date10.substring(5, 7) + date10.substring(8, 10);
	}

	/** "20261218" -> "2026-12-18" */
	public static String formatDate8ToDate10(String date8) {
		return date8.substring(0, 4) + "-" + date8.substring(4, 6) + "-" + date8.substring(6, 8);
	}

	/**
	 * 金额转为主机格式：以最小单位表示，不带小数点。"123.45", 2 -> "12345"
	 */
	public static String formatCashToHost(String amount, int decimals) {
		// Rounds half up before shifting; "123.456" with 2 decimals becomes 123.46 and then
		// "12346".
		return new BigDecimal(amount.trim()).setScale(decimals, BigDecimal.ROUND_HALF_UP)
				.movePointRight(decimals).toPlainString();
	}

	/**
	 * 主机金额转回带小数点的金额。"000000012345", 2 -> "123.45"
	 */
	public static String formatHostRetCash(String hostAmount, int decimals) {
		// "-500" with 2 gives "-5.00". Input that already has more fractional digits than decimals
		// throws ArithmeticException, because setScale here does not round.
		return new BigDecimal(hostAmount.trim()).movePointLeft(decimals)
				.setScale(decimals).toPlainString();
	}
}
