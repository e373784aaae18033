/*
 * Reads the validation config path from a system property and, when the property is present, loads
 * the config eagerly.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baselib.util.SystemProperties;

public class ExchangeManager {
	final static String SECTION_FILE = SystemProperties.get("exchange.section.file");
	final static String CONFIG_FILE = SystemProperties.get("exchange.config.file");
	
	/**
	 * 交易验证相关参数初始化
	 * @throws ExchangeValidateException
	 */
	public static void initialize() throws ExchangeValidateException{
		String fullPath = SystemProperties
				.get("com.citic.ucpframe.exchange.validate.config");
		// A non-empty value replaces the stored path. An empty value keeps any path set earlier
		// but still triggers loading. An absent property skips both steps.
		if (fullPath != null) {
			if (!"".equals(fullPath)) {
				ExchangeValidateCfg.setFileName(fullPath);
			}
			ExchangeValidateCfg.getInstance();		
		} 
	}
}
