/*
 * Runs Startup.start on the shipped config/start.xml and checks that the registry then holds the
 * front-end, subpackage, encryption and FTP services, and that the scheduled tasks ran. The
 * parameter file is deleted first, so its reappearance shows the sync task wrote it during this
 * start. The executor returned by start is shut down in finally, so its tasks stop after the test.
 */
package com.pelritix.baseframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelritix.baseframe.communicate.service.FrontEndComService;
import com.pelritix.baseframe.encrypt.EncryptService;
import com.pelritix.baseframe.ftp.FtpService;
import com.pelritix.baselib.monitor.MonitorManager;
import com.pelritix.baselib.service.ServiceRegistry;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

/**
 * The start on the shipped config/start.xml registers the services and runs the tasks.
 */
public class StartupTest {

	@Test
	public void startRegistersServicesAndRunsTasks() throws Exception {
		// The schema has to exist before the start, because the sync task builds the file from the
		// database.
		DbJobsTest.loadSchema();
		File written = new File("config/PUBLIC/trandesc.properties");
		written.delete();
		ScheduledExecutorService tasks = Startup.start("config/start.xml");
		try {
			ServiceRegistry registry = ServiceRegistry.getInstance();
			assertTrue(registry.lookup("service.fronendcom2") instanceof FrontEndComService);
			assertTrue(registry.lookup("comm.SubpkgManager") instanceof SubpkgManager);
			assertTrue(registry.lookup("service.encrypt") instanceof EncryptService);
			assertTrue(registry.lookup("service.ftp") instanceof FtpService);
			// ParaFileSynTask's first pass writes the parameter files from the database
			for (int i = 0; i < 100 && !written.exists(); i++) {
				Thread.sleep(100);
			}
			assertEquals("T001=Transfer\r\nT002=Query\r\n", new String(
					java.nio.file.Files.readAllBytes(written.toPath()), "UTF-8"));
			// MonitorTask lends the SysInfo monitor and gives it back
			assertNotNull(((MonitorManager) registry.lookup("monitor.monitormanager")).getTimerMonitor("SysInfo"));
		} finally {
			tasks.shutdownNow();
		}
	}
}
