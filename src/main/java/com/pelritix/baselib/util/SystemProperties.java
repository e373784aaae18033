/*
 * One process-wide parameter table filled from properties files. A Java system property with the
 * same key wins over the file.
 */
package com.pelritix.baselib.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 系统参数：启动时从参数文件读入；同名的Java系统属性优先
 */
public class SystemProperties {
	private static Properties props = new Properties();

	/**
	 * Later loads add keys to the same table and overwrite duplicate keys.
	 */
	public static void load(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			props.load(in);
		} finally {
			in.close();
		}
	}

	public static String get(String key) {
		// Returns null when the key is in neither place.
		return System.getProperty(key, props.getProperty(key));
	}
}
