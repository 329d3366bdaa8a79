/*
 * Singleton factory that builds a GoogleReferenceService by reflection. The implementation class
 * name comes from the googleReference.service property and falls back to the Hibernate
 * implementation. Each getService call creates a new service instance.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class GoogleReferenceServiceFactory {
	private final Logger LOGGER = Logger.getLogger(GoogleReferenceServiceFactory.class.getName());
	private static final String IMPL_PROPERTY = "googleReference.service";
	private static final String DEFAULT_IMPL  = "uk.co.jalraren.msdb.services.shopping.hibernate.GoogleReferenceServiceHibernate";
	private static GoogleReferenceServiceFactory instance;
	
	/**
	 * Constructor
	 */
	private GoogleReferenceServiceFactory() {
		
	}
	
	/**
	 * Returns singleton instance
	 * 
	 * @return GoogleReferenceServiceFactory
	 */
	public static synchronized GoogleReferenceServiceFactory getInstance() {
		// getInstance is synchronized, so concurrent first calls still create only one factory.
		if(instance == null) {
			instance = new GoogleReferenceServiceFactory();
		}
		
		return instance;
	}
	
	/**
	 * Retrieves the google reference service
	 * 
	 * @return GoogleReferenceService
	 */
	public GoogleReferenceService getService() throws FactoryException {
		GoogleReferenceService googleReferenceService = null;
		
	   	try {
	   		Class googleReferenceServiceClass = Class.forName(ApplicationProperties.getProperty(GoogleReferenceServiceFactory.IMPL_PROPERTY, GoogleReferenceServiceFactory.DEFAULT_IMPL));
	   		// The configured class needs an accessible no-argument constructor and must implement
	   		// GoogleReferenceService, or the cast fails.
	   		googleReferenceService = (GoogleReferenceService)googleReferenceServiceClass.newInstance();	   			    			    			
	   	} catch(Exception e) {
	   		LOGGER.error("Unable to create InvoiceService", e);
	   		throw new FactoryException(e);
	   	}
	   	
	   	return googleReferenceService;
	}
}
