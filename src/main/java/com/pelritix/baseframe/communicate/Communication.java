/*
 * Links the front end to three back ends. Each method looks up a sender in ServiceRegistry by
 * name, sends the request, logs the raw reply at debug level and parses it into a typed result. A
 * reply that cannot be parsed is logged at error level and becomes an AppException, so callers get
 * either a parsed object or an exception.
 */
package com.pelritix.baseframe.communicate;

import com.pelritix.baseframe.communicate.service.CreditCardComService;
import com.pelritix.baseframe.communicate.service.ExchangeComService;
import com.pelritix.baseframe.communicate.service.FrontEndComService;
import com.pelritix.baselib.comPkg.ResultPackage;
import com.pelritix.baselib.comPkg.ServicePackage;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlCreditCard;
import com.pelritix.baselib.xml.element.XmlExchange;

/**
 * 前置构建报文，并给与后台进行交流，对后台的报文解析后返回相应的对象。 还包括静态常量PKG_FORMAT_XML、PKG_FORMAT_TXT和PKG_FORMAT_BIN
 * 分别表示XML报文、字符串报文和二进制报文
 */
public class Communication {
	public static final int PKG_FORMAT_XML = 1;
	public static final int PKG_FORMAT_TXT = 2;
	public static final int PKG_FORMAT_BIN = 3;

	private CustomLogger logger;

	/** 构造方法 */
	public Communication() {
		// The logger is fetched once per instance, so the registry must already hold
		// "logger.FrameLog" when the constructor runs.
		logger = (CustomLogger) ServiceRegistry.getInstance().lookup(
				"logger.FrameLog");
	}

	/**
	 * 和后台服务器交互
	 * 
	 * @param servicePkg
	 *            ServicePackage
	 * @throws AppException
	 * @return ResultPackage
	 */
	public ResultPackage comWithBPServer(ServicePackage servicePkg)
			throws AppException {

		// The service is looked up on every call rather than cached, so it must be registered
		// before the first request.
		FrontEndComService service = (FrontEndComService) ServiceRegistry
				.getInstance().lookup("service.fronendcom");

		String result = service.send(servicePkg);
		logger.debug(result);

		ResultPackage resultPkg = null;

		try {
			resultPkg = new ResultPackage(result);
		} catch (AppException ex) {
			// Logs the raw text and then rethrows the same exception, which keeps its original
			// code.
			logger.error("Package is error :" + result);
			throw ex;
		}

		return resultPkg;
	}

	/**
	 * DESCRIPTION: 和交换系统交互
	 * 
	 * @param request
	 * @return
	 */
	public XmlExchange comWithExchangeServer(XmlExchange request)
			throws AppException {
		ExchangeComService service = (ExchangeComService) ServiceRegistry
				.getInstance().lookup("service.exchangecom");
		String response = service.send(request.asXmlDoc());
		logger.debug(response);

		XmlExchange res = XmlDocument.parseXmlExchange(response);
		// The parser returning null counts as a bad reply and becomes FRBF019.
		if (res == null) {
			logger.error("XP Package is error :" + response);
			throw new AppException("FRBF019");
		}

		return res;
	}

	/**
	 * DESCRIPTION: 和信用卡中心交互
	 * 
	 * @param request
	 * @return
	 */
	public XmlCreditCard comWithCreditCard(XmlCreditCard request)
			throws AppException {
		CreditCardComService service = (CreditCardComService) ServiceRegistry
				.getInstance().lookup("service.creditcardcom");
		String response = service.send(request.asXmlDoc());
		logger.debug(response);

		XmlCreditCard res = XmlDocument.parseXmlCreditCard(response);
		// Follows the same rule as the exchange path, with code FRBF020.
		if (res == null) {
			logger.error("CreditCard Package is error :" + response);
			throw new AppException("FRBF020");
		}

		return res;
	}

}
