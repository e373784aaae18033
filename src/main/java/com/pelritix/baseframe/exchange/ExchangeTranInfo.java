/*
 * Plain holder for a transaction code, a validation flag and a description; it exposes only
 * setters.
 */
package com.pelritix.baseframe.exchange;

/**
 * 需要验证的交易信息
 */
public class ExchangeTranInfo {
	private String code;
	private boolean validation;
	private String description;

	public void setCode(String code) {
		this.code = code;
	}

	public void setValidation(boolean validation) {
		this.validation = validation;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
