/*
 * Builds and sends one MIME message per call: it sets the sender, recipients and subject, packs
 * the text and HTML bodies as alternatives, then hands the message to Transport.send. Nothing is
 * kept between calls.
 */
package uk.co.jalraren.msdb.services.email.javamail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import uk.co.jalraren.msdb.services.email.EmailService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * EmailService that sends through the SMTP server named by the "email.smtp.host" and
 * "email.smtp.port" settings.
 */
public class EmailServiceJavaMail implements EmailService {

	@Override
	public void sendTextAndHtml(String to, String from, String subject, String text, String html) throws MessagingException {
		// The SMTP settings are read again on every call; when they are unset, localhost and port
		// 25 are used.
		Properties properties = new Properties();
		properties.put("mail.smtp.host", ApplicationProperties.getProperty("email.smtp.host", "localhost"));
		properties.put("mail.smtp.port", ApplicationProperties.getProperty("email.smtp.port", "25"));
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(from));
		// InternetAddress.parse accepts a comma-separated list, so the to argument may name
		// several recipients; a malformed address throws AddressException, a kind of
		// MessagingException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");

		// the two bodies as alternatives, plainest first
		MimeBodyPart textPart = new MimeBodyPart();
		textPart.setText(text, "UTF-8");
		MimeBodyPart htmlPart = new MimeBodyPart();
		htmlPart.setText(html, "UTF-8", "html");
		// In multipart/alternative the last part is the one preferred, so the HTML part has to
		// follow the text part.
		MimeMultipart multipart = new MimeMultipart("alternative");
		multipart.addBodyPart(textPart);
		multipart.addBodyPart(htmlPart);
		message.setContent(multipart);
		// A refused connection or a rejected recipient reaches the caller as a MessagingException.
		Transport.send(message);
	}
}
