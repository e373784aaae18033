package com.pelritix.baseframe.exchange;

/**
 * 类ExchangeValidateException的功能说明：
 * 交易验证异常类
 */
public class ExchangeValidateException extends Exception {
    /**
     * One of the ExchangeConstant values. Callers branch on this code, while the message is free
     * text.
     */
    private String code;
    /**
     * 带异常信息
     * @param code String 错误代码
     * @param msg String 异常信息
     */
    public ExchangeValidateException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * 带异常信息
     * @param code String 错误代码
     * @param msg String 异常信息
     * @param throwable Throwable 前面异常信息
     * 
     */
    public ExchangeValidateException(String code, String msg, Throwable throwable) {
        super(msg, throwable);
        this.code = code;
    }

    /**
     * 带异常信息
     * @param code String 错误代码
     * @param throwable Throwable 前面异常信息
     */
    public ExchangeValidateException(String code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    /**
     * 获取错误代码
     * @return String 错误代码
     */
    public String getCode() {
        return code;
    }
}
