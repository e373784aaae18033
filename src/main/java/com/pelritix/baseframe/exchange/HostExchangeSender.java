/*
 * Builds a request for the core host from an XML body, sends it, and returns the parsed reply.
 * Each constructor first creates a HostExchangeFormater from the transaction code and config file,
 * formats the body with it, and wraps the result in a HostExchangePackage. The send methods take
 * the full request from that package and pass it through one of two channels, or read a reply from
 * a local file. Any reply goes back to the same formatter. The formatter and package are set once
 * per instance, so one sender serves one prepared request.
 */
package com.pelritix.baseframe.exchange;

import com.citic.ucpframe.ext.component.client.ContextManager;
import com.pelritix.baseframe.communicate.Communication;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.util.StringUtil;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlEBStream;
import com.pelritix.baselib.xml.element.XmlExchange;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Description: 向核心发送报文.<br>
 * <p>
 */
public class HostExchangeSender {
    /** CLASS:message type - QUERY */
    public static final String MESSAGE_TYPE_QUERY = "0100";
    /** CLASS:message type - FINANCE */
    public static final String MESSAGE_TYPE_FINANCE = "0200";
    /** CLASS:message type - MAINTAIN */
    public static final String MESSAGE_TYPE_MAINTAIN = "0500";
    /** CLASS:交易报文包对象 */
    private HostExchangePackage exchangePackage;
    /** CLASS:交易报文格式化对象 */
    private HostExchangeFormater hostExchangeFormater;

    private Logger logger = ContextManager.getContext().getLogger();

    /**
     * @param transCode 接口编码
     * @param branchNo 机构号,可为null
     * @param sectionNm 区域号,可为null
     * @param body 交易XML文档请求体
     */
    public HostExchangeSender(String transCode, String branchNo, String sectionNm, XmlEBStream body)
            throws AppException {
        // Uses the ExchangeManager default section and config files; the host message type is read
        // from the transaction config rather than passed in.
        this(transCode, branchNo, sectionNm, ExchangeManager.SECTION_FILE, body, ExchangeManager.CONFIG_FILE);
    }

    /**
     * @param transCode 接口编码
     * @param branchNo 机构号,可为null
     * @param sectionNm 区域号,可为null
     * @param sectionNmFile 区域名称及长度文件
     * @param body 交易XML文档请求体
     * @param configFilePath 交易配置文件
     */
    public HostExchangeSender(String transCode, String branchNo, String sectionNm, String sectionNmFile,
            XmlEBStream body, String configFilePath) throws AppException {
        // Blank file paths are rejected with NullPointerException before the formatter is built,
        // so no config is read for a bad call.
        if (StringUtil.isEmpty(sectionNmFile)) {
            throw new NullPointerException("exchange section file is null");
        }
        if (StringUtil.isEmpty(configFilePath)) {
            throw new NullPointerException("exchange config file is null");
        }
        // 初始化 报文格式化对象
        hostExchangeFormater = new HostExchangeFormater(transCode, configFilePath);
        // 获得发送请求体报文
        XmlExchange exbody = hostExchangeFormater.formatSendBody(body);
        // 初始化 报文包对象
        exchangePackage = new HostExchangePackage(transCode, hostExchangeFormater.getRequestConfig().getAttribute(
                "hostTranType"), branchNo, sectionNm, sectionNmFile, exbody);
    }

    /**
     * @param transCode 接口编码
     * @param msgType 核心交易类型:0100,0200,0500等
     * @param branchNo 机构号,可为null
     * @param sectionNm 区域号,可为null
     * @param body 交易XML文档请求体
     */
    public HostExchangeSender(String transCode, String msgType, String branchNo, String sectionNm,
            XmlEBStream body) throws AppException {
        // Same default files as the four-argument form, but the caller's msgType (such as
        // MESSAGE_TYPE_FINANCE) goes into the package instead of the configured hostTranType.
        this(transCode, msgType, branchNo, sectionNm, ExchangeManager.SECTION_FILE, body, ExchangeManager.CONFIG_FILE);
    }

    /**
     * @param transCode 接口编码
     * @param msgType 核心交易类型:0100,0200,0500等
     * @param branchNo 机构号,可为null
     * @param sectionNm 区域号,可为null
     * @param sectionNmFile 区域名称及长度文件
     * @param body 交易XML文档请求体
     * @param configFilePath 交易配置文件
     */
    public HostExchangeSender(String transCode, String msgType, String branchNo, String sectionNm,
            String sectionNmFile, XmlEBStream body, String configFilePath) throws AppException {
        if (StringUtil.isEmpty(sectionNmFile)) {
            throw new NullPointerException("exchange section file is null");
        }
        if (StringUtil.isEmpty(configFilePath)) {
            throw new NullPointerException("exchange config file is null");
        }
        // 初始化 报文格式化对象
        hostExchangeFormater = new HostExchangeFormater(transCode, configFilePath);
        // 获得发送请求体报文
        XmlExchange exbody = hostExchangeFormater.formatSendBody(body);
        // 初始化 报文包对象
        exchangePackage = new HostExchangePackage(transCode, msgType, branchNo, sectionNm, sectionNmFile, exbody);
    }

    /**
     * 发送交易至后台，并将结果实例化为XML请求体对象
     * @return XmlEBStream 返回XML请求体对象
     * @throws AppException
     */
    public XmlEBStream sendExchange() throws AppException {
        XmlExchange reqXml = exchangePackage.getSendPackage();
        // The full request from the package built in the constructor is logged before it is sent.
        logger.info("[sendExchange]request:" + reqXml.asXmlDoc());
        // The transport is looked up from the service registry on every call and is not held by
        // the sender.
        Communication comm = (Communication) ServiceRegistry.getInstance().lookup("comm.Communication");
        XmlExchange resXml = null;
        XmlEBStream result = null;
        try {
            // Any failure from the transport, checked or unchecked, is logged and replaced by
            // AppException FRBF042, so callers see only that code and not the original exception
            // type.
            resXml = comm.comWithExchangeServer(reqXml);
        } catch (Exception e) {
            logger.error("[sendExchange error]response:" + resXml);
            logger.error(e.getMessage(), e);
            throw new AppException("FRBF042");
        }
        // A transport that returns null without throwing is treated as a failure (FRBF043);
        // otherwise the reply is turned into the result body by the same formatter that built the
        // request.
        if (resXml != null) {
            logger.info("[sendExchange]response:" + resXml.asXmlDoc());
            result = hostExchangeFormater.formatExchangeResult(resXml);
            logger.debug("[sendExchange]parse after:" + result.asXmlDoc());
        } else {
            logger.error("[sendExchange error]response:" + resXml);
            throw new AppException("FRBF043");
        }
        return result;
    }

    /**
     * 发送交易至后台，并将结果实例化为XML请求体对象
     * @return XmlEBStream 返回XML请求体对象
     * @throws AppException
     * @throws ExchangeValidateException
     */
    public XmlEBStream sendValidateExchange() throws AppException, ExchangeValidateException {
        XmlExchange reqXml = exchangePackage.getSendPackage();
        logger.info("[sendValidateExchange]request:" + reqXml.asXmlDoc());
        XmlExchange resXml = null;
        XmlEBStream result = null;
        try {
            // Uses the static ExchangeCommunication channel instead of the registry service.
            resXml = ExchangeCommunication.communicate(reqXml);
        } catch (ExchangeValidateException e) {
            // Validation failures pass through unchanged so callers can tell them apart from
            // transport errors, which become FRBF044.
            throw e;
        } catch (Exception e) {
            logger.error("[sendValidateExchange error]response:" + resXml);
            logger.error(e.getMessage(), e);
            throw new AppException("FRBF044");
        }
        if (resXml != null) {
            logger.info("[sendValidateExchange]response:" + resXml.asXmlDoc());
            result = hostExchangeFormater.formatExchangeResult(resXml);
            logger.debug("[sendValidateExchange]parse after:" + result.asXmlDoc());
        } else {
            // A null reply gives FRBF045; unlike sendExchange, this path does not log it first.
            throw new AppException("FRBF045");
        }
        return result;
    }

    /**
     * 测试专用方法，从文件中解析请求体
     * @param testPath 测试用响应报文所在路径
     * @return XmlEBStream 返回XML请求体对象
     * @throws AppException
     */
    public XmlEBStream testReturn(String testPath) throws AppException {
        // The request is built and logged only for comparison; nothing is sent.
        XmlExchange reqXml = exchangePackage.getSendPackage();
        logger.info("[testReturn]request:" + reqXml.asXmlDoc());
        XmlExchange resXml = null;
        XmlEBStream result = null;
        try {
            // Reads the reply from testPath joined with the transaction code; for example,
            // testPath "/tmp/t" and code "T001" give "/tmp/t/T001_response.xml" where the
            // separator is '/'. A load failure becomes FRBF046 with the cause kept.
            resXml = XmlDocument
                    .loadXmlExchange(testPath + File.separator + exchangePackage.getTranCode() + "_response.xml");
        } catch (Exception e) {
            throw new AppException("FRBF046", e);
        }
        if (resXml != null) {
            logger.info("[testReturn]response:" + resXml.asXmlDoc());
            result = hostExchangeFormater.formatExchangeResult(resXml);
            logger.debug("[testReturn]parse after:" + result.asXmlDoc());
        } else {
            throw new AppException("FRBF047");
        }
        return result;
    }

    /**
     * Returns the package built by the constructor, the same instance the send methods read from.
     */
    public HostExchangePackage getExchangePackag() {
        return exchangePackage;
    }

    /**
     * Returns the formatter that both formats the request and parses every reply.
     */
    public HostExchangeFormater getExchangeFormat() {
        return hostExchangeFormater;
    }
}
