/*
 * Empty-string check that delegates to CommonUtil.
 */
package com.pelritix.baselib.util;

public class StringUtil {

	public static boolean isEmpty(String text) {
		return CommonUtil.isEmpty(text);
	}
}
