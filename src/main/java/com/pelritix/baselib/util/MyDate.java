/*
 * Captures the time at construction and formats the current time on demand.
 */
package com.pelritix.baselib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDate {
	private Date date;

	public MyDate() {
		date = new Date();
	}

	public long getMilliSecond() {
		return date.getTime();
	}

	/**
	 * 按格式返回当前时间，例如 "yyyyMMdd"
	 */
	public static String getFormatDate(String pattern) {
		// A new formatter is created per call, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
