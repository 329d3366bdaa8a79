/*
 * Supplies VoucherService objects by loading the class named in the voucher.service property, or
 * the Hibernate class by default, and creating a new instance on each getService call.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class VoucherServiceFactory {
	private final Logger LOGGER = Logger.getLogger(VoucherServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "voucher.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.VoucherServiceHibernate";
	
	private static VoucherServiceFactory instance;
	
	private VoucherServiceFactory() {}
	
	/**
	 * Synchronized so concurrent first calls cannot build two factories.
	 */
	public static synchronized VoucherServiceFactory getInstance() {
		if (instance == null) {
			instance = new VoucherServiceFactory();
		}
		return instance;		
	}
	
	public VoucherService getService() throws FactoryException	{
		VoucherService voucherService = null;		
		try	{
			// Find the class for the implementation of the service
			Class voucherServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			voucherService = (VoucherService) voucherServiceClass.newInstance();
		} catch (Exception e) {
			// Any failure, such as an unknown class name, no accessible no-argument constructor or
			// a class not implementing VoucherService, is logged and wrapped in FactoryException.
			LOGGER.error("Unable to create VoucherService",e);
			throw new FactoryException(e);
		}
		return voucherService;
	}
}
