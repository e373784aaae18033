/*
 * Builds the outgoing host package for one transaction. It validates the transaction code and
 * type, loads a named header section from an XmlIni file, then writes a fixed set of header fields
 * followed by every field of the caller's body. The header mixes configured values, caller values,
 * the current local date and time, and empty slots such as std400mgid, std400trno and stdrefnum,
 * which HostExchangeFormater later reads from the reply. loadPkgHeadXml is static and is also used
 * by HostExchangeLoopSender to read loopQryMaxTimes.
 */
package com.pelritix.baseframe.exchange;

import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.CommonUtil;
import com.pelritix.baselib.util.MyDate;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlExchange;
import com.pelritix.baselib.xml.element.XmlField;
import com.pelritix.baselib.xml.element.XmlIni;
import com.pelritix.baselib.xml.element.XmlIniSection;

import java.util.Iterator;
import java.util.List;

public class HostExchangePackage {

  private XmlExchange sendPackage;
  private String tranCode;
  private String tranType;

  public HostExchangePackage(String tranCode, String tranType, String branchNo, String sectionNm,
      String sectionNmFile, XmlExchange body) throws AppException {
    if (tranCode == null || tranCode.trim().length() < 4) {
      throw new AppException("FRBF033");
    }
    this.tranCode = tranCode;
    // tranType must exactly equal one of the three HostExchangeSender message type constants; null
    // or any other value gives FRBF034.
    if (tranType == null
        || (!tranType.equals(HostExchangeSender.MESSAGE_TYPE_QUERY)
            && !tranType.equals(HostExchangeSender.MESSAGE_TYPE_MAINTAIN) && !tranType
            .equals(HostExchangeSender.MESSAGE_TYPE_FINANCE))) {
      throw new AppException("FRBF034");
    }
    // The section is loaded before the body check, so a bad section file is reported even when the
    // body is empty.
    XmlIniSection section = loadPkgHeadXml(sectionNm, sectionNmFile);
    this.tranType = tranType;
    checkSendBody(body);
    // Header fields are added before body fields, so the package always begins with the header.
    sendPackage = XmlDocument.createXmlExchange();
    makeExchangePkgHead(sendPackage, tranCode, tranType, branchNo, section);
    makeExchangePkgBody(sendPackage, body);
  }

  public XmlExchange getSendPackage() {
    return sendPackage;
  }

  public String getTranType() {
    return tranType;
  }

  public String getTranCode() {
    return tranCode;
  }

  private void checkSendBody(XmlExchange xmlExch) throws AppException {
    if (xmlExch == null || xmlExch.size() == 0) {
      throw new AppException("FRBF035");
    }
  }

  // 组装报文头，必需的配置项缺失时报错
  private void makeExchangePkgHead(XmlExchange xml, String transCode, String msgType,
      String branch, XmlIniSection section) throws AppException {
    String std400aqid;
    String stdmercno;
    String stdtermtyp;
    String std400tlno;

    // Each of the four required section values is checked in turn, and the first blank one aborts
    // with its own code, FRBF036 to FRBF039.
    std400aqid = section.getFieldValue("std400aqid");
    if (CommonUtil.isEmpty(std400aqid)) {
      throw new AppException("FRBF036");
    }
    stdmercno = section.getFieldValue("stdmercno");
    if (CommonUtil.isEmpty(stdmercno)) {
      throw new AppException("FRBF037");
    }
    stdtermtyp = section.getFieldValue("stdtermtyp");
    if (CommonUtil.isEmpty(stdtermtyp)) {
      throw new AppException("FRBF038");
    }
    std400tlno = section.getFieldValue("std400tlno");
    if (CommonUtil.isEmpty(std400tlno)) {
      throw new AppException("FRBF039");
    }
    xml.addField("stdmsgtype", msgType);
    xml.addField("std400trcd", transCode);
    xml.addField("stdprocode", transCode);

    xml.addField("std400aqid", std400aqid);
    xml.addField("stdmercno", stdmercno);
    xml.addField("stdtermtyp", stdtermtyp);
    xml.addField("stdtermid", "INTERNET");
    xml.addField("stdtermtrc", "");
    xml.addField("stdpriacno", "");
    xml.addField("stdpindata", "");
    xml.addField("stdadddtap", "");
    xml.addField("stdsetdate", "");
    // The teller number is the branch prefixed to the configured value: branch 0101 with
    // std400tlno 88 gives 010188, and a null branch leaves just 88.
    xml.addField("std400tlno", (branch == null ? "" : branch) + std400tlno);

    // Date and time are taken when the package is built, as yyyyMMdd and HHmmss, so a package
    // reused across several sends keeps its first timestamp.
    xml.addField("stdlocdate", MyDate.getFormatDate("yyyyMMdd"));
    xml.addField("stdloctime", MyDate.getFormatDate("HHmmss"));
    xml.addField("std400autl", "");
    xml.addField("stdauthid", "");
    xml.addField("std400aups", "");
    xml.addField("stdibsdate", "");
    xml.addField("stdrefnum", "");
    xml.addField("std400trdt", "");
    xml.addField("std400trno", "");
    xml.addField("std400mgid", "");
    xml.addField("std400acur", "00");
  }

  public static XmlIniSection loadPkgHeadXml(String sectionNm, String sectionNmFile)
      throws AppException {
    XmlIniSection result = null;
    XmlIni xml = null;
    try {
      xml = XmlDocument.loadXmlIni(sectionNmFile);
    } catch (Exception e) {
      // Any load exception becomes FRBF040, and a section missing from the loaded file gives
      // FRBF041 with the section name.
      throw new AppException("FRBF040", e);
    }
    result = xml.getSection(sectionNm);
    if (result == null) {
      throw new AppException("FRBF041 " + sectionNm);
    }
    return result;
  }

  private void makeExchangePkgBody(XmlExchange xmlex, XmlExchange body) {
    List list = body.getAllField();
    Iterator ite = list.iterator();
    XmlField field = null;
    while (ite.hasNext()) {
      field = (XmlField) ite.next();
      // Only the name and value are copied; attributes on the body fields are not carried over.
      xmlex.addField(field.getName(), field.getValue());
    }
  }
}
