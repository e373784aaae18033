/*
 * Tests FtpService against an Apache FtpServer started once for the class, with user ftpuser whose
 * home is target/ftphome. service writes a config naming the host, user, password, port and
 * transfer mode, and builds a new FtpService from it, so each case can change those values. The
 * tests cover sending, reading, listing and deleting in active and passive mode, and the FRBF
 * error codes for a bad password, no server, and a missing folder or file.
 */
package com.pelritix.baseframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelritix.baseframe.ftp.FtpService;
import com.pelritix.baselib.exception.AppException;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An embedded FTP server on a free loopback port (not 21) whose user's home holds the folder in.
 */
public class FtpServiceTest {
	/**
	 * Files sent by the service are checked directly on disk here.
	 */
	private static final File HOME = new File("target/ftphome");
	private static FtpServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		TestEnv.setUp();
		// The in folder must exist beforehand; a folder that is absent is the FRBF004 case.
		new File(HOME, "in").mkdirs();
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("ftppass");
		user.setHomeDirectory(HOME.getAbsolutePath());
		// WritePermission lets the user upload and delete files.
		List authorities = new ArrayList();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		FtpServerFactory factory = new FtpServerFactory();
		factory.getUserManager().save(user);
		ListenerFactory listener = new ListenerFactory();
		// Port 0 lets the system choose a free port. The real port is read back from the factory's
		// listener after the server starts.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Every call overwrites the same ftptest.xml, so init reads it before the next call replaces
	 * it.
	 */
	private FtpService service(String password, int port, String mode) throws Exception {
		FtpService ftp = new FtpService();
		ftp.init(TestEnv.write("ftptest.xml", "<property><HostName>127.0.0.1</HostName><UserId>ftpuser</UserId><Password>"
				+ password + "</Password><Port>" + port + "</Port><Mode>" + mode + "</Mode></property>"));
		return ftp;
	}

	@Test
	public void sendGetListDeleteInBothModes() throws Exception {
		String[] modes = { "ACTIVE", "PASV" };
		for (int i = 0; i < modes.length; i++) {
			FtpService ftp = service("ftppass", port, modes[i]);
			String name = modes[i] + ".txt";
			// The Chinese characters test the encoding: the bytes on disk must equal the GBK
			// encoding, and getFile must decode them back to the same string.
			String text = "账户6222余额100.00元 " + modes[i];
			ftp.sendFile("/in", name, text);
			assertArrayEquals(text.getBytes("GBK"), Files.readAllBytes(new File(HOME, "in/" + name).toPath()));
			assertEquals(text, ftp.getFile("/in", name));
			assertTrue(Arrays.asList(ftp.getFiles("/in")).contains(name));
			// Called only to exercise the method; nothing about its result is asserted.
			ftp.TestGetFiles("/in");
			ftp.deleteFile("/in", name);
			assertFalse(new File(HOME, "in/" + name).exists());
		}
	}

	private static void assertCode(String code, AppException e) {
		assertTrue(e.getMessage(), e.getMessage().startsWith(code));
	}

	@Test
	public void wrongPasswordIsFRBF001() throws Exception {
		FtpService ftp = service("bad", port, "PASV");
		// the second try logs in again: the first quit its client
		for (int i = 0; i < 2; i++) {
			try {
				ftp.getFiles("/in");
				fail();
			} catch (AppException e) {
				assertEquals("FRBF001 Authentication failed.", e.getMessage());
			}
		}
	}

	@Test
	public void noServerIsFRBF002() throws Exception {
		// Binds port 0 to learn a free port and closes it straight away, so nothing is listening
		// there when the service connects.
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		try {
			service("ftppass", free, "PASV").getFiles("/in");
			fail();
		} catch (AppException e) {
			assertCode("FRBF002", e);
		}
	}

	@Test
	public void missingFolderOrFileIsFRBF004To011() throws Exception {
		// FRBF004 is for sending into a missing folder, FRBF005 for reading a missing file,
		// FRBF006 for listing a missing folder, and FRBF011 for deleting a missing file.
		FtpService ftp = service("ftppass", port, "PASV");
		try {
			ftp.sendFile("/none", "a.txt", "x");
			fail();
		} catch (AppException e) {
			assertCode("FRBF004", e);
		}
		try {
			ftp.getFile("/in", "none.txt");
			fail();
		} catch (AppException e) {
			assertCode("FRBF005", e);
		}
		try {
			ftp.getFiles("/none");
			fail();
		} catch (AppException e) {
			assertCode("FRBF006", e);
		}
		try {
			ftp.deleteFile("/in", "none.txt");
			fail();
		} catch (AppException e) {
			assertCode("FRBF011", e);
		}
	}
}
