/*
 * Named log4j logger, shared through the registry by the name it was registered under.
 */
package com.pelritix.baselib.log;

import org.apache.log4j.Logger;

/**
 * 以log4j输出的日志
 */
public class CustomLogger {
	private Logger logger;

	public CustomLogger(String name) {
		// log4j returns the same logger for the same name, so instances with equal names write to
		// one logger.
		logger = Logger.getLogger(name);
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
