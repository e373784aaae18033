package com.pelritix.baseframe;

import com.pelritix.baseframe.communicate.Communication;
import com.pelritix.baselib.log.CustomLogger;
import com.pelritix.baselib.service.ServiceRegistry;
import com.pelritix.baselib.util.SystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test helper: the shipped settings, the loggers and Communication registered as the start does,
 * and small config files written to a temporary folder.
 */
public class TestEnv {
	private static boolean ready = false;

	public static synchronized void setUp() throws IOException {
		if (ready) {
			return;
		}
		SystemProperties.load("config/system.properties");
		System.setProperty("frdb.url", "jdbc:derby:memory:frdb;create=true");
		ServiceRegistry registry = ServiceRegistry.getInstance();
		registry.register("logger.FrameLog", new CustomLogger("logger.FrameLog"));
		registry.register("logger.BusinessLog", new CustomLogger("logger.BusinessLog"));
		registry.register("comm.Communication", new Communication());
		ready = true;
	}

	/**
	 * Writes text to a new temporary file and gives its path.
	 */
	public static String write(String name, String text) throws IOException {
		File dir = new File("target/testcfg");
		dir.mkdirs();
		File file = new File(dir, name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.getPath();
	}
}
