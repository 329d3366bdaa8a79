/*
 * Singleton factory that builds a PaymentHandlingService by reflection. The class name comes from
 * the payment.service property and falls back to PaymentHandlingServiceHibernate. A new service
 * object is created on each getService call.
 */
package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.services.payment.PaymentHandlingService;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class PaymentServiceFactory {
	private final Logger LOGGER = Logger.getLogger(PaymentServiceFactory.class.getName());
	private static final String IMPL_PROPERTY = "payment.service";
	private static final String DEFAULT_IMPL  = "uk.co.jalraren.msdb.services.shopping.hibernate.PaymentHandlingServiceHibernate";
	private static PaymentServiceFactory instance;
	
	/**
	 * Constructor
	 */
	private PaymentServiceFactory() {
		
	}
	
	/**
	 * Returns singleton instance
	 * 
	 * @return PaymentServiceFactory
	 */
	public static synchronized PaymentServiceFactory getInstance() {
		// Synchronized lazy creation keeps a single factory even when the first calls are
		// concurrent.
		if(instance == null) {
			instance = new PaymentServiceFactory();
		}
		
		return instance;
	}
	
	/**
	 * Retrieves the payment handling service
	 * 
	 * @return PaymentHandlingService
	 */
	public PaymentHandlingService getService() throws FactoryException {
		PaymentHandlingService paymentService = null;
		
	   	try {
	   		Class paymentServiceClass = Class.forName(ApplicationProperties.getProperty(PaymentServiceFactory.IMPL_PROPERTY, PaymentServiceFactory.DEFAULT_IMPL));
	   		// newInstance needs an accessible no-argument constructor, and the cast fails if the
	   		// class does not implement PaymentHandlingService.
	   		paymentService = (PaymentHandlingService)paymentServiceClass.newInstance();	   			    			    			
	   	} catch(Exception e) {
	   		LOGGER.error("Unable to create ShoppingBasketService", e);
	   		throw new FactoryException(e);
	   	}
	   	
	   	return paymentService;
	}
}
