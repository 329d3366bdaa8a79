package uk.co.jalraren.msdb.services.email;

import javax.mail.MessagingException;

/**
 * Sends email.
 */
public interface EmailService {
	/**
	 * Sends one message whose body is given both as plain text and as HTML; the reader's mail
	 * program shows the one it prefers.
	 */
	void sendTextAndHtml(String to, String from, String subject, String text, String html) throws MessagingException;
}
