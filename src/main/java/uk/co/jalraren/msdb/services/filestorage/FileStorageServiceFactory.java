package uk.co.jalraren.msdb.services.filestorage;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class FileStorageServiceFactory {
	private final Logger LOGGER = Logger.getLogger(FileStorageServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "filestorage.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.filestorage.hibernate.FileStorageServiceHibernate";
	
	private static FileStorageServiceFactory instance;
	
	private FileStorageServiceFactory() {}
	
	public static synchronized FileStorageServiceFactory getInstance() {
		if (instance == null) {
			instance = new FileStorageServiceFactory();
		}
		return instance;		
	}
	
	/**
	 * Creates a new FileStorageService on every call from the class named by the "filestorage.service"
	 * property, or the Hibernate default. Any failure, including a class that does not implement
	 * FileStorageService, is logged and rethrown as FactoryException.
	 */
	public FileStorageService getService() throws FactoryException	{
		FileStorageService fileStorageService = null;		
		try	{
			// Find the class for the implementation of the service
			Class fileStorageServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			fileStorageService = (FileStorageService) fileStorageServiceClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create FileStorageService",e);
			throw new FactoryException(e);
		}
		return fileStorageService;
	}
}
