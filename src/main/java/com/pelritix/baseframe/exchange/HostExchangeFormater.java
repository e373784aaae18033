/*
 * Translates between the service's internal XmlEBStream messages and the host's XmlExchange
 * packages, driven by two per-transaction config files loaded in the constructor. formatSendBody
 * walks the request config to build an outgoing package: each configured host field gets either
 * the input's bpField value or a default, formatted by its filedType. formatExchangeResult walks
 * the response config the other way, copying fields and an optional single result list back under
 * their bpField names. It does that copying only when isParseReturn accepts the host return code
 * in std400mgid. The static helpers let callers classify that return code.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.CommonUtil;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlEBStream;
import com.pelritix.baselib.xml.element.XmlExchange;
import com.pelritix.baselib.xml.element.XmlField;
import com.pelritix.baselib.xml.element.XmlList;
import com.pelritix.baselib.xml.element.XmlRow;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class HostExchangeFormater {

  private XmlEBStream requestConfig;
  private XmlEBStream responseconfig;
  /**
   * Name of the only list a response config is expected to hold; formatExchangeResult looks the
   * config list up by this name and HostExchangeLoopSender reads result rows under it.
   */
  public static final String RESULT_LIST_NAME = "response";
  public static final String HOST_RETURN_CODE = "hostReturnCode";
  public static final String HOST_TRAN_TRNO = "hostTranTrno";
  public static final String HOST_FLOW_NO = "hostFlowNo";
  public static final String TRANTYPE_ATTRIBENAME = "hostTranType";

  public HostExchangeFormater(String transCode, String configFilePath) throws AppException {
    // A null code, or one shorter than four characters after trimming, is rejected before any file
    // is read.
    if (transCode == null || transCode.trim().length() < 4) {
      throw new AppException("FRBF021");
    }
    try {
      // Both configs resolve to <configFilePath>/<transCode>_request.xml and _response.xml; any
      // exception from either load is wrapped as FRBF022.
      requestConfig = XmlDocument.loadXmlEBStream(configFilePath + File.separator + transCode
          + "_request.xml");
      responseconfig = XmlDocument.loadXmlEBStream(configFilePath + File.separator + transCode
          + "_response.xml");
    } catch (Exception e) {
      throw new AppException("FRBF022", e);
    }
    // Runs only after both loads succeed, so the checks never see an unloaded config.
    checkConfig(requestConfig, responseconfig);
  }

  /**
   * @param sendBody 用于组装请求数据报文发往主机
   * @throws AppException
   */
  public XmlExchange formatSendBody(XmlEBStream sendBody) throws AppException {
    XmlExchange result = XmlDocument.createXmlExchange();
    // 通过配置文件分析
    List fieldList = this.requestConfig.getAllField();
    Iterator ite = fieldList.iterator();
    XmlField xfd = null;
    String exchangeLable = "";
    String ebStreamLable = "";
    while (ite.hasNext()) {
      xfd = (XmlField) ite.next();
      exchangeLable = xfd.getName();
      ebStreamLable = xfd.getAttribute("bpField");
      String fieldValue = "";
      // A blank or missing bpField means the field takes its default attribute, so fixed values
      // can be sent without a matching input field.
      if (ebStreamLable == null || ebStreamLable.trim().length() == 0) {
        //未配置为填充固定值
        fieldValue = xfd.getAttribute("default");
      } else {
        fieldValue = sendBody.getFieldValue(ebStreamLable);
      }
      String fieldType = xfd.getAttribute("filedType");
      // Formatting applies to both sources, so a default value also goes through the Date, Float,
      // Currency or Rate conversion.
      fieldValue = formatSendFieldValue(fieldValue, fieldType);
      result.addField(exchangeLable, fieldValue);
    }
    return result;
  }

  /**
   * @param xmlExchange 解析主机数据报文为服务内部使用的数据报文
   * @throws AppException
   */
  public XmlEBStream formatExchangeResult(XmlExchange xmlExchange) throws AppException {
    XmlEBStream result = XmlDocument.createXmlEBStream();

    // These three keys are placed ahead of the body fields with empty values, and are added again
    // with the host values at the end of the method.
    result.addField(HOST_RETURN_CODE, "");
    result.addField(HOST_TRAN_TRNO, "");
    result.addField(HOST_FLOW_NO, "");

    // 通过字段配置文件分析
    List fieldList = this.responseconfig.getAllField();
    Iterator ite = fieldList.iterator();
    XmlField xfd = null;
    String exchangeLable = "";
    String ebStreamLable = "";
    // The return code is read once and gates all parsing: when isParseReturn rejects it, every
    // configured field is still added but with an empty value, and the result list gets no rows.
    String hostReturnCode = xmlExchange.getFieldValue("std400mgid");
    String fieldValue = "";
    while (ite.hasNext()) {
      xfd = (XmlField) ite.next();
      exchangeLable = xfd.getName();
      ebStreamLable = xfd.getAttribute("bpField");
      if (isParseReturn(hostReturnCode)) {

        String fieldType = xfd.getAttribute("filedType");
        fieldValue = xmlExchange.getFieldValue(exchangeLable);
        fieldValue = formatReturnFieldValue(fieldValue, fieldType);
      }
      // Result keys are the bpField names rather than the host names, so callers see internal
      // naming.
      result.addField(ebStreamLable, fieldValue);
    }
    // 处理返回的结果列表
    if (responseconfig.getAllList().size() != 0) {
      XmlList resultList = result.addList(RESULT_LIST_NAME);
      if (isParseReturn(hostReturnCode)) {

        XmlRow resultRow = null;
        XmlList configList = responseconfig.getList(RESULT_LIST_NAME);

        XmlList exchange_list = xmlExchange.getList();
        XmlRow exchangeRow = null;

        Iterator iter = exchange_list.getRowIterator();
        while (iter.hasNext()) {
          resultRow = resultList.addRow("row");
          exchangeRow = (XmlRow) iter.next();
          String ebStreamLable_list = "";
          XmlField xfd_exchange = null;
          List fieldList_exchange = exchangeRow.listField();
          Iterator exchangeField_ite = fieldList_exchange.iterator();
          XmlField xfd_config = null;
          String listFieldType = "";
          String listFieldValue = "";
          while (exchangeField_ite.hasNext()) {
            xfd_exchange = (XmlField) exchangeField_ite.next();
            // Row 0 of the config list acts as the template for every returned row, matched by
            // host field name.
            xfd_config = configList.getFieldElement(0, xfd_exchange.getName());
            //配置文件中没有配置的参数，则不被添加到返回结果中。
            if (xfd_config != null) {
              ebStreamLable_list = xfd_config.getAttribute("bpField");
              listFieldType = xfd_config.getAttribute("filedType");
              listFieldValue = xfd_exchange.getValue();
              listFieldValue = formatReturnFieldValue(listFieldValue, listFieldType);
              resultRow.addField(ebStreamLable_list, listFieldValue);
            }
          }
        }
      }
    }

    // std400mgid, std400trno and stdrefnum are copied even when parsing was skipped, so callers
    // always get the return code and reference numbers.
    result.addField(HOST_RETURN_CODE, hostReturnCode);
    result.addField(HOST_TRAN_TRNO, xmlExchange.getFieldValue("std400trno"));
    result.addField(HOST_FLOW_NO, xmlExchange.getFieldValue("stdrefnum"));
    return result;
  }

  private void checkConfig(XmlEBStream reqConfig, XmlEBStream resconfig) throws AppException {
    // A request config must be a flat field list (any list gives FRBF023), while a response config
    // may declare at most one list (more gives FRBF024).
    if (reqConfig.getAllList().size() > 0) {
      throw new AppException("FRBF023");
    }
    if (resconfig.getAllList().size() > 1) {
      throw new AppException("FRBF024");
    }
  }

  private String formatSendFieldValue(String fieldValue, String fieldType) throws AppException {
    String result = "";
    if (fieldType == null || fieldType.trim().length() == 0) {
      //配置文件没有定义格式做为字符串处理
      result = fieldValue;
      return result;
    }
    if ("Date".equalsIgnoreCase(fieldType)) {
      // Dates go out through formatDate10ToDate8 and come back through formatDate8ToDate10.
      result = CommonUtil.formatDate10ToDate8(fieldValue);
    } else if (fieldType.startsWith("Float")) {
      //三元变补位格式化
      String []allData = CommonUtil.strSplit(fieldType, ",");
      String []floatPart = CommonUtil.strSplit(allData[1], ".");
      if(floatPart.length == 2) {
        result = CommonUtil.formatCashToHost(fieldValue, Integer.parseInt(floatPart[1]));
        //补位
        int length = Integer.parseInt(floatPart[0]);
        for(int i= 0;i<length;i++){
          //左补0
          result = "0"+result;
        }
        //截取
        result = result.substring(result.length() - length);
        return result;
      } else {
        //二元不补位格式化
        result = CommonUtil.formatCashToHost(fieldValue, Integer.parseInt(allData[1]));  
      }
    } else if ("Currency".equalsIgnoreCase(fieldType)) {
      // Currency always uses 2 decimals and Rate 7; the return side uses the same scales.
      result = CommonUtil.formatCashToHost(fieldValue, 2);
    } else if ("Rate".equalsIgnoreCase(fieldType)) {
      result = CommonUtil.formatCashToHost(fieldValue, 7);
    } else {
      // Any other non-blank type is a config error and aborts the whole send, with the value and
      // type in the message.
      throw new AppException("FRBF025 " + fieldValue + " ;" + fieldType);
    }
    return result;
  }

  private String formatReturnFieldValue(String fieldValue, String fieldType) throws AppException {
    String result = "";
    if (fieldType == null || fieldType.trim().length() == 0) {
      //配置文件没有定义格式做为字符串处理
      result = fieldValue;
      return result;
    }
    if ("Date".equalsIgnoreCase(fieldType)) {
      result = CommonUtil.formatDate8ToDate10(fieldValue);
    } else if (fieldType.startsWith("Float")) {
      // On return only the decimal count is used: "Float,12.2" and "Float,2" both give 2.
      String[] tem = CommonUtil.strSplit(fieldType, ",");
      String[] dec = CommonUtil.strSplit(tem[1], ".");
      // Taking the last element of dec picks the decimal count whether or not a width was given.
      result = CommonUtil.formatHostRetCash(fieldValue, Integer.parseInt(dec[dec.length - 1]));
    } else if ("Currency".equalsIgnoreCase(fieldType)) {
      result = CommonUtil.formatHostRetCash(fieldValue, 2);
    } else if ("Rate".equalsIgnoreCase(fieldType)) {
      result = CommonUtil.formatHostRetCash(fieldValue, 7);
    } else {
      // An unknown type aborts the whole response parse rather than skipping the field.
      throw new AppException("FRBF026 " + fieldValue + " ;" + fieldType);
    }
    return result;
  }

  public XmlEBStream getRequestConfig() {
    return requestConfig;
  }

  public XmlEBStream getResponseconfig() {
    return responseconfig;
  }

  public static boolean isSuccess(String hostReturn) {
    boolean result = false;
    // Only a seven-character code can succeed; null or any other length returns false without
    // comparing.
    if (hostReturn == null || hostReturn.length() != 7) {
      return result;
    }
    if ("AAAAAAA".equalsIgnoreCase(hostReturn)) {
      result = true;
    }
    return result;
  }

  public static boolean isParseReturn(String hostReturn) {
    boolean result = false;
    if (hostReturn == null || hostReturn.length() != 7) {
      return result;
    }
    // Besides full success, any seven-character code whose third character is P in either case is
    // parsed: "XXPXXXX" passes, while "XXQXXXX" does not.
    if ("AAAAAAA".equalsIgnoreCase(hostReturn) || "P".equalsIgnoreCase(hostReturn.substring(2, 3))) {
      result = true;
    }
    return result;
  }

  public static boolean isTimeOut(String hostReturn) {
    boolean result = false;
    // Matches either literal ignoring case; null gives false because equalsIgnoreCase returns
    // false for a null argument.
    if ("TIMEOUT".equalsIgnoreCase(hostReturn) || "WCE0003".equalsIgnoreCase(hostReturn)) {
      result = true;
    }
    return result;
  }

}
