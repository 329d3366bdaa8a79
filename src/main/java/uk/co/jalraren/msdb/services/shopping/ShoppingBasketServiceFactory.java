package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class ShoppingBasketServiceFactory {
	private final Logger LOGGER = Logger.getLogger(ShoppingBasketServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "shoppingbasket.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.ShoppingBasketServiceHibernate";
	
	private static ShoppingBasketServiceFactory instance;
	
	private ShoppingBasketServiceFactory() {}
	
	public static synchronized ShoppingBasketServiceFactory getInstance() {
		if (instance == null) {
			instance = new ShoppingBasketServiceFactory();
		}
		return instance;		
	}
	
	/**
	 * Creates a new ShoppingBasketService on every call from the class named by the "shoppingbasket.service"
	 * property, or the Hibernate default. Any failure, including a class that does not implement
	 * ShoppingBasketService, is logged and rethrown as FactoryException.
	 */
	public ShoppingBasketService getService() throws FactoryException	{
		ShoppingBasketService shoppingBasketService = null;		
		try	{
			// Find the class for the implementation of the service
			Class shoppingBasketServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			shoppingBasketService = (ShoppingBasketService) shoppingBasketServiceClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create ShoppingBasketService",e);
			throw new FactoryException(e);
		}
		return shoppingBasketService;
	}
}
