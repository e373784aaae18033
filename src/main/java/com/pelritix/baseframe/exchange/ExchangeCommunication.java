/*
 * Static entry points that validate a request. For communicate, the validated request is then
 * forwarded to the "comm.Communication" service and its reply is returned. initialize only stores
 * the config path; the configuration itself is loaded on the first validation.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baseframe.communicate.Communication;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.xml.element.XmlExchange;

public class ExchangeCommunication {

	/**
	 * 初始交易验证相关参数
	 * @param fileName String
	 */
	public static void initialize(String fileName) {
		ExchangeValidateCfg.setFileName(fileName);
	}
	
	/**
	 * 交易前台与交易后台联系
	 * @param request XmlExchange
	 * @return XmlExchange
	 * @throws AppException
	 * @throws ExchangeValidateException
	 */
	public static XmlExchange communicate(XmlExchange request) throws AppException, ExchangeValidateException {
		// ExchangeValidateException passes through unchanged, while any other Throwable, runtime
		// errors included, is wrapped with UNKNOWN_ERR, so callers see one checked type.
		try {
			ExchangeValidation.validate(request);
		} catch(ExchangeValidateException ve) {
			throw ve;
		} catch(Throwable t) {
			throw new ExchangeValidateException(ExchangeConstant.UNKNOWN_ERR,
			        "unknown error:validation fail", t);
		}
		// The service is looked up only after validation succeeds, so a rejected request never
		// reaches the server.
		Communication comm = (Communication)ServiceRegistry.getInstance().
		lookup("comm.Communication");
		return comm.comWithExchangeServer(request);
	}

	/**
	 * 交易检验
	 * @param request XmlExchange 交易请求
	 * @throws ExchangeValidateException
	 */
	public static void validate(XmlExchange request) 
			throws ExchangeValidateException {
		// Same wrapping as communicate, without forwarding the request.
		try {
			ExchangeValidation.validate(request);
		} catch(ExchangeValidateException ve) {
			throw ve;
		} catch(Throwable t) {
			throw new ExchangeValidateException(ExchangeConstant.UNKNOWN_ERR, 
			        "unknown error:validation fail", t);
		}
	}
}
