/*
 * Pages through a host query by sending the same request repeatedly with a moving start record and
 * a fixed page size, then merges every returned row into one response. The constructors only store
 * parameters and fill in defaults. The label setters must be called before sendLoopQueryExchange
 * or testReturn. Each of those reads loopQryMaxTimes from the package header section, builds one
 * HostExchangeSender and rewrites two fields of its send package before every call.
 * connectResultList joins the pages until a short page arrives or the attempt limit is reached.
 */
package com.pelritix.baseframe.exchange;

import com.citic.ucpframe.ext.component.client.ContextManager;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.util.CommonUtil;
import com.pelritix.baselib.util.StringUtil;
import com.pelritix.baselib.xml.element.XmlEBStream;
import com.pelritix.baselib.xml.element.XmlExchange;
import com.pelritix.baselib.xml.element.XmlIniSection;
import com.pelritix.baselib.xml.element.XmlList;
import com.pelritix.baselib.xml.element.XmlRow;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class HostExchangeLoopSender {
	/**
	 * Host field names that carry the start record and the page size; both must be set or the
	 * query methods fail.
	 */
	private String loopStartRecordLabel;
	private String loopQueryRecordNumLabel;
	/**
	 * Defaults: the first page starts at record 1 and asks for 10 records.
	 */
	private int recordStartNo = 1;
	private int returnNum = 10;
	private String tranCode;
	private String tranType;
	private XmlEBStream body;
	private String sectionName;
	private String sectionNameFile;
	private String branchNo;
	private String configFilePath;

	/**
	 * Resolved from ContextManager when the instance is constructed.
	 */
	private Logger logger = ContextManager.getContext().getLogger();

	public HostExchangeLoopSender(String tranCode, String branchNo,
			String sectionName, XmlEBStream body) throws AppException {
		// Falls back to ExchangeManager's default section file and config file.
		this(tranCode, branchNo, sectionName, ExchangeManager.SECTION_FILE,
				body, ExchangeManager.CONFIG_FILE);
	}

	public HostExchangeLoopSender(String tranCode, String branchNo,
			String sectionName, String sectionNameFile, XmlEBStream body,
			String configFilePath) throws AppException {
		// 0100为缺省的tranType
		this(tranCode, HostExchangeSender.MESSAGE_TYPE_QUERY, branchNo, sectionName,
				sectionNameFile, body, configFilePath);
	}

	public HostExchangeLoopSender(String tranCode, String tranType,
			String branchNo, String sectionName, XmlEBStream body)
			throws AppException {
		this(tranCode, tranType, branchNo, sectionName,
				ExchangeManager.SECTION_FILE, body, ExchangeManager.CONFIG_FILE);
	}

	public HostExchangeLoopSender(String tranCode, String tranType,
			String branchNo, String sectionName, String sectionNameFile,
			XmlEBStream body, String configFilePath) throws AppException {

		// Blank paths raise NullPointerException rather than AppException, so callers that catch
		// only AppException will not handle them.
		if (StringUtil.isEmpty(sectionNameFile)) {
			throw new NullPointerException("exchange section file is null");
		}
		if (StringUtil.isEmpty(configFilePath)) {
			throw new NullPointerException("exchange config file is null");
		}

		this.tranCode = tranCode;
		this.tranType = tranType;
		this.branchNo = branchNo;
		this.sectionName = sectionName;
		this.sectionNameFile = sectionNameFile;
		this.body = body;
		this.configFilePath = configFilePath;
	}

	/**
	 * 除默认配置外的其它设置均需在执行sendLoopQueryExchange()方法之前调用
	 * 
	 * @param loopStartRecordLabel
	 * @param loopQueryRecordNumLabel
	 */
	public void setLoopLable(String loopStartRecordLabel,
			String loopQueryRecordNumLabel) {
		this.loopStartRecordLabel = loopStartRecordLabel;
		this.loopQueryRecordNumLabel = loopQueryRecordNumLabel;
	}

	/**
	 * setStartRecordNo and setRecordNum each also set one label, so calling both works in place of
	 * setLoopLable.
	 */
	public void setStartRecordNo(String loopStartRecordLabel, int recordStartNo) {
		this.loopStartRecordLabel = loopStartRecordLabel;
		this.recordStartNo = recordStartNo;
	}

	public void setRecordNum(String loopQueryRecordNumLabel, int returnNum) {
		this.loopQueryRecordNumLabel = loopQueryRecordNumLabel;
		this.returnNum = returnNum;
	}

	public XmlEBStream sendLoopQueryExchange() throws AppException {
		if (loopStartRecordLabel == null || loopStartRecordLabel.length() == 0
				|| loopQueryRecordNumLabel == null
				|| loopQueryRecordNumLabel.length() == 0) {
			// 必须使用setLoopLable方法对参数进行设置
			throw new AppException("FRBF027");
		}
		XmlIniSection section = HostExchangePackage.loadPkgHeadXml(
				sectionName, sectionNameFile);
		// The attempt limit comes from the header section rather than the constructor, so it can
		// differ per section.
		String loopQryMaxTimes = section.getFieldValue("loopQryMaxTimes");
		if (CommonUtil.isEmpty(loopQryMaxTimes)) {
			// loopQryMaxTimes未配置
			throw new AppException("FRBF028");
		}
		int maxTimes = Integer.parseInt(loopQryMaxTimes);
		int recordStart = this.recordStartNo;
		int recordNum = this.returnNum;

		// One sender is reused for every page; its send package is fetched once and its two paging
		// fields are overwritten in place before each request.
		HostExchangeSender exgSend = new HostExchangeSender(tranCode, tranType,
				branchNo, sectionName, sectionNameFile, body, configFilePath);
		XmlExchange xmlExg = exgSend.getExchangePackag().getSendPackage();
		XmlEBStream total = null;
		XmlEBStream resXml = null;

		// At most maxTimes requests are sent, and reaching i == maxTimes means every page came
		// back full. With start 1, size 10 and maxTimes 3, requests use start 1, 11 and 21; if the
		// third returns 4 rows the loop ends with 24 rows, but if it returns 10 the next pass
		// throws FRBF029.
		for (int i = 0; i <= maxTimes; i++) {
			if (i == maxTimes) {
				// 没有再返回数据仍然仍然没有发现明显的结束标志
				throw new AppException("FRBF029");
			}
			xmlExg.setField(this.loopStartRecordLabel, "" + recordStart);
			xmlExg.setField(this.loopQueryRecordNumLabel, "" + recordNum);
			resXml = exgSend.sendExchange();
			// 根据返回列表里的数据行数判断是否返回数据额是否全部被返回
			int receivedNum = resXml.getList(
					HostExchangeFormater.RESULT_LIST_NAME).size();
			total = connectResultList(total, resXml);
			// A page shorter than requested, including an empty one, is taken as the last.
			if (receivedNum < recordNum) {
				// 已经返回了最后的一段数据
				break;
			}
			recordStart += recordNum;
		}

		logger.info("[sendLoopQueryExchange]responseTotal:" + total.asXmlDoc());
		return total;
	}

	/**
	 * 只用于测试testPath的数据获取xml结构
	 * @param testPath
	 * @return
	 * @throws AppException
	 */
	public XmlEBStream testReturn(String testPath) throws AppException {
		// Pages the same way as sendLoopQueryExchange, but each reply comes from
		// exgSend.testReturn(testPath), and the errors use FRBF030 to FRBF032.
		if (loopStartRecordLabel == null || loopStartRecordLabel.length() == 0
				|| loopQueryRecordNumLabel == null
				|| loopQueryRecordNumLabel.length() == 0) {
			// 必须使用setLoopLable方法对参数进行设置
			throw new AppException("FRBF030");
		}
		XmlIniSection section = HostExchangePackage.loadPkgHeadXml(
				sectionName, sectionNameFile);
		String loopQryMaxTimes = section.getFieldValue("loopQryMaxTimes");
		if (CommonUtil.isEmpty(loopQryMaxTimes)) {
			// loopQryMaxTimes未配置
			throw new AppException("FRBF031");
		}
		int maxTimes = Integer.parseInt(loopQryMaxTimes);
		int recordStart = this.recordStartNo;
		int recordNum = this.returnNum;

		HostExchangeSender exgSend = new HostExchangeSender(tranCode, tranType,
				branchNo, sectionName, sectionNameFile, body, configFilePath);
		XmlExchange xmlExg = exgSend.getExchangePackag().getSendPackage();
		XmlEBStream total = null;
		XmlEBStream resXml = null;

		for (int i = 0; i <= maxTimes; i++) {
			if (i == maxTimes) {
				// 没有再返回数据仍然仍然没有发现明显的结束标志
				throw new AppException("FRBF032");
			}
			xmlExg.setField(this.loopStartRecordLabel, "" + recordStart);
			xmlExg.setField(this.loopQueryRecordNumLabel, "" + recordNum);
			resXml = exgSend.testReturn(testPath);
			// 根据返回列表里的数据行数判断是否返回数据额是否全部被返回
			int receivedNum = resXml.getList(
					HostExchangeFormater.RESULT_LIST_NAME).size();
			total = connectResultList(total, resXml);
			if (receivedNum < recordNum) {
				// 已经返回了最后的一段数据
				break;
			}
			recordStart += recordNum;
		}

		logger.info(getClass().getSimpleName() + ":" + "responseTotal-"
				+ total.asXmlDoc());
		return total;
	}

	private XmlEBStream connectResultList(XmlEBStream total, XmlEBStream sub) {
		// On the first page total is null, so that whole response, header fields included, becomes
		// the total; later pages contribute only their rows, and their other fields are discarded.
		if (total == null || sub == null
				|| sub.getList(HostExchangeFormater.RESULT_LIST_NAME) == null) {
			return sub;
		}
		XmlList totallist = total
				.getList(HostExchangeFormater.RESULT_LIST_NAME);
		XmlList sublist = sub.getList(HostExchangeFormater.RESULT_LIST_NAME);
		Iterator iter = sublist.getRowIterator();
		while (iter.hasNext()) {
			XmlRow xmlRow = (XmlRow) iter.next();
			// xmlRow会从原list中删除后添加到新的totallist中
			sublist.deleteRow(xmlRow);
			totallist.addRow(xmlRow);
		}
		return total;

	}

}
