/*
 * Tests the Communication registered as comm.Communication as it talks to the exchange host on
 * port 9102 and the credit card server on port 9103. startHosts starts both servers once per JVM
 * and registers the services as service.exchangecom and service.creditcardcom; other test classes
 * call it too. error puts a newly configured service into the registry for a single call and then
 * restores the previous one, so the failure cases leave the shared services in place.
 */
package com.pelritix.baseframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelritix.baseframe.communicate.Communication;
import com.pelritix.baseframe.communicate.service.CreditCardComService;
import com.pelritix.baseframe.communicate.service.ExchangeComService;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.xml.XmlDocument;
import com.pelritix.baselib.xml.element.XmlCreditCard;
import com.pelritix.baselib.xml.element.XmlExchange;
import com.pelritix.stubs.CreditCardServer;
import com.pelritix.stubs.XpServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Communication with the exchange host and the credit card centre stand-ins.
 */
public class ExchangeComTest {
	/**
	 * Guards startHosts so that the servers are started on their fixed ports only once.
	 */
	private static boolean started = false;

	/**
	 * Starts both stand-ins once and registers the services as the start does.
	 */
	@BeforeClass
	public static synchronized void startHosts() throws Exception {
		// Runs before the started check, so a caller still gets the environment when another class
		// has already started the hosts.
		TestEnv.setUp();
		if (started) {
			return;
		}
		// XpServer gets the T001 rows file and the field names startno and querynum, which are the
		// names HostExchangeTest passes to setLoopLable.
		new XpServer("config/exchange/T001_rows.xml", "startno", "querynum").start(9102);
		new CreditCardServer().start(9103);
		ExchangeComService exchange = new ExchangeComService();
		exchange.init("config/exchange.xml");
		ServiceRegistry.getInstance().register("service.exchangecom", exchange);
		CreditCardComService card = new CreditCardComService();
		card.init("config/creditcard.xml");
		ServiceRegistry.getInstance().register("service.creditcardcom", card);
		// Set last, so if anything above throws, the flag stays false.
		started = true;
	}

	private Communication comm() {
		// Looked up on each call, so this is the Communication that TestEnv registered.
		return (Communication) ServiceRegistry.getInstance().lookup("comm.Communication");
	}

	private XmlCreditCard card() {
		return XmlDocument.parseXmlCreditCard(
				"<creditcard><cardno>6222000011112222</cardno><amount>99.50</amount></creditcard>");
	}

	@Test
	public void exchangeServerAnswers() throws Exception {
		XmlExchange request = XmlDocument.createXmlExchange();
		request.addField("acctno", "6222000011112222");
		XmlExchange reply = comm().comWithExchangeServer(request);
		assertEquals("AAAAAAA", reply.getFieldValue("std400mgid"));
		assertEquals("6222000011112222", reply.getFieldValue("acctno"));
		assertEquals(14, reply.getFieldValue("std400trno").length());
	}

	@Test
	public void creditCardAnswers() throws Exception {
		XmlCreditCard reply = comm().comWithCreditCard(card());
		assertEquals("00", reply.getFieldValue("respcode"));
		assertEquals("99.50", reply.getFieldValue("amount"));
	}

	/**
	 * Sends through the service registered for the call only, and gives the error's message.
	 */
	private String error(String name, ExchangeComService service, String cfg) throws Exception {
		// init runs before the swap, so a config that cannot be loaded throws before the registry
		// is touched.
		service.init(cfg);
		ServiceRegistry registry = ServiceRegistry.getInstance();
		// The previous service is put back in finally, even when fail() throws. Its AssertionError
		// is not an AppException and passes through.
		Object old = registry.lookup(name);
		registry.register(name, service);
		try {
			// CreditCardComService is a subtype of ExchangeComService, because it is passed as
			// this parameter. Its instances go to comWithCreditCard and all others go to the
			// exchange server.
			if (service instanceof CreditCardComService) {
				comm().comWithCreditCard(card());
			} else {
				comm().comWithExchangeServer(XmlDocument.createXmlExchange());
			}
			// Reached only when no exception was thrown; return null just satisfies the compiler.
			fail("no error");
			return null;
		} catch (AppException e) {
			return e.getMessage();
		} finally {
			registry.register(name, old);
		}
	}

	/**
	 * Writes a one-host config with the given token count and host weight. The file name carries
	 * both numbers, e.g. exchangecom01.xml for 0 tokens and weight 1, so each case gets its own
	 * file.
	 */
	private String config(int tokens, int weight) throws Exception {
		return TestEnv.write("exchangecom" + tokens + weight + ".xml", "<ini>"
				+ "<section name=\"TOKEN\"><MAXCOUNT>" + tokens
				+ "</MAXCOUNT><TOKENWAITTIME>100</TOKENWAITTIME></section>"
				+ "<section name=\"POLICY\"><POLICYCLASS>com.pelritix.baselib.policy.BalancePolicy</POLICYCLASS></section>"
				+ "<section name=\"HOST1\"><HOSTIP>127.0.0.1</HOSTIP><HOSTPORT>9102</HOSTPORT><WEIGHT>" + weight
				+ "</WEIGHT></section></ini>");
	}

	@Test
	public void noTokenOrNoHost() throws Exception {
		// Zero tokens gives FRBF016. One token with host weight 0 gives a message starting with
		// FRBF018 FRBF017.
		assertEquals("FRBF016", error("service.exchangecom", new ExchangeComService(), config(0, 1)));
		assertTrue(error("service.exchangecom", new ExchangeComService(), config(1, 0))
				.startsWith("FRBF018 FRBF017"));
	}

	@Test
	public void unreadableReplies() throws Exception {
		// Each service is given the other's config. The test expects FRBF019 from the exchange
		// service and FRBF020 from the card service.
		assertEquals("FRBF019", error("service.exchangecom", new ExchangeComService(), "config/creditcard.xml"));
		assertEquals("FRBF020", error("service.creditcardcom", new CreditCardComService(), "config/exchange.xml"));
	}
}
