/*
 * Builds a JavaMail session from the mailer's fixed settings and sends one message for each
 * sendMessage call. sessionProperties turns the connect type and the credentials into session
 * properties. sendMessage reads two of them back, the protocol and the auth flag, to pick the
 * transport and to decide whether to log in. Each call makes its own session and transport, so an
 * instance holds no connection between sends.
 */
package com.adventnet.passtrix.client.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One mail sent through the configured SMTP server, signing in with a user and password (over
 * plain, STARTTLS when available, required STARTTLS or SSL: connect type "never", "tlsifavail",
 * "tls" or "ssl") or with an OAuth access token (XOAUTH2 over STARTTLS).
 */
public class SmtpMailer {

	private static final Logger LOGGER = Logger.getLogger(SmtpMailer.class.getName());

	/**
	 * All fields are set once by the private constructor; the two public constructors differ only
	 * in which credentials they pass on.
	 */
	private final String server;
	private final String port;
	private final String from;
	private final String[] to;
	private final String subject;
	private final String[] cc;
	private final String[] bcc;
	private final String user;
	private final String password;
	private final String connectType;
	private final String accessToken;

	public SmtpMailer(String server, String port, String from, String[] to, String subject, String[] cc, String[] bcc, String user, String password, String connectType) {
		// Password login: accessToken stays null, so sendMessage passes the password as the
		// secret.
		this(server, port, from, to, subject, cc, bcc, user, password, connectType, null);
	}

	public SmtpMailer(String server, String port, String from, String[] to, String subject, String[] cc, String[] bcc, String accessToken) {
		// Token login: the from address doubles as the user name, and the connect type is fixed to
		// "tls", which makes STARTTLS required.
		this(server, port, from, to, subject, cc, bcc, from, null, "tls", accessToken);
	}

	private SmtpMailer(String server, String port, String from, String[] to, String subject, String[] cc, String[] bcc, String user, String password, String connectType, String accessToken) {
		this.server = server;
		this.port = port;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.cc = cc;
		this.bcc = bcc;
		this.user = user;
		this.password = password;
		// A null connect type counts as "never": plain SMTP, with no STARTTLS properties set.
		this.connectType = connectType == null ? "never" : connectType;
		this.accessToken = accessToken;
	}

	Properties sessionProperties() {
		Properties props = new Properties();
		// Only "ssl" uses the smtps protocol (TLS from the first byte); every other type is smtp,
		// so the property names below are built from the protocol to land under the prefix the
		// transport reads.
		String protocol = "ssl".equals(connectType) ? "smtps" : "smtp";
		props.put("mail.transport.protocol", protocol);
		props.put("mail." + protocol + ".host", server);
		props.put("mail." + protocol + ".port", port);
		// Values are in milliseconds: 30 seconds to connect, 60 seconds for each read.
		props.put("mail." + protocol + ".connectiontimeout", "30000");
		props.put("mail." + protocol + ".timeout", "60000");
		if ("tls".equals(connectType) || "tlsifavail".equals(connectType)) {
			props.put("mail.smtp.starttls.enable", "true");
			// "tlsifavail" enables STARTTLS without requiring it, so a server that does not offer
			// it still gets the mail unencrypted; with "tls" the send fails instead.
			props.put("mail.smtp.starttls.required", String.valueOf("tls".equals(connectType)));
		}
		// A login is asked for whenever there is a token or a non-empty user; with a null or empty
		// user and no token the server is used without one.
		boolean signIn = accessToken != null || (user != null && !user.isEmpty());
		props.put("mail." + protocol + ".auth", String.valueOf(signIn));
		if (accessToken != null) {
			// Limits the login to XOAUTH2, so the token is not offered as a plain password.
			props.put("mail." + protocol + ".auth.mechanisms", "XOAUTH2");
		}
		return props;
	}

	private static InternetAddress[] addresses(String[] list) throws MessagingException {
		// A null list gives no recipients of that kind, so cc and bcc may be null.
		if (list == null) {
			return new InternetAddress[0];
		}
		InternetAddress[] addresses = new InternetAddress[list.length];
		for (int i = 0; i < list.length; i++) {
			// Entries are trimmed first. A malformed entry throws here, and the whole send fails
			// before any connection is made.
			addresses[i] = new InternetAddress(list[i].trim());
		}
		return addresses;
	}

	/**
	 * Sends the message as the given MIME type, with the file at attachmentPath attached unless
	 * the path is empty.
	 */
	public void sendMessage(String body, String attachmentPath, String mimeType) throws MessagingException {
		Properties props = sessionProperties();
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, addresses(to));
		message.setRecipients(Message.RecipientType.CC, addresses(cc));
		message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		// A null or empty MIME type falls back to UTF-8 HTML, both for a lone body and for the
		// text part beside an attachment.
		String type = mimeType == null || mimeType.isEmpty() ? "text/html;charset=UTF-8" : mimeType;
		if (attachmentPath == null || attachmentPath.isEmpty()) {
			message.setContent(body, type);
		} else {
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(body, type);
			MimeBodyPart attachment = new MimeBodyPart();
			File file = new File(attachmentPath);
			attachment.setDataHandler(new DataHandler(new FileDataSource(file)));
			// Only the file's last name element is shown to the recipient, not its path on the
			// server.
			attachment.setFileName(file.getName());
			MimeMultipart multipart = new MimeMultipart();
			multipart.addBodyPart(text);
			multipart.addBodyPart(attachment);
			message.setContent(multipart);
		}
		// Updates the headers (message id, content types) from the content set above before the
		// message is sent.
		message.saveChanges();
		try (Transport transport = session.getTransport(props.getProperty("mail.transport.protocol"))) {
			// Reads back the auth flag that sessionProperties wrote, under the same protocol
			// prefix.
			if (Boolean.parseBoolean(props.getProperty("mail." + props.getProperty("mail.transport.protocol") + ".auth"))) {
				// The port is parsed only here, so a non-numeric port fails a send that logs in.
				// With a token, the token goes in the password slot, as XOAUTH2 expects.
				transport.connect(server, Integer.parseInt(port), user, accessToken != null ? accessToken : password);
			} else {
				// Without a login, the host and port come from the session properties.
				transport.connect();
			}
			// getAllRecipients covers the TO, CC and BCC lists, so all three are delivered in one
			// transaction.
			transport.sendMessage(message, message.getAllRecipients());
		}
		// Reached only after a send that threw nothing.
		LOGGER.log(Level.FINEST, "Mail sent through {0}:{1}", new Object[] {server, port});
	}
}
