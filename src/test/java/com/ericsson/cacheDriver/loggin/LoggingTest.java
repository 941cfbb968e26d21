/*
 * Configures a logger through Logging into a temporary folder, writes one info and one error with
 * its exception, then reads the file back and checks the level names, the messages and the
 * exception text.
 */
package com.ericsson.cacheDriver.loggin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void infoAndErrorAreWrittenToTheFile() throws Exception {
		Logger logger = Logger.getLogger("LoggingTest");
		// The logs subfolder does not exist yet, so the test passes only if configureLogging
		// creates it.
		String path = folder.getRoot().getPath() + "/logs/";
		Logging logging = new Logging();
		logging.configureLogging(logger, path, "ngw.log");

		logging.info("notification received");
		logging.error("send failed", new IllegalStateException("no route"));
		// Closing flushes and releases the file before it is read; removing keeps the handler off
		// the shared named logger.
		for (Handler handler : logger.getHandlers()) {
			handler.close();
			logger.removeHandler(handler);
		}

		// The first log file carries the generation suffix .0.
		String text = new String(Files.readAllBytes(new File(path, "ngw.log.0").toPath()), Charset.defaultCharset());
		assertTrue(text, text.contains("INFO: notification received"));
		assertTrue(text, text.contains("SEVERE: send failed"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: no route"));
	}
}
