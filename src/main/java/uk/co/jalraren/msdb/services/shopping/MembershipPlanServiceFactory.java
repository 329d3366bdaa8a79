package uk.co.jalraren.msdb.services.shopping;

import org.apache.log4j.Logger;

import uk.co.jalraren.msdb.exceptions.FactoryException;
import uk.co.jalraren.msdb.utility.ApplicationProperties;

public class MembershipPlanServiceFactory {
	private final Logger LOGGER = Logger.getLogger(MembershipPlanServiceFactory.class.getName());
	
	private static final String IMPL_PROPERTY = "membershipplan.service";
	private static final String DEFAULT_IMPL = "uk.co.jalraren.msdb.services.shopping.hibernate.MembershipPlanServiceHibernate";
	
	private static MembershipPlanServiceFactory instance;
	
	private MembershipPlanServiceFactory() {}
	
	public static synchronized MembershipPlanServiceFactory getInstance() {
		if (instance == null) {
			instance = new MembershipPlanServiceFactory();
		}
		return instance;		
	}
	
	/**
	 * Creates a new MembershipPlanService on every call from the class named by the "membershipplan.service"
	 * property, or the Hibernate default. Any failure, including a class that does not implement
	 * MembershipPlanService, is logged and rethrown as FactoryException.
	 */
	public MembershipPlanService getService() throws FactoryException	{
		MembershipPlanService membershipPlanService = null;		
		try	{
			// Find the class for the implementation of the service
			Class membershipPlanServiceClass = Class.forName(ApplicationProperties.getProperty(IMPL_PROPERTY,DEFAULT_IMPL));
			// Instantiate the class
			membershipPlanService = (MembershipPlanService) membershipPlanServiceClass.newInstance();
		} catch (Exception e) {
			LOGGER.error("Unable to create MembershipPlanService",e);
			throw new FactoryException(e);
		}
		return membershipPlanService;
	}
}
