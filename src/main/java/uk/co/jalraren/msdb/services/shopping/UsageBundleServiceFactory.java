package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

/**
 * Singleton factory that creates a new UsageBundleService by reflection on each getService call.
 */
public class UsageBundleServiceFactory {
	private final Logger LOGGER = Logger.getLogger(UsageBundleServiceFactory.class.getName());
	private static final String IMPL_PROPERTY = "usagebundle.service";
	private static final String DEFAULT_IMPL  = "uk.co.jalraren.msdb.services.shopping.hibernate.UsageBundleServiceHibernate";
	private static UsageBundleServiceFactory instance;
	
	/**
	 * Constructor
	 */
	private UsageBundleServiceFactory() {
		
	}
	
	/**
	 * Returns singleton instance
	 * 
	 * @return UsageBundleServiceFactory
	 */
	public static synchronized UsageBundleServiceFactory getInstance() {
		// Synchronized lazy creation keeps a single factory even when the first calls are
		// concurrent.
		if(instance == null) {
			instance = new UsageBundleServiceFactory();
		}
		
		return instance;
	}
	
	/**
	 * Retrieves the usage bundle service
	 * 
	 * @return UsageBundleService
	 */
	public UsageBundleService getService() throws FactoryException {
		UsageBundleService usageBundleService = null;
		
	   	try {
	   		// The class is read from usagebundle.service, with UsageBundleServiceHibernate as the
	   		// fallback.
	   		Class usageBundleServiceClass = Class.forName(ApplicationProperties.getProperty(UsageBundleServiceFactory.IMPL_PROPERTY, UsageBundleServiceFactory.DEFAULT_IMPL));
	   		// The configured class needs an accessible no-argument constructor and must implement
	   		// UsageBundleService, or the cast fails.
	   		usageBundleService = (UsageBundleService)usageBundleServiceClass.newInstance();	   			    			    			
	   	} catch(Exception e) {
	   		LOGGER.error("Unable to create UsageBundleService", e);
	   		throw new FactoryException(e);
	   	}
	   	
	   	return usageBundleService;
	}
}
