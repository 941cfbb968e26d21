/*
 * Runs one notification end to end against in-process servers: an H2 database bound in JNDI, a
 * GreenMail SMTP server and an SMPP server. Caches, configuration and platforms come from
 * CacheManager, and non-SMTP platforms open their SMPP sessions first. The notification gets its
 * id from the database and its template from the SMS cache or else the SMTP cache. It is sent
 * through the first platform of the template's type, and the outcome becomes its state and
 * description before CacheDao saves it. The program then prints what each server received and the
 * saved row.
 */
package com.ericsson.cacheDriver;

import com.ericsson.cacheDriver.dao.CacheDao;
import com.ericsson.cacheDriver.manager.CacheManager;
import com.ericsson.cacheDriver.object.Notification;
import com.ericsson.cacheDriver.object.Platform;
import com.ericsson.cacheDriver.object.Template;
import com.ericsson.cacheDriver.pool.IDItem;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import smsc.SmscStandIn;

/**
 * A gateway's use of the library: one notification (the first argument, or a sample) is sent with its
 * template and saved. The host's part first: the database in JNDI, the mail server and the SMSC.
 */
public class Example {

	/**
	 * Template 1 version 2 with two vars; receiver is the var whose value becomes the destination,
	 * both for the send and for the saved row.
	 */
	private static final String SAMPLE = "{\"templateID\":\"1\",\"templateVersion\":\"2\",\"vars\":{\"receiver\":\"600111222\",\"code\":\"1234\"}}";

	public static void main(String[] args) throws Exception {
		String json = args.length > 0 ? args[0] : SAMPLE;
		// The database has to be bound before CacheManager or CacheDao open a connection.
		TestDatabase.bind();
		GreenMail mailServer = new GreenMail(ServerSetupTest.SMTP);
		mailServer.start();
		SmscStandIn smsc = new SmscStandIn(2775);
		// Starts empty rather than null, so the outer finally can loop over it even when setup
		// fails before the platforms are read.
		Vector<Platform> platforms = new Vector<>();
		try {
			CacheManager cache = new CacheManager();
			cache.createSmsCache();
			cache.createSmtpCache();
			Hashtable<String, String> conf = cache.getConfiguration();
			System.out.println("Configuration: " + conf);
			platforms = cache.getPlatformConfiguration(1);
			for (Platform platform : platforms) {
				System.out.println("Platform: " + platform.getName() + " " + platform.getType() + " " + platform.getHost() + ":" + platform.getPort());
				// Only non-SMTP platforms get an SMPP session, and each one is destroyed in the
				// outer finally.
				if (!platform.getType().equals(Platform.PLATFORM_TYPE_SMTP)) {
					platform.createSMPPSession();
				}
			}

			Notification notification = new Notification(json, System.currentTimeMillis());
			Connection con = CacheDao.getConnection();
			try {
				// The id is drawn from the database sequence through IDItem; the connection is
				// closed even if that fails.
				notification.setId(new IDItem(con).getId());
			} finally {
				con.close();
			}
			System.out.println("Notification " + notification.getId() + ": template " + notification.getTemplateID() + " version "
					+ notification.getTemplateVersion() + ", vars " + notification.getAttributeList());

			String timeout = conf.get("CACHE_TIMEOUT");
			// The SMS cache is tried first and the SMTP cache only when it has no active template
			// of that id and version; CACHE_TIMEOUT is passed as the wait allowed for a locked
			// cache.
			Template template = cache.getTemplate(notification.getTemplateID(), notification.getTemplateVersion(), CacheManager.TEMPLATE_SMS_TYPE, timeout);
			if (template == null) {
				template = cache.getTemplate(notification.getTemplateID(), notification.getTemplateVersion(), CacheManager.TEMPLATE_SMTP_TYPE, timeout);
			}
			try {
				// Thrown inside the try, so a missing template is recorded as an error in the same
				// way as a failed send.
				if (template == null) {
					throw new Exception("No active template " + notification.getTemplateID() + " version " + notification.getTemplateVersion());
				}
				System.out.println("Template: " + template.getType() + " from " + template.getSender() + ": " + template.getMessage());
				Platform platform = null;
				for (Platform candidate : platforms) {
					if (candidate.getType().equals(template.getType())) {
						platform = candidate;
						break;
					}
				}
				String result = platform.sendMessage(template.getSender(), notification.getAttributeList().get("receiver"),
						template.getMessage(), template.getSubject(), null);
				System.out.println("Sent through " + platform.getName() + ": " + result);
				notification.setState(Notification.NOTIFICATION_SENDED);
				notification.setDescription(result);
			} catch (Exception e) {
				System.out.println("Not sent: " + e);
				notification.setState(Notification.NOTIFICATION_ERROR);
				// String.valueOf turns a null exception message into the text null, so the
				// description is never a null reference.
				notification.setDescription(String.valueOf(e.getMessage()));
			}
			// Stamped on both paths, so the saved row has a sended date even when the state is an
			// error.
			notification.registerSendedDate();
			ArrayList<Notification> list = new ArrayList<>();
			list.add(notification);
			// receiver names the var whose value goes into the destination column.
			CacheDao.saveNotification(list, "receiver");

			for (MimeMessage mail : mailServer.getReceivedMessages()) {
				System.out.println("Mail server received: from " + mail.getFrom()[0] + " to " + mail.getAllRecipients()[0] + ", subject "
						+ mail.getSubject() + ": " + GreenMailUtil.getBody(mail));
			}
			for (String sms : smsc.received) {
				System.out.println("SMSC received: " + sms);
			}
			con = CacheDao.getConnection();
			try {
				PreparedStatement st = con.prepareStatement("SELECT * FROM tc_ngw_notification WHERE id = ?");
				st.setBigDecimal(1, notification.getId());
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					StringBuilder row = new StringBuilder("Saved row:");
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						row.append(' ').append(rs.getMetaData().getColumnName(i).toLowerCase()).append('=').append(rs.getString(i));
					}
					System.out.println(row);
				}
			} finally {
				con.close();
			}
		} finally {
			// Sessions are destroyed before the SMSC they are bound to is stopped; the mail server
			// stops last.
			for (Platform platform : platforms) {
				platform.destroySMPPSession();
			}
			smsc.stop();
			mailServer.stop();
		}
	}
}
