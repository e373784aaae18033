/*
 * Tests HostExchangeSender and HostExchangeLoopSender sending transaction T001, described under
 * config/exchange, to the XpServer that ExchangeComTest.startHosts brings up. body builds the
 * shared request fields. The tests check how reply fields come back formatted, the page rows in
 * the response list, the control row written by validation, and the FRBF error codes for bad
 * transactions and loop queries.
 */
package com.pelritix.baseframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelritix.baseframe.exchange.ExchangeManager;
import com.pelritix.baseframe.exchange.HostExchangeLoopSender;
import com.pelritix.baseframe.exchange.HostExchangeSender;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlEBStream;
import com.pelritix.baselib.xml.element.XmlList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Host transaction T001 (config/exchange) against the XP stand-in.
 */
public class HostExchangeTest {
	/**
	 * The shipped section file of T001. badTransactions uses it in the cases where a different
	 * argument is the wrong one.
	 */
	private static final String SECTION = "config/exchange/section.xml";
	/**
	 * The folder holding the T001 description files; testReturn is given its test subfolder.
	 */
	private static final String CFG = "config/exchange";

	@BeforeClass
	public static void setUp() throws Exception {
		ExchangeComTest.startHosts();
	}

	/**
	 * Values are sent in plain form. sendExchange expects fee 10.5 back as 10.50 and rate 0.0325
	 * back as 0.0325000.
	 */
	private XmlEBStream body() {
		XmlEBStream body = XmlDocument.createXmlEBStream();
		body.addField("acctNo", "6222000011112222");
		body.addField("tranDate", "2026-12-18");
		body.addField("amount", "123.45");
		body.addField("fee", "10.5");
		body.addField("rate", "0.0325");
		return body;
	}

	private String field(XmlList list, int row, String name) {
		return list.getFieldElement(row, name).getValue();
	}

	@Test
	public void sendExchange() throws Exception {
		XmlEBStream body = body();
		// With startNo 21 and pageSize 10, the reply holds 3 rows starting at seqNo 21. This fits
		// the 23 rows in all that loopQuery collects: rows 21, 22 and 23.
		body.addField("startNo", "21");
		body.addField("pageSize", "10");
		XmlEBStream result = new HostExchangeSender("T001", "01", "0001", body).sendExchange();
		assertEquals("AAAAAAA", result.getFieldValue("hostReturnCode"));
		assertEquals(14, result.getFieldValue("hostTranTrno").length());
		assertTrue(result.getFieldValue("hostFlowNo").startsWith("XP"));
		assertEquals("2026-12-18", result.getFieldValue("tranDate"));
		assertEquals("123.45", result.getFieldValue("amount"));
		assertEquals("10.50", result.getFieldValue("fee"));
		assertEquals("0.0325000", result.getFieldValue("rate"));
		XmlList rows = result.getList("response");
		assertEquals(3, rows.size());
		assertEquals("21", field(rows, 0, "seqNo"));
		assertEquals("2026-12-21", field(rows, 0, "detailDate"));
		assertEquals("105.00", field(rows, 0, "detailAmount"));
	}

	@Test
	public void sendValidateExchange() throws Exception {
		// Needs the schema and ExchangeManager.initialize. The sequence travels in the body as
		// tranSeq, and the test expects its TRAN_CTRL row.
		DbJobsTest.loadSchema();
		ExchangeManager.initialize();
		XmlEBStream body = body();
		body.addField("tranSeq", "01HOSTSEND0001");
		XmlEBStream result = new HostExchangeSender("T001", "01", "0001", body).sendValidateExchange();
		assertEquals("AAAAAAA", result.getFieldValue("hostReturnCode"));
		assertEquals("1", DbJobsTest.q("select count(*) from TRAN_CTRL where TRAN_SEQ = ?", "01HOSTSEND0001"));
	}

	@Test
	public void testReturn() throws Exception {
		// Checks the header, a body field and the second row of the response list of the reply
		// built from the test folder.
		XmlEBStream result = new HostExchangeSender("T001", "01", "0001", body()).testReturn(CFG + "/test");
		assertEquals("XP000042", result.getFieldValue("hostFlowNo"));
		assertEquals("123.45", result.getFieldValue("amount"));
		assertEquals("10.00", field(result.getList("response"), 1, "detailAmount"));
	}

	private void fails(String code, String tranCode, String msgType, String section, String sectionFile,
			String cfgDir) throws Exception {
		try {
			// Only the constructor runs, so every case must fail before anything is sent.
			new HostExchangeSender(tranCode, msgType, "01", section, sectionFile, body(), cfgDir);
			fail(code);
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(code));
		}
	}

	@Test
	public void badTransactions() throws Exception {
		// X001's request maps acctno as type Money and its response is empty. cfgDir is the folder
		// both files were written to, found by cutting the file name off the returned path.
		TestEnv.write("X001_request.xml", "<request><acctno bpField=\"acctNo\" filedType=\"Money\"/></request>");
		String cfgDir = TestEnv.write("X001_response.xml", "<response/>").replace("/X001_response.xml", "");
		String noAqid = TestEnv.write("noaqid_section.xml", "<ini><section name=\"0001\"><stdmercno>1</stdmercno></section></ini>");
		// The cases, in order: code T01 gives FRBF021, X001's files give FRBF025, message type
		// 0300 gives FRBF034, a section whose only entry is stdmercno gives FRBF036, and section
		// 9999 gives FRBF041 followed by the section number.
		fails("FRBF021", "T01", "0100", "0001", SECTION, CFG);
		fails("FRBF025", "X001", "0100", "0001", SECTION, cfgDir);
		fails("FRBF034", "T001", "0300", "0001", SECTION, CFG);
		fails("FRBF036", "T001", "0100", "0001", noAqid, CFG);
		fails("FRBF041 9999", "T001", "0100", "9999", SECTION, CFG);
	}

	@Test
	public void loopQuery() throws Exception {
		// Without the setLoopLable call below, the loop has no paging fields; that is the FRBF027
		// case in loopErrors.
		HostExchangeLoopSender sender = new HostExchangeLoopSender("T001", "01", "0001", body());
		sender.setLoopLable("startno", "querynum");
		XmlList rows = sender.sendLoopQueryExchange().getList("response");
		// The pages together give all 23 rows, and the last row has seqNo 23.
		assertEquals(23, rows.size());
		assertEquals("23", field(rows, 22, "seqNo"));
	}

	private void loopFails(String code, HostExchangeLoopSender sender) throws Exception {
		try {
			sender.sendLoopQueryExchange();
			fail(code);
		} catch (AppException e) {
			assertEquals(code, e.getMessage());
		}
	}

	@Test
	public void loopErrors() throws Exception {
		// No loop fields gives FRBF027. Section 0002 with loop fields gives FRBF028.
		loopFails("FRBF027", new HostExchangeLoopSender("T001", "01", "0001", body()));
		HostExchangeLoopSender sender = new HostExchangeLoopSender("T001", "01", "0002", body());
		sender.setLoopLable("startno", "querynum");
		loopFails("FRBF028", sender);
		// full pages of 4 rows for all 5 times section 0001 allows
		sender = new HostExchangeLoopSender("T001", "01", "0001", body());
		// Starting at record 1 with 4 per page, the pages 1-4, 5-8, 9-12, 13-16 and 17-20 are all
		// full. The five sends run out before the short page of rows 21-23 is reached.
		sender.setStartRecordNo("startno", 1);
		sender.setRecordNum("querynum", 4);
		loopFails("FRBF029", sender);
	}
}
