/*
 * Checked exception whose message carries the error code, optionally chaining the cause.
 */
package com.pelritix.baselib.exception;

/**
 * 应用异常，消息即错误代码及说明，例如 "FRBF013 ..."
 */
public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
