package uk.co.jalraren.msdb.services.email;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class EmailServiceFactory {
	private final Logger LOGGER = Logger.getLogger(EmailServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "email.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.email.javamail.EmailServiceJavaMail";
	
	private static EmailServiceFactory instance;
	
	private EmailServiceFactory() {}
	
	public static synchronized EmailServiceFactory getInstance() {
		if (instance == null) {
			instance = new EmailServiceFactory();
		}
		return instance;		
	}
	
	/**
	 * Creates a new EmailService on every call from the class named by the "email.service"
	 * property, or the JavaMail default. Any failure, including a class that does not implement
	 * EmailService, is logged and rethrown as FactoryException.
	 */
	public EmailService getService() throws FactoryException	{
		EmailService emailService = null;		
		try	{
			// Find the class for the implementation of the service
			Class emailServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			emailService = (EmailService) emailServiceClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create EmailService",e);
			throw new FactoryException(e);
		}
		return emailService;
	}
}
