package com.citic.ucpframe.ext.component.client;

import org.apache.log4j.Logger;

/**
 * Stand-in for the client context of the host program, which this project does not hold: a small
 * replacement that only hands out the context's log4j logger.
 */
public class ContextManager {
	private static ContextManager context = new ContextManager();

	private Logger logger = Logger.getLogger("context");

	public static ContextManager getContext() {
		return context;
	}

	public Logger getLogger() {
		return logger;
	}
}
