/*
 * Sends through platforms read from the database: mail to a GreenMail server and SMS over SMPP to
 * an SmscStandIn, then checks what each server received. It also checks that a failed SMPP bind
 * leaves no extra thread running.
 */
package com.ericsson.cacheDriver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cloudhopper.smpp.type.SmppChannelConnectException;
import com.ericsson.cacheDriver.TestDatabase;
import com.ericsson.cacheDriver.manager.CacheManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

import smsc.SmscStandIn;

public class PlatformTest {

	@BeforeClass
	public static void bindDataSource() throws Exception {
		TestDatabase.bind();
	}

	/**
	 * Looks a platform up by name in a fresh configuration with one instance of each; an unknown
	 * name fails the test.
	 */
	private static Platform platform(String name) throws Exception {
		for (Platform platform : new CacheManager().getPlatformConfiguration(1)) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void smtpPlatformSendsOneMail() throws Exception {
		GreenMail mailServer = new GreenMail(ServerSetupTest.SMTP);
		mailServer.start();
		try {
			String result = platform("MAIL_MAIN").sendMessage("billing@example.com", "client@example.com",
					"Your invoice is attached", "Invoice", null);

			// sendMessage reports a sent mail with this fixed text, whereas the SMS path returns
			// OK.
			assertEquals("Email sended", result);
			MimeMessage[] mails = mailServer.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("billing@example.com", mails[0].getFrom()[0].toString());
			assertEquals("client@example.com", mails[0].getAllRecipients()[0].toString());
			assertEquals("Invoice", mails[0].getSubject());
			assertEquals("Your invoice is attached", GreenMailUtil.getBody(mails[0]));
		} finally {
			mailServer.stop();
		}
	}

	@Test
	public void smsPlatformSubmitsThroughItsSession() throws Exception {
		Platform sms = platform("SMSC_MAIN");
		// Listens on the port configured for the platform.
		SmscStandIn smsc = new SmscStandIn(sms.getPort());
		try {
			sms.createSMPPSession();
			try {
				assertEquals("OK", sms.sendMessage("600000000", "600111222", "Your code: 1234 @ {ok}", null, null));
				// Seven seconds without traffic must produce exactly one enquire_link, which
				// bounds the keep-alive period of the session.
				Thread.sleep(7000);
				assertEquals("enquire_links after 7 s", 1, smsc.enquireLinks.get());
			} finally {
				sms.destroySMPPSession();
			}
			// A destroyed session can be created again on the same Platform object.
			sms.createSMPPSession();
			try {
				assertEquals("OK", sms.sendMessage("600000000", "600111222", "New session", null, null));
			} finally {
				sms.destroySMPPSession();
			}
			// Each entry gives source and destination as TON/NPI and number, then the text decoded
			// as GSM; the @ and the braces must come through unchanged.
			assertEquals(Arrays.asList("5/0 600000000 -> 1/1 600111222: Your code: 1234 @ {ok}",
					"5/0 600000000 -> 1/1 600111222: New session"), smsc.received);
		} finally {
			smsc.stop();
		}
	}

	@Test
	public void failedBindLeavesNoThreadRunning() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			// Nothing listens on the SMSC port here, so the bind must fail with a connect
			// exception.
			platform("SMSC_MAIN").createSMPPSession();
			fail("no SMSC listens");
		} catch (SmppChannelConnectException e) {
		}
		// The pause lets threads that are shutting down end before the live threads are compared
		// with those taken at the start.
		Thread.sleep(500);
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		assertEquals(Collections.emptySet(), started);
	}
}
