package com.pelritix.stubs;

import com.pelritix.baselib.util.CommonUtil;
import com.pelritix.baselib.util.MyDate;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlExchange;
import com.pelritix.baselib.xml.element.XmlField;
import com.pelritix.baselib.xml.element.XmlList;
import com.pelritix.baselib.xml.element.XmlRow;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the exchange host (XP), which can't be had here. It answers an exchange package
 * with the fields it was sent, the reply code AAAAAAA, a 14-character std400trno (date + counter)
 * and a stdrefnum. Given a rows file and the names of the paging fields, a request carrying the
 * start field (1-based) gets a list of the file's rows from that start for the count asked.
 * A package that is not an exchange package is answered with the error code XPE0001.
 * <p>
 * java com.pelritix.stubs.XpServer port [rowsFile startField countField]
 */
public class XpServer extends StubServer {
	private XmlList rows;
	private String startField;
	private String countField;
	private int serial = 0;

	public XpServer() {
	}

	public XpServer(String rowsFile, String startField, String countField) {
		this.rows = XmlDocument.loadXmlExchange(rowsFile).getList();
		this.startField = startField;
		this.countField = countField;
	}

	protected String answer(String request) throws Exception {
		XmlExchange req = XmlDocument.parseXmlExchange(request);
		XmlExchange res = XmlDocument.createXmlExchange();
		if (req == null) {
			res.addField("std400mgid", "XPE0001");
			return res.asXmlDoc();
		}
		List fields = req.getAllField();
		for (int i = 0; i < fields.size(); i++) {
			XmlField field = (XmlField) fields.get(i);
			res.addField(field.getName(), field.getValue());
		}
		String no = nextSerial();
		res.setField("std400mgid", "AAAAAAA");
		res.setField("std400trno", MyDate.getFormatDate("yyyyMMdd") + no);
		res.setField("stdrefnum", "XP" + no);
		if (rows != null && !CommonUtil.isEmpty(req.getFieldValue(startField))) {
			addRows(res, req);
		}
		return res.asXmlDoc();
	}

	/**
	 * The page asked for: rows start..start+count-1, all the rest when no count is sent.
	 */
	private void addRows(XmlExchange res, XmlExchange req) {
		int start = Integer.parseInt(req.getFieldValue(startField));
		String count = req.getFieldValue(countField);
		int end = CommonUtil.isEmpty(count) ? rows.size() : start - 1 + Integer.parseInt(count);
		XmlList page = new XmlList(res.getElement().addElement("list"));
		Iterator it = rows.getRowIterator();
		for (int i = 1; it.hasNext() && i <= end; i++) {
			XmlRow row = (XmlRow) it.next();
			if (i >= start) {
				page.addRow(new XmlRow(row.getElement().createCopy()));
			}
		}
	}

	/** Six digits, so the date and it make the 14-character std400trno. */
	private synchronized String nextSerial() {
		serial = (serial + 1) % 1000000;
		String no = "00000" + serial;
		return no.substring(no.length() - 6);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1 && args.length != 4) {
			System.err.println("usage: XpServer port [rowsFile startField countField]");
			System.exit(1);
		}
		XpServer stub = args.length == 4 ? new XpServer(args[1], args[2], args[3]) : new XpServer();
		serveForever(stub, Integer.parseInt(args[0]));
	}
}
