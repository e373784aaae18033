/*
 * Error codes carried by ExchangeValidateException to tell which loading or validation step
 * failed; each value equals its constant's name.
 */
package com.pelritix.baseframe.exchange;

public class ExchangeConstant {
	public final static String LOAD_CONFIG_ERR = "LOAD_CONFIG_ERR";
	public final static String LOAD_TRAN_INF_ERR = "LOAD_TRAN_INF_ERR";
	public final static String TRAN_CODE_INVALID_ERR = "TRAN_CODE_INVALID_ERR";
	public final static String TRAN_SEQ_INVALID_ERR = "TRAN_SEQ_INVALID_ERR";
	public final static String LOAD_TRAN_CTL_ERR = "LOAD_TRAN_CTL_ERR";
	public final static String TRAN_CTL_ERR = "TRAN_CTL_ERR";
	public final static String UNKNOWN_ERR = "UNKNOWN_ERR";
}
