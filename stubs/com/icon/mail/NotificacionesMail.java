/*
 * Stand-in for the maker's own mail library (com.icon.mail), which no registry serves: only the
 * members that this project calls, sending through javax.mail over SMTP.
 */
package com.icon.mail;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class NotificacionesMail {

	private final Properties properties = new Properties();

	public NotificacionesMail(String host, String port) {
		properties.put("mail.smtp.host", host);
		properties.put("mail.smtp.port", port);
	}

	/** Milliseconds to wait for the connection */
	public void setConnectionTimeout(String millis) {
		properties.put("mail.smtp.connectiontimeout", millis);
	}

	/** Milliseconds to wait for a read */
	public void setReadTimeout(String millis) {
		properties.put("mail.smtp.timeout", millis);
	}

	/** Milliseconds to wait for a write */
	public void setWriteTimeout(String millis) {
		properties.put("mail.smtp.writetimeout", millis);
	}

	/**
	 * Sends one mail to the recipients; attached, when not null, is the path of a file sent as an
	 * attachment.
	 */
	public void enviarCorreo(String from, List<String> recipients, String message, String subject, String attached)
			throws Exception {
		MimeMessage mail = new MimeMessage(Session.getInstance(properties));
		mail.setFrom(new InternetAddress(from));
		for (String recipient : recipients) {
			mail.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
		}
		mail.setSubject(subject, "UTF-8");
		if (attached == null) {
			mail.setText(message, "UTF-8");
		} else {
			MimeBodyPart text = new MimeBodyPart();
			text.setText(message, "UTF-8");
			MimeBodyPart file = new MimeBodyPart();
			file.attachFile(new File(attached));
			MimeMultipart content = new MimeMultipart();
			content.addBodyPart(text);
			content.addBodyPart(file);
			mail.setContent(content);
		}
		Transport.send(mail);
	}
}
