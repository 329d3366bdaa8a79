package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class ShoppingServiceFactory {
	private final Logger LOGGER = Logger.getLogger(ShoppingServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "shopping.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.ShoppingServiceHibernate";
	
	private static ShoppingServiceFactory instance;
	
	private ShoppingServiceFactory() {}
	
	public static synchronized ShoppingServiceFactory getInstance() {
		if (instance == null) {
			instance = new ShoppingServiceFactory();
		}
		return instance;		
	}
	
	/**
	 * Creates a new ShoppingService on every call from the class named by the "shopping.service"
	 * property, or the Hibernate default. Any failure, including a class that does not implement
	 * ShoppingService, is logged and rethrown as FactoryException.
	 */
	public ShoppingService getService() throws FactoryException	{
		ShoppingService shoppingService = null;		
		try	{
			// Find the class for the implementation of the service
			Class shoppingServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			shoppingService = (ShoppingService) shoppingServiceClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create ShoppingService",e);
			throw new FactoryException(e);
		}
		return shoppingService;
	}
}
