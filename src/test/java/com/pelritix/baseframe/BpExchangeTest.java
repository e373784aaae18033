package com.pelritix.baseframe;

import com.pelritix.baseframe.communicate.Communication;
import com.pelritix.baseframe.communicate.service.FrontEndComService;
import com.pelritix.baseframe.task.DetectBPServer;
import com.pelritix.baseframe.task.DetectBPServerExt;
import com.pelritix.baselib.comPkg.ComPackage;
import com.pelritix.baselib.comPkg.DataPackage;
import com.pelritix.baselib.comPkg.ServicePackage;
import com.pelritix.baselib.exception.AppException;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.task.TaskThd;
import com.pelritix.stubs.BpServer;
import com.pelritix.stubs.StubServer;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Communication.comWithBPServer through FrontEndComService against the BP stand-in on 9101, and
 * the BP detection tasks. Nothing listens on 9109.
 */
public class BpExchangeTest {
	private static BpServer bp = new BpServer();

	@BeforeClass
	public static void startBp() throws Exception {
		TestEnv.setUp();
		bp.start(9101);
	}

	@AfterClass
	public static void stopBp() throws Exception {
		bp.stop();
	}

	/**
	 * A loopback host with a 5000 ms timeout; weight 0 keeps BalancePolicy from ever choosing it.
	 */
	private static String host(int port, int weight) {
		return "<section name=\"HOST" + port + "\"><HOSTIP>127.0.0.1</HOSTIP><HOSTPORT>" + port
				+ "</HOSTPORT><WEIGHT>" + weight + "</WEIGHT><TIMEOUT>5000</TIMEOUT></section>";
	}

	/**
	 * Holds the token cap, a 50 ms token wait, the BalancePolicy class and the given host
	 * sections. The name prefix keeps each test's file separate.
	 */
	private static String cfg(String name, int tokens, String hosts) throws Exception {
		return TestEnv.write("bp-" + name + ".xml", "<ini><section name=\"TOKEN\"><MAXCOUNT>" + tokens
				+ "</MAXCOUNT><TOKENWAITTIME>50</TOKENWAITTIME></section><section name=\"POLICY\">"
				+ "<POLICYCLASS>com.pelritix.baselib.policy.BalancePolicy</POLICYCLASS></section>" + hosts
				+ "</ini>");
	}

	// a service from that config, registered under the name Communication looks up
	private static FrontEndComService use(String cfgFilePath) throws Exception {
		FrontEndComService service = new FrontEndComService();
		service.init(cfgFilePath);
		ServiceRegistry.getInstance().register("service.fronendcom", service);
		return service;
	}

	private static void call(String text) throws AppException {
		ServicePackage servicePkg = new ServicePackage();
		servicePkg.setServiceId("ECHO");
		servicePkg.setService(text);
		Communication comm = (Communication) ServiceRegistry.getInstance().lookup("comm.Communication");
		// Passes only if the reply is exactly the text wrapped in a result element carrying
		// serviceId ECHO.
		assertEquals("<result serviceId=\"ECHO\">" + text + "</result>",
				comm.comWithBPServer(servicePkg).toString());
	}

	private static void fails(String prefix) {
		// fail() throws AssertionError, which the AppException catch does not take, so a call that
		// succeeds fails the test.
		try {
			call("x");
			fail();
		} catch (AppException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(prefix));
		}
	}

	@Test
	public void smallRequest() throws Exception {
		use("config/frontend.xml");
		call("hello");
	}

	// the request goes in two parts and the echoed reply is fetched in two parts
	@Test
	public void largeRequestAndReply() throws Exception {
		use(cfg("one", 10, host(9101, 1)));
		char[] big = new char[SubpkgManager.SUBPKG_MAX + 100];
		Arrays.fill(big, 'a');
		call(new String(big));
	}

	@Test
	public void noToken() throws Exception {
		// With zero tokens and a 50 ms wait, the call is expected to give up with FRBF014.
		use(cfg("notoken", 0, host(9101, 1)));
		fails("FRBF014");
	}

	@Test
	public void noHost() throws Exception {
		// The only host has weight 0, so the weight total is 0 and no host can be picked; FRBF015
		// is expected.
		use(cfg("nohost", 10, host(9101, 0)));
		fails("FRBF015");
	}

	@Test
	public void connectionFails() throws Exception {
		// Nothing listens on 9109, so connecting fails and FRBF013 is expected.
		use(cfg("dead", 10, host(9109, 1)));
		fails("FRBF013");
	}

	@Test
	public void replyNotResult() throws Exception {
		StubServer other = new StubServer() {
			protected String answer(String request) {
				// A default ComPackage serialises as eight spaces, flag 1, 00000 and 00001,
				// followed by 00000000<other/>. That is well-formed XML whose root is not result.
				ComPackage comPkg = new ComPackage();
				comPkg.setSubpkgBody(new DataPackage(0, 0, "<other/>").toString());
				return comPkg.toString();
			}
		};
		other.start(9108);
		try {
			use(cfg("other", 10, host(9108, 1)));
			fails("ResultPackage is error");
		} finally {
			other.stop();
		}
	}

	// 9109 is dropped after two runs (errors reach ERROR_TIMES 2, then pass it) and taken back
	// once a stand-in answers there
	private static void detect(TaskThd task, String name, String services) throws Exception {
		// Two hosts of weight 1, so BalancePolicy alternates between 9101 and 9109.
		FrontEndComService service = use(cfg("two", 10, host(9101, 1) + host(9109, 1)));
		ServiceRegistry.getInstance().register(name, service);
		task.setCfgFilePath(TestEnv.write("bp-detect.xml", "<ini><section name=\"CONFIG\"><ERROR_TIMES>2"
				+ "</ERROR_TIMES><ChannelID>1</ChannelID></section>" + services + "</ini>"));
		task.run();
		// After one run, both hosts are still listed.
		assertEquals(2, service.getOkHostAddrs().size());
		task.run();
		assertEquals(1, service.getOkHostAddrs().size());
		// with 9109 still chosen, one of these would fail
		call("a");
		call("b");
		BpServer back = new BpServer();
		back.start(9109);
		try {
			task.run();
		} finally {
			back.stop();
		}
		assertEquals(2, service.getOkHostAddrs().size());
	}

	@Test
	public void detectBPServer() throws Exception {
		// The plain task reads no SERVICES section and checks the service registered as
		// service.fronendcom.
		detect(new DetectBPServer(), "service.fronendcom", "");
	}

	@Test
	public void detectBPServerExt() throws Exception {
		// The extended task gets the service to check from the SERVICES section, so the same
		// service is also registered as service.fronendcom2.
		detect(new DetectBPServerExt(), "service.fronendcom2",
				"<section name=\"SERVICES\"><service>service.fronendcom2</service></section>");
	}
}
