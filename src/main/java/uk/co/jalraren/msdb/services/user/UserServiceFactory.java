package uk.co.jalraren.msdb.services.user;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class UserServiceFactory {
	private final Logger LOGGER = Logger.getLogger(UserServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "user.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.user.hibernate.UserServiceHibernate";
	
	private static UserServiceFactory instance;
	
	private UserServiceFactory() {}
	
	public static synchronized UserServiceFactory getInstance() {
		if (instance == null) {
			instance = new UserServiceFactory();
		}
		return instance;		
	}
	
	/**
	 * Creates a new UserService on every call from the class named by the "user.service"
	 * property, or the Hibernate default. Any failure, including a class that does not implement
	 * UserService, is logged and rethrown as FactoryException.
	 */
	public UserService getService() throws FactoryException	{
		UserService userService = null;		
		try	{
			// Find the class for the implementation of the service
			Class userServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			userService = (UserService) userServiceClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create UserService",e);
			throw new FactoryException(e);
		}
		return userService;
	}
}
