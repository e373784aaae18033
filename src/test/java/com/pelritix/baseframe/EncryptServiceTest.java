/*
 * Tests EncryptService's PIN block encryption with the shipped config/encrypt.xml, and its error
 * when the settings file named in its config is absent. Each test gets a new service after
 * TestEnv.setUp has loaded the settings and registered the loggers.
 */
package com.pelritix.baseframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelritix.baseframe.encrypt.EncryptService;
import com.pelritix.baselib.exception.AppException;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Test;

public class EncryptServiceTest {
	private EncryptService service;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		service = new EncryptService();
	}

	/**
	 * Expected: the ISO-0 block of PIN and account 0000010000000000, DES-encrypted under the KEY
	 * of config/hsmapi.conf, worked out with openssl; the 17th byte of the buffer stays 0.
	 */
	@Test
	public void encryptPinGivesTheBlockOfEachPin() throws Exception {
		service.init("config/encrypt.xml");
		assertEquals("23CE743648BB295F\0", service.encryptPin("user", "123456"));
		assertEquals("800E1EB2D9B7F8EB\0", service.encryptPin("user", "654321"));
	}

	@Test
	public void missingSettingsFileIsED99014() throws Exception {
		service.init(TestEnv.write("encrypt-nofile.xml", "<property><FileName>nofile.conf</FileName></property>"));
		StringWriter log = new StringWriter();
		// A temporary appender on logger.BusinessLog captures what the service logs. finally
		// removes it, so later tests do not write into this StringWriter.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger("logger.BusinessLog").addAppender(appender);
		try {
			service.encryptPin("user", "123456");
			fail("no PIN block without the settings file");
		} catch (AppException e) {
			assertTrue(e.getMessage().startsWith("ED99014"));
		} finally {
			Logger.getLogger("logger.BusinessLog").removeAppender(appender);
		}
		// The code must appear both at the start of the exception message and in the captured
		// business log.
		assertTrue(log.toString().contains("ED99014"));
	}
}
